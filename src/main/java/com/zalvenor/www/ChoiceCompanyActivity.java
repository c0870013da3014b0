/*
 * Lists shipping companies fetched from the server, filters them as the user types, and either
 * returns the chosen company to the caller or registers it on the server. onCreate wires the views
 * and calls loadCompanies. That request's callback passes the response to the handler as message
 * 5, and the handler refills the shared expresses list behind the adapter. Typing runs
 * filterCompanies, which swaps the adapter's list and sets the filtering flag that onItemClick
 * reads to decide which list a tapped position indexes. When the "tag" extra equals "tag", a tap
 * returns the company's code and name with result 20; otherwise selectCompany sends the choice,
 * and message 4 closes the screen.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.ExpressCompanyAdapter;
import com.zalvenor.www.bean.ShinpperExpress;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class ChoiceCompanyActivity extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
	
	private Context context;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Full company list. initViews hands this same object to the adapter, and case 5 refills it in
	 * place, so the adapter sees new data after notifyDataSetChanged without being rebuilt.
	 */
	private List<ShinpperExpress> expresses = new ArrayList<>();
	/**
	 * Either the very same object as expresses (empty search) or a new list of matches; it is only
	 * indexed while filtering is true.
	 */
	private List<ShinpperExpress> filteredExpresses = new ArrayList<>();
	private ClearEditText searchEditText;
	private ExpressCompanyAdapter adapter;
	private ListView listView;
	private CharacterParser pinyinHelper;
	private Dialog loadingDialog;
	
	private ShinpperExpress parseExpress(JSONObject obj){
		ShinpperExpress express = new ShinpperExpress();
		express.setMark(obj.getString("mark"));
		express.setImg(obj.getString("img"));
		express.setShipper_code(obj.getString("shipper_code"));
		express.setShipper_name(obj.getString("shipper_name"));
		express.setShipper_tel(obj.getString("shipper_tel"));
		express.setShipper_url(obj.getString("shipper_url"));
		return express;
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages and runnables
	 * posted from network callbacks run on that thread.
	 */
	private Handler handler = new Handler(){
		
        public void handleMessage(Message msg) {
        	JSONArray array;
            switch (msg.what) {
            
                // The "res" string is the info of a code-0 response and must parse as a JSON array
                // of company objects; clearing first makes a repeat load replace the list rather
                // than append to it.
                case 5:
                	//获取快递公司
                	loadingDialog.dismiss();
                	array = JSON.parseArray(msg.getData().getString("res"));
                	expresses.clear();
                	for (int i = 0; i < array.size(); i++) {
                		ShinpperExpress express = parseExpress(array.getJSONObject(i));
						expresses.add(express);
					}
                	adapter.notifyDataSetChanged();
                	break;
                // Sent by selectCompany only when the server answers with code 0.
                case 4:
                	//添加快递公司成功
					finish();
            }
        }

	};
	
	/**
	 * Null when the caller gave no "tag" extra, which sends taps to selectCompany instead of
	 * returning a result.
	 */
	private String tag = null;
	/**
	 * True while the trimmed search text is non-empty.
	 */
	private boolean filtering = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_company_layout);
		context = this;
		initViews();
		//获取快递公司列表
		loadCompanies();
	}
	
	/**
	 * The loading dialog is dismissed on a negative code, on any callback status other than -1, or
	 * when message 5 arrives.
	 */
	private void loadCompanies(){
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在获取数据，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
    	String token = PreferenceUtils.getString2("token", "");
    	// The stored username is encoded before sending; the token is sent as stored.
    	username = StringUtils.encode(username);
    	ExpressApi.getInstance().getShipperAll(username, token, new OkHttpDns.Callback() {

			@Override
			public void execute(int i, final String res, List<Cookie> cookies) {
				// A status of -1 means a body to parse; any other status is forwarded unchanged as
				// the handler's message what.
				if(i==-1){
					System.out.println(res);
					com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(res);
    				// A non-numeric code throws NumberFormatException. A negative code closes the
    				// loading dialog and shows info as a toast on the main thread.
    				int code = Integer.parseInt(jsonObj.getString("code"));
        	    	final String info = jsonObj.getString("info");
        	    	if(code<0){
        	    		handler.post(new Runnable() {
        	    			
        	    			@Override
        	    			public void run() {
        	    				loadingDialog.dismiss();
        	    				System.out.println(info);
        	    				ToastUtils.showToast(context, info);
        	    			}
        	    		});
        	    		return;
        	    	}
    				// Code 0 forwards info under "res" as message 5, code 2 sends message 2, and
    				// other positive codes send nothing.
    				Message msg = new Message();
                    if(code==0){
                    	msg.what = 5;
                		Bundle data = new Bundle();
                		data.putString("res", info);
                		msg.setData(data);
                		handler.sendMessage(msg);
                    }else if(code==2){
                    	msg.what = 2;
                		handler.sendMessage(msg);
                    }
				}else{
					loadingDialog.dismiss();
					handler.sendEmptyMessage(i);
				}
			}
		}, context);
	}
	
	private void initViews(){
		PreferenceUtils.getInstance(context);
		pinyinHelper = CharacterParser.getInstance();
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)findViewById(R.id.headtext)).setText("快递公司");
		tag = this.getIntent().getStringExtra("tag");
		searchEditText = (ClearEditText) findViewById(R.id.et_search_company);
		searchEditText.addTextChangedListener(this);
		listView = (ListView) findViewById(R.id.lv_company_list);
		listView.setOnItemClickListener(this);
		// Built over expresses, the same list object that case 5 refills.
		adapter = new ExpressCompanyAdapter(context, expresses, imageLoader);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headimg:
				finish();
				break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Return mode. Example: with filtering on and filteredExpresses holding only company B,
		// position 0 returns B even if expresses.get(0) is A.
		if(tag!=null&&tag.equals("tag")){
			Intent i = new Intent();
			if(!filtering){
				i.putExtra("shipper_code", expresses.get(position).getShipper_code());
				i.putExtra("shipper_name", expresses.get(position).getShipper_name());
			}else{
				i.putExtra("shipper_code", filteredExpresses.get(position).getShipper_code());
				i.putExtra("shipper_name", filteredExpresses.get(position).getShipper_name());
			}
			setResult(20, i);
			finish();
		}else{
			
			if(!filtering){
				selectCompany(expresses.get(position).getShipper_code());
			}else{
				selectCompany(filteredExpresses.get(position).getShipper_code());
			}
		}
	}
	
	/**
	 * Same request and response handling as loadCompanies, but without a loading dialog; a
	 * negative code only shows a toast, and code 0 leads to message 4 and finish.
	 */
	private void selectCompany(String shipCode){
		String username = PreferenceUtils.getString2("username", "");
    	String token = PreferenceUtils.getString2("token", "");
    	username = StringUtils.encode(username);
    	ExpressApi.getInstance().addShipper(username, token, shipCode, new OkHttpDns.Callback() {

			@Override
			public void execute(int i, final String res, List<Cookie> cookies) {
				if(i==-1){
					System.out.println(res);
					com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(res);
    				int code = Integer.parseInt(jsonObj.getString("code"));
        	    	final String info = jsonObj.getString("info");
        	    	if(code<0){
        	    		handler.post(new Runnable() {
        	    			
        	    			@Override
        	    			public void run() {
        	    				System.out.println(info);
        	    				ToastUtils.showToast(context, info);
        	    			}
        	    		});
        	    		return;
        	    	}
    				Message msg = new Message();
                    if(code==0){
                    	msg.what = 4;
                		Bundle data = new Bundle();
                		data.putString("res", info);
                		msg.setData(data);
                		handler.sendMessage(msg);
                    }else if(code==2){
                    	msg.what = 2;
                		handler.sendMessage(msg);
                    }
				}else{
					handler.sendEmptyMessage(i);
				}
			}
		}, context);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimming makes whitespace-only text count as empty, which restores the full list.
		filterCompanies(s.toString().trim());
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		
	}
	
	/**
	 * A company matches when the typed text appears anywhere in its name, or when the pinyinHelper
	 * conversion of the name starts with it. Example: typing "ab" matches a name "xaby" through
	 * indexOf. Both comparisons are case-sensitive.
	 */
	private void filterCompanies(String str){
		if(str.length()==0){
			// The empty search aliases the full list and clears the flag, so taps index expresses
			// directly.
			filteredExpresses = expresses;
			filtering = false;
		}else{
			// a fresh list, so the full list shared above is never cleared
			filteredExpresses = new ArrayList<>();
			for (ShinpperExpress company : expresses) {
				String name = company.getShipper_name();
				if(name.indexOf(str.toString())!=-1||pinyinHelper.convert(name).startsWith(str.toString())){
					filteredExpresses.add(company);
				}
			}
			filtering = true;
		}
		// Hands whichever list was chosen to the adapter.
		adapter.setExpresses(filteredExpresses);
		
	}
	
	@Override
	protected void onDestroy() {
		// Frees the shared ImageLoader memory cache when this screen goes away.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

}
