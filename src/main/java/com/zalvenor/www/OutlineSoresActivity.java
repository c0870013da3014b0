/*
 * Shows a checkable list built from the "alist" intent extra, and saves the checked ids when the
 * user submits. A button toggles select-all on the adapter. Submitting joins the adapter's
 * selected id values into one comma-separated string on a worker thread. It then clears
 * KDGApplication.dbHelper and saves that string, and reports the outcome to resultHandler. On
 * success the handler shows a toast and finishes the activity; in both outcomes it closes the
 * loading dialog.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvenor.www.adapter.SoresAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OutlineSoresActivity extends Activity{
	private EditText searchEdit = null;
	private EditText keywordEdit = null;
	private ListView listView = null;
	private Button allButton = null;
	SoresAdapter adapter = null;
	ArrayList<HashMap<String,String>> dataList;
	Dialog loadingDialog;
	private String keyword = "";
	private int pendingCount =0 ;
	/**
	 * 选择模式
	 */
	public static int selectAllMode = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.outlinesores);
		initViews();
		// The extra is cast unchecked to a list of string maps, and the same list instance is
		// handed to the adapter.
		dataList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("alist");
		adapter = new SoresAdapter(OutlineSoresActivity.this, dataList);

		// The adapter starts with select-all state 0 and selection mode 1; the button then
		// switches between state 1 and state 0.
		adapter.setSelectAllState(0);
		adapter.setSelectionMode(1);
		listView.setAdapter(adapter);
	}
	private void initViews(){
		listView = (ListView)findViewById(R.id.lView);
		allButton = (Button)findViewById(R.id.btnall);
		allButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// selectAllMode is static, so its value carries over to later instances of this
				// activity. Each click flips it between 1 and 0, sets the adapter state, calls
				// selectAll, and redraws the list with notifyDataSetChanged.
				if (selectAllMode == 1){
					adapter.setSelectAllState(1);
					adapter.selectAll();
					adapter.notifyDataSetChanged();
					allButton.setText("全选");
					selectAllMode = 0;
				}
				else{
					adapter.setSelectAllState(0);
					adapter.selectAll();
					adapter.notifyDataSetChanged();
					allButton.setText("全不选");
					selectAllMode = 1;
				}
			}
		});
	}
	public void btn_submit(View view){
		loadingDialog = ExpressApi.createLoadingDialog(OutlineSoresActivity.this, "正在更新，请稍后");
		loadingDialog.show();
		Thread thread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try{
					String ids = "";
					// Values are joined in the map's iteration order, for example "a", "b", "c"
					// gives "a,b,c". With nothing selected the string stays empty and is still
					// submitted.
					Iterator<Map.Entry<Map<String,String>,String>> it= adapter.getSelectedIds().entrySet().iterator();
					while (it.hasNext()){
						Map.Entry<Map<String,String>,String> entry = it.next();
						String value = entry.getValue();
						if (ids.length() ==0)
							ids = value;
						else
							ids += ","+value;
					}
					System.out.println(ids);
					// The save runs on this worker thread; any exception thrown here or in the
					// join turns the message into what=2.
					submitSelection(ids);
					msg.what =1;
				}catch (Exception e){
					System.out.print(e);
					msg.what=2;
				}
				// The handler was created on the main thread, so handleMessage runs there and can
				// touch views and dialogs.
				resultHandler.sendMessage(msg);
			}
		};
		thread.start();
	}
	Handler resultHandler = new Handler(){
		@Override
		public void handleMessage(Message message){
			if (message.what==1){
				ToastUtils.showToast(OutlineSoresActivity.this, "添加成功！");
				finish();
			}
			else{
				ToastUtils.showToast(OutlineSoresActivity.this, "失败，请重试！"+message.what);
			}
			// The dialog is dismissed after either toast, so it closes on both success and
			// failure.
			loadingDialog.dismiss();
		}
	};
	public void btn_cancel(View view){
		finish();
	}
	public void  submitSelection(String id){
		// clear runs first, then the joined id string is saved.
		KDGApplication.dbHelper.clear();
		KDGApplication.dbHelper.saveSelection(id);
	}
}
