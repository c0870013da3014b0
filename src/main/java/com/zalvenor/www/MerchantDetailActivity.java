package com.zalvenor.www;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

/**
 * Screen for one merchant's agreement, identified by the "open_id" extra. It loads the agreement,
 * accepts, refuses or ends it, and exports the merchant's waybills for a date range.
 */
public class MerchantDetailActivity extends BaseAct implements OnClickListener {
	
	private Context context;
	private Dialog loadingDialog;
	private CircleImageView avatarView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Button headButton;
	private TextView monthOrderView, totalOrderView;
	private TextView nameView, phoneView, addressView, timeView;
	private TextView httpView, okView, refuseView, removeView;
	private LinearLayout orderTotalLayout, sureLayout, removeLayout;
	private View confirmView;
	private String status;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merch_detail_activity);
		this.context = this;
		
		// Views must be bound before loadDetail, because its reply fills them in through the
		// handler.
		initViews();
		
		tag = getIntent().getStringExtra("tag");
		openId = getIntent().getStringExtra("open_id");
		// The "tag" extra must be present, or this throws NullPointerException. Only a "msg"
		// launch sets msgKey; otherwise updateAuthorization gets "".
		if (tag.equals("msg")) 
			msgKey = getIntent().getStringExtra("key");
		loadDetail();
	}
	
	private String tag;
	private String msgKey = "";
	private String openId = "";
	
	/**
	 * Built during activity construction on the main thread, so all view updates from the request
	 * callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		// Message codes: 0 detail loaded, 2 session expired, 3 status updated, 4 cooperation
		// removed, 5 export finished, -2/-3 network errors forwarded unchanged from the Callback.
		// Every message first dismisses the current loading dialog.
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg)
		{
			if (null != loadingDialog) 
				loadingDialog.dismiss();
			switch (msg.what)
			{
			case 0:
				JSONObject resObject = JSON.parseObject(msg.getData().getString("res"));
				String avatarUrl = resObject.getString("avatar");
				ImageLoaderUtil.displayImage(imageLoader, avatarUrl, avatarView);
				String name = resObject.getString("name");
				nameView.setText(name);
				String phone = resObject.getString("phone");
				phoneView.setText(phone);
				String province = resObject.getString("province");
				String city = resObject.getString("city");
				String area = resObject.getString("area");
				String address = resObject.getString("address");
				// Area and street are joined with no separator, e.g. "P", "C", "A", "Rd 1" gives
				// "P-C-ARd 1".
				addressView.setText(province + "-" + city + "-" + area + address);
				String time = resObject.getString("add_time");
				time = StringUtils.formatTime(time);
				timeView.setText(time);
				status = resObject.getString("status");
				// A missing "status" makes this switch throw NullPointerException. Any value other
				// than 1-4 leaves the layouts as they were.
				switch (status)
				{
				// Only status "1" hides the order totals. It shows the accept/refuse row instead.
				case "1":
					orderTotalLayout.setVisibility(View.GONE);
					sureLayout.setVisibility(View.VISIBLE);
					removeLayout.setVisibility(View.GONE);
					break;
				case "2":
					orderTotalLayout.setVisibility(View.VISIBLE);
					String monthOrder = resObject.getString("month_order");
					monthOrderView.setText(monthOrder);
					String totalOrder = resObject.getString("total_order");
					totalOrderView.setText(totalOrder);
					sureLayout.setVisibility(View.GONE);
					removeLayout.setVisibility(View.VISIBLE);
					removeView.setText("解除协议");
					removeView.setClickable(true);
					break;
				case "4":
					orderTotalLayout.setVisibility(View.VISIBLE);
					monthOrderView.setText(resObject.getString("month_order"));
					totalOrderView.setText(resObject.getString("total_order"));
					sureLayout.setVisibility(View.GONE);
					removeLayout.setVisibility(View.VISIBLE);
					removeView.setText("已解约");
					// Same layout as "2", but the button reads "已解约" and can no longer be tapped.
					removeView.setClickable(false);
					break;
				case "3":
					orderTotalLayout.setVisibility(View.VISIBLE);
					String _monthOrder = resObject.getString("month_order");
					monthOrderView.setText(_monthOrder);
					String _totalOrder = resObject.getString("total_order");
					totalOrderView.setText(_totalOrder);
					sureLayout.setVisibility(View.VISIBLE);
					removeLayout.setVisibility(View.GONE);
					break;
				}
				break;
			case 2:
				ToastUtils.showToast(context, "请重新登录!");
				ToastUtils.openActivity(context, LoginActivity.class);
				finish();
				break;
			case 3:
				// This local shadows the status field. It is the value sent by updateStatus: "0"
				// (refused) closes the screen, and "1" reloads so the layout matches the new
				// status.
				String status = msg.getData().getString("s");
				if (status.equals("0"))
					finish();
				else
					loadDetail();
				break;
			case 4:
				finish();
				break;
			case 5:
				JSONObject res = JSON.parseObject(msg.getData().getString("res"));
				final String url = res.getString("url");
				String count = res.getString("count");
				final View exportView = LayoutInflater.from(context).inflate(R.layout.export_window, null);
				PopupUtils.showPopup(MerchantDetailActivity.this, exportView);
				TextView exporTitle = (TextView) exportView.findViewById(R.id.tv_tip_title);
				exporTitle.setText("本次共导出 " + count + " 单");
				TextView exportMsg = (TextView) exportView.findViewById(R.id.tv_tip_msg);
				exportMsg.setText(url);
				exportView.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupUtils.dismissPopup(exportView);
					}
				});
				exportView.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(url); 
						ToastUtils.showToast(context, "复制成功!");
						PopupUtils.dismissPopup(exportView);
					}
				});
				break;
			case -3:
				ToastUtils.showToastRes(context, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.showToastRes(context, R.string.net_failed);
				break;
			}
		}
	};
	
	/**
	 * Fetches the agreement detail. Server code 0 becomes message 0 and code 2 becomes message 2.
	 * A negative code toasts "info" directly, and any other code sends nothing.
	 */
	private void loadDetail() {
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String city = StringUtils.formatUsername(username);
		// A null openId becomes the string "null" here, not null.
		ExpressApi.getInstance().getAuthorizationInfo(city, token, openId + "", new Callback() {
			@Override
			public void execute(int what, String body, List<Cookie> lists) {
				// A what of -1 carries a body. Other values go straight to the handler.
				if (what == -1) {
					System.out.println(body);
					JSONObject jo = JSON.parseObject(body);
					// A missing or non-numeric "code" makes parseInt throw NumberFormatException.
					final int code = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					if (code < 0) {
						// No message reaches handleMessage on this path, so the dialog is
						// dismissed here.
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(info);
								ToastUtils.showToast(context, info);
							}
						});
					} else {
						final Message msg = new Message();
						switch (code) {
						case 0:
							msg.what = code;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							break;
						case 2:
							msg.what = code;
							handler.sendMessage(msg);
							break;
						}
					}
				}  else
					handler.sendEmptyMessage(what);
			}
		}, this);
	}

	private void initViews() {
		//头部
		findViewById(R.id.headimg).setOnClickListener(this);
		TextView headTextView = (TextView) findViewById(R.id.headtext);
		headTextView.setText("协议详情");
		headButton = (Button) findViewById(R.id.headbutton);
		headButton.setText("导出订单");
		headButton.setVisibility(View.VISIBLE);
		headButton.setOnClickListener(this);
		avatarView = (CircleImageView) findViewById(R.id.iv_head);
		monthOrderView = (TextView) findViewById(R.id.tv_mer_order_mouth);
		totalOrderView = (TextView) findViewById(R.id.tv_mer_order_all);
		nameView = (TextView) findViewById(R.id.tv_mer_name);
		phoneView = (TextView) findViewById(R.id.tv_mer_phone);
		addressView = (TextView) findViewById(R.id.tv_mer_addr);
		timeView = (TextView) findViewById(R.id.tv_mer_time);
		httpView = (TextView) findViewById(R.id.tv_mer_http);
		okView = (TextView) findViewById(R.id.tv_mer_ok);
		refuseView = (TextView) findViewById(R.id.tv_mer_refuse);
		removeView = (TextView) findViewById(R.id.tv_mer_remove);
		orderTotalLayout = (LinearLayout) findViewById(R.id.ll_order_total);
		sureLayout = (LinearLayout) findViewById(R.id.ll_mer_sure);
		removeLayout = (LinearLayout) findViewById(R.id.ll_mer_remove);
		httpView.setOnClickListener(this);
		okView.setOnClickListener(this);
		refuseView.setOnClickListener(this);
		removeView.setOnClickListener(this);
		
		// picking the start date opens the end date picker, picking the end date starts the export
		startPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date, View v) {
				// endPicker is assigned later in this method, but this listener runs only on user
				// selection, after initViews has finished.
				endPicker.show();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
				// Dates use zero-padded yyyy-MM-dd. Nothing checks that the end date is not before
				// the start date.
				startDate = sdf.format(date);
			}
		}).setType(new boolean[]{true,true,true,false,false,false})
				.setTitleText("设置开始日期")
				.setContentTextSize(14)
				.isCyclic(false)
				.setOutSideCancelable(true)
				.setLabel("", "", "", "", "", "")
				.isCenterLabel(true)
				.isDialog(false)
				.build();
		endPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onTimeSelect(Date date, View v) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
				endDate = sdf.format(date);
				// Export runs only once both dates are chosen. startDate was set when the start
				// picker fired.
				exportOrders();
			}
		}).setType(new boolean[]{true,true,true,false,false,false})
				.setTitleText("设置结束日期")
				.setContentTextSize(14)
				.isCyclic(false)
				.setOutSideCancelable(true)
				.setLabel("", "", "", "", "", "")
				.isCenterLabel(false)
				.isDialog(false)
				.build();
	}
	
	private TimePickerView startPicker, endPicker;
	private String startDate, endDate;
	
	/**
	 * Server code 0 is remapped to message 5 so the handler can tell an export result from a
	 * detail load.
	 */
	private void exportOrders() {
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String city = StringUtils.formatUsername(username);
		ExpressApi.getInstance().exportWaybillExcel(city, token, openId + "", startDate, endDate, new Callback() {
			@Override
			public void execute(int what, String body, List<Cookie> lists) {
				if (what == -1) {
					System.out.println(body);
					JSONObject jo = JSON.parseObject(body);
					final int code = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(info);
								ToastUtils.showToast(context, info);
							}
						});
					} else {
						final Message msg = new Message();
						switch (code) {
						case 0:
							msg.what = 5;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							break;
						case 2:
							msg.what = code;
							handler.sendMessage(msg);
							break;
						}
					}
				}  else
					handler.sendEmptyMessage(what);
			}
		}, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			// Entry to the export flow; see the picker chain in initViews.
			startPicker.show();
			break;
		case R.id.tv_mer_http:
			Intent toAgreement = new Intent(context, PrintExplainActivity.class);
			toAgreement.putExtra("title", "电子面单服务协议");
			toAgreement.putExtra("url", "file:///android_asset/serviceAgreement.html");
			startActivity(toAgreement);
			break;
		case R.id.tv_mer_ok:
			// Accepting sends status "1" with no confirmation. Refusing and removing both go
			// through showConfirm.
			updateStatus("1");
			break;
		case R.id.tv_mer_refuse:
			// confirmView is a field that showConfirm reads, so it must be inflated before that
			// call.
			confirmView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
			PopupUtils.showPopup(MerchantDetailActivity.this,confirmView);
			showConfirm(1);
			break;
		case R.id.tv_mer_remove:
			confirmView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
			PopupUtils.showPopup(MerchantDetailActivity.this,confirmView);
			showConfirm(2);
			break;
		}
	}
	
	/**
	 * t == 1 means refuse, which sends status "0". Any other value ends cooperation through
	 * removeCooperation.
	 */
	private void showConfirm(final int t) {
		TextView tvTitle = (TextView) confirmView.findViewById(R.id.tv_tip_title);
		TextView tvMag = (TextView) confirmView.findViewById(R.id.tv_tip_msg);
		tvTitle.setText("温馨提示");
		if (t == 1)
			tvMag.setText("确认拒绝合作？");
		else
			tvMag.setText("确认解除协议？");
		confirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(confirmView);
			}
		});
		confirmView.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(confirmView);
				if(t==1)
					updateStatus("0");
				else
					removeCooperation();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * Server code 0 is remapped to message 4, which closes the screen instead of reloading.
	 */
	private void removeCooperation() {
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String city = StringUtils.formatUsername(username);
		ExpressApi.getInstance().removeCooperation(city, token, openId + "", new Callback() {
			@Override
			public void execute(int what, String body, List<Cookie> lists) {
				if (what == -1) {
					System.out.println(body);
					JSONObject jo = JSON.parseObject(body);
					final int code = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(info);
								ToastUtils.showToast(context, info);
							}
						});
					} else {
						final Message msg = new Message();
						switch (code) {
						case 0:
							msg.what = 4;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							break;
						case 2:
							msg.what = code;
							handler.sendMessage(msg);
							break;
						}
					}
				}  else
					handler.sendEmptyMessage(what);
			}
		},this);
	}
	
	/**
	 * Server code 0 is remapped to message 3. s is sent along in the bundle so the handler can
	 * choose between closing and reloading.
	 */
	private void updateStatus(final String s) {
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String city = StringUtils.formatUsername(username);
		ExpressApi.getInstance().updateAuthorization(city, token, openId + "", s, msgKey, new Callback() {
			@Override
			public void execute(int what, String body, List<Cookie> lists) {
				if (what == -1) {
					System.out.println(body);
					JSONObject jo = JSON.parseObject(body);
					final int code = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(info);
								ToastUtils.showToast(context, info);
							}
						});
					} else {
						final Message msg = new Message();
						switch (code) {
						case 0:
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							bundle.putString("s", s);
							msg.setData(bundle);
							handler.sendMessage(msg);
							break;
						case 2:
							msg.what = code;
							handler.sendMessage(msg);
							break;
						}
					}
				}  else
					handler.sendEmptyMessage(what);
			}
		},this);
	}
}
