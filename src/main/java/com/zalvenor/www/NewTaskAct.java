/*
 * Lets the user build a new task sheet. Typing an 11-digit phone number, or clearing the field,
 * asks the server for bound courier accounts, and picking one fetches that account's next start
 * number. Every request goes through ExpressApi with a callback that parses the JSON code/info
 * envelope and sends a numbered Message to the handler, which dismisses the loading dialog and
 * updates the views. The fields bindId, phoneNumber, startNumber, templateContent and signature
 * collect the user's choices. The start button checks them and submitTask sends them; on success
 * EntryTaskAct opens and this screen finishes.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.BindBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.TextFormatUtils;
import com.zalvenor.www.view.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Cookie;

import org.apache.commons.lang.StringUtils;

public class NewTaskAct extends BaseAct implements View.OnClickListener {
	private Context context;
	/**
	 * Rows shown by BindAdapter. The adapter holds this same list object, so handler case 0 clears
	 * and refills it in place before calling notifyDataSetChanged.
	 */
	private List<BindBean> bindList = new ArrayList<BindBean>();
	/**
	 * Loading dialog of the latest request. Each new request replaces it; the handler or the error
	 * runnable dismisses it.
	 */
	private Dialog progressDialog;
	private TextView moduleText;
	private LinearLayout bindLayout;
	private EditText phoneEdit;
	private EditText orderIdEdit;
	private EditText countEdit;
	private TextView gridText;
	private ListView bindListView;
	private BindAdapter adapter;
	/**
	 * Phone number as shown in the field, including formatting spaces. Whitespace is stripped
	 * before it is sent as a filter or store number.
	 */
	private String phoneNumber = "";
	private boolean hasBindings = false;
	/**
	 * Lowest start number the server allows for the selected account, kept as a string. It starts
	 * at "0", goes back to "0" whenever the phone lookup restarts, and the start button rejects
	 * smaller input.
	 */
	private String startNumber = "0";
	
	/**
	 * Each message first dismisses the current dialog. what 0 fills the bind list, 1 offers to
	 * bind an unknown number, 3 sets the start number, 4 opens the entry screen and 5 reloads
	 * after a deletion; any other value only dismisses the dialog.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// "res" carries the info field of the reply as a JSON string; here it is an array
				// of bound accounts.
				String res = msg.getData().getString("res");
				JSONArray json = JSON.parseArray(res);
				bindList.clear();
				for (int i = 0; i < json.size(); i++) {
					BindBean bean = parseBindBean(json.getJSONObject(i));
					bindList.add(bean);
				}
				adapter.notifyDataSetChanged();
				// The list panel is shown only when at least one binding came back, and hidden
				// otherwise.
				if (bindList.size()>0) {
					bindLayout.setVisibility(View.VISIBLE);
					hasBindings = true;
				}else{
					bindLayout.setVisibility(View.GONE);
					hasBindings = false;
				}
				break;
			case 1:
				String res1 = msg.getData().getString("res");
				JSONObject json1 = JSON.parseObject(res1);
				// Case 1 means the typed number is not yet bound; info supplies the shipper and
				// real name passed to CollectionBindAct. The prompt appears only while phoneNumber
				// is non-empty.
				final String shipper_code = json1.getString("shipper_code");
				final String shipper_name = json1.getString("shipper_name");
				final String realname = json1.getString("realname");
				if (!TextUtils.isEmpty(phoneNumber)) {
					final View view = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
					((TextView)view.findViewById(R.id.tv_tip_title)).setText(phoneNumber);
					((TextView)view.findViewById(R.id.tv_tip_msg)).setText("此账号尚未与您绑定！\n是否立即绑定？");
					view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing the field makes the text watcher reset the selection and
							// reload the list.
							phoneEdit.setText("");
							PopupUtils.dismiss(view);
						}
					});
					view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//绑定账号
							Intent intent = new Intent(NewTaskAct.this, CollectionBindAct.class);
							intent.putExtra("name", phoneNumber);
							intent.putExtra("realname", realname);
							intent.putExtra("shipper_code", shipper_code);
							intent.putExtra("shipper_name", shipper_name);
							// Request code 0X0A; onActivityResult stores the returned "skid" as
							// bindId.
							startActivityForResult(intent, 0X0A);
							PopupUtils.dismiss(view);
						}
					});
					PopupUtils.show(NewTaskAct.this, view);
				}
				
				break;
			case 3://获取起始编号
				String res3 = msg.getData().getString("res");
				JSONObject json3 = JSON.parseObject(res3);
				// The server's next order id becomes both the validation floor and the prefilled
				// value of the start-number field.
				startNumber = json3.getString("orderid");
				orderIdEdit.setText(startNumber);
				break;
			case 4:
				String res4 = msg.getData().getString("res");
				JSONObject json4 = JSON.parseObject(res4);
				// Passes the entered total, grid label and start number, together with the
				// server's task id, remaining count and shipper name. finish() removes this form
				// from the back stack.
				Intent intent = new Intent(NewTaskAct.this, EntryTaskAct.class);
				intent.putExtra("total", countEdit.getText().toString());
				intent.putExtra("leave", json4.getString("leavenum"));
				intent.putExtra("taskid", json4.getString("taskid"));
				intent.putExtra("shippername", json4.getString("shipper_name"));
				intent.putExtra("grid", gridText.getText().toString());
				intent.putExtra("orderid", orderIdEdit.getText().toString());
				startActivity(intent);
				finish();
				break;
			case 5:
				// Reloads using the current phone filter, so the deleted row disappears.
				loadBindList();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Raised when a list row writes its number into phoneEdit, so the watcher does not treat that
	 * text as typing and query again. It is lowered once the text is 3 characters or fewer.
	 */
	private boolean suppressWatch = false;
	/**
	 * Id of the chosen binding. It is empty until a row is picked or the bind screen returns one,
	 * and the start button requires it.
	 */
	private String bindId = "";
	/**
	 * Template text and signature returned by SmstplActivity; an empty template blocks submission.
	 */
	private String templateContent = "";
	private String signature = "";
	
	/**
	 * Copies six string fields of one array element into a BindBean.
	 */
	private BindBean parseBindBean(JSONObject obj){
		BindBean bean = new BindBean();
		bean.setId(obj.getString("id"));
		bean.setUser_id(obj.getString("user_id"));
		bean.setRealname(obj.getString("realname"));
		bean.setShipper_code(obj.getString("shipper_code"));
		bean.setShipper_name(obj.getString("shipper_name"));
		bean.setUser_name(obj.getString("user_name"));
		
		return bean;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_task_activity);
		context = this;
		
		initViews();
		
		// The first query runs while phoneNumber is still empty.
		loadBindList();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取所选账号的起始编号
	 */
	private void bindAccount(String bind_account){
		String username = PreferenceUtils.getPrefString("username", "");
		String token = PreferenceUtils.getPrefString("token", "");
		String h5username = TextFormatUtils.encodeUsername(username);
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int status, final String data, final List<Cookie> cookies) {
				// Status -1 means a reply body arrived. Any other status is forwarded unchanged as
				// the message what.
				if (status == -1) {
					System.out.println(data);
					JSONObject json = JSON.parseObject(data);
					// A negative code shows info as a toast through handler.post. Code 0 sends
					// info to case 3, and code 2 sends what 2, which only dismisses the dialog.
					// Other codes send nothing.
					final int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
						return;
					}
					
					Message msg = new Message();
					if (code == 0) {
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if (code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(status);
				}
			}
		};
		ExpressApi.getInstance().getStartOrderId(h5username, token, bind_account, callback, this);
	}
	
	/**
	 * 加载绑定账号列表
	 */
	private void loadBindList(){
		// Dialog is shown before the request and dismissed by whichever handler path the reply
		// takes.
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		progressDialog.show();
		
		String username = PreferenceUtils.getPrefString("username", "");
		String token = PreferenceUtils.getPrefString("token", "");
		String h5username = TextFormatUtils.encodeUsername(username);
		// Removes formatting spaces, e.g. "123 4567 8901" becomes "12345678901".
		String phone = StringUtils.deleteWhitespace(phoneNumber);
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int status, final String data, final List<Cookie> cookies) {
				if (status == -1) {
					System.out.println(data);
					JSONObject json = JSON.parseObject(data);
					final int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
						return;
					}
					
					Message msg = new Message();
					// Code 0 carries the list to case 0; code 1 carries shipper details to case 1
					// for the bind prompt.
					if (code == 0) {
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if (code == 1) {
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if (code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(status);
				}
			}
		};
		ExpressApi.getInstance().getBindList(h5username, token, phone, callback, this);
	}
	
	private void initViews(){
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)findViewById(R.id.headtext)).setText("新建任务单");
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		orderIdEdit = (EditText) findViewById(R.id.outlineaddorderid);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();
				// Any non-empty text hides the list panel until the next list result shows it
				// again.
				if (length > 0) {
					bindLayout.setVisibility(View.GONE);
					if (length > 3) {
						TextFormatUtils.formatPhone(phoneEdit, s.toString());//格式化手机号
						if (!suppressWatch) {//监听检查
							// Counts digits with spaces removed, so the formatted text still
							// qualifies.
							String phone = StringUtils.deleteWhitespace(s.toString());
							// Only exactly 11 digits trigger a query. Resetting bindId and
							// startNumber keeps an earlier account's values from being reused.
							if (phone.length() == 11) {
								phoneNumber = s.toString().trim();
								bindId = "";
								startNumber = "0";
								loadBindList();
							}
						}
					}else{
						// Short text re-enables automatic lookup after a row selection.
						suppressWatch = false;
					}
				}else if (length == 0) {
					// Empty field: clears the selection and reloads with no phone filter.
					phoneNumber = "";
					bindId = "";
					startNumber = "0";
					loadBindList();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		countEdit = (EditText) findViewById(R.id.et_count);
		bindLayout = (LinearLayout) findViewById(R.id.ll_bind);
		bindListView = (ListView) findViewById(R.id.lv_bind_List);
		moduleText = (TextView) findViewById(R.id.tv_module);
		findViewById(R.id.ll_choice_module).setOnClickListener(this);
		gridText = (TextView) findViewById(R.id.tv_grid);
		Calendar calendar = Calendar.getInstance();
		// The day of month in GMT+8 starts the grid label; on the 7th it reads "7~".
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		gridText.setText(calendar.get(Calendar.DATE)+"~");
		adapter = new BindAdapter(bindList);
		bindListView.setAdapter(adapter);
		
		findViewById(R.id.tv_start).setOnClickListener(this);
		bindListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Order matters: suppressWatch is raised before setText, so the watcher formats
				// the number but skips the lookup. Then the start number is fetched using the
				// account's user_id.
				bindId = bindList.get(position).getId();
				phoneNumber = bindList.get(position).getUser_name();
				suppressWatch = true;
				bindLayout.setVisibility(View.GONE);
				phoneEdit.setText(phoneNumber);
				bindAccount(bindList.get(position).getUser_id());
			}
		});
		
		findViewById(R.id.tv_download).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headimg:
			finish();
			break;
		case R.id.ll_choice_module:
			Intent selecttou=new Intent();
			selecttou.setClass(context, SmstplActivity.class);
			selecttou.putExtra("tag", "0");
			selecttou.putExtra("haslabel", false);
			// Request code 0X14, handled in onActivityResult.
			startActivityForResult(selecttou,0X14);
			break;
		case R.id.tv_download:
			//显示下载二维码
			final View view = LayoutInflater.from(this).inflate(R.layout.download_window, null);
			Bitmap bm = null;
			try {
				// The QR side is half the screen width read through MainActivity.instance. If
				// encoding throws, the exception is printed and bm stays null.
				bm = BarcodeUtils.createQrCode("http://download.example/app",ScreenUtils.getScreenWidth(MainActivity.instance)/2);
			} catch (WriterException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			BitmapDrawable bd = new BitmapDrawable(bm);
			view.findViewById(R.id.bt_bg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					PopupUtils.dismiss(view);
				}
			});
			((ImageView)view.findViewById(R.id.iv_qr)).setBackground(bd);
			PopupUtils.show(this, view);
			break;
		case R.id.tv_start:
			//提交任务
			String count = countEdit.getText().toString().trim();
			String inputStartNumber = orderIdEdit.getText().toString().trim();
			if (inputStartNumber.isEmpty()) {
				ToastUtils.show(context, "请填写起始编号！");
				return;
			}
			int order_number = Integer.parseInt(inputStartNumber);
			int order_number2 = Integer.parseInt(startNumber);
			if (TextUtils.isEmpty(bindId)) {
				ToastUtils.show(context, "请选择快递员！");
				return;
			}
			// With a floor of "105", entering 100 resets the field to 105. Entering 110 sets
			// startNumber to "110", which submitTask then sends.
			if (order_number < order_number2) {
				ToastUtils.show(context, "起始编号只能增加！");
				orderIdEdit.setText(startNumber);
				return;
			}else{
				startNumber = order_number+"";
			}
			if (TextUtils.isEmpty(templateContent)) {
				ToastUtils.show(context, "请选择快递模板！");
				return;
			}
			// The count must be non-empty and parse above 0, so "0" shows the toast.
			if (!TextUtils.isEmpty(count) && Integer.parseInt(count)>0) {
				submitTask(count);
			}else{
				ToastUtils.show(context, "请添加至少1个任务数量！");
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled result leaves all state unchanged.
		if (resultCode==RESULT_CANCELED) {
			return;
		}
		switch(requestCode){
		case 0X0A:
			// New binding created by CollectionBindAct becomes the selected courier.
			bindId = data.getStringExtra("skid");
			break;
		case 0X14:
			templateContent = data.getStringExtra("tpl_content");
			signature = data.getStringExtra("signnature");
			// The template text is shown in moduleText and sent with the signature by submitTask.
			moduleText.setText(templateContent);
			break;
		}
	}
	
	/**
	 * 提交任务单
	 */
	private void submitTask(String count){
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		progressDialog.show();
		
		String username = PreferenceUtils.getPrefString("username", "");
		String token = PreferenceUtils.getPrefString("token", "");
		String h5username = TextFormatUtils.encodeUsername(username);
		// Sends the whitespace-free phone as the store number, along with bindId, the startNumber
		// set by the start button, the count, the template and the signature. A reply with code 0
		// leads to handler case 4.
		String store_number = StringUtils.deleteWhitespace(phoneNumber);
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int status, final String data, final List<Cookie> cookies) {
				if (status == -1) {
					System.out.println(data);
					JSONObject json = JSON.parseObject(data);
					final int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
						return;
					}
					
					Message msg = new Message();
					if (code == 0) {
						msg.what = 4;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if (code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(status);
				}
			}
		};
		ExpressApi.getInstance().createTask(h5username, token, bindId, store_number, startNumber, count, templateContent, signature, callback, this);
	}
	
	/**
	 * 删除绑定账号
	 */
	private void deleteBind(String id){
		// Deletes the binding with the given id. Code 0 posts case 5, which reloads the list.
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		progressDialog.show();
		
		String username = PreferenceUtils.getPrefString("username", "");
		String token = PreferenceUtils.getPrefString("token", "");
		String h5username = TextFormatUtils.encodeUsername(username);
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int status, final String data, final List<Cookie> cookies) {
				if (status == -1) {
					System.out.println(data);
					JSONObject json = JSON.parseObject(data);
					final int code = Integer.parseInt(json.getString("code"));
					final String info = json.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
						return;
					}
					
					Message msg = new Message();
					if (code == 0) {
						msg.what = 5;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if (code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}else{
					handler.sendEmptyMessage(status);
				}
			}
		};
		ExpressApi.getInstance().deleteBind(h5username, token, id, callback, this);
	}
	
	/**
	 * Adapter over the shared bindList. Row views are recycled, with their child views cached in a
	 * ViewHolder stored as the tag.
	 */
	private class BindAdapter extends BaseAdapter{
		private List<BindBean> items;
		public BindAdapter(List<BindBean> list){
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.bind_list_item, null);
				holder = new ViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_bind_name);
				holder.phoneText = (TextView) convertView.findViewById(R.id.tv_bind_phone);
				holder.shipperText = (TextView) convertView.findViewById(R.id.tv_bind_shippername);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_dele_bind);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			final BindBean bean = items.get(position);
			holder.nameText.setText(bean.getRealname());
			holder.phoneText.setText(bean.getUser_name());
			holder.shipperText.setText(bean.getShipper_name());
			// The listener is set on every bind, so a recycled row always deletes the bean it
			// currently shows, after a confirmation popup.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final View view = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
					PopupUtils.show(NewTaskAct.this, view);
					((TextView)view.findViewById(R.id.tv_tip_title)).setText("温馨提醒");
					((TextView)view.findViewById(R.id.tv_tip_msg)).setText("删除后需要重新绑定\n是否删除？");
					view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupUtils.dismiss(view);
						}
					});
					view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The popup closes before the deletion request starts its own dialog.
							PopupUtils.dismiss(view);
							deleteBind(bean.getId());
						}
					});
				}
			});
			return convertView;
		}
		
		/**
		 * Holds one row's child views, so findViewById runs only when the row is first inflated.
		 */
		class ViewHolder{
			private TextView nameText;
			private TextView phoneText;
			private TextView shipperText;
			private ImageView deleteButton;
		}
	}
}
