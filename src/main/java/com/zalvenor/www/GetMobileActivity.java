/*
 * Exports phone numbers stored in the app database for a range of codes typed by the user. Each
 * button's listener checks that both range fields are filled, then calls exportPhones or
 * exportPhoneDetails. Both methods query KDGApplication.dbHelper with the range and walk the
 * cursor, keeping only 11-character values from column 0. They join the kept values with the
 * separator text, or with a newline when it is empty, and show the total row count in countView.
 * The listener puts the joined text into the result field.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;

/**
 * 
 * 按编号范围导出手机号码
 *
 */
public class GetMobileActivity extends Activity {

    private Button backButton = null;
    private TextView titleView = null;
    private EditText startCodeEdit = null;
    private EditText endCodeEdit = null; 
    private EditText splitEdit = null;
    private EditText resultEdit = null;
    private Button exportButton = null;
    private Button exportOrderIdButton = null;
    private TextView countView = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.getmobile);
        
        backButton = (Button) findViewById(R.id.headimg);
        titleView = (TextView) findViewById(R.id.headtext);
        backButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
        });
        titleView.setText("号码导出");

        startCodeEdit = (EditText) findViewById(R.id.smsfromid);
        endCodeEdit = (EditText) findViewById(R.id.smstoid);
        splitEdit = (EditText) findViewById(R.id.splitstr);
        resultEdit = (EditText) findViewById(R.id.mobileresult);
        exportButton = (Button) findViewById(R.id.getmobile_button);
        exportOrderIdButton = (Button) findViewById(R.id.getmobileorderid_button);
        countView = (TextView) findViewById(R.id.result);
        
        exportButton.setOnClickListener(new PhoneExportListener());
        exportOrderIdButton.setOnClickListener(new OrderIdExportListener());

    }

    /**
     * Builds one string of numbers. For example, three rows where one value has 10 characters and
     * a separator of "," give "A,B", while the label still reports 3.
     */
    public String exportPhones(String startCode, String endCode, String splitString) {
    	KDGApplication.dbHelper.open();
    	Cursor c = KDGApplication.dbHelper.query(startCode, endCode);
    	// The count covers all rows in the range, including the values that are skipped below.
    	int count = c.getCount();
    	String mobileString = "";
    	if(count > 0){
    		int remaining = count;
    		// Runs exactly count times, reading the current row before advancing, so every row in
    		// the cursor is visited once.
    		while(remaining > 0){
        		String phone = c.getString(0);
        		if(phone.length() == 11){//只导出11位的手机号码
        			// The first kept number starts the string, so no separator appears before it.
        			if(mobileString.equals("")){
        				mobileString = phone;
        			} else {
        				// An empty separator falls back to a newline, giving one number per line.
        				mobileString += TextUtils.isEmpty(splitString)?'\n':splitString;
        				mobileString += phone;
        			}
        		}
        		remaining --;
        		c.moveToNext();
        	}
    	}
    	countView.setText("共导出  " + count + " 个手机号码！");
    	if(c != null) {
    		c.close();
    	}
    	return mobileString;
	}
    
    /**
     * Same walk as exportPhones, but each entry is the number, a dash, then column 3 followed by
     * column 1, e.g. "N-TX" for tag "T" and name "X".
     */
    public String exportPhoneDetails(String startCode, String endCode, String splitString) {
    	KDGApplication.dbHelper.open();
    	Cursor c = KDGApplication.dbHelper.query(startCode, endCode);
    	int count = c.getCount();
    	String mobileString = "";
    	if(count > 0){
    		int remaining = count;
    		while(remaining > 0){
        		String phone = c.getString(0);
        		String name = c.getString(1);
        		String tag = c.getString(3);
        		// A null column 3 becomes empty so the entry does not contain the text "null".
        		if (tag == null) {
					tag = "";
				}
        		if(phone.length() == 11){//只导出11位的手机号码
        			if(mobileString.equals("")){
        				mobileString = phone + "-" + tag + name;
        			} else {
        				mobileString += TextUtils.isEmpty(splitString)?'\n':splitString;
        				mobileString += phone + "-" + tag + name;
        			}
        		}
        		remaining --;
        		c.moveToNext();
        	}
    	}
    	countView.setText("共导出  " + count + " 个手机号码！");
    	if(c != null) {
    		c.close();
    	}
    	return mobileString;
	}
    
    /**
     * Exports bare numbers; the range fields are checked only for emptiness, not trimmed, so
     * spaces alone pass the check.
     */
    class PhoneExportListener implements Button.OnClickListener{

		@Override
		public void onClick(View arg0) {
			String startCode = startCodeEdit.getText().toString();
			String endCode = endCodeEdit.getText().toString();
			String splitString = splitEdit.getText().toString();
			if(startCode.equals("")){
				ToastUtils.showToast(GetMobileActivity.this, "当天的开始编号不能为空！");
				startCodeEdit.requestFocus();
			} else if(endCode.equals("")){
				ToastUtils.showToast(GetMobileActivity.this, "当天的结束编号不能为空！");
				endCodeEdit.requestFocus();
			} else {
				String result = exportPhones(startCode, endCode, splitString);
				resultEdit.setText(result);
			}
		}
    }
    
    /**
     * Same checks as PhoneExportListener, but produces the detailed entries with tag and name.
     */
    class OrderIdExportListener implements Button.OnClickListener{

		@Override
		public void onClick(View arg0) {
			String startOrderId = startCodeEdit.getText().toString();
			String endOrderId = endCodeEdit.getText().toString();
			String splitString = splitEdit.getText().toString();
			if(startOrderId.equals("")){
				ToastUtils.showToast(GetMobileActivity.this, "当天的开始编号不能为空！");
				startCodeEdit.requestFocus();
			} else if(endOrderId.equals("")){
				ToastUtils.showToast(GetMobileActivity.this, "当天的结束编号不能为空！");
				endCodeEdit.requestFocus();
			} else {
				String result = exportPhoneDetails(startOrderId, endOrderId, splitString);
				resultEdit.setText(result);
			}
		}
    }

}
