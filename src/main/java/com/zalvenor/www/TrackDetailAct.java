/*
 * Shows tracking details for one shipment: carrier logo, name and tracking number taken from the
 * launching Intent, a list of trace entries with a status label fetched from the server, and an
 * editable remark. onResume calls requestTrackInfo, so tracking reloads every time the screen
 * comes to the foreground. Network callbacks parse the JSON reply and hand results to
 * resultHandler: what 0 carries the trace payload under "res", what 1 confirms a saved remark, and
 * negative codes are posted as a toast. logisList is shared with LogisInfoAdapter and is refilled
 * in place before notifyDataSetChanged.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.LogisInfoAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.LogisInfoBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpUtil;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class TrackDetailAct extends BaseAct implements View.OnClickListener {
	private Handler resultHandler;
	private Context context;
	private ListView logisListView;
	private LogisInfoAdapter logisAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CircleImageView logoView;
	private TextView companyNameView, markView, durationView,statusView,emptyTipView;
	private String shipperImg = "";
	private String logisticCode = "";
	private String shipperName = "";
	private String passTime = "";
	private int passDays = 0;
	private String logisticRemark = "";
	private String orderId = "";
	private List<LogisInfoBean> logisList = new ArrayList<>();
	private LinearLayout detailLayout;
	private Dialog loadingDialog;
	private View inputView;
	private String state = "";
	private String username ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_detail_activity);
		context = this;
		// Created in onCreate, so it runs on the UI thread, and the network callbacks reach the
		// views through it. It dismisses the loading dialog for every message, including what
		// values it has no case for.
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				switch (msg.what) {
				case 0: {
					// The "res" string is itself JSON holding a "Traces" array and a "State" code.
					JSONObject resObj=JSON.parseObject(msg.getData().getString("res"));
					JSONArray logisInfoArray=JSON.parseArray(resObj.getString("Traces"));
					// With no traces, the list is hidden and the empty tip is shown instead. With
					// traces, logisList is cleared and refilled so the adapter sees only this
					// reply.
					if(logisInfoArray.size()>0){
						logisListView.setVisibility(View.VISIBLE);
						emptyTipView.setVisibility(View.GONE);
						logisList.clear();
						for (int i = 0; i < logisInfoArray.size(); i++) {
							LogisInfoBean logisInfo = parseLogisInfo(logisInfoArray.getJSONObject(i));
							logisList.add(logisInfo);
						}
						logisAdapter.notifyDataSetChanged();
					}else{
						logisListView.setVisibility(View.GONE);
						emptyTipView.setVisibility(View.VISIBLE);
					}
					state=resObj.getString("State");
					// Maps the state code to a label: "" and "0" both mean no trace, 1 means
					// picked up, 2 in transit, 3 signed for, 4 problem parcel, and 201 out for
					// delivery. Any other code leaves the label unchanged.
					switch (state) {
					case "":
					case "0":
						statusView.setText("无轨迹");
						break;
					case "1":
						statusView.setText("已揽收");
						break;
					case "2":
						statusView.setText("运输中");
						break;
					case "3":
						statusView.setText("已签收");
						break;
					case "4":
						statusView.setText("问题件");
						break;
					case "201":
						statusView.setText("派件中");
						break;
					default:
						break;
					}
					break;
				}
				case 1:{
					ToastUtils.show(context, "备注成功！");
					// logisticRemark already holds the text entered in the dialog, because it was
					// assigned before the save request.
					markView.setText(logisticRemark);
					break;
				}
				}
			}
		};
		PreferenceUtils.getInstance(this);
		username = PreferenceUtils.getString2("username", "");
		// shipperCode and tag are declared below onCreate, but field initialisers run at
		// construction, so these reads replace their defaults.
		shipperCode = getIntent().getStringExtra("shipper_code");
		logisticCode = getIntent().getStringExtra("logistic_code");
		shipperImg = getIntent().getStringExtra("shipper_img");
		shipperName = getIntent().getStringExtra("shipper_name");
		tag=getIntent().getStringExtra("tag");
		initViews();
	}
	private String shipperCode="";
	private String tag="0";
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.headtext)).setText("物流详情");
		logoView = (CircleImageView) findViewById(R.id.iv_logi_icon);
		companyNameView = (TextView) findViewById(R.id.tv_logi_name);
		markView = (TextView) findViewById(R.id.tv_logi_mark);
		durationView = (TextView) findViewById(R.id.tv_track_time);
		logisListView = (ListView) findViewById(R.id.lv_logi_info);
		statusView= (TextView) findViewById(R.id.tv_status);
		emptyTipView = (TextView) findViewById(R.id.tv_empty_tip);
		detailLayout = (LinearLayout) findViewById(R.id.ll_logi_detail);
		// A tag of "0" means the screen was opened with order details: the pass time, days, remark
		// and order id extras are read and the order row is shown. Any other tag hides that row.
		if (tag.equals("0")){
			passTime = getIntent().getStringExtra("pass_time");
			passDays = getIntent().getIntExtra("pass_days", 0);
			logisticRemark = getIntent().getStringExtra("logistic_remark");
			orderId = getIntent().getStringExtra("order_id");
			detailLayout.setVisibility(View.VISIBLE);
			durationView.setText("耗时" + passTime);
		}else{
			detailLayout.setVisibility(View.GONE);
		}
		ImageLoaderUtil.displayImage(imageLoader, shipperImg, logoView);
		companyNameView.setText(shipperName + " " + logisticCode);
		// An empty remark shows the "add remark" prompt in its place.
		if (TextUtils.isEmpty(logisticRemark))
			markView.setText("添加备注信息");
		else
			markView.setText(logisticRemark);
		markView.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		// The adapter keeps a reference to logisList, which resultHandler refills in place.
		logisAdapter = new LogisInfoAdapter(context, logisList);
		logisListView.setAdapter(logisAdapter);
	}

	private LogisInfoBean parseLogisInfo(JSONObject logisInfo) {
		LogisInfoBean info = new LogisInfoBean();
		info.setAcceptStation(logisInfo.getString("AcceptStation"));
		info.setAcceptTime(logisInfo.getString("AcceptTime"));
		return info;
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestTrackInfo();
	}

	@Override
	protected void onDestroy() {
		// Frees cached bitmaps from the shared ImageLoader when the screen closes.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	private void requestTrackInfo() { // 物流获取
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.normalize(username);
		ExpressApi.getInstance().getLogisticsInfo(username, token, shipperCode, logisticCode, new HttpUtil.Callback() {
			@Override
			public void execute(int what, String result, List<Cookie> list) {
				// A what of -1 means a reply body arrived. Its "code" field is parsed from a
				// string, and "info" carries either the error text or the payload.
				if (what == -1) {
					System.out.println(result);
					JSONObject obj = JSON.parseObject(result);
					int code = Integer.parseInt(obj.getString("code"));
					final String info = obj.getString("info");
					if (code < 0) {
						// Posting through resultHandler runs the toast and the dismiss on the UI
						// thread.
						resultHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
					} else {
						// Code 0 becomes message 0 with info under "res". Code 2 becomes message
						// 2, which handleMessage treats only as a dialog dismissal.
						Message msg = new Message();
						if (code == 0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							resultHandler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							resultHandler.sendMessage(msg);
						}
					}
				} else {
					// Any other what is forwarded unchanged to resultHandler.
					resultHandler.sendEmptyMessage(what);
				}
			}
		}, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_logi_mark:
			// A fresh input view is inflated on each tap. This must happen before
			// showRemarkDialog, which looks up its fields and buttons.
			inputView = LayoutInflater.from(context).inflate(R.layout.intell_input_layout, null);
			PopupUtils.showPopup(this, inputView);
			showRemarkDialog();
			break;
		case R.id.ll_logi_detail:
			// Opens the order screen for orderId, passing iscreat 0.
			Intent intent = new Intent(context, OrderDetailsActivity.class);
			intent.putExtra("iscreat", 0);
			intent.putExtra("id", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showRemarkDialog() {
		final EditText input = (EditText) inputView.findViewById(R.id.et_input);
		TextView tvInputTitle = (TextView) inputView.findViewById(R.id.tv_input_title);
		tvInputTitle.setText("备注信息");
		input.setHint("请输入20字以内备注信息");
		// setMaxEms sets the field's maximum width in ems.
		input.setMaxEms(20);
		inputView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(inputView);
			}
		});
		inputView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is stored before the request so handler case 1 can display it. Empty
				// text closes the popup without sending.
				logisticRemark = input.getText().toString();
				PopupUtils.dismissPopup(inputView);
				if (!logisticRemark.equals("")) {
					requestSaveRemark(logisticRemark);
				}
			}
		});
	}

	private void requestSaveRemark(String remark) { // 订单备注信息
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.normalize(username);
		// Follows the same reply handling as requestTrackInfo, but success with code 0 becomes
		// message 1 so the handler shows the remark confirmation.
		ExpressApi.getInstance().addLogisticRemark(username, token, orderId, remark, new HttpUtil.Callback() {
			@Override
			public void execute(int what, String result, List<Cookie> list) {
				if (what == -1) {
					System.out.println(result);
					JSONObject obj = JSON.parseObject(result);
					int code = Integer.parseInt(obj.getString("code"));
					final String info = obj.getString("info");
					if (code < 0) {
						resultHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							resultHandler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							resultHandler.sendMessage(msg);
						}
					}
				} else {
					resultHandler.sendEmptyMessage(what);
				}
			}
		}, context);
	}
}
