/*
 * Adds an entry to the blacklist of either phone numbers or waybill numbers. onCreate wires the
 * two buttons and the type label. Tapping the label opens a picker that sets blackType and the
 * input hint, and the confirm button validates the input and calls submitBlack. submitBlack shows
 * a loading dialog and sends the request. Its callback either posts an error toast or turns the
 * result into a message for handler, which dismisses the dialog and closes the screen on success.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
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

public class BlackaddActivity extends Activity implements View.OnClickListener  {
	
	private AlertDialog.Builder typeDialogBuilder;
	
	private TextView typeView;
	
    private EditText mobileInput = null;
    private EditText noteInput = null;
    
    private Drawable moreIcon;
	private Drawable upIcon;
	
	private ContextThemeWrapper themeContext;
	
	/**
	 * Created in submitBlack and dismissed either by handler or by the negative-code branch of the
	 * request callback.
	 */
	private Dialog progressDialog;
	
	private String blackType = "1"; // 黑名单类型，1手机号 2运单号
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.black_list);
        
        mobileInput = (EditText) findViewById(R.id.mobile);
        noteInput = (EditText) findViewById(R.id.note);
        
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_sure).setOnClickListener(this);
        
        // Dialogs built on this wrapper take the SaleMessageDialog style instead of the activity's
        // own theme.
        themeContext =  
            new ContextThemeWrapper(this, R.style.SaleMessageDialog);
        
        // 获得"向上"箭头图片,并设置高度
     	upIcon = getResources().getDrawable(R.drawable.icon_up);
     	// setCompoundDrawables draws with the drawable's own bounds, so without these bounds the
     	// arrow would have zero size.
     	upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon.getMinimumHeight());
     	// 获得"下拉"箭头图片,并设置高度
     	moreIcon = getResources().getDrawable(R.drawable.icon_more);
     	moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
        
     	typeView = (TextView) findViewById(R.id.tv_black_type);
     	typeView.setOnClickListener(this);
    }
	
    private String[] typeOptions = {"手机号","运单号"};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_sure:
			String mobile = mobileInput.getText().toString();
			String note = noteInput.getText().toString();
			
			// Empty input does nothing, not even a toast. Only type "1" enforces a length, so a
			// 10-character phone entry shows the toast, while a waybill of any non-empty length is
			// sent.
			if(!TextUtils.isEmpty(mobile))
			{
				if(blackType.equals("1") && mobile.length() != 11)
				{
					ToastUtils.show(this, "请输入11位手机号码");
					mobileInput.requestFocus();
					break;
				}
				
				submitBlack(mobile,note);
			}
			break;
			
		case R.id.tv_black_type:
			// The up arrow shows while the picker is open; the dismiss listener below restores the
			// down arrow whether an item was picked or the dialog was cancelled.
			typeView.setCompoundDrawables(null, null, upIcon, null);
			typeDialogBuilder = new AlertDialog.Builder(themeContext);
			typeDialogBuilder.setTitle("");
			typeDialogBuilder.setItems(typeOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					typeView.setText(typeOptions[which]);
		            dialog.dismiss();
		            
		            // Index 0 selects phone numbers (type "1") and any other index selects waybill
		            // numbers (type "2"); the hint changes so the single input field matches the
		            // chosen type.
		            if(which == 0){
		            	mobileInput.setHint(getResources().getString(R.string.s_add_num_black));
		            	blackType = "1";
		            }else{
		            	mobileInput.setHint(getResources().getString(R.string.s_add_order_black));
		            	blackType = "2";
		            }
		        }
		    });
			typeDialogBuilder
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						typeView.setCompoundDrawables(null, null, moreIcon, null);
					}
				});
			typeDialogBuilder.create().show();
			break;
		}
	}
	
	private void submitBlack(String mobile,String note){
		// Credentials come from the "user_set" preferences, defaulting to empty strings, and both
		// pass through StringUtils.encode before being sent.
		SharedPreferences settings = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
		String username = settings.getString("username", "");
		String token = settings.getString("token", "");
		
		username = StringUtils.encode(username);
		token = StringUtils.encode(token);
		
		// The loading dialog is shown before the request so it covers the whole round trip; the
		// callback paths below close it.
		progressDialog = ExpressApi.createLoadingDialog(this,"正在请求，请稍后...");
		progressDialog.show();
		
		ExpressApi.getInstance().addBlacklist(username, token, blackType, mobile, note, new Callback(){

			@Override
			public void execute(int status, String obj, List<Cookie> cookies) {
				// Only status -1 is parsed as a JSON body with code and info; any other status is
				// forwarded unchanged to handler via sendEmptyMessage.
				if(status == -1){
					System.out.println(obj);
					JSONObject jsonObj = JSON.parseObject(obj); 
					final int resultCode = Integer.parseInt(jsonObj.getString("code"));
					final String info = jsonObj.getString("info");
					// On a negative code the dialog is dismissed here and the toast is posted to
					// handler, so it runs on the thread the handler was created on.
					if(resultCode<0){ // 错误
						progressDialog.dismiss();
						handler.post(new Runnable(){
							public void run() {
								ToastUtils.show(BlackaddActivity.this, info);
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
					// Codes other than negative, 0 or 2, for example 1, fall through to
					// sendEmptyMessage(-1), which only dismisses the dialog.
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
	
	/**
	 * Created during field initialization, so it uses the main thread's looper. Every message
	 * dismisses the dialog, and what 1, which code 0 sends, also finishes the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if(msg.what == 1){
				finish();
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back press on key down closes the screen and consumes the event instead of passing it
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
