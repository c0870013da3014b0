/*
 * Scan-to-pickup screen. A waybill is scanned in ScanOrderActivity, opened from the scan icon or
 * the volume keys. The result fills the search field and queryParts sends it to the server.
 * Message 6 parses the returned "data" array into PratsBean rows, adds them to partsList (the same
 * list the adapter shows), switches between the list and the empty view, and clears the field.
 * scanMode follows whether the field is empty: it switches the icon and decides whether a tap on
 * the icon starts a scan.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.PratsAdapter;
import com.zalvenor.www.bean.PratsBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class ScanCodeActivity extends Activity implements View.OnClickListener{
    //扫描相关
    private ImageView scanButton;
    private Context context;
    private String code;
    private Dialog progressDialog;
    /**
     * Shared with the adapter. It is cleared only when the scan icon starts a scan, so results
     * from a volume-key scan are added to the rows already shown.
     */
    private List<PratsBean> partsList = new ArrayList<>();
    private PratsAdapter adapter;
    private TextView emptyView;
    private ListView listView;
    private ClearEditText searchEdit;
    /**
     * Every message dismisses the loading dialog, and only what 6 carries data. Its "res" is the
     * response's "info" string, which is itself JSON holding a "data" array.
     */
    private Handler handler = new Handler() {            //接收异步线程的返回信息，在主线程进行UI更新
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (msg.what == 6) {
                Bundle bundle = msg.getData();
                String res = bundle.getString("res");
                Log.e("扫描返回数据----",res);
                JSONObject jsonObject = JSON.parseObject(res);
                JSONArray array = JSONArray.parseArray(jsonObject.getString("data"));
                for (int i = 0; i < array.size(); i++) {
                    PratsBean prats = parsePrats(array.getJSONObject(i));
                    partsList.add(prats);
                }
                if (partsList.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                // Clearing the field fires the text watcher, which puts the screen back in scan
                // mode.
                searchEdit.setText("");
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code_layout);
		context=this;
		initViews();
	}
	
	private void initViews(){
		scanButton=(ImageView)findViewById(R.id.button_qrcode);
		scanButton.setOnClickListener(this);
		findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("扫码取件");

        searchEdit = (ClearEditText) findViewById(R.id.et_num);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnKeyListener(keyListener);
        emptyView = (TextView) findViewById(R.id.tv_parts_empty);
        listView = (ListView) findViewById(R.id.lv_query_list);
        adapter = new PratsAdapter(context, partsList, handler,  "4");
        listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the icon from scanMode, because the watcher only runs when the text changes.
		if(scanMode){//默认为扫描模式
			scanButton.setBackgroundResource(R.drawable.scan_qr);
		}else{//模式为go条件下
			scanButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
		}		
	}

    @Override
    public boolean onKeyDown(int requestCode, KeyEvent event) {
        // The parameter holds the key code. Code 4 goes to the default handling. Volume up and
        // down open the scanner with request 10. Every other key is consumed by returning true.
        if (requestCode == 4) {
            return super.onKeyDown(requestCode, event);
        }else if(requestCode == KeyEvent.KEYCODE_VOLUME_UP||requestCode == KeyEvent.KEYCODE_VOLUME_DOWN){
            Intent intent = new Intent();
            intent.putExtra("tag", "1");
            intent.putExtra("type",2);
            intent.putExtra("title", "扫描单号");
            intent.setClass(ScanCodeActivity.this, ScanOrderActivity.class);
            startActivityForResult(intent, 10);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan returns before data is read.
        if (resultCode == RESULT_CANCELED) {//取消
            return;
        }else if (requestCode == 10) {//单号扫描返回
            // The "results" extra fills the field, which switches to search mode through the
            // watcher, and starts the query.
            String result = data.getStringExtra("results");
            searchEdit.setText(result);
            queryParts(result);
        }
    }

    /** Looks the scanned waybill number up among the parcels not yet picked up; the answer goes to message 6. */
    private void queryParts(String num) {
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        String username = StringUtils.encode(PreferenceUtils.getString2("username", ""));
        String token = PreferenceUtils.getString2("token", "");
        ExpressApi.getInstance().queryDelivery(username, token, "3", "", "", "", num, "", "1", false, "", new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String result, List<Cookie> cookies) {
                // Only what -1 is parsed. Any other what, or a response whose code is not "0", is
                // forwarded as an empty message, which only dismisses the dialog.
                JSONObject obj = what == -1 ? JSON.parseObject(result) : null;
                if (obj == null || !"0".equals(obj.getString("code"))) {
                    handler.sendEmptyMessage(what);
                    return;
                }
                // obtainMessage reuses a pooled Message, and getData creates its Bundle on demand.
                Message msg = handler.obtainMessage(6);
                msg.getData().putString("res", obj.getString("info"));
                handler.sendMessage(msg);
            }
        }, context);
    }
	@Override
	public void onClick(View v) {
		code = searchEdit.getText().toString().trim();
		switch (v.getId()) {
		case R.id.headimg:
			this.finish();
			break;
			case R.id.button_qrcode:
                // A scan starts only when the field is empty. With text in the field this branch
                // does nothing.
                if (scanMode) {//视频扫描
                    partsList.clear();
                    Intent intent = new Intent();
                    intent.putExtra("tag", "1");
                    intent.putExtra("type",2);
                    intent.putExtra("title", "扫描单号");
                    intent.setClass(ScanCodeActivity.this, ScanOrderActivity.class);
                    startActivityForResult(intent, 10);
                }
				break;
		}
	}
	/**
	 * True while the search field is empty. It drives the icon and whether tapping the icon starts
	 * a scan.
	 */
	private boolean scanMode = true;
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, so typing or clearing the field switches mode and icon right
			// away.
			if (s.length() > 0) {
				scanButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
				scanMode = false;
			} else {
				scanButton.setBackgroundResource(R.drawable.scan_qr);
				scanMode = true;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes Enter, both key down and key up, so it never reaches the field.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				return true;
			}
			return false;
		}
	};
	
	/**
	 * Copies each named key as a string. fastjson's getString returns null for a key the object
	 * lacks.
	 */
	private PratsBean parsePrats(JSONObject jsonObject) {
        PratsBean prats = new PratsBean();
        prats.setAdd_time(jsonObject.getString("add_time"));
        prats.setDefman(jsonObject.getString("defman"));
        prats.setDoerrorstate(jsonObject.getString("doerrorstate"));
        prats.setFlag(jsonObject.getString("flag"));
        prats.setGrid(jsonObject.getString("grid"));
        prats.setId(jsonObject.getString("id"));
        prats.setMarkname(jsonObject.getString("markname"));
        prats.setNum(jsonObject.getString("num"));
        prats.setOrderid(jsonObject.getString("orderid"));
        prats.setPos(jsonObject.getString("pos"));
        prats.setReply_con(jsonObject.getString("reply_con"));
        prats.setReply_time(jsonObject.getString("reply_time"));
        prats.setMobile(jsonObject.getString("mobile"));
        prats.setDaofu(jsonObject.getString("daofu"));
        prats.setGet_time(jsonObject.getString("get_time"));
        prats.setMan(jsonObject.getString("man"));
        prats.setPic(jsonObject.getString("pic"));
        prats.setPosdesc(jsonObject.getString("posdesc"));
        prats.setMclassn(jsonObject.getString("mclassn"));
        prats.setDisable(jsonObject.getString("disable"));
        return prats;
	}
}
