/*
 * Lists the user's promotion results and shows the details of one entry in a popup. onCreate
 * attaches an empty adapter and calls loadShareResults, which sends the stored username and token
 * through ExpressApi and turns the server reply into a Handler message. The Handler parses a JSON
 * array into shareList and rebuilds the adapter. The adapter is given the same Handler, and a code
 * 4 message carrying a row index in arg1 opens the popup that showPriceDetail fills from
 * shareList.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.ShareResultAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class ShareresultActivity extends Activity {

	private Button headButton = null;
	private TextView headText = null;

	/**
	 * Each map holds the intro, state, fee, note and add_time strings for one row, and the whole
	 * list is replaced on each successful load.
	 */
	private ArrayList<HashMap<String,String>> shareList = new ArrayList<HashMap<String,String>>();
	private ShareResultAdapter adapter;
	private ListView listView = null;
	private Context context;
	private Dialog loadingDialog;
	private View priceView;
	/**
	 * Row index of the entry shown in the popup; it is set from message 4 and read by
	 * showPriceDetail.
	 */
	private int selectedIndex = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case -2:
				loadingDialog.dismiss();
				ToastUtils.show(ShareresultActivity.this,
						R.string.net_failed);
				break;
			case -3:
				loadingDialog.dismiss();
				ToastUtils.show(ShareresultActivity.this,
						R.string.net_timeout);
				break;
			case 2:
				loadingDialog.dismiss();
				ToastUtils.show(ShareresultActivity.this, "请重新登录!");
				ToastUtils.startActivity(ShareresultActivity.this,
						LoginActivity.class);
				finish();
				break;
			case 0:
				String ret = msg.getData().getString("res");
				// An empty info string means there are no rows; otherwise info is a JSON array of
				// row objects.
				if (ret.equals("")){
					ToastUtils.show(ShareresultActivity.this, "暂无数据！");
				} else {
					Log.e("推广效果--", ret);
					JSONArray arr = JSON.parseArray(ret);
					// A fresh list is built and a new adapter is set, so the field and the
					// displayed list stay the same object for later popup lookups.
					shareList = new ArrayList<HashMap<String,String>>();
					for (int i = 0; i < arr.size(); i++){
						HashMap<String, String> temp = new HashMap<String, String>();
						JSONObject jo = JSON.parseObject(arr.get(i).toString());
						temp.put("intro", jo.getString("intro"));
						temp.put("state", jo.getString("state"));
						temp.put("fee", jo.getString("fee"));
						temp.put("note", jo.getString("note"));
						temp.put("add_time", jo.getString("add_time"));
						shareList.add(temp);
					}
					ShareResultAdapter adapter = new ShareResultAdapter(ShareresultActivity.this,shareList,handler);
					listView.setAdapter(adapter);
				}
				loadingDialog.dismiss();
				break;
			// Reached when a reply parsed with a code other than a negative value, 0 or 2; for
			// example, code 1 arrives here as mark -1, so the screen returns result 1 and closes.
			case -1:
				loadingDialog.dismiss();
				setResult(1);
				finish();
				break;
			case 4:
				selectedIndex = msg.arg1;
				// A new popup view is inflated on every tap, so showPriceDetail must run
				// afterwards to wire up the close button and fill in the text.
				priceView = LayoutInflater.from(context).inflate(R.layout.price_explain, null);
				PopupUtils.show(ShareresultActivity.this, priceView);
				showPriceDetail();
				break;
			}
		}
	};

	private void showPriceDetail() {
		priceView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopupUtils.dismiss(priceView);
			}
		});
		priceView.findViewById(R.id.tv_content_1).setVisibility(View.GONE);
		((TextView)priceView.findViewById(R.id.tv_id_card)).setText(
				shareList.get(selectedIndex).get("note")
		);
		// State "0", "2" or "1" picks the title; any other value leaves the layout's own title
		// text in place.
		if (shareList.get(selectedIndex).get("state").equals("0")){
			((TextView)priceView.findViewById(R.id.tv_title)).setText("审核中");
		} else if (shareList.get(selectedIndex).get("state").equals("2")){
			((TextView)priceView.findViewById(R.id.tv_title)).setText("未通过");
		} else if (shareList.get(selectedIndex).get("state").equals("1")){
			((TextView)priceView.findViewById(R.id.tv_title)).setText("已到账");
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareresult);
		context = this;
		headButton = (Button) findViewById(R.id.headimg);
		headText = (TextView) findViewById(R.id.headtext);
		headButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headText.setText("我的推广");
		listView = (ListView) findViewById(R.id.listview);
		// Starts with the empty shareList so the list is on screen before the network reply
		// arrives.
		adapter = new ShareResultAdapter(ShareresultActivity.this,shareList,handler);
		listView.setAdapter(adapter);
		loadShareResults();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void loadShareResults(){
		// Credentials come from the user_set preferences, with the token sent in the password
		// slot; both values pass through StringUtils.encode first.
		SharedPreferences sp = getSharedPreferences("user_set", MODE_PRIVATE);
		String username = sp.getString("username","");
		String password = sp.getString("token", "");
		final String name = StringUtils.encode(username);
		final String pass = StringUtils.encode(password);

		loadingDialog = ExpressApi.createLoadingDialog(this,
				"正在访问网络，请稍后");
		loadingDialog.show();
		ExpressApi.getInstance().shareResult(name,pass,new OkHttpDns.Callback(){
			@Override
			public void execute(int mark, String msg, List<Cookie> headers){
				// 0xffffffff equals -1 as an int, and only this mark carries a body to parse;
				// every other mark is passed straight to the Handler at the end.
				if (mark == 0xffffffff){
					JSONObject object = JSON.parseObject(msg);
					final int code = Integer.parseInt(object
							.getString("return_code"));
					final String info = object
							.getString("return_info");

					// Negative codes show the server's info text and stop, with the toast posted
					// to the main thread through the Handler.
					if (code < 0) {
						loadingDialog.dismiss();
						handler.post(new Runnable() {
							public void run() {
								ToastUtils.show(ShareresultActivity.this, info);
							}
						});
						return;
					}
					Message message = new Message();
					if (code == 0) {
						message.what = 0;
						Bundle b = new Bundle();
						b.putString("res",info);
						message.setData(b);
						handler.sendMessage(message);
						return;
					}
					if (code == 2) {
						message.what = 2;
						handler.sendMessage(message);
						return;
					}
				}
				handler.sendEmptyMessage(mark);
			}
		},context);
	}



	public boolean onKeyDown(int keyCode,KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed on key down and closes the screen; other keys and other actions
				// go to the default handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					finish();
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}
}
