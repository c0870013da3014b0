/*
 * Lists the user's shipping orders page by page and prints their waybills over Bluetooth, one at a
 * time or as a batch. Each network call goes through ExpressApi with a callback that turns the
 * reply's code into a numbered Message for the shared handler, and that handler updates the list,
 * shows dialogs and drives printing on the main thread. A print run keeps parallel lists of order
 * ids and states plus printIndex: printNext requests one order, and the reply is rendered either
 * by template in a WebView or as decoded CPCL commands. Each finished order advances printIndex
 * and calls printNext again until the list is used up. The public static selectMode and
 * needRefresh flags hold select-mode and reload state at class level.
 */
package com.zalvenor.www;

import HPRTAndroidSDKA300.PrinterHelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.OrderAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.OrderTotalBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.printer.BluetoothPrinter;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.GzipUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qr.printer.QrPrinter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

/**
 * The activity is its own listener for button clicks, row clicks and long clicks, the tab
 * RadioGroup and the pull list's refresh and load-more callbacks, so all UI reactions meet in this
 * one object and its handler.
 */
public class MyOrderActivity extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener,
		PullListView.ListViewListener {
	private Context context;
	/**
	 * When true, loadOrders skips the loading dialog; onRefresh and onLoadMore set it before every
	 * load, so pull gestures and reloads run without a dialog.
	 */
	private boolean silentLoad = false;
	private RelativeLayout headLayout;
	private TitlePopup titlePopup;
	private TextView createOrderText, printMessageText, scanOrderText,
			invitationText, printingText;
	private ImageView headButton;
	private LinearLayout bottomLayout, cancelLayout, printLayout,
			topContainer, headContainer;
	private CheckBox checkAll;
	private TextView orderChoiceText;
	private PullListView orderListView;
	private OrderAdapter orderAdapter;
	private LinearLayout searchLayout;
	/**
	 * One-based page number of the last list request; onRefresh resets it to 1 and onLoadMore
	 * raises it, so the first load-more after a refresh asks for page 2.
	 */
	private int pageNum = 1;
	/**
	 * Static, so it is shared by every instance and read by the adapter constructor; leaving
	 * select mode, finishing a print run and onDestroy all reset it to false.
	 */
	public static boolean selectMode = false;
	/**
	 * Read by onResume to decide whether to reload page 1; printNext sets it when a run ends,
	 * while opening an order's details or sharing clears it so coming back does not reload.
	 */
	public static boolean needRefresh = false;
	private Dialog progressDialog = null;
	private List<OrderBean> orders = new ArrayList<>();
	/**
	 * printIds and printStates are parallel: entry i of each describes the i-th order of the
	 * current print run, and printNext reads both at printIndex, so they must always be filled
	 * together.
	 */
	private List<String> printIds = new ArrayList<>();
	private List<String> printStates = new ArrayList<>();
	/**
	 * Document ids collected by case 15 and handed to the task screen; single-order print clears
	 * it.
	 */
	private List<String> taskIds = new ArrayList<>();
	/**
	 * Filled by case 11 from the server, shown in the logistics choice popup and passed to the
	 * create-order screen as a Serializable.
	 */
	private List<SheeetDataBean> sheetList = new ArrayList<>();
	// 再来一单列表
	private ArrayList<OrderBean> reorderList = new ArrayList<>();
	private QrPrinter qrPrinter = new QrPrinter();
	/**
	 * currentId is the id of the order printing now or picked last; shipperName is set when a
	 * company is picked and written into that order by case 12.
	 */
	private String shipperName, currentId = "";
	/**
	 * Index into orders shared by changeShipper and case 12, so both act on the same row.
	 */
	private int selectedPosition;
	private View printTipView, choiceView;
	private ListView choiceListView;
	private RadioGroup stateGroup;
	private RadioButton topLeftRadio, secondRadio, middleRadio,rightRadio;
	/**
	 * Codes used below: 0 ready, 2 out of paper, 6 cover or label bay open; any other value sends
	 * the user to printer management. The field keeps its value between checks.
	 */
	private int printerStatus = -1;// 打印机状态异常标示
	private KDGApplication app;
	private DisplayImageOptions imageOptions;
	private zp_cpcl_BluetoothPrinter cpclPrinter = new zp_cpcl_BluetoothPrinter(
			this);// 芝柯打印机
	private WebView webView;
	private BluetoothPrinter printerHelper = null;
	private static PrinterHelper printerSdk = new PrinterHelper();
	private Bitmap bitmap = null;
	/**
	 * Saved when scrolling comes to rest and restored in onResume, so the list returns to the same
	 * row.
	 */
	private int firstVisiblePosition;
	/**
	 * Updated only by bluetoothReceiver from connection-state broadcasts.
	 */
	private boolean btConnected = true;

	private ShareAction shareAction = null;
	private String shareTitle = "";
	/**
	 * An empty shareUrl means share info has not been fetched yet; the invitation button requests
	 * it in that case.
	 */
	private String shareUrl = "";
	private String shareImg = "";
	private String shareDesc = "";
	private String orderType = "2";

	/**
	 * Tracks the Bluetooth link from ACTION_CONNECTION_STATE_CHANGED broadcasts registered in
	 * onCreate. The extra defaults to 0, which equals STATE_DISCONNECTED, so a broadcast lacking
	 * it marks the link down; the connecting and disconnecting states leave btConnected unchanged.
	 */
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				intent.getAction();

				int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
				if (state == BluetoothAdapter.STATE_CONNECTED) {
					btConnected = true;
				}

				if (state == BluetoothAdapter.STATE_DISCONNECTED) {
					btConnected = false;
				}
			} catch (Exception e) {
				Log.e("HPRTSDKSample", "Activity_Main --> mUsbReceiver " + e.getMessage());
			}
		}
	};
	private BluetoothAdapter bluetoothAdapter;
	private static final String TAG = "com.HPRTSDKSample";
	public BluetoothAdapter discoveryAdapter;
	private PendingIntent pendingIntent;
	/**
	 * Built as a field while the activity is constructed on the main thread, so every message runs
	 * on the UI thread; network callbacks and the OrderAdapter, which receives this handler, hand
	 * their results to it as numbered messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message first closes whichever loading dialog is current, so a reply closes the
			// dialog its request opened.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// These values arrive as the raw status of a failed request; they only end the
			// pull-refresh and load-more animations and skip the switch.
			if (msg.what == -3
					|| msg.what == -2
					|| msg.what == -1) {
				orderListView.stopRefresh();
				orderListView.stopLoadMore(true);
				return;
			}
			switch (msg.what) {
				case 1:
					// info holds an array of groups, each with a count, a send_time and a data
					// array of orders; the loops flatten every group into single OrderBeans
					// carrying their group's count and send time. Example: groups of 3 and 2
					// orders give 5 beans.
					String s1 = msg.getData().getString("res");
					String pagenum = msg.getData().getString("pagenum");
					Log.e("列表数据-----", s1);
					JSONArray parseArray = JSONArray.parseArray(s1);
					List<OrderBean> lists = new ArrayList<>();
					lists.clear();
					if (parseArray.size() > 0) {
						for (int i1 = 0; i1 < parseArray.size(); i1++) {
							OrderTotalBean orderTotalBean = parseOrderTotal(parseArray.getJSONObject(i1));
							JSONArray data = orderTotalBean.getData();
							for (int i = 0; i < data.size(); i++) {
								OrderBean orderBean = parseOrderBean(data.getJSONObject(i), Integer.parseInt(orderTotalBean.getCount()), orderTotalBean.getSend_time());
								lists.add(orderBean);
							}
						}
					}

					// Page "1" replaces the list and rebuilds the adapter so it takes up the
					// current selectMode and tab; later pages are appended, and an empty later
					// page passes true to stopLoadMore.
					if (pagenum.equals("1")) {// 第一次请求数据
						orders.clear();
						orders.addAll(lists);
						orderAdapter = new OrderAdapter(context, orders, handler,
								selectMode, false, AppConfig.defaultTab);
						orderListView.setAdapter(orderAdapter);
						orderListView.stopRefresh();
						orderListView.setFirstPage(true);
					} else {
						orders.addAll(lists);
						orderAdapter.notifyDataSetChanged();
						orderListView.stopLoadMore((lists.size() == 0 ? true : false));
						orderListView.setFirstPage(false);// 第二页（新一页）数据
					}
					// 全选显示全选状态
					if (selectMode) {
						orderAdapter.selectAll();
					}

					break;

				case 2:// 请重新登录
					ToastUtils.showToast(context, "请重新登录!");
					ToastUtils.startActivity(context, LoginActivity.class);
					finish();
					break;

				case 3:
					ToastUtils.showToast(context, "绑定单子面单后方可使用！");
					ToastUtils.toActivity(context, FaceSetAct.class);
					break;
				case 4:// 跟踪与打印
					// arg1 indexes orders and arg2 picks the action: 2 opens tracking with the
					// shipper code and waybill number; any other value prints this single order as
					// a one-item run.
					currentId = orders.get(msg.arg1).getId();
					taskIds.clear();
					if (msg.arg2 == 2) {
						Intent intentTrace = new Intent(context,
								LogisticsActivity.class);
						intentTrace.putExtra("name",
								orders.get(msg.arg1).getShipper_code());
						intentTrace.putExtra("code",
								orders.get(msg.arg1).getShipper_code());
						intentTrace.putExtra("click", "1");
						intentTrace.putExtra("logiCode",orders.get(msg.arg1).getLogistic_code() );
						startActivity(intentTrace);
					} else {
						batchPrinting = true;
						printIndex = 0;
						printIds.clear();
						printIds.add(currentId);
						printStates.clear();
						printStates.add(orders.get(msg.arg1).getState());
						// 读取最近使用的蓝牙名称
						String	pName = PreferenceUtils.getString2(PreferenceUtils.getString2(
											"bt_address", "")
											+ "name", "");
						// The printer family is chosen by tests on the saved name, in this order.
						// For example "QR380A" passes the equality test here and uses the SDK
						// status read, while "QR380A-2" fails it and reaches the QR branch. A name
						// matching no branch keeps printerStatus from the last check.
						if (pName.contains("JLP")
								|| pName.contains("EXP")) {
							printerHelper = app.uploadService;
							if (printerHelper != null) {
								// The checkStatus result gives ready or not ready; the
								// label-remaining and no-paper flags are read afterwards and
								// override it, with label-remaining tested first.
								boolean ret = printerHelper.checkStatus(3000);
								if (ret) {
									printerStatus = 0;
								} else {
									printerStatus = -1;
								}
								if (printerHelper.isLabelRemain) {
									printerStatus = 6;
								} else if (printerHelper.isNoPaper) {
									printerStatus = 2;
								}
							}
						} else if (pName.contains("HM-")
								|| pName.equals("QR380A")
								|| pName.contains("KM-")
								|| pName.contains("BTP-")) {
							try {
								// Reads and discards buffered replies while ReadData returns more
								// than one byte, so getstatus then reports the current state; any
								// exception counts as not ready.
								while (PrinterHelper.ReadData(1).length > 1) {
								}
								printerStatus = PrinterHelper.getstatus();
							} catch (Exception e) {
								printerStatus = -1;
								e.printStackTrace();
							}
						} else if (pName.contains("QR-386A")
								|| pName.contains("QR380A-")) {
							qrPrinter = app.qrScanner;
							if (qrPrinter.isConnected()) {
								// Status strings other than these three leave printerStatus at
								// its previous value. A disconnected printer sets it to -1.
								switch (qrPrinter.getStatus()) {
									case "OK":
										printerStatus = 0;
										break;
									case "NoPaper":// 缺纸
										printerStatus = 2;
										break;
									case "CoverOpened":// 标签仓为开
										printerStatus = 6;
										break;
								}
							} else {
								printerStatus = -1;
							}
						} else if (pName.contains("XT")
								|| PrintUtils.ZK.contains(pName)) {
							cpclPrinter = app.printer;
							try {
								// printerStatus() runs before GetStatus is read. The printer's
								// codes are remapped to this screen's codes: 1 to 2, 2 to 6, 0 to
								// 0 and -1 to -1, and any other value leaves printerStatus
								// unchanged.
								cpclPrinter.printerStatus();
								int status = cpclPrinter.GetStatus();
								switch (status) {
									case 1:
										printerStatus = 2;
										break;
									case 2:
										printerStatus = 6;
										break;
									case 0:
										printerStatus = 0;
										break;
									case -1:
										printerStatus = -1;
										break;
									default:
										break;
								}
							} catch (Exception e) {
								printerStatus = -1;
								e.printStackTrace();
							}
						}
						// Only status 0 starts printing; -1 or an unmapped value opens printer
						// management so the user can connect a printer.
						if (printerStatus == 0) {
							startBatchPrint();
						} else if (printerStatus == 2) {
							ToastUtils.showToast(context, "打印机缺纸！");
						} else if (printerStatus == 6) {
							ToastUtils.showToast(context, "纸仓未关闭！");
						} else {
							ToastUtils.toActivity(context, PrintMangerActivity.class);
						}
					}
					break;

				case 5:// 打电话
					// Copied to a final local because the sheet's listeners run later and read it
					// from there.
					final int callIndex = msg.arg1;
					new ActionSheetDialog(context).builder().setCancelable(true)
							.setCanceledOnTouchOutside(true)
							.addSheetItem("打电话", ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											PhoneUtils.call(
													MyOrderActivity.this,
													orders.get(callIndex)
															.getSend_phone());
										}
									})
							.addSheetItem("发短信", ActionSheetDialog.SheetItemColor.Blue,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											Intent sendIntent = new Intent();
											sendIntent
													.setAction("android.intent.action.SENDTO");
											sendIntent.setData(Uri
													.parse("smsto:"
															+ orders.get(
																	callIndex)
																	.getSend_phone()));
											context.startActivity(sendIntent);
										}
									}).show();
					break;

				case 6:// 删除
					ToastUtils.showToast(context, "删除成功");
					// position is the orders index captured when deleteOrder was called; removing
					// it shifts each later row down by one.
					orders.remove(msg.getData().getInt("position"));
					orderAdapter.notifyDataSetChanged();
					break;

				case 7:
					String oId = orders.get(msg.arg1).getId();
					// arg1 indexes orders; submitOrder reports success as case 14, which reloads
					// the list.
					submitOrder(oId);
					break;

				case 8:
					// The print area's height comes from the bitmap's pixel height; the other
					// arguments are fixed strings.
					int height = bitmap.getHeight();
					try {
						PrinterHelper.printAreaSize("0", "203", "203", "" + height, "1");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case 9:
					// Counts checked rows; the select-all box is ticked only when every row is
					// checked. Example: 3 of 5 checked clears it and shows 3 selected, and an
					// empty list gives 0 of 0, which ticks it.
					int i2 = 0;
					for (int i = 0; i < orders.size(); i++) {
						if (orders.get(i).isCheck()) {
							i2++;
						}
					}
					if (i2 == orders.size()) {
						checkAll.setChecked(true);
					} else {
						checkAll.setChecked(false);
					}
					orderAdapter.notifyDataSetChanged();
					orderChoiceText.setText("已选中 " + i2 + " 条");
					break;
				case 10:
					// info holds one entry per label of this order, each with a contents array.
					// labelIndex restarts at 0, and PrintUtils.parsejson is given the first
					// label's contents before the page is loaded.
					String s2 = msg.getData().getString("res");
					JSONArray jsonArray1 = JSON.parseArray(s2);
					printLabels = jsonArray1;
					labelIndex = 0;
					if (jsonArray1.size() > 0) {
						JSONObject jsonObject3 = JSON.parseObject(jsonArray1.get(0).toString());
						JSONArray contents = jsonObject3.getJSONArray("contents");
						String json = contents.toJSONString();
						PrintUtils.parsejson(json);

						// A new load of the page cancels the one before it, so only the first
						// label is loaded here; case 100 loads each next one from printLabels.
						// This case does not change printIndex.
						webView.getSettings().setJavaScriptEnabled(true);
						webView.loadUrl("file:///android_asset/ejs/index.html?");
						webView.addJavascriptInterface(new PrintUtils.WebPrintBridge(handler, false), "jsinterface");
					}
					break;
				case 11:
					String res = msg.getData().getString("res");
					// An empty reply shows a toast and leaves the list empty; otherwise each entry
					// is parsed into a SheeetDataBean. The popup opens in both cases.
					sheetList.clear();
					if (res.equals("")) {
						ToastUtils.showToast(context, "没有任何数据");
					} else {
						JSONArray jsonArray = JSON.parseArray(res);
						for (int i = 0; i < jsonArray.size(); i++) {
							SheeetDataBean sheetData = parseSheet(jsonArray
									.getJSONObject(i));
							sheetList.add(sheetData);
						}
					}
					choiceView = LayoutInflater.from(context).inflate(
							R.layout.choice_logi_layout, null);
					PopupUtils.show(MyOrderActivity.this, choiceView);
					showLogisticsChoice();
					break;
				case 12:
					PopupUtils.dismiss(choiceView);
					// shipperName was set in the item click right after changeShipper started;
					// this message runs later on the same thread, so it already holds the picked
					// name.
					orders.get(selectedPosition).setShipper_name(shipperName);
					orderAdapter.notifyDataSetChanged();
					ToastUtils.showToast(context, "修改成功");
					break;
				case 14:// 下单成功
					// A successful submitOrder or submitReorder lands here and reloads page 1.
					onRefresh();
					break;
				case 15:
					String results = msg.getData().getString("res");
					JSONArray jsonArrays = JSON.parseArray(results);
					taskIds.clear();
					// For each document the first contents entry must hold a data object; only
					// then is documentID read, and on a JSONException docID stays empty and is
					// still stored. Each document goes into the task database with state 0, and
					// the ids go to the task screen with flag "0".
					for (int j = 0; j < jsonArrays.size(); j++) {
						JSONObject jsonObject3 = JSON.parseObject(jsonArrays.get(j)
								.toString());
						JSONArray arrays = jsonObject3.getJSONArray("contents");
						String jsons = arrays.toJSONString();
						org.json.JSONArray jsonObjects = new org.json.JSONArray(
								jsonObject3.getJSONArray("contents"));
						org.json.JSONObject job = jsonObjects.optJSONObject(0);
						String docID = "";
						try {
							job.getJSONObject("data");
							docID = jsonObject3.getString("documentID");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						taskIds.add(docID);
						KDGApplication.taskDb.open();
						KDGApplication.taskDb.insertTask(docID, jsons, 0);
					}
					Intent taskIntent = new Intent(context,
							TaskMangerActivity.class);
					taskIntent.putExtra("flag", "0");
					taskIntent.putStringArrayListExtra("idarr",
							(ArrayList<String>) taskIds);
					startActivity(taskIntent);
					break;
				case 16:// 分享信息
					String jsons = msg.getData().getString("res");
					// The fetched share fields are kept so later taps on the invitation button
					// share without another request.
					JSONObject parseObject = JSON.parseObject(jsons);
					shareTitle = parseObject.getString("share_title");
					shareDesc = parseObject.getString("share_desc");
					shareUrl = parseObject.getString("share_url");
					shareImg = parseObject.getString("share_img");
					shareOrder(MyOrderActivity.this, shareTitle, shareImg, shareUrl, shareDesc);
					break;
				case 17:// 授权失效
					// res is the authorization URL here; the OK button opens it in the web screen
					// with type "10".
					final String authUrl = msg.getData().getString("res");
					final View tipView = LayoutInflater.from(context).inflate(
							R.layout.del_conf_window, null);
					PopupUtils.show(MyOrderActivity.this, tipView);
					((TextView) tipView.findViewById(R.id.tv_tip_title))
							.setText("授权失效");
					((TextView) tipView.findViewById(R.id.tv_tip_msg))
							.setText("淘宝授权失效，是否重新授权？");
					tipView.findViewById(R.id.bt_del_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PopupUtils.dismiss(tipView);
								}
							});
					tipView.findViewById(R.id.bt_del_ok).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent authIntent = new Intent(context,
											BasewebActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("title", "淘宝授权");
									bundle.putString("pic", "");
									bundle.putString("type", "10");
									bundle.putString("shareurl", "");
									bundle.putString("intro", "");
									authIntent.putExtra("url", authUrl);
									authIntent.putExtras(bundle);
									startActivity(authIntent);
								}
							});
					break;
				case 101:
					// CPCL 指令打印
					String newJson = msg.getData().getString("res");
					// Each entry has cmd_content and cmd_encoding: "urlencode" is URL-decoded,
					// "gzip" is Base64-decoded then gunzipped, and anything else is plain Base64
					// with NO_WRAP. Every block is sent to the printer, but the order counts once:
					// printIndex moves on by one and printNext requests the next order.
					JSONArray jsonArray3 = JSON.parseArray(newJson);
					for (int i = 0; i < jsonArray3.size(); i++) {
						JSONObject contentData = jsonArray3.getJSONObject(i);
						String cmd_content = contentData.getString("cmd_content");
						String cmd_encoding = contentData
								.getString("cmd_encoding");// 编码方式
						if (cmd_encoding.equals("urlencode")) {
							cmd_content = URLDecoder.decode(cmd_content);
						} else if (cmd_encoding.equals("gzip")) {
							cmd_content = GzipUtils
									.decodeBase64Gunzip(cmd_content);
							try {
								cmd_content = new String(
										cmd_content.getBytes("utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							cmd_content = new String(Base64.decode(
									cmd_content, Base64.NO_WRAP));
						}
						PrintUtils.print_cpcl(cmd_content);
						// printIndex is zero-based, so the second order of a run shows as number
						// 2.
						printingText.setText("正在打印第 " + (printIndex + 1) + " 单");
					}
					printIndex += 1;
					printNext();
					break;
				case 100:
					// 模板打印
					JSONObject jobj = JSON.parseObject(msg.getData().getString(
							"res"));
					// Code "0" means the page rendered the label; any other code shows the decoded
					// info as a toast, and the run still moves on.
					String status = jobj.getString("code");
					String customTpl = jobj.getString("cus_tpl");
					String tpl_height = jobj.getString("height");
					if (status.equals("0")) {
						JSONObject infoData = JSON
								.parseObject(jobj.getString("info"));
						// The template arrives HTML-escaped. Only &lt;, &gt; and &#34; are turned
						// back into characters before it is parsed.
						String initJson = StringUtils.decode(infoData
								.getString("tpl"));
						initJson = initJson.replace("&lt;", "<");
						initJson = initJson.replace("&gt;", ">");
						initJson = initJson.replace("&#34;", "\"");
						String test = StringUtils.decode(customTpl);
						// An empty custom template prints the standard template alone; otherwise
						// the custom template, its height and the standard template all go to
						// testGetRoot.
						if (TextUtils.isEmpty(test)) {
							PrintUtils.testGetRoot(initJson, false, false);
						} else {
							PrintUtils.testGetRoot(test, tpl_height, initJson,
									false, false);
						}
						printingText.setText("正在打印第 " + (printIndex + 1) + " 单");
					} else {
						ToastUtils.showToast(context, StringUtils.decode(jobj
								.getString("info")));
					}
					// The order's next label, if any, is loaded before the index moves on.
					if (++labelIndex < printLabels.size()) {
						PrintUtils.parsejson(printLabels.getJSONObject(labelIndex).getJSONArray("contents").toJSONString());
						webView.loadUrl("file:///android_asset/ejs/index.html?");
						break;
					}
					printIndex += 1;
					printNext();
					break;
				default:
					break;
			}
		}

	};
	/**
	 * Zero-based position in printIds of the order printing now; every code path that starts a run
	 * resets it to 0 first.
	 */
	private int printIndex = 0;
	/**
	 * The labels of the order being printed by template, and the one the page renders now.
	 */
	private JSONArray printLabels;
	private int labelIndex = 0;
	/**
	 * Set to true whenever a run starts, from either a single-order print or a batch print.
	 */
	private boolean batchPrinting = false;

	/**
	 * Submits one order by id. Status -1 is the branch that reads a reply body: code below 0 shows
	 * info and closes the dialog, 0 becomes case 14 to reload, and 2 becomes case 2 for login. Any
	 * other status is forwarded unchanged as the message what.
	 */
	private void submitOrder(String orderId) {
		progressDialog = ExpressApi.createLoadingDialog(context,
				"正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		new Gson();
		ExpressApi.getInstance().submitOrder(username, token,
				orderId, new OkHttpDns.Callback() {
					@Override
					public void execute(int status, String body, List<Cookie> list) {
						if (status == -1) {
							System.out.println(body);
							JSONObject jsonObject;
							jsonObject = JSON.parseObject(body);
							int result = Integer.parseInt(jsonObject
									.getString("code"));
							final String info = jsonObject.getString("info");
							if (result < 0) {
								handler.post(new Runnable() {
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
							Message message = new Message();
							if (result == 0) {// 订单提交成功
								message.what = 14;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
							} else if (result == 2) {
								message.what = 2;
								handler.sendMessage(message);
							}
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}, MyOrderActivity.this);
	}

	/**
	 * data is read as text and parsed again, which handles it whether the reply nests an array or
	 * a string holding one.
	 */
	private OrderTotalBean parseOrderTotal(JSONObject jsonObject) {
		OrderTotalBean orderBean = new OrderTotalBean();
		orderBean.setCount(jsonObject.getString("count"));
		orderBean.setSend_time(jsonObject.getString("send_time"));
		JSONArray jsonArray = JSON.parseArray(jsonObject.getString("data"));
		orderBean.setData(jsonArray);
		return orderBean;
	}


    /**
     * Shows each logistics company's name in the choice popup. It keeps the list it was given, and
     * its ViewHolder is stored with setTag so recycled rows skip findViewById.
     */
    private class SheetAdapter extends BaseAdapter {
		private List<SheeetDataBean> sheets;
		public SheetAdapter(List<SheeetDataBean> sheets2) {
			sheets = sheets2;
		}
		@Override
		public int getCount() {
			return sheets.size();
		}
		@Override
		public Object getItem(int position) {
			return sheets.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
				holder.nameView = (TextView) convertView .findViewById(R.id.tv_items);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(sheets.get(position).getShipper_name());
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
		}
	}

	/**
	 * Needs choiceView inflated and sheetList filled first, as case 11 does. Tapping a row asks
	 * the server to switch that order's shipper and closes the popup; the back button only closes
	 * it.
	 */
	private void showLogisticsChoice() {
		choiceListView = (ListView) choiceView.findViewById(R.id.lv_cheet_choice);
		choiceView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(choiceView);
            }
        });
		SheetAdapter sheetAdapter = new SheetAdapter(sheetList);
		choiceListView.setAdapter(sheetAdapter);
		choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				changeShipper(sheetList.get(position).getShipper_code());
				shipperName = sheetList.get(position).getShipper_name();
				PopupUtils.dismiss(choiceView);
			}
		});
	}

	/**
	 * Changes the shipper of the order at selectedPosition. Code 0 becomes case 12; below 0 shows
	 * info and closes the dialog; any status other than -1 is forwarded as the message what.
	 */
	private void changeShipper(String shipperCode) {
		progressDialog = ExpressApi.createLoadingDialog(this,
				"正在请求，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().changeShipper(username, token,
				orders.get(selectedPosition).getId(), shipperCode,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int status, String body, List<Cookie> list) {
						if (status == -1) {
							System.out.println(body);
							JSONObject jsonObject;
							jsonObject = JSON.parseObject(body);
							int result = Integer.parseInt(jsonObject.getString("code"));
							final String info = jsonObject.getString("info");
							if (result < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.showToast(context, info);
										progressDialog.dismiss();
									}
								});
								return;
							}
							Message message = new Message();
							if (result == 0) {
								message.what = 12;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
							}
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}, MyOrderActivity.this);
	}

	/**
	 * Shows the progress popup and takes its WebView before the first request, since case 10 loads
	 * template pages into webView. Callers must fill printIds and printStates and reset printIndex
	 * first.
	 */
	private void startBatchPrint() {
		printTipView = LayoutInflater.from(context).inflate(
				R.layout.print_tip_layout, null);
		PopupUtils.show(this, printTipView);
		webView = (WebView) printTipView.findViewById(R.id.web_tpl);
		showPrintTip(printIds.size());
		printNext();
	}

	/**
	 * Requests the order at printIndex with its state. Once the index passes the end, for example
	 * reaching 2 in a two-order run, it reports completion, sets needRefresh and calls onResume
	 * directly to reload page 1, then restores normal mode just as the cancel button does.
	 */
	private void printNext() {
		if (printIndex < printIds.size()) {
			currentId = printIds.get(printIndex);
			String printState = printStates.get(printIndex);
			printOrder(currentId, printState);
		} else {
			// 打印完成
			ToastUtils.showToast(context, "打印完成！");
			PopupUtils.dismiss(printTipView);
			needRefresh = true;
			onResume();
			headLayout.setVisibility(View.GONE);
			topContainer.setVisibility(View.VISIBLE);
			headContainer.setVisibility(View.VISIBLE);
			orderListView.setPullRefreshEnable(true);
			orderListView.setPullLoadEnable(true);
			orderListView.setListViewListener(this);
			bottomLayout.setVisibility(View.GONE);
			orderChoiceText.setVisibility(View.GONE);
			searchLayout.setVisibility(View.VISIBLE);
			headButton.setEnabled(true);
			selectMode = false;
			orderAdapter.setEditable(false);
			orderAdapter.deselectAll();
		}
	}

	/**
	 * PreferenceUtils is set up before initViews because checking the saved tab's radio button
	 * there can start a load that reads the stored login. enableBluetooth may block for half a
	 * second here, and the scroll listener saves the top row whenever scrolling stops.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		context = MyOrderActivity.this;
		PrintUtils.getInstance(this);
		PreferenceUtils.getInstance(this.context);
		initViews();
		imageOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
		app = (KDGApplication) this.getApplication();
		/*
		 * 注册设备的 断开和连接状态广播
		 */
		pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED), 0);
		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		registerReceiver(bluetoothReceiver, filter);
		enableBluetooth();
		orderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					firstVisiblePosition = orderListView
							.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Reloads page 1 only when needRefresh is set; the flag is not cleared here, so later resumes
	 * reload as well until a row click or a share clears it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			pageNum = 1;
			loadOrders(AppConfig.defaultTab, pageNum);
		}
		if (firstVisiblePosition != 0) {
			orderListView.setSelection(firstVisiblePosition);
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Resets the static selectMode so the next instance starts in normal mode, unregisters the
	 * receiver registered in onCreate and releases the share API.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		selectMode = false;
		if (discoveryAdapter != null) {
			discoveryAdapter.cancelDiscovery();
		}
		unregisterReceiver(bluetoothReceiver);
		UMShareAPI.get(this).release();
	}

	/**
	 * Returns true at once if Bluetooth is on. Otherwise it asks the adapter to enable, waits 500
	 * ms on the calling thread and reports whether Bluetooth is on by then; a device with no
	 * adapter logs and returns false.
	 */
	private boolean enableBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.isEnabled()) {
				return true;
			}
			bluetoothAdapter.enable();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (bluetoothAdapter.isEnabled()) {
				Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
				return true;
			}
		} else {
			Log.d("HPRTSDKSample", "Activity_Main --> EnableBluetooth "
					+ "Bluetooth Adapter is null.");
		}
		return false;
	}

	/**
	 * state is the tab code and the empty strings fill the remaining filters. Code 0 becomes case
	 * 1 tagged with the page number, which case 1 uses to replace or append; the other bundle keys
	 * are not read by case 1.
	 */
	private void loadOrders(final String state, final int pagenum) {
		if (!silentLoad) {
			progressDialog = ExpressApi.createLoadingDialog(context,
					"正在请求，请稍后...");
			progressDialog.show();
		}
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().getOrderList(username, token, state,
				pagenum, "", "","", "", new OkHttpDns.Callback() {
					@Override
					public void execute(int status, String body, List<Cookie> list) {
						if (status == -1) {
							System.out.println(body);
							JSONObject jsonObject;
							jsonObject = JSON.parseObject(body);
							int result = Integer.parseInt(jsonObject
									.getString("code"));
							final String info = jsonObject.getString("info");
							if (result < 0) {
								handler.post(new Runnable() {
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
							Message message = new Message();
							if (result == 0) {
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								bundle.putString("pagenum", String.valueOf(pagenum));
								bundle.putString("kdg_id", jsonObject.getString("kdg_id"));
								bundle.putString("untreated", jsonObject.getString("untreated"));
								bundle.putString("processed", jsonObject.getString("processed"));
								bundle.putString("whole", jsonObject.getString("whole"));
								message.setData(bundle);
								handler.sendMessage(message);
							} else if (result == 2) {
								message.what = 2;
								handler.sendMessage(message);
							}
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}, MyOrderActivity.this);
	}

	/**
	 * Binds views and listeners. The header layout mhead holds the search and shortcut buttons and
	 * is added to the list, and the adapter starts on the shared, empty orders list.
	 */
	private void initViews() {
		topContainer = (LinearLayout) findViewById(R.id.ll_top_container);
		headLayout = (RelativeLayout) findViewById(R.id.include_head);
		topContainer.setVisibility(View.VISIBLE);
		headLayout.setVisibility(View.GONE);
		View headimg = findViewById(R.id.headimg);
		headimg.setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("选择订单");
		findViewById(R.id.iv_back).setOnClickListener(this);
		headButton = (ImageView) findViewById(R.id.iv_headbutton);
		headButton.setOnClickListener(this);
		orderChoiceText = (TextView) findViewById(R.id.tv_order_choice);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_order_bottom);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancle);
		cancelLayout.setOnClickListener(this);

		printLayout = (LinearLayout) findViewById(R.id.ll_print);
		printLayout.setOnClickListener(this);
		checkAll = (CheckBox) findViewById(R.id.cb_check_all);
		checkAll.setOnClickListener(this);
		stateGroup = (RadioGroup) findViewById(R.id.rg_state);
		stateGroup.setOnCheckedChangeListener(this);
		topLeftRadio = (RadioButton) findViewById(R.id.rb_cale_top_left);
		secondRadio = (RadioButton) findViewById(R.id.rb_cale_top_left_1);
		middleRadio = (RadioButton) findViewById(R.id.rb_cale_top_middle);
		rightRadio = (RadioButton) findViewById(R.id.rb_cale_top_right);
		View mhead = LayoutInflater.from(context).inflate(
				R.layout.head_viewlayout, null);
		searchLayout = (LinearLayout) mhead.findViewById(R.id.ll_search);
		headContainer = (LinearLayout) mhead.findViewById(R.id.ll_head);
		mhead.findViewById(R.id.tv_search).setOnClickListener(this);
		createOrderText = (TextView) mhead.findViewById(R.id.tv_creat_order);
		createOrderText.setOnClickListener(this);
		printMessageText = (TextView) mhead
				.findViewById(R.id.tv_print_message);
		printMessageText.setOnClickListener(this);
		scanOrderText = (TextView) mhead.findViewById(R.id.tv_scan_order);
		scanOrderText.setOnClickListener(this);
		invitationText = (TextView) mhead.findViewById(R.id.tv_invitation_order);
		invitationText.setOnClickListener(this);
		orderListView = (PullListView) findViewById(R.id.lv_order);
		orderListView.addHeaderView(mhead);
		orderListView.setEnabled(true);
		orderListView.setOnItemLongClickListener(this);
		orderListView.setOnItemClickListener(this);
		orderListView.setPullRefreshEnable(true);
		orderListView.setPullLoadEnable(true);
		orderListView.setListViewListener(this);
		orderAdapter = new OrderAdapter(context, orders, handler,
				selectMode, false, AppConfig.defaultTab);
		orderListView.setAdapter(orderAdapter);
		// The saved tab's radio button is checked after the group listener is attached, so a
		// change fires onCheckedChanged, which stores the same tab and loads page 1. Tabs map "10"
		// to top left, "3" to second, "2" to middle and "210" to right.
		if (AppConfig.defaultTab.equals("3")) {
			secondRadio.setChecked(true);
		}
		if (AppConfig.defaultTab.equals("10")) {
			topLeftRadio.setChecked(true);
		}
		if (AppConfig.defaultTab.equals("2")) {
			middleRadio.setChecked(true);
		}
		if (AppConfig.defaultTab.equals("210")) {
			rightRadio.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back://返回
				finish();
				break;
			case R.id.cb_check_all://全选
				// The box reflects a user tap here, so the count is taken straight from
				// orders.size rather than counted.
				if (checkAll.isChecked()) {
					orderAdapter.selectAll();
					orderChoiceText.setText("已选中 " + orders.size() + " 条");
				} else {
					orderAdapter.deselectAll();
					orderChoiceText.setText("已选中 0 条");
				}
				break;
			case R.id.headimg:
			case R.id.ll_cancle:
				// Leaves select mode: restores the normal header, re-enables pull gestures and the
				// list listener, hides the selection bar and unchecks every row.
				headLayout.setVisibility(View.GONE);
				topContainer.setVisibility(View.VISIBLE);
				headContainer.setVisibility(View.VISIBLE);
				orderListView.setPullRefreshEnable(true);
				orderListView.setPullLoadEnable(true);
				orderListView.setListViewListener(this);
				bottomLayout.setVisibility(View.GONE);
				orderChoiceText.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				headButton.setEnabled(true);
				selectMode = false;
				orderAdapter.setEditable(false);
				orderAdapter.deselectAll();
				break;
			case R.id.iv_headbutton://批量操作
				// Popup items by position: 0 enters batch select mode, 1 opens printer settings
				// and 2 opens deleted orders.
				titlePopup = new TitlePopup(context, -2, -2, 0);
				titlePopup.addItem(new PopupItem(context, "批量打印"));
				titlePopup.addItem(new PopupItem(context, "打印设置"));
				titlePopup.addItem(new PopupItem(context, "已删订单"));
				titlePopup.setItemOnClickListener(new TitlePopup.ItemClickListener() {
					@Override
					public void onItemClick(PopupItem item, int position) {
						if (position == 0) {
							// Batch printing works on tab "10"; checking its radio switches tabs
							// and starts a reload, but the size check below reads the list as it
							// is now. Since selectMode is set, case 1 then selects every row of
							// the reloaded page.
							if (!AppConfig.defaultTab.equals("10")) {
								topLeftRadio.setChecked(true);
							}
							if (orders.size() > 0) {
								headLayout.setVisibility(View.VISIBLE);
								topContainer.setVisibility(View.GONE);
								headContainer.setVisibility(View.GONE);
								orderListView.setPullRefreshEnable(false);
								orderListView.setPullLoadEnable(false);
								bottomLayout.setVisibility(View.VISIBLE);
								orderChoiceText.setVisibility(View.VISIBLE);
								searchLayout.setVisibility(View.GONE);
								selectMode = true;
								orderAdapter.setEditable(selectMode);
								orderAdapter.selectAll();
								checkAll.setChecked(true);
								orderChoiceText.setText("已选中 " + orders.size()
										+ " 条");
							} else {
								ToastUtils.showToast(context, "没有需要打印的订单！");
							}
						} else if (position == 1) {
							Intent printSet = new Intent(context,
									PrintMangerActivity.class);
							printSet.putExtra("direct", false);
							context.startActivity(printSet);
						} else if (position == 2) {
							ToastUtils.toActivity(context, DelOrderActivity.class);
						}
					}
				});
				titlePopup.showAtAnchor(v, 4);
				break;
			case R.id.ll_print:// 批量打印
				// Collects checked orders in list order. With none checked and the printer ready,
				// printNext finds the run empty and reports completion at once.
				printIds.clear();
				printStates.clear();
				taskIds.clear();
				printIndex = 0;
				for (int i = 0; i < orders.size(); i++) {
					if (orders.get(i).isCheck()) {
						printIds.add(orders.get(i).getId());
						printStates.add(orders.get(i).getState());
					}
				}
				batchPrinting = true;
				// Its result is read with the same codes as case 4; any code other than 0, 2 or 6
				// opens printer management with direct set to true.
				int checkBloothe = PrintUtils.checkBloothe();
				if (checkBloothe == 0) {
					startBatchPrint();
				} else if (checkBloothe == 2) {
					ToastUtils.showToast(context, "打印机缺纸！");
				} else if (checkBloothe == 6) {
					ToastUtils.showToast(context, "纸仓未关闭！");
				} else {
					Intent printIntent = new Intent(context,
							PrintMangerActivity.class);
					printIntent.putExtra("direct", true);
					context.startActivity(printIntent);
				}
				break;
			case R.id.tv_creat_order:// 创建订单
				Intent moreorderIntent = new Intent(context,
						AloneCreatActivity.class);
				moreorderIntent.putExtra("iscreat", 1);
				// Passes sheetList as it stands, which is empty unless the logistics popup has
				// loaded it.
				moreorderIntent.putExtra("sheetlist", (Serializable) sheetList);
				moreorderIntent.putExtra("isrecreat", false);
				startActivity(moreorderIntent);
				break;
			case R.id.tv_print_message://打印说明
				Intent messageIntent = new Intent(context,
						PrintExplainActivity.class);
				messageIntent.putExtra("title", "打印说明");
				messageIntent
						.putExtra("url", "file:///android_asset/print_explain.html");
				startActivity(messageIntent);
				break;
			case R.id.tv_scan_order:// 扫码下单
				// Scanning opens only when AppConfig.selectedIndex is "1"; otherwise the user gets
				// the same message and screen as case 3.
				if (AppConfig.selectedIndex.equals("1")) {
					Intent scanIntent = new Intent(context,
							CreatOrderActivity.class);
					scanIntent.putExtra("tag", "0");
					startActivity(scanIntent);
				} else {
					ToastUtils.showToast(context, "绑定单子面单后方可使用！");
					ToastUtils.toActivity(context, FaceSetAct.class);
				}
				break;
			case R.id.tv_invitation_order:// 分享邀请
				// Share info is fetched once; after case 16 stores shareUrl, later taps share
				// directly.
				if (TextUtils.isEmpty(shareUrl)) {
					requestShareInfo();
				} else {
					shareOrder(this, shareTitle, shareImg, shareUrl, shareDesc);
				}
				break;
			case R.id.tv_search:// 我的订单--搜索
				ToastUtils.toActivity(context, OrderSearchActivity.class);
				break;
			default:
				break;
		}
	}

	// 分享加载信息
	private void requestShareInfo() {
		// Fetches share info. Code 0 becomes case 16, 1 becomes case 3 and 2 becomes login. Status
		// -3 also posts a timeout toast that closes the dialog and finishes this screen, besides
		// the empty message that stops the list animations.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().getImage(username, token,new OkHttpDns.Callback() {
					@Override
					public void execute(int status, final String body, List<Cookie> list) {
						if (status == -1) {
							System.out.println(body);
							JSONObject jsonObject;
							jsonObject = JSON.parseObject(body);
							int result = Integer.parseInt(jsonObject
									.getString("code"));
							final String info = jsonObject.getString("info");
							if (result < 0) {
								handler.post(new Runnable() {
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
							Message message = new Message();
							if (result == 0) {
								message.what = 16;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
							} else if (result == 1) {
								message.what = 3;
								handler.sendMessage(message);
							} else if (result == 2) {
								message.what = 2;
								handler.sendMessage(message);
							}
						} else {
							if (status == -3) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showToast(context, "网络超时！");
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
										finish();
									}
								});
							}
							handler.sendEmptyMessage(status);
						}
					}
				}, MyOrderActivity.this);
	}

	/**
	 * State "0" uses directPrint, any other state uses rePrint; both send the saved printer name,
	 * the "dir" flag (default true) and "print_logo" (default false). Reply code 0 becomes case 10
	 * for template printing, 9 becomes case 101, 1 becomes case 17 and 2 becomes login. A code
	 * below 0 shows info without calling printNext, so the run stops there.
	 */
	private void printOrder(String id, String printState) {
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		// The printer name is stored under a key built from the saved Bluetooth address plus
		// "name".
		String printer = PreferenceUtils.getString2(PreferenceUtils.getString2(
              "bt_address", "")
				+ "name", "");
		username = StringUtils.encode(username);
		if (printState.equals("0")) {// 直接打印
			ExpressApi.getInstance().directPrint(username,
					token, id, printState,printer, 
					PreferenceUtils.getBoolean2("dir", true), 
					PreferenceUtils.getBoolean2("print_logo", false),
					new OkHttpDns.Callback() {
						@Override
						public void execute(int status, String body, List<Cookie> list) {
							if (status == -1) {
								System.out.println("直接打印" + body);
								JSONObject jsonObject;
								jsonObject = JSON.parseObject(body);
								int result = Integer.parseInt(jsonObject
										.getString("code"));
								final String info = jsonObject.getString("info");
								if (result < 0) {
									handler.post(new Runnable() {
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
								Message message = new Message();
								if (result == 1) {
									message.what = 17;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									message.setData(bundle);
									handler.sendMessage(message);
								} else if (result == 0) {
									message.what = 10;// 自定义模板打印
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									message.setData(bundle);
									handler.sendMessage(message);
								} else if (result == 9) {
									message.what = 101;// CPCL指令打印
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									message.setData(bundle);
									handler.sendMessage(message);
								} else if (result == 2) {
									message.what = 2;
									handler.sendMessage(message);
								}
							} else {
								handler.sendEmptyMessage(status);
							}
						}
					}, MyOrderActivity.this);
		} else {
			ExpressApi.getInstance().rePrint(username,
					token, id, printState,printer,
					PreferenceUtils.getBoolean2("dir", true), 
					PreferenceUtils.getBoolean2("print_logo", false),
					new OkHttpDns.Callback() {
				@Override
				public void execute(int status, String body, List<Cookie> list) {
					if (status == -1) {
						System.out.println("重新打印" + body);
						JSONObject jsonObject;
						jsonObject = JSON.parseObject(body);
						int result = Integer.parseInt(jsonObject
								.getString("code"));
						final String info = jsonObject.getString("info");
						if (result < 0) {
							handler.post(new Runnable() {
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
						Message message = new Message();
						if (result == 0) {
							message.what = 10;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							message.setData(bundle);
							handler.sendMessage(message);
						} else if (result == 1) {
							message.what = 17;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							message.setData(bundle);
							handler.sendMessage(message);
						} else if (result == 9) {
							message.what = 101;// CPCL指令打印
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							message.setData(bundle);
							handler.sendMessage(message);
						} else if (result == 2) {
							message.what = 2;
							handler.sendMessage(message);
						}
					} else {
						handler.sendEmptyMessage(status);
					}
				}
			}, MyOrderActivity.this);
		}
	}

	/**
	 * Also called after a tab change and by case 14; always reloads page 1 of the current tab
	 * without a dialog.
	 */
	@Override
	public void onRefresh() {// 下拉刷新
		silentLoad = true;
		pageNum = 1;
		loadOrders(AppConfig.defaultTab, pageNum);
	}

	/**
	 * pageNum is raised before the request; a failed load still leaves it raised.
	 */
	@Override
	public void onLoadMore() {// 上拉加载
		silentLoad = true;
		pageNum += 1;
		loadOrders(AppConfig.defaultTab, pageNum);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	/**
	 * Maps the checked button to its tab code, then reloads page 1 of that tab.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		silentLoad = false;
		switch (checkedId) {
			case R.id.rb_cale_top_left:
				AppConfig.defaultTab = "10";
				break;
			case R.id.rb_cale_top_left_1:
				AppConfig.defaultTab = "3";
				break;
			case R.id.rb_cale_top_middle:
				AppConfig.defaultTab = "2";
				break;
			case R.id.rb_cale_top_right:
				AppConfig.defaultTab = "210";
				break;
			default:
				break;
		}
		onRefresh();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
								   final int position, long id) {
		// The first two list rows are headers, so row p maps to orders index p - 2. On a header
		// row that index is negative, the get throws and is caught, and isNeedDele stays false.
		boolean isNeedDele = false;
		String nowDate = DateUtils.nowDateTime();
		try {
			isNeedDele = DateUtils.isWithin24Hours(orders.get(position - 2)
					.getTime(), nowDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On tab "3" only orders within 24 hours of now get the menu; on other tabs every order
		// row does. Returning true consumes the long press, so no item click follows.
		if (AppConfig.defaultTab.equals("3") && !isNeedDele) {
		} else {
			if (position < 2) {
				// do nothing
			} else {
				new ActionSheetDialog(context).builder().setCancelable(true)
						.setCanceledOnTouchOutside(true)
						.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										deleteOrder(orders.get(position - 2)
												.getId(), position - 2);
									}
								})
						.addSheetItem("再来一单", ActionSheetDialog.SheetItemColor.Blue,
								new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The bean is the same object held in orders, so clearing
										// its pay state, waybill number and id changes that row
										// too; a successful reorder lands in case 14, which
										// reloads the list.
										reorderList.clear();
										OrderBean orderBean = orders
												.get(position - 2);
										orderBean.setPay_state("");
										orderBean.setLogistic_code("");
										orderBean.setId("");// 再来一单将运单号和id 清空
										reorderList.add(orderBean);
										submitReorder();
									}
								}).show();
			}
		}
		return true;
	}

	/**
	 * position is the orders index; it travels in the message bundle so case 6 removes the same
	 * row on success.
	 */
	private void deleteOrder(String orderId, final int position) {
		progressDialog = ExpressApi.createLoadingDialog(context,
				"正在删除，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().deleteOrder(username, token,
				orderId, new OkHttpDns.Callback() {
					@Override
					public void execute(int status, String body, List<Cookie> list) {
						if (status == -1) {
							System.out.println(body);
							JSONObject jsonObject;
							jsonObject = JSON.parseObject(body);
							int result = Integer.parseInt(jsonObject
									.getString("code"));
							final String info = jsonObject.getString("info");
							if (result < 0) {
								handler.post(new Runnable() {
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
							Message message = new Message();
							if (result == 0) {
								message.what = 6;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								bundle.putInt("position", position);
								message.setData(bundle);
								handler.sendMessage(message);
							} else if (result == 2) {
								message.what = 2;
								handler.sendMessage(message);
							}
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}, MyOrderActivity.this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// Row p maps to orders index p - 2; for example row 5 is orders[3].
		if (position < 2) {//listview头布局点击无效
			// do nothing
		} else {//订单列表
			// In select mode a tap toggles the row's check and case 9 recounts the selection;
			// otherwise it opens the order's details with needRefresh cleared, so returning does
			// not reload.
			if (selectMode) {
				if (orders.get(position - 2).isCheck()) {
					orders.get(position - 2).setCheck(false);
				} else {
					orders.get(position - 2).setCheck(true);
				}
				Message message = new Message();
				message.what = 9;
				handler.sendMessage(message);
			} else {
				needRefresh = false;
				Intent orderDetailIntent = new Intent(context,
						OrderDetailsActivity.class);
				orderDetailIntent.putExtra("iscreat", 0);
				orderDetailIntent.putExtra("id", orders.get(position - 2)
						.getId());
				startActivity(orderDetailIntent);
			}
		}
	}

	/**
	 * Copies each field by name from the reply. The count and send time come from the enclosing
	 * group rather than from the order object, and the count is stored as text.
	 */
	private OrderBean parseOrderBean(JSONObject jsonObject, int total, String sendTime) {
		OrderBean orderBean = new OrderBean();
		orderBean.setId(jsonObject.getString("id"));
		orderBean.setUser_id(jsonObject.getString("user_id"));
		orderBean.setUser_name(jsonObject.getString("user_name"));
		orderBean.setShipper_code(jsonObject.getString("shipper_code"));
		orderBean.setOrder_code(jsonObject.getString("order_code"));
		orderBean.setLogistic_code(jsonObject.getString("logistic_code"));
		orderBean.setShipper_name(jsonObject.getString("shipper_name"));
		orderBean.setPay_type(jsonObject.getString("pay_type"));
		orderBean.setExp_type(jsonObject.getString("exp_type"));
		orderBean.setCost(jsonObject.getString("cost"));
		orderBean.setRemark(jsonObject.getString("remark"));
		orderBean.setGoods_name(jsonObject.getString("goods_name"));
		orderBean.setSend_name(jsonObject.getString("send_name"));
		orderBean.setSend_phone(jsonObject.getString("send_phone"));
		orderBean.setSend_province(jsonObject.getString("send_province"));
		orderBean.setSend_city(jsonObject.getString("send_city"));
		orderBean.setSend_area(jsonObject.getString("send_area"));
		orderBean.setSend_address(jsonObject.getString("send_address"));
		orderBean.setReceive_name(jsonObject.getString("receive_name"));
		orderBean.setReceive_phone(jsonObject.getString("receive_phone"));
		orderBean.setReceive_province(jsonObject.getString("receive_province"));
		orderBean.setReceive_city(jsonObject.getString("receive_city"));
		orderBean.setReceive_area(jsonObject.getString("receive_area"));
		orderBean.setReceive_address(jsonObject.getString("receive_address"));
		orderBean.setTime(jsonObject.getString("time"));
		orderBean.setPrint_type(jsonObject.getString("print_type"));
		orderBean.setWaybill_type(jsonObject.getString("waybill_type"));
		orderBean.setWaybill_error(jsonObject.getString("waybill_error"));
		orderBean.setMark_destination(jsonObject.getString("mark_destination"));
		orderBean.setPackage_code(jsonObject.getString("package_code"));
		orderBean.setPackage_name(jsonObject.getString("package_name"));
		orderBean.setSend_time(sendTime);
		orderBean.setType(jsonObject.getString("type"));
		orderBean.setClient(jsonObject.getString("client"));
		orderBean.setWeight(jsonObject.getString("weight"));
		orderBean.setPay_state(jsonObject.getString("pay_state"));
		orderBean.setQuantity(jsonObject.getString("quantity"));
		orderBean.setSource(jsonObject.getString("source"));
		orderBean.setSourcename(jsonObject.getString("sourcename"));
		orderBean.setModeltype(jsonObject.getString("modeltype"));
		orderBean.setState(jsonObject.getString("state"));
		orderBean.setIsupload(jsonObject.getString("isupload"));
		orderBean.setIs_accept(jsonObject.getString("is_accept"));
		orderBean.setScrap_btn(jsonObject.getString("scrap_btn"));
		orderBean.setCount(total+"");
		return orderBean;

	}

	/**
	 * Gson turns reorderList into a JSON array, one element in practice, under a local name that
	 * hides the orders field inside this method. Code 0 becomes case 14.
	 */
	private void submitReorder() {
		progressDialog = ExpressApi.createLoadingDialog(context,
				"正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username",
				"");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		Gson gson = new Gson();
		String orders = gson.toJson(reorderList).toString();
		ExpressApi.getInstance().reorder(username, token,orders, new OkHttpDns.Callback() {
					@Override
					public void execute(int status, String body, List<Cookie> list) {
						if (status == -1) {
							System.out.println(body);
							JSONObject jsonObject;
							jsonObject = JSON.parseObject(body);
							int result = Integer.parseInt(jsonObject
									.getString("code"));
							final String info = jsonObject.getString("info");
							if (result < 0) {
								handler.post(new Runnable() {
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
							Message message = new Message();
							if (result == 0) {
								message.what = 14;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
							} else if (result == 2) {
								message.what = 2;
								handler.sendMessage(message);
							}
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}, MyOrderActivity.this);
	}

	/**
	 * Keeps only the id, customer name, shipper code, default code and shipper name of each sheet
	 * entry.
	 */
	private SheeetDataBean parseSheet(JSONObject jsonObject) {
		SheeetDataBean sheetData = new SheeetDataBean();
		sheetData.setId(jsonObject.getString("id"));
		sheetData.setCustomer_name(jsonObject.getString("customer_name"));
		sheetData.setShipper_code(jsonObject.getString("shipper_code"));
		sheetData.setDefault_code(jsonObject.getString("default_code"));
		sheetData.setShipper_name(jsonObject.getString("shipper_name"));
		return sheetData;
	}

	/**
	 * Needs printTipView inflated first. It also assigns printingText, which cases 100 and 101
	 * update during the run.
	 */
	private void showPrintTip(int total) {
		ImageView img = (ImageView) printTipView.findViewById(R.id.img);
		Animation loadanimation = AnimationUtils.loadAnimation(context,R.anim.loading_animation);
		img.startAnimation(loadanimation);
		TextView tvPrintTotal = (TextView) printTipView.findViewById(R.id.tv_print_total);
		tvPrintTotal.setText("本次共打印 " + total + " 单");
		printingText = (TextView) printTipView.findViewById(R.id.tv_print_ing);
		printingText.setText("正在打印第 1 单");
	}

	/**
	 * Reports share outcomes as toasts; a cancel also closes the share panel.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享成功！", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
			shareAction.close();
		}
	};

	/**
	 * Clears needRefresh so coming back from sharing does not reload, builds a web link with
	 * title, thumbnail and description, and opens the share panel limited to the four listed
	 * platforms.
	 */
	private void shareOrder(Activity activity, String title, String imgUrl,
                            String url, String content) {
		needRefresh = false;
		UMImage som = new UMImage(
				activity, imgUrl);
		UMWeb web = new UMWeb(url);

		web.setTitle(title);
		web.setThumb(som);
		web.setDescription(content);

		shareAction = new ShareAction(activity);
		shareAction.withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				// 回调监听器
				.setCallback(shareListener).open();
	}
}
