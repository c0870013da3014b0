/*
 * Shows monthly collection statistics: one server query returns totals and a per-day list for a
 * chosen month, courier company and payment method. Each query goes from loadData through
 * ExpressApi's callback to resultHandler, which fills the summary text and the list adapter on the
 * main thread. onResume and every filter change (month picker, company dialog, payment dialog)
 * call loadData again, using the month, logiCode and status fields as they stand at that moment.
 * initViews must run before the first loadData, because it sets the month, the views and the
 * adapter that the handler uses.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvenor.www.adapter.AccountAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.AccountBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

/**
 * 月总结
 *
 */
public class AccountStatisAct extends BaseAct implements View.OnClickListener {

	private ListView statisList;
	private TextView logiText, timeText, monthCountText, statusText;
	private Context context;
	private Dialog progressDialog;
	/**
	 * Backing list shared with the adapter; the handler clears and refills it in place, then
	 * notifies the adapter.
	 */
	private List<AccountBean> accountList = new ArrayList<AccountBean>();
	private AccountAdapter adapter;
	private LinearLayout emptyLayout;
	private List<SheeetDataBean> sheetList;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Filled in initViews from the "sheetlist" extra; index 0 is the "all couriers" entry with an
	 * empty code.
	 */
	private String[] logiNames = null;
	private String[] logiCodes = null;
	private String[] statusNames = {"全部收款", "微信收款", "支付宝收款", "现金收款"};
	/**
	 * Parallel to statusNames: the picked index selects both the label shown and the value sent as
	 * status.
	 */
	private String[] statusValues = {"0", "1", "2", "3"};
	private ContextThemeWrapper dialogContext;
	private Drawable upIcon, moreIcon;
	private TimePickerView timePicker;
	/**
	 * 快递公司编码
	 */
	private String logiCode = "";
	/**
	 * 月份
	 */
	private String month = "2018-01";
	/**
	 * 收款方式
	 */
	private String status = "0";
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 总票数
	 */
	private String totalNum = "0";
	/**
	 * 总金额
	 */
	private String totalCost = "0";

	/**
	 * Every message dismisses the loading dialog; only what 0 also updates the screen, so what 2
	 * and forwarded failure flags do nothing more.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				// The "res" string is the info field of the server reply, itself a JSON object
				// carrying the totals and the list.
				JSONObject obj = JSON.parseObject(msg.getData().getString("res"));
				totalNum = obj.getString("total_num");
				totalCost = obj.getString("total_cost");
				String transfer_count = obj.getString("total_transfer");
				String profit_count = obj.getString("total_profit");

				String logiText0 = logiText.getText().toString();
				String statusText0 = statusText.getText().toString();
				// For a month in yyyy-MM form, index 5 onward is the two-digit month after the
				// dash, so the summary shows just that month number.
				String month0 = month.substring(5, month.length());
				monthCountText.setText(month0 + "月"+logiText0+"收件 " + totalNum + " 票, "+statusText0+" " + totalCost + " 元\n中转费 "+transfer_count+" 元，利润 " +
						profit_count+" 元");
				accountList.clear();
				JSONArray array = obj.getJSONArray("list");
				// An empty list shows the empty layout and hides the ListView; otherwise the
				// reverse, and each entry becomes an AccountBean.
				if (array.size() > 0) {
					emptyLayout.setVisibility(View.GONE);
					statisList.setVisibility(View.VISIBLE);
					for (int i = 0; i < array.size(); i++) {
						JSONObject jObj = array.getJSONObject(i);
						AccountBean bean = parseAccount(jObj);
						accountList.add(bean);
					}
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
					statisList.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Copies the five string fields of one list entry into a bean; absent keys are left as
	 * whatever fastjson returns for them.
	 */
	private AccountBean parseAccount(JSONObject jObj) {
		AccountBean bean = new AccountBean();
		bean.setSend_time(jObj.getString("send_time"));
		bean.setTotal_cost(jObj.getString("total_cost"));
		bean.setTotal_num(jObj.getString("total_num"));
		bean.setTransfer_cost(jObj.getString("transfer_cost"));
		bean.setProfit_cost(jObj.getString("profit_cost"));
		return bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_statis_activity);
		context = this;
		PreferenceUtils.getInstance(this);
		username = PreferenceUtils.getString2("username", "");
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to this screen refreshes the figures, and the
		// first load happens here rather than in onCreate.
		loadData();
	}

	private void loadData() {
		// A new loading dialog is created on each call and the field points to the latest one,
		// which the handler dismisses.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.formatUsername(username);
		// The range sent is the month string with "-01" and "-31" appended.
		ExpressApi.getInstance().getDayOrderCount(username, token, logiCode, month + "-01",
				month + "-31", status, new Callback() {
					@Override
					public void execute(int flag, String response, List<Cookie> cookies) {
						// Only flag -1 carries a server reply to parse; any other flag is
						// forwarded to the handler as the message what.
						if (flag == -1) {
							System.out.println(response);
							JSONObject jObj = JSON.parseObject(response);
							int code = Integer.parseInt(jObj.getString("code"));
							final String info = jObj.getString("info");

							// A negative code shows info as a toast and closes the dialog on the
							// main thread via post, without sending a message.
							if (code < 0) {
								resultHandler.post(new Runnable() {

									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.showToast(context, info);
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								});

								return;
							}
							// Code 0 passes info on as "res"; code 2 sends what 2 with no data;
							// other non-negative codes send nothing, which leaves the loading
							// dialog showing.
							Message message = new Message();
							if (code == 0) {
								message.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								resultHandler.sendMessage(message);
							} else if (code == 2) {
								message.what = 2;
								resultHandler.sendMessage(message);
							}
						} else {
							resultHandler.sendEmptyMessage(flag);
						}
					}
				}, context);
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("收款统计");

		timeText = (TextView) findViewById(R.id.tv_time);
		timeText.setOnClickListener(this);
		logiText = ((TextView) findViewById(R.id.tv_logi));
		logiText.setOnClickListener(this);
		statusText = ((TextView) findViewById(R.id.tv_status));
		statusText.setOnClickListener(this);
		emptyLayout = ((LinearLayout) findViewById(R.id.ll_empty));
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		month = format.format(date);
		timeText.setText(month);
		monthCountText = ((TextView) findViewById(R.id.tv_mouth_count));
		statisList = ((ListView) findViewById(R.id.lv_stati));

		adapter = new AccountAdapter(context, accountList);
		statisList.setAdapter(adapter);

		Intent intent = getIntent();
		// The caller must supply this extra: if it is missing, sheetList is null and the size call
		// below throws.
		sheetList = (List<SheeetDataBean>) intent.getSerializableExtra("sheetlist");
		// One extra slot for the leading "all" entry; with three sheets the arrays hold four, and
		// sheet i lands at i + 1.
		logiNames = new String[sheetList.size() + 1];
		logiCodes = new String[sheetList.size() + 1];
		logiNames[0] = "全部快递";
		logiCodes[0] = "";
		for (int i = 0; i < sheetList.size(); i++) {
			logiNames[i + 1] = sheetList.get(i).getShipper_name();
			logiCodes[i + 1] = sheetList.get(i).getShipper_code();
		}

		upIcon = getResources().getDrawable(R.drawable.icon_up);
        // 这一步必须要做,否则不会显示.
        upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon.getMinimumHeight());
        moreIcon = getResources().getDrawable(R.drawable.icon_more);
        moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
        // Themed context so the company and payment dialogs use the SaleMessageDialog style.
        dialogContext = new ContextThemeWrapper(this, R.style.SaleMessageDialog);
       
        // Picker limited to year and month wheels; a selection reformats the date as yyyy-MM,
        // updates the label and reloads.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date,View v) {//选中事件回调
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                month = format.format(date);
                timeText.setText(month);
                loadData();
            }
        }).setType(new boolean[]{true,true,false,false,false,false})
                .setTitleText("选择月份")
                .isCyclic(false)
                .setOutSideCancelable(true)
                .setLabel("年", "月", "", "", "", "")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.tv_logi:
			// The arrow flips up while a dialog is open; the dismiss listener restores the more
			// icon whether an item was picked or the dialog was cancelled.
			logiText.setCompoundDrawables(null, null, upIcon, null);
			dialogBuilder = new AlertDialog.Builder(dialogContext);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(logiNames, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                	logiText.setText(logiNames[which]);
                	// An empty code at index 0 queries all couriers.
                	logiCode = logiCodes[which];
                	dialog.dismiss();
                	loadData();
                }
            });
			dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					logiText.setCompoundDrawables(null, null, moreIcon, null);
				}
			});
			AlertDialog alertDialog3 = dialogBuilder.create();
			alertDialog3.show();
			break;
		case R.id.tv_status:
			statusText.setCompoundDrawables(null, null, upIcon, null);
			dialogBuilder = new AlertDialog.Builder(dialogContext);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(statusNames, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					statusText.setText(statusNames[which]);
					// The value sent is the index as a string, "0" standing for all payment
					// methods.
					status = statusValues[which];
					dialog.dismiss();
					loadData();
				}
			});
			dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					statusText.setCompoundDrawables(null, null, moreIcon, null);
				}
			});
			AlertDialog alertDialog4 = dialogBuilder.create();
			alertDialog4.show();
			break;

		case R.id.tv_time:
			timePicker.show();
			break;
			
		case R.id.headimg:
			finish();
			break;

		}
	}
}
