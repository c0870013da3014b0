/*
 * Shows one parcel record, fetched by the id passed in the starting intent, and lets the user act
 * on it: pick it up and take it out, sign it at an agent point, report an exception with a chosen
 * reason, photograph it, re-send the notice, or view a scan picture. Each ExpressApi call goes
 * through an OkHttpDns.Callback that parses the JSON envelope. A negative code is handled by
 * posting a Runnable; otherwise a numbered Message goes to mHandler, which is the single place
 * where results reach the views. Message 0 fills the screen and copies fields such as mobile, uid,
 * label and grid. The click handlers and the notice re-send read those fields later, so those
 * actions rely on the detail having loaded first.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.ExceptionReasonAdapter;
import com.zalvenor.www.adapter.OperationAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ExceptionReason;
import com.zalvenor.www.bean.OperationBean;
import com.zalvenor.www.bean.StationReSendBean;
import com.zalvenor.www.callback.OssCallback2;
import com.zalvenor.www.callback.OssUploader;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import pub.devrel.easypermissions.EasyPermissions;

public class StatisticsDetailsAct extends BaseAct implements OnClickListener {

	/**
	 * Operation rows backing OperationAdapter. Message 0 rebuilds this list newest-first by
	 * inserting each server row at index 0, and case 4 indexes into it by the row position that
	 * message 3 carries.
	 */
	private List<OperationBean> operations = new ArrayList<OperationBean>();

	/**
	 * Read once in onCreate from preferences. Several request methods instead reread the token,
	 * and some also the username, from preferences at call time.
	 */
	private String username = "", token = "";
	/**
	 * Record id from the intent extra "id". It identifies the parcel in the detail, pickup,
	 * exception and picture requests, and it ends the upload object key.
	 */
	private String id = "";
	/**
	 * Exception reasons shown in the popup that message 5 builds. The list object is shared with
	 * ExceptionReasonAdapter, so cases 8 and 9 change it in place and then notify the adapter.
	 */
	private List<ExceptionReason> reasons = new ArrayList<ExceptionReason>();
	/**
	 * Loading dialog of whichever request started last. Each request method replaces it, and the
	 * handler dismisses the current one on every message before switching.
	 */
	private Dialog mDialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * After message 0 this holds a single entry built from this record. showUrgeWindow counts it
	 * and sendNotice serializes it as the number list.
	 */
	private List<StationReSendBean> resendList = new ArrayList<StationReSendBean>();

	private OssCallback2 ossCallback;

	/**
	 * Created in initViews with ossCallback, and used only by the camera result to upload the
	 * photo.
	 */
	private OssUploader ossUploader;

	/**
	 * Re-notify popup inflated in onActivityResult. Message 6 and the close button dismiss it
	 * through this field.
	 */
	private View view;

	private Ringtone failedRingtone, successRingtone, submitRingtone;

	/**
	 * Created without a Looper, so it is bound to the thread that builds the activity. View work
	 * in handleMessage therefore runs on that thread, whatever thread the callbacks send from.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message ends the wait, so the loading dialog is dismissed before the case runs,
			// even for a what value with no case.
			if (mDialog != null) {
				mDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// The info field of the detail reply is itself a JSON object string. Its fields
				// are copied into activity fields that later clicks and intents read.
				String result = msg.getData().getString("res");
				Log.e("res----", result);
				JSONObject res = JSON.parseObject(result);
				logistic_code = res.getString("num");
				shipper_name = res.getString("markname");
				shipper_code = res.getString("shipper_code");
				disabled = res.getString("disabled");
				grid = res.getString("grid");
				orderid = res.getString("orderid");
				mobile = res.getString("mobile");
				mark = res.getString("mark");
				uid = res.getString("id");
				// Only a disabled value of "0" exposes the bottom actions and the header menu; any
				// other value hides both.
				if (disabled.equals("0")) {
					ll_bottom.setVisibility(View.VISIBLE);
					headbutton.setVisibility(View.VISIBLE);
				} else {
					ll_bottom.setVisibility(View.GONE);
					headbutton.setVisibility(View.GONE);
				}
				tv_shipper_name.setText(shipper_name);
				tv_shipper_num.setText(logistic_code);
				tv_shipper_state.setText(res.getString("statenote"));
				// grid and orderid are shown joined with no separator, so "A3" and "15" display as
				// "A315".
				tv_grid.setText(res.getString("grid") + res.getString("orderid"));
				JSONArray oplist = res.getJSONArray("oplist");
				operations.clear();
				// Each row is inserted at the front, which reverses the server's order: oplist [a,
				// b, c] becomes operations [c, b, a]. hasUpNote becomes true if any row has a
				// non-empty upnote, and it chooses the agent-sign warning text in onClick.
				for (int i = 0; i < oplist.size(); i++) {
					JSONObject obj = oplist.getJSONObject(i);
					OperationBean operation = parseOperation(obj);
					if (!TextUtils.isEmpty(operation.getUpnote()))
						hasUpNote = true;
					operations.add(0, operation);
				}
				operationAdapter.notifyDataSetChanged();
				shipper_img = res.getString("shipper_img");

				ImageLoaderUtil.displayImage(imageLoader, shipper_img, iv_shipper_icon);

				// An empty or missing mobile hides the phone row.
				if (TextUtils.isEmpty(mobile)) {
					ll_phone.setVisibility(View.GONE);
				} else {
					ll_phone.setVisibility(View.VISIBLE);
					tv_phone.setText(mobile);
				}
				// 短信
				if (res.getString("smsstate").equals("0")) {
					// An smsstate of "0" hides the SMS row. "1" shows the success text and any
					// other value shows the failure text. voicestate below follows the same
					// three-way rule for the voice row.
					ll_sms.setVisibility(View.GONE);
				} else {
					ll_sms.setVisibility(View.VISIBLE);
					if (res.getString("smsstate").equals("1"))
						tv_sms_state.setText("入库短信:短信成功");
					else
						tv_sms_state.setText("入库短信:短信失败");
				}
				// 语音
				if (res.getString("voicestate").equals("0")) {
					ll_voice.setVisibility(View.GONE);
				} else {
					ll_voice.setVisibility(View.VISIBLE);
					if (res.getString("voicestate").equals("1"))
						tv_voice_state.setText("入库语音:呼叫成功");
					else
						tv_voice_state.setText("入库语音:呼叫失败");
				}
				// A non-empty label blocks direct dialing in onClick, hides the three voice
				// choices in showUrgeWindow and is passed to SmstplActivity as haslabel.
				label = res.getString("label");
				if (!TextUtils.isEmpty(label)) hasLabel = true;

				// resendList is rebuilt from scratch on each load, so it never holds more than
				// this one record.
				resendList.clear();
				StationReSendBean bean = new StationReSendBean();
				bean.setGrid(res.getString("grid"));
				bean.setMobile(mobile);
				bean.setNum(logistic_code);
				bean.setOrderid(res.getString("orderid"));
				bean.setUid(uid);
				bean.setMark(mark);
				bean.setLabel(label);

				resendList.add(bean);
				break;
			// Success of requestPickup for either opcode. The detail is reloaded so that the new
			// operation row and state appear, and the activity stays open.
			case 1:
				ToastUtils.show(mActivity, "取件成功");
				successRingtone.play();
				loadDetail();
				break;
			// Neither 3 nor 10 is sent from this class; OperationAdapter and
			// ExceptionReasonAdapter both hold this handler. Message 3's arg1 is kept so that case
			// 4 can name the saved file after that row, and the picture is requested with the
			// record id.
			case 3:
				picturePosition = msg.arg1;
				fetchPicture(id);
				break;
			// The info of the picture reply is used directly as the image address that ImageLoader
			// displays in the popup.
			case 4:
				// 创建UI View

				final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.test_activity, null);

				PopupUtils.showPopup(StatisticsDetailsAct.this, dialogView);

				ImageView ivTest = (ImageView) dialogView.findViewById(R.id.iv_test);

				ImageLoaderUtil.displayImage(imageLoader, msg.getData().getString("res"), ivTest);

				// The position is captured now because a later message 3 can overwrite
				// picturePosition before the upload button is tapped.
				final int picturePos = picturePosition;

				View tvUpload = dialogView.findViewById(R.id.tv_upload);

				tvUpload.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// 通过截屏创建图片文件，然后保存
						Bitmap bitmap = Bitmap.createBitmap(PhoneUtils.getScreenWidth(mActivity),
						                                         PhoneUtils.getScreenHeight(StatisticsDetailsAct.this),
						                                         Bitmap.Config.ARGB_8888);
						// The popup view is drawn onto a bitmap sized to the screen width and
						// height, and that bitmap is written as a JPEG at quality 100.
						Canvas canvas = new Canvas(bitmap);
						dialogView.draw(canvas);
						try {

							// Files go into a folder on external storage that is created on first
							// use. Any exception in this block is only printed, so a failed save
							// shows no toast.
							File appDir = new File(Environment.getExternalStorageDirectory(), "zalvenor");

							if (!appDir.exists()) {
								appDir.mkdirs();
							}

							// The file is named after the operator of the row whose position came
							// in message 3's arg1, so a second picture from the same operator
							// overwrites the earlier file.
							String fileName = operations.get(picturePos).getOpuser() + ".jpg";
							File file = new File(appDir, fileName);
							FileOutputStream fos = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();

							// The file is registered in MediaStore. A FileNotFoundException here
							// is caught separately, so the scan broadcast and the success toast
							// still run.
							try {
								MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), file.getAbsolutePath(),
								                                    fileName, null);
							} catch (FileNotFoundException ex) {
								ex.printStackTrace();
							}

							// The scan broadcast also asks the media scanner to index the file at
							// its own path.
							Uri uri = Uri.fromFile(file);
							mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

							ToastUtils.show(mActivity, "保存成功路径:" + fileName);
						}

						catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				});

				// Tapping the image itself closes the popup.
				ivTest.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupUtils.dismissPopup(dialogView);
					}
				});

				break;

			// Exception reasons from loadExceptionReasons. The reply's own disabled flag, a local
			// that shadows the record field of the same name, decides whether the add-reason link
			// is shown.
			case 5:
				JSONObject obj = JSON.parseObject(msg.getData().getString("res"));
				String disabled = obj.getString("disabled");
				JSONArray array = obj.getJSONArray("execptionlist");
				reasons.clear();

				for (int i = 0; i < array.size(); i++) {
					JSONObject temp = array.getJSONObject(i);
					ExceptionReason reason = parseExceptionReason(temp);
					reasons.add(reason);

				}

				View popupView = LayoutInflater.from(mActivity).inflate(R.layout.retreat_window, null);
				TextView tvAddReason = (TextView) popupView.findViewById(R.id.tv_add_reason);

				ListView lvReason = (ListView) popupView.findViewById(R.id.lv_reason);

				// 设置头部
				TextView tvHead = (TextView) popupView.findViewById(R.id.headtext);

				tvHead.setText("异常原因");

				// Inside the handler, this is mHandler, so the adapter receives the handler and
				// not the activity; mActivity is passed separately.
				reasonAdapter = new ExceptionReasonAdapter(this, mActivity, reasons);
				lvReason.setAdapter(reasonAdapter);
				// 设置点击
				lvReason.setOnItemClickListener(new OnItemClickListener() {

					// The choice is kept in fields rather than in the list. It stays until another
					// item is picked, including across later openings of this popup.
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// 选择这个
						selectedReason = reasons.get(position).getName();
						selectedReasonLabel = reasons.get(position).getLabel();
						reasonAdapter.selectPosition(position);

					}
				});

				if (disabled.equals("0")) tvAddReason.setVisibility(View.VISIBLE);
				else tvAddReason.setVisibility(View.GONE);

				// The add dialog stacks a second popup over the reason list. An empty trimmed name
				// is rejected before any request, and on success message 8 appends the new reason
				// to the open list.
				tvAddReason.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						View inflate = LayoutInflater.from(mActivity).inflate(R.layout.add_reason_windows, null);

						final EditText etReasonName = (EditText) inflate.findViewById(R.id.et_reason_name);

						// 取消按钮

						inflate.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {

								PopupUtils.dismissPopup(inflate);
							}
						});

						// 确定按钮
						inflate.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								final String name = etReasonName.getText().toString().trim();

								if (name.isEmpty()) {
									ToastUtils.show(mActivity, "请输入退回原因，不超过12个字符");
									return;
								}

								// 请求网络
								addExceptionReason(name);

								PopupUtils.dismissPopup(inflate);

							}
						});

						PopupUtils.showPopup(StatisticsDetailsAct.this, inflate);

					}
				});

				// 设置返回
				popupView.findViewById(R.id.headimg).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PopupUtils.dismissPopup(popupView);
					}
				});

				// 设置取消
				popupView.findViewById(R.id.tv_cancle).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						PopupUtils.dismissPopup(popupView);
					}
				});
				// 设置确定
				popupView.findViewById(R.id.tv_post).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// 选择异常原因上报给服务器
						if (selectedReason.isEmpty()) {
							ToastUtils.show(mActivity, "请选择异常原因");
							return;
						}

						// 选择一个原因提交给服务器
						submitException(selectedReasonLabel, selectedReason);

						// The list popup closes right away, before the submit result arrives.
						// Success comes back as message 7.
						PopupUtils.dismissPopup(popupView);

					}
				});

				PopupUtils.showPopup(StatisticsDetailsAct.this, popupView);

				break;
			// Reached from sendNotice either on success, carrying the server's info, or on a code
			// below -9998, carrying "99". Only the path without "99" plays the sound, closes the
			// popup and finishes.
			case 6: // 这里成功

				if (msg.getData().getString("info").equals("99")) {
					ToastUtils.show(mActivity, "号码提交成功,请勿重复提交");
				} else {
					ToastUtils.show(mActivity, "号码提交成功");
					submitRingtone.play();
					PopupUtils.dismissPopup(view);
					finish();
				}

				break;
			// Exception submit succeeded, so the activity finishes and returns to its caller.
			case 7:
				ToastUtils.show(mActivity, "出库成功");
				successRingtone.play();
				finish();
				break;
			// info holds the new reason's id, name and label. It is appended unchecked at the end
			// of the open list.
			case 8:
				JSONObject obj2 = JSON.parseObject(msg.getData().getString("res"));
				ExceptionReason bean2 = new ExceptionReason();
				bean2.setCheck(false);
				bean2.setId(obj2.getString("id"));
				bean2.setName(obj2.getString("name"));
				bean2.setLabel(obj2.getString("label"));
				reasons.add(bean2);
				reasonAdapter.notifyDataSetChanged();
				break;
			// pos is the index that was given to deleteExceptionReason and carried through the
			// request in the Bundle.
			case 9:
				int poi = msg.getData().getInt("pos");
				reasons.remove(poi);
				reasonAdapter.notifyDataSetChanged();

				ToastUtils.show(mActivity, "删除成功");

				break;
			// arg1 is used as the list position and obj as the reason id, and both are handed to
			// deleteExceptionReason.
			case 10:
				deleteExceptionReason(msg.arg1, msg.obj.toString());
				break;
			}
		}
	};
	private ExceptionReasonAdapter reasonAdapter;
	private ListView listview;

	private OperationAdapter operationAdapter;

	private TextView tv_sms_detail;

	private TextView tv_voice_detail;

	private String mobile = "";

	/**
	 * Name and label of the reason last picked in the popup. An empty name blocks the submit.
	 */
	private String selectedReason = "";

	private String selectedReasonLabel = "";

	/**
	 * Row position from the last message 3, read by case 4.
	 */
	private int picturePosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statis_details_activity);
		mActivity = this;
		// submitRingtone plays on a successful notice submit, successRingtone on pickup or outbound success, and failedRingtone on
		// request failures. All three are built from raw resources through android.resource URIs.
		submitRingtone = RingtoneManager.getRingtone(
				mActivity,
				Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mActivity.getPackageName() + "/"
				                  + R.raw.tuic));
		successRingtone = RingtoneManager.getRingtone(
				mActivity,
				Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mActivity.getPackageName() + "/"
				                  + R.raw.succe));
		failedRingtone = RingtoneManager.getRingtone(
				mActivity,
				Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + mActivity.getPackageName() + "/"
				                  + R.raw.failed));
		username = PreferenceUtils.getString2("username", "");
		token = PreferenceUtils.getString2("token", "");
		id = getIntent().getStringExtra("id");
		initViews();
	}

	/**
	 * Binds the views, routes their clicks to onClick, and sets up the operation list and the
	 * uploader. The views stay empty until message 0 arrives from the loadDetail call that
	 * onResume starts.
	 */
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("详情");

		headbutton = (ImageView) findViewById(R.id.headbutton);

		headbutton.setOnClickListener(this);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		iv_qr = (ImageView) findViewById(R.id.iv_qr);
		ll_sms = (LinearLayout) findViewById(R.id.ll_sms);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		iv_shipper_icon = (ImageView) findViewById(R.id.iv_shipper_icon);
		tv_shipper_name = (TextView) findViewById(R.id.tv_shipper_name);
		tv_shipper_num = (TextView) findViewById(R.id.tv_shipper_num);
		tv_shipper_state = (TextView) findViewById(R.id.tv_shipper_state);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_sms_state = (TextView) findViewById(R.id.tv_sms_state);
		tv_voice_state = (TextView) findViewById(R.id.tv_voice_state);
		tv_sms_detail = (TextView) findViewById(R.id.tv_sms_detail);
		tv_voice_detail = (TextView) findViewById(R.id.tv_voice_detail);
		tv_grid = (TextView) findViewById(R.id.tv_grid);
		iv_phone = (ImageView) findViewById(R.id.iv_phone);
		bt_fast = (Button) findViewById(R.id.bt_fast);
		bt_camer = (Button) findViewById(R.id.bt_camer);
		tv_sms_detail.setOnClickListener(this);
		tv_voice_detail.setOnClickListener(this);
		tv_shipper_num.setOnClickListener(this);
		iv_phone.setOnClickListener(this);
		bt_camer.setOnClickListener(this);
		bt_fast.setOnClickListener(this);
		iv_qr.setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		// The adapter shares the operations list object and receives mHandler.
		operationAdapter = new OperationAdapter(mActivity, operations, mHandler);
		listview.setAdapter(operationAdapter);

		ossCallback = new OssCallback2(this);

		// The uploader is built with a fixed endpoint and bucket and reports through ossCallback.
		// The callback URL set next applies to this uploader.
		ossUploader = KDGApplication.createUploader(
				"https://oss-cn-beijing.aliyuncs.com",
				"express-pic",
				ossCallback
		);

		ossUploader.setCallbackUrl("http://callback.example/Notifyurl/waybilloss/expresspic_cb");

	}

	/**
	 * The detail is reloaded each time the activity comes to the front, so returning from
	 * ReportErrorAct, TrackDetailAct or the camera shows fresh data. Several failure paths below
	 * also call onResume directly to force this reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadDetail();
	}

	/**
	 * ImageLoader's memory cache is cleared before the activity goes away. imageLoader comes from
	 * getInstance, so the cache is shared.
	 */
	@Override
	protected void onDestroy() {
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * Fetches the record by id. On callback code -1, res holds the JSON reply and its code field
	 * decides the outcome: below zero shows info as a toast, 0 sends info as message 0, 2 sends
	 * message 2, and any other value sends nothing. Any other callback code is forwarded as an
	 * empty message whose what is that code.
	 */
	private void loadDetail() {

		String username = StringUtils.encode(this.username);

		ExpressApi.getInstance().getExpressInfo(username, token, id, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String res, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(res);
					JSONObject json = JSON.parseObject(res);

					final int ret = Integer.parseInt(json.getString("code"));

					final String info = json.getString("info");
					if (ret < 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(mActivity, info);
							}
						});
						return;
					}

					Message msg = new Message();
					if (ret == 0) {
						msg.what = 0;
						Bundle data = new Bundle();
						data.putString("res", info);
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else if (ret == 2) {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(code);
				}
			}
		}, mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_camer:

			// 首先 判断权限
			if (EasyPermissions.hasPermissions(mActivity, new String[]{Manifest.permission.CAMERA})) {

				// The camera writes to a file URI, and onActivityResult needs the path for the
				// upload, so the path is kept in photoPath.
				final Intent intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = CameraImageUtil.createImageFile(); // 得到拍摄图片存放在手机的具体位置
				Uri photoUri = CameraImageUtil.getFileUri(mActivity, file);
				MediaFileUtils.grantUriPermissions(mActivity, intent, photoUri);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				photoPath = file.getAbsolutePath();
				startActivityForResult(intent, REQUEST_CAPTURE);

			} else {

				// Without the camera permission, the permission is requested with code 1001 and no
				// capture starts on this tap.
				EasyPermissions.requestPermissions(mActivity, "申请打开相机权限", PERMISSION_REQUEST_CAMERA, Manifest.permission.CAMERA);
			}

			break;

		case R.id.bt_fast:
			// Opcode "31" is sent both from this confirm and after a photo is taken.
			final View inflate = LayoutInflater.from(mActivity).inflate(R.layout.del_conf_window, null);
			((TextView) inflate.findViewById(R.id.tv_tip_title)).setText("温馨提示");
			((TextView) inflate.findViewById(R.id.tv_tip_msg)).setText("确定要进行取件出库");
			inflate.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PopupUtils.dismissPopup(inflate);
				}
			});
			inflate.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PopupUtils.dismissPopup(inflate);
					requestPickup("31");
				}
			});
			PopupUtils.showPopup(this, inflate);
			break;
		case R.id.headbutton:

			TitlePopup titlePopup;
			// The menu is rebuilt on each tap. Item indexes 0 to 3 follow the addItem order below.
			titlePopup = new TitlePopup(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

			titlePopup.addItem(new PopupItem(mActivity, "退转件出库"));
			titlePopup.addItem(new PopupItem(mActivity, "代理点签收"));
			titlePopup.addItem(new PopupItem(mActivity, "信息报错"));
			titlePopup.addItem(new PopupItem(mActivity, "重新通知"));

			titlePopup.setItemOnClickListener(new TitlePopup.ItemClickListener() {
				@Override
				public void onItemClick3(PopupItem item, int index1) {
					// Index 0 loads the reasons first; the reason popup opens only when message 5
					// arrives.
					if (index1 == 0) {
						loadExceptionReasons();
					}
					// Index 1 sends opcode "32" after a confirm whose text depends on hasUpNote
					// from the last load.
					if (index1 == 1) {
						// 代理点签收
						final View inflate = LayoutInflater.from(mActivity).inflate(R.layout.del_conf_window, null);
						((TextView) inflate.findViewById(R.id.tv_tip_title)).setText("温馨提示");
						((TextView) inflate.findViewById(R.id.tv_tip_msg)).setText(

								hasUpNote ?
								"代理点签收后，只上传总部更新物流信息，包裹仍未出库，确定要这样操作？" :
								"代理点签收后，包裹仍未出库，确定要这样操作？"

						);
						inflate.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								PopupUtils.dismissPopup(inflate);
							}
						});
						inflate.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								PopupUtils.dismissPopup(inflate);
								requestPickup("32");
							}
						});
						PopupUtils.showPopup(StatisticsDetailsAct.this, inflate);
					}

					// The report screen receives the fields that message 0 captured, with uid sent
					// under the key "id".
					if (index1 == 2) {
						// 错误上报
						Intent intent = new Intent(mActivity, ReportErrorAct.class);
						intent.putExtra("shipper_img", shipper_img);
						intent.putExtra("shipper_name", shipper_name);
						intent.putExtra("shipper_code", shipper_code);
						intent.putExtra("mobile", mobile);
						intent.putExtra("mark", mark);
						intent.putExtra("grid", grid);
						intent.putExtra("orderid", orderid);
						intent.putExtra("logistic_code", logistic_code);
						intent.putExtra("id", uid);
						intent.putExtra("label", label);
						startActivity(intent);

					}
					// Request code 20 brings the chosen template back to onActivityResult, which
					// opens the re-notify popup.
					if (index1 == 3) {
						// 重新通知到
						Intent intent = new Intent();
						intent.setClass(mActivity, SmstplActivity.class);
						intent.putExtra("tag", "1");
						intent.putExtra("haslabel", hasLabel);
						startActivityForResult(intent, 20);
					}

				}
			});
			titlePopup.showAtAnchor(v, 4);

			break;
		case R.id.headimg:
			finish();
			break;
		case R.id.iv_phone:
			// A labelled number is never dialed from here; a toast is shown instead.
			if (hasLabel) {
				ToastUtils.show(this, "隐私号码不能直接拨打");
				return;
			}
			PhoneUtils.callPhone(this, mobile);
			break;
		case R.id.tv_shipper_num:
			Intent intent = new Intent(this, TrackDetailAct.class);
			intent.putExtra("shipper_img", shipper_img);
			intent.putExtra("logistic_code", logistic_code);
			intent.putExtra("shipper_name", shipper_name);
			intent.putExtra("shipper_code", shipper_code);
			intent.putExtra("tag", "1");
			startActivity(intent);
			break;
		// Both detail links open the same list, keyed by the uid of the loaded record.
		case R.id.tv_sms_detail:
		case R.id.tv_voice_detail:
			Intent intent2 = new Intent(this, SmsVoiceListAct.class);
			intent2.putExtra("uid", uid);
			startActivity(intent2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result returns early, so a dismissed camera or template screen changes
		// nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CAPTURE: // 调用系统相机返回
			// The pickup request goes out before the upload starts. Both are asynchronous, so the
			// upload is attempted whatever the pickup result.
			requestPickup("31");
			// 上传图片
			String times = DateUtils.getTimestamp().toString();
			String username = StringUtils.encode(this.username);

			// The signature is the hash of a fixed prefix, the encoded username, the token and the
			// timestamp, in that order. The same username and timestamp also go into the callback
			// variables.
			String source = "YOUR_SIGN_SALT" + username + token + times;

			String sign = HashHelper.hash(source);
			String callback_var =
					"&user=" + username + "&times=" + times + "&sign=" + sign + "&app_id=YOUR_APP_ID";

			// Object key example: for id "123" the key is the encoded username, then "/", the date
			// string from DateUtils, then "/123".
			String objectKey = username + "/" + DateUtils.getDateString() + "/" + id;
			ossUploader.upload(true, objectKey, photoPath, callback_var);

			break;

		case 20: // 重新通知返回参数
			// total defaults to 1, so a missing count bills one message per number.
			templateContent = data.getStringExtra("tpl_content");
			templateId = data.getStringExtra("tpl_id");
			templateKey = data.getStringExtra("key");
			templateCount = data.getIntExtra("total", 1);
			view = LayoutInflater.from(mActivity).inflate(R.layout.urging_remind_view, null);
			PopupUtils.showPopup(StatisticsDetailsAct.this, view);
			showUrgeWindow(view);
			break;
		}
	}

	/**
	 * Prepares the re-notify popup. It resets sendType to "1", hides the add-number and send-way
	 * rows, shows the cost text and wires the submit button.
	 */
	private void showUrgeWindow(final View view) {
		sendType = "1";
		TextView result = (TextView) view.findViewById(R.id.result);
		view.findViewById(R.id.ll_add_num).setVisibility(View.GONE);
		view.findViewById(R.id.ll_send_way).setVisibility(View.GONE);

		RadioGroup rgType = (RadioGroup) view.findViewById(R.id.rg_type);
		RadioButton cbV = (RadioButton) view.findViewById(R.id.cb_v);
		RadioButton cbSv = (RadioButton) view.findViewById(R.id.cb_sv);
		RadioButton cbVS = (RadioButton) view.findViewById(R.id.cb_v_s);
		// A labelled record hides cb_v, cb_sv and cb_v_s. cb_s is never hidden here, and it maps
		// to the default sendType "1".
		if (hasLabel) {
			cbV.setVisibility(View.GONE);
			cbSv.setVisibility(View.GONE);
			cbVS.setVisibility(View.GONE);
		} else {
			cbV.setVisibility(View.VISIBLE);
			cbSv.setVisibility(View.VISIBLE);
			cbVS.setVisibility(View.VISIBLE);
		}
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
				case R.id.cb_s:
					sendType = "1";
					break;
				case R.id.cb_v:
					sendType = "2";
					break;
				case R.id.cb_sv:
					sendType = "12";
					break;
				case R.id.cb_v_s:
					sendType = "21";
					break;
				}
			}
		});

		view.findViewById(R.id.board_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// This dismisses the field view, the same view passed in from onActivityResult;
				// the listener's parameter of the same name is the tapped button.
				PopupUtils.dismissPopup(StatisticsDetailsAct.this.view);
			}
		});
		// Cost example: resendList holds one record after message 0, so with a template total of 3
		// the text reads 1 number and 3 billed messages.
		int num = resendList.size();
		int count = templateCount;
		// The night-delay notice is added only when the popup opens between 24:00 and 7:00; the
		// check runs once, not on submit.
		boolean b = DateUtils.isInTimeRange(24, 0, 7, 0);
		if (b) {
			result.setText("共有 " + num + " 个号码需要发送，按 " + num * count + " 条计费\n为了不打扰客户，24:00—7:00之间提交的号码将延迟到7:00以后发送！");
		} else {
			result.setText("共有 " + num + " 个号码需要发送，按 " + num * count + " 条计费");
		}

		final Button btn = (Button) view.findViewById(R.id.ok_btn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list is serialized with an explicit generic type, which gives a JSON array
				// of StationReSendBean objects as the notice payload.
				Type type = new TypeToken<List<StationReSendBean>>() {
				}.getType();
				String str = new Gson().toJson(resendList, type);
				sendNotice(str);
				// The button is disabled after the first tap, so this popup cannot submit the same
				// list twice.
				btn.setEnabled(false);

			}
		});
	}

	/**
	 * Submits the number list with the template from SmstplActivity and the current sendType. A
	 * reply code below -9998 gives message 6 with "99", other negative codes a toast, 0 gives
	 * message 6 with info, and 2 gives message 2.
	 */
	private void sendNotice(String str) {
		// Values are read fresh from preferences rather than from the fields.
		final String username =
				PreferenceUtils.getString2("username", "");
		final String com_id =
				PreferenceUtils.getString2("subname", "");
		final String token =
				PreferenceUtils.getString2("token", "");
		final String username2 = StringUtils.encode(username);
		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在提交，请稍后");
		mDialog.show();
		ExpressApi.getInstance().resendNotice(
				username2,
				token,
				com_id,
				KDGApplication.androidId,
				"3",
				str,
				templateContent,
				templateId,
				"",
				templateKey,
				sendType,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int code, String res, List<Cookie> headers) {
						if (code == -1) {
							JSONObject json = JSON.parseObject(res);
							final int ret = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (ret < 0) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										mDialog.dismiss();
										System.out.println(info);
										// ret + 9998 < 0 holds only for ret below -9998. So -9999
										// becomes the duplicate message 6, while -5 only shows
										// info.
										if (ret + 9998 < 0) {
											Message msg = new Message();
											Bundle data;
											msg.what = 6;
											data = new Bundle();
											msg.setData(data);
											data.putString("info", "99");
											mHandler.sendMessage(msg);
										} else {
											ToastUtils.show(mActivity, info);
										}
									}
								});
								return;
							}
							Message msg = new Message();
							if (ret == 0) {
								msg.what = 6;
								Bundle data = new Bundle();
								msg.setData(data);
								data.putString("info", info);
								mHandler.sendMessage(msg);
							} else if (ret == 2) {
								msg.what = 2;
								mHandler.sendMessage(msg);
							} else {
								// A ret that is not 0, 2 or negative forwards the callback code,
								// which is -1 on this path.
								mHandler.sendEmptyMessage(code);
							}
						} else if (code == -2) {
							// Callback code -2 becomes message 201 here, while the other request
							// methods forward every code other than -1 unchanged.
							Message msg = new Message();
							msg.what = 201;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(code);
						}
					}
				},
				mActivity
		);
	}

	/**
	 * The fields below are filled by message 0 and read by the click handlers when they build
	 * intents.
	 */
	private String shipper_img = "";
	private String logistic_code = "";
	private String shipper_name = "";
	private String shipper_code = "";
	private String disabled = "";
	private ImageView headbutton;
	private LinearLayout ll_phone, ll_sms, ll_voice, ll_bottom;
	private ImageView iv_shipper_icon, iv_phone, iv_qr;
	private TextView tv_shipper_name, tv_shipper_num,
			tv_shipper_state, tv_phone, tv_sms_state, tv_voice_state;
	private TextView tv_grid;

	/**
	 * Request code for the camera intent; the template screen uses 20.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private String photoPath = "";// 拍摄的照片存放的路径

	private Button bt_camer;
	private String unusedText = "";
	private String sendType = "1";
	private String templateKey = "";
	private int templateCount = 1;
	private String templateContent = "";
	private String templateId = "";
	private Button bt_fast;
	private String uid = "";
	private String grid = "";
	private String orderid = "";
	private String mark = "";

	private boolean hasLabel = false;

	private String label = "";

	private static final int PERMISSION_REQUEST_CAMERA = 1001;
	private boolean hasUpNote = false;

	/**
	 * Copies the six fields of one oplist entry. A missing key gives null from getString, which
	 * TextUtils.isEmpty in message 0 treats as empty.
	 */
	private OperationBean parseOperation(JSONObject obj) {
		OperationBean operation = new OperationBean();
		operation.setAdd_time(obj.getString("add_time"));
		operation.setOp_time(obj.getString("op_time"));
		operation.setOpnote(obj.getString("opnote"));
		operation.setOpuser(obj.getString("opuser"));
		operation.setUpnote(obj.getString("upnote"));
		operation.setPic(obj.getString("pic"));
		return operation;
	}

	/**
	 * Builds an unchecked reason from id, name and label for each row of message 5.
	 */
	private ExceptionReason parseExceptionReason(JSONObject obj) {
		ExceptionReason reason = new ExceptionReason();
		reason.setCheck(false);
		reason.setId(obj.getString("id"));
		reason.setName(obj.getString("name"));
		reason.setLabel(obj.getString("label"));
		return reason;
	}

	// 加载退件件原因

	private void loadExceptionReasons() {
		// Asks exceptionSearch for the reasons for this record, passing an empty fourth argument.
		// Success sends info as message 5. A negative code shows info and calls onResume, which
		// reloads the detail.
		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在请求，请稍后...");
		mDialog.show();
		String token = PreferenceUtils.getString2("token", "");
		String username = StringUtils.encode(this.username);
		ExpressApi.getInstance().exceptionSearch(
				username,
				token,
				id,
				"",
				new OkHttpDns.Callback() {
					@Override
					public void execute(int code, String res, List<Cookie> headers) {
						if (code == -1) {
							System.out.println(res);
							JSONObject json = JSON.parseObject(res);
							final int ret = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (ret < 0) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(mActivity, info);
										if (mDialog != null) mDialog.dismiss();
										onResume();
									}
								});
								return;
							}
							Message msg = new Message();
							if (ret == 0) {
								msg.what = 5;
								Bundle data = new Bundle();
								data.putString("res", info);
								msg.setData(data);
								mHandler.sendMessage(msg);
							} else if (ret == 2) {
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							mHandler.sendEmptyMessage(code);
						}
					}
				},
				this
		);
	}

	// 提交异常调用接口

	private void submitException(String label, String name) {
		// Reports the selected reason for this record. Success is message 7, which finishes the
		// activity; a negative code plays the failure sound, shows info and reloads through
		// onResume.
		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在请求，请稍后...");
		mDialog.show();

		String token =
				PreferenceUtils.getString2("token", "");
		String username = StringUtils.encode(this.username);
		ExpressApi.getInstance().editException(
				username,
				token,
				id,
				label,
				name,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int code, String res, List<Cookie> headers) {
						if (code == -1) {
							System.out.println(res);
							JSONObject json = JSON.parseObject(res);
							final int ret = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (ret < 0) {

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										// failedRingtone is played only for failed
										// exception submits and pickups.
										failedRingtone.play();
										ToastUtils.show(mActivity, info);
										if (mDialog != null) mDialog.dismiss();
										onResume();
									}
								});

								return;
							}

							Message msg = new Message();
							if (ret == 0) {
								msg.what = 7;
								Bundle data = new Bundle();
								data.putString("res", info);
								msg.setData(data);
								mHandler.sendMessage(msg);
							} else if (ret == 2) {
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							mHandler.sendEmptyMessage(code);
						}
					}
				},
				this
		);
	}

	// 增加一条异常请求
	private void addExceptionReason(String name) {

		// Creates a new reason from the typed name; the record id is not sent. Success is message
		// 8, which appends the reason to the open list.
		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在请求，请稍后...");
		mDialog.show();

		String token = PreferenceUtils.getString2("token", "");
		String username = StringUtils.encode(this.username);

		ExpressApi.getInstance().addException(username, token, name, new OkHttpDns.Callback() {

			@Override
			public void execute(int code, String res, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(res);
					JSONObject json = JSON.parseObject(res);
					final int ret = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (ret < 0) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(mActivity, info);
								if (mDialog != null) mDialog.dismiss();
								onResume();
							}
						});

						return;
					}

					Message msg = new Message();
					if (ret == 0) {
						msg.what = 8;
						Bundle data = new Bundle();
						data.putString("res", info);
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else if (ret == 2) {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	// 删除请求
	private void deleteExceptionReason(final int i, String id) {
		// Here id is the reason's id, which shadows the record id field. i is only carried through
		// to message 9 as "pos".
		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在请求，请稍后...");
		mDialog.show();

		String token =
				PreferenceUtils.getString2("token", "");
		String username = StringUtils.encode(this.username);

		ExpressApi.getInstance().deleteException(username, token, id, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String res, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(res);
					JSONObject json = JSON.parseObject(res);
					final int ret = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (ret < 0) {

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(mActivity, info);
								if (mDialog != null) mDialog.dismiss();
								onResume();
							}
						});

						return;
					}

					Message msg = new Message();
					if (ret == 0) {
						msg.what = 9;
						Bundle data = new Bundle();
						data.putString("res", info);
						data.putInt("pos", i);
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else if (ret == 2) {
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	/**
	 * Sends opcode both as the action and as a further argument, together with this record's id
	 * and the mobile from message 0, which is empty until that message sets it. Success is message
	 * 1, which reloads the detail.
	 */
	private void requestPickup(String opcode) {
		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在请求，请稍后...");
		mDialog.show();

		final String username =
				PreferenceUtils.getString2("username", "");

		String token =
				PreferenceUtils.getString2("token", "");
		final String username2 = StringUtils.encode(username);
		ExpressApi.getInstance().doAction(
				username2,
				token,
				opcode,
				id,
				opcode,
				this.mobile,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int code, String res, List<Cookie> headers) {
						if (code == -1) {
							System.out.println(res);
							JSONObject json = JSON.parseObject(res);
							final int ret = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (ret < 0) {

								// This failure path plays the error sound and shows the toast. It
								// also dismisses the loading dialog.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										failedRingtone.play();
										ToastUtils.show(mActivity, info);
										if (mDialog != null) mDialog.dismiss();
									}
								});

								return;
							}

							Message msg = new Message();
							if (ret == 0) {
								msg.what = 1;
								Bundle data = new Bundle();
								data.putString("res", info);
								msg.setData(data);
								mHandler.sendMessage(msg);
							} else if (ret == 2) {
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							mHandler.sendEmptyMessage(code);
						}
					}
				},
				mActivity
		);
	}

	/**
	 * Requests the scan picture for pic, which case 3 passes as the record id. Success sends info
	 * as message 4, whose popup shows it as an image.
	 */
	private void fetchPicture(String pic) {

		mDialog = ExpressApi.createLoadingDialog(mActivity, "正在提交，请稍后...");
		mDialog.show();
		final String username =
				PreferenceUtils.getString2("username", "");

		String token =
				PreferenceUtils.getString2("token", "");

		final String username2 = StringUtils.encode(username);
		ExpressApi.getInstance().showScanPic(
				username2,
				token,
				pic,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int code, String res, List<Cookie> headers) {
						if (code == -1) {
							System.out.println(res);
							JSONObject json = JSON.parseObject(res);
							final int ret = Integer.parseInt(json.getString("code"));
							final String info = json.getString("info");
							if (ret < 0) {

								mHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(mActivity, info);
										if (mDialog != null) mDialog.dismiss();
									}
								});

								return;
							}

							Message msg = new Message();
							if (ret == 0) {
								msg.what = 4;
								Bundle data = new Bundle();
								data.putString("res", info);
								msg.setData(data);
								mHandler.sendMessage(msg);
							} else if (ret == 2) {
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						} else {
							mHandler.sendEmptyMessage(code);
						}
					}
				},
				mActivity
		);
	}

}
