/*
 * Runs a batch screen over parcel records handed in by the launching intent, where the "tag" extra
 * picks setting a pickup name ("1"), reporting a not-picked-up reason ("2"), or sending template
 * SMS. The user ticks rows and taps the count text, which gathers the checked beans into
 * selectedList and their ids into selectedIds before any request starts. Each ExpressApi call
 * parses the JSON reply in its callback and hands the outcome to the shared handler as a Message.
 * The handler's what code picks the next step, from loading reasons or contacts into the shared
 * partsView popup to a success toast and finish, and it also dismisses whichever loading dialog is
 * current.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.PartsGridAdapter;
import com.zalvenor.www.adapter.PratsAdapter2;
import com.zalvenor.www.bean.PratsBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpClient.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Acts both as the click listener for the header image, cancel row and count text, and as the
 * check listener for the check-all box.
 */
public class BatchActivity  extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private ListView batchList;
	private TextView countText;
	private PratsAdapter2 batchAdapter;
	
	/**
	 * Operation mode from the intent's "tag" extra; initViews and onClick each branch on it, so
	 * the default "1" only stands until onCreate overwrites it.
	 */
	private String mode="1";
	private Dialog loadingDialog;
	private Context context;
	/**
	 * Rows shown in the list; each bean holds its row's checked state, and handler case 1 clears
	 * and refills this same list in place.
	 */
	private List<PratsBean> pratsList=null;
	/**
	 * Checked rows gathered on each count-text tap; submitPickupName and submitContact take the
	 * mobile of its first entry, and buildOrderList walks all of it.
	 */
	private List<PratsBean> selectedList=new ArrayList<PratsBean>();
	private boolean showCheck=false;
	private GridView partsGrid;
	private EditText partsNameInput;
	/**
	 * contactNames, reasonTexts and reasonTags are filled by handler cases 9 and 8 and indexed by
	 * grid position, so reasonTags[i] belongs to reasonTexts[i].
	 */
	private String[] contactNames=null;
	private String[] reasonTexts=null;
	private String[] reasonTags=null;
	private PartsGridAdapter partsAdapter;
	/**
	 * Comma-joined ids of the checked rows, e.g. "5,9" for rows with ids 5 and 9, sent as-is by
	 * submitPickupName and submitUnfinishedReason.
	 */
	private String selectedIds="";
	private String pendingType;
	/**
	 * Name sent by submitPickupName; set from a tapped contact or the typed input just before each
	 * call.
	 */
	private String pickedName="";
	/**
	 * Inflated anew on each tap with a non-empty selection, then shown by the handler and wired by
	 * showPartsDialog, so it must exist before cases 8 or 9 run.
	 */
	private View partsView ;
	private LinearLayout sendMobLayout;
	private CheckBox checkAll;
	/**
	 * tplContent, tplId and submitKey come back from the template picker in onActivityResult and
	 * are sent later by submitBatch.
	 */
	private String tplContent="";
	private String tplId="";
	private String submitKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.batch_work_layout);
		
		context=this;
		mode=getIntent().getStringExtra("tag");
		sData=getIntent().getStringExtra("sdata");
		pratsList=(List<PratsBean>) getIntent().getSerializableExtra("list");
		
		// Runs after the extras are read, since it branches on mode and hands pratsList to the
		// adapter.
		initViews();
	}
	
	private void initViews()
	{
		findViewById(R.id.headimg).setOnClickListener(this);
		countText=(TextView) findViewById(R.id.tv_batch_count);
		countText.setOnClickListener(this);
		
		TextView headtext=(TextView) findViewById(R.id.headtext);
		
		batchList=(ListView) findViewById(R.id.lv_batch_list);
		// showCheck stays false here and is passed to every PratsAdapter2 this class builds.
		batchAdapter=new PratsAdapter2(context, pratsList, showCheck);
		batchList.setAdapter(batchAdapter);
		if(mode.equals("1")){
			countText.setText("取件姓名");
			headtext.setText("批量操作");
		}else if(mode.equals("2")){
			countText.setText("未取原因");
			headtext.setText("批量处理");
		}else {
			countText.setText("选择模板");
			headtext.setText("群发短信");
			// errDesc must be read before loadTemplates, which sends it with the query.
			errDesc=getIntent().getStringExtra("errdesc");
			loadTemplates();
		}
		
		checkAll=(CheckBox) findViewById(R.id.cb_check_all);
		checkAll.setOnCheckedChangeListener(this);
		
		findViewById(R.id.ll_cancle).setOnClickListener(this);
	}
	
	private String errDesc="";
	private String sData="";
	/**
	 * Fetches a fresh record list for the SMS mode; a code-0 reply becomes message 1, which
	 * replaces pratsList's contents. Codes below zero show the server's info and close the dialog
	 * directly, code 2 posts message 2, which only closes it, and other positive codes post
	 * nothing.
	 */
	private void loadTemplates()
	{
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String name = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		// Timezone falls back to "14" when none is stored.
		String tz=PreferenceUtils.getString2("timezone", "14");
		ExpressApi.getInstance()
				.queryDelivery(StringUtils.encode(name), token, "4",sData,"","","",tz,"-1",false,errDesc, new Callback() {

					@Override
					public void execute(int status, final String responseStr, List<Cookie> headers) {

						// Only status -1 carries a body to parse; any other status is forwarded as
						// the message code, so the handler closes the dialog and acts only if that
						// number matches one of its cases.
						if(status==-1)
						{

							System.out.println(responseStr);
							JSONObject json = JSON.parseObject(responseStr);
							// code arrives as a string field and is parsed to an int; the same
							// three-way split on it recurs in each request of this class.
							Integer code = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
										loadingDialog.dismiss();
									}
								});

							} else {
								Message msg = new Message();
								if (code == 0) {
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}else
						{
							handler.sendEmptyMessage(status);
						}
					}
				},context);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.headimg:
			finish();
			break;
		case R.id.ll_cancle:
			// Clears all checks on the adapter before closing.
			batchAdapter.uncheckAll();
			finish();
			break;
		case R.id.tv_batch_count:
			// Selection is rebuilt from scratch on every tap, so a row unticked between taps drops
			// out.
			selectedList.clear();
			selectedIds="";
			for(int i=0;i<pratsList.size();i++)
			{
				PratsBean prats=pratsList.get(i);
				if(prats.ischecked())
				{
					// The first id is stored bare and later ones get a leading comma, so no
					// separator trails the string.
					if(selectedIds.length()==0)
						selectedIds=prats.getId();
					else
						selectedIds=selectedIds+","+prats.getId();
					selectedList.add(prats);
				}
			}
			
			if(selectedList.size()>0)
			{
				// Inflated before branching so the popup view exists when handler case 8 or 9
				// shows it.
				partsView = LayoutInflater.from(context).inflate(R.layout.parts_edit_layout,
						null);
				
					// Only "3" opens the template picker here, while initViews loads templates for
					// any mode other than "1" and "2"; "1" and any other value reach
					// submitContact.
					if(mode.equals("3")){
						Intent it=new Intent(context,SmstplActivity.class);
						it.putExtra("tag", "0");
						it.putExtra("haslabel", false);
						// Request code 20 is the one onActivityResult checks.
						startActivityForResult(it, 20);
					}else if(mode.equals("2")){
						loadReasons();
					}else {
						// Empty name with the first selected mobile; the code-0 reply lists
						// contact names for message 9.
						submitContact("",selectedList.get(0).getMobile());
					}
			}else {
				ToastUtils.show(context, "请勾选要操作的数据！");
			}
			break;
		}
	
	}
	
	
	/**
	 * Loads the reason list; code 0 becomes message 8, which fills reasonTags and reasonTexts and
	 * opens the reason popup.
	 */
	private void loadReasons()
	{
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String name = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");

		ExpressApi.getInstance()
				.getErrorTypes(StringUtils.encode(name), token, new Callback() {

					@Override
					public void execute(int status, final String responseStr, List<Cookie> headers) {

						if(status==-1)
						{

							System.out.println(responseStr);
							JSONObject json = JSON.parseObject(responseStr);
							Integer code = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
										loadingDialog.dismiss();
									}
								});

							} else {
								Message msg = new Message();
								if (code == 0) {
									msg.what = 8;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}else
						{
							handler.sendEmptyMessage(status);
						}
					}
				},context);
	}
	
	/**
	 * Calls saveDefaultMan with the given name and mobile; onClick passes an empty name, and
	 * handler case 9 reads the code-0 info as a JSON array of contact names.
	 */
	private void submitContact(String name,String mob)
	{
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String name1 = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");

		ExpressApi.getInstance()
				.saveDefaultMan(StringUtils.encode(name1), token, name, mob, new Callback() {

					@Override
					public void execute(int status, final String responseStr, List<Cookie> headers) {

						if(status==-1)
						{

							System.out.println(responseStr);
							JSONObject json = JSON.parseObject(responseStr);
							Integer code = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
										loadingDialog.dismiss();
									}
								});

							} else {
								Message msg = new Message();
								if (code == 0) {
									msg.what = 9;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}else
						{
							handler.sendEmptyMessage(status);
						}
					}
				},context);
	}
	/**
	 * Binds the popup for type "name" (contact grid, mobile row hidden) or any other type (reason
	 * grid, mobile row shown); grid taps and the OK button lead to the same two submit methods.
	 */
	private void showPartsDialog(final String type)
	{
		partsGrid = (GridView) partsView.findViewById(R.id.grid_parts);
		partsNameInput = (EditText) partsView.findViewById(R.id.et_parts_name);
		TextView tvParts = (TextView) partsView.findViewById(R.id.tv_parts_title);
		TextView tvOther = (TextView) partsView.findViewById(R.id.tv_parts_other);
		TextView tvReplace = (TextView) partsView.findViewById(R.id.tv_prats_replace);
		LinearLayout layout=(LinearLayout) partsView.findViewById(R.id.ll_parts_tag);
		RadioGroup rgParts=(RadioGroup) partsView.findViewById(R.id.rg_parts);
		// The tag row, radio group and replace text are hidden in both modes.
		layout.setVisibility(View.GONE);
		rgParts.setVisibility(View.GONE);
		tvReplace.setVisibility(View.GONE);
		
		sendMobLayout=(LinearLayout) partsView.findViewById(R.id.ll_send_mob);
		final EditText mobInput = (EditText) partsView.findViewById(R.id.et_parts_mob);
		// Same view id as partsNameInput, so both fields refer to one input.
		final EditText nameInput = (EditText) partsView.findViewById(R.id.et_parts_name);
		if(type.equals("name"))
		{
			tvParts.setText("常用联系人：");
			tvOther.setText("取件人姓名：");
			nameInput.setHint("请输入取件人姓名");
			sendMobLayout.setVisibility(View.GONE);
			partsAdapter = new PartsGridAdapter(context, contactNames);
		}else
		{
			tvParts.setText("未取原因：");
			tvOther.setText("其他原因：");
			nameInput.setHint("请输入未取原因");
			sendMobLayout.setVisibility(View.VISIBLE);
			partsAdapter = new PartsGridAdapter(context, reasonTexts);
		}
		
		partsGrid.setAdapter(partsAdapter);
		partsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

					if(type.equals("name"))
					{
						// A tapped contact is submitted at once, without pressing OK.
						pickedName=contactNames[position];
						submitPickupName();
					}else{
						// tag "0" submits the reason directly, others only fill the input
						if(reasonTags[position].equals("0"))
						{
							// The tapped reason is sent with an empty mobile, not the text in the
							// mobile field.
							submitUnfinishedReason(reasonTexts[position],"");
						}else {
							nameInput.setText(reasonTexts[position]);
						}
					}
				
			}
		});
		
		findViewById(R.id.bt_prats_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PopupUtils.dismiss(partsView);
			}
		});
		
		findViewById(R.id.bt_prats_ok).setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				// Both fields are trimmed; the name path ignores the mobile.
				String mob = mobInput.getText().toString().trim();
				String name = nameInput.getText().toString().trim();
				if(type.equals("name"))
				{
					pickedName=name;
					submitPickupName();
				}else {
					submitUnfinishedReason(name,mob);
				}
			}
		});
	}
	
	/**
	 * Sends action "31" with selectedIds, pickedName and the first selected mobile; a code-0 reply
	 * becomes message 6, a success toast and finish.
	 */
	private void submitPickupName()
	{
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String name = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		
		ExpressApi.getInstance()
				.doAction(StringUtils.encode(name), token, "31",selectedIds,pickedName,selectedList.get(0).getMobile(), new Callback() {

					@Override
					public void execute(int status, final String responseStr, List<Cookie> headers) {

						if(status==-1)
						{

							System.out.println(responseStr);
							JSONObject json = JSON.parseObject(responseStr);
							Integer code = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
										loadingDialog.dismiss();
									}
								});

							} else {
								Message msg = new Message();
								if (code == 0) {
									msg.what = 6;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}else
						{
							handler.sendEmptyMessage(status);
						}
					}
				},context);
	}
	
	/**
	 * Reports content and errMob against every id in selectedIds; a code-0 reply becomes message
	 * 10, a success toast and finish.
	 */
	private void submitUnfinishedReason(String content,String errMob)
	{
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String name = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");

		ExpressApi.getInstance()
				.reportError(StringUtils.encode(name), token, selectedIds, content, errMob, new Callback() {

					@Override
					public void execute(int status, final String responseStr, List<Cookie> headers) {

						if(status==-1)
						{

							System.out.println(responseStr);
							JSONObject json = JSON.parseObject(responseStr);
							Integer code = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
										loadingDialog.dismiss();
									}
								});

							} else {
								Message msg = new Message();
								if (code == 0) {
									msg.what = 10;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);
									handler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						}else
						{
							handler.sendEmptyMessage(status);
						}
					}
				},context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning first on RESULT_CANCELED keeps the canceled path from reading extras off data.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (requestCode == 20) {
			// Kept in fields because submitBatch runs later, from the confirm button.
			tplContent = data.getStringExtra("tpl_content");
			tplId = data.getStringExtra("tpl_id");
			submitKey = data.getStringExtra("key");
			// total multiplies the billed count and defaults to 1; with 3 selected rows and total
			// 2 the notice reads 3 numbers billed as 6.
			int total = data.getIntExtra("total", 1);
			View diag = getLayoutInflater().inflate(R.layout.diag, null);
			final AlertDialog d = new AlertDialog.Builder(context).create();
			d.setIcon(null);
			d.setTitle(null);
			// 设置对话框显示的View对象
			d.setView(diag, 0, 0, 0, 0);
			TextView info = (TextView) diag.findViewById(R.id.diagnotice);
			Button oksend = (Button) diag.findViewById(R.id.btn_submit);
			Button cancle = (Button) diag.findViewById(R.id.btn_cancel);
			oksend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// submitBatch shows its own loading dialog before this confirm dialog closes.
					submitBatch();
					d.dismiss();
				}
			});

			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					d.dismiss();
					// Cancel ends the screen without sending anything.
					finish();
				}
			});
			
	    	// Both counts use selectedList.size(), which includes rows that buildOrderList skips.
	    	info.setText("共有 "+selectedList.size()+" 个号码要提交,按 "+(selectedList.size()*total)+ " 条计费！");

			d.show();

		}
		
	}
	// Joins "mobile-gridorderid" entries with ';', skipping mobiles that are not 11 digits
	public String buildOrderList(){
		// For rows (mobile M1, grid "A", order id "7") and (M2, null grid, order id "8"), both 11
		// characters long, the result is M1-A7;M2-8; grid and order id join with no separator, and
		// an empty string returns when no row qualifies.
		String orderlist="";
		for(int i=0;i<selectedList.size();i++){
			String mobile=selectedList.get(i).getMobile();
			String orderid=selectedList.get(i).getOrderid();
			String grid=selectedList.get(i).getGrid();
			// A missing grid adds nothing, so the entry becomes mobile-orderid.
			if(grid==null)
				grid="";
			if(mobile.length()==11){
				if(orderlist.equals(""))
					orderlist=mobile+"-"+grid+orderid;
				else {
					orderlist=orderlist+";"+mobile+"-"+grid+orderid;
				}
			}
		}
		return orderlist;
	}
	/**
	 * Sends type "1" with the order list and picked template; unlike the other calls it reads
	 * return_code and return_info.
	 */
	private void submitBatch() {
		String sdata = buildOrderList();
		String name = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
		loadingDialog.show();
		ExpressApi.getInstance()
				.sendSms(StringUtils.encode(name), token, "1", sdata, tplContent,tplId,"",submitKey, new Callback() {

					@Override
					public void execute(int status, final String responseStr, List<Cookie> headers) {

						if(status==-1)
						{

							JSONObject json = JSON.parseObject(responseStr);
							Integer code = Integer.parseInt(json.getString("return_code"));
							final String info = json.getString("return_info");
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										System.out.println(info);
										// Codes of -9999 or lower (code + 9998 < 0) post message
										// 11 with info "99"; codes from -9998 to -1 show
										// return_info as a toast.
										if (code + 9998 < 0) {
											Message msg = new Message();
											msg.what = 11;
											Bundle bundle = new Bundle();
											// The Bundle is filled after setData, which still
											// reaches the handler because the message holds that
											// same Bundle object.
											msg.setData(bundle);
											bundle.putString("info", "99");
											handler.sendMessage(msg);
										} else
											ToastUtils.show(context, info);
									}
								});

							} else {
								Message msg = new Message();
								if (code == 0) {
									msg.what = 11;
									Bundle bundle = new Bundle();
									msg.setData(bundle);
									// An empty info selects the plain success toast in handler
									// case 11.
									bundle.putString("info", "");
									handler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								} else {
									// any other code only dismisses the loading dialog
									handler.sendEmptyMessage(status);
								}
							}
						}else
						{
							handler.sendEmptyMessage(status);
						}
					}
				},context);
	}
	/**
	 * Created on the activity's thread, so each handleMessage runs there; every message first
	 * dismisses the current loadingDialog, including codes with no case such as 2.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			switch(msg.what)
			{
			case 1:
				// The reply's info is an object whose "data" field holds the record array.
				JSONObject jdata=JSON.parseObject(msg.getData().getString("res"));
				String listStr = jdata.getString("data");
				// Cleared in place rather than replaced, so the list object taken from the intent
				// stays the one in use.
				pratsList.clear();
				JSONArray jList = JSONArray.parseArray(listStr);
				for (int i = 0; i < jList.size(); i++) {
					PratsBean prats=parsePrats(jList.getJSONObject(i));
					pratsList.add(prats);
				}
				
				if(pratsList.size()>0)
					batchList.setVisibility(View.VISIBLE);
				else
					batchList.setVisibility(View.GONE);
				// A new adapter is built over the refilled list instead of refreshing the old one.
				batchAdapter = new PratsAdapter2(context, pratsList, showCheck);

				batchList.setAdapter(batchAdapter);
				break;
			case 8:
				JSONArray jReasons=JSONArray.parseArray(msg.getData().getString("res"));
				reasonTags=new String[jReasons.size()];
				reasonTexts=new String[jReasons.size()];
				for (int i = 0; i < jReasons.size(); i++) {
					JSONObject je = jReasons.getJSONObject(i);
					// Each reason object carries an integer "tag" and a "type" text; tag "0"
					// reasons are sent on tap in showPartsDialog.
					reasonTags[i]=je.getInteger("tag").toString();
					reasonTexts[i]=je.getString("type");
				}
				
				// The popup is shown before showPartsDialog binds its views, reusing the partsView
				// inflated in onClick.
				PopupUtils.show(BatchActivity.this, partsView);
				pendingType="reason";
				showPartsDialog(pendingType);
				
				break;
			case 9:
				JSONArray contacts=JSONArray.parseArray(msg.getData().getString("res"));
				contactNames=new String[contacts.size()];
				for(int i=0;i<contacts.size();i++)
				{
					// Each array element is used through toString, so plain string entries become
					// names directly.
					contactNames[i]=contacts.get(i).toString();
				}
				
				PopupUtils.show(BatchActivity.this, partsView);
				pendingType="name";
				showPartsDialog(pendingType);
				break;
			case 6:
				ToastUtils.show(context, "操作成功！");
				finish();
				break;
			case 10:
				ToastUtils.show(context, "操作成功！");
				finish();
				break;
			case 11:
				// info "99" comes from submitBatch codes at or below -9999, an empty info from
				// code 0.
				if (msg.getData().getString("info").equals("99"))
					ToastUtils.show(context, "号码提交成功,请勿重复提交");
				else
					ToastUtils.show(context, "号码提交成功");
				finish();
				break;
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isCheck) {
		
		// Toggles every row through the adapter; onClick later reads each bean's ischecked.
		if(isCheck)
		{
			batchAdapter.checkAll();
		}else {
			batchAdapter.uncheckAll();
		}
	}
	

	/**
	 * Copies twenty string fields by same-named keys; fastjson's getString gives null for a
	 * missing key, and buildOrderList turns a null grid into an empty string.
	 */
	private PratsBean parsePrats(JSONObject obj)
	{
		PratsBean bean=new PratsBean();
		bean.setAdd_time(obj.getString("add_time"));
		bean.setDefman(obj.getString("defman"));
		bean.setDoerrorstate(obj.getString("doerrorstate"));
		bean.setFlag(obj.getString("flag"));
		bean.setGrid(obj.getString("grid"));
		bean.setId(obj.getString("id"));
		bean.setMarkname(obj.getString("markname"));
		bean.setNum(obj.getString("num"));
		bean.setOrderid(obj.getString("orderid"));
		bean.setPos(obj.getString("pos"));
		bean.setReply_con(obj.getString("reply_con"));
		bean.setReply_time(obj.getString("reply_time"));
		bean.setMobile(obj.getString("mobile"));
		bean.setDaofu(obj.getString("daofu"));
		bean.setGet_time(obj.getString("get_time"));
		bean.setMan(obj.getString("man"));
		bean.setPic(obj.getString("pic"));
		bean.setPosdesc(obj.getString("posdesc"));
		bean.setMclassn(obj.getString("mclassn"));
		bean.setDisable(obj.getString("disable"));
		return bean;
	}
}
