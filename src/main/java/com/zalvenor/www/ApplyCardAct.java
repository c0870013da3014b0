/*
 * Shows the user's business card from a JSON string passed in the launching intent, lets them pick
 * a province, city and area, and sends a card application to the server. onCreate binds the views
 * first. loadData then fills the card, the shipper image strip and the region lists, and sets the
 * apply button from the status. The region picker reads and writes the shared region names and
 * indices, and submitApply later sends those names. Server replies reach the UI through handler,
 * and the share buttons pass a web link to the share SDK, to which onActivityResult forwards
 * platform results.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.net.ApiCallback;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class ApplyCardAct extends BaseAct implements View.OnClickListener {
	private Context context;
	/**
	 * JSON text from the intent extra "info"; loadData parses it and expects every key it reads
	 * there.
	 */
	private String info = "";
	private TextView cardNameText, cardPhoneText, cardAddressText, applyNameText, applyPhoneText, applyPcaText,
			addressText, applyButton;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageView qrImage;
	private RecyclerView recyclerView;
	private String[] shipperImages;
	private LinearLayoutManager layoutManager;
	private ShipperAdapter shipperAdapter;
	private LinearLayout shareLayout;
	private Button weixinButton, qqZoneButton;
	private com.bigkoo.pickerview.view.OptionsPickerView pickerView;
	/**
	 * Region tree kept as parallel lists: provinces.get(i) pairs with cityList.get(i), and that
	 * list's j-th city pairs with areaList.get(i).get(j). cities, areas and cityAreas are scratch
	 * lists that parseProvinces replaces for each province or city.
	 */
	private ArrayList<ProvinceBean> provinces = new ArrayList<ProvinceBean>(), cities, areas;
	private ArrayList<List<ProvinceBean>> cityList = new ArrayList<List<ProvinceBean>>(), cityAreas;
	private ArrayList<List<List<ProvinceBean>>> areaList = new ArrayList<List<List<ProvinceBean>>>();
	/**
	 * Picker position, kept so the picker reopens on the last choice; onClick recomputes it from
	 * the names before each opening.
	 */
	private int provinceIndex = 0, cityIndex = 0, areaIndex = 0;
	/**
	 * Region names sent with the application; loadData sets them from info and the picker replaces
	 * them.
	 */
	private String province = "", city = "", area = "";
	private Dialog loadingDialog = null;
	/**
	 * Created with the activity, so messages from the network callback do UI work on the
	 * activity's thread. Every message closes the loading dialog, and only what 1 shows the
	 * success toast and closes the screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			if (msg.what == 1) {
				ToastUtils.showText(context, "申请成功");
				finish();
			}
		}
	};
	/**
	 * Server apply status as text; loadData uses it to enable or grey out applyButton.
	 */
	private String applyStatus = "0";
	private UMImage shareImage = null;
	private UMWeb shareWeb = null;
	private String shareTitle = "", shareIntro = "";

	@Override
	protected void onCreate(Bundle savedInstState) {
		super.onCreate(savedInstState);
		setContentView(R.layout.apply_card_activity);
		context = this;
		info = getIntent().getStringExtra("info");
		initViews();
		loadData();
	}

	/**
	 * Fills all views from info, then loads the region tree. If no region data can be read, the
	 * screen closes, because the picker needs it.
	 */
	private void loadData() {
		JSONObject obj = JSON.parseObject(info);
		shareTitle = obj.getString("sharetitle");
		shareIntro = obj.getString("shareintro");
		shareImage = new UMImage(context, obj.getString("sharepic"));
		shareWeb = new UMWeb(obj.getString("shareurl"));
		cardNameText.setText(obj.getString("realname"));
		applyNameText.setText(obj.getString("realname"));
		ImageLoaderUtil.displayImage(imageLoader, obj.getString("img"), qrImage);
		applyStatus = obj.getString("apply_card_status");
		String phone = obj.getString("mobile");
		applyPhoneText.setText(phone);
		// Splits the number 3-4-rest for display, e.g. 12345678901 becomes 123 4567 8901; the
		// number needs at least seven characters or substring throws.
		phone = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, phone.length());
		cardPhoneText.setText(phone);
		province = obj.getString("province");
		city = obj.getString("city");
		area = obj.getString("area");
		// The card shows the whole address run together, while the form shows the region names
		// spaced apart and the street part on its own.
		cardAddressText.setText(province + city + area + obj.getString("site_addr"));
		applyPcaText.setText(province + " " + city + " " + area);
		addressText.setText(obj.getString("site_addr"));
		// shipper holds a JSON array of objects; only each img URL is kept, in order, for the
		// horizontal strip.
		JSONArray array = JSON.parseArray(obj.getString("shipper"));
		shipperImages = new String[array.size()];
		for (int i = 0; i < array.size(); i++) {
			shipperImages[i] = array.getJSONObject(i).getString("img");
		}
		shipperAdapter = new ShipperAdapter(shipperImages);
		recyclerView.setAdapter(shipperAdapter);
		// Prefer the stored province data, otherwise read the bundled asset
		StorageUtils storageUtils = new StorageUtils();
		String json = null;
		if (storageUtils.exists2("zalvenor/province_data.json")) {
			// If reading fails, json stays null and the empty check below shows the error toast
			// and closes the screen.
			try {
				json = StorageUtils.readText("zalvenor/province_data.json");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			json = AssetUtil.readAssetAsString(this, "province_data.json");
		}
		if (!TextUtils.isEmpty(json)) {
			parseProvinces(json);
			// Status 0 or 3 allows applying, and 1 or 2 disables the button and greys it out; any
			// other value leaves the button as the layout defines it.
			if (applyStatus.equals("0") || applyStatus.equals("3")) {
				applyButton.setEnabled(true);
				applyButton.setBackgroundColor(getResources().getColor(R.color.main_color));
			} else if (applyStatus.equals("1") || applyStatus.equals("2")) {
				applyButton.setEnabled(false);
				applyButton.setBackgroundColor(getResources().getColor(R.color.gray));
			}
		} else {
			ToastUtils.showText(context, "无法读取本地数据，请检查应用权限！");
			finish();
		}
	}

	/**
	 * Binds views and click listeners; loadData runs after it because it writes into these fields.
	 */
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("领取名片");
		recyclerView = (RecyclerView) findViewById(R.id.recy_view);
		layoutManager = new LinearLayoutManager(this);
		// Horizontal, so the shipper images scroll side by side.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		cardNameText = (TextView) findViewById(R.id.tv_card_name);
		cardPhoneText = (TextView) findViewById(R.id.tv_card_phone);
		cardAddressText = (TextView) findViewById(R.id.tv_card_addr);
		qrImage = (ImageView) findViewById(R.id.iv_qrcode);
		applyNameText = (TextView) findViewById(R.id.tv_apply_name);
		applyPhoneText = (TextView) findViewById(R.id.tv_apply_phone);
		applyPcaText = (TextView) findViewById(R.id.tv_apply_pca);
		addressText = (TextView) findViewById(R.id.tv_apply_addr);
		applyPcaText.setOnClickListener(this);
		applyButton = (TextView) findViewById(R.id.tv_apply);
		applyButton.setOnClickListener(this);
		shareLayout = (LinearLayout) findViewById(R.id.ll_share);
		weixinButton = (Button) findViewById(R.id.share_weixin);
		weixinButton.setOnClickListener(this);
		qqZoneButton = (Button) findViewById(R.id.share_QQzone);
		qqZoneButton.setOnClickListener(this);
	}

	/**
	 * Holds the round image found under id iv_image in an item view.
	 */
	public static class CardImageHolder extends RecyclerView.ViewHolder {
		public CircleImageView image;

		public CardImageHolder(View root) {
			super(root);
			image = (CircleImageView) root.findViewById(R.id.iv_image);
		}
	}

	// Uses the image holder of StorePreviewActivity for its items
	public class ShipperAdapter extends RecyclerView.Adapter {
		/**
		 * URLs shown by position; the array length is the item count, so the array must not be
		 * null.
		 */
		public String[] images = null;

		public ShipperAdapter(String[] images) {
			this.images = images;
		}

		@Override
		public int getItemCount() {
			return images.length;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			StorePreviewActivity.ImageHolder holder = buildHolder(parent, position);
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			StorePreviewActivity.ImageHolder vh2 = (StorePreviewActivity.ImageHolder) holder;
			bindImage(vh2, position);
		}

		public StorePreviewActivity.ImageHolder buildHolder(ViewGroup parent, int position) {
			// Inflated without attaching, since RecyclerView attaches item views itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reycle_item, parent, false);
			StorePreviewActivity.ImageHolder vh = new StorePreviewActivity.ImageHolder(view);
			return vh;
		}

		public void bindImage(StorePreviewActivity.ImageHolder holder, int position) {
			ImageLoaderUtil.displayImage(imageLoader, images[position], holder.image);
		}
	}

	/**
	 * Reads an array of provinces, each with a city array, each city with an area array, and
	 * appends to the three parallel lists. A JSON error stops parsing and keeps what was already
	 * added. Provinces need name and code, because getString throws when a key is missing; cities
	 * and areas read through optString, so missing values become empty strings.
	 */
	public void parseProvinces(String json) {
		try {
			org.json.JSONArray array = new org.json.JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				org.json.JSONObject object = array.optJSONObject(i);
				String name = object.getString("name");
				String code = object.getString("code");
				ProvinceBean bean = new ProvinceBean(name, code);
				provinces.add(bean);
				org.json.JSONArray cityArray = object.optJSONArray("city");
				// Fresh lists for each province, so each index owns its own city and area lists.
				cities = new ArrayList<ProvinceBean>();
				cityAreas = new ArrayList<List<ProvinceBean>>();
				for (int j = 0; j < cityArray.length(); j++) {
					org.json.JSONObject cityObj = cityArray.optJSONObject(j);
					String cityName = cityObj.optString("name");
					String cityCode = cityObj.optString("code");
					ProvinceBean cityBean = new ProvinceBean(cityName, cityCode);
					cities.add(cityBean);
					areas = new ArrayList<ProvinceBean>();
					org.json.JSONArray areaArray = cityObj.optJSONArray("area");
					for (int h = 0; h < areaArray.length(); h++) {
						org.json.JSONObject areaObj = areaArray.optJSONObject(h);
						String areaName = areaObj.optString("name");
						String areaCode = areaObj.optString("code");
						ProvinceBean areaBean = new ProvinceBean(areaName, areaCode);
						areas.add(areaBean);
					}
					cityAreas.add(areas);
				}
				// cityList and areaList gain one entry per province, matching the provinces.add
				// above.
				areaList.add(cityAreas);
				cityList.add(cities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new three-level picker on each call, preselected at the stored indices. The
	 * selection callback saves both the indices and the names and shows the names spaced out in
	 * applyPcaText. The caller must show the picker.
	 */
	private void showPicker(View v) {
		hideKeyboard(v.getWindowToken());
		pickerView = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(ApplyCardAct.this,
				new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int options2, int options3, View v) {
						String item = provinces.get(options1).getPickerViewText() + " "
								+ cityList.get(options1).get(options2).getPickerViewText() + " "
								+ areaList.get(options1).get(options2).get(options3).getPickerViewText();
						provinceIndex = options1;
						cityIndex = options2;
						areaIndex = options3;
						province = provinces.get(options1).getPickerViewText();
						city = cityList.get(options1).get(options2).getPickerViewText();
						area = areaList.get(options1).get(options2).get(options3).getPickerViewText();
						applyPcaText.setText(item);
					}
				}).setCyclic(false, false, false).setSelectOptions(provinceIndex, cityIndex, areaIndex).setContentTextSize(18).build();
		// Links the levels: the picker reads cityList and areaList at the chosen province and city
		// indices.
		pickerView.setPicker(provinces, cityList, areaList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.tv_apply:
			submitApply(applyNameText.getText().toString().trim(), applyPhoneText.getText().toString().trim(),
					addressText.getText().toString().trim());
			break;
		case R.id.tv_apply_pca:
			// Maps the current names back to indices; a name that is not found leaves its index at
			// the previous value, which starts at 0. Province is resolved first because the city
			// and area lookups index through it.
			for (int i = 0; i < provinces.size(); i++) {
				if (province.equals(provinces.get(i).getName())) {
					provinceIndex = i;
				}
			}
			for (int i = 0; i < cityList.get(provinceIndex).size(); i++) {
				if (city.equals(cityList.get(provinceIndex).get(i).getName())) {
					cityIndex = i;
				}
			}
			for (int i = 0; i < areaList.get(provinceIndex).get(cityIndex).size(); i++) {
				if (area.equals(areaList.get(provinceIndex).get(cityIndex).get(i).getName())) {
					areaIndex = i;
				}
			}
			showPicker(v);
			pickerView.show();
			break;
		case R.id.share_weixin:
			// Both share buttons set the same title, thumb and description and differ only in
			// target platform; results go to shareListener.
			shareWeb.setTitle(shareTitle);
			shareWeb.setThumb(shareImage);
			shareWeb.setDescription(shareIntro);
			new ShareAction(ApplyCardAct.this).withMedia(shareWeb).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
					.setCallback(shareListener).share();
			break;
		case R.id.share_QQzone:
			shareWeb.setTitle(shareTitle);
			shareWeb.setThumb(shareImage);
			shareWeb.setDescription(shareIntro);
			new ShareAction(ApplyCardAct.this).withMedia(shareWeb).setPlatform(SHARE_MEDIA.QZONE)
					.setCallback(shareListener).share();
			break;
		}
	}

	/**
	 * Shows a loading dialog, sends the form values plus the picked region names with the stored
	 * credentials, and routes the reply to handler. Status -1 means a response body arrived; any
	 * other status goes to handler as is, which only closes the dialog.
	 */
	private void submitApply(String userName, String userTel, String userAddress) {
		loadingDialog = ExpressApi.createLoadingDialog(ApplyCardAct.this, "正在提交数据，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().applyShopCard(username, token, userName, userTel, province, city, area, userAddress,
				new ApiCallback.Callback() {
					@Override
					public void execute(int status, String result, List<Cookie> headers) {
						if (status == -1) {
							System.out.println(result);
							JSONObject obj = JSON.parseObject(result);
							// code must be numeric text: below zero the server info is shown, 0
							// sends message 1 (success), 2 sends message 2, which only closes the
							// dialog, and other positive codes send no message.
							int returnCode = Integer.parseInt(obj.getString("code"));
							final String info = obj.getString("info");
							if (returnCode < 0) {
								// Posted so that closing the dialog and showing the toast run on
								// handler's thread.
								handler.post(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										System.out.println(info);
										ToastUtils.showText(context, info);
									}
								});
							} else {
								Message msg = new Message();
								if (returnCode == 0) {
									msg.what = 1;
									Bundle data = new Bundle();
									data.putString("res", info);
									msg.setData(data);
									handler.sendMessage(msg);
								} else if (returnCode == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}, this);
	}

	/**
	 * Hides the share bar after a successful share; errors and cancels only show a toast.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtils.showText(context, "分享成功");
			shareLayout.setVisibility(View.GONE);
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.showText(context, "分享失败" + t.getMessage());
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.showText(context, "分享取消");
		}

		@Override
		public void onStart(SHARE_MEDIA share_MEDIA) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on so the share SDK can finish the share and call shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// imageLoader is the shared singleton, so this clears its memory cache for the whole app.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}
}
