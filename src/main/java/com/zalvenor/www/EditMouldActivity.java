/*
 * Shows a list of per-province rows, each with a first and a second price, lets the user edit
 * them, and saves the list as a named template. onCreate reads the "id" extra, builds the views,
 * and asks the server for that template through loadMould. The network callbacks turn the reply
 * into a Message for the main-thread handler, which refills mouldBeans and refreshes the adapter.
 * The adapter writes each edit straight back into those same bean objects, so saving serializes
 * the edited list. Saving then calls createMould when no id was given and updateMould otherwise.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MouldEditBean;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class EditMouldActivity extends BaseAct implements View.OnClickListener {

	private Button saveButton;
	private ListView listView;
	private MouldAdapter adapter;
	/**
	 * The adapter holds this same list instance, so handleMessage must clear and refill it in
	 * place and then call notifyDataSetChanged; assigning a new list would leave the adapter
	 * showing the old one.
	 */
	private List<MouldEditBean> mouldBeans = new ArrayList<MouldEditBean>();
	/**
	 * Each request replaces this with a new loading dialog; whichever path ends the request is
	 * responsible for dismissing it.
	 */
	private Dialog progressDialog = null;
	/**
	 * An empty or null value means a new template is being created; TextUtils.isEmpty treats both
	 * the same wherever this is checked.
	 */
	private String mouldId = "";
	private Context context;
	/**
	 * The handler is built during activity construction on the main thread, so every message is
	 * handled there. Each message dismisses the dialog first, including raw non -1 codes forwarded
	 * from the callbacks, which then match no case. Message 0 carries the template rows as a JSON
	 * array string under "res"; message 1 means a save succeeded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case 0:
				String data = msg.getData().getString("res");
				JSONArray ja = JSON.parseArray(data);
				mouldBeans.clear();
				// For example, an info value of [{"province":"A","first":"10","second":"5"}]
				// becomes one bean and one list row.
				for (int i = 0; i < ja.size(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					MouldEditBean bean = parseBean(jo);
					mouldBeans.add(bean);

				}
				adapter.notifyDataSetChanged();
				break;
			case 1:
				ToastUtils.show(context,"保存成功");
				MainActivity.isInForeground=true;
				finish();
				break;
			}
		}
	};

	/**
	 * fastjson getString returns null for a missing key, so a reply row without "first" or
	 * "second" leaves that field null on the bean.
	 */
	private MouldEditBean parseBean(JSONObject jo) {
		MouldEditBean bean = new MouldEditBean();
		bean.setProvince(jo.getString("province"));
		bean.setFirst(jo.getString("first"));
		bean.setSecond(jo.getString("second"));
		return bean;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_mould_activity);
		context=this;
		mouldId = getIntent().getStringExtra("id");
		initViews();
		loadMould(mouldId);
	}

	private void loadMould(String id) {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		// Only the username is encoded; the stored token is sent as it is.
		username = StringUtils.encode(username);

		// Code -1 is the branch that treats respContent as a JSON reply with a numeric "code"
		// string and an "info" field. A missing or non-numeric code makes parseInt throw. A
		// negative code shows info as a toast, 0 sends the rows as message 0, and 2 sends message
		// 2. Any other HTTP result is forwarded to the handler as its own message code.
		ExpressApi.getInstance().getTemplateInfo(username, token, id, new HttpHelper.Callback() {
			@Override
			public void execute(int code, final String respContent, List<Cookie> cookies) {
				if (code == -1) {
					System.out.println(respContent);
					String t = JSON.parseObject(respContent).getString("code");
					int m = Integer.parseInt(t);
					final String info = JSON.parseObject(respContent).getString("info");

					if (m < 0) {
						// The toast is posted to the main thread. This path never reaches
						// handleMessage, so it must dismiss the dialog itself.
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context,info);
							}
						});
					} else {
						Message msg = new Message();
						if (m == 0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						if (m == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	/**
	 * Prefills the name field in the save dialog; it is only set when an existing template is
	 * being edited.
	 */
	private String moduleName = "";

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		if (TextUtils.isEmpty(mouldId)) {
			((TextView) findViewById(R.id.headtext)).setText("添加运费模板");
		} else {
			((TextView) findViewById(R.id.headtext)).setText("编辑运费模板");
			moduleName = getIntent().getStringExtra("module_name");
		}
		saveButton = (Button) findViewById(R.id.headbutton);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		saveButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_edit_list);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// hide the keyboard once the user starts dragging the list
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// The bean list is passed by reference, so the rows the adapter edits are the ones onClick
		// later validates and sends.
		adapter = new MouldAdapter(mouldBeans);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image asks for confirmation before leaving. OK finishes without saving, and
		// cancel only closes the popup.
		case R.id.headimg:
			final View dialogView = LayoutInflater.from(context).inflate(R.layout.new_order_windows,
					null);
			PopupUtils.show(this, dialogView);
			((TextView) dialogView.findViewById(R.id.tv_id_card)).setText("模板未保存，确定退出？");
			((TextView) dialogView.findViewById(R.id.tv_win_title)).setText("模板未保存");
			Button bt_cancel = (Button) dialogView.findViewById(R.id.bt_cancel);
			bt_cancel.setText("取消");
			bt_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupUtils.dismiss(dialogView);
				}
			});
			Button bt_ok = (Button) dialogView.findViewById(R.id.bt_ok);
			bt_ok.setText("确定");
			bt_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			break;
		case R.id.headbutton:
			// Every row must have a non-empty first and second value that is not the string "0".
			// The first failing row stops the save with a toast naming its province. For example,
			// a row with first "" is rejected before the name dialog opens.
			for (int i = 0; i < mouldBeans.size(); i++) {
				if (TextUtils.isEmpty(mouldBeans.get(i).getFirst()) || mouldBeans.get(i).getFirst().equals("0")) {
					ToastUtils.show(context,mouldBeans.get(i).getProvince()+"首重价格不能为0！");
					return;
				} else if (TextUtils.isEmpty(mouldBeans.get(i).getSecond()) || mouldBeans.get(i).getSecond().equals("0")) {
					ToastUtils.show(context,mouldBeans.get(i).getProvince()+"续重价格不能为0！");
					return;
				}
			}

			final View nameDialogView = LayoutInflater.from(context).inflate(R.layout.moudl_name_windows,
					null);
			PopupUtils.show(this, nameDialogView);
			final EditText nameEdit = (EditText) nameDialogView.findViewById(R.id.et_mould_name);
			nameEdit.setText(moduleName);
			nameDialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupUtils.dismiss(nameDialogView);
				}
			});
			nameDialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The JSONArray holds the bean objects themselves, and fastjson serializes
					// them through their getters when toJSONString is called. The popup is not
					// dismissed here; a successful save finishes the whole activity through
					// message 1.
					String name = nameEdit.getText().toString().trim();
					JSONArray ja = new JSONArray();
					ja.addAll(mouldBeans);
					if (TextUtils.isEmpty(mouldId)) {
						createMould(name, ja);
					} else {
						updateMould(mouldId, name, ja);
					}
				}
			});
			break;
		}
	}

	/**
	 * Reply handling mirrors loadMould, except that a code of 0 becomes message 1 (toast and
	 * finish) instead of a list refresh.
	 */
	private void updateMould(String id, String name, JSONArray ja) {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);

		ExpressApi.getInstance().editExpressTemplate(username, token,id, name, ja.toJSONString(), "1", new HttpHelper.Callback() {
			@Override
			public void execute(int code, final String respContent, List<Cookie> cookies) {
				if (code == -1) {
					System.out.println(respContent);
					String t = JSON.parseObject(respContent).getString("code");
					int m = Integer.parseInt(t);
					final String info = JSON.parseObject(respContent).getString("info");

					if (m < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context,info);
							}
						});
					} else {
						Message msg = new Message();
						if (m == 0) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						if (m == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	/**
	 * Same flow as updateMould, but with no template id; success likewise ends in message 1.
	 */
	private void createMould(String name, JSONArray ja) {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);

		ExpressApi.getInstance().addExpressTemplate(username, token, name, ja.toJSONString(), "1", "", new HttpHelper.Callback() {
			@Override
			public void execute(int code, final String respContent, List<Cookie> cookies) {
				if (code == -1) {
					System.out.println(respContent);
					String t = JSON.parseObject(respContent).getString("code");
					int m = Integer.parseInt(t);
					final String info = JSON.parseObject(respContent).getString("info");

					if (m < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context,info);
							}
						});
					} else {
						Message msg = new Message();
						if (m == 0) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
						if (m == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		}, this);
	}

	/**
	 * Rows are recycled, so each getView call rebinds the row's focus listeners and text watchers
	 * to the bean at the current position.
	 */
	private class MouldAdapter extends BaseAdapter {

		private List<MouldEditBean> beans;

		public MouldAdapter(List<MouldEditBean> beans) {
			this.beans = beans;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public Object getItem(int arg0) {
			return beans.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			// A new row view gets its holder stored in the view's tag; a recycled one reuses that
			// holder, so findViewById runs only once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mould_list_item, null);
				holder = new ViewHolder();
				holder.tvProvince = (TextView) convertView.findViewById(R.id.tv_provice);
				holder.etFirst = (EditText) convertView.findViewById(R.id.et_prive_1);
				holder.etSecond = (EditText) convertView.findViewById(R.id.et_prive_2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MouldEditBean bean = beans.get(arg0);
			holder.tvProvince.setText(bean.getProvince());
			// At this point the previous bean's focus listeners are still attached. Losing focus
			// here only recolours the field and does not touch any bean.
			holder.etFirst.clearFocus();
			holder.etSecond.clearFocus();
			// drop the watchers of the recycled row before refilling it
			if (holder.etFirst.getTag() instanceof TextWatcher) {
				holder.etFirst.removeTextChangedListener((TextWatcher) holder.etFirst.getTag());
			}
			if (holder.etSecond.getTag() instanceof TextWatcher) {
				holder.etSecond.removeTextChangedListener((TextWatcher) holder.etSecond.getTag());
			}
			// The old watchers were removed above and the new ones are added only at the end, so
			// these setText calls update neither the previously shown bean nor the current one.
			holder.etFirst.setText(bean.getFirst());
			holder.etSecond.setText(bean.getSecond());
			// A value of exactly "0" is shown in red and anything else in grey. The same rule is
			// applied again when a field loses focus.
			if (bean.getFirst().equals("0")) {
				holder.etFirst.setTextColor(Color.parseColor("#FF0000"));
			} else {
				holder.etFirst.setTextColor(Color.parseColor("#4e4e4e"));
			}
			if (bean.getSecond().equals("0")) {
				holder.etSecond.setTextColor(Color.parseColor("#FF0000"));
			} else {
				holder.etSecond.setTextColor(Color.parseColor("#4e4e4e"));
			}
			final ViewHolder frozenHolder = holder;
			// On focus, a first price that is "0" is cleared so the user types a fresh value. By
			// then this row's watcher is attached, so the bean's first value also becomes "". For
			// example, "0", tap, leave empty gives "", which the save check rejects.
			holder.etFirst.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (bean.getFirst().equals("0")) {
							frozenHolder.etFirst.setText("");
						}
					} else {
						if (frozenHolder.etFirst.getText().toString().equals("0")) {
							frozenHolder.etFirst.setTextColor(Color.parseColor("#FF0000"));
						} else {
							frozenHolder.etFirst.setTextColor(Color.parseColor("#4e4e4e"));
						}
					}
				}
			});
			holder.etSecond.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (bean.getSecond().equals("0")) {
							frozenHolder.etSecond.setText("");
						}
					} else {
						if (frozenHolder.etSecond.getText().toString().equals("0")) {
							frozenHolder.etSecond.setTextColor(Color.parseColor("#FF0000"));
						} else {
							frozenHolder.etSecond.setTextColor(Color.parseColor("#4e4e4e"));
						}
					}
				}
			});
			// The watcher is bound to this position's bean and copies the field's full current
			// text into it on every change, storing "" when the field is empty.
			TextWatcher firstWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(s)) {
						bean.setFirst("");
					} else {
						bean.setFirst(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			TextWatcher secondWatcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (TextUtils.isEmpty(s)) {
						bean.setSecond("");
					} else {
						bean.setSecond(s.toString());
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			};
			// Each EditText keeps its current watcher in its own tag, separate from the row view's
			// tag that holds the holder. The next rebind of this recycled row reads that tag to
			// remove the watcher.
			holder.etFirst.addTextChangedListener(firstWatcher);
			holder.etFirst.setTag(firstWatcher);
			holder.etSecond.addTextChangedListener(secondWatcher);
			holder.etSecond.setTag(secondWatcher);
			return convertView;
		}

		/**
		 * Caches one row's three views so rebinding skips the view lookups.
		 */
		class ViewHolder {
			private TextView tvProvince;
			private EditText etFirst;
			private EditText etSecond;
		}
	}
}
