/*
 * Lets a user correct a parcel record. It shows the courier and recipient phone from the starting
 * Intent, takes a new phone number, and can swap the courier through a picker screen. Saving
 * either sends the edit to the server at once or, when the toggle is on, first sends a notice to
 * the new number with a chosen SMS template and sends the edit only after that. Both network
 * callbacks report back as Message codes to one Handler, which moves the flow from notice to edit
 * and closes the screen once the edit succeeds. The mark, phone and template fields are shared by
 * the click handler, the picker results and both requests.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.StationReSendBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 信息报错
 */
public class ReportErrorAct extends BaseAct implements View.OnClickListener {
	private CircleImageView shipperIcon;
	private ToggleButton reportToggle;
	/** 更改当前快递公司的label  */
	private LinearLayout logisticLayout;
	/** 显示或隐藏，发短信提交用的  */
	private LinearLayout smsLayout;

	private Button saveButton;
	private TextView shipperNameView;
	private TextView mobileView;
	private TextView smsContentView;
	/** 选择短信模板  */
	private TextView smsAddView;
	private EditText newPhoneEdit;
	
	/** 快递公司代码    */
	private String shipperCode = "";
	/** 收件人号码    */
	private String mobile = "";
	/** 快递公司图标    */
	private String shipperImg = "";
	/** 快递公司名称    */
	private String shipperName = "";
	
	/**
	 * Process-wide loader instance; its memory cache is cleared in onDestroy.
	 */
	private ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	/** 短信模板key  */
	private String templateKey = "";
	/** 短信总条数  */
	@SuppressWarnings("unused")
	private int smsTotal = 1;

	/**
	 * Starts as the "mark" extra and is replaced when a courier is picked; both the notice bean
	 * and the edit request send the current value.
	 */
	private String mark = "";
	/**
	 * Read from the edit box only when save is tapped, and submitReport sends this field, so it
	 * must be set before either request path runs.
	 */
	private String phone = "";
	/**
	 * The "id" extra; it becomes the uid of the notice bean and the record id of the edit request.
	 */
	private String recordId = "";
	/** 短信模板ID  */
	private String templateId = "";
	
	private Context context;
	private Dialog progressDialog;
	/**
	 * Built in onCreate from a bundled raw sound and played only when a notice succeeds with a
	 * real server reply.
	 */
	private Ringtone ringtone;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage and posted
	 * Runnables run there; network callbacks reach the views only through it.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 0 means the notice went through. In both branches it goes on to
			// submitReport(), so a record edit always follows a send; only the "99" path skips the
			// ringtone. Other what values, such as 2 or 201 from sendSms, enable the save button
			// again.
			switch(msg.what){
			case 0:
				String info=msg.getData().getString("info");
				// "99" is never a server reply here: sendSms puts it in only for a status at or
				// below -9999, while status 0 carries the server's own info.
				if(info.equals("99")){
					ToastUtils.show(context, "号码提交成功,请勿重复提交");
				}else{
					ToastUtils.show(context, "短信提交成功");
					ringtone.play();
				}
				submitReport();
				break;
			case 3:			// 关闭当前页面
				ToastUtils.show(mContext, "信息修改成功");
				// Reached only when editExpress answers with status 0, so the screen closes only
				// after the record change is accepted.
				finish();
				break;
			default:
				saveButton.setEnabled(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_error_activity);
		context = this;
		// Names the raw resource by its id inside this package, so RingtoneManager can load a
		// sound shipped with the app.
		Uri alert = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_16);
		ringtone = RingtoneManager.getRingtone(context, alert);
		initView();		
	}
	
	private void initView() {
		this.findViewById(R.id.headimg).setOnClickListener(this);
		TextView headTextView = (TextView) this.findViewById(R.id.headtext);
		headTextView.setText("信息报错");
		shipperCode=getIntent().getStringExtra("shipper_code");
		mobile=getIntent().getStringExtra("mobile");
		shipperImg=getIntent().getStringExtra("shipper_img");
		shipperName=getIntent().getStringExtra("shipper_name");
		mark = getIntent().getStringExtra("mark");
		recordId = getIntent().getStringExtra("id");
		
		// These four extras are used only to fill the bean sent with the notice.
		grid = getIntent().getStringExtra("grid");
		orderId = getIntent().getStringExtra("orderid");
		logisticCode = getIntent().getStringExtra("logistic_code");
		label = getIntent().getStringExtra("label");

		logisticLayout = (LinearLayout) findViewById(R.id.ll_logi);
		smsLayout = (LinearLayout) findViewById(R.id.ll_sms);
		newPhoneEdit = (EditText) findViewById(R.id.et_new_phone);
		reportToggle = (ToggleButton) findViewById(R.id.tb_report);
		shipperNameView = (TextView) findViewById(R.id.tv_shipper_name);
		mobileView = (TextView) findViewById(R.id.tv_mobile);
		smsContentView = (TextView) findViewById(R.id.tv_sms_content);
		shipperIcon = (CircleImageView) findViewById(R.id.iv_shipper_icon);
		saveButton = (Button) findViewById(R.id.bt_save);

		// Shows the icon URL from the extra; it is redrawn when the courier picker returns a new
		// image.
		ImageLoaderUtil.displayImage(imageLoader, shipperImg, shipperIcon);
		mobileView.setText(mobile);
		shipperNameView.setText(shipperName);
		smsAddView = (TextView) findViewById(R.id.sms_add);
		
		logisticLayout.setOnClickListener(this);
		smsAddView.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		// Turning the toggle on is refused unless the edit box holds a valid mobile number; the
		// SMS section is visible only while the toggle is on.
		reportToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				boolean checkMobile = StringUtils.isMobile(newPhoneEdit.getText().toString());
				if (checkMobile) {
					if (isChecked) {	smsLayout.setVisibility(View.VISIBLE);	} 
					else {	smsLayout.setVisibility(View.GONE);		}	
				} else {
					// setChecked inside this listener fires it again only if the state actually
					// changes, so the box ends unchecked with the warning shown.
					reportToggle.setChecked(false);
					ToastUtils.show(mContext, "请输入正确的手机号");
				}
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.ll_logi:
			Intent mIntent = new Intent(mContext, BrandMangerActivity.class);
			mIntent.putExtra("tag", "error");
			// Request code 30 is the courier branch in onActivityResult.
			startActivityForResult(mIntent, 30);
			break;
		// 选择短信模板
		case R.id.sms_add:
			Intent intent = new Intent();
			intent.setClass(mContext, SmstplActivity.class);
			intent.putExtra("tag", "1");
			intent.putExtra("haslabel", false);
			// Request code 20 is the template branch in onActivityResult, which fills the content,
			// id and key used by the notice.
			startActivityForResult(intent, 20);
			break;
		// 保存被报错的信息
		case R.id.bt_save:
			phone = newPhoneEdit.getText().toString().trim();
			if(reportToggle.isChecked()) {
				// A template is required only on the notice path; a plain edit needs none.
				if(TextUtils.isEmpty(templateId)) {
					ToastUtils.show(mContext, "请选择短信模板"); return;	}
				// A list of one bean, serialized with a TypeToken, gives a JSON array holding one
				// object with the record's fields; that string is the notice payload.
				List<Object> stationList = new ArrayList<Object>();
				StationReSendBean stbean = new StationReSendBean();
				stbean.setGrid(grid);
				stbean.setMobile(phone);
				stbean.setNum(logisticCode);
				stbean.setOrderid(orderId);
				stbean.setUid(recordId);
				stbean.setMark(mark);
				stbean.setLabel(label);
				stationList.add(stbean);
				Type type = new TypeToken<List<StationReSendBean>>() { }.getType();
				String jsonResend = new Gson().toJson(stationList, type);
				sendSms(jsonResend);
				// Disabled once the notice request is out so another tap cannot send a second one.
				// It is enabled again when the notice does not go through.
				saveButton.setEnabled(false);
				
			} else {
				// Without the toggle the trimmed phone goes straight to the edit request, and the
				// button stays enabled.
				submitReport();
			}
			break;
		}
	}
	
	/**
	 * Sends the record id, the current mark and phone, and the stored encoded username and token.
	 * Status 0 becomes message 3, which closes the screen; a negative status shows the server's
	 * info; any code other than -1 is forwarded as a Message whose what is that code.
	 */
	private void submitReport() {
		String username = PreferenceUtils.getString2("username", "");
		String usertoken = PreferenceUtils.getString2("token", "");
		String encodedUsername = StringUtils.encode(username);
		ExpressApi.getInstance().editExpress(encodedUsername, usertoken, recordId, mark, phone,
				new HttpRequest.Callback() {
					@Override
					public void execute(int code, String body, List<Cookie> headers) {
						// Code -1 marks a response body to parse here; every other code is passed
						// on unchanged.
						if (code == -1) {
							System.out.println(body);
							JSONObject jsb= JSON.parseObject(body);
							// The server's "code" field arrives as a numeric string, and parseInt
							// throws if it is not a number.
							final int status = Integer.parseInt(jsb.getString("code"));
							final String info = jsb.getString("info");
							if (status < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										System.out.println(info);
										ToastUtils.show(mContext, info);										
									}
								});								
							} else {
								Message msg = new Message();
								// A positive status other than 0 sends nothing, so the screen
								// stays open.
								if (status == 0) {
									msg.what = 3;
									Bundle data = new Bundle();
									data.putString("res", info);
									msg.setData(data);
									handler.sendMessage(msg);									
								}
							}
						} else {
							handler.sendEmptyMessage(code);
						}
					}
				}, mContext);
	}
	
	private String grid = "";
	private String orderId = "";
	private String logisticCode = "";
	private String label = "";
	/**
	 * Posts the JSON bean list, the text shown as template content, the template id and key, the
	 * stored username, subname and token, and the device id. Status 0 sends message 0 with the
	 * server info; a status of -9999 or lower sends message 0 with "99"; other negative statuses
	 * show the info and enable save again.
	 */
	private void sendSms(final String jsonResend){
		String username = PreferenceUtils.getString2("username", "");
		String subname = PreferenceUtils.getString2("subname", "");
		String usertoken = PreferenceUtils.getString2("token", "");
		String encodedUsername = StringUtils.encode(username);
		ExpressApi.getInstance().resendNotice(encodedUsername, usertoken, subname, 
				KDGApplication.androidId, "3", jsonResend, smsContentView.getText().toString(), 
				templateId, "", templateKey, "1", new HttpRequest.Callback() {
					@Override
					public void execute(int code, String body, List<Cookie> headers) {
						if (code == -1) {
							JSONObject jsb= JSON.parseObject(body);
							final int status = Integer.parseInt(jsb.getString("code"));
							final String info = jsb.getString("info");
							if (status < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										// Worked cases: status -9999 gives -1, so it counts as
										// already submitted and still goes on to the edit; status
										// -1 gives 9997, so only the toast appears.
										if((status+9998)<0){
											Message msg1=new Message();
											msg1.what=0;
											Bundle bd=new Bundle();
											// setData keeps this same Bundle, so the putString
											// after it still reaches the handler.
											msg1.setData(bd);
											bd.putString("info", "99");
											handler.sendMessage(msg1);
										}else{
											ToastUtils.show(mContext, info);
											saveButton.setEnabled(true);
										}
									}
								});
							} else {
								Message msg = new Message();
								if (status == 0) {
									msg.what = 0;
									Bundle data = new Bundle();
									msg.setData(data);
									data.putString("info", info);
									handler.sendMessage(msg);
								} else if (status == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								} else {
									// In this branch code is -1, so another positive status ends
									// in the handler's default branch and enables save.
									handler.sendEmptyMessage(code);
								}
							}
						} else if(code==-2){
							Message msg = new Message();
							msg.what=201;
							handler.sendMessage(msg);
						}
						else {
							handler.sendEmptyMessage(code);
						}
					}
				}, mContext);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than cancel reads extras from data without a null check.
		if (resultCode != RESULT_CANCELED){
			switch (requestCode) {
			case 20:	// 短信模板
				String content = data.getStringExtra("tpl_content");
				// Setting templateId lets the save check pass; templateKey and templateId are both
				// sent with the notice.
				templateId = data.getStringExtra("tpl_id");
				templateKey = data.getStringExtra("key");
				smsTotal = data.getIntExtra("total", 1);
				smsContentView.setText(content);
				break;
				
			case 30:	// 品牌商
				// The picked courier's mark replaces the Intent's, so a later edit or notice sends
				// the new mark.
				shipperName=data.getStringExtra("shipper_name");
				shipperCode=data.getStringExtra("shipper_code");
				mark = data.getStringExtra("mark");
				shipperImg=data.getStringExtra("img");
				ImageLoaderUtil.displayImage(imageLoader, shipperImg, shipperIcon);
				shipperNameView.setText(shipperName);
				break;
			}
		}
	}
}
