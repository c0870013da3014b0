/*
 * Renders each queued print task into a label image and sends it to a Bluetooth printer, showing
 * progress in a list. onCreate loads task rows from the app database, then printTasks walks the
 * chosen list on a worker thread. For each task, parseTaskJson takes the data object and template
 * URL, renderTemplate reads the cached XML template, and processElement resolves its conditions
 * and data paths while drawing onto previewBitmap and recording lines, texts, images and barcodes.
 * printBitmap saves the image and replays those records through the printer object picked by the
 * stored device name. The worker reaches the views only through handler messages, and because the
 * parse results live in shared fields, one task must finish printBitmap before the next task's
 * parseTaskJson runs.
 */
package com.zalvenor.www;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.qr.printer.QrPrinter;
import com.zalvenor.www.adapter.PrintTaskAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.PrintBean.Barcode;
import com.zalvenor.www.bean.PrintBean.Img;
import com.zalvenor.www.bean.PrintBean.Line;
import com.zalvenor.www.bean.PrintBean.Texts;
import com.zalvenor.www.bean.PrintTaskBean;
import com.zalvenor.www.printer.BluetoothPrinter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.CacheUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

/**
 * Registers itself as click listener only for the header image, whose click closes the screen;
 * every other view gets its own anonymous listener.
 */
public class TaskMangerActivity extends Activity implements OnClickListener {
	private TextView printCountView, emptyView;
	private ListView taskListView;
	private ProgressBar progressBar;
	private PrintTaskAdapter taskAdapter;
	private Dialog progressDialog;
	/**
	 * Read once from the intent in onCreate and compared with equals throughout, so the intent
	 * must carry it or the first comparison throws.
	 */
	private String flag; // 0:选中的 1:所有的 2:试打印
	private Context context;
	/**
	 * Print ids passed in as idarr; loadTasks copies rows whose id it contains into selectedTasks,
	 * so it must be non-null whenever flag is not 2.
	 */
	private ArrayList<String> idList;
	private View deleteConfirmView;
	private KDGApplication app;
	/**
	 * Holds the test image when flag is 2; otherwise a page-sized bitmap is created for each
	 * template page, drawn on, saved as JPEG and then replaced by a compressed copy reloaded from
	 * that file before printing.
	 */
	private Bitmap previewBitmap = null;// 预览bitmap
	private String text = "";
	/**
	 * Written by the worker thread in renderTemplate and printBitmap and read by the handler for
	 * progress; it indexes whichever list printTasks was given, and nothing here sets it back to
	 * zero.
	 */
	private int printIndex = 0;// 当前打印的序号
	/**
	 * Id of the task being rendered; printBitmap uses it as the JPEG file name and as the message
	 * 9 payload that marks the row finished.
	 */
	private String printId;
	// 电子面单打印标签数据源
	private String templateUrl, printJson, imageSrc, label, waybillCode;
	// qr系列蓝牙打印机对象
	private QrPrinter qrPrinter = null;
	// cpcl系列蓝牙打印机对象
	private zp_cpcl_BluetoothPrinter cpclPrinter = null;
	// JLP352蓝牙打印机对象
	private BluetoothPrinter hprtPrinter = null;
	// 每页的宽高，用于bitmap的生成，转dots用其中之一
	private float pageWidth, pageHeight, lineStartX, lineStartY, lineEndX,
			lineEndY, layoutTop, layoutLeft, layoutWidth, layoutHeight;
	/**
	 * Rows whose ids are in idList, in database order rather than idList order; printed when flag
	 * is 0, and message 7 indexes it by arg1.
	 */
	private List<PrintTaskBean> selectedTasks = new ArrayList<PrintTaskBean>(); // 选中的打印任务
	private List<PrintTaskBean> spareTasks = new ArrayList<PrintTaskBean>();
	/**
	 * Every row from queryPrintTasks; printed when flag is 1. For that flag its entries are
	 * separate objects from those in displayTasks, so message 7 matches rows by printid instead of
	 * by position.
	 */
	private List<PrintTaskBean> allTasks = new ArrayList<PrintTaskBean>(); // 总的打印任务
	/**
	 * The list handed to PrintTaskAdapter in initViews; every change to it in this class is
	 * followed by notifyDataSetChanged on the main thread.
	 */
	private List<PrintTaskBean> displayTasks = new ArrayList<PrintTaskBean>();
	// 模板解析时的对象、
	private JSONObject dataJson, currentJson;
	/**
	 * Created together with previewBitmap when a page element gives both sizes; line, text, image
	 * and barcode elements draw on it, so a template must reach its page element before them.
	 */
	private Canvas canvas;
	/**
	 * Shared by all elements of a page; line elements change its stroke width and dash effect, and
	 * that setting carries over to the image drawBitmap calls that pass this paint.
	 */
	private Paint paint;
	/**
	 * Set by processElement when a condition token starts with _data and cleared for _config; the
	 * branch-removal loop removes children only while it is true.
	 */
	private boolean dataBranchActive = false;// 控制是否加载数据branch
	/**
	 * Last image, barcode or QR bitmap built by processElement; an image record or barcode draw
	 * uses whatever it holds at that moment.
	 */
	private Bitmap renderedBitmap;
	/**
	 * Value of the current barcode element after data-path lookup; while it is empty the barcode
	 * is neither drawn nor recorded.
	 */
	private String barcodeData = "";
	// 画图的xml解析
	private List<Line> lines = new ArrayList<Line>();
	/**
	 * Text records in dots for the printer command branches; captions of code128 barcodes that
	 * show their text are appended here as well.
	 */
	private List<Texts> texts = new ArrayList<Texts>();
	private List<Img> images = new ArrayList<Img>();
	/**
	 * Only barcodes with a non-empty value are added; type 1 is code128 and type 0 is QR, as set
	 * in processElement.
	 */
	private List<Barcode> barcodes = new ArrayList<Barcode>();

	/**
	 * Constructed without a Looper while the activity is built, so its messages run on the main
	 * thread. what 7 marks a row printed, 8 is sent when the worker loop ends, 9 advances the
	 * counter and records completion, and 10 handles a row action.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			// arg1 is printIndex before printBitmap increments it, so it names the task just
			// saved. For flag 1 every displayed row with the same printid is set to status 1; for
			// flag 0 the selected task is marked and displayTasks is rebuilt from selectedTasks.
			case 7:// 生成图片成功后
				// 图片生成成功后最直接的更新状态
				if (flag.equals("1")) {
					for (int i = 0; i < displayTasks.size(); i++) {
						if (displayTasks.get(i).getPrintid()
								.equals(allTasks.get(msg.arg1).getPrintid())) {
							displayTasks.get(i).setPrintstatus(1);
						}
					}
					taskAdapter.notifyDataSetChanged();
				} else if (flag.equals("0")) {
					displayTasks.clear();
					selectedTasks.get(msg.arg1).setPrintstatus(1);
					displayTasks.addAll(selectedTasks);
					taskAdapter.notifyDataSetChanged();
				}
				MyOrderActivity.needRefresh = true;
				break;
			case 8:
				// 打印线程结束后再次处理打印列表
				if (flag.equals("1") && printIndex < allTasks.size()) {
					printTasks(allTasks);
				} else if (flag.equals("0") && printIndex < selectedTasks.size()) {
					printTasks(selectedTasks);
				}
				break;
			case 9:
				// 更新进度条
				progressBar.setProgress(printIndex);
				if (flag.equals("1")) { // 全部打印
					printCountView.setText(printIndex + "/" + allTasks.size());
				} else if (flag.equals("0")) { // 选中打印
					printCountView.setText(printIndex + "/"
							+ selectedTasks.size());
				} else if (flag.equals("2")) {// 试打印
					progressBar.setProgress(1);
					printCountView.setText("1/1");
				}
				// The message carries the printId of the task just printed. It is null for the
				// test print, which therefore writes nothing to the database.
				String finishedId = (String) msg.obj;
				if (!TextUtils.isEmpty(finishedId)) {
					// The helper is reopened before each write, as every database use in this
					// class does.
					KDGApplication.dbHelper.open();
					KDGApplication.dbHelper.finishPrintTask(finishedId);
				}
				break;
			case 10:
				// what 10 is not sent from this class; it carries the document id in its data
				// bundle, the list position in arg1 and the action in arg2.
				final String docId = msg.getData().getString("docId");
				final int position = msg.arg1;
				// arg2 0 asks for deletion confirmation; any other value shows the saved label
				// image for that id in a popup that closes on tap.
				if (msg.arg2 == 0) {// 立即删除
					deleteConfirmView = LayoutInflater.from(context).inflate(
							R.layout.print_del_sure, null);
					PopupUtils.showPopup(TaskMangerActivity.this, deleteConfirmView);
					showDeleteDialog(docId, position);
				} else {
					// Same directory printBitmap writes to, so the image exists only if that task
					// was rendered while external storage was mounted.
					String printDir = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/println/";
					String fileName = docId + ".jpg";
					final String imagePath = printDir + fileName;
					final View testView = LayoutInflater.from(context).inflate(
							R.layout.test_activity, null);
					PopupUtils.showPopup(TaskMangerActivity.this, testView);
					ImageView testImage = (ImageView) testView
							.findViewById(R.id.iv_test);
					Uri testUri = Uri.fromFile(new File(imagePath));
					testImage.setImageURI(testUri);
					testImage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							PopupUtils.dismissPopup(testView);
						}
					});
				}
				break;
			}
		}
	};

	/**
	 * Wires the two buttons of the confirmation view inflated by message 10, so it must run after
	 * deleteConfirmView is assigned. position indexes displayTasks, and OK deletes only rows whose
	 * status is still 0, removing both the visible row and the database row by id; printed rows
	 * only get a toast.
	 */
	private void showDeleteDialog(final String printIdToDelete,
			final int position) {
		deleteConfirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupUtils.dismissPopup(deleteConfirmView);
					}
				});
		deleteConfirmView.findViewById(R.id.bt_del_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (displayTasks.get(position).getPrintstatus() == 0) { // 未打印
							progressBar.setMax(allTasks.size() - 1);
							displayTasks.remove(position);
							taskAdapter.notifyDataSetChanged();
							KDGApplication.dbHelper.open();
							KDGApplication.dbHelper
									.deletePrintTask(printIdToDelete);
						} else {
							ToastUtils.showToast(context, "数据已打印！");
						}
						PopupUtils.dismissPopup(deleteConfirmView);
					}
				});
	}

	// 线是否带有editor:_deg_旋转属性
	private boolean vertical = false;

	/**
	 * Flag 2 prints one image file straight from the main thread and bypasses templates; flags 0
	 * and 1 load rows from the database and start the worker. The printer is chosen by the
	 * Bluetooth name saved under the last address, using the same name checks as printBitmap.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_manger_activity);
		context = this;
		flag = getIntent().getStringExtra("flag");// 0:选中的 1:所有的 2:试打印
		idList = getIntent().getStringArrayListExtra("idarr");
		initViews();
		app = (KDGApplication) getApplication();

		if (flag.equals("2")) {
			String strImageFile = getIntent().getStringExtra("strImageFile");
			try {
				// An IOException leaves previewBitmap null, which leads to the toast saying the
				// order is no longer valid instead of printing.
				previewBitmap = BitmapUtils.loadCompressedBitmap(strImageFile,
						200);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (previewBitmap != null) {
				progressBar.setMax(1);
				printCountView.setText("0/1");
				String btAddressLast = PreferenceUtils.getString2(
						"bt_address", "");
				String btName = PreferenceUtils.getString2(btAddressLast
						+ "name", "");
				if (btName.contains("JLP352")) {
					previewBitmap = BitmapUtils.scaleBitmap(previewBitmap, 576,
							previewBitmap.getHeight());
					hprtPrinter = app.uploadService;
					hprtPrinter.helper.init();
					hprtPrinter.helper.device.printImage(0, previewBitmap, 0, 50);
					hprtPrinter.print();
				} else if (btName.contains("HM-") || btName.equals("QR380A")) {
					int printAreaHeight = previewBitmap.getHeight();
					try {
						HPRTPrinterHelper.printAreaSize("0", "203", "203", "" + printAreaHeight,"1");
						HPRTPrinterHelper.Expanded("0", "0", previewBitmap, 0);
						HPRTPrinterHelper.Form();
						HPRTPrinterHelper.Print();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (btName.contains("QR-386A")
						|| btName.contains("QR380A-")) {
					qrPrinter = app.qrScanner;
					qrPrinter.pageSetup(previewBitmap.getWidth(),
							previewBitmap.getHeight());
					qrPrinter.drawGraphic(0, 0, previewBitmap.getWidth(),
							previewBitmap.getHeight(), previewBitmap);
					qrPrinter.print(0, 1);
				} else if (btName.contains("XT") || btName.contains("HDT")) {
					cpclPrinter = app.printer;
					cpclPrinter.pageSetup(previewBitmap.getWidth(),
							previewBitmap.getHeight());
					cpclPrinter.drawGraphic(0, 0, previewBitmap.getWidth(),
							previewBitmap.getHeight(), previewBitmap);
					cpclPrinter.print(0, 1);
				}
				// Sent even when no printer branch matched the stored name, so the counter reaches
				// 1/1 either way.
				Message msg = new Message();
				msg.what = 9;
				handler.sendMessage(msg);
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(context, "订单已失效！");
			}
		} else {
			// loadTasks shows the loading dialog and fills allTasks and selectedTasks; printTasks
			// dismisses the dialog once the worker has started.
			loadTasks();
			if (allTasks.size() > 0 || selectedTasks.size() > 0) {
				emptyView.setVisibility(View.GONE);
				taskListView.setVisibility(View.VISIBLE);
				// For flag 1 the visible list is loaded by a separate query from allTasks, so the
				// adapter shows those rows while allTasks is what gets printed.
				if (flag.equals("1")) {// 全部打印
					loadPrintedTasks();
					taskAdapter.notifyDataSetChanged();
					progressBar.setMax(allTasks.size());
					printCountView.setText(0 + "/" + allTasks.size());
					printTasks(allTasks);
				} else if (flag.equals("0")) {
					// For flag 0 the visible list starts as a copy of the selection, and message 7
					// rebuilds it the same way after each task.
					displayTasks.addAll(selectedTasks);
					taskAdapter.notifyDataSetChanged();
					progressBar.setMax(selectedTasks.size());
					printCountView.setText(0 + "/" + selectedTasks.size());
					printTasks(selectedTasks);
				}
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				emptyView.setVisibility(View.VISIBLE);
				taskListView.setVisibility(View.GONE);
			}
		}
	}

	// 加载表中的打印任务。
	private void loadPrintedTasks() {
		// Replaces displayTasks with every row from queryAllPrintTasks; columns 1 to 4 are read as
		// printid, print JSON, status and time, so the query's column order must match.
		KDGApplication.dbHelper.open();
		Cursor printTask = KDGApplication.dbHelper.queryAllPrintTasks();
		int taskNum = printTask.getCount();
		displayTasks.clear();
		if (taskNum > 0) {
			printTask.moveToFirst();
			for (int i = 0; i < taskNum; i++) {
				PrintTaskBean t = new PrintTaskBean();
				String printId = printTask.getString(1);
				t.setPrintid(printId);
				String printjson = printTask.getString(2);
				t.setPrintjson(printjson);
				int printstatus = printTask.getInt(3);
				t.setPrintstatus(printstatus);
				String time = printTask.getString(4);
				t.setTime(time);
				displayTasks.add(t);
				printTask.moveToNext();
			}
		}
		if (!printTask.isClosed()) { // 判断cursor是否关闭
			printTask.close(); // 打开数据库后要关闭cursor
		}
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("打印任务");
		progressBar = (ProgressBar) findViewById(R.id.pb_progress);
		printCountView = (TextView) findViewById(R.id.tv_println_num);
		taskListView = (ListView) findViewById(R.id.lv_task);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		// The adapter receives displayTasks, the handler and flag, so this has to run after
		// onCreate has read flag and set context.
		taskAdapter = new PrintTaskAdapter(context, displayTasks, handler, flag);
		taskListView.setAdapter(taskAdapter);
	}

	// 加载数据库中的打印任务，并筛选出选中的任务。
	private void loadTasks() {
		// The dialog shown here stays open until printTasks or a handler message dismisses it.
		// allTasks is appended to without being cleared, so this runs once per activity.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在打印，请稍后...");
		progressDialog.show();
		KDGApplication.dbHelper.open();
		Cursor printTask = KDGApplication.dbHelper.queryPrintTasks();
		int taskNum = printTask.getCount();
		selectedTasks.clear();
		if (taskNum > 0) {
			printTask.moveToFirst();
			for (int i = 0; i < taskNum; i++) {
				PrintTaskBean t = new PrintTaskBean();
				String printId = printTask.getString(1);
				t.setPrintid(printId);
				String printjson = printTask.getString(2);
				t.setPrintjson(printjson);
				int printstatus = printTask.getInt(3);
				t.setPrintstatus(printstatus);
				String time = printTask.getString(4);
				t.setTime(time);
				// 获得当前打印的id
				if (idList.contains(printId)) {
					selectedTasks.add(t);
				}
				allTasks.add(t);
				printTask.moveToNext();
			}
		}
		if (!printTask.isClosed()) { // 判断cursor是否关闭
			printTask.close(); // 打开数据库后要关闭cursor
		}
	}

	public void finish() {
		super.finish();
	}

	// 处理打印请求
	private void printTasks(final List<PrintTaskBean> tasks) {
		// Runs the queue on a new thread. Each pass relies on renderTemplate or printBitmap
		// advancing printIndex, which each of their normal return paths does, so the loop ends
		// once the index reaches tasks.size().
		new Thread(new Runnable() {
			public void run() {
				while (printIndex < tasks.size()) {
					// printId and printJson are fields, overwritten for each task and read later
					// in printBitmap on this same thread.
					printId = tasks.get(printIndex).getPrintid();
					printJson = tasks.get(printIndex).getPrintjson();
					parseTaskJson(printJson);
					renderTemplate();
				}
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
			}
		}).start();
		// Runs right after the thread starts, not when printing ends, so the dialog only covers
		// loading.
		progressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		}
	}

	/**
	 * Expects a JSON array whose object at index 0 has a data object containing waybillCode, plus
	 * a templateURL string; these become dataJson, waybillCode and templateUrl. On a JSONException
	 * the fields keep the previous task's values, and an empty array leaves them untouched.
	 */
	private void parseTaskJson(String printJson) {
		try {
			JSONArray outerJsonArray = new JSONArray(printJson);
			for (int i = 0; i < outerJsonArray.length(); i++) {
				JSONObject json = outerJsonArray.optJSONObject(0);
				dataJson = json.getJSONObject("data");
				Log.e("---data----", dataJson.toString());
				waybillCode = dataJson.getString("waybillCode");
				templateUrl = json.getString("templateURL");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns the cached template for templateUrl into a DOM and walks it. The four record lists are
	 * cleared first because processElement only appends to them; without that, one task's elements
	 * would print again with the next. A template that fails to parse skips the task by advancing
	 * printIndex without printing.
	 */
	public void renderTemplate() {
		lines.clear();
		texts.clear();
		images.clear();
		barcodes.clear();
		String xml;
		// Strips the template's <% and %> markers and newlines so script and markup become plain
		// element text, and rewrites && to || and === to ==; processElement later splits
		// conditions on =.
		xml = CacheUtils.readCache(templateUrl).replaceAll("<%", "")
		.replaceAll("%>", "").replaceAll("\n", "")
		.replaceAll("&&", "||").replaceAll("===", "==");
		// When the logo preference is off, each if(_config block is cut from its start up to, but
		// not including, the next }, so the closing brace remains: 'a if(_config.logo){<image/>}b'
		// becomes 'a }b'. The loop runs until no _config text is left.
		if (!PreferenceUtils.getBoolean2("print_logo", false)) {// 是否打印logo
			int ifDataBfStartIndex = 0, ifDataFinishIndex = 0;
			while (xml.contains("_config")) {
				ifDataBfStartIndex = xml.indexOf("if(_config");
				ifDataFinishIndex = xml.indexOf("}",
						ifDataBfStartIndex);
				xml = xml
						.substring(0, ifDataBfStartIndex)
						+ xml.substring(ifDataFinishIndex,
						xml.length());
			}

		}

		StringReader sr = new StringReader(xml);
		InputSource is = new InputSource(sr);
		SAXReader saxReader = new SAXReader();
		// 模板不需要外部实体
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		Document document = null;
		try {
			document = saxReader.read(is);
		} catch (DocumentException e) {
			e.printStackTrace();
			printIndex++;
			return;
		}
		String s = document.toString();
		Element launchSequenceElt = document.getRootElement();
		// Recursion starts at the root; page geometry and the canvas come from the first page
		// element reached.
		processElement(launchSequenceElt);
		printBitmap();
	}

	private void showPreview(final View v) {
		ImageView previewImage = (ImageView) findViewById(R.id.iv_test);
		previewImage.setImageBitmap(previewBitmap);
		previewImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupUtils.dismissPopup(v);
			}
		});
		printBitmap();
	}

	// 保存生成的图片，再按蓝牙打印机型号打印
	private void printBitmap() { // 打印图片
		// Everything below runs on the worker thread. Without mounted external storage the task is
		// skipped before any message is sent, so its row keeps its status.
		String printDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/println/";
		String mountState = Environment.getExternalStorageState();
		if (!mountState.equals(Environment.MEDIA_MOUNTED)) {
			printIndex++;
			return;
		}
		String fileName = printId;
		try {
			File printFileDir = new File(printDir);
			if (!printFileDir.exists()) {
				printFileDir.mkdirs();
			}
			// The image is named after printId, so rendering the same task again overwrites its
			// file; message 10 reads it back by the same name.
			File printFile = new File(printFileDir, fileName + ".jpg");
			FileOutputStream printFileOutputStream = new FileOutputStream(
					printFile);
			previewBitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					printFileOutputStream);
			printFileOutputStream.flush();
			printFileOutputStream.close();
			Uri uri = Uri.fromFile(printFile);
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Message 7 is sent even if saving failed, because the exception above is only logged.
		Message msg = handler.obtainMessage(7, printIndex, 0);
		msg.what = 7;
		handler.sendMessage(msg);
		String imagePath = printDir + fileName + ".jpg";
		try {
			// The printers receive the saved JPEG reloaded through loadCompressedBitmap, not the
			// drawn bitmap itself; if reading throws, previewBitmap stays as drawn.
			previewBitmap = BitmapUtils.loadCompressedBitmap(
					imagePath, 200);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String btAddressLast = PreferenceUtils.getString2("bt_address", "");
		String btName = PreferenceUtils.getString2(btAddressLast + "name", "");
		// Direction defaults to true, which picks the normal print call in each branch; false
		// picks the alternative, PoPrint or print(1, 1).
		boolean printDirection = PreferenceUtils.getBoolean2(btAddressLast
				+ "dir", true);
		// The checks depend on order. HM- names and exactly QR380A use HPRTPrinterHelper, names with QR-386A or
		// QR380A- use qrPrinter, and XT or HDT use cpclPrinter. Any other name prints nothing but
		// still advances.
		if (btName.contains("JLP352")) {
			previewBitmap = BitmapUtils.scaleBitmap(previewBitmap, 576,
					pageHeight * 8);
			hprtPrinter = app.uploadService;
			hprtPrinter.helper.init();
			hprtPrinter.helper.device.printImage(0, previewBitmap, 0, 50);
			hprtPrinter.print();
		} else if (btName.contains("HM-") || btName.equals("QR380A")) {
			try {

				// The height is sent as float text, for example "800.0" for a 100 mm page; the
				// commands below replay the Line, Texts, Img and Barcode records, whose
				// coordinates are already in dots.
				HPRTPrinterHelper.printAreaSize("0", "203", "203", "" + pageHeight
						* 8, "1");
				for (int i = 0; i < lines.size(); i++) {
					float xStart = 0.0f, yStart = 0.0f, xEnd = 0.0f, yEnd = 0.0f;
					if (lines.get(i).getLineType().equals("dotted")) {
						xStart = lines.get(i).getStartX();
						yStart = lines.get(i).getStartY();
						xEnd = lines.get(i).getEndX();
						yEnd = lines.get(i).getEndY();
						HPRTPrinterHelper
								.Line("" + xStart, "" + yStart, "" + xEnd, ""
										+ yEnd, 1 + "");
					} else {
						xStart = lines.get(i).getStartX();
						yStart = lines.get(i).getStartY();
						xEnd = lines.get(i).getEndX();
						yEnd = lines.get(i).getEndY();
						HPRTPrinterHelper
								.Line("" + xStart, "" + yStart, "" + xEnd, ""
										+ yEnd, 1 + "");
					}
				}
				// 文字
				for (int i = 0; i < texts.size(); i++) {
					Texts t = texts.get(i);
					boolean isbond = false;
					if (t.getFontWeight().equals("bold")) {
						isbond = true;
					} else {
						isbond = false;
					}
					if (t.getAlign().equals("center")) {
						HPRTPrinterHelper.Align(HPRTPrinterHelper.CENTER);
					} else if (t.getAlign().equals("right")) {
						HPRTPrinterHelper.Align(HPRTPrinterHelper.RIGHT);
					} else {
						HPRTPrinterHelper.Align(HPRTPrinterHelper.LEFT);
					}
					boolean underline = false;
					// The font size here is the paint size from processElement: a template size of
					// 8 gives about 22.68, which maps to code 1. Code 5, returned for 56 and
					// above, is printed as 4 with underline set.
					int fontsize = fontSizeToSmallCode(t.getFontSize());
					if (fontsize == 5) {
						fontsize = 4;
						underline = true;
					} else {
						underline = false;
					}
					HPRTPrinterHelper
							.AutLine("" + t.getLeft(), ""
									+ (int) t.getTop(), (int) t.getWidth(),
									fontsize, isbond, underline, t.getStr());
				}
				// 图像
				for (int i = 0; i < images.size(); i++) {
					HPRTPrinterHelper.Expanded("" + images.get(i).getLeft(), ""
							+ images.get(i).getTop(), images.get(i).getSrc(), 0);
				}
				// 条码
				for (int i = 0; i < barcodes.size(); i++) {
					Barcode bc = barcodes.get(i);
					if (bc.getType() == 1) {
						// getWidth holds the layout width in millimetres, so a barcode wider than
						// 50 mm uses narrow bar width 4, otherwise 3.
						int narrowWidth = bc.getWidth() > 50 ? 4 : 3;
						if (bc.getRotation() == 3) {
							HPRTPrinterHelper
									.Barcode(
											HPRTPrinterHelper.VBARCODE,
											HPRTPrinterHelper.code128,
											"2",
											""
													+ narrowWidth,
											""
													+ (int) toDots(bc
															.getHeight())
													/ 8, ""
													+ bc.getLeft(), ""
													+ bc.getTop(), false,
											"7", "0", "0", bc.getValue());
						} else {
							HPRTPrinterHelper
									.Barcode(
											HPRTPrinterHelper.BARCODE,
											HPRTPrinterHelper.code128,
											"2",
											""
													+ narrowWidth,
											""
													+ (int) toDots(bc
															.getHeight())
													/ 8, ""
													+ bc.getLeft(), ""
													+ bc.getTop(), false,
											"7", "0", "0", bc.getValue());
						}
					} else if (bc.getType() == 0) {
						// QR size comes from the per-device size setting: exactly "76 x 160" gives
						// 6, anything else, including an unset value, gives 5.
						String size = PreferenceUtils.getString2(
								btAddressLast + "size", "").equals("76 x 160") ? "6"
								: "5";
						HPRTPrinterHelper.PrintQR(HPRTPrinterHelper.BARCODE, "" + bc.getLeft(), ""
								+ bc.getTop(), "2", size, bc.getValue());
					}
				}
				HPRTPrinterHelper.Form();
				if (printDirection) {
					HPRTPrinterHelper.Print();
				} else {
					HPRTPrinterHelper.PoPrint();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("--------------", e.toString());
			}
		} else if (btName.contains("QR-386A") || btName.contains("QR380A-")) {
			qrPrinter = app.qrScanner;
			// Page size is passed in dots, for example 799 × 1198 for a 100 × 150 mm page.
			qrPrinter.pageSetup((int) toDots(pageWidth),
					(int) toDots(pageHeight));
			// 画线
			for (int i = 0; i < lines.size(); i++) {
				Boolean lineDirection = false;
				float xStart = 0.0f, yStart = 0.0f, xEnd = 0.0f, yEnd = 0.0f;
				if (lines.get(i).getLineType().equals("dotted")) {
					lineDirection = false;
					xStart = lines.get(i).getStartX();
					yStart = lines.get(i).getStartY();
					xEnd = lines.get(i).getEndX();
					yEnd = lines.get(i).getEndY();
					// The final boolean is false for dotted lines and true otherwise; the width
					// argument 2 is the same for both.
					qrPrinter.drawLine(2, (int) xStart,
							(int) yStart, (int) xEnd, (int) yEnd,
							lineDirection);
				} else {
					lineDirection = true;
					xStart = lines.get(i).getStartX();
					yStart = lines.get(i).getStartY();
					xEnd = lines.get(i).getEndX();
					yEnd = lines.get(i).getEndY();
					qrPrinter.drawLine(2, (int) xStart,
							(int) yStart, (int) xEnd, (int) yEnd,
							lineDirection);
				}
			}
			// 文字
			for (int i = 0; i < texts.size(); i++) {
				Texts t = texts.get(i);
				int isbond = 0;
				if (t.getFontWeight().equals("bold")) {
					isbond = 1;
				} else {
					isbond = 0;
				}
				// Font code comes from fontSizeToCode on the paint size; the 22.68 of a size-8
				// template gives 2.
				qrPrinter.drawText((int) t.getLeft(),
						(int) t.getTop(), (int) t.getWidth(),
						(int) t.getHeight(), t.getStr(),
						fontSizeToCode(t.getFontSize()), 0, isbond,
						false, false);
			}
			// 图像
			for (int i = 0; i < images.size(); i++) {
				qrPrinter.drawGraphic((int) images.get(i).getLeft(), (int) images
						.get(i).getTop(),
						images.get(i).getSrc().getWidth(), images.get(i)
								.getSrc().getHeight(),
						images.get(i).getSrc());
			}
			// 条码
			for (int i = 0; i < barcodes.size(); i++) {
				Barcode b = barcodes.get(i);
				if (b.getType() == 1) {
					int narrowWidth = b.getWidth() > 50 ? 4 : 3;
					// The stored rotation, 0 or 3, is passed through as the printer's rotation
					// argument.
					qrPrinter.drawBarCode((int) b.getLeft(), (int) b
							.getTop(), b.getValue(), 1,
							b.getRotation(), (int) narrowWidth,
							(int) b.getHeight());
				} else if (b.getType() == 0) {
					String size = PreferenceUtils.getString2(
							btAddressLast + "size", "").equals("76 x 160") ? "6"
							: b.getValue().contains("http://") ? "2" : "4";
					qrPrinter.drawQrCode((int) b.getLeft(), (int) b
							.getTop(), b.getValue(), 0, Integer
							.valueOf(size), 20);
				}
			}
			if (printDirection) {
				qrPrinter.print(0, 1);
			} else {
				qrPrinter.print(1, 1);
			}
		} else if (btName.contains("XT") || btName.contains("HDT")) {
			cpclPrinter = app.printer;
			// Same record replay as the branch above, but text uses fontSizeToBoldCode, barcode
			// rotation becomes a boolean, and QR sizes are 4, 2 or 3 under the same conditions.
			cpclPrinter.pageSetup((int) toDots(pageWidth),
					(int) toDots(pageHeight));
			for (int i = 0; i < lines.size(); i++) {
				float xStart = 0.0f, yStart = 0.0f, xEnd = 0.0f, yEnd = 0.0f;
				if (lines.get(i).getLineType().equals("dotted")) {
					xStart = lines.get(i).getStartX();
					yStart = lines.get(i).getStartY();
					xEnd = lines.get(i).getEndX();
					yEnd = lines.get(i).getEndY();
					cpclPrinter.drawLine(2, (int) xStart,
							(int) yStart, (int) xEnd, (int) yEnd, false);
				} else {
					xStart = lines.get(i).getStartX();
					yStart = lines.get(i).getStartY();
					xEnd = lines.get(i).getEndX();
					yEnd = lines.get(i).getEndY();
					cpclPrinter.drawLine(2, (int) xStart,
							(int) yStart, (int) xEnd, (int) yEnd, true);
				}
			}
			for (int i = 0; i < texts.size(); i++) {
				Texts t = texts.get(i);
				int isbond = 0;
				if (t.getFontWeight().equals("bold")) {
					isbond = 1;
				} else {
					isbond = 0;
				}
				cpclPrinter.drawText((int) t.getLeft(),
						(int) t.getTop(),
						(int) t.getWidth(),
						(int) t.getHeight(),
						t.getStr(), fontSizeToBoldCode(t.getFontSize()), 0,
						isbond, false, false);
			}
			for (int i = 0; i < images.size(); i++) {
				cpclPrinter.drawGraphic((int) images.get(i).getLeft(),
						(int) images.get(i).getTop(), images.get(i)
								.getSrc().getWidth(), images.get(i)
								.getSrc().getHeight(), images.get(i)
								.getSrc());
			}
			for (int i = 0; i < barcodes.size(); i++) {
				Barcode b = barcodes.get(i);
				if (b.getType() == 1) {
					int narrowWidth = b.getWidth() > 50 ? 4 : 3;
					if (b.getRotation() == 3) {
						// Rotation 3 maps to the vertical flag true, any other value to false.
						cpclPrinter.drawBarCode((int) b.getLeft(),
								(int) b.getTop(), b.getValue(), 1, true,
								(int) narrowWidth, (int) b.getHeight());
					} else {
						cpclPrinter.drawBarCode((int) b.getLeft(),
								(int) b.getTop(), b.getValue(), 1, false,
								(int) narrowWidth, (int) b.getHeight());
					}
				} else if (b.getType() == 0) {
					String size = PreferenceUtils.getString2(
							btAddressLast + "size", "").equals("76 x 160") ? "4"
							: b.getValue().contains("http://") ? "2" : "3";
					cpclPrinter.drawQrCode((int) b.getLeft(),
							(int) b.getTop(), b.getValue(), 0, Integer
									.valueOf(size), 20);
				}
			}
			if (printDirection) {
				cpclPrinter.print(0, 1);
			} else {
				cpclPrinter.print(1, 1);
			}
		}
		reset();
		// printIndex advances here, or where a task is skipped, which lets the loop in printTasks
		// move on. Message 9 follows the increment, so the counter shows finished tasks, for
		// example "1/5" after the first.
		printIndex++;
		Message msg1 = new Message();
		msg1.what = 9;
		msg1.obj = printId;
		handler.sendMessage(msg1);
	}

	// 处理template
	public void processElement(Element element) {
		// Element text is the script left between child elements once renderTemplate removed the
		// <% %> markers. Text starting with if is a conditional whose unchosen branches are
		// removed from the DOM; text starting with { or containing if elsewhere is a variable
		// block whose first child is filled in. The element's own tag is handled afterwards and
		// its remaining children are visited recursively, so the pruning here decides what gets
		// drawn.
		String key = element.getText().trim();
		if (!TextUtils.isEmpty(key) && key.length() > 2) {
			if (key.substring(0, 2).equals("if")) {
				// The condition is the text before the first {, with if removed, [ turned into .,
				// and whitespace, *, parentheses, quotes and ] stripped: 'if(_data["cod"]=="1"){'
				// becomes '_data.cod==1'.
				String key_if = key.substring(0, key.indexOf("{"));
				key_if = key_if.replaceAll("if", "").replaceAll("\\[", "\\.");
				Pattern p = Pattern.compile("[\\s*()\\'\"\\]]");
				Matcher m = p.matcher(key_if);
				key_if = m.replaceAll("").trim();
				if (key_if.contains("_data")) {
					// A condition with no = tests for a non-empty value: the path is looked up
					// and, if the value is empty, the first child (the if body) is removed and the
					// loop stops; otherwise the leading 'if...{' text is dropped and the next
					// condition in the text is examined.
					while (!key_if.contains("=")) {
						String[] keys = key_if.split("\\.");
						String value_if = "";
						currentJson = dataJson;
						if (keys[0].equals("_data")) {
							for (int j = 1; j < keys.length; j++) {
								try {
									JSONObject tempJson = currentJson;
									currentJson = currentJson
											.getJSONObject(keys[j]);
									// When a segment names an object, value_if holds the JSON text
									// of the object containing it, so a path ending at an object
									// counts as non-empty.
									value_if = tempJson.toString();
								} catch (JSONException e3) {
									JSONObject tempJson = currentJson;
									try {
										value_if = tempJson.getString(keys[j]);
									} catch (JSONException e2) {
										e2.printStackTrace();
									}

								}
							}
						}
						if (TextUtils.isEmpty(value_if)) {
							element.remove((Element) element.elementIterator().next());// 删除第一个子元素
							break;
						} else {
							key = key.replace(key.substring(0,
									key.indexOf("{") + 1), "").trim();
							key_if = key
									.substring(0, key.indexOf("{"))
									.replaceAll("if", "").replaceAll("\\[",
											"\\.");

							m = p.matcher(key_if);
							key_if = m.replaceAll("").trim();
						}
					}

					// = becomes a space and the condition splits into tokens: '_data.cod==1' gives
					// '_data.cod' and '1'. A dotted token is looked up, with ! removed, into
					// newKeyValue and sets dataBranchActive by its root; any other non-empty token
					// becomes the literal newKeyValue_if to compare with.
					key_if = key_if.replaceAll("=", " ");
					String[] strDS = key_if.split("\\s+");
					String newKeyValue = "";
					String newKeyValue_if = "";
					for (String k : strDS) {
						if (k.contains(".")) {
							k = k.replaceAll("!", "");
							String[] keys = k.split("\\.");
							currentJson = dataJson;
							String currentKey = keys[0];
							if (currentKey.equals("_data")) {
								for (int j = 1; j < keys.length; j++) {
									try {
										currentJson = currentJson
												.getJSONObject(keys[j]);
									} catch (JSONException e3) {
										JSONObject tempJson = currentJson;
										try {
											newKeyValue = tempJson
													.getString(keys[j]);
										} catch (JSONException e2) {
											e2.printStackTrace();
										}
										e3.printStackTrace();
									}
								}
								dataBranchActive = true;
							} else if (currentKey.equals("_config")) {
								dataBranchActive = false;
							}
						} else {
							if (!TextUtils.isEmpty(k)) {
								newKeyValue_if = k;
							}
						}
					}
					// 条件不成立时去掉当前分支，转到下一个else if
					while ((!newKeyValue.equals(newKeyValue_if) || key_if.contains("!"))
							&& (!key_if.contains("!") || newKeyValue.equals(newKeyValue_if))) {
						// With E for equal values and N for a ! in the condition, the enclosing
						// loop's test reduces to not E when N is false and to E when N is true, so
						// the body runs exactly when the current branch is not taken. With more
						// than one child the first, failed branch is removed; with exactly two,
						// the survivor is the else body and the loop ends.
						if (dataBranchActive) {
							List<Element> elementArrayList = new ArrayList<Element>();
							Iterator iterator = element.elementIterator();
							while (iterator.hasNext()) {
								Element next = (Element) iterator.next();
								elementArrayList.add(next);
							}
							if (elementArrayList.size() > 1) {
								element.remove(elementArrayList.get(0));
								if (elementArrayList.size() == 2) {
									break;
								}
							}
							// The consumed part is cut from the start of key through 'else' and
							// the character after it, so the next if condition leads the text and
							// is evaluated like the first; in it a _config token compares against
							// the logo preference as "true" or "false".
							if (key.contains("else if")) {
								String key_if_elseif = key.substring(0,
										key.indexOf("else") + 5);
								key = key.replace(key_if_elseif, "").trim();
							} // 去除else if
							if (key.substring(0, 2).equals("if")
									&& !key.contains("var")) {
								String switched_if = key.substring(0,
										key.indexOf("{"));
								switched_if = switched_if.replaceAll("if", "")
										.replaceAll("\\[", "\\.");
								m = p.matcher(switched_if);
								switched_if = m.replaceAll("").trim();
								key_if = switched_if.replaceAll("=", " ");
								strDS = key_if.split("\\s+");
								for (String k : strDS) {
									if (k.contains(".")) {
										k = k.replaceAll("!", "");
										String[] keys = k.split("\\.");
										currentJson = dataJson;
										String currentKey = keys[0];
										if (currentKey.equals("_data")) {
											for (int j = 1; j < keys.length; j++) {
												try {
													currentJson = currentJson
															.getJSONObject(keys[j]);
												} catch (JSONException e3) {
													JSONObject tempJson = currentJson;
													try {
														newKeyValue = tempJson
																.getString(keys[j]);
													} catch (JSONException e2) {
														e2.printStackTrace();
													}
													e3.printStackTrace();
												}
											}
											dataBranchActive = true;
										} else if (currentKey.equals("_config")) {
											newKeyValue = PreferenceUtils
													.getBoolean2("print_logo",
															true)
													+ "";
											dataBranchActive = false;
										}
									} else {
										if (!TextUtils.isEmpty(k)) {
											newKeyValue_if = k;
										}
									}

								}

								if (TextUtils.isEmpty(newKeyValue)) {
									element.remove(elementArrayList.get(0));
								}
							} else {
								// A remaining branch that is not an if, such as a plain else or
								// one declaring var, ends the loop and is kept.
								break;
							}
						}
					}

					// After pruning, only the first child with content is kept and every later one
					// is removed, so one branch survives; get(0) below needs at least one such
					// child.
					List<Element> elementArrayList = new ArrayList<Element>();
					Iterator iterator1 = element.elementIterator();
					while (iterator1.hasNext()) {
						Element next = (Element) iterator1.next();
						if (next.hasContent()) {
							elementArrayList.add(next);
						}
					}
					if (elementArrayList.size() >= 2) {
						for (int j = 1; j < elementArrayList.size(); j++) {
							element.remove(elementArrayList.get(j));
						}
					}

					// A surviving text child whose text holds a CJK ideograph and = is a label
					// plus a variable, such as '重量=w'. Without _data, the variable name is every
					// ASCII letter of the text; its value is traced through the parent's var
					// statements, then the name is replaced by the value and = removed.
					if (elementArrayList.get(0).getName().equals("text")) {
						String eKey = elementArrayList.get(0).getText();

						p = Pattern.compile("[\u4e00-\u9fa5]");
						m = p.matcher(eKey);
						if (m.find()
								&& eKey.contains("=")
								&& !eKey.contains("_data")) {
							StringBuffer ch_if = new StringBuffer();
							for (int l = 0; l < eKey.length(); l++) {
								char c1 = eKey.charAt(l);
								if (((c1 <= 'z' && c1 >= 'a')
										|| (c1 <= 'Z' && c1 >= 'A'))) {
									ch_if.append(c1);
								}
							}

							String eKeyParent = elementArrayList.get(0)
									.getParent().getText();

							eKeyParent = eKeyParent.substring(eKeyParent
									.indexOf("{") + 1, eKeyParent
									.lastIndexOf("}") + 1);
							eKeyParent = eKeyParent.trim();
							// Statements are split on ; and each assignment is reduced to
							// name=value with var, brackets, quotes, braces, | and whitespace
							// removed: 'var r = _data["recipient"]' becomes 'r=_data.recipient'. A
							// statement containing if is first cut to start at the variable name.
							String[] listVariate = eKeyParent.split(";");
							List<String> leftVariates = new ArrayList<String>();
							List<String> rightVariates = new ArrayList<String>();
							for (int m1 = 0; m1 < listVariate.length; m1++) {
								String v1 = listVariate[m1];
								if (v1.contains("=")) {
									if (v1.contains("if")) {
										v1 = v1.substring(v1.indexOf(String
												.valueOf(ch_if)), v1.length());
									}
									String vl = v1.trim().replaceAll("\\[\"",
											"\\.").replaceAll("var", "");
									p = Pattern
											.compile("[(){}\\|\"\\]\\s*]");
									Matcher matcher = p.matcher(vl);

									vl = matcher.replaceAll("").trim();

									leftVariates.add(vl.substring(0, vl
											.indexOf("=")));
									rightVariates.add(vl.substring(
											vl.indexOf("=") + 1, vl.length()));
								}
							}

							String readyPrint = "";

							// Right sides without _data are expanded: a dot segment equal to an
							// earlier name is replaced by that name's right side and the path is
							// resolved, so with r=_data.recipient and w=r.weight, w yields the
							// weight string under recipient. An empty result removes the text
							// child instead.
							for (int l = 0; l < rightVariates.size(); l++) {

								String r1 = rightVariates.get(l);
								if (!r1.contains("_data")) {
									String[] rs2 = r1.split("\\.");
									for (int m1 = 0; m1 < rs2.length; m1++) {
										for (int l1 = 0; l1 < leftVariates
												.size(); l1++) {
											if (rs2[m1].equals(
													leftVariates.get(l1))) {
												r1 = r1.replaceAll(rs2[m1],
														rightVariates.get(l1));
												String[] rs3 = r1.split("\\.");
												currentJson = dataJson;
												if (rs3[0].equals("_data")) {
													for (int i4 = 1; i4 < rs3.length; i4++) {
														try {
															currentJson = currentJson
																	.getJSONObject(rs3[i4]);
														} catch (JSONException e3) {
															JSONObject tempJson = currentJson;
															try {
																r1 = tempJson
																		.getString(rs3[i4]);
															} catch (JSONException e2) {
																e2.printStackTrace();
															}
															e3.printStackTrace();
														}
													}
												}

												if (!TextUtils.isEmpty(r1)) {
													readyPrint = r1;
												} else {
													element.remove(elementArrayList
															.get(0));
												}
											}
										}
									}
								}
							}

							String eKeytemp = elementArrayList.get(0).getText();
							if (eKeytemp.contains(ch_if)) {
								eKeytemp = eKeytemp.replaceAll("" + ch_if,
										readyPrint);
								elementArrayList.get(0).setText(
										eKeytemp.replaceAll("=", ""));
							}
						} else if (m.find() && eKey.contains("=")
								&& eKey.contains("_data")) {
							// With _data in the text, [" becomes . and "] is dropped, and the key
							// runs from = to the last ASCII letter: '单号=_data.waybillCode'
							// resolves _data.waybillCode, and the text becomes the label followed
							// by the value, with = consumed along with the key. An empty value
							// leaves the text unchanged.
							char[] t = eKey.trim()
									.replaceAll("\\[\"", "\\.")
									.replaceAll("\"\\]", "").toCharArray();
							String readKey = "";
							for (int t1 = t.length - 1; t1 > -1; t1--) {
								if ((t[t1] > 'a' && t[t1] < 'z')
										|| (t[t1] > 'A' && t[t1] < 'Z')) {
									String tk3 = eKey.trim()
											.replaceAll("\\[\"", "\\.")
											.replaceAll("\"\\]", "");
									readKey = tk3.substring(tk3.indexOf("="),
											t1 + 1);
									break;
								}
							}
							String readyPrint = resolveDataValue(readKey.replace("=", ""));
							if (!TextUtils.isEmpty(readyPrint)) {
								String tk3 = eKey.trim()
										.replaceAll("\\[\"", "\\.")
										.replaceAll("\"\\]", "");
								tk3 = tk3.replace(readKey, readyPrint);
								elementArrayList.get(0).setText(tk3);
							}
						}
					}

				}
			} else if (key.substring(0, 1).equals("{")
					|| key.contains("if")) {
				// In a variable block only the first child element is examined, with the same name
				// tracing as above; braces are stripped from the parent text only when it starts
				// with {.
				if (element.elementIterator().hasNext()) {
					Element next = (Element) element.elementIterator().next();
					String eKey = next.getText();

					Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
					Matcher m = p.matcher(eKey);
					if (m.find() && eKey.contains("=")
							&& !eKey.contains("_data")) {
						StringBuffer ch_if = new StringBuffer();
						for (int l = 0; l < eKey.length(); l++) {
							char c2 = eKey.charAt(l);
							if (((c2 <= 'z' && c2 >= 'a')
									|| (c2 <= 'Z' && c2 >= 'A'))) {
								ch_if.append(c2);
							}
						}

						String eKeyParent = next.getParent().getText().trim();
						if (eKeyParent.startsWith("{")) {
							eKeyParent = eKeyParent.substring(eKeyParent
									.indexOf("{") + 1, eKeyParent
									.lastIndexOf("}") + 1);
							eKeyParent = eKeyParent.trim();
						}

						String[] listVariate = eKeyParent.split(";");
						List<String> leftVariates = new ArrayList<String>();
						List<String> rightVariates = new ArrayList<String>();
						for (int i = 0; i < listVariate.length; i++) {
							String v3 = listVariate[i].trim();
							if (v3.contains("=")) {
								if (v3.contains("if")) {
									v3 = v3.substring(v3
											.indexOf(String.valueOf(ch_if)), v3
											.length());
								}
								String vl = v3.trim().replaceAll("\\[\"", "\\.")
										.replaceAll("var", "");
								Pattern p1 = Pattern
										.compile("[(){}\\|\"\\]\\s*]");
								Matcher m2 = p1.matcher(vl);

								vl = m2.replaceAll("").trim();

								leftVariates.add(vl.substring(0, vl.indexOf("=")));
								rightVariates.add(vl.substring(
										vl.indexOf("=") + 1, vl.length()));
							}
						}

						String readyPrint = "";

						for (int l = 0; l < rightVariates.size(); l++) {

							String r1 = rightVariates.get(l);
							if (!r1.contains("_data")) {
								String[] rs2 = r1.split("\\.");
								for (int m1 = 0; m1 < rs2.length; m1++) {
									for (int l1 = 0; l1 < leftVariates.size(); l1++) {
										if (rs2[m1].equals(leftVariates
												.get(l1))) {
											r1 = r1.replaceAll(rs2[m1],
													rightVariates.get(l1));
											String[] rs3 = r1.split("\\.");
											currentJson = dataJson;
											if (rs3[0].equals("_data")) {
												for (int i4 = 1; i4 < rs3.length; i4++) {
													try {
														currentJson = currentJson
																.getJSONObject(rs3[i4]);
													} catch (JSONException e3) {
														JSONObject tempJson = currentJson;
														try {
															r1 = tempJson
																	.getString(rs3[i4]);
														} catch (JSONException e2) {
															e2.printStackTrace();
														}
														e3.printStackTrace();
													}
												}
											}
											if (!TextUtils.isEmpty(r1)) {
												readyPrint = r1;
											} else {
												element.remove(next);
											}
										}
									}
								}
							}
						}

						String eKeyTemp = next.getText();
						if (eKeyTemp.contains(ch_if)) {
							eKeyTemp = eKeyTemp.replaceAll("" + ch_if,
									readyPrint);
							next.setText(eKeyTemp.replaceAll("=", ""));
						}
					}
				}
			}
		}

		// Width and height are in millimetres. Once both are positive a white bitmap of their dot
		// size is made, for example 799 × 1198 for 100 × 150 mm, with a fresh black paint of
		// stroke 3.
		if (element.getName().equals("page")) {
			List<Attribute> elementAttrList = element.attributes();
			for (Attribute attr : elementAttrList) {
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("width")) {
					pageWidth = Float.parseFloat(attrValue);
				}
				if (attrName.equals("height")) {
					pageHeight = Float.parseFloat(attrValue);
				}
				if (toDots(pageWidth) > 0 && toDots(pageHeight) > 0) {
					previewBitmap = Bitmap.createBitmap((int) toDots(pageWidth),
							(int) toDots(pageHeight), Config.ARGB_8888);
					canvas = new Canvas(previewBitmap);
					canvas.drawColor(Color.WHITE);
					paint = new Paint();
					paint.setColor(Color.BLACK);
					paint.setStrokeWidth(3);
					paint.setFilterBitmap(true);
				}
			}
		}

		// 解析线
		if (element.getName().equals("line")) {
			// Line coordinates are millimetres. A style containing dotted sets an 8-on, 8-off dash
			// on the shared paint and any other style clears it; a fontSize entry sets the stroke
			// to three times its value, so 2 gives 6, otherwise 3. Coordinates are stored in dots
			// for the printer branches.
			String widthTemp = "";
			String lineType = "";
			List<Attribute> elementAttrList = element.attributes();
			for (Attribute attr : elementAttrList) {
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("startX")) {
					lineStartX = Float.parseFloat(attrValue);
				}
				if (attrName.equals("startY")) {
					lineStartY = Float.parseFloat(attrValue);
				}
				if (attrName.equals("endX")) {
					lineEndX = Float.parseFloat(attrValue);
				}
				if (attrName.equals("endY")) {
					lineEndY = Float.parseFloat(attrValue);
				}
				if (attrName.equals("style")) {
					if (attrValue.contains("dotted")) {
						DashPathEffect effects = new DashPathEffect(new float[] {
								8, 8, 8, 8 }, 1);
						paint.setPathEffect(effects);
					} else {
						paint.setPathEffect(null);
					}
					String[] attrValueList = attrValue.split(";");
					for (int i = 0; i < attrValueList.length; i++) {
						String[] av = attrValueList[i].split(":");
						if (av[0].equals("fontSize")) {
							widthTemp = av[1];
						}
						if (av[0].equals("lineType")) {
							lineType = av[1];
						}
					}
				}
				if (attrName.equals("editor:_deg_")) {
					vertical = true;
				}
			}
			if (!widthTemp.equals("")) {
				paint.setStrokeWidth((Integer.parseInt(widthTemp)) * 3);
			} else {
				paint.setStrokeWidth(3);
			}
			canvas.drawLine(toDots(lineStartX),
					toDots(lineStartY), toDots(lineEndX),
					toDots(lineEndY), paint);
			Line l = new Line();
			l.setStartX(toDots(lineStartX));
			l.setStartY(toDots(lineStartY));
			l.setEndX(toDots(lineEndX));
			l.setEndY(toDots(lineEndY));
			l.setLineType(lineType);
			l.setVertical(vertical);
			lines.add(l);
		}

		if (element.getName().equals("layout")) {
			// A layout only records its box in millimetres; the text, image or barcode elements
			// processed after it, normally its children, draw into that box, since the recursion
			// visits a parent before its children.
			List<Attribute> elementAttrList = element.attributes();
			for (Attribute attr : elementAttrList) {
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("left")) {
					layoutLeft = Float.parseFloat(attrValue);
				}
				if (attrName.equals("top")) {
					layoutTop = Float.parseFloat(attrValue);
				}
				if (attrName.equals("width")) {
					layoutWidth = Float.parseFloat(attrValue);
				}
				if (attrName.equals("height")) {
					layoutHeight = Float.parseFloat(attrValue);
				}
			}
		}

		if (element.getName().equals("text")) {
			// Style entries are key:value pairs separated by ;. The font size defaults to 8 and
			// becomes a paint size by × 72 / 25.4, so 8 gives about 22.68; auto starts at 190 and
			// is fitted to the box below.
			String textFontSize = "8", stextfontWeight = "", stextfontColor = "", stextflag = "", textfontFamily = "", textAlign = "", textValign = "";
			float textAlpha = 0;
			List<Attribute> elementAttrList = element.attributes();
			for (Attribute attr : elementAttrList) {
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("style")) {
					String[] attrValueList = attrValue.split(";");
					for (int i = 0; i < attrValueList.length; i++) {
						String[] av = attrValueList[i].split(":");
						textFontSize = av[0].equals("fontSize") ? av[1]
								: textFontSize;
						stextfontColor = av[0].equals("fontColor") ? av[1]
								: stextfontColor;
						stextfontWeight = av[0].equals("fontWeight") ? av[1]
								: stextfontWeight;
						stextflag = av[0].equals("backgroundColor") ? av[1]
								: stextflag;
						textfontFamily = av[0].equals("fontFamily") ? av[1]
								: textfontFamily;
						textAlign = av[0].equals("align") ? av[1] : textAlign;
						textValign = av[0].equals("valign") ? av[1]
								: textValign;
						textAlpha = av[0].equals("alpha") ? Float
								.parseFloat(av[1]) : textAlpha;
					}
				}
			}
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.BLACK);
			textPaint.setAntiAlias(true);
			float textDots = 190f;
			if (!textFontSize.equals("auto")
					&& !TextUtils.isEmpty(textFontSize)) {
				textDots = Float.valueOf(textFontSize) * 72f / 25.4f;

			}
			textPaint.setTextSize(textDots);
			if (stextfontWeight.equals("bold")) {
				textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				textPaint
						.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			// The text is resolved in stages: masked mobile, =_ paths, var blocks, then the docSeq
			// and route-code placeholders, each stage seeing the result of the one before.
			text = element.getTextTrim();
			text = text.replaceAll("%%", "");
			// An 11-character mobile keeps its first 3 and last 4 characters around ****, so
			// 12345678901 becomes 123****8901. It is inserted after _, so
			// '=recipientPrivacyMobile' becomes '=_123****8901', which the next stage appends
			// after three spaces as an 11-character token. A missing recipient or mobile leaves
			// the placeholder in place.
			if (text.contains("recipientPrivacyMobile")) {// 收件人 手机号 替换处理
				try {
					String comMobile = dataJson.getJSONObject("recipient")
							.getString("mobile");
					if (comMobile.length() == 11) {
						comMobile = comMobile.substring(0,
								comMobile.length() - 8)
								+ "****"
								+ comMobile.substring(comMobile.length() - 4,
										comMobile.length());
					}
					text = text.replace("recipientPrivacyMobile", "_"
							+ comMobile);
				} catch (JSONException e2) {
					e2.printStackTrace();
					Log.e("JSONException e:", e2 + "");
				}
			}
			// Text is split on =_; the part before the first =_ is kept only for a
			// context.formatStartTime entry, which adds DateUtils.formatNow with the quoted
			// pattern. Each data.* piece is walked from dataJson and its leaf strings are joined
			// with two spaces, as for 'data.recipient.name'. An 11-character piece with no dot is
			// appended after three spaces.
			if (text.contains("=_")) {
				String[] keys = text.split("=_");
				currentJson = dataJson;
				text = "";
				for (int i = 1; i < keys.length; i++) {
					String juseKey = keys[i].trim();
					String[] info = juseKey.split("\\.");
					if (info.length > 0) {
						if (info[0].equals("data")) {
							for (int j = 1; j < info.length; j++) {
								try {
									currentJson = currentJson
											.getJSONObject(info[j]);
								} catch (JSONException e3) {
									// 输出string内容
									JSONObject t1 = currentJson;
									try {
										if (TextUtils.isEmpty(text)) {
											text = t1.getString(info[j]);
										} else {
											text = text + "  "
													+ t1.getString(info[j]);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									e3.printStackTrace();
								}

							}
						} else if (info[0].equals("context")) {
							if (info[1].contains("formatStartTime")) {
								String[] infoTemp = info[1].split("\\'");
								text = keys[0] + DateUtils.formatNow(infoTemp[1]);
							}
						} else {
							// 物流单号
							if (info[0].length() == 11) {
								text = text + "   " + info[0];
							}
						}
					}
				}
			} else if (!TextUtils.isEmpty(text) && text.substring(0, 1).equals("=") && !text.substring(1, 2).equals("_")){ // 处理一般var块数据
				// A text starting with = but not =_ names a variable defined in the parent's
				// script. Assignments from _data are resolved into name and value lists, an
				// assignment joining names with + concatenates their values, and an else statement
				// concatenates every resolved value. With a=_data.sender.city,
				// b=_data.sender.address and c=a+b, the text '=c' prints the city followed by the
				// address.
				String vElementText = element.getText().replaceAll("=", "").replaceAll("\\s*", "");
				String vElementParentText = element.getParent().getText().trim();
				String[] statements = vElementParentText.split(";");
				List<String> leftVariates = new ArrayList<String>();
				List<String> rightVariates = new ArrayList<String>();
				String finalVariate = "";
				String finalVariateValue = "";
				for (String s : statements) {
					String vl = Pattern.compile("[(){}\\|;]").matcher(s).replaceAll("").trim();
					if (vl.contains("var") && vl.contains("_data")) { // 任意dataValue块
						vl = vl.replaceAll("var", "").replaceAll("\\s*", "").replaceAll("_data", "data").replaceAll("\"", "");
						String[] sInfo = vl.split("=");
						leftVariates.add(sInfo[0]); // 不加入var

						String[] sInfo1 = sInfo[1].split("\\.");
						currentJson = dataJson;
						for (int i = 1; i < sInfo1.length; i++) {
							try {
								currentJson = currentJson.getJSONObject(sInfo1[i]);
							} catch (JSONException e3) {
								JSONObject t1 = currentJson;
								try {
									rightVariates.add(t1.getString(sInfo1[i]));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								e3.printStackTrace();
							}
						}
					} else if (vl.contains("var") && vl.contains("=") && !vl.contains("_context")){
						String[] sInfo = vl.split("=");
						String[] intArr = sInfo[1].split("\\+");
						finalVariate = vl.substring(0, vl.indexOf("=")).replaceAll("var", "").replaceAll("\\s*", "");
						for (String s1 : intArr) {
							for (int i = 0; i < leftVariates.size(); i++) {
								s1 = s1.trim();
								if (s1.equals(leftVariates.get(i))) {
									try {
										s1 = rightVariates.get(i);
									} catch (Exception e) {
										e.printStackTrace();
										s1 = "";
									}
								}
							}
							if (!TextUtils.isEmpty(s1)) {
								finalVariateValue = finalVariateValue + s1;
							}
						}
					} else if (vl.contains("var") && !vl.contains("=")){
						finalVariate = vl.replaceAll("var", "").replaceAll("\\s*", "");
					} else if (!TextUtils.isEmpty(vl) && vl.contains("else")){ // else内容皆显示
						for (int i = 0; i < rightVariates.size(); i++) {
							if(!TextUtils.isEmpty(rightVariates.get(i))){
								finalVariateValue = finalVariateValue + rightVariates.get(i);
							}
						}
					}
				}
				if(vElementText.equals(finalVariate)){
					text = finalVariateValue.replaceAll("\"", "");
				}
			}
			// docSeq anywhere in the text prints as 1/1.
			if (text.contains("docSeq")) {
				text = "1/1";
			}
			String routeCode = "";
			try {
				routeCode = dataJson.getJSONObject("routingInfo")
						.getString("routeCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// With routeCode 'A1-B2': secondRouteCode1 gives 'B2', secondRouteCode2 gives the
			// whole 'A1-B2', and any other secondRouteCode text gives 'A1'. A code without - gives
			// itself, itself and empty respectively, and a missing code gives empty in all three.
			if (text.contains("secondRouteCode")) {
				if (text.contains("secondRouteCode1")) {
					if (!TextUtils.isEmpty(routeCode)) {
						if (routeCode.contains("-")) {
							String[] infoTemp = routeCode.split("-");
							text = infoTemp[1];
						} else {
							text = routeCode;
						}
					} else {
						text = "";
					}
				} else if (text.contains("secondRouteCode2")) { // 电子面单的路由 取第二段
					if (!TextUtils.isEmpty(routeCode)) {
						text = routeCode;
					} else {
						text = "";
					}
				} else { // 非电子面单取第一段
					if (!TextUtils.isEmpty(routeCode)) {
						if (routeCode.contains("-")) {
							text = routeCode.substring(0, routeCode
									.indexOf("-"));
						} else {
							text = "";
						}
					} else {
						text = "";
					}
				}
			}

			float y = toDots(layoutTop);
			// A backgroundColor entry fills the layout box in black and any fontColor entry
			// switches the text to white, so both together give white-on-black; the values
			// themselves are not parsed.
			if (!TextUtils.isEmpty(stextflag)) {
				Paint rectPaint = new Paint();
				rectPaint.setStyle(Paint.Style.FILL);
				rectPaint.setColor(Color.BLACK);
				canvas.drawRect(new RectF(toDots(layoutLeft), y,
						toDots(layoutWidth + layoutLeft), toDots(layoutHeight
								+ layoutTop)), rectPaint);
			}
			canvas.save(); // 因为要平移坐标轴，所以先调用save保存一下先
			Alignment align1 = Alignment.ALIGN_NORMAL;
			if (textAlign.equals("center")) {
				align1 = Alignment.ALIGN_CENTER;
			} else if (textAlign.equals("right")) {
				align1 = Alignment.ALIGN_CENTER;
			} else {
				align1 = Alignment.ALIGN_NORMAL;
			}

			if (!TextUtils.isEmpty(stextfontColor)) {
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.BLACK);
			}
			if (textAlpha > 0) {
				textPaint.setAlpha((int) (225 * textAlpha));
			}
			// Text wraps within the layout width in dots, with line spacing multiplier 1 and no
			// extra spacing.
			StaticLayout layout = new StaticLayout(text, textPaint,
					(int) toDots(layoutWidth), align1, 1.0F, 0.0F, false);

			if (textFontSize.equals("auto")) {
				// 逐步调整字号，使文字高度接近布局高度
				float lheight = layout.getLineCount()
						* (textPaint.getFontMetrics().bottom - textPaint
								.getFontMetrics().top);
				// Each step moves the size by 0.3 toward the box height and rebuilds the layout,
				// stopping within 20 pixels of it or after 999 steps, so the size can move about
				// 300 from where it started.
				int ncount = 1;
				while (Math.abs(lheight - toDots(layoutHeight)) > 20
						&& ncount < 1000) {
					float textHeight = layout.getLineCount();
					lheight = textHeight
							* (textPaint.getFontMetrics().bottom - textPaint
									.getFontMetrics().top);
					if (lheight > toDots(layoutHeight)) {
						textDots = textDots - 0.3f;
					} else if (lheight < toDots(layoutHeight)) {
						textDots = textDots + 0.3f;
					}
					textPaint.setTextSize(textDots);
					ncount++;
					layout = new StaticLayout(text, textPaint,
							(int) toDots(layoutWidth), align1, 1.0F, 0.0F,
							false);
				}
			} else {
				textDots = Float.valueOf(textFontSize) * 72f / 25.4f;
			}
			canvas.translate(toDots(layoutLeft), y); // 平移
			layout.draw(canvas);
			canvas.restore();// 把当前画布返回（调整）到上一个save()状态之前
			// The record keeps position and box in dots and the paint size as font size;
			// printBitmap maps that size to printer font codes.
			Texts tTexts = new Texts();
			tTexts.setStr(text);
			tTexts.setWidth(toDots(layoutWidth));
			tTexts.setHeight(toDots(layoutHeight));
			tTexts.setLeft(toDots(layoutLeft));
			tTexts.setTop(y);
			tTexts.setFontSize(textDots);
			tTexts.setAlpha(String.valueOf(textAlpha));
			tTexts.setAlign(textAlign);
			tTexts.setFontFamily(textfontFamily);
			tTexts.setFontWeight(stextfontWeight);
			tTexts.setValign(textValign);
			texts.add(tTexts);
		} else if (element.getName().equals("image")) {
			// The src attribute is loaded synchronously at the layout's dot size, then
			// centre-cropped by extractThumbnail to exactly that box before being drawn at the
			// layout's top-left corner. A load failure is only logged.
			List<Attribute> elementAttrList = element.attributes();
			for (Attribute attr : elementAttrList) {
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("src")) {
					imageSrc = attrValue;
					ImageSize imageSize = new ImageSize((int) toDots(layoutWidth),
							(int) toDots(layoutHeight));

					try {
						renderedBitmap = ImageLoader.getInstance()
								.loadImageSync(
								imageSrc, imageSize);
					} catch (Exception e) {
						e.printStackTrace();
					}
					renderedBitmap = ThumbnailUtils.extractThumbnail(
							renderedBitmap, (int) toDots(layoutWidth),
							(int) toDots(layoutHeight));
					canvas.drawBitmap(renderedBitmap,
							toDots(layoutLeft),
							toDots(layoutTop), paint);
				}
			}
			Img img = new Img();
			img.setTop(toDots(layoutTop));
			img.setHeight(toDots(layoutHeight));
			img.setLeft(toDots(layoutLeft));
			img.setWidth(toDots(layoutWidth));
			img.setSrc(renderedBitmap);
			images.add(img);
		} else if (element.getName().equals("barcode")) {
			// type names the symbology and takes the value from the element text, resolved when it
			// contains _data; a value attribute, with % removed, is resolved as a path from its
			// second segment. Both write barcodeData, so attribute order decides which wins.
			Barcode barcode = new Barcode();
			String barcodeText = "", hideBarcodeText = "", rotation = "";
			int direction = 0;
			List<Attribute> elementAttrList = element.attributes();
			for (Attribute attr : elementAttrList) {
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("type")) {

					barcodeData = element.getText();
					if (barcodeData.contains("_data")) {
						String[] strBarcodeData = barcodeData.trim().split(
								"\\.");
						currentJson = dataJson;
						if (strBarcodeData.length > 0) {
							for (int i = 1; i < strBarcodeData.length; i++) {
								try {
									currentJson = currentJson
											.getJSONObject(strBarcodeData[i]);
								} catch (JSONException e3) {
									JSONObject t2 = currentJson;
									try {
										barcodeData = t2
												.getString(strBarcodeData[i]);
									} catch (JSONException e2) {
										e2.printStackTrace();
										barcodeData = "";
									}
									e3.printStackTrace();
								}
							}
						}
					}
					if (!TextUtils.isEmpty(barcodeData)) {
						barcode.setValue(barcodeData);
					}
					if (attrValue.equals("code128")) {
						barcodeText = "barcode";
					} else if (attrValue.equals("qrcode")) {
						barcodeText = "qrcode";
					}

				}
				if (attrName.equals("value")) {
					attrValue = attrValue.replaceAll("%", "").trim();
					String[] strBarcodeData = attrValue.split("\\.");
					currentJson = dataJson;
					if (strBarcodeData.length > 0) {
						for (int i = 1; i < strBarcodeData.length; i++) {
							try {
								currentJson = currentJson
										.getJSONObject(strBarcodeData[i]);
							} catch (JSONException e3) {
								// 输出string内容
								JSONObject t6 = currentJson;
								try {
									barcodeData = t6
											.getString(strBarcodeData[i]);
									barcode.setValue(barcodeData);
								} catch (JSONException e2) {
									e2.printStackTrace();
									barcodeData = "";
								}
								e3.printStackTrace();
							}
						}
					}

				}
				if (attrName.equals("style")) {
					String[] attrValueList = attrValue.split(";");
					for (int i = 0; i < attrValueList.length; i++) {
						String[] av = attrValueList[i].split(":");
						if (av[0].equals("hideText")) {
							hideBarcodeText = av[1];
						}
						if (av[0].equals("rotation")) {
							rotation = av[1];
						}
					}
				}
				// Any non-zero rotation is parsed here and later rotates the bitmap by that many
				// degrees.
				if (!TextUtils.isEmpty(rotation)) {
					direction = Integer.parseInt(rotation);
				}
			}
			// The width stays in millimetres while the height is in dots; printBitmap compares the
			// width with 50 to choose a bar width.
			float barcodeWidth = layoutWidth;// 条码宽
			float barcodeHeight = toDots(layoutHeight);// 条码高

			if (barcodeText.equals("barcode")) {
				if (!TextUtils.isEmpty(barcodeData)) {
					// 判断是否需要显示条码下方的字符
					if (hideBarcodeText.equals("true")) {
						try {
							renderedBitmap = BarcodeUtils
									.createBarcode(barcodeData, (int) toDots(layoutWidth),
									(int) toDots(layoutHeight));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					} else {
						try {
							renderedBitmap = BarcodeUtils
									.createBarcode(barcodeData, (int) toDots(layoutWidth),
									(int) toDots(layoutHeight
											- layoutHeight / 5));
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						barcodeWidth = layoutWidth;
						barcodeHeight = toDots(layoutHeight - layoutHeight / 5);
						String st40 = padWithSpaces(barcodeData); // 加入空格

						TextPaint textPaint1 = new TextPaint();
						textPaint1.setColor(Color.BLACK);
						textPaint1.setAntiAlias(true);
						textPaint1.setTextSize(50);

						StaticLayout layout1 = new StaticLayout(st40,
								textPaint1, (int) toDots(layoutWidth),
								Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
						float lheight = layout1.getLineCount()
								* (textPaint1.getFontMetrics().bottom - textPaint1
										.getFontMetrics().top);
						int ncount = 1;
						float textDots1 = 50f;
						// The caption is sized like auto text, starting from 50 and stepping 0.3
						// toward the height of the bottom-fifth band.
						while (Math.abs(lheight
								- toDots(layoutHeight / 5)) > 20
								&& ncount < 1000) {
							float textHeight = layout1.getLineCount();
							lheight = textHeight
									* (textPaint1.getFontMetrics().bottom - textPaint1
											.getFontMetrics().top);
							if (lheight > toDots(layoutHeight / 5)) {
								textDots1 = textDots1 - 0.3f;
							} else if (lheight < toDots(layoutHeight / 5)) {
								textDots1 = textDots1 + 0.3f;
							}
							textPaint1.setTextSize(textDots1);
							ncount++;
							layout1 = new StaticLayout(st40, textPaint1,
									(int) toDots(layoutWidth), Alignment.ALIGN_CENTER,
									1.0F, 0.0F, false);
						}
						canvas.save();
						canvas.translate(toDots(layoutLeft),
								toDots(layoutTop + 4 * layoutHeight / 5));
						layout1.draw(canvas);
						canvas.restore();

						// The caption is also recorded as a Texts entry so the printer branches
						// print it as text; its width is recorded as twice the layout width.
						Texts textPBar = new Texts();
						textPBar.setStr(st40);
						textPBar.setWidth(toDots(layoutWidth * 2));
						textPBar.setHeight(toDots(layoutHeight));
						textPBar.setLeft(toDots(layoutLeft));
						textPBar.setTop(toDots(layoutTop + 4 * layoutHeight / 5));
						textPBar.setFontSize(textDots1);
						textPBar.setAlpha("");
						textPBar.setAlign("");
						textPBar.setFontFamily("");
						textPBar.setFontWeight("");
						textPBar.setValign("");
						texts.add(textPBar);
					}
					barcode.setType(1);
				}
			} else if (barcodeText.equals("qrcode")) {
				// A QR code is a square whose side is the layout width in dots; createQrBitmap
				// returns null if encoding fails.
				if (!TextUtils.isEmpty(barcodeData)) {
					renderedBitmap = createQrBitmap(barcodeData,
							(int) toDots(layoutWidth));
					barcode.setType(0);
				}
			}

			if (!TextUtils.isEmpty(barcodeData)) {
				float barcodeLeft = 0, barcodeTop = 0;
				// A rotated bitmap is drawn one bitmap width right of and above the layout corner
				// and recorded with rotation 3 and a top two widths below the corner: a
				// 100-pixel-wide result at left 10 mm is drawn at x 179.9.
				if (direction != 0) {
					Matrix matrix = new Matrix();
					matrix.postScale(1f, 1f);
					matrix.postRotate(direction);
					renderedBitmap = Bitmap
							.createBitmap(renderedBitmap, 0, 0,
							renderedBitmap.getWidth(), renderedBitmap
											.getHeight(), matrix, true);
					canvas
							.drawBitmap(renderedBitmap,
									toDots(layoutLeft)
											+ renderedBitmap.getWidth(),
									toDots(layoutTop)
											- renderedBitmap.getWidth(), null);
					barcodeLeft = toDots(layoutLeft)
							+ renderedBitmap.getWidth();
					barcodeTop = toDots(layoutTop) + renderedBitmap.getWidth()
							* 2;
					barcode.setRotation(3);
				} else {
					canvas.drawBitmap(renderedBitmap, toDots(layoutLeft),
							toDots(layoutTop), null);
					barcodeLeft = toDots(layoutLeft);
					barcodeTop = toDots(layoutTop);
					barcode.setRotation(0);
				}
				barcode.setLeft(barcodeLeft);
				barcode.setTop(barcodeTop);
				barcode.setWidth(barcodeWidth);
				barcode.setHeight(barcodeHeight);
				barcodes.add(barcode);
			}
		}

		// Children are read after this element's pruning, so removed branches are never visited,
		// and the survivors use the layout and canvas state set so far.
		List<Element> elementArrayList1 = element.elements();
		for (Element e1 : elementArrayList1) {
			processElement(e1);
		}
	}


	/** 解析模板data值 **/
	private String resolveDataValue(String dataValue) {
		// Walks a _data path through dataJson and returns the leaf string; a path not starting
		// with _data returns empty. A segment naming an object sets the result to the JSON text of
		// the object containing it, and a missing key leaves result and position unchanged, so
		// '_data.recipient.mobile' gives the mobile string.
		String[] keys = dataValue.split("\\.");
		String value_if = "";
		currentJson = dataJson;
		if (keys[0].equals("_data")) {
			for (int j = 1; j < keys.length; j++) {
				try {
					JSONObject tempJson = currentJson;
					currentJson = currentJson
							.getJSONObject(keys[j]);
					value_if = tempJson.toString();
				} catch (JSONException e3) {
					JSONObject tempJson = currentJson;
					try {
						value_if = tempJson.getString(keys[j]);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		return value_if;
	}

	// 每个字符后加一个空格
	public String padWithSpaces(String str) {
		// Doubles the length, each character followed by one space including the last: 'AB12'
		// becomes 'A B 1 2 '. j is recomputed from the already incremented i, giving 0, 2, 4; an
		// empty string gives an empty string.
		int l = str.length();
		char[] ch = new char[l << 1];
		for (int i = 0, j = 0; i < l; i++, j = i << 1) {
			ch[j] = str.charAt(i);
			ch[j + 1] = ' ';
		}
		return new String(ch);
	}

	/**
	 * Returns null when encoding fails, and callers store that in renderedBitmap.
	 */
	private Bitmap createQrBitmap(String content, int wh) {
		try {
			return BarcodeUtils.createQrCode(content, wh);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void reset() {

	}

	// 毫米转203dpi打印机的点数
	private float toDots(float mm) {
		// 0.03937008 is inches per millimetre, so the result is mm × 203 / 25.4: 1 mm is about
		// 7.99 dots and 50 mm about 399.6.
		float dpi = 203f;
		float dpmm = 0.03937008f;
		return mm * dpi * dpmm;
	}

	/**
	 * 字号转换
	 */
	private int fontSizeToCode(float toConvert) {
		// Maps a paint size to a font code in bands: below 18 gives 1, 18 to 32 gives 2, 32 to 48
		// gives 3, 48 to 64 gives 4, 64 to 72 gives 5, 72 to 120 gives 6; 120 and above, or NaN,
		// keep 2.
		int fontCode = 2;
		if (toConvert < 18) {
			fontCode = 1;
		} else if (18 <= toConvert && toConvert < 32) {
			fontCode = 2;
		} else if (32 <= toConvert && toConvert < 48) {
			fontCode = 3;
		} else if (48 <= toConvert && toConvert < 64) {
			fontCode = 4;
		} else if (64 <= toConvert && toConvert < 72) {
			fontCode = 5;
		} else if (72 <= toConvert && toConvert < 120) {
			fontCode = 6;
		}
		return fontCode;
	}

	/**
	 * 字号转换
	 */
	private int fontSizeToBoldCode(float toConvert) {
		// Same bands as fontSizeToCode except that 64 up to 72 gives 7.
		int fontCode = 2;
		if (toConvert < 18) {
			fontCode = 1;
		} else if (18 <= toConvert && toConvert < 32) {
			fontCode = 2;
		} else if (32 <= toConvert && toConvert < 48) {
			fontCode = 3;
		} else if (48 <= toConvert && toConvert < 64) {
			fontCode = 4;
		} else if (64 <= toConvert && toConvert < 72) {
			fontCode = 7;
		} else if (72 <= toConvert && toConvert < 120) {
			fontCode = 6;
		}
		return fontCode;
	}

	private int fontSizeToSmallCode(float toConvert) {
		// Bands for the HPRTPrinterHelper text command: below 18 gives 55, 18 to 26 gives 1, 26 to
		// 32 gives 8, 32 to 56 gives 4, 56 and above gives 5, which printBitmap prints as 4
		// underlined; NaN keeps 2.
		int result = 2;
		if (toConvert < 18) {
			result = 55;
		} else {
			if (18 <= toConvert && toConvert < 26) {
				result = 1;
			} else if (26 <= toConvert && toConvert < 32) {
				result = 8;
			} else if (32 <= toConvert && toConvert < 56) {
				result = 4;
			} else if (56 <= toConvert) {
				result = 5;
			}
		}
		return result;
	}

}
