/*
 * Shows the user's SMS templates fetched from the server for the selected template type, and lets
 * the user add, edit, delete, sort, search and pick one. Network callbacks turn server replies
 * into numeric codes for the handler, which rebuilds the shared templates list, shows toasts,
 * confirms deletes or opens the editor. Picking an allowed template fills in the address and phone
 * placeholders, counts SMS segments and finishes with result code 20. While any fetched template
 * has is_pass "0", a timer refetches every 30 seconds until none do or the activity is destroyed.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SmsTplAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * 短信模板
 */
public class SmstplActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout refreshContainer;
	private ListView listView;
	private Button addButton = null;
	private Button backButton = null;
	private TextView titleText = null;
	private ImageView headButton = null;
	private RadioGroup typeGroup;
	private RadioButton typeRadioOne;
	private TextView tipText;
	private ImageView sortImage,searchImage;
	private List<Smstpl> templates = new ArrayList<Smstpl>();
	private SmsTplAdapter adapter;
	Dialog progressDialog;
	private Context context;
	/**
	 * Request codes that onActivityResult branches on: add screen, edit screen, and the search
	 * screen whose pick is returned as under REQUEST_PREVIEW.
	 */
	private final int REQUEST_ADD = 1;
	private final int REQUEST_EDIT = 2;
	private final int REQUEST_PREVIEW = 26;
	/**
	 * Type filter sent with every fetch; onCheckedChanged sets it to "-1", "1", "2" or "0", and
	 * "1" is used until a radio button changes.
	 */
	private String templateType = "1";
	/**
	 * From the "haslabel" extra; when true, onItemClick only lets templates with is_pass "-1" be
	 * picked.
	 */
	private boolean hasLabel = false;
	/**
	 * A non-null pollTimer marks polling as running, so startPolling never creates a second timer.
	 */
	private Timer pollTimer;
	private TimerTask pollTask;
	private static Boolean initialized = false;

	/**
	 * Every message first dismisses any progress dialog, then msg.what picks the action: -3
	 * timeout, -2 network failure, -1 finish, 0 new list, 2 log in again, 800 confirm delete, 801
	 * remove a deleted item, 700 open the editor. Codes 800 and 700 are not sent in this class;
	 * the adapter is given this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null){
				progressDialog.dismiss();
			}

			switch (msg.what) {
			case -3:
				ToastUtils.showToast(context, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.showToast(context, R.string.net_failed);
				break;
			case -1:
				finish();
				break;
			case 0:
				String str_ret=msg.getData().getString("result");
				// An empty result only shows a hint and leaves the current list as it is.
				if(str_ret.equals("")){
					ToastUtils.showMessage(context, "没有任何数据，请先添加短信模版");
					break;
				}
				boolean has_pending = false;
				List<Smstpl> temp_tpls = new ArrayList<Smstpl>();
				JSONArray tpl_array=JSON.parseArray(str_ret);
				System.out.println(tpl_array.size());
				// Each element is parsed on its own, so one that throws is skipped and the rest
				// are still shown.
				for (int tpl_index=0;tpl_index<tpl_array.size();tpl_index++){
					try {
						Smstpl smstpl = parseTemplate(tpl_array.getJSONObject(tpl_index));
						// Status "0" means not yet reviewed (see onItemClick); one such template
						// is enough to turn polling on.
						if (smstpl.getIs_pass().equals("0")){
							has_pending = true;
						}
						temp_tpls.add(smstpl);
					} catch (JSONException | RuntimeException e) {
						e.printStackTrace();
					}
				}
				// Clearing and refilling keeps the same list object that the sort and search
				// screens are handed.
				templates.clear();
				templates.addAll(temp_tpls);
				adapter = new SmsTplAdapter(context, templates, handler);
				listView.setAdapter(adapter);
				// Polling runs only while a template awaits review and stops once a fetch finds
				// none.
				if (has_pending){
					startPolling();
				}else{
					stopPolling();
				}
				break;
			case 2:
				ToastUtils.showMessage(context, "请重新登录!");
				ToastUtils.startActivity(context, LoginActivity.class);
				finish();
				break;
			case 800:
				final String uuid=msg.getData().getString("sendid");
				// Only the positive button deletes; the negative button just closes the dialog.
				new AlertDialog.Builder(context).setTitle("删除后数据不能恢复,确认删除吗?")//设置对话框标题
						.setIcon(android.R.drawable.ic_dialog_info)//设置对话框标题前的图标
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								deleteTemplate(uuid);
							}

						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				break;
			case 801:
				String id = msg.getData().getString("id");
				if (id == ""){
					break;
				}
				// Drops the template whose id was deleted on the server and redraws the list.
				for (int index = 0; index < templates.size(); index++){
					if (templates.get(index).getId().equals(id)){
						templates.remove(index);
					}
				}
				adapter.notifyDataSetChanged();
				break;
            case 700:
				// Forwards the bundle from the message to the edit screen with flag "sms"; its
				// reply comes back under REQUEST_EDIT.
				Intent goIntent = new Intent();
				goIntent.putExtras(msg.getData());
				goIntent.putExtra("flag","sms");
				goIntent.setClass(context,SmstplEditActivity.class);
				startActivityForResult(goIntent, REQUEST_EDIT);
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smstpl);

		initViews();
		initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetching here refreshes the list on each return to the foreground, including after the
		// sort screen, whose result is never read.
		loadTemplates();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so it does not keep fetching after the activity is gone.
		stopPolling();
	}

	private void initViews() {
		context = this;
		// The "tag" extra must be present; "0" hides the first radio button, the one that selects
		// type "-1".
		String tag = getIntent().getStringExtra("tag");
		hasLabel = getIntent().getBooleanExtra("haslabel", false);

		// The adapter created below is bound to this fresh list.
		templates = new ArrayList<Smstpl>();
		backButton = (Button) findViewById(R.id.headimg);
		titleText = (TextView) findViewById(R.id.headtext);
		titleText.setText("短信模板");
		headButton = (ImageView) findViewById(R.id.headbutton);
		headButton.setVisibility(View.VISIBLE);

		typeGroup = (RadioGroup) findViewById(R.id.rg_type);
		typeRadioOne = (RadioButton) findViewById(R.id.rb_1);
		searchImage = (ImageView) findViewById(R.id.imageView16);
		sortImage = (ImageView) findViewById(R.id.imageView15);
		sortImage.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		tipText = (TextView) findViewById(R.id.tv_tip);
		if (tag.equals("0")) {
			typeRadioOne.setVisibility(View.GONE);
		} else {
			typeRadioOne.setVisibility(View.VISIBLE);
		}
		typeGroup.setOnCheckedChangeListener(this);

		addButton = (Button) findViewById(R.id.add_btn);
		refreshContainer = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new SmsTplAdapter(context, templates, handler);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		backButton.setOnClickListener(this);
		headButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		refreshContainer.setOnRefreshListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String str_ret;

		// A cancelled child screen leaves the list and this activity unchanged, whatever the
		// request code.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		if (requestCode == REQUEST_ADD) {
			if (data == null){
				return;
			}

			// The reply may be a one-element JSON array; stripping the brackets lets parseObject
			// read it, e.g. [{"id":"5"}] becomes {"id":"5"}.
			str_ret = data.getStringExtra("result").replace("[{", "{").replace("}]","}");
			if (str_ret != ""){
				try {
					Smstpl smstpl = parseTemplate(JSON.parseObject(str_ret));
					// The new template goes to the top of the list.
					templates.add(0, smstpl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();

		} else if (requestCode == REQUEST_EDIT) {
			if (data == null) {
				return;
			}

			str_ret = data.getStringExtra("result").replace("[{", "{").replace("}]","}");
			try {
				Smstpl smstpl = parseTemplate(JSON.parseObject(str_ret));
				// Removes the old copy with the same id, then the edited one is put at the top; if
				// no id matches it is simply inserted.
				for (int i = 0; i < templates.size(); i++){
					if (templates.get(i).getId().equals(smstpl.getId())){
						templates.remove(templates.get(i));
						break;
					}
				}
				templates.add(0, smstpl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}else if (requestCode == REQUEST_PREVIEW){
			// The search screen returns the chosen template under "data"; the placeholder fill and
			// segment count below match onItemClick.
			Smstpl smstpl = (Smstpl) data.getSerializableExtra("data");
			String final_content = smstpl.getContent().replaceAll("\\{驿站地址\\}", smstpl.getAddr())
					.replaceAll("\\{驿站电话\\}", smstpl.getMobile());

			// 短信条数按加上签名后的长度计算
			String signnature = smstpl.getSignnature();
			// Length is text plus signature plus 10. Above 70 the count is 1 + ceil((len - 70) /
			// 67); e.g. len 130 gives ceil(0.896) + 1 = 2, and len 140 gives ceil(1.045) + 1 = 3.
			int content_len = (TextUtils.isEmpty(signnature) ? final_content : final_content + signnature).length() + 10;
			int total = (int) Math.ceil((content_len -70) / 67.0) + 1;
			// Any length up to 70 counts as one message.
			total = content_len > 70 ? total : 1;
			Intent backIntent = new Intent();
			backIntent.putExtra("tpl_id", smstpl.getId());
			backIntent.putExtra("tpl_content", final_content);
			backIntent.putExtra("key", smstpl.getKey());
			backIntent.putExtra("total", total);
			backIntent.putExtra("signnature",signnature);
			// Result code 20 with these extras is the same reply that finishWithResult builds.
			setResult(20, backIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headimg:
				finish();
				break;
			case R.id.headbutton:
				loadTemplates();
				break;
			case R.id.add_btn:
				Intent goIntent = new Intent();
				goIntent.setClass(context, SmstplAddActivity.class);
				goIntent.putExtra("flag","sms");
				startActivityForResult(goIntent, REQUEST_ADD);
				break;
			case R.id.imageView15:
				// The sort screen gets the current list as a Serializable extra and is started
				// without a request code.
				Intent intent = new Intent(context, SmstplSortActivity.class);
				intent.putExtra("tag", "txt");
				intent.putExtra("list", (Serializable) templates);
				startActivity(intent);
				break;
			case R.id.imageView16:
				// Started for a result so a template picked in search can finish this screen
				// through REQUEST_PREVIEW.
				Intent intent1 = new Intent(context, SmstplSearchActivity.class);
				intent1.putExtra("tag", "txt");
				intent1.putExtra("list", (Serializable)templates);
				startActivityForResult(intent1,REQUEST_PREVIEW);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键时设置取消结果
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Both the key handler and onBackPressed mark the result as cancelled before closing.
			setResult(RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void loadTemplates() {
		// Credentials come from preferences, and the username is encoded before it is sent.
		String username  = PreferenceUtils.getString2("username", "");
		String ver_code  = PreferenceUtils.getString2("token", "");

		username = StringUtils.encode(username);
		ExpressApi.getInstance().getSmsTemplates(username, ver_code, templateType, "", new OkHttpDns.Callback() {
			@Override
			public void execute(int ret, String result, List<Cookie> headers) {
				// -1 means a server reply arrived; any other ret goes straight to the handler as
				// its code, such as -2 or -3.
				if (ret != -1) {
					handler.sendEmptyMessage(ret);
					return;
				}
				System.out.println(result);
				JSONObject object = JSON.parseObject(result);
				// Negative codes show return_info as a toast on the main thread. Code 0 means
				// return_info holds the template array, passed on as "result". Code 2 asks for a
				// new login. Other positive codes are ignored.
				int return_code = Integer.parseInt(object.getString("return_code"));
				final String return_info = object.getString("return_info");
				if (return_code < 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							System.out.println(return_info);
							ToastUtils.showMessage(context, return_info);
						}
					});
				} else {
					Message msg = new Message();
					if (return_code == 0) {
						msg.what = 0;
						Bundle bundle = new Bundle();
						bundle.putString("result", return_info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (return_code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}
		}, context);
	}

	/**
	 * Copies ten string fields from one JSON object into a new Smstpl.
	 */
	private Smstpl parseTemplate(JSONObject element) throws JSONException{
		Smstpl smstpl = new Smstpl();
		smstpl.setId(element.getString("id"));
		smstpl.setContent(element.getString("content"));
		smstpl.setAdd_time(element.getString("add_time"));
		smstpl.setIs_pass(element.getString("is_pass"));
		smstpl.setReason(element.getString("reason"));
		smstpl.setKey(element.getString("key"));
		smstpl.setSignnature(element.getString("signnature"));
		smstpl.setTitle(element.getString("title"));
		smstpl.setMobile(element.getString("mobile"));
		smstpl.setAddr(element.getString("addr"));
		return smstpl;
	}

	/**
	 * Replies to the caller with tpl_id, tpl_content, key, total and signnature under result code
	 * 20, then closes.
	 */
	public void finishWithResult(String tplId, String final_content, String key, int total,String signnature) {
		Intent backIntent = new Intent();
		backIntent.putExtra("tpl_id", tplId);
		backIntent.putExtra("tpl_content", final_content);
		backIntent.putExtra("key", key);
		backIntent.putExtra("total", total);
		backIntent.putExtra("signnature",signnature);
		setResult(20, backIntent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the template from the adapter's own items by the clicked position.
		Smstpl temp = (Smstpl) adapter.getItems().get(position);
		String is_pass = temp.getIs_pass();

		// Regex-escaped braces let the two literal placeholders be swapped for the template's
		// address and phone.
		String final_content = temp.getContent().replaceAll("\\{驿站地址\\}", temp.getAddr())
				.replaceAll("\\{驿站电话\\}", temp.getMobile());

		// 短信条数按加上签名后的长度计算
		String signnature = temp.getSignnature();
		int content_len = (TextUtils.isEmpty(signnature) ? final_content : final_content + signnature).length() + 10;
		int total = (int) Math.ceil((content_len -70) / 67.0) + 1;

		total = content_len > 70 ? total : 1;

		// Checks run in order: "-1" with no address, "0" unreviewed, "2" rejected, then the
		// private-label rule. For example, with hasLabel true a template with is_pass "1" is
		// refused, and only a template that passes all four checks is returned.
		if (is_pass.equals("-1") && TextUtils.isEmpty(temp.getAddr())){
			ToastUtils.showMessage(context, "未开通驿站功能，不能选择第三方模板！");
		}else if (is_pass.equals("0")) {
			ToastUtils.showMessage(context, "此模板未审核，请联系客服审核！");
		} else if (is_pass.equals("2")) {
			ToastUtils.showMessage(context, "此模板未通过审核，不能提交");
		} else if (hasLabel && !is_pass.equals("-1")){
			ToastUtils.showMessage(context, "包含隐私面单，只能选择第三方模板！");
		}else {
			finishWithResult(((Smstpl) adapter.getItems().get(position)).getId(), final_content, ((Smstpl) adapter.getItems().get(position)).getKey(), total,((Smstpl) adapter.getItems().get(position)).getSignnature());
		}
	}

	@Override
	public void onRefresh() {
		// The spinner is cleared as soon as the request is queued, not when the reply arrives.
		loadTemplates();
		refreshContainer.setRefreshing(false);
	}

	private void deleteTemplate(final String id) {
		String username = PreferenceUtils.getString2("username", "");
		String ver_code = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);

		// The handler dismisses this dialog when it gets any message from the delete callback.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在删除,请稍后...");
		progressDialog.show();

		ExpressApi.getInstance().deleteSmsTemplate(username, ver_code, id, new OkHttpDns.Callback() {
			@Override
			public void execute(int ret, String result, List<Cookie> headers) {
				if (ret != -1) {
					handler.sendEmptyMessage(ret);
					return;
				}
				System.out.println(result);
				JSONObject object = JSON.parseObject(result);
				int return_code = Integer.parseInt(object.getString("return_code"));
				// Negative codes close the dialog and the whole screen. Code 0 sends 801 with the
				// id so the item leaves the list, and 2 asks for a new login.
				if (return_code < 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							finish();
						}
					});
				} else {
					Message msg = new Message();
					progressDialog.dismiss();
					if (return_code == 0) {
						msg.what = 801;
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}else if (return_code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						// ret is -1 on this path, so any other code reaches the handler's -1 case
						// and finishes the activity.
						handler.sendEmptyMessage(ret);
					}
				}
			}
		}, context);
	}

	private void startPolling(){
		if (pollTimer == null){
			// 开始定时发送请求
			pollTimer = new Timer();
			pollTask = new TimerTask() {
				@Override
				public void run() {
					loadTemplates();
				}
			};
			// No initial delay, then every 3000 * 10 = 30000 ms; the first refetch runs at once.
			pollTimer.schedule(pollTask, 0, 3000 * 10);
		}
	}

	private void stopPolling(){
		Log.e("-----","关闭定时器");
		if (pollTimer != null) {
			// After cancel and purge the field is reset to null, so a later startPolling can
			// create a new timer.
			pollTimer.cancel();
			pollTimer.purge();
			pollTimer = null;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId){
		// rb_1 selects type "-1", rb_2 selects "1" and shows sort and search, rb_3 selects "2",
		// and rb_4 selects "0" and shows the tip. Any change then refetches with the new type.
		switch (checkedId) {
			case R.id.rb_1:
				tipText.setVisibility(View.GONE);
				templateType = "-1";
				sortImage.setVisibility(View.GONE);
				searchImage.setVisibility(View.GONE);
				break;
			case R.id.rb_2:
				tipText.setVisibility(View.GONE);
				sortImage.setVisibility(View.VISIBLE);
				searchImage.setVisibility(View.VISIBLE);
				templateType = "1";
				break;
			case R.id.rb_3:
				tipText.setVisibility(View.GONE);
				sortImage.setVisibility(View.GONE);
				searchImage.setVisibility(View.GONE);
				templateType = "2";
				break;
			case R.id.rb_4:
				tipText.setVisibility(View.VISIBLE);
				sortImage.setVisibility(View.GONE);
				searchImage.setVisibility(View.GONE);
				templateType = "0";
				break;
			default:
				break;
		}
		loadTemplates();
	}
}
