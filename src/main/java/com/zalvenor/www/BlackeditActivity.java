/*
 * Edits an existing blacklist entry whose id, type, number and note arrive as intent extras. It
 * reuses the add screen's layout with a changed title, and the type label only displays the type
 * because no click listener is attached to it. Confirming checks that the number is non-empty and
 * calls submitEdit. The callback of submitEdit dispatches results to handler the same way as the
 * add screen: negative codes show a toast and code 0 closes the screen.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.RequestHandler.Callback;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class BlackeditActivity extends Activity implements View.OnClickListener  {
	
    private EditText mobileInput = null;
    private EditText noteInput = null;
    private TextView titleView = null;
    
    private TextView typeView;
    
    private Dialog progressDialog;
	
    /**
     * Every message dismisses the loading dialog; only what == 1 (success) also closes the screen.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			if(msg.what == 1){
				finish();
			}
		}
	};
    
    /**
     * Filled from the "id" extra in onCreate and passed unchanged to editBlacklist.
     */
    private String blackId = "";
    private String blackType = "1";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.black_list);
        
        mobileInput = (EditText) findViewById(R.id.mobile);
        noteInput = (EditText) findViewById(R.id.note);
        titleView = (TextView) findViewById(R.id.title);
        typeView = (TextView) findViewById(R.id.tv_black_type);
        
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        
        titleView.setText("修改黑名单");
        
        Intent intent = getIntent();
        blackId = intent.getStringExtra("id");
        // The "type" extra is required, because a missing one leaves blackType null and the equals
        // call below throws; any value other than "1" is labelled as a waybill number.
        blackType = getIntent().getStringExtra("type");
        mobileInput.setText(intent.getStringExtra("mobile"));
        noteInput.setText(intent.getStringExtra("note"));
        
        if(blackType.equals("1")){
        	typeView.setText("手机号码");
        }else{
        	typeView.setText("运单号码");
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_sure:
			String mobile = mobileInput.getText().toString();
			String note = noteInput.getText().toString();
			
			// Only an empty field is rejected, with a toast and focus on the field; there is no
			// 11-digit check for type "1" here, unlike the add screen.
			if(mobile.equals("")){
				ToastUtils.show(this, "请输入号码或单号");
				mobileInput.requestFocus();
				break;
			}
			if(note.equals("")){
				note = "";
			}
			
			submitEdit(blackId, blackType, mobile,note);
			
			break;
		}
	}	
	
	private void submitEdit(String id,String type,String mobile,String note){
		// Reads the same stored credentials as the add screen and encodes both before the request.
		SharedPreferences settings = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
		String username = settings.getString("username", "");
		String token = settings.getString("token", "");
		
		username = StringUtils.encode(username);
		token = StringUtils.encode(token);
		
		// Shown before the request and dismissed by handler or by the negative-code branch of the
		// callback.
		progressDialog = ExpressApi.createLoadingDialog(this,"正在请求，请稍后...");
		progressDialog.show();
		
		ExpressApi.getInstance().editBlacklist(username, token, id, type, mobile, note, new Callback(){

			@Override
			public void execute(int status, String obj, List<Cookie> cookies) {
				// Only status -1 is parsed; other statuses go straight to handler, which dismisses
				// the dialog without closing the screen.
				if(status == -1){
					System.out.println(obj);
					JSONObject jsonObj = JSON.parseObject(obj); 
					final int resultCode = Integer.parseInt(jsonObj.getString("code"));
					final String info = jsonObj.getString("info");
					if(resultCode<0){ // 错误
						progressDialog.dismiss();
						handler.post(new Runnable(){
							public void run() {
								ToastUtils.show(BlackeditActivity.this, info);
							}
						});
						return;
					}
					Message m = new Message();
					if(resultCode == 0){ // 成功
						m.what = 1;
						Bundle b = new Bundle();
						b.putString("res", info);
						m.setData(b);
						handler.sendMessage(m);
						return;
					}
					// Code 2 only dismisses the dialog; codes such as 1 fall through to
					// sendEmptyMessage(-1) with the same effect.
					if(resultCode == 2){
						m.what = 2;
						handler.sendMessage(m);
						return;
					}
				}
				handler.sendEmptyMessage(status);
			}
		},this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back on key down finishes the screen and reports the event as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
