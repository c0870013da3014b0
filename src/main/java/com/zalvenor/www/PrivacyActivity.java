/*
 * Shows an explanation of privacy waybill scanning. Confirming it turns on the "getmob" preference
 * and opens a settings popup. That popup shows the order mode ("mode", default "1") and the input
 * mode ("mode_camer", default "1"), plus a switch bound to "getmob". Tapping either mode row opens
 * a bottom PopupWindow with two choices, each of which writes its preference and relabels the row,
 * and the screen is dimmed while that window is open. The Back key closes the settings popup if it
 * is showing and otherwise finishes the activity.
 */
package com.zalvenor.www;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;

public class PrivacyActivity extends BaseAct implements View.OnClickListener {
	//声明属性
	private String orderMode = "";
	private TextView orderModeText;
	private String cameraMode = "";// 默认是扫描录入
	private TextView cameraModeText;

	/**
	 * Rebuilt on every showTypePopup call; the choice buttons always dismiss the latest instance.
	 */
	private PopupWindow popupWindow; 
	/**
	 * Stays null until the confirm button is pressed, which is why onKeyDown checks it before use.
	 */
	private View settingsView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_activity);
		//添加头部标题
		TextView headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("隐私面单扫描说明");
		//添加点击事件，关闭当前页面
		findViewById(R.id.headimg).setOnClickListener(this);
		//添加点击事件，关闭当前页面
		findViewById(R.id.tv_cancle).setOnClickListener(this);
		//添加点击事件，弹出隐私面单开启popupwindow
		findViewById(R.id.tv_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			this.finish();
			break;
		case R.id.tv_cancle:
			this.finish();
			break;
		case R.id.tv_ok:
			// Written before the popup is built, so the switch below reads "getmob" back as on
			// whenever the popup opens from here.
			PreferenceUtils.putBoolean2("getmob", true);
			orderMode = PreferenceUtils.getString2("mode", "1");//默认普通手机
	cameraMode = PreferenceUtils.getString2("mode_camer", "1");
			
			LayoutInflater inflater = LayoutInflater.from(this);
			settingsView = inflater.inflate(R.layout.ocr_set_layout, null);
			
			TextView setTitle = (TextView) settingsView.findViewById(R.id.headtext);
			setTitle.setText("设置");
			PopupUtils.showPopup(this, this.settingsView);
			//拿到关闭按钮，并设置关闭后的页面
			this.settingsView.findViewById(R.id.headimg).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							PopupUtils.dismissPopup(PrivacyActivity.this.settingsView);
						}
					});
			
			//拿到订单设置按钮
			orderModeText = (TextView) settingsView.findViewById(R.id.tv_order);
			cameraModeText = (TextView) settingsView.findViewById(R.id.tv_phone);
			// Only "1" counts as the first option. Any other stored value, such as the "2" written
			// for PDA, shows the second label.
			if(orderMode.equals("1")){
				orderModeText.setText("普通手机");
			}else{
				orderModeText.setText("PDA把枪");
			}
			// The second input choice stores "0", not "2", and it still shows the voice label
			// because only "1" is tested.
			if(cameraMode.equals("1")){
				cameraModeText.setText("扫描录入");
			}else{
				cameraModeText.setText("语音录入");
			}

			// Both rows open the same chooser; the string argument decides which preference and
			// which label the two choice buttons update.
			settingsView.findViewById(R.id.ll_order_type).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTypePopup("order");
				}
			});
			settingsView.findViewById(R.id.ll_phone_type).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTypePopup("phone");
				}
			});

			//开关控件
			ToggleButton auto=(ToggleButton) settingsView.findViewById(R.id.sw_auto);
			//判断是否开启
			auto.setChecked(PreferenceUtils.getBoolean2("getmob",false));
			auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {      
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {    
					if (isChecked) {
						PreferenceUtils.putBoolean2("getmob", true);
					} else {
						PreferenceUtils.putBoolean2("getmob", false);
					}
				} 
			});
			break;
		default:
			break;
		}
	}

	/** 
	 * 显示弹出框 
	 * @param type  type="order" 为订单扫描方式设置   type="phone"为拍照方式设置
	 */  
	public void showTypePopup(final String type) {
		// The background drawable set below lets outside touches and Back dismiss the window,
		// which the focusable and outside-touchable flags rely on.
		popupWindow = new PopupWindow(this); 
		View view = LayoutInflater.from(this)  
				.inflate(R.layout.type_popupwindow, null);
		popupWindow.setContentView(view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
		popupWindow.setFocusable(true);  
		popupWindow.setBackgroundDrawable(new BitmapDrawable());  
		popupWindow.setOutsideTouchable(true);  
		// 设置背景颜色:PopUpWindow以外窗体部分的颜色为灰色   
		setWindowAlpha(0.5f);   
		popupWindow.showAtLocation((View)this.findViewById(R.id.ll_order_type), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setAnimationStyle(R.style.PopupWindow);
		// Every way of closing the window, whether a button, an outside touch or Back, goes
		// through this listener, which restores full opacity after the dimming applied just above.
		popupWindow.setOnDismissListener(new PopupDismissListener());
		Button oneBtn = (Button)view.findViewById(R.id.btn_1);
		Button twoBtn = (Button)view.findViewById(R.id.btn_2);

		if(type.equals("order")){
			oneBtn.setText("普通手机");
			twoBtn.setText("PDA把枪");
		}else{
			oneBtn.setText("扫描输入");
			twoBtn.setText("语音输入");
		}

		oneBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// For type "order" the first choice writes mode "1"; for any other type it writes
				// mode_camer "1".
				if(type.equals("order")){
					PreferenceUtils.putString2("mode", "1");
					orderModeText.setText("普通手机");
				}else{
					PreferenceUtils.putString2("mode_camer", "1");
					cameraModeText.setText("扫描输入");
				}

				popupWindow.dismiss(); 
			} 
		});
		twoBtn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				if(type.equals("order")){
					PreferenceUtils.putString2("mode", "2");
					orderModeText.setText("PDA把枪");
				}else{
					// Voice input is stored as "0"; the PDA choice above stores mode "2".
					PreferenceUtils.putString2("mode_camer", "0");
					cameraModeText.setText("语音输入");
				}
				popupWindow.dismiss(); 
			} 
		});
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				popupWindow.dismiss(); 
			} 
		});


	}  

	/**
	 * Restores the window alpha to 1 whenever the chooser closes, undoing the 0.5 dim applied in
	 * showTypePopup.
	 */
	private class PopupDismissListener implements PopupWindow.OnDismissListener {  
		@Override  
		public void onDismiss() {  
			setWindowAlpha(1f);  
		}  
	}  

	/**  
	 * 设置屏幕的背景透明度  
	 * @param alpha     屏幕透明度0.0-1.0 1表示完全不透明  
	 */  
	private void setWindowAlpha(float alpha){  
		// Changes the alpha of the whole activity window, for example 0.5f for half opacity; the
		// attributes must be set back for the change to apply.
		WindowManager.LayoutParams lp = getWindow().getAttributes();   
		lp.alpha = alpha;   
		getWindow().setAttributes(lp);   
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the Back key's ACTION_DOWN and consumes it. When the settings popup is
		// showing, it is closed and onResume is called directly; otherwise the activity finishes.
		// Other keys, and the Back key's ACTION_UP, go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(event.getAction()==KeyEvent.ACTION_DOWN){//如果是按下
				if(settingsView!=null && settingsView.isShown()){
					PopupUtils.dismissPopup(settingsView);
					onResume();
				}else{
					this.finish();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
