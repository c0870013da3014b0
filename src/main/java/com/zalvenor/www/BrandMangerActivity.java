/*
 * Shows the user's shippers fetched from the server and acts on a tapped row according to the
 * "tag" extra the activity was started with. Every onResume or pull-to-refresh calls loadShippers.
 * Its network callback turns the reply into messages for handler, which refills the shippers list
 * that BrandAdapter displays. A row action from the adapter goes through adapterListener, which
 * asks the server to delete that shipper and removes it from the list. Depending on the tag, a tap
 * opens the station flow, stores the choice in preferences, forwards to a preview screen or
 * returns it as an activity result.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavara.PreviewActivityAuto;
import com.zalvenor.www.adapter.BrandAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ShipperBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.SwipeRefreshLayoutUpDown;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class BrandMangerActivity extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayoutUpDown.OnRefreshListener {

	private Context context;

	private SwipeRefreshLayoutUpDown refreshLayout;
	private SwipeListView listView;
	private BrandAdapter adapter;

	private Dialog progressDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Backing list shared with BrandAdapter. The handler clears and refills it in place so the
	 * adapter keeps the same reference, and every change must be followed by notifyDataSetChanged
	 * on the handler's thread.
	 */
	private List<ShipperBean> shippers = new ArrayList<ShipperBean>();

	/**
	 * Where callback results reach the UI. Every message first dismisses whichever loading dialog
	 * progressDialog holds. What 0 carries the shipper array as a JSON string under "res", and
	 * what 3 follows a successful delete. Other values, such as 2 or a raw negative callback code,
	 * match no case and only dismiss the dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// Rebuilding replaces the whole list, so the rows always mirror the server's
				// latest answer.
				JSONArray array = JSON.parseArray(msg.getData().getString("res"));
				shippers.clear();
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.getJSONObject(i);
					ShipperBean shipper = parseShipper(object);
					shippers.add(shipper);
				}
				adapter.notifyDataSetChanged();
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoading(false);
				break;
			case 3:
				// The row was already removed from shippers by adapterListener, so only the view
				// needs redrawing.
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// request failed with -3/-5: stop the spinners and say so; a pull reloads the list
				ToastUtils.showToastRes(context, R.string.net_timeout);
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoading(false);
				break;
			
			}
		}
	};

	/**
	 * Copies seven string fields from one array element. A key absent from the object leaves the
	 * matching field null, and onItemClick later reads state and mark from these fields.
	 */
	private ShipperBean parseShipper(JSONObject object) {
		ShipperBean shipper = new ShipperBean();
		shipper.setImg(object.getString("img"));
		shipper.setShipper_code(object.getString("shipper_code"));
		shipper.setShipper_name(object.getString("shipper_name"));
		shipper.setSta_id(object.getString("sta_id"));
		shipper.setState(object.getString("state"));
		shipper.setId(object.getString("id"));
		shipper.setMark(object.getString("mark"));
		return shipper;
	}

	/**
	 * Set from the "tag" intent extra in onCreate before initViews, which calls tag.equals, so
	 * callers must supply that extra.
	 */
	private String tag = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_manger_activity);
		context = this;
		// Initializes the preference helper before the static getString2 reads below rely on it.
		PreferenceUtils.getInstance(this);
		// Kept for onItemClick, which prefixes preference keys with it, and for loadShippers,
		// which encodes it before sending.
		username = PreferenceUtils.getString2("username", "");
		tag = getIntent().getStringExtra("tag");
		initViews();
	}

	protected void onResume() {
		super.onResume();
		// Reloading on each resume makes a shipper added through ChoiceCompanyActivity appear when
		// the user comes back.
		onRefresh();
	}

	/**
	 * Shows a loading dialog, then requests the user's shippers. A callback code of -1 is the case
	 * in which info is parsed as the JSON reply: its "code" below 0 toasts the "info" text and
	 * stops both spinners, 0 passes "info" to the handler as message 0, and 2 sends message 2.
	 * Other callback codes go to the else branch.
	 */
	private void loadShippers() {
		// Overwrites the field; the handler dismisses whatever dialog the field holds when the
		// next message arrives.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();
		String token = PreferenceUtils.getString2("token", "");
		String username = StringUtils.encode(this.username);
		ExpressApi.getInstance().getMyExpress(username, token, new OkHttpDns.Callback() {
			public void execute( int code,  String info,
					List<Cookie> headers) {
				if (code == -1) {
					System.out.println(info);
					JSONObject object = JSON.parseObject(info);
					final int result = Integer.parseInt(object.getString("code"));
					final String return_info = object.getString("info");
					if (result < 0) {
						// Posted to the handler so the toast, the dialog and the refresh layout
						// are touched on the handler's thread.
						handler.post(new Runnable() {
							public void run() {
								System.out.println(return_info);
								ToastUtils.show(context, return_info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								refreshLayout.setRefreshing(false);
								refreshLayout.setLoading(false);
							}
						});
						return;
					}
					Message message = new Message();
					if (result == 0) {
						message.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("res", return_info);
						message.setData(bundle);
						handler.sendMessage(message);
					} else if (result == 2) {
						message.what = 2;
						handler.sendMessage(message);
					}
				} else {
					// Codes -3 and -5 first queue message 1, which stops the spinners and tells the
					// user. The raw code is then sent as well, which matches no case and only
					// dismisses the dialog.
					if (code == -3 || code == -5) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
					handler.sendEmptyMessage(code);
				}
			};
		}, context);
	}

	/**
	 * Only pull from the start is enabled and the load listener is null, so the list is never
	 * paged. adapterListener is a field initializer, so it is already set when onCreate calls
	 * this.
	 */
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		// The "station" tag gets one header text, every other tag the other.
		if (tag.equals("station")) {
			((TextView) findViewById(R.id.headtext)).setText("品牌管理");
		} else {
			((TextView) findViewById(R.id.headtext)).setText("选择快递公司");
		}

		refreshLayout = (SwipeRefreshLayoutUpDown) findViewById(R.id.sl_refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(null);
		refreshLayout
				.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light,
						R.color.holo_orange_light, R.color.holo_red_light);
		refreshLayout.setMode(com.view.SwipeRefreshLayoutUpDown.Mode.PULL_FROM_START);
		refreshLayout.setLoadNoFull(true);
		listView = (SwipeListView) findViewById(R.id.sl_company);

		findViewById(R.id.tv_add).setOnClickListener(this);

		adapter = new BrandAdapter(context, shippers, listView.getRightViewWidth(), adapterListener, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the memory cache of the shared ImageLoader instance that was handed to the
		// adapter.
		imageLoader.clearMemoryCache();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.tv_add:
			ToastUtils.startActivity(context, ChoiceCompanyActivity.class);
			break;
		}
	}

	/**
	 * Same reply handling as loadShippers, except that result 0 sends message 3 and a failure
	 * leaves the refresh spinners alone. Callback codes other than -1 are forwarded as raw message
	 * values, which only dismiss the dialog.
	 */
	private void deleteShipper(String id) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();
		// Reads the username from preferences again rather than using the field.
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().deleteShipper(username, token, id, new OkHttpDns.Callback() {
			public void execute( int code,  String info,
					List<Cookie> headers) {
				if (code == -1) {
					System.out.println(info);
					JSONObject object = JSON.parseObject(info);
					final int result = Integer.parseInt(object.getString("code"));
					final String return_info = object.getString("info");
					if (result < 0) {
						handler.post(new Runnable() {
							public void run() {
								System.out.println(return_info);
								ToastUtils.show(context, return_info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
						return;
					}
					Message message = new Message();
					if (result == 0) {
						message.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("res", return_info);
						message.setData(bundle);
						handler.sendMessage(message);
					} else if (result == 2) {
						message.what = 2;
						handler.sendMessage(message);
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			};
		}, context);
	}

	/**
	 * For "station", state "3" only shows a toast. "2" or "4" opens a popup with the shipper's
	 * agreement page, whose confirm button opens StationOpenActivity. "1" opens
	 * StationOpenActivity directly, and any other state does nothing. The other tags record the
	 * choice and finish, and an unknown tag does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (tag.equals("station")) {
			if (shippers.get(position).getState().equals("3")) {
				ToastUtils.show(context, "审核中，请稍后再试！");
			} else if (shippers.get(position).getState().equals("2") || shippers.get(position).getState().equals("4")) {
				final View agreementView = LayoutInflater.from(context).inflate(R.layout.agreement_view, null);
				((TextView) agreementView.findViewById(R.id.headtext)).setText("时效及协议");
				PopupUtils.show(BrandMangerActivity.this, agreementView);
				WebView webView = ((WebView) agreementView.findViewById(R.id.webview));
				// The page is chosen by appending the shipper's code as the shipper_code query
				// parameter.
				webView.loadUrl("http://contract.example/api/FeeBack/contract?shipper_code=" + shippers.get(position).getShipper_code());

				agreementView.findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						PopupUtils.dismiss(agreementView);
					}
				});
				agreementView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, StationOpenActivity.class);
						// position is captured as final, so the confirm button reads whatever row
						// is at that index when it is pressed.
						intent.putExtra("shipper_code", shippers.get(position).getShipper_code());
						intent.putExtra("sta_id", shippers.get(position).getSta_id());
						intent.putExtra("state", shippers.get(position).getState());
						intent.putExtra("shipper_name", shippers.get(position).getShipper_name());
						startActivity(intent);
						PopupUtils.dismiss(agreementView);
					}
				});
			} else if (shippers.get(position).getState().equals("1")) {
				Intent intent = new Intent(context, StationOpenActivity.class);
				intent.putExtra("shipper_code", shippers.get(position).getShipper_code());
				intent.putExtra("sta_id", shippers.get(position).getSta_id());
				intent.putExtra("state", shippers.get(position).getState());
				intent.putExtra("shipper_name", shippers.get(position).getShipper_name());
				startActivity(intent);
			}
		} else if (tag.equals("sms")) {
			// parseInt throws NumberFormatException if mark is null or not an integer string. For
			// username "u1" the keys written here are "u1mark", "u1markname" and "u1markimage".
			PreferenceUtils.putInt2(username + "mark", Integer.parseInt(shippers.get(position).getMark()));
			PreferenceUtils.putString2(username + "markname", shippers.get(position).getShipper_name());
			PreferenceUtils.putString2(username + "markimage", shippers.get(position).getImg());
			finish();
		} else if (tag.equals("auto")) {
			PreferenceUtils.putInt2(username + "mark", Integer.parseInt(shippers.get(position).getMark()));
			PreferenceUtils.putString2(username + "markname", shippers.get(position).getShipper_name());

			Bundle b = new Bundle();
			Intent i = new Intent(this, PreviewActivityAuto.class);
			b.putBoolean("scan_order", true);
			b.putString("tag", "0");

			// Passes on the "temlist" extra this activity received, together with scan_order true
			// and tag "0".
			b.putSerializable("temlist", (Serializable) (List) getIntent().getSerializableExtra("temlist"));

			i.putExtras(b);
			startActivity(i);
			finish();
		} else if (tag.equals("stationauto")) {
			// Same as "sms", but also stores shipper_code under username plus "shipper_code".
			PreferenceUtils.putInt2(username + "mark", Integer.parseInt(shippers.get(position).getMark()));
			PreferenceUtils.putString2(username + "markname", shippers.get(position).getShipper_name());
			PreferenceUtils.putString2(username + "markimage", shippers.get(position).getImg());
			PreferenceUtils.putString2(username + "shipper_code", shippers.get(position).getShipper_code());
			finish();
		} else if (tag.equals("error")) {
			Intent intent = new Intent();
			intent.putExtra("shipper_name", shippers.get(position).getShipper_name());
			intent.putExtra("shipper_code", shippers.get(position).getShipper_code());
			intent.putExtra("mark", shippers.get(position).getMark());
			intent.putExtra("img", shippers.get(position).getImg());
			// The caller receives result code 30 with the name, code, mark and img extras.
			setResult(30, intent);
			finish();
		}
	}

	@Override
	public void onRefresh() {
		loadShippers();
	}

	// removes the shipper on the server and drops it from the list
	private BrandAdapter.BrandItemClickListener adapterListener = new BrandAdapter.BrandItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			// The row is removed from the list at once, whatever the server replies. The next full
			// reload rebuilds the list from the server.
			deleteShipper(shippers.get(position).getId());
			shippers.remove(position);
		}
	};

	/**
	 * Holds "" from its initializer until onCreate assigns the stored username.
	 */
	private String username = "";

}
