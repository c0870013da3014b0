/*
 * Shows locally stored leftover parcels as a list, lets the operator look rows up by phone or
 * order number, delete selected rows, and start a voice group call to the listed numbers, with an
 * optional SMS template for calls that fail. Every query goes through the shared
 * KDGApplication.dbHelper, which each method opens first; loadList rebuilds itemList and a new
 * SoresAdapter each time it runs. The database delete runs on a worker thread and the network
 * callbacks report through uiHandler, whose message codes 1, 100, 300 and 400 drive list reloads,
 * balance display and cleanup after a submit. The call panel is a popup inflated by voice_btn or
 * btn_call, and bindBoardView must run before its views (fee, tpl_content, soundHolder) are used.
 * Template picks come back through onActivityResult under request codes 12 and 20 and are kept in
 * preferences, so they are restored the next time the panel opens.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SoresAdapter;
import com.zalvenor.www.adapter.SoundListAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 剩余件处理：查询、删除剩余件，并对剩余件发起语音群呼
 */

public class OutlineSoActivity extends Activity implements OnClickListener{
    private Button headBack 	= null;
    private TextView headText 	= null;
    private Button headButton 	= null;
    private Button btnDelete = null;
    private Button btnCancel = null;
    private Button btnAll = null;
    /**
     * Holds btnDelete, btnCancel and btnAll; it stays hidden until a long press on a row switches
     * the list into selection mode.
     */
    private LinearLayout groupbt;

    /**
     * loadList and a single search hit each replace this with a new instance, so listeners read
     * the field at click time rather than keep an earlier adapter.
     */
    SoresAdapter adapter = null;
	private ListView lv;
	private int pageIndex = 0;

	/**
	 * Rows currently shown, each a map of string columns keyed id, mobile, orderid, timestamp,
	 * grid, num and daofu from loadList, or a subset of them from the searches; the send buttons
	 * count its non-empty mobile values.
	 */
	private ArrayList<HashMap<String, String>> itemList;
	private Context MyContext;

	private ClearEditText mobile;
	private ClearEditText orderid;

	private LinearLayout groupfs;
	private TextView tv_shape;
	private CheckBox checkBox;
	private boolean openFilter = false;
	/**
	 * Both are static, so every instance of this activity shares them and they outlive it;
	 * uiHandler resets both after a successful delete.
	 */
	public static int count = 0;
	/**
	 * Is 1 after the select-all button was last switched to 全不选 and 0 otherwise; each click on
	 * that button flips it.
	 */
	public static int ifSelected = 0;
	/**
	 * Loading dialog for the delete and submit flows; uiHandler dismisses it first on every
	 * message it handles.
	 */
	Dialog customProgressDialog;
	/**
	 * Root of the call panel popup; it is null until voice_btn or btn_call inflates it, and case
	 * 300 of uiHandler checks for that.
	 */
	private View boardView;
	private TextView username; private TextView fee;
	private EditText tpl_content;
	private ListItemSound sound;
	private Button tpl_btn; private CheckBox cb_btn;
	private CheckBox filter_cb;
	private LinearLayout select_sms;
	/**
	 * tplId is the chosen voice template id; bindBoardView restores it from the voice_tpl_id
	 * preference, and submitSend refuses to send while it is empty.
	 */
	private String tplId; private String tplContent;
	private String soundKey; private String smsKey;
	/**
	 * Is "2" for a recorded sound and "1" for a text template, matching the voice_tpl_type
	 * preference that submitSend checks.
	 */
	private String tplType;
	private TextView sound_soundEmpty;
	private View sound_listitem_sound;
	private SoundListAdapter.SoundItemHolder soundHolder;
	private Calendar calendar;
	/**
	 * Id of the last chosen sound; a value above 0 means the holder may be playing, so it is
	 * stopped before another template is picked.
	 */
	private int pos = 0;
	private final int REQUEST_CODE_SETTPL_VOICE = 12;
	/**
	 * Is 1 while cb_btn is checked (SMS section visible) and 0 otherwise; it starts at 1.
	 */
	private int sendSmsType = 1;
	/**
	 * An empty value means no SMS template is chosen; both send buttons refuse to go on until it
	 * is set.
	 */
	private String smsTplId = "";
	/**
	 * Empty for an immediate send; otherwise "date time" as built from the two pickers.
	 */
	private String sendTime;

	/**
	 * Reloads on every return to the screen, so rows changed on other screens show up; on first
	 * launch this runs right after the load in init.
	 */
	protected void onResume() {
		super.onResume();
        loadList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outlineso);
		MyContext = this;
		// init must run first because setListeners uses the buttons that init looks up.
		init();setListeners();
	}

    /**
     * Binds the search fields, header and selection buttons, hides the selection bar, loads the
     * list and installs the phone-field watcher.
     */
    private void init() {
    	mobile = (ClearEditText) findViewById(R.id.mobile);
    	orderid = (ClearEditText) findViewById(R.id.orderid);

        headBack 	= (Button) findViewById(R.id.headimg);
        headText 	= (TextView) findViewById(R.id.headtext);
        headButton 	= (Button) findViewById(R.id.headbutton);

        groupbt = (LinearLayout) findViewById(R.id.groupbt);
        btnDelete = (Button) findViewById(R.id.btnDelete);
        btnCancel = (Button) findViewById(R.id.btncancel);
        btnAll = (Button) findViewById(R.id.btnall);
        groupbt.setVisibility(View.GONE);

        headText.setText("剩余件处理");headButton.setText("一键群呼");

    	lv = (ListView) findViewById(R.id.listview_so);
    	// lv must already be bound here, because loadList sets the adapter on it.
    	loadList();
    	mobile.addTextChangedListener(new TextWatcher() {
    	    @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
    	    	String mobileText = mobile.getText().toString();
    	    	// Searches only when the text is exactly four characters long: typing the fourth
    	    	// digit starts one lookup, a fifth digit does not, and deleting back to four
    	    	// starts another.
    	    	if(mobileText.length()==4){
    	    		searchByMobile(mobileText);
    	        }
    	    }
    	    @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	    }
    	    @Override
            public void afterTextChanged(Editable s) { }
    	});
	}

    private void setListeners(){
    	// Leaves selection mode: hides the button bar, clears selection state in the adapter and
    	// resets the select-all label.
    	btnCancel.setOnClickListener(new OnClickListener() { //取消按钮响应
            public void onClick(View v) {
            	groupbt.setVisibility(View.GONE);
            	adapter.setSelectionMode(0);
            	adapter.setSelectAllState(0);
            	adapter.deselectAll();
            	adapter.notifyDataSetChanged();
            	btnAll.setText("全选");
            }
        });

        headBack.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			OutlineSoActivity.this.finish();
    		}
    	});

        btnDelete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Asks for confirmation first, because a delete cannot be undone; the negative
            	// button does nothing.
            	Builder builder = new AlertDialog.Builder(OutlineSoActivity.this);
                builder.setTitle("删除后数据不能恢复,确认删除吗?").setIcon(android.R.drawable.ic_dialog_info).
                setPositiveButton("确定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                    	customProgressDialog = ExpressApi.createLoadingDialog(OutlineSoActivity.this, "正在删除，请稍后");
                        customProgressDialog.show();
                        // The delete runs off the UI thread, and the result goes back through
                        // uiHandler as what 1 (reload) or 2 (no case, so it only closes the
                        // dialog).
                        new Thread(){
                            public void run(){
                                Message m = new Message();
                                try {
                                	String str = "";
                                	Map<?, String> map = adapter.getSelectedIds();
                            	    // Joins the selected id values with commas in the map's
                            	    // iteration order, e.g. 5, 9, 12 gives "5,9,12"; an empty
                            	    // selection gives "".
                            	    for (Entry<?, String> entry : map.entrySet()) {
                            	    	if(str.length()==0){
                            	    		str = entry.getValue();
                            	    	} else {
                            	    		str = str + "," + entry.getValue();
                            	    	}
                            		}

                            	    deleteByIds(str);
                            		m.what = 1;
                                } catch (Exception e) {
                                    System.out.print(e);
                                    m.what = 2;
                                }
                                OutlineSoActivity.this.uiHandler.sendMessage(m);
                            }
                        }.start();
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
            }
        });

        btnAll.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View view) {
        	   // Both branches call selectAll and differ only in the state flag passed just before
        	   // it, so the adapter's handling of that flag decides between selecting and
        	   // clearing.
        	   if(ifSelected == 1) {
     	           adapter.setSelectAllState(1);
                   adapter.selectAll();
                   adapter.notifyDataSetChanged();
                   btnAll.setText("全选");
                   ifSelected = 0;
        	    } else {
     	           adapter.setSelectAllState(0);
                   adapter.selectAll();
                   adapter.notifyDataSetChanged();
                   btnAll.setText("全不选");
                   ifSelected = 1;
        	    }
        	}
        });
    }

	/**
	 * Opens the database and deletes the rows named in the comma-separated id string built by the
	 * delete button.
	 */
	public void deleteByIds(String ids){
		KDGApplication.dbHelper.open();KDGApplication.dbHelper.deleteByIds(ids);
	}
	/**
	 * Opens the database and passes the single id to dbHelper.setInt1; both searches call this for
	 * a one-row match before adding that row to the list.
	 */
	public void deleteById(String id){
		KDGApplication.dbHelper.open();KDGApplication.dbHelper.setInt1(id);;
	}

	/**
	 * Takes a View so it can act as a click handler; it does nothing when both fields are empty,
	 * and otherwise passes both texts, even if one is empty, to the combined query.
	 */
	public void search(View view) {
		String moblieNo = mobile.getText().toString();
    	String orderNo = orderid.getText().toString();
    	if(moblieNo.length()>0 || orderNo.length()>0){
    		searchByMobileAndOrder(moblieNo, orderNo);
    	}
    }
    /**
     * Looks up rows by the typed phone digits; several matches open a result screen, one match is
     * added to the visible list, and none shows a notice.
     */
    private void searchByMobile(String mobileNo){
    	ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
    	KDGApplication.dbHelper.open();
    	Cursor cursor = KDGApplication.dbHelper.queryListByMobile(mobileNo);
    	int itemNum = cursor.getCount();
        // Moves to the first row before branching so the single-match branch below can read the
        // current row.
        cursor.moveToFirst();
    	// With several matches the rows are handed to OutlineSoresActivity as the serializable
    	// list extra "alist", and this list is left unchanged.
    	if(itemNum > 1) {
    		cursor.moveToFirst();
    		for (int i = 0; i < itemNum; i++) {
    			HashMap<String, String> map = new HashMap<String, String>();
        		map.put("id", cursor.getString(0));
        		map.put("mobile", cursor.getString(1));
        		map.put("orderid", cursor.getString(2));

        		map.put("orderid10", cursor.getString(3));
        		// In this query column 6 holds the raw timestamp and column 8 the grid; loadList's
        		// query uses other indices.
        		map.put("timestamp", DateUtils.formatTimestamp(cursor.getString(6)));
        		map.put("grid", cursor.getString(8));

        		System.out.println(map);
        		resultList.add(map);
        		cursor.moveToNext();
        	}

    		Intent intent =  new Intent();
			intent.setClass(this, OutlineSoresActivity.class);
			intent.putExtra("alist",resultList);
			startActivity(intent);
    	} else if(itemNum == 1){
    		deleteById(cursor.getString(0));
    		HashMap<String, String> map = new HashMap<String, String>();
    		map.put("id", cursor.getString(0));
    		map.put("mobile", cursor.getString(1));
    		map.put("orderid", cursor.getString(2));
    		map.put("orderid10", cursor.getString(3));
    		map.put("timestamp", DateUtils.formatTimestamp(cursor.getString(6)));
    		map.put("grid", cursor.getString(8));

        	System.out.println(map);
    		itemList.add(map);
    		System.out.println(itemList);
    		// A new adapter is built over the grown itemList, so any selection state in the old
    		// adapter is dropped.
    		adapter = new SoresAdapter(OutlineSoActivity.this, itemList);
        	lv.setAdapter(adapter);adapter.notifyDataSetChanged();
        	ToastUtils.show(MyContext, "添加成功！");
        	mobile.setText("");
        	mobile.setFocusable(true);
    	} else {
    		ToastUtils.show(MyContext, "没有符合条件的记录！");
    		mobile.setText("");
    		mobile.requestFocus();
    	}

    	// The cursor is closed on every branch once the rows have been copied into maps.
    	if(cursor!=null){
    		cursor.close();
    	}
    }

    /**
     * Follows the same three-way rule as searchByMobile (several, one, none), but filters by both
     * phone and order number and its maps carry no grid.
     */
    private void searchByMobileAndOrder(String mobileNo,String orderNo){
    	ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String, String>>();
    	KDGApplication.dbHelper.open();
    	Cursor cursor = KDGApplication.dbHelper.queryByMobileAndOrder(mobileNo, orderNo);
    	int itemNum = cursor.getCount();
    	System.out.println(itemNum);
    	if(itemNum > 1) {
    		cursor.moveToFirst();
    		for (int i = 0; i < itemNum; i++) {
    			HashMap<String, String> map = new HashMap<String, String>();
        		map.put("id", cursor.getString(0));
        		map.put("mobile", cursor.getString(1));
        		map.put("orderid", cursor.getString(2));
        		map.put("orderid10", cursor.getString(3));
        		map.put("timestamp", DateUtils.formatTimestamp(cursor.getString(6)));

        		System.out.println(map);
        		resultList.add(map);
        		cursor.moveToNext();
        	}

    		Intent intent =  new Intent();
			intent.setClass(this, OutlineSoresActivity.class);
			intent.putExtra("alist",resultList);
			startActivity(intent);
    	} else if(itemNum == 1){
    		deleteById(cursor.getString(0));
    		HashMap<String, String> map = new HashMap<String, String>();
    		map.put("id", cursor.getString(0));
    		map.put("mobile", cursor.getString(1));
    		map.put("orderid", cursor.getString(2));
    		map.put("orderid10", cursor.getString(3));
    		map.put("timestamp", DateUtils.formatTimestamp(cursor.getString(6)));

        	System.out.println(map);
    		itemList.add(map);
    		System.out.println(itemList);
    		adapter = new SoresAdapter(OutlineSoActivity.this, itemList);
        	lv.setAdapter(adapter);adapter.notifyDataSetChanged();
        	ToastUtils.show(MyContext, "添加成功！");
        	mobile.setText("");
        	mobile.setFocusable(true);
    	} else {
    		ToastUtils.show(MyContext, "没有符合条件的记录！");
    		mobile.setText("");
    		mobile.requestFocus();
    	}

    	if(cursor!=null){
    		cursor.close();
    	}
    }

    /**
     * Rebuilds itemList from queryOutlineList, binds a fresh adapter and installs the long-press
     * listener that starts selection mode.
     */
    public void loadList() {
        itemList = new ArrayList<HashMap<String, String>>();KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryOutlineList();
        if(cursor.getCount()>0) {
        	// A new cursor starts before the first row, so moveToNext visits each row exactly
        	// once.
        	while (cursor.moveToNext()) {
            	HashMap<String, String> map = new HashMap<String, String>();
            	map.put("id", cursor.getString(0));
            	map.put("mobile", cursor.getString(1));map.put("orderid", cursor.getString(2));
            	// Here column 3 is the timestamp and column 4 the grid; these indices differ from
            	// the search queries.
            	map.put("timestamp", DateUtils.formatTimestamp(cursor.getString(3)));map.put("grid", cursor.getString(4));
            	map.put("num", cursor.getString(5));
            	map.put("daofu", cursor.getString(6));
            	itemList.add(map);
            }
        }
        adapter = new SoresAdapter(OutlineSoActivity.this, itemList);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if(cursor!=null){
    		cursor.close();
    	}
        // Set again on each reload because lv keeps only one long-click listener, so the old one
        // is simply replaced.
        lv.setOnItemLongClickListener(new ItemLongClickListener());
    }

    /**
     * A long press on any row shows the delete bar and puts the adapter into selection mode;
     * returning true consumes the press.
     */
    protected class ItemLongClickListener implements OnItemLongClickListener {
    	public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
    			long arg3) {
    		groupbt.setVisibility(View.VISIBLE);
    		adapter.setSelectionMode(1);
    		adapter.notifyDataSetChanged();
    		return true;
    	}

    }
    /**
     * Created on the main thread when the activity is built, so handleMessage and posted runnables
     * run where views may be touched.
     */
    Handler uiHandler = new Handler() {
         @Override
         public void handleMessage(Message m) {
        	 // Every message closes the loading dialog first; codes with no case below (such as 2
        	 // or 200) do nothing more.
        	 if (customProgressDialog != null) {customProgressDialog.dismiss();}
             switch (m.what) {
             // After a delete: reload from the database and reset selection state and the
             // select-all toggle.
             case 1:
            	 loadList();
            	 count = 0;adapter.setEditing(false);
            	 groupbt.setVisibility(View.GONE);
            	 ifSelected = 0;
                 break;
             case 100:
            	 fee.setText("余额  " + m.getData().getString("yue" ) + " 元");
                 break;
             // Voice submit accepted: info "99" shows the duplicate-submit notice, then
             // updateStatus is called with the fixed arguments shown, the panel closes and the
             // visible list is emptied without a reload.
             case 300:
            	 customProgressDialog.dismiss();
            	 if(m.getData().getString("info").equals("99")){
            		 ToastUtils.show(MyContext, "提交成功,请勿重复提交");
            	 } else {
            		 ToastUtils.show(MyContext, "提交成功");
            	 } updateStatus("1", "100000");
            	 if(boardView!=null){
            		 PopupUtils.dismissPopup(boardView);
            	 } itemList.clear();
     			 adapter.notifyDataSetChanged();
                 break;
             case 400:
            	 // result holds the return_info string from getFee, which is itself parsed as JSON
            	 // to read the fee field.
            	 JSONObject data = JSON.parseObject(m.getData().getString("result"));
            	 fee.setText("余额  " + data.getString("fee") + " 元");
            	 break;
             }
         }
    };

	/**
	 * Handles the voice template picker (request 12) and the SMS template picker (request 20); a
	 * cancelled result changes nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (requestCode == REQUEST_CODE_SETTPL_VOICE) {
			// -1 means the picker returned no template id, so nothing is stored.
			int data_int = data.getIntExtra("data", -1);
			if (data_int == -1) {
				return;
			}

			soundKey = data.getStringExtra("voicekey");
			PreferenceUtils.putString2("voice_tpl_key", soundKey);
			int stype = data.getIntExtra("stype", -1);
			// A recorded sound: store it as the selected template, find it by id and show it in
			// the sound holder with tplType "2".
			if (stype == Sound.STYPE_SOUND) {
				VoiceManager.saveTemplet(this, data_int, Sound.STYPE_SOUND);
				List<Sound> sounds = VoiceManager.getSounds(OutlineSoActivity.this);
				if (sounds.size() > 0) {
					for (Sound s : sounds) {
						if (s.getId() == data_int) { sound = Sound.convertToListItem(s);
							pos = s.getId();
							tplId = String.valueOf(s.getId());
							tplType = "2";
							PreferenceUtils.putString2("voice_tpl_id", String.valueOf(s.getId()));
							PreferenceUtils.putString2("voice_tpl_type", "2"); break;
						}
					}
				}
				// If no id matched, sound keeps whatever value it held before, and only a null
				// value shows the no-template text.
				if (sound != null) {
					soundHolder.bind(sound);
					soundHolder.showDetailMode();
					sound_soundEmpty.setVisibility(View.GONE);
					sound_listitem_sound.setVisibility(View.VISIBLE);
				} else {
					sound_soundEmpty.setText(R.string._no_templet);
					sound_soundEmpty.setVisibility(View.VISIBLE);
					sound_listitem_sound.setVisibility(View.GONE);
				}
			} else if (stype == Sound.STYPE_TXT) {
				VoiceManager.saveTemplet(this, data_int, Sound.STYPE_TXT);
				List<Txt> txts = VoiceManager.getTxts(OutlineSoActivity.this);
				Txt s = null;
				if (txts.size() > 0) {
					for (Txt t : txts) {
						if (t.getId() == data_int) {
							sound_soundEmpty.setText(t.getContents());
							sound_soundEmpty.setTextColor(getResources().getColor(R.color.textcolor3));
							tplId = String.valueOf(t.getId());
							tplType = "1";
							PreferenceUtils.putString2("voice_tpl_id",String.valueOf(t.getId()));
							PreferenceUtils.putString2("voice_tpl_type", "1");
							sound_listitem_sound.setVisibility(View.GONE);
							s = t;
							break;
						}
					}
				}
				sound_listitem_sound.setVisibility(View.GONE);
				sound_soundEmpty.setVisibility(View.VISIBLE);if (s == null) {
					sound_soundEmpty.setText(R.string._no_templet);
				}
			}
			return;
		}

		// Request 20 is the SMS template picker started from tpl_btn or tpl_content; its id,
		// content and key are saved to preferences and shown.
		switch (requestCode) {
		case 20:String content1 = data.getStringExtra("tpl_content");
			String id1 = data.getStringExtra("tpl_id");smsKey = data.getStringExtra("key");
			PreferenceUtils.putString2("setsoutlinetplid", id1);
			PreferenceUtils.putString2("setsoutlinetplcon", content1);
			PreferenceUtils.putString2("setsoutlinetplkey", smsKey);
			tpl_content.setText(content1);
			smsTplId = id1;
			break;
		}
	}

	/**
	 * Handles clicks from tv_shape and from the panel views that bindBoardView registers with this
	 * activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_shape:
			if(openFilter){
				tv_shape.setText("全部");
				groupfs.setVisibility(View.GONE);
				openFilter = false;
			} else {
				tv_shape.setText("筛选");
				groupfs.setVisibility(View.VISIBLE);
				openFilter = true;
			}
			break;
		// Same as btn_call: inflates a new panel, binds it and fetches the balance.
		case R.id.voice_btn:
			boardView = LayoutInflater.from(this).inflate(R.layout.board_resendvoice, null);
			PopupUtils.showPopup(this, boardView);
			bindBoardView(boardView);
			loadUserInfo();
			break;
		case R.id.board_close_voice:
			PopupUtils.dismissPopup(boardView);
			break;
		// Checking the box means an SMS template will be sent with the call, so the SMS picker row
		// is shown.
		case R.id.cb_btn:
			if (cb_btn.isChecked()) {
				sendSmsType = 1;select_sms.setVisibility(View.VISIBLE);
			} else {
				sendSmsType = 0;select_sms.setVisibility(View.GONE);
			}
			break;
		// Immediate send: needs an SMS template, counts numbers and asks for confirmation before
		// submitSend runs.
		case R.id.voice_send_btn:
			if (!TextUtils.isEmpty(smsTplId)) {
				int hasMobile = 0;
				// Counts rows whose mobile is neither null nor empty, e.g. values "a", "" and null
				// give 1; this count is only shown in the dialog.
				for (int i = 0; i < itemList.size(); i++) {
					String mobile = itemList.get(i).get("mobile");
					if (!TextUtils.isEmpty(mobile)) {
						hasMobile++;
					}
				}
				final int num = hasMobile;
				View view = this.getLayoutInflater().inflate(R.layout.diag, null);
				final AlertDialog sendDialog = new AlertDialog.Builder(MyContext).create();
				sendDialog.setIcon(null);sendDialog.setTitle(null);
				sendDialog.setView(view, 0, 0, 0, 0);
				final TextView notice = (TextView) view.findViewById(R.id.diagnotice);
				Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
				Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				btn_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { sendTime = ""; submitSend(sendTime);
						sendDialog.dismiss();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDialog.dismiss();
					}
				});
				notice.setText("本次共发送" + num + "个号码");
				sendDialog.show();
			} else {
				ToastUtils.show(MyContext, "请选择短信模板");
			} break;
		// Scheduled send: the same checks as the immediate send, plus date and time pickers that
		// start at the current date and time.
		case R.id.voice_clock_btn:
			if (!TextUtils.isEmpty(smsTplId)) {
				int hasMobile = 0;
				for (int i = 0; i < itemList.size(); i++) {
					String mobile = itemList.get(i).get("mobile");
					if (!TextUtils.isEmpty(mobile)) {
						hasMobile++;
					}
				}
				final int num = hasMobile;View view = this.getLayoutInflater().inflate(R.layout.new_dialog, null);
				final AlertDialog sendDialog = new AlertDialog.Builder(MyContext).create();
				sendDialog.setIcon(null);sendDialog.setTitle(null);
				sendDialog.setView(view, 0, 0, 0, 0);
				final TextView notice = (TextView) view.findViewById(R.id.diagnotice);
				Button btn_submit = (Button) view.findViewById(R.id.btn_submit);Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
				final TextView date = (TextView) view.findViewById(R.id.tv_date_picker);
				date.setText(DateUtils.getCurrentDate());
				final TextView time = (TextView) view.findViewById(R.id.tv_time_picker);
				time.setText(DateUtils.getCurrentTime());
				date.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { calendar = Calendar.getInstance();
						DatePickerDialog datePickerDialog = new DatePickerDialog(MyContext, DatePickerDialog.THEME_HOLO_LIGHT,
								new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int month, int dayOfMonth) {
								// DatePicker months start at 0, so picking March gives 2 and the
								// text becomes year-3-day, with no zero padding.
								month += 1;date.setText(year + "-" + month + "-" + dayOfMonth);
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));long current = DateUtils.getCurrentMillis();
						// The date can range from one second before now up to three days ahead.
						long after = DateUtils.getDaysLaterMillis(3);datePickerDialog.getDatePicker().setMaxDate(after);
						datePickerDialog.getDatePicker().setMinDate(current - 1000);
						datePickerDialog.show();
					}
				});
				time.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) { calendar = Calendar.getInstance();
						TimePickerDialog timePickerDialog = new TimePickerDialog(MyContext, DatePickerDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay,
									int minute) {
								// The text is not zero padded: 9 hours and 5 minutes becomes
								// "9:5:00".
								time.setText(hourOfDay + ":" + minute + ":00");
							}
						}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);timePickerDialog.show();
					}
				});
				btn_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) { sendTime = date.getText().toString().trim();
						sendTime = sendTime + " " + time.getText().toString().trim();
						submitSend(sendTime);
						sendDialog.dismiss();
					}
				});
				btn_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendDialog.dismiss();
					}
				});
				notice.setText("本次共发送" + num + "条短信");
				sendDialog.show();
			} else {
				ToastUtils.show(MyContext, "请选择短信模板");
			} break;
		case R.id.listitem_sound:
		case R.id.soundEmpty:
		case R.id.tpl_voice_btn:
			// Stops any playing template sound before the picker opens, then the result comes back
			// under request code 12.
			if (this.soundHolder != null && this.pos > 0) {
				this.soundHolder.stopPlayback();
			}Intent intent = new Intent(MyContext, VoicetplActivity.class);
			startActivityForResult(intent, REQUEST_CODE_SETTPL_VOICE);
			break;
		case R.id.tpl_btn:
		case R.id.tpl_content:
			// Opens the SMS template picker with tag "0" and no label; its result arrives as
			// request 20.
			Intent intent2 = new Intent();intent2.setClass(MyContext, SmstplActivity.class);
			intent2.putExtra("tag", "0");intent2.putExtra("haslabel", false);
			startActivityForResult(intent2, 20);
			break;
		}
	}

	/**
	 * Opens VoicelistActivity with tag "1".
	 */
	public void btn_solist(View m){
		Intent intent = new Intent(MyContext, VoicelistActivity.class); intent.putExtra("tag", "1");startActivity(intent);
	}

	/**
	 * Opens the call panel and loads the user's balance into it.
	 */
	public void btn_call(View m){
		boardView = LayoutInflater.from(this).inflate(R.layout.board_resendvoice, null);
		PopupUtils.showPopup(this, boardView);
		bindBoardView(boardView);
		loadUserInfo();
	}

	/**
	 * Shows the formatted user name and requests the fee balance, using the saved username and
	 * token from preferences.
	 */
	public void loadUserInfo(){
		String username = PreferenceUtils.getString2("username", "");
		String password = PreferenceUtils.getString2("token", "");
		// The same formatted name is both shown and sent in the request.
		final String nophoneName = StringUtils.formatUserName(username); this.username.setText("用户名:" + nophoneName);
		ExpressApi.getInstance().getFee(nophoneName, password, new HttpHelper.Callback() {
			@Override
			public void execute(int code, final String result, List<okhttp3.Cookie> cookies) {
				// Code -1 means a body to parse; its return_code decides between a toast, message
				// 400 or message 2.
				if (code == -1) {
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					final int rcode = Integer.parseInt(jsonObject.getString("return_code"));
					// A negative code only shows return_info as a toast, posted to the UI thread.
					final String rinfo = jsonObject.getString("return_info");if (rcode < 0) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(rinfo);ToastUtils.show(OutlineSoActivity.this, rinfo);
							}
						}); return;
					} Message m = new Message();
					if (rcode == 0) {
						m.what = 400;Bundle data = new Bundle();
						data.putString("result", rinfo);m.setData(data);
						uiHandler.sendMessage(m);
					} else if (rcode == 2) {
						m.what = 2; uiHandler.sendMessage(m);
					}
				} else {
					// Other codes are forwarded as an empty message, which uiHandler acts on only
					// if the code matches one of its cases.
					uiHandler.sendEmptyMessage(code);
				}
			}
		}, MyContext);
	}

	/**
	 * Looks up the panel views, makes this activity their click handler, restores saved template
	 * ids and keys from preferences and shows the saved template.
	 */
	private void bindBoardView(View m){
		m.findViewById(R.id.board_close_voice).setOnClickListener(this);username = (TextView) m.findViewById(R.id.board_username);
		fee = (TextView) m.findViewById(R.id.board_fee);tpl_content = (EditText) m.findViewById(R.id.tpl_content);
		tpl_btn = (Button) m.findViewById(R.id.tpl_btn);cb_btn = (CheckBox) m.findViewById(R.id.cb_btn);
		tpl_content.setOnClickListener(this);tpl_btn.setOnClickListener(this);
		cb_btn.setOnClickListener(this);select_sms = (LinearLayout) m.findViewById(R.id.select_sms);
		m.findViewById(R.id.voice_clock_btn).setOnClickListener(this);m.findViewById(R.id.voice_send_btn).setOnClickListener(this);
		sound_soundEmpty = (TextView) m.findViewById(R.id.soundEmpty);sound_listitem_sound = m.findViewById(R.id.listitem_sound);
		m.findViewById(R.id.tpl_voice_btn).setOnClickListener(this);sound_listitem_sound.setOnClickListener(this);
		sound_soundEmpty.setOnClickListener(this);soundHolder = new SoundListAdapter.SoundItemHolder(sound_listitem_sound);

		tplId = PreferenceUtils.getString2("voice_tpl_id", "");
		soundKey = PreferenceUtils.getString2("voice_tpl_key", "");
		tplType = PreferenceUtils.getString2("voice_tpl_type", "");
		smsTplId = PreferenceUtils.getString2("setsoutlinetplid", "");
		String tplcontent = PreferenceUtils.getString2("setsoutlinetplcon", "");
		tpl_content.setText(tplcontent);smsKey = PreferenceUtils.getString2("setsoutlinetplkey", "");
		// A saved Sound shows the sound row, a saved Txt shows its text, and anything else shows
		// the no-template text.
		Object savedSelectTemplet = VoiceManager.getSelectedTemplet(OutlineSoActivity.this);
		if (savedSelectTemplet != null && savedSelectTemplet instanceof Sound) {
			sound = Sound.convertToListItem((Sound) savedSelectTemplet);
			sound_soundEmpty.setVisibility(View.GONE);
			sound_listitem_sound.setVisibility(View.VISIBLE);
		} else { sound_soundEmpty.setVisibility(View.VISIBLE);
			sound_listitem_sound.setVisibility(View.GONE);
			if (savedSelectTemplet != null && savedSelectTemplet instanceof Txt) {
				Txt t = (Txt) savedSelectTemplet;
				sound_soundEmpty.setText(t.getContents());
				sound_soundEmpty.setTextColor(getResources().getColor(R.color.textcolor3));
			} else { sound_soundEmpty.setText(R.string._no_templet);
			}
		}
	}

	/**
	 * Builds the number list, checks that a voice template and its type are set, shows the loading
	 * dialog and posts the send request with the given sendTime.
	 */
	private void submitSend(String sendTime){
		// The bounds 0 and 1000000 are passed as strings to buildMobileList's statustype and grid
		// parameters.
		int minNum = 0; int maxNum = 1000000; String mobileList = buildMobileList(minNum + "", maxNum + "");
		String userName = PreferenceUtils.getString2("username", ""); String loginToken = PreferenceUtils.getString2("token", "");
		// Without a voice template id the send is stopped and the template view gets focus.
		String nopuserName = StringUtils.formatUserName(userName);if (tplId.equals("")) {
			ToastUtils.show(MyContext, "请选择语音模板!");sound_soundEmpty.requestFocus(); return;
		} String type = PreferenceUtils.getString2("voice_tpl_type", "");
		// Only type "1" (text) or "2" (sound) may be sent; any other saved value asks the user to
		// pick again.
		if (type.equals("1") || type.equals("2")) {
		} else { ToastUtils.show(MyContext, "请重新选择模板"); return;
		} if (sendSmsType == 1) {
			// With SMS enabled and no SMS template this shows a reminder, but the submission
			// continues.
			if (smsTplId.equals("")) {
				ToastUtils.show(MyContext, "请选择群呼不成功发送的短信模板！");
			}
		} customProgressDialog = ExpressApi.createLoadingDialog(MyContext, "正在提交，请稍后");customProgressDialog.show();
		// Passes the user, token, number list, voice template id and type, send time, SMS template
		// id and both template keys; the result comes back through the callback below.
		ExpressApi.getInstance().sendVoice(nopuserName, loginToken, mobileList, tplId, tplType, sendTime, "1", smsTplId, "",       soundKey, smsKey, new HttpHelper.Callback() {
			@Override
			public void execute(int code, final String result, List<okhttp3.Cookie> cookies) {
				if (code == -1) {
					System.out.println(result);JSONObject jsonObject = JSON.parseObject(result);
					final int rcode = Integer.parseInt(jsonObject.getString("return_code"));
					final String rinfo = jsonObject.getString("return_info");if (rcode < 0) {
						uiHandler.post(new Runnable() { @Override public void run() { customProgressDialog.dismiss();
						// Codes of -9999 or below (e.g. -10000 + 9998 = -2) send message 200;
						// higher negative codes such as -5 show return_info as a toast.
						System.out.println(rinfo); if (rcode + 9998 < 0) { Message m = new Message();m.what = 200;
						Bundle data = new Bundle();m.setData(data);data.putString("info", "99"); 				uiHandler.sendMessage(m);
						} else { ToastUtils.show(MyContext, rinfo); } } }); return;
					} Message m = new Message();
					// Code 0 sends message 300, with the info kept if it contains 成功 and replaced
					// by "99" otherwise, which the handler shows as a duplicate-submit notice.
					if (rcode == 0) { m.what = 300; Bundle data = new Bundle(); m.setData(data);
					if (rinfo.contains("成功")) { data.putString("info", rinfo); } else { data.putString("info", "99");
					} uiHandler.sendMessage(m); return; } else if (rcode == 1) { m.what = 1; Bundle data = new Bundle();
					// Code 1 sends message 1, so the handler reloads the list as it does after a
					// delete.
					data.putString("info", rinfo); m.setData(data);uiHandler.sendMessage(m); return;
					}
				}
				// Any other result, including code -1 with an unhandled return_code, is forwarded
				// as an empty message with that code.
				uiHandler.sendEmptyMessage(code);
			}
		}, MyContext);
	}

	/**
	 * Opens the database and updates row status by type and grid; uiHandler calls it after a
	 * submit is accepted.
	 */
	public void updateStatus(String type, String grid){
		KDGApplication.dbHelper.open();
		KDGApplication.dbHelper.updateStatus(type, grid);
	}

	/**
	 * Builds the number list for a voice send, as semicolon-separated entries of the form
	 * mobile-gridorderid.
	 */
	public String buildMobileList(String statustype, String grid) {
		KDGApplication.dbHelper.open();
		Cursor cursor = KDGApplication.dbHelper.queryMobiles(statustype, grid); int number = cursor.getCount();
		String mobileList = "";
		// Reads one row per loop pass for getCount passes, taking column 0 as mobile, column 1 as
		// order id and column 3 as grid.
		if (number > 0) { while (number > 0) { String mobilenm = cursor.getString(0);
		String orderid = cursor.getString(1); String Grid = cursor.getString(3);
		// A missing grid becomes empty, so the entry is just mobile-orderid.
		if (Grid == null) Grid = "";
		// Only 11-character numbers are included, e.g. number M, grid A3 and order 0057 give
		// "M-A30057"; later entries are appended after a ";".
		if (mobilenm.length() == 11) { if (mobileList.equals("")) {
		mobileList = mobilenm + "-" + Grid + orderid;
		} else { mobileList = mobileList + ";" + mobilenm + "-" +  Grid + orderid;
		} } number--; cursor.moveToNext(); }
		} if (cursor != null) { cursor.close();
		}return mobileList;
	}
}
