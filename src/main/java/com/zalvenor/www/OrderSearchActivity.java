/*
 * Lets the user search their orders by one of four fields, pages the results into a pull-to-load
 * list, and acts on a row: delete, reprint, print, change shipper, resubmit, collect payment, call
 * or track. Each server request shows a loading dialog and turns the parsed JSON reply into a
 * numbered message for one main-thread Handler. That Handler closes the dialog and then updates
 * orders and the adapter or starts another activity. Printing first checks the connected printer's
 * status, then walks orderIds with printIndex, saving each returned waybill to the local database
 * and collecting its code in waybillCodes for TaskMangerActivity. Fields such as printPosition,
 * selectedShipperName and printStatus carry state from a request to the Handler message that
 * completes it.
 */
package com.zalvenor.www;

import HPRTAndroidSDKA300.PrinterHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.OrderAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.OrderTotalBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.printer.BluetoothPrinter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.zalvenor.www.widget.ClearEditText;
import com.qr.printer.QrPrinter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * Implements the list's click, long-click and pull-to-load callbacks itself, so the row index,
 * current page and search filter all live in this activity's fields.
 */
public class OrderSearchActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullListView.ListViewListener {

	private Context			context;
	private KDGApplication	app;
	private ClearEditText	searchEdit;
	private TextView		searchChoiceView;
	private PullListView	listView;
	private OrderAdapter	orderAdapter;
	private TextView		emptyView;
	/**
	 * Which of the four search fields the keyword fills: "0" sender name, "1" receiver name, "2"
	 * phone, "3" order number. It matches the popup item index and starts at "2".
	 */
	private String 	searchType = "2";
	/**
	 * Page sent with the next search: reset to 1 by the search button and by pull refresh, and
	 * incremented by load-more.
	 */
	private int 	pageNum = 1;
	/**
	 * Trimmed text of the search box, read again on every click before the click is dispatched.
	 */
	private String 	keyword = "";
	private String 	currentOrderId = "";
	/**
	 * Shipper name picked in the choice popup, read when message 12 confirms the change.
	 */
	private String 	selectedShipperName;
	/**
	 * Row index in orders whose shipper is being changed. Message 7 sets it, and changeShipper and
	 * message 12 read it.
	 */
	private int 	printPosition;
	/**
	 * Holds only the most recently created loading dialog; the Handler dismisses whichever dialog
	 * is stored here when any message arrives.
	 */
	private Dialog 	progressDialog;
	/**
	 * When true, searches skip the loading dialog because the pull list shows its own progress.
	 */
	private boolean loading = false;
	/**
	 * Last printer status read: 0 ready, 2 out of paper, 6 cover open, and any other value sends
	 * the user to printer management. Because it is a field, a printer name that matches no status
	 * branch reuses the previous value.
	 */
	private int		printStatus = -1;
	private View			choiceView;
	private BluetoothAdapter bluetoothAdapter;
	private PendingIntent 	bluetoothIntent;
	/**
	 * Rows shown by orderAdapter; message arg1 values and adjusted long-click positions index into
	 * this list.
	 */
	private List<OrderBean> orders = new ArrayList<OrderBean>();
	/**
	 * Shipper choices loaded by message 11 and shown in the choice popup.
	 */
	private List<SheeetDataBean> sheets  = new ArrayList<SheeetDataBean>();
	/**
	 * Orders serialized with Gson by submitOrderList; message 13 fills it with exactly one order.
	 */
	private ArrayList<OrderBean> submitOrders = new ArrayList<OrderBean>();
	/**
	 * Order ids that printNextWaybill works through, with printIndex as the next position to
	 * print.
	 */
	private List<String> orderIds = new ArrayList<String>();
	/**
	 * Waybill codes returned by print replies and passed to TaskMangerActivity. Only the row print
	 * action (message 4) clears it.
	 */
	private List<String> waybillCodes = new ArrayList<String>();
	private BluetoothPrinter printer = null;
	private QrPrinter 	labelPrinter = new QrPrinter();
	private Bitmap cachedBitmap = null;
	private boolean printPending = false;
	private int 	printIndex = 0;
	/**
	 * Updated by bluetoothReceiver from connection-state broadcasts.
	 */
	private boolean bluetoothConnected = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_search_layout);
		context = this;
		app = (KDGApplication)getApplication();
		// Initialised with this context before any request reads the saved username, token or
		// printer address through it.
		PreferenceUtils.getInstance(context);
		initViews();
		bluetoothIntent = PendingIntent.getBroadcast(context, 0, new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED), 0);
		new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		// The return value is not used here; a device without an adapter only logs.
		enableBluetooth();
	}
	
	private void initViews(){
		findViewById(R.id.iv_back).setOnClickListener(this);
		searchChoiceView = (TextView) findViewById(R.id.tv_serach_choice);
		searchChoiceView.setOnClickListener(this);
		searchEdit = (ClearEditText)findViewById(R.id.et_search_content);
		// Since searchType starts at "2", the phone hint is the first one shown.
		if (searchType.equals("2")) {
			searchEdit.setHint("请输入收件人手机号/尾号");
		}
		else {
			searchEdit.setHint("请输入单号");
		}
		findViewById(R.id.tv_search).setOnClickListener(this);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		listView = (PullListView) findViewById(R.id.lv_search_list);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		// Pull-down refresh is off and pull-up load is on, so further pages arrive through
		// onLoadMore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		listView.setListViewListener(this);
		// The adapter is built over the same orders list, so changes to orders followed by
		// notifyDataSetChanged show up in the list.
		orderAdapter = new OrderAdapter(context,orders,handler,false,false,"0");
		listView.setAdapter(orderAdapter);
	}
	
	/**
	 * Returns false when the device has no Bluetooth adapter and true when Bluetooth is already
	 * on. Otherwise it calls enable() and blocks the calling thread for 500 ms before checking the
	 * adapter again; an interrupt during the wait is only printed.
	 */
	private boolean enableBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			Log.d("HPRTSDKSample","Activity_Main --> EnableBluetooth " + "Bluetooth Adapter is null.");
			return false;
		}else{
			if (bluetoothAdapter.isEnabled()) {
				return true;
			}
			bluetoothAdapter.enable();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(!bluetoothAdapter.isEnabled()){
				Log.d("PRTLIB","BTO_EnableBluetooth --> Open OK");
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Sets bluetoothConnected from the connection-state extra. STATE_DISCONNECTED is 0, the
	 * default used here, so an intent without the extra counts as disconnected; exceptions are
	 * logged and not rethrown.
	 */
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				intent.getAction();

				int btStatus = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
				if (btStatus == BluetoothAdapter.STATE_CONNECTED) {
					bluetoothConnected = true;
				}

				if (btStatus == BluetoothAdapter.STATE_DISCONNECTED) {
					bluetoothConnected = false;
				}
			} catch (Exception e) {
				Log.e("HPRTSDKSample", "Activity_Main --> mUsbReceiver " + e.getMessage());
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Read before the switch so every branch, including the search button, sees the current
		// trimmed text.
		keyword = searchEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			case R.id.tv_search :
				// A new search always starts from page 1, so message 1 replaces the list instead
				// of appending to it.
				pageNum = 1;
				searchBySelectedType();
				break;
			case R.id.tv_serach_choice:
				TitlePopup titlePopup = new TitlePopup(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,0);
				titlePopup.addItem(new PopupItem(context,"寄件姓名"));
				titlePopup.addItem(new PopupItem(context, "收件姓名"));
				titlePopup.addItem(new PopupItem(context, "手机号"));
				titlePopup.addItem(new PopupItem(context, "单号"));
				// The chosen item's index becomes searchType as a string and updates the label and
				// hint. For example, index 3 sets "3", so the keyword is then sent as the order
				// number.
				titlePopup.setItemOnClickListener(new TitlePopup.ItemClickListener() {

					@Override
					public void onPopupItemClick(PopupItem item, int index) {
						switch (index) {
							case 0 :
								searchChoiceView.setText("寄件姓名");
								searchType = "0";
								searchEdit.setHint("请输入寄件姓名");
								break;
							case 1 :
								searchChoiceView.setText("收件姓名");
								searchType = "1";
								searchEdit.setHint("请输入收件姓名");
								break;
							case 2 :
								searchChoiceView.setText("手机号");
								searchType = "2";
								searchEdit.setHint("请输入手机号/尾号");
								break;
							case 3 :
								searchChoiceView.setText("单号");
								searchType = "3";
								searchEdit.setHint("请输入单号");
								break;

						default:
							break;
						}
					}
				});
				titlePopup.showAtAnchor(v, 4);
				break;
		default:
			break;
		}
	}

	/**
	 * Puts the keyword into exactly one of searchOrders' four filter slots and leaves the others
	 * empty. For example, searchType "2" with keyword "1234" calls searchOrders(pageNum, "", "",
	 * "1234", ""); any other searchType sends nothing.
	 */
	private void searchBySelectedType(){
		switch (searchType) {
			case "0":
				searchOrders(pageNum, keyword, "", "", "");
				break;
			case "1":
				searchOrders(pageNum, "", keyword, "", "");
				break;
			case "2":
				searchOrders(pageNum, "", "", keyword, "");
				break;
			case "3":
				searchOrders(pageNum, "", "", "", keyword);
				break;

		default:
			break;
		}
	}
	
	/**
	 * Wires up the popup that message 11 inflated into choiceView, so it must run after choiceView
	 * is set. Tapping a shipper sends the change request for the row at printPosition and then
	 * records the name. Both run on the main thread, so message 12 cannot be handled before the
	 * name is stored.
	 */
	private void 	showShipperChoice(){
		ListView sheetListView;
		sheetListView = (ListView) choiceView.findViewById(R.id.lv_cheet_choice);
		choiceView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismiss(choiceView);
			}
		});
		sheetListView.setAdapter(new SheetChoiceAdapter(sheets));
		sheetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				changeShipper(sheets.get(pos).getShipper_code());
				selectedShipperName = sheets.get(pos).getShipper_name();
				PopupUtils.dismiss(choiceView);
			}
		});
	}
	
	/**
	 * Prints orderIds one at a time. While printIndex is inside the list, it requests a first
	 * print for that id, and message 10 increments printIndex and calls back here. Once every id
	 * is done, it opens TaskMangerActivity with the collected waybillCodes. With one id: index 0
	 * prints, the reply moves the index to 1, and the second call opens the task screen.
	 */
	private void 	printNextWaybill(){
		// Shown before the branch; on the print branch it stays up until the Handler dismisses it
		// when the reply arrives.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();
		if (printIndex < orderIds.size()) {
			currentOrderId = orderIds.get(printIndex);
			printOrder(currentOrderId,"0");
		}
		else {
			progressDialog.dismiss();
			Intent intent = new Intent(context, TaskMangerActivity.class);
			intent.putExtra("flag", "0");
			intent.putStringArrayListExtra("idarr", (ArrayList<String>)waybillCodes);
			startActivity(intent);
		}
	}
	
	/**
	 * Sends the query with the encoded username and saved token and routes the parsed reply to the
	 * Handler. A code below 0 toasts info on the main thread, 0 becomes message 1 with the page
	 * number and info, and 2 becomes message 2. Any other transport result is forwarded as its own
	 * message code.
	 */
	private void 	searchOrders(int pagenum,String sender,String receiver,String tel,String numberId){
		if (!loading) {
			progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
			progressDialog.show();
		}
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token","");
		String user = StringUtils.encode(username);
		ExpressApi.getInstance().queryOrders(user, token, "210",pagenum,sender,receiver,tel,numberId, new Callback() {
			@Override
			public void execute(int resp, final String value, List<Cookie> list) {
				// -1 means a response body was received
				if(resp == -1){
					System.out.println(value);
					Message 			msg			= null;
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
					// Integer.parseInt throws if code is missing or not numeric, and nothing here
					// catches it.
					int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						// The toast and dialog dismissal are posted to the Handler so they run on
						// the thread that owns it.
						handler.post(new Runnable() {							
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}else {
						msg = new Message();
						if (code == 0 ) {
							msg.what = 1;
							Bundle b = new Bundle();
							b.putString("res", info);
							// The page travels with the reply so message 1 can tell a first page
							// (replace) from a later one (append).
							b.putString("pagenum",String.valueOf(pagenum));
							// These counts ride along in the bundle, but message 1 reads only res
							// and pagenum.
							b.putString("kdg_id", json.getString("kdg_id"));
							b.putString("untreated", json.getString("untreated"));
							b.putString("processed", json.getString("processed"));
							b.putString("whole", json.getString("whole"));
							msg.setData(b);
							handler.sendMessage(msg);
						}else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}else{
					handler.sendEmptyMessage(resp);
				}
			}
		}, context);
	}
	
	/**
	 * Deletes the order on the server. On code 0, message 6 carries position, so the row leaves
	 * orders only after the server accepts the delete.
	 */
	private void 	deleteOrder(String id,final int position){
		progressDialog = ExpressApi.createLoadingDialog(context, "正在删除，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String 	token = PreferenceUtils.getString2("token","");
		String user = StringUtils.encode(username);
		ExpressApi.getInstance().deleteOrder(user, token, id, new Callback() {
			@Override
			public void execute(int resp, final String value, List<Cookie> list) {
				if(resp == -1){
					System.out.println(value);
					Message 			msg			= null;
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
					int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {							
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}else {
						msg = new Message();
						if (code == 0 ) {
							msg.what = 6;
							Bundle b = new Bundle();
							b.putString("res", info);
							b.putInt("position", position);
							msg.setData(b);
							handler.sendMessage(msg);
						}else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}else{
					handler.sendEmptyMessage(resp);
				}
			}
		}, context);
	}
	
	/**
	 * Loads the shipper choices; a code 0 reply becomes message 11 with info holding the list
	 * JSON. Any other non-negative code sends no message.
	 */
	private void 	requestSheets(){
		progressDialog = ExpressApi.createLoadingDialog(OrderSearchActivity.this, "正在请求，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token","");
		String user = StringUtils.encode(username);
		ExpressApi.getInstance().getSheetData(user, token, new Callback() {
			@Override
			public void execute(int resp, final String value, List<Cookie> list) {
				if(resp == -1){
					System.out.println(value);
					Message 			msg			= null;
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
					int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {							
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}else {
						msg = new Message();
						if (code == 0 ) {
							msg.what = 11;
							Bundle b = new Bundle();
							b.putString("res", info);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				}else{
					handler.sendEmptyMessage(resp);
				}
			}
		}, context);
	}
	
	/**
	 * Asks the server to set the shipper code on the order at printPosition; code 0 becomes
	 * message 12. printPosition is set by message 7 before this popup can appear.
	 */
	private void 	changeShipper(String code){
		progressDialog = ExpressApi.createLoadingDialog(OrderSearchActivity.this, "正在请求，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token","");
		String user = StringUtils.encode(username);
		ExpressApi.getInstance().changeShipper(user, token, orders.get(printPosition).getId(),code,new Callback() {
			@Override
			public void execute(int resp, final String value, List<Cookie> list) {
				if(resp == -1){
					System.out.println(value);
					Message 			msg			= null;
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
					int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {							
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								progressDialog.dismiss();
							}
						});
					}else {
						msg = new Message();
						if (code == 0 ) {
							msg.what = 12;
							Bundle b = new Bundle();
							b.putString("res", info);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				}else{
					handler.sendEmptyMessage(resp);
				}
			}
		}, context);
	}
	
	/**
	 * Serializes submitOrders to JSON with Gson and submits it. Code 0 becomes message 14, which
	 * closes this activity, and code 2 becomes message 2.
	 */
	private void 	submitOrderList(){
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token","");
		String user = StringUtils.encode(username);
		String items = new Gson().toJson(submitOrders).toString();
		ExpressApi.getInstance().submitOrders(user, token,items, new Callback() {
			@Override
			public void execute(int resp, final String value, List<Cookie> list) {
				if(resp == -1){
					System.out.println(value);
					Message 			msg			= null;
					com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
					int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {							
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					}else {
						msg = new Message();
						if (code == 0 ) {
							msg.what = 14;
							Bundle b = new Bundle();
							b.putString("res", info);
							msg.setData(b);
							handler.sendMessage(msg);
						}else if (code == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}else{
					handler.sendEmptyMessage(resp);
				}
			}
		}, context);
	}

	/**
	 * Requests a print for one order with the saved printer name, the "dir" flag (default true)
	 * and the "print_logo" flag (default false). itemIndex "0" is a first print answered with
	 * message 10; any other value is a reprint answered with message 15.
	 */
	private void 	printOrder(String id , final String itemIndex){
		String username = PreferenceUtils.getString2("username", "");
		String address = PreferenceUtils.getString2("bt_address", "");
		String 	token = PreferenceUtils.getString2("token","");
		// The printer name is stored under the saved Bluetooth address followed by "name", so each
		// paired address keeps its own name.
		String printerName = PreferenceUtils.getString2(address + "name", "");
		String user = StringUtils.encode(username);
		if (itemIndex.equals("0")) {
			ExpressApi.getInstance().printOrder(user, token,id, "",printerName , PreferenceUtils.getBoolean2("dir", true),PreferenceUtils.getBoolean2("print_logo", false),new Callback() {
				@Override
				public void execute(int resp, final String value, List<Cookie> list) {
					if(resp == -1){
						System.out.println(value);
						Message 			msg			= null;
						com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
						int code = Integer.parseInt(json.getString("code"));
						final String info = json.getString("info");
						if (code < 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									System.out.println(info);
									ToastUtils.show(context, info);
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
						}else {
							msg = new Message();
							if (code == 0 ) {
								msg.what = 10;
								Bundle b = new Bundle();
								b.putString("res", info);
								msg.setData(b);
								handler.sendMessage(msg);
							}else if (code == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}else{
						handler.sendEmptyMessage(resp);
					}
				}
			}, context);
		}else{
			ExpressApi.getInstance().reprintOrder(user, token,id, "",printerName,PreferenceUtils.getBoolean2("dir", true),PreferenceUtils.getBoolean2("print_logo", false), new Callback() {
				@Override
				public void execute(int resp, final String value, List<Cookie> list) {
					if(resp == -1){
						System.out.println(value);
						Message 			msg			= null;
						com.alibaba.fastjson.JSONObject json = JSON.parseObject(value);
						int code = Integer.parseInt(json.getString("code"));
						final String info = json.getString("info");
						if (code < 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									System.out.println(info);
									ToastUtils.show(context, info);
									if (progressDialog != null) {
										progressDialog.dismiss();
									}
								}
							});
						}else {
							msg = new Message();
							if (code == 0 ) {
								msg.what = 15;
								Bundle b = new Bundle();
								b.putString("res", info);
								msg.setData(b);
								handler.sendMessage(msg);
							}else if (code == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}else{
						handler.sendEmptyMessage(resp);
					}
				}
			}, context);
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread. Messages: 1 search page, 2 reprint, 3 payment, 4 print or track, 5 call, 6 deleted,
	 * 7 load shippers, 10 and 15 print replies, 11 shippers loaded, 12 shipper changed, 13
	 * resubmit, 14 submitted.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, row actions included, first closes the current loading dialog, so a
			// reply never leaves it spinning.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// Negative codes forwarded from the request callbacks end the list's refresh and
			// load-more indicators, using the same stopLoadMore(true) call made when a page comes
			// back empty.
			case -3:
				listView.stopRefresh();
				listView.stopLoadMore(true);
				break;
			case -2:
				listView.stopRefresh();
				listView.stopLoadMore(true);
				break;
			case 1:
				String res = msg.getData().getString("res");
				String pagenum = msg.getData().getString("pagenum");
				// info is a JSON array of groups, each with count, send_time and a data array of
				// orders; the groups are flattened into one list. For example, groups holding 3
				// and 2 orders give 5 rows: the first three with count "3" and the last two with
				// count "2".
				JSONArray array = JSONArray.parseArray(res);
				if (array != null) {
					List<OrderBean> list = new ArrayList<OrderBean>();
					for (int i = 0; i < array.size(); i++) {
						OrderTotalBean total  = parseTotal(array.getJSONObject(i));
						JSONArray arr = total.getData();
						for (int j = 0; j < arr.size(); j++) {
							list.add(parseOrder(arr.getJSONObject(j), arr.size(), total.getSend_time()));
						}
					}
					// Page 1 replaces orders, rebuilds the adapter and switches between the list
					// and the empty view. Later pages append instead, and an empty page tells the
					// list there is nothing more to load.
					if (pagenum.equals("1")) {
						orders.clear();
						orders.addAll(list);
						orderAdapter = new OrderAdapter(context, orders, handler,false,false,"0");
						listView.setAdapter(orderAdapter);
						listView.stopRefresh();
						listView.setFirstPage(true);
						if (orders.size() > 0) {
							emptyView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						else {
							emptyView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
					else {
						orders.addAll(list);
						orderAdapter.notifyDataSetChanged();
						listView.stopLoadMore((list.size() == 0)?true:false);
						listView.setFirstPage(false);
					}
				}
				else {
					// When parsing yields no array, the list is hidden and the empty view shown,
					// whatever the page.
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case -1:
				listView.stopRefresh();
				listView.stopLoadMore(true);
				break;
			case 2:
				// arg2 1 opens the row's order in AloneCreatActivity with iscreat 2. Any other
				// value reprints the row at arg1 after a printer status check; the long-click menu
				// sends arg2 0.
				if (msg.arg2 == 1) {
					Intent intents = new Intent(context,AloneCreatActivity.class);
					intents.putExtra("iscreat", 2);
					intents.putExtra("data", orders.get(msg.arg1));
					startActivity(intents);
				}
				else {
					String printerName = PreferenceUtils.getString2(PreferenceUtils.getString2("bt_address", "") + "name", "");
					boolean isQRprinter = false;
					// Each branch reads the status in its own way for the saved printer names it
					// matches and maps the result onto printStatus codes 0, 2 and 6.
					if (printerName.contains("JLP352")) {
						isQRprinter = true;
						printer = app.uploadService;

						if (printer != null) {
							// A false check gives -1 and a true one gives 0; then the cover flag,
							// and failing that the paper flag, overrides the result.
							if (printer.checkStatus(3000) == false) {
								printStatus = -1;
							} else {
								printStatus = 0;
							}
							if (printer.coverOpened == true) {
								printStatus = 6;
							} else if (printer.noPaper == true) {
								printStatus = 2;
							}
						}
					} else if (printerName.contains("HM-") || printerName.equals("QR380A")) {
						try {
							// drain pending bytes before reading the status
							while (PrinterHelper.ReadData(1).length > 1) {
							}
							printStatus = PrinterHelper.getstatus();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (printerName.equals("QR380A-1D876F") || printerName.equals("QR-386A-1226")) {
						// A disconnected printer, or a status string other than OK, NoPaper and
						// CoverOpened, leaves printStatus unchanged.
						labelPrinter = app.qrScanner;
						if (labelPrinter.isConnected()) {
							String status = labelPrinter.getStatus();
							switch (status) {
							case "OK":
								printStatus = 0;
								break;
							case "NoPaper":
								printStatus = 2;
								break;
							case "CoverOpened":
								printStatus = 6;
								break;
							default:
								break;
							}
						}
					}
					// When the printer is ready and a saved label image exists for the row's
					// logistic code, it goes straight to TaskMangerActivity with flag "2", but
					// only for printers matched by the first branch. Otherwise the server is asked
					// to reprint, answered by message 15.
					if (printStatus == 0) {
						String path1 = Environment.getExternalStorageDirectory()
								.getAbsolutePath() + "/println/";
						// For example, logistic code X resolves to the external storage root plus
						// /println/X.jpg.
						String path = path1 + orders.get(msg.arg1).getLogistic_code() + ".jpg";
						if (MediaFileUtils.fileExists(path) && isQRprinter) {
							Intent it = new Intent(context, TaskMangerActivity.class);
							it.putExtra("flag","2");
							it.putExtra("strImageFile", path);
							it.putStringArrayListExtra("idarr", (ArrayList<String>) waybillCodes);
							startActivity(it);
						}
						else {
							printOrder(orders.get(msg.arg1).getId(), "1");
						}
					}
					else if (printStatus == 2) {
						ToastUtils.show(context, "打印机缺纸！");
					}
					else if (printStatus == 6) {
						ToastUtils.show(context, "纸仓未关闭！");
					} else {
						// Any other status, including -1 from a failed check, opens printer
						// management with direct set.
						Intent it = new Intent(context, PrintMangerActivity.class);
						it.putExtra("direct", true);
						context.startActivity(it);
					}
				}
				break;
				case 3 :
					Intent intentc = new Intent(context,ReceivablesActivity.class);
					intentc.putExtra("tag","2");
					intentc.putExtra("id", orders.get(msg.arg1).getId());
					intentc.putExtra("total", orders.get(msg.arg1).getCost());
					startActivity(intentc);
					break;
				case 4 :
					currentOrderId = orders.get(msg.arg1).getId();
					// Starting a row action resets waybillCodes, so the task screen later receives
					// only codes from this print.
					waybillCodes.clear();
					// arg2 2 opens tracking for the row, passing shipper_code as both name and
					// code; any other value prints the row.
					if (msg.arg2 == 2) {
						Intent it = new Intent(context,LogisticsActivity.class);
						it.putExtra("name", orders.get(msg.arg1).getShipper_code());
						it.putExtra("code", orders.get(msg.arg1).getShipper_code());
						it.putExtra("click", "1");
						it.putExtra("logiCode", orders.get(msg.arg1).getLogistic_code());
						startActivity(it);
					}
					else {
						// The queue holds only this order, so printNextWaybill prints once and
						// then opens the task screen.
						printPending = true;
						printIndex = 0;
						orderIds.clear();
						orderIds.add(currentOrderId);
						String printerName = PreferenceUtils.getString2(PreferenceUtils.getString2("bt_address", "") + "name", "");
						if (printerName.contains("JLP352")) {
							printer = app.uploadService;

							if (printer != null) {
								if (printer.checkStatus(3000) == false) {
									printStatus = -1;
								} else {
									printStatus = 0;
								}
								if (printer.coverOpened == true) {
									printStatus = 6;
								} else if (printer.noPaper == true) {
									printStatus = 2;
								}
							}
						} else if (printerName.contains("HM-") || printerName.equals("QR380A")) {
							try {
								// drain pending bytes before reading the status
								while (PrinterHelper.ReadData(1).length > 1) {
								}
								printStatus = PrinterHelper.getstatus();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (printerName.equals("QR380A-1D876F") || printerName.equals("QR-386A-1226")) {
							labelPrinter = app.qrScanner;
							if (labelPrinter.isConnected()) {
								String status = labelPrinter.getStatus();
								switch (status) {
								case "OK":
									printStatus = 0;
									break;
								case "NoPaper":
									printStatus = 2;
									break;
								case "CoverOpened":
									printStatus = 6;
									break;
								default:
									break;
								}
							}
						}
						// Same status mapping as message 2, but a ready printer starts
						// printNextWaybill instead of a reprint.
						if (printStatus == 0) {
							printNextWaybill();
						}
						else if (printStatus == 2) {
							ToastUtils.show(context, "打印机缺纸！");
						}
						else if (printStatus == 6) {
							ToastUtils.show(context, "纸仓未关闭！");
						} else {
							Intent it = new Intent(context, PrintMangerActivity.class);
							it.putExtra("direct", true);
							context.startActivity(it);
						}
					}
						break;
				case 5 :
					// Dials the sender phone of the row in arg1.
					PhoneUtils.call(OrderSearchActivity.this, orders.get(msg.arg1).getSend_phone());
					break;
				case 14:
					// A successful submit closes the search screen.
					finish();
				break;
				case 13:
					submitOrders.clear();
					// The row's own bean is edited here, so the list row also loses its payment
					// state, logistic code and id before it is submitted as a one-element list.
					OrderBean ptm = orders.get(msg.arg1);
					ptm.setPay_state("");
					ptm.setLogistic_code("");
					ptm.setId("");
					submitOrders.add(ptm);
					submitOrderList();
					break;					
				case 12:
					PopupUtils.dismiss(choiceView);
					// Applies the chosen shipper name locally only after the server has confirmed;
					// printPosition still names the row chosen in message 7.
					orders.get(printPosition).setShipper_name(selectedShipperName);
					orderAdapter.notifyDataSetChanged();
					ToastUtils.show(context, "修改成功");
					break;
				case 11:
					String json = msg.getData().getString("res");
					sheets.clear();
					// An empty reply toasts that there is no data but still opens the popup, with
					// an empty list.
					if (json.equals("")) {
						ToastUtils.show(context, "没有任何数据");
					}
					else {
						JSONArray jsonarray = JSON.parseArray(json);
						for (int i = 0; i < jsonarray.size(); i++) {
							SheeetDataBean sdb = parseSheet(jsonarray.getJSONObject(i));
							sheets.add(sdb);
						}
					}
					// choiceView must be inflated and shown before showShipperChoice, which looks
					// up its list and back button.
					choiceView = LayoutInflater.from(context).inflate(R.layout.choice_logi_layout, null);
					PopupUtils.show(OrderSearchActivity.this, choiceView);
					showShipperChoice();
					break;
				case 7 :
					requestSheets();
					// printPosition is assigned right after the request starts. The reply is
					// handled as a later message on this same Handler, so it always sees the new
					// value.
					printPosition = msg.arg1;
					break;
				case 15:
					// Reprint reply: the first element of contents holds data.waybillCode. That
					// code is appended to waybillCodes and saved with the full contents JSON in
					// the local database, then the task screen opens.
					com.alibaba.fastjson.JSONObject json2 = JSON.parseObject(msg.getData().getString("res"));
					String contents2 = json2.getJSONArray("contents").toJSONString();
					// The org.json constructor wraps the fastjson list, turning its first element
					// into an org.json object that optJSONObject can return.
					org.json.JSONArray arr = new org.json.JSONArray(json2.getJSONArray("contents"));
					org.json.JSONObject dataObj2 = arr.optJSONObject(0);
					String waybillCode = "";
					try {
						waybillCode = dataObj2.getJSONObject("data").getString("waybillCode");
					}
					catch (JSONException e1) {
						// On a missing key the code stays empty, and that empty code is still
						// recorded and stored.
						e1.printStackTrace();
					}
					waybillCodes.add(waybillCode);
					KDGApplication.dbHelper.open();
					KDGApplication.dbHelper.insert(waybillCode, contents2, 0);
					Intent it = new Intent(context, TaskMangerActivity.class);
					it.putExtra("flag","0");
					it.putStringArrayListExtra("idarr", (ArrayList<String>) waybillCodes);
					startActivity(it);
					break;
				case 10:
					// First-print reply: stored the same way as message 15, then printIndex
					// advances and printNextWaybill either prints the next id or opens the task
					// screen.
					com.alibaba.fastjson.JSONObject json1 = JSON.parseObject(msg.getData().getString("res"));
					String contents = json1.getJSONArray("contents").toJSONString();
					org.json.JSONArray jsonObject = new org.json.JSONArray(json1.getJSONArray("contents"));
					org.json.JSONObject lastObject = jsonObject.optJSONObject(0);
					String waybillCode1 = "";
					try {
						waybillCode1 = lastObject.getJSONObject("data").getString("waybillCode");
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
					waybillCodes.add(waybillCode1);
					KDGApplication.dbHelper.open();
					KDGApplication.dbHelper.insert(waybillCode1, contents, 0);
					printIndex++;
					printNextWaybill();
					break;
				case 6:
					ToastUtils.show(context, "删除成功");
					// The index comes from the bundle, not arg1; it is the orders index that
					// deleteOrder received.
					orders.remove(msg.getData().getInt("position"));
					orderAdapter.notifyDataSetChanged();
					break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		 // Offers delete and reprint for the pressed row. Positions are shifted down by one to
		 // index orders: pressing list position 3 acts on orders[2]. Returning true consumes the
		 // long press, so onItemClick does not also fire.
		 new ActionSheetDialog(context)
         .builder()
         .setCancelable(true)
         .setCanceledOnTouchOutside(true)
         .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
             new ActionSheetDialog.OnSheetItemClickListener() {
                 @Override
                 public void onClick(int which) {
                     deleteOrder(orders.get(position - 1).getId(), position - 1);
                 }
             })
         .addSheetItem("重新打印", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                 @Override
                 public void onClick(int which) {
                     // Reprint goes through message 2 with arg2 0, so the printer status check
                     // runs first.
                     handler.obtainMessage(2, position - 1, 0).sendToTarget();
                 }
             }).show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens order details for the tapped row, using the same minus-one shift as the long-click
		// menu.
		Intent intent = new Intent(context, OrderDetailsActivity.class);
		intent.putExtra("iscreat",  0);
		intent.putExtra("id", orders.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// Sets loading so no dialog appears, and page 1 makes message 1 replace the rows.
		loading = true;
		pageNum = 1;
		searchBySelectedType();
	}

	@Override
	public void onLoadMore() {
		// Requests the next page; message 1 appends it, and an empty page stops further loading.
		loading = true;
		pageNum++;
		searchBySelectedType();
		
	}
	
	/**
	 * Turns one result group into a bean whose data stays a fastjson array for the caller to walk.
	 */
	private OrderTotalBean parseTotal(JSONObject json) {
		OrderTotalBean dataBean = new OrderTotalBean();
		dataBean.setCount(json.getString("count"));
		dataBean.setSend_time(json.getString("send_time"));
		dataBean.setData(JSON.parseArray(json.getString("data")));
		return dataBean;
	}
	
	/**
	 * Copies each order field as a string; fastjson's getString gives null for a missing key.
	 * count is the size of the order's group, stored as text.
	 */
	private OrderBean parseOrder(JSONObject json , int count , String sendTime) {
		OrderBean dataBean = new OrderBean();
		dataBean.setId(json.getString("id"));
		dataBean.setUser_id(json.getString("user_id"));
		dataBean.setUser_name(json.getString("user_name"));
		dataBean.setShipper_code(json.getString("shipper_code"));
		dataBean.setOrder_code(json.getString("order_code"));
		dataBean.setLogistic_code(json.getString("logistic_code"));
		dataBean.setShipper_name(json.getString("shipper_name"));
		dataBean.setPay_type(json.getString("pay_type"));
		dataBean.setExp_type(json.getString("exp_type"));
		dataBean.setCost(json.getString("cost"));
		dataBean.setRemark(json.getString("remark"));
		dataBean.setGoods_name(json.getString("goods_name"));
		dataBean.setSend_name(json.getString("send_name"));
		dataBean.setSend_phone(json.getString("send_phone"));
		dataBean.setSend_province(json.getString("send_province"));
		dataBean.setSend_city(json.getString("send_city"));
		dataBean.setSend_area(json.getString("send_area"));
		dataBean.setSend_address(json.getString("send_address"));
		dataBean.setReceive_name(json.getString("receive_name"));
		dataBean.setReceive_phone(json.getString("receive_phone"));
		dataBean.setReceive_province(json.getString("receive_province"));
		dataBean.setReceive_city(json.getString("receive_city"));
		dataBean.setReceive_area(json.getString("receive_area"));
		dataBean.setReceive_address(json.getString("receive_address"));
		dataBean.setTime(json.getString("time"));
		dataBean.setPrint_type(json.getString("print_type"));
		dataBean.setWaybill_type(json.getString("waybill_type"));
		dataBean.setWaybill_error(json.getString("waybill_error"));
		dataBean.setMark_destination(json.getString("mark_destination"));
		dataBean.setPackage_code(json.getString("package_code"));
		dataBean.setPackage_name(json.getString("package_name"));
		dataBean.setSend_time(sendTime);
		dataBean.setSend_time(json.getString("send_time"));
		dataBean.setType(json.getString("type"));
		dataBean.setClient(json.getString("client"));
		dataBean.setWeight(json.getString("weight"));
		dataBean.setPay_state(json.getString("pay_state"));
		dataBean.setQuantity(json.getString("quantity"));
		dataBean.setSource(json.getString("source"));
		dataBean.setSourcename(json.getString("sourcename"));
		dataBean.setModeltype(json.getString("modeltype"));
		dataBean.setState(json.getString("state"));
		dataBean.setCount(count+"");
		return dataBean;
	}
	
	/**
	 * Copies the fields the popup and changeShipper use: shipper_name for the row text and
	 * shipper_code for the request, plus id, customer name and default code.
	 */
	private SheeetDataBean parseSheet(com.alibaba.fastjson.JSONObject json) {
		SheeetDataBean sdb = new SheeetDataBean();
		sdb.setId(json.getString("id"));
		sdb.setCustomer_name(json.getString("customer_name"));
		sdb.setShipper_code(json.getString("shipper_code"));
		sdb.setDefault_code(json.getString("default_code"));
		sdb.setShipper_name(json.getString("shipper_name"));
		return sdb;
	}
	
	/**
	 * Shows one shipper name per row from the list it is given; showShipperChoice passes sheets
	 * itself, not a copy.
	 */
	private class SheetChoiceAdapter extends BaseAdapter{
		
		private TextView shipperText;
		private List<SheeetDataBean> sheetList;

		public SheetChoiceAdapter(List<SheeetDataBean> sheetList) {
			super();
			this.sheetList = sheetList;
		}

		@Override
		public int getCount() {
			return sheetList.size();
		}

		@Override
		public Object getItem(int i) {
			return sheetList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			// Reuses a recycled row view when the list offers one and inflates a new row only
			// otherwise.
			if (view==null) {
				view = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
			}
			shipperText = (TextView) view.findViewById(R.id.tv_items);
			shipperText.setText(sheetList.get(i).getShipper_name());
			return view;
		}
		
		
	}
	
}
