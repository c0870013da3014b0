/*
 * Searches sites by name and lists them, letting the user star or unstar a site, edit it, or open
 * its detail screen. A search or star request shows a loading dialog, calls the server, and turns
 * the callback's result into a message for the shared handler, which dismisses the dialog and
 * updates the sites list. The adapter is built around that same list and handler, so filling the
 * list and calling notifyDataSetChanged refreshes the rows. This class never sends what 1, so that
 * message, with a row position in arg1, comes from the adapter. Each new request replaces
 * progressDialog, so the handler dismisses only the latest one.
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
import com.sydador.adapter.SiteAdapter;
import com.sydador.model.SiteInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 搜索站点
 * 
 * @ClassName: SearchSiteAct
 * 
 */
public class SearchSiteAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context;

	private Dialog progressDialog;

	private ClearEditText searchInput;
	private ImageView searchButton;

	private SwipeListView listView;
	private SiteAdapter adapter = null;

	/**
	 * Shared with the adapter; each handler case reads or rewrites this list in place, and it is
	 * never reassigned.
	 */
	private List<SiteInfo> sites = new ArrayList<SiteInfo>();

	/**
	 * Every message first dismisses the current loading dialog, whatever its code. So what 2 and
	 * forwarded network codes only close the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:// 查询到站点信息
				String response = msg.getData().getString("res");
				// The list is cleared on every result, so an empty result array empties the list.
				JSONArray siteArray = JSON.parseArray(response);
				int count = siteArray.size();
				sites.clear();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						JSONObject joSite = siteArray.getJSONObject(i);
						SiteInfo siteInfo = parseSite(joSite);
						sites.add(siteInfo);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:// 标记/取消收藏成功
				// Every entry whose id matches gets the new star, so duplicate ids in a result are
				// all updated; TextUtils.equals also matches two null ids.
				String siteId = msg.getData().getString("site_id");
				String star = msg.getData().getString("star");
				for (SiteInfo site : sites) {
					if (TextUtils.equals(siteId, site.getSite_id())) {
						site.setStar(star);
					}
				}
				adapter.notifyDataSetChanged();
				break;
			case 1:// 站点编辑
				// arg1 indexes sites directly, so it must be a position within the current list or
				// get throws.
				Intent intent = new Intent(context, SiteAddAct.class);
				intent.putExtra("tag", "edit");
				intent.putExtra("site_id", sites.get(msg.arg1).getSite_id());
				intent.putExtra("site_name", sites.get(msg.arg1).getSite_name());
				intent.putExtra("phone", sites.get(msg.arg1).getPhone());
				intent.putExtra("site_address", sites.get(msg.arg1).getSite_address());
				intent.putExtra("remark", sites.get(msg.arg1).getRemark());
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Toggles on the current value: star "1" requests "0" and anything else requests "1". The row
	 * itself changes only after the server replies with code 0.
	 */
	private SiteAdapter.SiteItemListener adapterListener = new SiteAdapter.SiteItemListener() {
		@Override
		public void onStarClick(View view, int position) {
			if (sites.get(position).getStar().equals("1")) {// 取消收藏
				updateStar(sites.get(position).getSite_id(), "0");
			} else {// 标记关注
				updateStar(sites.get(position).getSite_id(), "1");
			}
		}
	};

	/**
	 * Copies eleven string fields one for one; fastjson's getString yields null for a missing key,
	 * so absent fields stay null in the SiteInfo.
	 */
	private SiteInfo parseSite(JSONObject joSite) {
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSite_id(joSite.getString("site_id"));
		siteInfo.setSite_name(joSite.getString("site_name"));
		siteInfo.setPhone(joSite.getString("phone"));
		siteInfo.setEmployee_num(joSite.getString("employee_num"));
		siteInfo.setIsget_count(joSite.getString("isget_count"));
		siteInfo.setIsget_rate(joSite.getString("isget_rate"));
		siteInfo.setTb_list_count(joSite.getString("tb_list_count"));
		siteInfo.setWaybill_count(joSite.getString("waybill_count"));
		siteInfo.setStar(joSite.getString("star"));
		siteInfo.setRemark(joSite.getString("remark"));
		siteInfo.setSite_address(joSite.getString("site_address"));
		return siteInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_site_activity);
		context = SearchSiteAct.this;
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

		// The list's right view width is handed to the adapter along with the star listener and
		// the handler that carries edit messages.
		adapter = new SiteAdapter(this, sites, listView.getRightViewWidth(), adapterListener, handler);
		listView.setAdapter(adapter);
	}

	/**
	 * 标记/取消收藏
	 */
	private void updateStar(final String site_id, final String star) {
		// site_id and star are final so the callback can copy them into the success bundle.
		// Example: unstarring site "7" sends star "0"; on code 0 the handler sets star "0" on site
		// "7" and redraws.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().setSiteStar(username, token, site_id, star, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String response, List<Cookie> headers) {
				// -1 marks a reply to parse; the body's code field is read as a string and parsed
				// to an int.
				if (code == -1) {
					System.out.println(response);
					JSONObject jo = JSON.parseObject(response);
					int responseCode = Integer.parseInt(jo.getString("code"));
					final String info = jo.getString("info");
					// The error path dismisses the dialog itself because it posts a runnable
					// instead of a message, so handleMessage never runs for it.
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
					// Success sends what 3 with the site id and new star, which the handler
					// applies to the list.
					if (responseCode == 0) {// 标记/取消收藏成功
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						bundle.putString("site_id", site_id);
						bundle.putString("star", star);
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
			// Trimmed, so a blank or space-only entry is refused with a toast before any request
			// is made.
			String key = searchInput.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				ToastUtils.show(context, "请输入站点名称");
				return;
			}
			searchSites(key);
			break;
		}
	}

	/**
	 * 搜索站点
	 * 
	 * @param key
	 *            搜索关键字（站点名称）
	 */
	private void searchSites(String key) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		// Only the keyword is filled; the two empty strings are passed as they are.
		ExpressApi.getInstance().getSitesInfo(username, token, "", "", key, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String response, List<Cookie> headers) {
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
					if (responseCode == 0) { // 查询站点信息成功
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
		// Opens the detail screen for the tapped row, passing its name and id.
		Intent intent = new Intent(context, SiteActivity.class);
		intent.putExtra("site_name", sites.get(position).getSite_name());
		intent.putExtra("site_id", sites.get(position).getSite_id());
		startActivity(intent);
	}
}
