/*
 * Shows SMS send and billing counts per day for a date range picked with two date buttons. When
 * the view is created, and each time search is pressed, queryTotals shows a loading dialog, reads
 * the stored username and token, and asks ExpressApi for stats between the two button labels. The
 * network callback parses the JSON reply and forwards it to the handler. The handler builds Total
 * rows, sums send and fee counts into the summary text and installs a fresh TotalAdapter. The date
 * pickers only rewrite button text, and each query reads its range from those labels.
 */
package com.zalvenor.www.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.TotalAdapter;
import com.zalvenor.www.bean.Total;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

/**
 * 短信统计
 */
public class TotalSmsFragment extends Fragment implements View.OnClickListener {

	final String tag = "TotalsmsFragment";

	private Context context;
	/**
	 * Backing list for the adapter, cleared and refilled on each successful reply.
	 */
	private List<Total> totals;
	private TotalAdapter adapter;

	private ListView listView;
	private Button fromDateButton, toDateButton;
	private TextView totalText = null;
	/**
	 * FROM_DATE and TO_DATE tell showDatePicker which button the chosen date is written into.
	 */
	private final static int FROM_DATE = 0;
	private final static int TO_DATE = 1;
	private Calendar calendar = null;
	/**
	 * Replaced on every query; the callback and the handler both dismiss whichever dialog is
	 * current.
	 */
	Dialog loadingDialog;

	/**
	 * 初始化控件
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		context = getActivity();
		// Runs before queryTotals, which reads username and token through PreferenceUtils' static
		// getters.
		PreferenceUtils.getInstance(context);

		totals = new ArrayList<Total>();
		listView = (ListView) view.findViewById(R.id.listView);
		fromDateButton = (Button) view.findViewById(R.id.fromdate);
		toDateButton = (Button) view.findViewById(R.id.todate);

		totalText = (TextView) view.findViewById(R.id.totaltext);

		// Default range is three days ago through today, and these labels are exactly what
		// queryTotals sends.
		fromDateButton.setText(DateUtils.dateDaysAgo(3));
		toDateButton.setText(DateUtils.today());

		fromDateButton.setOnClickListener(this);
		toDateButton.setOnClickListener(this);
		view.findViewById(R.id.btn_search).setOnClickListener(this);

		// The first query runs here, so the buttons must already be bound and labelled above.
		queryTotals();

	}

	/**
	 * 控件事件处理
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fromdate:
			showDatePicker(FROM_DATE);
			break;
		case R.id.todate:
			showDatePicker(TO_DATE);
			break;
		case R.id.btn_search:

			queryTotals();

			break;
		default:
			break;
		}
	}

	private void queryTotals() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
		loadingDialog.show();

		String sm = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");

		// Only the username goes through StringUtils.encode; the token is sent as stored.
		sm = StringUtils.encode(sm);

		// Dates go out as the button shows them: either the DateUtils format or the picker's
		// unpadded year-month-day.
		String fdate = fromDateButton.getText().toString();
		String edate = toDateButton.getText().toString();

		ExpressApi.getInstance().querySmsStats(sm, token, fdate, edate, new OkHttpDns.Callback() {

			// Status -1 carries a JSON body with return_code and return_info; any other status is
			// forwarded as the message code (-3 timeout, -2 failure).
			@Override
			public void execute(int status, String functionName, List<okhttp3.Cookie> callback) {
				if (status == -1) {
					System.out.println(functionName);
					JSONObject jsonObject = JSON.parseObject(functionName);
					// Integer.parseInt throws if return_code is missing or not numeric.
					int return_code = Integer.parseInt(jsonObject.getString("return_code"));
					String return_info = jsonObject.getString("return_info");
					if (return_code < 0) {
						// A negative code shows return_info as a toast through the handler's
						// thread instead of sending a message.
						handler.post(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
								System.out.println(return_info);
								ToastUtils.showToast(context, return_info);
							}
						});
						return;
					}
					Message msg = new Message();
					// Codes other than 0 and 2 dismiss the dialog here and send nothing further.
					loadingDialog.dismiss();
					if (return_code == 0) {
						msg.what = 0;
						Bundle bundle = new Bundle();
						// On code 0, return_info holds the stats array as a JSON string and
						// travels in the Bundle under "result".
						bundle.putString("result", return_info);
						msg.setData(bundle);
						handler.sendMessage(msg);

					} else if (return_code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
				else {
					handler.sendEmptyMessage(status);
				}
			}
		}, context);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			// The dialog is dismissed first, but no UI work is done once the fragment has no
			// activity.
			if (getActivity() == null) return;

			switch (msg.what) {
			case -3:
				ToastUtils.showToastRes(context, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.showToastRes(context, R.string.net_failed);
				break;
			case -1:
				getActivity().finish();
				break;
			case 0:
				Bundle bundle = msg.getData();
				String result = bundle.getString("result");

				// An empty result clears both the summary and the list.
				if (result.equals("")) {
					totalText.setText("");
					listView.setAdapter(null);
					return;
				}

				List<Total> salelists = new ArrayList<Total>();
				int total_send = 0, total_fee = 0;
				JSONArray array = JSON.parseArray(result);

				// A row with data that cannot be parsed is skipped in the sums only. It is already
				// added to the list, because parseTotal runs first. For example, send_num "5" with
				// no fee_num lists fee 0 and adds 5 to total_send, then fails parsing the fee, so
				// total_fee is unchanged.
				for (int i = 0; i < array.size(); i++) {

					try {
						salelists.add(parseTotal(array.getJSONObject(i)));
						total_send += Integer.parseInt(array.getJSONObject(i).getString("send_num"));
						total_fee += Integer.parseInt(array.getJSONObject(i).getString("fee_num"));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				totalText.setText("总计发送: " + total_send + " 条,计费: " + total_fee + " 条");

				totals.clear();
				totals.addAll(salelists);
				// A new adapter is built over the same totals list on each reply.
				adapter = new TotalAdapter(context, totals);
				listView.setAdapter(adapter);
				break;
			// Code 2 sends the user back to LoginActivity and closes this screen.
			case 2:
				ToastUtils.showToast(context,"请重新登录!");
				ToastUtils.startActivity(context, LoginActivity.class);
				getActivity().finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 解析返回json对象, fee_num 为null 时赋值为0
	 */
	private Total parseTotal(JSONObject account) throws JSONException {
		Total total = new Total();
		{
			// fastjson getString returns null for a missing key; date and send_num are stored as
			// returned, and only fee_num gets the "0" default.
			total.setSdate(account.getString("date"));
			total.setSend_num(account.getString("send_num"));
			if (account.getString("fee_num") == null) {
				total.setFee_num("0");
			} else {
				total.setFee_num(account.getString("fee_num"));
			}
		}
		return total;
	}

	/**
	 * 显示 时间选择 dialog 窗口
	 */
	public void showDatePicker(final int dateType) {
		// Pickers always open on today, not on the date currently shown on the button.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog picker = null;

		switch (dateType) {
		case FROM_DATE:
			picker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					// DatePicker months are zero-based, so one is added before the month is shown.
					fromDateButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			}, year, month, day);
			break;
		case TO_DATE:
			picker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
					toDateButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			}, year, month, day);
			break;
		}
		// Any dateType other than the two constants leaves picker null and shows nothing.
		if (picker != null) {
			picker.show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.totalsms, container, false);
	}
}
