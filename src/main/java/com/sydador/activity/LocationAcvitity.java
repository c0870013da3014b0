/*
 * Shows one employee's last reported position on an AMap map. onCreate reads the employee id from
 * the launching intent, starts the location request, then binds the map view. The network callback
 * turns the reply into a handler message, and the handler parses the coordinates, places a marker
 * and centres the camera. The handler is bound to the thread that builds the activity, so its
 * queued messages run only after onCreate returns and aMap has been assigned. The map view's
 * lifecycle is driven from the activity's onResume, onPause and onDestroy.
 */
package com.sydador.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zalvenor.www.R;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

/**
 * 员工的地图定位
 * 
 * @ClassName: LocationAcvitity
 * 
 */
public class LocationAcvitity extends BaseAct {
	private Context context;

	private WebView webView;

	private String employeeId = "";

	private AMap aMap;
	private MapView mapView;

	/**
	 * Handles only what 0, whose bundle carries the info text of a successful reply; every other
	 * code is ignored. Any failure while reading current_location, such as a missing object or a
	 * lat that is not a number, lands in the catch and shows the no-location toast instead of a
	 * marker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String response = msg.getData().getString("res");
				try {
					JSONObject locationRes = JSON.parseObject(response);
					JSONObject lat_Lng = locationRes.getJSONObject("current_location");
					// Example: lat "39.9" and lng "116.4" give LatLng(39.9, 116.4).
					double lat = Double.parseDouble(lat_Lng.getString("lat"));
					double lng = Double.parseDouble(lat_Lng.getString("lng"));
					LatLng latlng = new LatLng(lat, lng);
					
					// Zoom is set first and the centre is moved last, so the marker ends up in the
					// middle of a level-15 view.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
					aMap.addMarker(new MarkerOptions().position(latlng).title("name").snippet("DefaultMarker"));
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
				} catch (Exception e) {
					ToastUtils.show(context, "该员工未上报过位置信息！");
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);
		context = this;
		// getStringExtra returns null when the extra is absent, and that null replaces the empty
		// default.
		employeeId = getIntent().getStringExtra("employee_id");
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.headtext);
		title.setText("员工位置");
		loadStaffLocation();

		mapView = (MapView) findViewById(R.id.map_view);
		// getMap is read only after the view has received onCreate; the null check keeps a map
		// that was already obtained.
		mapView.onCreate(savedInstanceState);// 必须要写
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 加载员工位置
	 */
	private void loadStaffLocation() {
		// Callback code -1 is the only case that parses the body; any other code is forwarded
		// unchanged as an empty handler message. A negative server code shows its info text
		// through a posted runnable and returns, 0 sends what 0 with info as the payload, 2 sends
		// what 2, and other codes send nothing.
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().getEmployeeLocation(username, token, employeeId, new OkHttpDns.Callback() {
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
							}
						});
						return;
					}
					Message msg = new Message();
					if (responseCode == 0) {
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

	/**
	 * 设置自定义定位蓝点
	 */
	private void setupMyLocation() {
		// Replaces the location dot icon with a drawable resource, hides the zoom and locate
		// buttons, and switches the location layer on in locate mode; aMap must already be set.
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transdrawable));// 设置小蓝点的图标
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮是否显示，非必需设置。
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
		aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * js与android方法互调接口
	 *
	 */
	private class LocationJsInterface {
		private Context context;
		private String employeeId;

		public LocationJsInterface(Context context, String employeeId) {
			this.employeeId = employeeId;
			this.context = context;
		}

		/**
		 * Exposed to page scripts through the JavascriptInterface annotation; builds its reply by
		 * concatenating the default coordinate fields into single-quoted text.
		 */
		@JavascriptInterface
		public String getData() {
			return "{'lng':'" + defaultLongitude + "','lng':'" + defaultLatitude + "'}";
		}
	}

	/**
	 * Fallback coordinates, read only by the script interface's getData.
	 */
	private String defaultLongitude = "116.397428";
	private String defaultLatitude = "39.90923";
}
