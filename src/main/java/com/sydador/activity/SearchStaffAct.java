/*
 * Searches employees by name, lists them with their icons, and lets the user star an employee,
 * edit one, or open the employee screen. Search and star requests each show a loading dialog, call
 * the server, and report back through the shared handler. The handler dismisses the dialog and
 * refills the staff list that the adapter also holds. The adapter also receives the handler and
 * the shared image loader; this class never sends what 1, so that message, with a row position in
 * arg1, comes from the adapter. The image loader's memory cache is cleared when the activity is
 * destroyed.
 */
package com.sydador.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.zalvenor.www.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydador.adapter.StaffListAdapter;
import com.sydador.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 员工搜索
 * 
 * @ClassName: SearchStaffAct
 * 
 */
public class SearchStaffAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;

	private Dialog progressDialog;

	private ClearEditText searchInput;

	private SwipeListView listView;
	private StaffListAdapter adapter;

	/**
	 * Process-wide singleton passed to the adapter for icons; onDestroy clears its memory cache.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private List<StaffInfo> staffs = new ArrayList<StaffInfo>();
	private ImageView searchButton;

	/**
	 * Dismisses the current dialog first for every message, including what 2, what 3 and forwarded
	 * transport codes, which have no case of their own.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				String response = msg.getData().getString("res");
				// The list is cleared on every result, so an empty result array empties the
				// screen.
				JSONArray staffsArray = JSON.parseArray(response);
				int count = staffsArray.size();
				staffs.clear();
				// Example: a result of three objects clears the old rows and adds three StaffInfo
				// entries in array order.
				for (int i = 0; i < count; i++) {
					JSONObject joStaff = staffsArray.getJSONObject(i);
					StaffInfo staff = parseStaff(joStaff);
					staffs.add(staff);
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:// 编辑员工信息
				// arg1 must index the current staffs list; the edit screen is opened with tag
				// "edit" and the row's ids, name, phone and remark.
				Intent intent = new Intent(context, StaffAddAct.class);
				intent.putExtra("tag", "edit");
				intent.putExtra("employee_id", staffs.get(msg.arg1).getEmployee_id());
				intent.putExtra("site_id", staffs.get(msg.arg1).getSite_id());
				intent.putExtra("site_name", staffs.get(msg.arg1).getSite_name());
				intent.putExtra("name", staffs.get(msg.arg1).getName());
				intent.putExtra("phone", staffs.get(msg.arg1).getPhone());
				intent.putExtra("remark", staffs.get(msg.arg1).getRemark());
				startActivity(intent);
				break;
			}
		}
	};

	private StaffListAdapter.StaffActionListener itemListener = new StaffListAdapter.StaffActionListener() {
		@Override
		public void onStarClick(View view, int position) {
			// Star "1" requests "0" and anything else requests "1"; the list changes only after
			// the server accepts.
			if (staffs.get(position).getStar().equals("1")) {// 取消关注
				updateStar(staffs.get(position).getEmployee_id(), "0");
			} else {// 标记关注
				updateStar(staffs.get(position).getEmployee_id(), "1");
			}
		}
	};

	/**
	 * 解析员工信息
	 */
	private StaffInfo parseStaff(JSONObject joStaff) {
		// Copies fourteen fields as strings; fastjson's getString gives null for any key the
		// object lacks.
		StaffInfo staff = new StaffInfo();
		staff.setEmployee_id(joStaff.getString("employee_id"));
		staff.setIcon(joStaff.getString("icon"));
		staff.setIsget_rate(joStaff.getString("isget_rate"));
		staff.setIsget_count(joStaff.getString("isget_count"));
		staff.setZalvenor_id(joStaff.getString("zalvenor_id"));
		staff.setName(joStaff.getString("name"));
		staff.setPhone(joStaff.getString("phone"));
		staff.setRemark(joStaff.getString("remark"));
		staff.setSite_id(joStaff.getString("site_id"));
		staff.setSite_name(joStaff.getString("site_name"));
		staff.setStar(joStaff.getString("star"));
		staff.setTb_list_count(joStaff.getString("tb_list_count"));
		staff.setUser_name(joStaff.getString("user_name"));
		staff.setWaybill_count(joStaff.getString("waybill_count"));
		return staff;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_staff_activity);
		context = SearchStaffAct.this;
		initViews();
	}

	private void initViews() {
		View back = findViewById(R.id.iv_back);
		back.setOnClickListener(this);

		searchInput = (ClearEditText) findViewById(R.id.et_search_content);
		searchButton = (ImageView) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		
		listView = (SwipeListView) findViewById(R.id.lv_track_list);
		listView.setOnItemClickListener(this);

		// The adapter shares staffs, the star listener, the image loader and the handler, so later
		// list changes need only notifyDataSetChanged.
		adapter = new StaffListAdapter(context, staffs, listView.getRightViewWidth(), itemListener, imageLoader,
				handler);
		listView.setAdapter(adapter);
	}

	/**
	 * 标记员工星标
	 */
	private void updateStar(final String employeeId, final String star) {
		// employeeId and star are final so the posted runnable can match and set them once the
		// server accepts.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().setEmployeeStar(username, token, employeeId, star, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String response, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(response);
					JSONObject jo = JSON.parseObject(response);
					int responseCode = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					// The error branch posts a runnable rather than a message, so it dismisses the
					// dialog itself and returns before any message is built.
					if (responseCode < 0) {
						handler.post(new Runnable() {
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						return;
					}
					Message msg = new Message();
					// Success updates the local star on the handler's thread, then sends what 3,
					// for which the handler only dismisses the dialog.
					if (responseCode == 0) { // 星标成功
						handler.post(new Runnable() {
							public void run() {
								// Example: starring employee "12" sets star "1" on each row whose
								// id is "12", including duplicates, then redraws.
								for (StaffInfo staff : staffs) {
									if (TextUtils.equals(employeeId, staff.getEmployee_id())) {
										staff.setStar(star);
									}
								}
								adapter.notifyDataSetChanged();
							}
						});
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (responseCode == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.btn_search:// 搜索
			// The trimmed text must be non-empty; otherwise a toast asks for a name and no request
			// is sent.
			String key = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				ToastUtils.show(context, "请输入员工姓名！");
				return;
			}
			searchStaff(key);
			break;
		}
	}

	/**
	 * 搜索员工
	 * 
	 * @param key
	 *            搜索关键字（员工姓名）
	 */
	private void searchStaff(String key) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		// Only the last argument carries the keyword; the three empty strings are passed through
		// as they are.
		ExpressApi.getInstance().getEmployeesInfo(username, token, "", "", "", key, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String response, List<Cookie> headers) {
				// -1 means a body to parse; its code field is read as a string and parsed to an
				// int.
				if (code == -1) {
					System.out.println(response);
					JSONObject jo = JSON.parseObject(response);
					int responseCode = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					if (responseCode < 0) {
						handler.post(new Runnable() {
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						return;
					}
					Message msg = new Message();
					if (responseCode == 0) {// 查询成功
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (responseCode == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the employee screen with the tapped row's name, employee id and site id.
		Intent intent = new Intent(context, StaffActivity.class);
		intent.putExtra("name", staffs.get(position).getName());
		intent.putExtra("employee_id", staffs.get(position).getEmployee_id());
		intent.putExtra("site_id", staffs.get(position).getSite_id());
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
	}
}
