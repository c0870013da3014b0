/*
 * Builds and sends one express order. The user fills in sender and receiver contacts, picks
 * regions from a three-level province, city and area list, and chooses a shipper and a goods type;
 * the order is then posted through ExpressApi, or posted and printed. Each ExpressApi callback
 * turns its JSON reply into a numbered Message for the shared handler, or into a posted toast. The
 * handler first closes the loading dialog and then updates the form, opens popups or starts other
 * screens. Freight is priced from a template fetched at start whenever the weight, shipper or
 * receiver region changes. After the last label prints, a payment popup collects the fee online or
 * in cash.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.PartsGridAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.HistoryAddrBean;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.GzipUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.widget.ChildClickableLinearLayout;
import com.zalvenor.www.widget.ClearEditText;
import com.waveview.SLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is itself the listener for view clicks, history list taps, AMap location fixes,
 * speech events and EasyPermissions results, so each of those paths comes back into methods of
 * this one instance.
 */
public class AloneCreatActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener, EventListener, EasyPermissions.PermissionCallbacks {
	private KDGApplication app;
	private TextView goodsTypeText;
	/**
	 * Reassigned from the intell-input popup each time showIntellInputDialog runs. Speech results,
	 * OCR text and message 8 all write into whichever popup was opened last.
	 */
	private static EditText intellInputEdit;
	private Button headButton, postButton, printButton;
	private ScrollView scrollView;
	private EditText sendNameEdit, sendPhoneEdit, sendAddressEdit, remarkEdit, goodsWeightEdit;
	private EditText receiveNameEdit, receivePhoneEdit, receiveAddressEdit, logiTotalEdit, receiptTotalEdit;
	private ListView historyList;
	private RelativeLayout receiptTotalLayout;
	private LinearLayout choiceLogiLayout, addrHistoryLayout, bottomLayout;
	private TextView addressOneText, addressTwoText, logiStateText, logiNorText, logiNameText, spellText, printingText;
	private ImageView moreImage;
	private Context context;
	private HistoryAdapter historyAdapter;
	/**
	 * Region names for the order. They are filled from the picker, a location fix, a history pick,
	 * an intell parse or the order being edited. An empty senderProvince or receiverProvince keeps
	 * post and print disabled.
	 */
	private String senderProvince = "", senderCity = "", senderArea = "";
	private String receiverProvince = "", receiverCity = "", receiverArea = "";
	/**
	 * payType goes into every OrderBean built on post or print. shipperCode selects the freight
	 * rule and is sent to printOrder. orderId comes from the print reply and is used by the
	 * payment and detail screens.
	 */
	private String payType = "1", shipperCode = "", orderId;
	/**
	 * Empty for a new order. Modes 2 and 3 set it from the passed OrderBean, so post and print
	 * then send it as the order id.
	 */
	private String editOrderId = "";
	/**
	 * Copied from the iscreat extra in onCreate. Mode 1 shows both buttons and loads sheets at
	 * once, mode 2 edits a passed order and mode 3 reprints one. Any other value takes the plain
	 * branch of initViews.
	 */
	private int createType = 0;
	private View goodsTypeView, logiChoiceView, intellInputView;
	/**
	 * Filled by message 5. The shipper chooser and ShipperAdapter read this same list, and the
	 * batch screen receives it as a Serializable extra.
	 */
	private List<SheeetDataBean> sheetDataList = new ArrayList<>();
	/**
	 * HistoryAdapter holds this exact list, so message 7 clears and refills it in place and then
	 * notifies the adapter. Assigning a new list to this field would leave the adapter showing the
	 * old rows.
	 */
	private List<HistoryAddrBean> historyAddrList = new ArrayList<>();
	/**
	 * Holds the single OrderBean built on post or print. createOrder, submitOrderAndPay and
	 * printOrder serialize the whole list with Gson, while submitOrderForPrint sends element 0.
	 */
	private ArrayList<OrderBean> orderList = new ArrayList<>();
	private List<Map<String, String>> mapList = new ArrayList<>();
	private View printTipView;
	private org.json.JSONObject tempJsonObject;
	private Dialog loadingDialog;
	private PopupWindow photoPopup;
	private OptionsPickerView cityPicker;
	private WebView tplWebView;
	/**
	 * Three index-aligned levels built by parseProvinceJson: provinces[i] has the cities
	 * provinceCities[i], and city j of that province has the areas provinceAreas[i][j]. The picker
	 * and the name-to-index lookups in onClick depend on this shape.
	 */
	private ArrayList<ProvinceBean> provinces = new ArrayList<>();
	private ArrayList<List<ProvinceBean>> provinceCities = new ArrayList<>(); //城市
	private ArrayList<String> provinceNames = new ArrayList<>();
	private ArrayList<List<List<ProvinceBean>>> provinceAreas = new ArrayList<>();  //地区（区县）
	/**
	 * Temporaries reused by parseProvinceJson. A new list is made for each province and each city,
	 * so the stored levels never share a list.
	 */
	private ArrayList<ProvinceBean> currentCities;
	private ArrayList<List<ProvinceBean>> currentAreaLists;
	private ArrayList<ProvinceBean> currentAreas;
	/**
	 * "1" while the sender region is being picked and "2" for the receiver. onClick sets it before
	 * the picker opens, and the picker's select callback reads it.
	 */
	private String addressPickMode = "2";
	private String[] goodsTypes = {"日用品", "数码产品", "衣物", "食物", "文件", "其他"};
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;
	private RelativeLayout rootLayout;
	/**
	 * Read from the isrecreat extra. When true, post always goes to createOrder, whatever the
	 * mode.
	 */
	private boolean isRecreate = false;
	private SLoadingIndicatorView voiceLoadingView;
	private EventManager eventManager;
	private ImageView voiceImage;
	private String voicePrefix = "";
	/**
	 * Cleared before a history row fills a name field, so the resulting text change does not start
	 * another search. The name watcher's else branch sets it back to true.
	 */
	private boolean skipTextChange = true;
	private static final int storagePermissionCode = 1001;
	private String capturePath = "";
	private static int cameraRequestCode = 1, galleryRequestCode = 2;
	private Bitmap capturedBitmap = null;
	private String ocrText = "";
	/**
	 * printedCount is zeroed on each print tap and rises once per printed label in messages 100
	 * and 101. printTotal is the label count of the reply, and reaching it opens the payment
	 * popup.
	 */
	private int printedCount = 0, printTotal = 0;
	/**
	 * The label array from message 10. It is kept so message 100 can load the label at index
	 * printedCount after each one finishes.
	 */
	private JSONArray printLabels;
	/**
	 * priceConfig is the parsed form of mouldJson. Both freight calculators read it, and it stays
	 * null until message 9 arrives. The raw mouldJson text is passed on to the batch screen.
	 */
	private JSONObject priceConfig;
	private String mouldJson = "";
	private double firstPrice = 0.0, secondPrice = 0.0;
	/**
	 * Toggled by the payment popup's radio group and kept across popups. True sends the fast-pay
	 * tap to the QR screen; false posts a cash payment.
	 */
	private boolean isLinePay = true;//是否线上支付
	private String defaultPayType = "2";
	/**
	 * pickerProvince, pickerCity and pickerArea are the picker's initial selection, copied from
	 * one side's indices just before it opens. A side's index changes only when a name lookup
	 * matches or a choice is made, so an unmatched name reopens the picker at the last index used.
	 */
	private int pickerProvince = 0, pickerCity = 0, pickerArea = 0;
	private int senderProvinceIndex = 0, senderCityIndex = 0, senderAreaIndex = 0;
	private int receiverProvinceIndex = 0, receiverCityIndex = 0, receiverAreaIndex = 0;

	private static final int ocrRequestCode = 106;
	/**
	 * Bound to the looper of the thread that constructs the activity; every reply from the request
	 * methods below arrives here as a Message. Each message first dismisses loadingDialog, so a
	 * code with no case body, such as 2, only closes the spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {loadingDialog.dismiss();}
			switch (msg.what) {
				// Reached when loadPriceConfig or loadSheetList gets code 1. The user is sent to
				// FaceSetAct.
				case 1:
					ToastUtils.showToast(context, "绑定单子面单后方可使用！");
					ToastUtils.openActivity(context, FaceSetAct.class);
					break;
				case 2:
					break;
				case 3:
					String orderStr = msg.getData().getString("res");
					ToastUtils.showToast(context, "提交成功");
					// In create mode the reply's order_id opens the detail screen. In every mode
					// the form then closes.
					if (createType == 1) {
						JSONObject orderResult = JSON.parseObject(orderStr);
						Intent detailIntent = new Intent(context, OrderDetailsActivity.class);
						detailIntent.putExtra("iscreat", 0);
						detailIntent.putExtra("id", orderResult.getString("order_id"));
						startActivity(detailIntent);
					}
					finish();
					break;
				case 4:
					String intellStr = msg.getData().getString("res");
					// An empty reply leaves the form unchanged. writType, set by the button that
					// opened the input popup, decides which side the parsed name, phone, more,
					// prov, city and area fill. A non-empty name also starts a contact search
					// through the name watcher.
					if (!intellStr.equals("")) {
						JSONObject intellResult = JSON.parseObject(intellStr);
						if (writType.equals("send")) {
							sendNameEdit.setText(intellResult.getString("name"));
							sendPhoneEdit.setText(intellResult.getString("phone"));
							sendAddressEdit.setText(intellResult.getString("more"));
							senderProvince = intellResult.getString("prov");
							senderCity = intellResult.getString("city");
							senderArea = intellResult.getString("area");
							addressOneText.setText(senderProvince + "-" + senderCity + "-" + senderArea);
							// The watchers fired by the setText calls above ran before the region
							// fields were assigned, so the button state is recomputed here with
							// the final values.
							if (checkRequiredFields() && !TextUtils.isEmpty(receiverProvince)) {
								postButton.setEnabled(true);
								postButton.setBackgroundResource(R.drawable.buttonshape);
								printButton.setEnabled(true);
								printButton.setBackgroundResource(R.drawable.buttonshape);
							} else {
								postButton.setEnabled(false);
								postButton.setBackgroundResource(R.drawable.shape_radius_gray);
								printButton.setEnabled(false);
								printButton.setBackgroundResource(R.drawable.shape_radius_gray);
							}
						} else {
							receiveNameEdit.setText(intellResult.getString("name"));
							receivePhoneEdit.setText(intellResult.getString("phone"));
							receiveAddressEdit.setText(intellResult.getString("more"));
							receiverProvince = intellResult.getString("prov");
							receiverCity = intellResult.getString("city");
							receiverArea = intellResult.getString("area");
							addressTwoText.setText(receiverProvince + "-" + receiverCity + "-" + receiverArea);
							if (checkRequiredFields() && !TextUtils.isEmpty(senderProvince)) {
								postButton.setEnabled(true);
								postButton.setBackgroundResource(R.drawable.buttonshape);
								printButton.setEnabled(true);
								printButton.setBackgroundResource(R.drawable.buttonshape);
							} else {
								postButton.setEnabled(false);
								postButton.setBackgroundResource(R.drawable.shape_radius_gray);
								printButton.setEnabled(false);
								printButton.setBackgroundResource(R.drawable.shape_radius_gray);
							}
						}
					}
					break;
				case 5:
					String typeStr = msg.getData().getString("res");
					// The list is rebuilt on every reply. An empty info string leaves it empty,
					// which falls into the no-sheet redirect below.
					sheetDataList.clear();
					if (typeStr.equals("")) {
						ToastUtils.showToast(context, "没有任何数据");
					} else {
						JSONArray typeAry = JSON.parseArray(typeStr);
						for (int i = 0; i < typeAry.size(); i++) {
							SheeetDataBean dataBean = parseSheetData(typeAry.getJSONObject(i));
							sheetDataList.add(dataBean);
						}
					}
					if (sheetDataList.size() == 0) {
						ToastUtils.showToast(context, "绑定单子面单后方可使用！");
						ToastUtils.openActivity(context, FaceSetAct.class);
					}
					// Create mode picks a default shipper without asking. The loop does not stop
					// at a match, so the last entry with a non-empty default_code wins: for
					// entries with codes "", "a" and "b", the third is chosen. Other modes open
					// the chooser popup instead.
					if (createType == 1) {
						for (int k = 0; k < sheetDataList.size(); k++) {
							if (!TextUtils.isEmpty(sheetDataList.get(k).getDefault_code())) {
								logiNorText.setText(sheetDataList.get(k).getShipper_name());
								shipperCode = sheetDataList.get(k).getShipper_code();
							}
						}
						// The receipt-count row is shown only for shipper code SURE. Print always
						// sends that row's value as quantity; post sends it only when it is
						// non-empty.
						if (shipperCode.equals("SURE")) {
							receiptTotalLayout.setVisibility(View.VISIBLE);
							receiptTotalEdit.setText(currentOrder.getQuantity());
						} else {
							receiptTotalLayout.setVisibility(View.GONE);
						}
					} else {
						logiChoiceView = LayoutInflater.from(context).inflate(R.layout.choice_logi_layout, null);
						PopupUtils.show((Activity) context, logiChoiceView);
						showLogiChoiceDialog();
					}

					break;
				case 7:
					// Contact search results for the name being typed; the row area shows only if
					// anything came back. onItemClick later uses isReceiverSearch to decide which
					// side the chosen row fills.
					String histStr = msg.getData().getString("res");
					JSONArray histAry = JSON.parseArray(histStr);
					historyAddrList.clear();
					for (int i = 0; i < histAry.size(); i++) {
						HistoryAddrBean histBean = parseHistoryAddr(histAry.getJSONObject(i));
						historyAddrList.add(histBean);
					}
					if (historyAddrList.size() > 0) {
						addrHistoryLayout.setVisibility(View.VISIBLE);
					} else {
						addrHistoryLayout.setVisibility(View.GONE);
					}
					historyAdapter.notifyDataSetChanged();
					break;
				case 8:
					String intellRes = msg.getData().getString("res");
					intellInputEdit.setText(intellRes);
					break;
				// Stores the price template. Freight stays uncalculated until this message
				// arrives, because both calculators read priceConfig.
				case 9:
					String configStr = msg.getData().getString("res");
					mouldJson = configStr;
					priceConfig = JSON.parseObject(mouldJson);
					break;
				// Template printing path, chosen when printOrder or submitOrderForPrint gets code
				// 0. The first element's id becomes orderId for the payment and detail screens,
				// and each element's contents array is handed to PrintUtils.parsejson before the
				// page loads.
				case 10:
					String printStr = msg.getData().getString("res");
					JSONArray printAry = JSON.parseArray(printStr);
					JSONObject result = JSON.parseObject(printAry.get(0).toString());
					orderId = result.getString("id");
					printTipView = LayoutInflater.from(context).inflate(R.layout.print_tip_layout, null);
					PopupUtils.show((Activity) context, printTipView);
					// Binds printingText and tplWebView from the new popup. They must be set
					// before the page is loaded below and before case 100 uses them.
					showPrintProgressView(printAry.size());
					printTotal = printAry.size();
					// A new load of the page cancels the one before it, so only the first label is
					// loaded here. Case 100 loads each next one from printLabels.
					printLabels = printAry;
					PrintUtils.parsejson(JSON.parseObject(printAry.get(0).toString()).getJSONArray("contents").toJSONString());
					// JavaScript must be enabled for the bundled ejs page to run. The bridge is
					// registered under the name jsinterface and is given handler.
					tplWebView.getSettings().setJavaScriptEnabled(true);
					tplWebView.loadUrl("file:///android_asset/ejs/index.html?");
					tplWebView.addJavascriptInterface(new PrintUtils.WebPrintBridge(handler, false), "jsinterface");
					break;
				// Reached from the print thread when the printer check returns 2 or 6. Print is
				// re-enabled here because the print tap disabled it.
				case 11:
					printButton.setEnabled(true);
					ToastUtils.showToast(context, "打印机缺纸！");
					break;
				case 12:
					printButton.setEnabled(true);
					ToastUtils.showToast(context, "纸仓未关闭！");
					break;
				// Arrives once per rendered label while template printing runs. printedCount rises
				// by one for each code-0 message. When it equals printTotal (set in case 10), the
				// progress popup closes, the order list is flagged for refresh and the payment
				// popup opens. onResume is then called to re-enable the print button. Below the
				// total, the next label is loaded from printLabels. An empty tpl
				// returns before counting, so the progress never reaches the total.
				case 100:
					String couponStr = msg.getData().getString("res");
					JSONObject couponJSON = JSON.parseObject(couponStr);
					if (couponJSON.getString("code").equals("0")) {
						JSONObject couponObject = JSON.parseObject(couponJSON.getString("info"));
						String couponTpl = couponObject.getString("tpl");
						String couponCusTpl = couponObject.getString("cus_tpl");
						String couponHeight = couponObject.getString("height");
						if (TextUtils.isEmpty(couponTpl)) {
							ToastUtils.showToast(context, "模板数据异常！");
							return;
						}
						String tpl = StringUtils.normalize(couponTpl);
						String cusTpl = StringUtils.normalize(couponCusTpl);
						// tpl comes with HTML entities for <, > and the double quote, for example
						// "&lt;p&gt;" becomes "<p>". Only these three are replaced.
						String jumboTpl = tpl.replace("&lt;", "<").replace("&gt;", ">").replace("&#34;", "\"");
						// With no cus_tpl, the converted tpl is rendered alone. Otherwise cus_tpl
						// is rendered together with the reported height and the converted tpl.
						if (TextUtils.isEmpty(cusTpl)) {
							PrintUtils.testGetRoot(jumboTpl, false, false);
						} else {
							PrintUtils.testGetRoot(cusTpl, couponHeight, jumboTpl, false, false);
						}
						printedCount += 1;
						printingText.setText("正在打印第 " + printedCount + " 单");
						if (printTotal == printedCount) {
							ToastUtils.showToast(context, "打印完成！");
							PopupUtils.dismiss(printTipView);
							MyOrderActivity.needRefresh = true;
							View cashView = LayoutInflater.from(context).inflate(R.layout.cash_tip_layout, null);
							PopupUtils.show((Activity) context, cashView);
							setupPayDialog(cashView);
							onResume();
						} else {
							PrintUtils.parsejson(JSON.parseObject(printLabels.get(printedCount).toString()).getJSONArray("contents").toJSONString());
							tplWebView.loadUrl("file:///android_asset/ejs/index.html?");
						}
					} else {
						// A non-zero code shows info and does not count the label, so the run
						// stops at the current label.
						ToastUtils.showToast(context, StringUtils.normalize(couponJSON.getString("info")));
					}
					break;
				// Command printing path, chosen on code 9. All labels are decoded and sent in one
				// loop here, so the completion branch runs on the last iteration, when
				// printedCount equals the array size.
				case 101:
					String otolStr = msg.getData().getString("res");
					JSONArray otolAry = JSON.parseArray(otolStr);
					printTipView = LayoutInflater.from(context).inflate(R.layout.print_tip_layout, null);
					PopupUtils.show((Activity) context, printTipView);
					showPrintProgress(otolAry.size());
					printTotal = otolAry.size();
					orderId = otolAry.getJSONObject(0).getString("id");
					for (int i = 0; i < otolAry.size(); i++) {
						JSONObject cmdObject = otolAry.getJSONObject(i);
						String cmdStr = cmdObject.getString("cmd_content");
						String encode = cmdObject.getString("cmd_encoding");
						// cmd_encoding picks the decoding. urlencode is URL-decoded, so "a%20b"
						// becomes "a b". gzip goes through GzipUtils.decodeBase64Gunzip and is
						// then rebuilt from its UTF-8 bytes.
						if (encode.equals("urlencode")) {
							cmdStr = URLDecoder.decode(cmdStr);
						} else if (encode.equals("gzip")) {
							cmdStr = GzipUtils.decodeBase64Gunzip(cmdStr);
							try {cmdStr = new String(cmdStr.getBytes("utf-8"));} catch (UnsupportedEncodingException e) {e.printStackTrace();}
						} else {
							// any other encoding is base64
							cmdStr = new String(Base64.decode(cmdStr, Base64.NO_WRAP));
						}
						// Decoded commands go to PrintUtils.print_cpcl one label at a time, in
						// array order.
						PrintUtils.print_cpcl(cmdStr);
						printedCount += 1;
						printingText.setText("正在打印第 " + printedCount + " 单");
						if (printTotal == printedCount) {
							ToastUtils.showToast(context, "打印完成！");
							PopupUtils.dismiss(printTipView);
							MyOrderActivity.needRefresh = true;
							View cashView = LayoutInflater.from(context).inflate(R.layout.cash_tip_layout, null);
							PopupUtils.show((Activity) context, cashView);
							setupPayDialog(cashView);
							onResume();
						}
					}
					break;
				// Sent after a cash payment succeeds. orderId is the one set from the print reply.
				case 15:
					Intent intent = new Intent(context, OrderDetailsActivity.class);
					intent.putExtra("iscreat", 0);
					intent.putExtra("id", orderId);
					startActivity(intent);

					finish();
					break;
				// Sent by printOrder on code 1. info holds the address passed to BasewebActivity
				// as the url extra when the user confirms; cancel only closes the popup.
				case 16:
					final String adStr = msg.getData().getString("res");
					final View adTipView = LayoutInflater.from(AloneCreatActivity.this.context).inflate(R.layout.del_conf_window, null);
					PopupUtils.show((Activity) context, adTipView);
					TextView adTitleText = (TextView) adTipView.findViewById(R.id.tv_tip_title);
					TextView adContText = (TextView) adTipView.findViewById(R.id.tv_tip_msg);
					adTitleText.setText("授权失效");
					adContText.setText("淘宝授权失效，是否重新授权？");
					adTipView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupUtils.dismiss(adTipView);
						}
					});
					adTipView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent webintent = new Intent(context, BasewebActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("title", "淘宝授权");
							bundle.putString("pic", "");
							bundle.putString("type", "10");
							bundle.putString("shareurl", "");
							bundle.putString("intro", "");
							webintent.putExtra("url", adStr);
							webintent.putExtras(bundle);
							startActivity(webintent);
						}
					});
					break;
			}
		}
	};

	/**
	 * Starts the spinner and the total line on printTipView, and binds printingText and tplWebView
	 * from it. printTipView must already be inflated, because every lookup here reads it.
	 */
	private void showPrintProgress(int total) {
		ImageView imageView = (ImageView) printTipView.findViewById(R.id.img);
		Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		imageView.startAnimation(loadAnimation);
		TextView totalText = (TextView) printTipView.findViewById(R.id.tv_print_total);
		totalText.setText("本次共打印 " + total + " 单");
		printingText = (TextView) printTipView.findViewById(R.id.tv_print_ing);
		tplWebView = (WebView) printTipView.findViewById(R.id.web_tpl);
	}

	/**
	 * Same steps as showPrintProgress; the template path in message 10 uses this one.
	 */
	private void showPrintProgressView(final int total) {
		ImageView imageView = (ImageView) printTipView.findViewById(R.id.img);
		Animation loadAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		imageView.startAnimation(loadAnimation);
		TextView totalText = (TextView) printTipView.findViewById(R.id.tv_print_total);
		totalText.setText("本次共打印 " + total + " 单");
		printingText = (TextView) printTipView.findViewById(R.id.tv_print_ing);
		tplWebView = (WebView) printTipView.findViewById(R.id.web_tpl);
	}

	/**
	 * Wires the payment popup shown after the last label prints. Weight and freight start from the
	 * main form, and the fast-pay label follows the freight field. The weight field reprices with
	 * the same rules as freightWatcher but writes only to the popup's freight field.
	 */
	private void setupPayDialog(final View cashView) {
		cashView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In reprint mode, closing just ends the screen. Other modes open the order's
				// detail screen and keep this one open.
				PopupUtils.dismiss(cashView);
				if (createType == 3) {
					finish();
				} else {
					Intent intent = new Intent(context, OrderDetailsActivity.class);
					intent.putExtra("iscreat", 0);
					intent.putExtra("id", orderId);
					startActivity(intent);

				}
			}
		});
		final ClearEditText freightEdit = (ClearEditText) cashView.findViewById(R.id.tv_freight);
		final ClearEditText weightEdit = (ClearEditText) cashView.findViewById(R.id.tv_weight);
		final TextView fastView = (TextView) cashView.findViewById(R.id.tv_fast);

		weightEdit.setText(goodsWeightEdit.getText().toString().trim());
		freightEdit.setText(logiTotalEdit.getText().toString().trim());
		fastView.setText("快速收款（" + logiTotalEdit.getText().toString().trim() + "元）");
		weightEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Pricing runs only when a receiver province and a shipper are set. Any exception
				// is caught below and reported by a toast, including priceConfig still being null
				// or a province key missing from the template.
				if (s.length() > 0) {
					if (!TextUtils.isEmpty(receiverProvince)) {
						if (!TextUtils.isEmpty(shipperCode)) {
							try {
								double totalPrice = 0;
								// Shippers under "price" use first-weight plus per-kilogram
								// pricing. The city override is taken only when the first
								// city_price entry names the receiver's city.
								if (priceConfig.getJSONObject("price").containsKey(shipperCode)) {

									// 判断所处城市是否有独立配置
									if (priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).containsKey("city_price") && JSON.parseObject(String.valueOf(priceConfig
											.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONArray("city_price").get(0))).getString
													("city").equals(receiverCity)) {
										firstPrice = Double.parseDouble(JSON.parseObject(String.valueOf(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject
												(receiverProvince).getJSONArray("city_price").get(0))).getString("first"));
										secondPrice = Double.parseDouble(JSON.parseObject(String.valueOf(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject
												(receiverProvince).getJSONArray("city_price").get(0))).getString("second"));
									} else {
										firstPrice = Double.parseDouble(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getString("first"));
										secondPrice = Double.parseDouble(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getString("second"));
									}
									if (firstPrice > 0 && secondPrice > 0 && s.length() > 0) {
										// Each whole kilogram after the first is charged at
										// secondPrice. For example, weight 2.3 with first 10 and
										// second 5 gives ceil 3, so (3 - 1) * 5 + 10 = 20; weight
										// 0.5 gives (1 - 1) * 5 + 10 = 10. If either price is not
										// positive, the total stays 0.
										totalPrice = (Math.ceil(Double.parseDouble(s.toString().trim())) - 1) * secondPrice + firstPrice;
									}

								// 当配置表中不存在时，即为高级配置
								} else if (priceConfig.getJSONObject("high_grade_price").containsKey(shipperCode)) {
									// high_grade_price rules work in grams, so the typed kilograms
									// are multiplied by 1000; 2.5 becomes 2500.
									float weight = Float.parseFloat(s.toString().trim()) * 1000;
									float firstWeightPrice = 0, secondUnitPrice = 0;
									double kilogram = 0;

									// 判断所处城市是否有独立配置
									if (priceConfig.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).containsKey("city_price") && priceConfig
											.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONObject("city_price").getString("cityname")
											.equals(receiverCity)) {
										JSONArray weightRuleArray = priceConfig.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONObject
												("city_price").getJSONArray("weight");
										// The first rule whose min to max range includes the
										// weight, both ends inclusive, sets the prices. If none
										// matches, all prices stay 0 and the field is cleared
										// below.
										for (int i = 0; i < weightRuleArray.size(); i++) {
											SeniorBean.WeightBean weightBean = parseWeightBean(weightRuleArray.getJSONObject(i));
											if (Float.parseFloat(weightBean.getMax()) >= weight && weight >= Float.parseFloat(weightBean.getMin())) {
												// The extra units are the weight beyond first.per
												// divided by second.per, rounded up. For example,
												// 2500 g with first per 1000 and price 8, and second
												// per 500 and price 3, gives ceil(1500 / 500) = 3,
												// so 3 * 3 + 8 = 17.
												kilogram = Math.ceil((weight - Float.parseFloat(weightBean.getFirst().getPer())) / Float.parseFloat(weightBean.getSecond().getPer()));
												secondUnitPrice = Float.parseFloat(weightBean.getSecond().getPrice());
												firstWeightPrice = Float.parseFloat(weightBean.getFirst().getPrice());
												break;
											}
										}
									} else {
										JSONArray weightRuleArray = priceConfig.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONArray("weight_price");
										for (int i = 0; i < weightRuleArray.size(); i++) {
											SeniorBean.WeightBean weightBean = parseWeightBean(weightRuleArray.getJSONObject(i));
											if (Float.parseFloat(weightBean.getMax()) >= weight && weight >= Float.parseFloat(weightBean.getMin())) {
												kilogram = Math.ceil((weight - Float.parseFloat(weightBean.getFirst().getPer())) / Float.parseFloat(weightBean.getSecond().getPer()));
												secondUnitPrice = Float.parseFloat(weightBean.getSecond().getPrice());
												firstWeightPrice = Float.parseFloat(weightBean.getFirst().getPrice());
												break;
											}
										}
									}

									totalPrice = secondUnitPrice * kilogram + firstWeightPrice;
								}
								// A zero result clears the field instead of showing 0.
								if (totalPrice > 0) {
									freightEdit.setText("" + totalPrice);
								} else {
									freightEdit.setText("");
								}
							} catch (Exception e) {
								ToastUtils.showToast(context, "运费模板异常,无法自动计算运费！");
							}

						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		freightEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the fast-pay label showing whatever the freight field holds, both manual
				// edits and calculated values.
				fastView.setText("快速收款（" + freightEdit.getText().toString() + "元）");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		RadioGroup radioGroup = (RadioGroup) cashView.findViewById(R.id.rg_mode);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_line) {
					isLinePay = true;
				}
				if (checkedId == R.id.rb_cash) {
					isLinePay = false;
				}
			}
		});
		cashView.findViewById(R.id.tv_fast).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Online payment passes the order id and the freight text to QrReceivaActivity
				// with tag 1 and closes this screen. Cash posts the payment and closes only the
				// popup, leaving message 15 to open the details.
				if (isLinePay) {
					Intent intent = new Intent(AloneCreatActivity.this.context, QrReceivaActivity.class);
					intent.putExtra("tag", 1);
					intent.putExtra("id", orderId);
					intent.putExtra("total", freightEdit.getText().toString());
					AloneCreatActivity.this.startActivity(intent);
					AloneCreatActivity.this.finish();
				} else {
					submitCashPayment(freightEdit.getText().toString());
					PopupUtils.dismiss(cashView);
				}
			}
		});
	}


	/**
	 * Posts the freight as a cash payment for orderId with a fixed method label and type "2". Code
	 * 0 becomes message 15 and code 2 becomes message 2; a negative code shows info and closes the
	 * spinner.
	 */
	private void submitCashPayment(String totalfee) {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeText(username);
		ExpressApi.getInstance().cashPay(username, token, orderId, totalfee, "现金付款", "2", new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				// tag -1 carries a reply body. Any other tag is forwarded unchanged as the message
				// code, so handler cases can also be reached by transport tags.
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 15;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	/**
	 * Copies one weight rule into a SeniorBean.WeightBean: the min and max bounds, plus first and
	 * second parts that each hold per and price. All values stay strings and are parsed as floats
	 * by the caller, so a non-numeric value fails there.
	 */
	private SeniorBean.WeightBean parseWeightBean(JSONObject jsonObject) {
		SeniorBean.WeightBean weightBean = new SeniorBean.WeightBean();
		weightBean.setMax(jsonObject.getString("max"));
		weightBean.setMin(jsonObject.getString("min"));
		JSONObject firstObject = jsonObject.getJSONObject("first");
		SeniorBean.WeightBean.ObBean firstBean = new SeniorBean.WeightBean.ObBean();
		firstBean.setPer(firstObject.getString("per"));
		firstBean.setPrice(firstObject.getString("price"));
		weightBean.setFirst(firstBean);
		JSONObject secondObject = jsonObject.getJSONObject("second");
		SeniorBean.WeightBean.ObBean secondBean = new SeniorBean.WeightBean.ObBean();
		secondBean.setPer(secondObject.getString("per"));
		secondBean.setPrice(secondObject.getString("price"));
		weightBean.setSecond(secondBean);
		return weightBean;
	}

	/**
	 * Maps one contact-search row. Every field is read with getString, so a missing key leaves
	 * that field null.
	 */
	private HistoryAddrBean parseHistoryAddr(JSONObject object) {
		HistoryAddrBean historyAddrBean = new HistoryAddrBean();
		historyAddrBean.setName(object.getString("name"));
		historyAddrBean.setAddress(object.getString("address"));
		historyAddrBean.setArea(object.getString("area"));
		historyAddrBean.setCity(object.getString("city"));
		historyAddrBean.setProvince(object.getString("province"));
		historyAddrBean.setPhone(object.getString("phone"));
		historyAddrBean.setType(object.getString("type"));
		historyAddrBean.setLink_id(object.getString("link_id"));
		return historyAddrBean;
	}

	/**
	 * Keeps only the id, customer name, shipper code, default code and shipper name of a sheet
	 * entry. A non-empty default_code is what makes message 5 pick the entry in create mode.
	 */
	private SheeetDataBean parseSheetData(JSONObject object) {
		SheeetDataBean sheetDataBean = new SheeetDataBean();
		sheetDataBean.setId(object.getString("id"));
		sheetDataBean.setCustomer_name(object.getString("customer_name"));
		sheetDataBean.setShipper_code(object.getString("shipper_code"));
		sheetDataBean.setDefault_code(object.getString("default_code"));
		sheetDataBean.setShipper_name(object.getString("shipper_name"));
		return sheetDataBean;
	}

	/**
	 * Starts as an empty OrderBean. Modes 2 and 3 replace it with the data extra, and message 5
	 * reads its quantity for SURE.
	 */
	private OrderBean currentOrder = new OrderBean();
	/**
	 * "send" or "recive", set by the button that opened the intell-input popup and read by message
	 * 4.
	 */
	private String writType;


	/**
	 * createType must be read before initViews, which branches on it and may already start
	 * loadSheetList or a location request. The price template request comes last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alone_creat_layout);
		context = this;
		app = (KDGApplication) getApplication();
		createType = getIntent().getIntExtra("iscreat", 0);
		initViews();
		requestAudioPermission();
		initVoiceRecognizer();
		loadPriceConfig();
	}

	/**
	 * Runs on each return to the screen, and is also called directly after printing and after
	 * storage permission is granted. It re-enables print, which a print tap disables, and reloads
	 * the province data once storage permission is held.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		printButton.setEnabled(true);
		if (initPermission()) {
			loadProvinceData();
		}
	}

	/**
	 * Code 0 delivers the template to message 9, code 1 sends message 1, and a negative code shows
	 * info.
	 */
	private void loadPriceConfig() {
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeText(username);
		ExpressApi.getInstance().getExpressPriceTemplate(username, token, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 9;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 1) {
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds the views and applies the mode. The sheet list loads only in mode 1, and a location
	 * fix is requested in every mode except 2, which fills both sides from the passed order
	 * instead. Post and print start disabled until the watchers or a region choice enable them.
	 */
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		headButton = (Button) findViewById(R.id.headbutton);
		headButton.setOnClickListener(this);
		headButton.setBackgroundResource(R.drawable.icon_dot);
		scrollView = (ScrollView) findViewById(R.id.sl_cont);
		logiTotalEdit = (EditText) findViewById(R.id.et_logi_total);
		choiceLogiLayout = (LinearLayout) findViewById(R.id.ll_choice_logi);
		choiceLogiLayout.setOnClickListener(this);
		moreImage = (ImageView) findViewById(R.id.iv_more);
		logiNorText = (TextView) findViewById(R.id.tv_logi_nor);
		logiNameText = (TextView) findViewById(R.id.tv_logi_name);
		receiptTotalLayout = (RelativeLayout) findViewById(R.id.rl_rece_total);
		receiptTotalEdit = (EditText) findViewById(R.id.et_total);
		postButton = (Button) findViewById(R.id.bt_post);
		printButton = (Button) findViewById(R.id.bt_print);
		ChildClickableLinearLayout childClickableLinearLayout = (ChildClickableLinearLayout) findViewById(R.id.ll_all);
		if (createType == 1) {
			((TextView) findViewById(R.id.headtext)).setText("创建订单");
			childClickableLinearLayout.setChildClickable(true);
			choiceLogiLayout.setEnabled(true);
			moreImage.setVisibility(View.VISIBLE);
			headButton.setVisibility(View.VISIBLE);
			loadSheetList();
			printButton.setVisibility(View.VISIBLE);
			postButton.setVisibility(View.VISIBLE);
		} else if (createType == 2) {
			((TextView) findViewById(R.id.headtext)).setText("完善信息");
			choiceLogiLayout.setEnabled(true);
			moreImage.setVisibility(View.VISIBLE);
			childClickableLinearLayout.setChildClickable(true);
			headButton.setVisibility(View.GONE);
			printButton.setVisibility(View.GONE);
			postButton.setVisibility(View.VISIBLE);
		} else if (createType == 3) {
			choiceLogiLayout.setEnabled(false);
			moreImage.setVisibility(View.GONE);
			headButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.headtext)).setText("废单新打");
			printButton.setVisibility(View.VISIBLE);
			postButton.setVisibility(View.GONE);
		}
		isRecreate = getIntent().getBooleanExtra("isrecreat", false);
		addressOneText = (TextView) findViewById(R.id.tv_address_1);
		addressOneText.setOnClickListener(this);
		sendAddressEdit = (EditText) findViewById(R.id.et_send_address);
		addressTwoText = (TextView) findViewById(R.id.tv_address_2);
		addressTwoText.setOnClickListener(this);
		findViewById(R.id.iv_location).setOnClickListener(this);
		findViewById(R.id.iv_his_close).setOnClickListener(this);
		goodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
		goodsTypeText.setOnClickListener(this);
		sendNameEdit = (EditText) findViewById(R.id.et_send_name);
		sendPhoneEdit = (EditText) findViewById(R.id.et_send_phone);

		receiveNameEdit = (EditText) findViewById(R.id.et_recive_name);
		receivePhoneEdit = (EditText) findViewById(R.id.et_recive_phone);
		receiveAddressEdit = (EditText) findViewById(R.id.et_recive_add_dia);
		// The name watchers also run contact searches. phoneWatcher only recomputes the button
		// rule and is shared by both phone fields and both address fields.
		receiveNameEdit.setOnFocusChangeListener(receiveNameFocusListener);
		receiveNameEdit.addTextChangedListener(receiveNameWatcher);
		receivePhoneEdit.addTextChangedListener(phoneWatcher);
		sendNameEdit.addTextChangedListener(sendNameWatcher);
		sendPhoneEdit.addTextChangedListener(phoneWatcher);
		receiveAddressEdit.addTextChangedListener(phoneWatcher);
		sendAddressEdit.addTextChangedListener(phoneWatcher);
		logiStateText = (TextView) findViewById(R.id.tv_logi_state);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		goodsWeightEdit = (EditText) findViewById(R.id.tv_goods_weight);
		postButton.setOnClickListener(this);
		postButton.setEnabled(false);
		printButton.setOnClickListener(this);
		printButton.setEnabled(false);

		addrHistoryLayout = (LinearLayout) findViewById(R.id.ll_addr_history);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_creat_bottom);
		historyList = (ListView) findViewById(R.id.lv_history);
		historyList.setOnItemClickListener(this);
		historyAdapter = new HistoryAdapter(historyAddrList);
		historyList.setAdapter(historyAdapter);
		findViewById(R.id.tv_send_writ).setOnClickListener(this);
		findViewById(R.id.tv_recive_writ).setOnClickListener(this);

		if (createType == 2) {
			// Mode 2 requires an OrderBean in the data extra. Its fields fill the whole form, and
			// editOrderId makes post send its id.
			currentOrder = (OrderBean) getIntent().getSerializableExtra("data");
			editOrderId = currentOrder.getId();
			sendNameEdit.setText(currentOrder.getSend_name());
			sendPhoneEdit.setText(currentOrder.getSend_phone());
			senderProvince = currentOrder.getSend_province();
			senderCity = currentOrder.getSend_city();
			senderArea = currentOrder.getSend_area();
			addressOneText.setText(senderProvince + "-" + senderCity + "-" + senderArea);
			sendAddressEdit.setText(currentOrder.getSend_address());

			receiveNameEdit.setText(currentOrder.getReceive_name());
			receivePhoneEdit.setText(currentOrder.getReceive_phone());
			receiverProvince = currentOrder.getReceive_province();
			receiverCity = currentOrder.getReceive_city();
			receiverArea = currentOrder.getReceive_area();
			addressTwoText.setText(receiverProvince + "-" + receiverCity + "-" + receiverArea);
			receiveAddressEdit.setText(currentOrder.getReceive_address());

			goodsTypeText.setText(currentOrder.getGoods_name());
			goodsWeightEdit.setText(currentOrder.getWeight());
			remarkEdit.setText(currentOrder.getRemark());
			logiNorText.setText(currentOrder.getShipper_name());
			shipperCode = currentOrder.getShipper_code();
			if (shipperCode.equals("SURE")) {
				receiptTotalLayout.setVisibility(View.VISIBLE);
				receiptTotalEdit.setText(currentOrder.getQuantity());
			} else {
				receiptTotalLayout.setVisibility(View.GONE);
			}

			TextUtils.isEmpty(currentOrder.getLogistic_code());
			logiTotalEdit.setText(currentOrder.getCost());
			if (currentOrder.getPay_state().equals("1") || currentOrder.getPay_state().equals("2") || currentOrder.getPay_state().equals("5")) {
				logiTotalEdit.setEnabled(false);
			} else {
				logiTotalEdit.setEnabled(true);
			}
			if (currentOrder.getState().equals("3")) {
				logiTotalEdit.setEnabled(false);
			} else {
				logiTotalEdit.setEnabled(true);
			}

		} else if (createType == 3) {
			// Reprint mode shows the order's shipper and logistic code in the shipper row, whose
			// chooser is disabled in this mode. The contact fields are not filled from the order.
			currentOrder = (OrderBean) getIntent().getSerializableExtra("data");
			editOrderId = currentOrder.getId();
			logiNameText.setText(currentOrder.getShipper_name());
			logiNorText.setText(currentOrder.getLogistic_code());
			requestLocation();
		} else {
			requestLocation();
		}
		// Added after mode 2 has filled the weight, so loading an existing order does not
		// recalculate its stored cost.
		goodsWeightEdit.addTextChangedListener(freightWatcher);
		spellText = (TextView) findViewById(R.id.tv_spell);
		spellText.setOnClickListener(this);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_parant);
		rootLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						rootLayout.getWindowVisibleDisplayFrame(r);
						int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;
						// the soft keyboard is closed: hide the address history
						if (heightDiff <= 200) {
							addrHistoryLayout.setVisibility(View.GONE);
						}
					}
				});
		// Leaving the sender name field hides the history rows. Receiver name focus only records
		// the field's screen position.
		sendNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					addrHistoryLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Prefers the copy under zalvenor/province_data.json in storage, and uses the bundled asset only
	 * when that file does not exist. A failed read of the stored copy gives null without trying
	 * the asset. An empty result closes the screen.
	 */
	private void loadProvinceData() {
		String jsonString;
		if (new StorageUtils().exists2("zalvenor/province_data.json")) {
			try {
				jsonString = StorageUtils.readText("zalvenor/province_data.json");
			} catch (IOException e) {
				e.printStackTrace();
				jsonString = null;
			}
		} else {
			jsonString = AssetUtil.readAssetAsString(this, "province_data.json");
		}
		if (!TextUtils.isEmpty(jsonString)) {
			parseProvinceJson(jsonString);
		} else {
			ToastUtils.showToast(context, "无法读取本地数据，请检查应用权限！");
			finish();
		}
	}

	/**
	 * Returns true when write-storage permission is held. Otherwise it starts the EasyPermissions
	 * request and returns false, and the result comes back through onPermissionsGranted or
	 * onPermissionsDenied.
	 */
	@AfterPermissionGranted(storagePermissionCode)
	private boolean initPermission() {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(this, perms)) {
			return true;
		} else {
			EasyPermissions.requestPermissions(this, "地址库更新需要授予文件读取权限，请点击允许，否则影响部分功能使用", storagePermissionCode, perms);
			return false;
		}
	}

	/**
	 * Requests the audio permission only if it is missing, under request code 123. The result is
	 * forwarded to EasyPermissions, whose callbacks here act only on the storage code, so nothing
	 * follows this grant.
	 */
	private void requestAudioPermission() {
		String[] permissions = {
				Manifest.permission.RECORD_AUDIO
		};
		ArrayList<String> toApplyList = new ArrayList<String>();

		for (String perm : permissions) {
			if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
				//进入到这里代表没有权限.
				toApplyList.add(perm);
			}
		}
		String[] tmpList = new String[toApplyList.size()];
		if (!toApplyList.isEmpty()) {
			ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 123);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forward results to EasyPermissions
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// A storage grant re-runs onResume so the province data loads without leaving the screen.
		// A denial closes the screen, because the region picker needs that data.
		if (requestCode == storagePermissionCode) {
			onResume();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		if (requestCode == storagePermissionCode) {
			ToastUtils.showToast(context, "文件读取权限已被拒绝!");
			finish();
		}
	}

	/**
	 * 解析省市区集合数据
	 */
	public void parseProvinceJson(String result) {
		// All three levels are cleared first, so the reload on every onResume does not append
		// duplicates. A JSONException partway through leaves the levels built up to that point.
		try {
			org.json.JSONArray data = new org.json.JSONArray(result);
			provinces.clear();
			provinceCities.clear();
			provinceAreas.clear();
			String name, code;
			for (int i = 0; i < data.length(); i++) {
				org.json.JSONObject jsonProvinceObject = data.optJSONObject(i);
				// Province name and code use getString and throw on a missing key. Cities and
				// areas use optString and get an empty string instead.
				name = jsonProvinceObject.getString("name");
				code = jsonProvinceObject.getString("code");
				ProvinceBean provinceBean = new ProvinceBean(name, code);
				provinces.add(provinceBean);         //将省放入省集合

				org.json.JSONArray cityArray = jsonProvinceObject.optJSONArray("city");
				currentCities = new ArrayList<>();
				currentAreaLists = new ArrayList<>();
				for (int j = 0; j < cityArray.length(); j++) {
					org.json.JSONObject jsonCityObject = cityArray.optJSONObject(j);
					String cityName = jsonCityObject.optString("name");
					String cityCode = jsonCityObject.optString("code");
					currentCities.add(new ProvinceBean(cityName, cityCode));

					currentAreas = new ArrayList<>();
					org.json.JSONArray areaArray = jsonCityObject.optJSONArray("area");
					for (int k = 0; k < areaArray.length(); k++) {
						org.json.JSONObject jsonAreaObject = areaArray.optJSONObject(k);
						String areaName = jsonAreaObject.optString("name");
						String areaCode = jsonAreaObject.optString("code");
						currentAreas.add(new ProvinceBean(areaName, areaCode));
					}
					currentAreaLists.add(currentAreas);
				}
				provinceAreas.add(currentAreaLists);
				provinceCities.add(currentCities);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
			case R.id.headimg:
				finish();
				break;
			case R.id.headbutton:
				// The header menu offers batch ordering. It passes the loaded sheets and the raw
				// price template to BatchCreatActivity and closes this screen.
				TitlePopup titlePopup = new TitlePopup(context, -2, -2, 0);
				titlePopup.addItem(new PopupItem(context, "批量下单"));
				titlePopup.setItemClickListener(new TitlePopup.ItemClickListener() {
					@Override
					public void onItemClick3(PopupItem item, int position) {
						if (position == 0) {
							Intent intent = new Intent(context, BatchCreatActivity.class);
							intent.putExtra("sheetlist", (Serializable) sheetDataList);
							intent.putExtra("mould", mouldJson);
							startActivity(intent);
							finish();
						}
					}
				});
				titlePopup.show(v, 4);
				break;

			case R.id.tv_address_1://发件人地址
				addressPickMode = "1";
				// Turns the stored sender names back into picker indices by exact name match. A
				// name that is not found keeps the previous index, so a located region whose name
				// differs from the library reopens at the last choice. These lookups need the
				// province data that onResume loads.
				for (int i = 0; i < provinces.size(); i++) {
					if (senderProvince.equals(provinces.get(i).getName())) {
						senderProvinceIndex = i;
						break;
					}
				}
				for (int i = 0; i < provinceCities.get(senderProvinceIndex).size(); i++) {
					if (senderCity.equals(provinceCities.get(senderProvinceIndex).get(i).getName())) {
						senderCityIndex = i;
						break;
					}
				}
				for (int i = 0; i < provinceAreas.get(senderProvinceIndex).get(senderCityIndex).size(); i++) {
					if (senderArea.equals(provinceAreas.get(senderProvinceIndex).get(senderCityIndex).get(i).getName())) {
						senderAreaIndex = i;
						break;
					}
				}
				pickerProvince = senderProvinceIndex;
				pickerCity = senderCityIndex;
				pickerArea = senderAreaIndex;
				showCityPicker(v);
				cityPicker.show();
				break;
			case R.id.tv_address_2://收件人地址

				// Same name-to-index lookup for the receiver side, which the freight calculators
				// price from.
				addressPickMode = "2";
				for (int i = 0; i < provinces.size(); i++) {
					if (receiverProvince.equals(provinces.get(i).getName())) {
						receiverProvinceIndex = i;
						break;
					}
				}
				for (int i = 0; i < provinceCities.get(receiverProvinceIndex).size(); i++) {
					if (receiverCity.equals(provinceCities.get(receiverProvinceIndex).get(i).getName())) {
						receiverCityIndex = i;
						break;
					}
				}
				for (int i = 0; i < provinceAreas.get(receiverProvinceIndex).get(receiverCityIndex).size(); i++) {
					if (receiverArea.equals(provinceAreas.get(receiverProvinceIndex).get(receiverCityIndex).get(i).getName())) {
						receiverAreaIndex = i;
						break;
					}
				}
				pickerProvince = receiverProvinceIndex;
				pickerCity = receiverCityIndex;
				pickerArea = receiverAreaIndex;
				showCityPicker(v);
				cityPicker.show();
				break;
			case R.id.bt_post://提交订单
				// Builds one OrderBean from the form. Each phone number must pass
				// StringUtils.isValidPhone. A failure shows a toast and returns with orderList
				// already cleared, so nothing is sent.
				orderList.clear();
				String sendName = sendNameEdit.getText().toString().trim();
				String sendPhone = sendPhoneEdit.getText().toString().trim();
				String sendAddress = sendAddressEdit.getText().toString().trim();
				String reciveName = receiveNameEdit.getText().toString().trim();
				String recivePhone = receivePhoneEdit.getText().toString().trim();
				String reciveAddress = receiveAddressEdit.getText().toString().trim();
				String goodsType = goodsTypeText.getText().toString();
				String qiwu = goodsWeightEdit.getText().toString().trim();
				String remark = remarkEdit.getText().toString().trim();
				String totalStr = logiTotalEdit.getText().toString().trim();
				String receiptTotal = receiptTotalEdit.getText().toString().trim();
				OrderBean orderBean1 = new OrderBean();
				orderBean1.setSend_name(sendName);
				if (StringUtils.isValidPhone(sendPhone)) {
					orderBean1.setSend_phone(sendPhone);
				} else {
					ToastUtils.showToast(context, "发件人电话号码不合法！");
					return;
				}
				orderBean1.setSend_province(senderProvince);
				orderBean1.setSend_city(senderCity);
				orderBean1.setSend_area(senderArea);
				orderBean1.setSend_address(sendAddress);
				orderBean1.setReceive_name(reciveName);
				if (StringUtils.isValidPhone(recivePhone)) {
					orderBean1.setReceive_phone(recivePhone);
				} else {
					ToastUtils.showToast(context, "收件人电话号码不合法！");
					return;
				}
				orderBean1.setReceive_province(receiverProvince);
				orderBean1.setReceive_city(receiverCity);
				orderBean1.setReceive_area(receiverArea);
				orderBean1.setReceive_address(reciveAddress);
				orderBean1.setGoods_name(goodsType);
				orderBean1.setWeight(qiwu);
				orderBean1.setRemark(remark);
				orderBean1.setCost(totalStr);
				orderBean1.setShipper_code(shipperCode);
				orderBean1.setPay_type(payType);
				orderBean1.setPay_state("");
				orderBean1.setType("1");
				// Quantity is set only when the receipt count is filled in, unlike the print path,
				// which always sends it.
				if (!TextUtils.isEmpty(receiptTotal)) {
					orderBean1.setQuantity(receiptTotal);
				}

				if (!editOrderId.equals("")) {
					orderBean1.setId(editOrderId);
				}
				orderList.add(orderBean1);
				// isRecreate forces a new order. Otherwise mode 1 creates an order and mode 2
				// submits the edited one; any other mode sends nothing from this button.
				if (isRecreate) {
					createOrder();
				} else {
					if (createType == 1) {
						createOrder();
					} else if (createType == 2) {
						submitOrderAndPay();
					}
				}
				break;
			case R.id.bt_print:
				// Builds the same OrderBean as post, then checks the printer on a new thread
				// before any request is made.
				orderList.clear();

				String sendName1 = sendNameEdit.getText().toString().trim();
				String sendPhone1 = sendPhoneEdit.getText().toString().trim();
				String sendAddress1 = sendAddressEdit.getText().toString().trim();
				String reciveName1 = receiveNameEdit.getText().toString().trim();
				String recivePhone1 = receivePhoneEdit.getText().toString().trim();
				String reciveAddress1 = receiveAddressEdit.getText().toString().trim();
				String goodsType1 = goodsTypeText.getText().toString();
				String qiwu1 = goodsWeightEdit.getText().toString().trim();
				String remark1 = remarkEdit.getText().toString().trim();
				String totalStr1 = logiTotalEdit.getText().toString().trim();
				String receiptTotal1 = receiptTotalEdit.getText().toString().trim();

				OrderBean orderBean = new OrderBean();
				orderBean.setSend_name(sendName1);
				if (StringUtils.isValidPhone(sendPhone1)) {
					orderBean.setSend_phone(sendPhone1);
				} else {
					ToastUtils.showToast(context, "发件人电话号码不合法！");
					return;
				}
				orderBean.setSend_province(senderProvince);
				orderBean.setSend_city(senderCity);
				orderBean.setSend_area(senderArea);
				orderBean.setSend_address(sendAddress1);
				orderBean.setReceive_name(reciveName1);
				if (StringUtils.isValidPhone(recivePhone1)) {
					orderBean.setReceive_phone(recivePhone1);
				} else {
					ToastUtils.showToast(context, "收件人电话号码不合法！");
					return;
				}

				orderBean.setReceive_province(receiverProvince);
				orderBean.setReceive_city(receiverCity);
				orderBean.setReceive_area(receiverArea);
				orderBean.setReceive_address(reciveAddress1);
				orderBean.setGoods_name(goodsType1);
				orderBean.setWeight(qiwu1);
				orderBean.setRemark(remark1);
				orderBean.setCost(totalStr1);
				orderBean.setShipper_code(shipperCode);
				orderBean.setPay_type(payType);
				orderBean.setPay_state("");
				orderBean.setType("1");
				orderBean.setQuantity(receiptTotal1);
				if (!editOrderId.equals("")) {
					orderBean.setId(editOrderId);
				}

				orderList.add(orderBean);

				// Print stays disabled until something re-enables it: message 11 or 12, the
				// fallback code branch of the print requests, or onResume after printing or after
				// returning from the printer manager.
				printButton.setEnabled(false);
				printedCount = 0;
				loadingDialog = ExpressApi.createLoadingDialog(context, "正在处理，请稍后...");
				loadingDialog.show();
				new Thread() {
					@Override
					public void run() {
						int result = PrintUtils.checkBloothe();
						// Result 0 sends the order: reprint mode uses submitOrderForPrint and
						// other modes use printOrder with shipperCode. Results 2 and 6 become
						// messages 11 and 12. Any other result opens PrintMangerActivity with
						// direct set.
						if (result == 0) {
							if (createType == 3) {
								submitOrderForPrint();
							} else {
								printOrder(shipperCode);
							}
						} else if (result == 2) {
							Message msg = new Message();
							msg.what = 11;
							handler.sendMessage(msg);
						} else if (result == 6) {
							Message msg = new Message();
							msg.what = 12;
							handler.sendMessage(msg);
						} else {
							Intent intent = new Intent(AloneCreatActivity.this.context, PrintMangerActivity.class);
							intent.putExtra("direct", true);
							AloneCreatActivity.this.context.startActivity(intent);
							loadingDialog.dismiss();
						}
					}
				}.start();
				break;
			case R.id.tv_goods_type:
				goodsTypeView = LayoutInflater.from(context).inflate(R.layout.grid_goods_layout, null);
				PopupUtils.show((Activity) context, goodsTypeView);
				showGoodsTypeDialog(goodsTypeView);
				break;
			case R.id.ll_choice_logi://选择物流公司
				// With sheets already loaded, the chooser opens at once. Otherwise loadSheetList
				// fetches them, and message 5 opens the chooser outside create mode.
				if (sheetDataList.size() > 0) {
					logiChoiceView = LayoutInflater.from(context).inflate(R.layout.choice_logi_layout, null);
					PopupUtils.show((Activity) context, logiChoiceView);
					showLogiChoiceDialog();
				} else {
					loadSheetList();
				}
				break;
			case R.id.tv_logi_state://付款方式
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				TitlePopup titlePopups = new TitlePopup(context, -2, -2, 0);
				titlePopups.addItem(new PopupItem(context, "现付"));
				titlePopups.addItem(new PopupItem(context, "到付"));
				titlePopups.setItemClickListener(new TitlePopup.ItemClickListener() {
					@Override
					public void onItemClick3(PopupItem item, int position) {
						// Position 0 sets payType to "1" and position 1 sets it to "2"; the label
						// follows the choice.
						if (position == 0) {
							logiStateText.setText("现付");
							payType = "1";
						}
						if (position == 1) {
							logiStateText.setText("到付");
							payType = "2";
						}
					}
				});
				titlePopups.show(v, 4);
				break;
			case R.id.btn_cancel:
				photoPopup.dismiss();
				break;
			case R.id.btn_camera:
				// The camera writes to a temp file from CameraImageUtil. Its path is kept in
				// capturePath so onActivityResult can decode it.
				Intent intent1 = new Intent();
				intent1.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File tempFile = CameraImageUtil.createImageFile();
				capturePath = tempFile.getAbsolutePath();
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent1, cameraRequestCode);
				photoPopup.dismiss();
				break;

			case R.id.btn_photo:
				CameraImageUtil.pickImageFromGallery(AloneCreatActivity.this, galleryRequestCode);

				photoPopup.dismiss();
				break;
			case R.id.iv_his_close:
				addrHistoryLayout.setVisibility(View.GONE);
				break;
			case R.id.iv_location:
				requestLocation();
				break;
			case R.id.tv_spell:
				// Request code 20 returns a prov-city-area string for the receiver, which
				// onActivityResult splits.
				startActivityForResult(new Intent(context, SpellListActivity.class), 20);
				break;
			case R.id.tv_send_writ:
				// writType records which side message 4 fills with the parsed text from this
				// popup.
				writType = "send";
				intellInputView = LayoutInflater.from(context).inflate(R.layout.intell_input_layout, null);
				PopupUtils.show((Activity) context, intellInputView);
				showIntellInputDialog();
				break;
			case R.id.tv_recive_writ:
				writType = "recive";
				intellInputView = LayoutInflater.from(context).inflate(R.layout.intell_input_layout, null);
				PopupUtils.show((Activity) context, intellInputView);
				showIntellInputDialog();
				break;
		}
	}

	/**
	 * Reprint request. It sends orderList's first order with the printer name stored under the
	 * saved bt_address value plus "name". Code 0 goes to template printing (message 10), 9 to
	 * command printing (message 101) and 2 to message 2; any other code re-enables print.
	 */
	private void submitOrderForPrint() {
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String blueName = PreferenceUtils.getString2(PreferenceUtils.getString2("bt_address", "") + "name", "");
		username = StringUtils.encodeText(username);
		OrderBean orderStr = orderList.get(0);
		ExpressApi.getInstance().submitOrderForPrint(username, token, orderStr, blueName, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 10;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 9) {
							msg.what = 101;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							printButton.setEnabled(true);
						}
					}
				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	/**
	 * True only when the sender and receiver name, phone and address are all non-blank after
	 * trimming. Callers check the regions; goods, weight and remark are not required.
	 */
	private boolean checkRequiredFields() {
		String sendName = sendNameEdit.getText().toString().trim();
		String sendPhone = sendPhoneEdit.getText().toString().trim();
		String sendAddress = sendAddressEdit.getText().toString().trim();
		String recievedName = receiveNameEdit.getText().toString().trim();
		String recievedPhone = receivePhoneEdit.getText().toString().trim();
		String recievedAddress = receiveAddressEdit.getText().toString().trim();
		if (!(TextUtils.isEmpty(sendName) || TextUtils.isEmpty(sendPhone) || TextUtils.isEmpty(sendAddress) || TextUtils.isEmpty(recievedName) || TextUtils.isEmpty(recievedPhone) ||
				TextUtils.isEmpty(recievedAddress))) {
			return true;
		}
		return false;
	}

	/**
	 * Shows the spinner, which message 5 or message 1 dismisses. Code 0 delivers the sheet array.
	 */
	private void loadSheetList() {
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");

		username = StringUtils.encodeText(username);
		ExpressApi.getInstance().getCustomerList(username, token, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 5;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 1) {
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}

				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	/**
	 * Binds the popup just inflated into intellInputView. The input, voice image and voice
	 * indicator come from that popup, while the address row, picture button and voice button are
	 * looked up in the activity layout. Confirming with non-empty text sends it to
	 * submitIntellInput.
	 */
	private void showIntellInputDialog() {
		findViewById(R.id.ll_input_addr).setVisibility(View.VISIBLE);
		intellInputEdit = (EditText) intellInputView.findViewById(R.id.et_input);
		voiceImage = (ImageView) intellInputView.findViewById(R.id.tb_vbt);
		voiceLoadingView = (SLoadingIndicatorView) intellInputView.findViewById(R.id.voicLine);
		TextView titleText = (TextView) intellInputView.findViewById(R.id.tv_input_title);
		titleText.setText("智能录入");
		intellInputEdit.setHint("依次输入姓名、电话、地址，如：张三15888888888陕西省西安市雁塔区光华路1号");
		intellInputEdit.setMaxEms(50);
		intellInputView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismiss(intellInputView);
			}
		});
		intellInputView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String resInput = intellInputEdit.getText().toString();
				PopupUtils.dismiss(intellInputView);
				if (!resInput.equals("")) {
					submitIntellInput(resInput);
				}
			}
		});
		findViewById(R.id.tv_input_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppConfig.nightMode) {
					return;
				}
				Intent intent = new Intent(AloneCreatActivity.this, CameraActivity.class);
				intent.putExtra("outputFilePath", StorageUtils.getPictureFile(getApplication()).getAbsolutePath());
				intent.putExtra("contentType", "general");
				startActivityForResult(intent, ocrRequestCode);
			}
		});
		findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text already typed becomes voicePrefix, and each partial result replaces
				// everything after it.
				voicePrefix = intellInputEdit.getText().toString().trim();
				startVoiceInput();
			}
		});
	}

	/**
	 * asr.partial replaces the text with the prefix plus the latest best_result, so partials do
	 * not pile up: prefix "ab" with partials "c" and then "cd" ends as "abcd". asr.exit restores
	 * the voice button and cancels the session.
	 */
	@Override
	public void onEvent(String name, String params, byte[] data, int offset, int length) {
		if (name.equals("asr.partial")) {
			Log.d("检测到识别结果：", "======" + params);
			JSONObject paramObject = JSON.parseObject(params);
			String voiceStr = paramObject.getString("best_result");
			intellInputEdit.setText(voicePrefix + voiceStr);
		}
		if (name.equals("asr.end")) {
			Log.d("检测到说话结束：", "======" + params);
		}
		if (name.equals("asr.exit")) {
			Log.d("检测到单次识别结束：", "======" + params);
			stopVoiceInput();
		}
	}

	//初始化识别器
	private void initVoiceRecognizer() {
		// Created once from onCreate. Its listener is registered here, again by each start, and
		// removed by stopVoiceInput.
		eventManager = EventManagerFactory.create(this, "asr");
		eventManager.registerListener(this);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("accept-audio-volume", true);
		params.put("pid", 1536);
		params.put("vad", "dnn");
		params.put("vad.endpoint-timeout", 800);
		params.put("prop", 10008);
	}

	/**
	 * Swaps the voice image for the indicator and starts recognition with empty JSON parameters.
	 */
	private void startVoiceInput() {
		voiceImage.setVisibility(View.GONE);
		voiceLoadingView.setVisibility(View.VISIBLE);
		eventManager.registerListener(this);
		eventManager.send("asr.start", "{}", null, 0, 0);
	}

	private void stopVoiceInput() {
		voiceImage.setVisibility(View.VISIBLE);
		voiceLoadingView.setVisibility(View.GONE);
		eventManager.send("asr.cancel", "{}", null, 0, 0);
		eventManager.unregisterListener(this);
	}

	/**
	 * Sends the free text to be split into contact parts. Code 0 hands the reply to message 4,
	 * which expects name, phone, more, prov, city and area.
	 */
	private void submitIntellInput(String resInput) {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeText(username);
		ExpressApi.getInstance().submitIntellInput(username, token, resInput, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 4;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	//新建订单
	private void createOrder() {
		// Posts orderList as a Gson JSON array. Code 0 goes to message 3, which closes the screen
		// after the create-mode detail jump.
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeText(username);
		Gson gson = new Gson();
		String orderStr = gson.toJson(orderList).toString();
		ExpressApi.getInstance().createExpressOrder(username, token, orderStr, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	//提交修改后的订单
	private void submitOrderAndPay() {
		// Same reply handling as createOrder, but for the edited mode-2 order, which carries
		// editOrderId as its id. Message 3 opens no detail screen here, since the mode is not 1.
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeText(username);
		Gson gson = new Gson();
		String orderStr = gson.toJson(orderList).toString();
		ExpressApi.getInstance().submitOrderAndPay(username, token, orderStr, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	//提交订单并打印面单
	private void printOrder(String shipperCode) {
		// Creates and prints in one request for the given shipper. Besides the codes it shares
		// with submitOrderForPrint, code 1 goes to message 16, which offers to open info in
		// BasewebActivity.
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String blueName = PreferenceUtils.getString2(PreferenceUtils.getString2("bt_address", "") + "name", "");
		username = StringUtils.encodeText(username);
		Gson gson = new Gson();
		String orderStr = gson.toJson(orderList).toString();
		ExpressApi.getInstance().printOrder(username, token, shipperCode, orderStr, blueName, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 10;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 9) {
							msg.what = 101;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 1) {
							msg.what = 16;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							printButton.setEnabled(true);
						}
					}
				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	/**
	 * Shows the fixed goodsTypes grid and a grid of recently typed types from preferences.
	 * typecachearr is a snapshot taken when the popup opens, so a new entry appears only the next
	 * time.
	 */
	private void showGoodsTypeDialog(final View view) {
		List<String> typeData = PreferenceUtils.getStringList(this.context, "typecachelist");
		final List<String> lists = typeData;
		final String[] typecachearr = (String[]) lists.toArray(new String[lists.size()]);
		GridView typegrid = (GridView) view.findViewById(R.id.grid_goods_type);
		final GridView cachegrid = (GridView) view.findViewById(R.id.grid_goods_type_cache);
		final LinearLayout edithide = (LinearLayout) view.findViewById(R.id.ll_edt_type);
		final EditText typeEdit = (EditText) view.findViewById(R.id.et_type);
		Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String typeName = typeEdit.getText().toString().trim();
				if (TextUtils.isEmpty(typeName)) {
					ToastUtils.showToast(context, "物品信息不能为空！");
				} else {
					goodsTypeText.setText(typeName);
					// The new type goes first, and the list is capped at six by dropping index 6,
					// so a full list of six plus one new entry loses its oldest. Repeats are not
					// merged: typing the same name twice stores it twice.
					lists.add(0, typeName);
					if (lists.size() > 6) {
						lists.remove(6);
					}
					PreferenceUtils.saveStringList(context, "typecachelist", lists);
					PopupUtils.dismiss(view);
				}
			}
		});
		PartsGridAdapter typecacheadapter = new PartsGridAdapter(context, typecachearr);
		PartsGridAdapter gridAdapter = new PartsGridAdapter(context, goodsTypes);
		typegrid.setAdapter(gridAdapter);
		cachegrid.setAdapter(typecacheadapter);
		typegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Highlights the tapped cell and greys the others. Every type except the last
				// closes the popup with that name.
				for (int i = 0; i < parent.getCount(); i++) {
					View childView = parent.getChildAt(i);
					if (position == i) {
						v.setBackgroundResource(R.drawable.shape_bule);
						// the last item opens the custom input
						if (i == parent.getCount() - 1) {
							edithide.setVisibility(View.VISIBLE);
						} else {
							edithide.setVisibility(View.GONE);
							goodsTypeText.setText(goodsTypes[position]);
							PopupUtils.dismiss(view);
						}
					} else {
						childView.setBackgroundResource(R.drawable.shape_gray);
					}
				}
			}
		});
		view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view1) {
				PopupUtils.dismiss(view);

			}
		});
		cachegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				for (int i = 0; i < parent.getCount(); i++) {
					View childView = parent.getChildAt(i);
					if (position == i) {
						v.setBackgroundResource(R.drawable.shape_bule);
						goodsTypeText.setText(typecachearr[position]);
						PopupUtils.dismiss(view);
					} else {
						childView.setBackgroundResource(R.drawable.shape_gray);
					}
				}
			}
		});
	}

	/**
	 * Needs coarse location. When it is missing, this either shows a toast or requests it with
	 * code 1, and then returns. Nothing here follows up on the grant, so the fix starts on the
	 * next call, such as a tap on the location icon.
	 */
	private void requestLocation() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ToastUtils.showToast(context, "请打开定位权限！");
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
			}
			return;
		}
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		locationClient.setLocationListener(this);
		// A single high-accuracy fix; onLocationChanged then fills the sender side.
		locationOption.setOnceLocation(true);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A successful fix overwrites the sender region and street address even if the user
		// already chose them. The region line uses spaces here instead of dashes; the order uses
		// the stored names, not this text.
		if (location != null) {
			if (location.getErrorCode() == 0) {
				// shorten autonomous region names to the form used by the address library
				senderProvince = location.getProvince();
				if (senderProvince.contains("新疆")) {
					senderProvince = "新疆";
				}
				if (senderProvince.contains("西藏")) {
					senderProvince = "西藏";
				}
				if (senderProvince.contains("内蒙古")) {
					senderProvince = "内蒙古";
				}
				if (senderProvince.contains("宁夏")) {
					senderProvince = "宁夏";
				}
				if (senderProvince.contains("广西")) {
					senderProvince = "广西";
				}
				senderCity = location.getCity();
				senderArea = location.getDistrict();
				addressOneText.setText(senderProvince + " " + senderCity + " " + senderArea);
				sendAddressEdit.setText(location.getStreet() + location.getAoiName() + location.getStreetNum());
			} else {
				Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
				ToastUtils.showToast(context, "定位失败，请检查是否为快递哥打开定位权限");
			}
		}
	}

	/**
	 * Records the receiver name field's screen position when it gains focus.
	 */
	private View.OnFocusChangeListener receiveNameFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				receiveNameEdit.getLocationOnScreen(screenLocation);
			}
		}
	};

	/**
	 * Recomputes the button rule and scrolls the form to the field when its screen y is greater
	 * than 300. It also searches receiver contacts by the typed name with type "2". When
	 * skipTextChange is false, the change came from a history pick, so it hides the rows and sets
	 * the flag back instead of searching.
	 */
	private TextWatcher receiveNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() >= 1 && checkRequiredFields() && !TextUtils.isEmpty(senderProvince) && !TextUtils.isEmpty(receiverProvince)) {
				postButton.setEnabled(true);
				postButton.setBackgroundResource(R.drawable.buttonshape);
				printButton.setEnabled(true);
				printButton.setBackgroundResource(R.drawable.buttonshape);
			} else {
				postButton.setEnabled(false);
				postButton.setBackgroundResource(R.drawable.shape_radius_gray);
				printButton.setEnabled(false);
				printButton.setBackgroundResource(R.drawable.shape_radius_gray);
			}
			receiveNameEdit.getLocationOnScreen(screenLocation);
			if (screenLocation[1] > 300) {
				scrollView.scrollTo(screenLocation[0], screenLocation[1]);
			}
			if (s.toString().trim().length() > 0 && skipTextChange) {
				isReceiverSearch = true;
				searchAddress("2", s.toString().trim());
			} else {
				addrHistoryLayout.setVisibility(View.GONE);
				skipTextChange = true;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Both provinces must be set as well. checkRequiredFields covers all six contact fields, so
	 * the length check matters only for the field that changed.
	 */
	private TextWatcher phoneWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() >= 1 && checkRequiredFields() && !TextUtils.isEmpty(senderProvince) && !TextUtils.isEmpty(receiverProvince)) {
				postButton.setEnabled(true);
				postButton.setBackgroundResource(R.drawable.buttonshape);
				printButton.setEnabled(true);
				printButton.setBackgroundResource(R.drawable.buttonshape);
			} else {
				postButton.setEnabled(false);
				postButton.setBackgroundResource(R.drawable.shape_radius_gray);
				printButton.setEnabled(false);
				printButton.setBackgroundResource(R.drawable.shape_radius_gray);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Works like the receiver name watcher but without scrolling. It searches with type "1" and
	 * clears isReceiverSearch, so a picked row fills the sender side.
	 */
	private TextWatcher sendNameWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.toString().length() >= 1 && checkRequiredFields() && !TextUtils.isEmpty(senderProvince) && !TextUtils.isEmpty(receiverProvince)) {
				postButton.setEnabled(true);
				postButton.setBackgroundResource(R.drawable.buttonshape);
				printButton.setEnabled(true);
				printButton.setBackgroundResource(R.drawable.buttonshape);
			} else {
				postButton.setEnabled(false);
				postButton.setBackgroundResource(R.drawable.shape_radius_gray);
				printButton.setEnabled(false);
				printButton.setBackgroundResource(R.drawable.shape_radius_gray);
			}
			if (s.toString().trim().length() > 0 && skipTextChange) {
				isReceiverSearch = false;
				searchAddress("1", s.toString().trim());
			} else {
				addrHistoryLayout.setVisibility(View.GONE);
				skipTextChange = true;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Reprices whenever the main weight text changes, including when a shipper or receiver-region
	 * choice sets the same text again. It uses the same two rule tables as the payment popup and
	 * writes to logiTotalEdit. Clearing the weight leaves the old freight, since an empty field
	 * skips pricing.
	 */
	private TextWatcher freightWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				if (!TextUtils.isEmpty(receiverProvince)) {
					if (!TextUtils.isEmpty(shipperCode)) {
						try {
							double totalPrice = 0;
							if (priceConfig.getJSONObject("price").containsKey(shipperCode)) {

								// 判断所处城市是否有独立配置
								if (priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).containsKey("city_price") && JSON.parseObject(String.valueOf(priceConfig.getJSONObject
										("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONArray("city_price").get(0))).getString("city").equals
										(receiverCity)) {
									firstPrice = Double.parseDouble(JSON.parseObject(String.valueOf(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject
											(receiverProvince).getJSONArray("city_price").get(0))).getString("first"));
									secondPrice = Double.parseDouble(JSON.parseObject(String.valueOf(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject
											(receiverProvince).getJSONArray("city_price").get(0))).getString("second"));
								} else {
									firstPrice = Double.parseDouble(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getString("first"));
									secondPrice = Double.parseDouble(priceConfig.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getString("second"));
								}
								if (firstPrice > 0 && secondPrice > 0 && s.length() > 0) {
									totalPrice = (Math.ceil(Double.parseDouble(s.toString().trim())) - 1) * secondPrice + firstPrice;
								}

							} else if (priceConfig.getJSONObject("high_grade_price").containsKey(shipperCode)) {
								float weight = Float.parseFloat(s.toString().trim()) * 1000;
								float firstWeightPrice = 0, secondUnitPrice = 0;
								double kilogram = 0;

								if (priceConfig.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).containsKey("city_price") && priceConfig
										.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONObject("city_price").getString("cityname")
										.equals(receiverCity)) {
									JSONArray weightRuleArray = priceConfig.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONObject
											("city_price").getJSONArray("weight");
									for (int i = 0; i < weightRuleArray.size(); i++) {
										SeniorBean.WeightBean weightBean = parseWeightBean(weightRuleArray.getJSONObject(i));
										if (Float.parseFloat(weightBean.getMax()) >= weight && weight >= Float.parseFloat(weightBean.getMin())) {
											kilogram = Math.ceil((weight - Float.parseFloat(weightBean.getFirst().getPer())) / Float.parseFloat(weightBean.getSecond().getPer()));
											secondUnitPrice = Float.parseFloat(weightBean.getSecond().getPrice());
											firstWeightPrice = Float.parseFloat(weightBean.getFirst().getPrice());
											break;
										}
									}
								} else {
									JSONArray weightRuleArray = priceConfig.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(receiverProvince).getJSONArray("weight_price");
									for (int i = 0; i < weightRuleArray.size(); i++) {
										SeniorBean.WeightBean weightBean = parseWeightBean(weightRuleArray.getJSONObject(i));
										if (Float.parseFloat(weightBean.getMax()) >= weight && weight >= Float.parseFloat(weightBean.getMin())) {
											kilogram = Math.ceil((weight - Float.parseFloat(weightBean.getFirst().getPer())) / Float.parseFloat(weightBean.getSecond().getPer()));
											secondUnitPrice = Float.parseFloat(weightBean.getSecond().getPrice());
											firstWeightPrice = Float.parseFloat(weightBean.getFirst().getPrice());
											break;
										}
									}
								}
								totalPrice = secondUnitPrice * kilogram + firstWeightPrice;
							}
							if (totalPrice > 0) {
								logiTotalEdit.setText("" + totalPrice);
							} else {
								logiTotalEdit.setText("");
							}
						} catch (Exception e) {
							ToastUtils.showToast(context, "运费模板异常,无法自动计算运费！");
						}

					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Which side the latest search was for; set just before each search and read when a history
	 * row is tapped. screenLocation is reused for the receiver field's position.
	 */
	private boolean isReceiverSearch = false;
	private int[] screenLocation = new int[2];
	/**
	 * Type "1" searches sender contacts and "2" searches receiver contacts by name, one request
	 * per text change. Code 0 goes to message 7.
	 */
	private void searchAddress(String type, String name) {
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeText(username);
		ExpressApi.getInstance().getLinkmanList(username, token, type, name, new Callback() {
			@Override
			public void execute(int tag, final String content, List<Cookie> responseHeadList) {
				if (tag == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					int code = Integer.parseInt(object.getString("code"));
					final String res = object.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(context, res);
								if (loadingDialog != null) {loadingDialog.dismiss();}
							}
						});
					} else {
						Message msg = new Message();
						if (code == 0) {
							msg.what = 7;
							Bundle bundle = new Bundle();
							bundle.putString("res", res);//返回的字符串
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}

				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	/**
	 * A cancelled result returns at once for every request code, so the camera branch's temp-file
	 * delete runs only for codes other than OK and cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == ocrRequestCode && resultCode == Activity.RESULT_OK) {
			loadingDialog = ExpressApi.createLoadingDialog(context, "正在解析，请稍后...");
			loadingDialog.show();
			// Reads the same file path that was handed to CameraActivity as outputFilePath.
			final String filePath = StorageUtils.getPictureFile(getApplicationContext()).getAbsolutePath();
			Log.d("OCR截图路径：", filePath);
			GeneralBasicParams param = new GeneralBasicParams();
			param.setDetectDirection(true);
			param.setImageFile(new File(filePath));
			OCR.getInstance(context).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
				@Override
				public void onResult(GeneralResult generalresult) {
					handleResult(generalresult);
				}

				private void handleResult(GeneralResult generalresult) {
					loadingDialog.dismiss();
					StringBuilder builder = new StringBuilder();
					// Words are joined with no separator and placed in the intell-input field for
					// the user to submit. Text containing "Open api" is treated as a failure.
					for (WordSimple wordSimple : generalresult.getWordList()) {
						builder.append(wordSimple.getWords());
					}
					if (builder.toString().contains("Open api")) {
						ToastUtils.showToast(context, "解析失败！");
					} else {
						ocrText = builder.toString();
						intellInputEdit.setText(ocrText);
					}
				}

				@Override
				public void onError(OCRError ocrError) {
					if (loadingDialog != null) {loadingDialog.dismiss();}
					ToastUtils.showToast(context, "解析失败！");
				}

			});
		}


		// Expects a res extra with at least three dash-separated parts: "A-B-C" sets receiver
		// province A, city B and area C.
		if (requestCode == 20) {
			String spellAddress = data.getStringExtra("res");
			addressTwoText.setText(spellAddress);
			String[] addressAry = addressTwoText.getText().toString().split("-");
			receiverProvince = addressAry[0];
			receiverCity = addressAry[1];
			receiverArea = addressAry[2];
		}
		// Camera and gallery both decode the image at capturePath into capturedBitmap through
		// CameraImageUtil.decodeBitmapWithinLimit with the argument 1. The gallery path is first
		// resolved from the result intent.
		if (requestCode == cameraRequestCode) {
			if (resultCode == RESULT_OK) {
				ocrText = "";
				loadingDialog = ExpressApi.createLoadingDialog(context, "正在解析图片");
				loadingDialog.show();
				try {
					capturedBitmap = CameraImageUtil.decodeBitmapWithinLimit(capturePath, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				CameraImageUtil.deleteTempImageFile();
			}
		} else if (requestCode == galleryRequestCode) {
			if (resultCode == RESULT_OK) {
				ocrText = "";
				loadingDialog = ExpressApi.createLoadingDialog(context, "正在解析图片");
				loadingDialog.show();
				capturePath = CameraImageUtil.getImagePathFromIntent(this, data);
				try {
					capturedBitmap = CameraImageUtil.decodeBitmapWithinLimit(capturePath, 1);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fills the side recorded by isReceiverSearch from the tapped history row. skipTextChange is
	 * cleared first so setting the name does not start another search.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		skipTextChange = false;
		if (isReceiverSearch) {
			receiveNameEdit.setText(historyAddrList.get(position).getName());
			receivePhoneEdit.setText(historyAddrList.get(position).getPhone());
			receiverProvince = historyAddrList.get(position).getProvince();
			receiverCity = historyAddrList.get(position).getCity();
			receiverArea = historyAddrList.get(position).getArea();
			addressTwoText.setText(receiverProvince + "-" + receiverCity + "-" + receiverArea);
			receiveAddressEdit.setText(historyAddrList.get(position).getAddress());
		} else {
			sendNameEdit.setText(historyAddrList.get(position).getName());
			sendPhoneEdit.setText(historyAddrList.get(position).getPhone());
			senderProvince = historyAddrList.get(position).getProvince();
			senderCity = historyAddrList.get(position).getCity();
			senderArea = historyAddrList.get(position).getArea();
			addressOneText.setText(senderProvince + "-" + senderCity + "-" + senderArea);
			sendAddressEdit.setText(historyAddrList.get(position).getAddress());
		}
		addrHistoryLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard, then builds a new non-cyclic three-level picker on each open,
	 * preselected at pickerProvince, pickerCity and pickerArea. A choice stores the indices and
	 * names for the side in addressPickMode and recomputes the button rule. Only a receiver choice
	 * reprices, because freight depends on the receiver region alone.
	 */
	private void showCityPicker(View v) {

		hideKeyboard(v.getWindowToken());
		cityPicker = new OptionsPickerBuilder(AloneCreatActivity.this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				provinces.get(options1).getPickerViewText();
				//返回的分别是三个级别的选中位置
				String tx = provinces.get(options1).getPickerViewText()
						+ "-" + provinceCities.get(options1).get(option2).getPickerViewText()
						+ "-" + provinceAreas.get(options1).get(option2).get(options3).getPickerViewText();
				if (addressPickMode.equals("1")) {
					senderProvinceIndex = options1;
					senderCityIndex = option2;
					senderAreaIndex = options3;
					senderProvince = provinces.get(options1).getPickerViewText();
					senderCity = provinceCities.get(options1).get(option2).getPickerViewText();
					senderArea = provinceAreas.get(options1).get(option2).get(options3).getPickerViewText();
					addressOneText.setText(tx);
					if (checkRequiredFields() && !TextUtils.isEmpty(receiverProvince)) {
						postButton.setEnabled(true);
						postButton.setBackgroundResource(R.drawable.buttonshape);
						printButton.setEnabled(true);
						printButton.setBackgroundResource(R.drawable.buttonshape);
					} else {
						postButton.setEnabled(false);
						postButton.setBackgroundResource(R.drawable.shape_radius_gray);
						printButton.setEnabled(false);
						printButton.setBackgroundResource(R.drawable.shape_radius_gray);
					}
				} else {
					receiverProvinceIndex = options1;
					receiverCityIndex = option2;
					receiverAreaIndex = options3;
					receiverProvince = provinces.get(options1).getPickerViewText();
					receiverCity = provinceCities.get(options1).get(option2).getPickerViewText();
					receiverArea = provinceAreas.get(options1).get(option2).get(options3).getPickerViewText();
					addressTwoText.setText(tx);
					if (checkRequiredFields() && !TextUtils.isEmpty(senderProvince)) {
						postButton.setEnabled(true);
						postButton.setBackgroundResource(R.drawable.buttonshape);
						printButton.setEnabled(true);
						printButton.setBackgroundResource(R.drawable.buttonshape);
					} else {
						postButton.setEnabled(false);
						postButton.setBackgroundResource(R.drawable.shape_radius_gray);
						printButton.setEnabled(false);
						printButton.setBackgroundResource(R.drawable.shape_radius_gray);
					}
					// re-trigger the freight calculation for the new receiver address
					goodsWeightEdit.setText(goodsWeightEdit.getText().toString());
				}
			}
		}).setCyclic(false, false, false).setSelectOptions(pickerProvince, pickerCity, pickerArea)
				.build();
		// The three lists must stay index-aligned as parseProvinceJson builds them, or a selection
		// maps to the wrong city or area.
		cityPicker.setPicker(provinces, provinceCities, provinceAreas);
	}


	/**
	 * Shares historyAddrList by reference, so message 7's in-place refill plus
	 * notifyDataSetChanged updates the rows. Rows reuse their view holder and show province, city,
	 * area and address joined without spaces.
	 */
	private class HistoryAdapter extends BaseAdapter {

		private List<HistoryAddrBean> infos;

		public HistoryAdapter(List<HistoryAddrBean> infos) {
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryAdapter.ViewHolder holder;
			if (convertView == null) {
				holder = new HistoryAdapter.ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.his_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_his_name);
				holder.phoneText = (TextView) convertView.findViewById(R.id.tv_his_phone);
				holder.addrText = (TextView) convertView.findViewById(R.id.tv_his_addr);
				convertView.setTag(holder);
			} else {
				holder = (HistoryAdapter.ViewHolder) convertView.getTag();
			}
			HistoryAddrBean info = infos.get(position);
			holder.nameText.setText(info.getName());
			holder.phoneText.setText(info.getPhone());
			holder.addrText.setText(info.getProvince() + info.getCity() + info.getArea() + info.getAddress());
			return convertView;
		}

		class ViewHolder {
			TextView nameText, phoneText, addrText;
		}
	}

	private boolean isOutsideEditText(View v, MotionEvent event) {
		if ((v != null) && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationOnScreen(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !((event.getRawX() > left) && (event.getRawX() < right) && (event.getRawY() > top) && (event
					.getRawY() < bottom));
		} else {
			return false;
		}
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}

	/**
	 * A null token, as for a view not attached to a window, is ignored.
	 */
	private void hideKeyboard(IBinder iBinder) {
		if (iBinder != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void hideKeyboardCompat(IBinder iBinder) {
		if (iBinder != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(iBinder, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Lists shippers from sheetDataList. A pick sets shipperCode, shows the receipt-count row only
	 * for SURE and displays the shipper name.
	 */
	private void showLogiChoiceDialog() {
		ListView logiChoiceList = (ListView) logiChoiceView.findViewById(R.id.lv_cheet_choice);
		logiChoiceView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismiss(logiChoiceView);
			}
		});
		logiChoiceList.setAdapter(new ShipperAdapter(sheetDataList));
		logiChoiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shipperCode = sheetDataList.get(position).getShipper_code();
				if (shipperCode.equals("SURE")) {
					receiptTotalLayout.setVisibility(View.VISIBLE);
				} else {
					receiptTotalLayout.setVisibility(View.GONE);
				}
				logiNorText.setText(sheetDataList.get(position).getShipper_name());
				PopupUtils.dismiss(logiChoiceView);
				// re-trigger the freight calculation for the new shipper
				goodsWeightEdit.setText(goodsWeightEdit.getText().toString());
			}
		});
	}

	/**
	 * Shows one shipper name per row with a reused view holder; its list is the same object as
	 * sheetDataList.
	 */
	private class ShipperAdapter extends BaseAdapter {
		private List<SheeetDataBean> infos;

		public ShipperAdapter(List<SheeetDataBean> infos) {
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
				holder.shipName = (TextView) convertView.findViewById(R.id.tv_items);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SheeetDataBean info = infos.get(position);
			holder.shipName.setText(info.getShipper_name());
			return convertView;
		}

		class ViewHolder {
			TextView shipName;
		}
	}
}
