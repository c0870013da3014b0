/*
 * Shows package-tracking counts for the stored user and opens the track list filtered by the row
 * the user taps. Each onResume shows a loading dialog and requests trace counts with the
 * URL-encoded username and the stored token. The callback parses the server's code and info fields
 * and routes the result through resultHandler on the main thread. For code 0, the handler fills
 * eight count views and rebuilds sheetList from user_shipper. Every click that opens TrackListAct
 * passes sheetList and a tag; the four tip views open a shared explanation popup instead.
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
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class PackageTrackAct extends BaseAct implements View.OnClickListener {
	private Context context;
	private String username;
	private ClearEditText searchEditText;
	private Button searchButton;
	private Dialog loadingDialog;
	private TextView sumText1, sumText2, sumText3, sumText4;
	private TextView abnText1, abnText2, abnText3, abnText4;
	private View priceExplainView;
	/**
	 * Holds the list filled by the last successful response and sent with every TrackListAct
	 * launch; it is empty until that response arrives.
	 */
	private List<SheeetDataBean> sheetList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.package_track_activity);
		context = PackageTrackAct.this;
		// getInstance runs before the static getString calls made here and in requestTrackData.
		PreferenceUtils.getInstance(context);
		username = PreferenceUtils.getString("username", "");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		TextView titleText = (TextView)findViewById(R.id.headtext);
		titleText.setText("包裹跟踪");
		searchEditText = (ClearEditText) findViewById(R.id.et_num);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		findViewById(R.id.ll_sum_1).setOnClickListener(this);
		findViewById(R.id.ll_sum_2).setOnClickListener(this);
		findViewById(R.id.ll_sum_3).setOnClickListener(this);
		findViewById(R.id.ll_sum_4).setOnClickListener(this);
		findViewById(R.id.tv_abn_tip_1).setOnClickListener(this);
		findViewById(R.id.tv_abn_tip_2).setOnClickListener(this);
		findViewById(R.id.tv_abn_tip_3).setOnClickListener(this);
		findViewById(R.id.tv_abn_tip_4).setOnClickListener(this);

		sumText1 = (TextView)findViewById(R.id.tv_sum_1);
		sumText2 = (TextView)findViewById(R.id.tv_sum_2);
		sumText3 = (TextView)findViewById(R.id.tv_sum_3);
		sumText4 = (TextView)findViewById(R.id.tv_sum_4);
		abnText1 = (TextView)findViewById(R.id.tv_abn_1);
		abnText1.setOnClickListener(this);
		abnText2 = (TextView)findViewById(R.id.tv_abn_2);
		abnText2.setOnClickListener(this);
		abnText3 = (TextView)findViewById(R.id.tv_abn_3);
		abnText3.setOnClickListener(this);
		abnText4 = (TextView)findViewById(R.id.tv_abn_4);
		abnText4.setOnClickListener(this);
		
		// The view is inflated once and reused by all four tip popups; showAbnormalTip rewrites
		// its text each time.
		priceExplainView = LayoutInflater.from(context).inflate(R.layout.price_explain, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume, so the counts refresh when the user comes back from
		// TrackListAct.
		requestTrackData();
	}

	private void requestTrackData() {
		// The dialog is closed either by resultHandler or by the negative-code runnable below.
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String token = PreferenceUtils.getString("token", "");
		String encodedName = StringUtils.encode(username);
		// Only i == -1 parses the body; any other i is forwarded as the message's what. Worked
		// example: code "-3" toasts info, code "0" sends what 0 carrying info, code "2" sends what
		// 2. Code 1 or codes above 2 send no message at all.
		ExpressApi.getInstance().getExpressTraceCount(encodedName, token, new OkHttpDns.Callback() {
			@Override
			public void execute(int i, String res, List<Cookie> list) {
				if (i == -1) {
					System.out.println(res);
					JSONObject json = JSON.parseObject(res);
					final String info = json.getString("info");
					// Integer.parseInt throws NumberFormatException if code is missing or not
					// numeric.
					final int code = Integer.parseInt(json.getString("code"));
					if (code < 0) {
						// The toast and dismiss are posted so they run on the handler's main
						// thread rather than the callback's thread.
						resultHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.showToast(context, info);
								if (loadingDialog != null) loadingDialog.dismiss();
							}
						});
					} else {
						Message message = new Message();
						if (code == 0) {
							message.what = 0;
							Bundle bundle = new Bundle();
							// On success info carries a JSON object as a string, and handleMessage
							// parses that string a second time.
							bundle.putString("res", info);
							message.setData(bundle);
							resultHandler.sendMessage(message);
						} else if (code == 2) {
							message.what = 2;
							resultHandler.sendMessage(message);
						}
					}
				} else resultHandler.sendEmptyMessage(i);
			}
		}, context);
	}

	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The dialog is dismissed for every message, so what 2 and forwarded i values only
			// close it.
			if (loadingDialog != null) loadingDialog.dismiss();
			if (message.what == 0) {
				Bundle bundle = message.getData();
				String result = bundle.getString("res");
				JSONObject object = JSON.parseObject(result);
				// count1 to count4 fill the summary rows and count5 to count8 fill the abnormal
				// rows. These rows send tags 1 to 8 in onClick.
				sumText1.setText(object.getString("count1"));
				sumText2.setText(object.getString("count2"));
				sumText3.setText(object.getString("count3"));
				sumText4.setText(object.getString("count4"));
				abnText1.setText(object.getString("count5"));
				abnText2.setText(object.getString("count6"));
				abnText3.setText(object.getString("count7"));
				abnText4.setText(object.getString("count8"));

				// The list is cleared before refilling, so repeated resumes do not stack duplicate
				// entries.
				JSONArray userArray = JSON.parseArray(object.getString("user_shipper"));
				sheetList.clear();
				for (int i = 0; i < userArray.size(); i++) {
					JSONObject json = userArray.getJSONObject(i);
					SheeetDataBean sheet = parseSheet(json);
					sheetList.add(sheet);
				}
			}
		}
	};

	/**
	 * Copies five string fields of one user_shipper entry into a bean; a missing key leaves that
	 * field null.
	 */
	private SheeetDataBean parseSheet(JSONObject json) {
		SheeetDataBean sheet = new SheeetDataBean();
		sheet.setId(json.getString("id"));
		sheet.setCustomer_name(json.getString("customer_name"));
		sheet.setShipper_code(json.getString("shipper_code"));
		sheet.setDefault_code(json.getString("default_code"));
		sheet.setShipper_name(json.getString("shipper_name"));
		return sheet;
	}

	@Override
	public void onClick(View v) {
		// The intent is built for every click, including back and tip clicks that never start it.
		// The cast to Serializable relies on sheetList being an ArrayList.
		Intent intent = new Intent(context, TrackListAct.class);
		intent.putExtra("sheetlist", (Serializable) sheetList);
		switch (v.getId()) {
			case R.id.headimg :
				finish();
				break;
			case R.id.btn_search:
				// Input is trimmed; blank input shows a toast and returns before anything is
				// launched.
				String sn = searchEditText.getText().toString().trim();
				if (TextUtils.isEmpty(sn)){
					ToastUtils.showToast(context, "请输入需要查询的单号!");
					return;
				}
				// A number search sends tag "0" plus logistic_code. The count rows below send tags
				// "1" to "8", matching the count fields they display.
				intent.putExtra("tag", "0");
				intent.putExtra("logistic_code", sn);
				startActivity(intent);
				// The field is emptied after launching, so the same number is not left in the box
				// on return.
				searchEditText.setText("");
				break;
			case R.id.ll_sum_1:
				intent.putExtra("tag", "1");
				startActivity(intent);
				break;
			case R.id.ll_sum_2:
				intent.putExtra("tag", "2");
				startActivity(intent);
				break;
			case R.id.ll_sum_3:
				intent.putExtra("tag", "3");
				startActivity(intent);
				break;
			case R.id.ll_sum_4:
				intent.putExtra("tag", "4");
				startActivity(intent);
				break;
			case R.id.tv_abn_1:
				intent.putExtra("tag", "5");
				startActivity(intent);
				break;
			case R.id.tv_abn_2:
				intent.putExtra("tag", "6");
				startActivity(intent);
				break;
			case R.id.tv_abn_3:
				intent.putExtra("tag", "7");
				startActivity(intent);
				break;
			case R.id.tv_abn_4:
				intent.putExtra("tag", "8");
				startActivity(intent);
				break;
			case R.id.tv_abn_tip_1:
				// The popup is shown first and then the shared view's title and text are set; both
				// act on the same view instance.
				PopupUtils.showPopup(this, priceExplainView);
				showAbnormalTip("1");
				break;
			case R.id.tv_abn_tip_2:
				PopupUtils.showPopup(this, priceExplainView);
				showAbnormalTip("2");
				break;
			case R.id.tv_abn_tip_3:
				PopupUtils.showPopup(this, priceExplainView);
				showAbnormalTip("3");
				break;
			case R.id.tv_abn_tip_4:
				PopupUtils.showPopup(this, priceExplainView);
				showAbnormalTip("4");
				break;
		}
	}

	private void showAbnormalTip(String type) {
		// The close listener is set again on every call, replacing the earlier one.
		priceExplainView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(priceExplainView);
			}
		});
		// tv_content_1 is hidden and the text goes into tv_id_card. A type outside 1 to 4 leaves
		// the previous title and text in place.
		priceExplainView.findViewById(R.id.tv_content_1).setVisibility(View.GONE);
		TextView title = (TextView)priceExplainView.findViewById(R.id.tv_title);
		TextView content = (TextView)priceExplainView.findViewById(R.id.tv_id_card);
		switch (type) {
			case "1":
				title.setText("揽收超时");
				content.setText("\n指打单以后24小时还未做揽收扫描。\n");
				break;
			case "2":
				title.setText("派签超时");
				content.setText("\n指当日派件，但在次日还没有签收的包裹。如：3月1日派件扫描，但3月2日还未签收，则属于派签超时。\n");
				break;
			case "3":
				title.setText("物流未更新");
				content.setText("\n指某个物流节点超过24小时还未更新。\n");
				break;
			case "4":
				title.setText("已扫问题件");
				content.setText("\n派件网点已做了问题件或疑难件扫描。\n");
				break;
		}
	}
}
