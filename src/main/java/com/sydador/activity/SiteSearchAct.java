/*
 * Searches waybills by keyword and shows them in a list, taking the keyword from the launching
 * intent, from the search box or from voice recognition. Network callbacks never touch views; they
 * post messages to one shared handler, which dismisses the loading dialog and then refreshes the
 * list, places a call or opens an image popup. The list adapter sends its row taps to that same
 * handler with the row index in arg1. The hasSearchText flag, kept by the text watcher, decides
 * whether the voice area searches or starts listening.
 */
package com.sydador.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zalvenor.www.R;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.EncodeUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydador.adapter.SiteSearchAdapter;
import com.sydador.model.Waybill;
import com.waveview.SLoadingIndicatorView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Listens for its own button clicks and for speech recognition events from the event manager.
 */
public class SiteSearchAct extends BaseAct implements View.OnClickListener,EventListener{
	@Override
	public void onClick(View v) {
		// The voice area doubles as the search button: once the box holds text, a tap searches the
		// trimmed text instead of starting voice input.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.ll_yuyin:
			if(hasSearchText){
				searchSites(searchEdit.getText().toString().trim());
			}else{//打开语音识别
				startVoice();
			}
			break;
		}
	}
	private Context context;
	private SiteSearchAdapter adapter;
	private EventManager eventManager;
	private Dialog progressDialog;
	private ListView listView;
	private ClearEditText searchEdit;
	private ImageLoader imageLoader = ImageLoader.getInstance();//图片下载器
	private ImageView voiceButton;
	private SLoadingIndicatorView voiceLine;
	/**
	 * Set only by the text watcher and by a successful search, which empties the box.
	 */
	private boolean hasSearchText = false;

	/**
	 * The adapter is given this same list, so clearing and refilling it and then calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	private List<Waybill> items = new ArrayList<Waybill>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_search_activity);
		context = this;
		// Views must be bound first, because setting the intent keyword fires the text watcher,
		// which reads voiceButton.
		initViews();
		listView = (ListView)findViewById(R.id.lv_track_list);
		// The handler field is set when the activity object is built, so the adapter never
		// receives a null handler here.
		adapter = new SiteSearchAdapter(context,items,handler);
		listView.setAdapter(adapter);
		searchEdit.setText(getIntent().getStringExtra("keyword"));
		searchSites(getIntent().getStringExtra("keyword"));
		requestAudioPermission();
		//初始化语音功能
		initSpeech();
	}

	private void requestAudioPermission(){
		String[] permissions = {
				Manifest.permission.RECORD_AUDIO
		};
		ArrayList<String> applyList = new ArrayList<String>();
		// Only permissions not yet granted are collected, so no prompt appears when recording is
		// already allowed.
		for (String per : permissions){
			if(ContextCompat.checkSelfPermission(this,per) != PackageManager.PERMISSION_GRANTED){
				applyList.add(per);
			}
		}
		String[] tmpList = new String[applyList.size()];
		if (!applyList.isEmpty()){
			// 123 is the request code for this permission prompt.
			ActivityCompat.requestPermissions(this, applyList.toArray(tmpList), 123);
		}
	}

	private void searchSites(String keywords) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求数据...");
		progressDialog.show();
		String user = PreferenceUtils.getString("username","");
		String token = PreferenceUtils.getString("token","");
		String username = EncodeUtils.encode(user);
		// The stored user name is encoded before sending, and the token goes as stored.
		ExpressApi.getInstance().searchOrder(username, token, keywords,new Callback(){
			@Override
			public void execute(final int resultCode, final String result, List<Cookie> okHeaderList) {
				// A result code other than -1 is forwarded as the message type, so the handler at
				// least dismisses the dialog.
				if(resultCode!=-1){
					handler.sendEmptyMessage(resultCode);
				}else{
					System.out.println(result);
					JSONObject json= JSON.parseObject(result);
					// The code field arrives as a string; a non-numeric value makes parseInt throw
					// inside the callback.
					final int code= Integer.parseInt(json.getString("code"));
					final String info=json.getString("info");

					if (code<0) {   //错误
						// Posting moves the toast and the dismiss onto the handler's thread
						// instead of the network callback's.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(progressDialog!=null) {
									progressDialog.dismiss();
								}
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					}else{
						Message msg=new Message();
						// Code 0 carries a JSON array of waybills in info; code 2 sends message 2
						// with no data. Other non-negative codes send nothing, so the dialog stays
						// open.
						if(code==0){
							msg.what=0;
							Bundle data=new Bundle();
							data.putString("res",info);
							msg.setData(data);
							handler.sendMessage(msg);
						}else if (code==2) {
							msg.what=2;
							handler.sendMessage(msg);
						}
					}
				}
			}
		},this);

	}

	/**
	 * Created while the activity is built, so messages are handled on the main thread; every
	 * message first dismisses any open loading dialog.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(progressDialog!=null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 0: //结果正确
					String info = msg.getData().getString("res");
					// For example, info "[{...},{...}]" yields two Waybill rows, replacing the
					// earlier ones.
					JSONArray orders = JSON.parseArray(info);
					// An empty array clears the previous rows from the screen. The search box is
					// also cleared below.
					items.clear();
					if(orders. size()>0){
						for (int i = 0; i < orders.size(); i++) {
							JSONObject order = orders.getJSONObject(i);
							Waybill site = parseSite(order);
							items.add(site);
						}
					}
					adapter.notifyDataSetChanged();
					searchEdit.setText("");
					hasSearchText = false;
					break;
				case 1:
					// Row taps from the adapter arrive as message 1; the row's tb_id fetches its
					// image through submitOrder, which replies with message 4.
					int position1 = msg.arg1;
					String tb_id = items.get(position1).getTb_id();
					submitOrder(tb_id, position1);
					break;
				case 3://点击拨打电话
					int position_call = msg.arg1;
					PhoneUtils.callPhone(SiteSearchAct.this, items.get(position_call).getEmployee_phone());
					break;
				case 4:
					// the Message is recycled once handled, so its row is kept for the save button
					final int row = msg.arg1;
					// The popup is built from a fresh layout each time, so its listeners are bound
					// to this image and this row only.
					View dialog=LayoutInflater.from(SiteSearchAct.this.context).inflate(R.layout.test_activity,null);
					PopupUtils.show(SiteSearchAct.this,dialog);
					ImageView imageView= (ImageView) dialog.findViewById(R.id.iv_test);
					ImageLoaderUtil.displayImage(imageLoader,msg.getData().getString("res"),imageView);
					dialog.findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The bitmap is view-sized, so the image view fills all of it.
							Bitmap bitmap =
									Bitmap.createBitmap(imageView.getWidth(),imageView.getHeight(),
											Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bitmap);
							// Drawing into the canvas captures what the view currently shows, not
							// the original downloaded file.
							imageView.draw(canvas);
							try {
								// 保存的路径
								File file = new File(Environment.getExternalStorageDirectory(),"zalvenor");
								if(!file.exists()) {
									file.mkdirs();
								}
								// The file is named after the waybill number, so saving the same
								// row again writes over the earlier file.
								String fileName = items.get(row).getNum()+".jpg";
								File imgFile = new File(file, fileName);
								// 保存
								FileOutputStream fos = new FileOutputStream(imgFile);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								fos.flush();
								fos.close();
								try {
									// Registering with the media store and then broadcasting a
									// scan makes the picture appear in gallery apps; a failed
									// insert is only logged.
									MediaStore.Images.Media.insertImage(context.getContentResolver(),
											imgFile.getAbsolutePath(), fileName, null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
								Uri uri = Uri.fromFile(imgFile);
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
								ToastUtils.show(context,"保存成功路径:"+fileName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the image itself closes the popup.
							PopupUtils.dismiss(dialog);
							onResume();
						}
					});
					break;
			}
		}
	};
	/**
	 * Copies each string field of one order object into a Waybill; a key missing from the object
	 * leaves that field null.
	 */
	private Waybill parseSite(JSONObject jsonObject){
		Waybill site = new Waybill();

		site.setIsget(jsonObject.getString("isget"));
		site.setZalvenor_id(jsonObject.getString("zalvenor_id"));
		site.setNum(jsonObject.getString("num"));
		site.setGet_time(jsonObject.getString("get_time"));
		site.setMan(jsonObject.getString("man"));
		site.setMobile(jsonObject.getString("mobile"));
		site.setAdd_time(jsonObject.getString("add_time"));
		site.setMarkname(jsonObject.getString("markname"));
		site.setDaofu(jsonObject.getString("daofu"));
		site.setPic(jsonObject.getString("pic"));
		site.setTb_id(jsonObject.getString("tb_id"));
		site.setName(jsonObject.getString("name"));
		site.setSite_name(jsonObject.getString("site_name"));
		site.setEmployee_phone(jsonObject.getString("employee_phone"));
		return site;
	}

	private void initViews(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_yuyin).setOnClickListener(this);
		voiceLine = (SLoadingIndicatorView) findViewById(R.id.voicLine);
		voiceLine.setOnClickListener(this);
		voiceButton = (ImageView) findViewById(R.id.btn_yuyin);
		searchEdit = (ClearEditText)findViewById(R.id.et_search_content);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A non-empty box shows the search icon and arms the search path; an empty box
				// restores the voice icon.
				if(s.length() > 0){
					voiceButton.setBackground(context.getResources().getDrawable(R.drawable.search_icon));
					hasSearchText = true;
				}else{
					voiceButton.setBackground(context.getResources().getDrawable(R.drawable.ocr_yuyin));
					hasSearchText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	@Override
	public void onEvent(String name, String params, byte[] bytes, int i, int i1) {
		// Every partial result holds the whole phrase so far, so it replaces the text in the box.
		if (name.equals("asr.partial")) {
			Log.d("检测到说话结束：","======" + params);
			// best_result holds the recognised text, which is shown in the box; that also sets
			// hasSearchText through the watcher.
			JSONObject json= JSON.parseObject(params);
			String best_result=json.getString("best_result");
			searchEdit.setText(best_result);
		}
		if (name.equals("asr.exit")) {
			Log.d("检测到单次识别结束：","======" + params);
			// When one recognition round ends, the voice animation is hidden and the listener is
			// released.
			stopVoice();
		}
	}
	/**
	 * 初始化语音功能
	 */
	private void initSpeech(){
		// The engine is created once; its listener is also registered again on each start, because
		// stopVoice unregisters it.
		eventManager = EventManagerFactory.create(this, "asr");
		eventManager.registerListener(this); //  EventListener 中 onEvent方法
		// 识别参数（当前未发送给识别引擎）
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("accept-audio-volume", true);
		params.put("pid", 1536);
		params.put("vad", "dnn");
		params.put("vad.endpoint-timeout", 800);
		params.put("prop",10008);

	}

	/**
	 * 启动语音识别
	 */
	private void startVoice(){
		voiceButton.setVisibility(View.GONE);
		voiceLine.setVisibility(View.VISIBLE);
		// Registration is repeated here because the previous stopVoice removed the listener.
		eventManager.registerListener(this);
		eventManager.send("asr.start", "{}", null, 0, 0);
	}

	private void stopVoice(){
		voiceButton.setVisibility(View.VISIBLE);
		voiceLine.setVisibility(View.GONE);
		// Sending cancel after the exit event ends the session before the listener is dropped.
		eventManager.send("asr.cancel", "{}", null, 0, 0);
		eventManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		// Frees the cached images loaded for the popups before the activity is torn down.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	/** 提交订单 */
	private void submitOrder(String tb_id, final int row){
		// Shares the progressDialog field with searchSites, so the handler always dismisses
		// whichever request opened last.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		progressDialog.show();
		String user = PreferenceUtils.getString("username","");
		String token = PreferenceUtils.getString("token","");
		String username = EncodeUtils.encode(user);
		// The tb_id of the tapped row identifies which scan picture the server returns.
		ExpressApi.getInstance().showScanPic(username, token, tb_id,new Callback(){
			@Override
			public void execute(int resultCode, final String result, List<Cookie> okHeaderList) {

				if(resultCode!=-1){
					// As in searchSites, transport failures go to the handler as their raw result
					// code.
					handler.sendEmptyMessage(resultCode);
				}else{
					System.out.println(result);
					JSONObject json= JSON.parseObject(result);
					final int code= Integer.parseInt(json.getString("code"));
					final String info=json.getString("info");

					// Server errors only show the info text; no popup opens.
					if (code<0) {   //错误
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if(progressDialog!=null) {
									progressDialog.dismiss();
								}
							}
						});
					}else{
						Message msg=new Message();
						if(code==0){
							// A successful response becomes message 4, with the row in arg1, and
							// "info" is the image address shown in the popup.
							msg.what=4;
							msg.arg1=row;
							Bundle data=new Bundle();
							data.putString("res",info);
							msg.setData(data);
							handler.sendMessage(msg);
						}else if (code==2) {
							msg.what=2;
							handler.sendMessage(msg);
						}
					}
				}
			}

		},this);

	}
}
