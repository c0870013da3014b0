/*
 * Screen with a single button that, after a confirmation dialog, deletes stored records through
 * the application's shared database helper, shows a toast and closes.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;

public class ClearActivity extends Activity {
	private Button backButton = null;
	private TextView titleText = null;
	private Button clearButton = null;
	Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear);
		
		backButton = (Button) findViewById(R.id.headimg);
		titleText = (TextView) findViewById(R.id.headtext);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("清除三天前数据");

		clearButton = (Button) findViewById(R.id.clear_button);

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button has an empty handler, so it only closes the dialog.
				new AlertDialog.Builder(ClearActivity.this)
						.setTitle("数据删除不能恢复,确认删除吗?")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The deletion runs before the toast and finish, on the
										// thread handling the click.
										clearData();
										ToastUtils.showToast(ClearActivity.this, "数据清除成功！");
										finish();
									}
								}).show();
			}
		});
		

	}
	
	/**
	 * open() is called first, and deleteRecords runs on the object it returns;
	 * deleteShipperRecords is then called on the helper itself.
	 */
	public void clearData() {
		KDGApplication.dbHelper.open().deleteRecords();
		KDGApplication.dbHelper.deleteShipperRecords();
	}
}
