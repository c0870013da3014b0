/*
 * Records parcels locally before they are sent. Each add stores one row in the station table of
 * the app's database helper and refreshes the count. next moves on only when at least one row
 * exists. Pickup numbers come from a counter in preferences that rises by one on each add, so
 * numbers keep increasing across screens and restarts. The count shown always comes from the
 * table, not from the adds made on this screen.
 */
package com.zalvenor.www;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;

/**
 * Station in-stock entry: each parcel (waybill number, phone, shelf) is kept in the local station
 * table with the next pickup number, counted on across batches; "next" opens StationSendAct,
 * which notifies and uploads the kept parcels. The "state" extra (station state) is passed on.
 */
public class StationInAct extends BaseAct implements View.OnClickListener {
	private EditText numInput, mobileInput, gridInput;
	private TextView countText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_in_activity);
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("入库");
		numInput = (EditText) findViewById(R.id.station_in_num);
		mobileInput = (EditText) findViewById(R.id.station_in_mobile);
		gridInput = (EditText) findViewById(R.id.station_in_grid);
		countText = (TextView) findViewById(R.id.station_in_count);
		findViewById(R.id.station_in_add).setOnClickListener(this);
		findViewById(R.id.station_in_next).setOnClickListener(this);
		countText.setText("已录入：" + storedCount() + "件");
	}

	/**
	 * Opens the helper, counts the station rows, and closes the cursor before returning.
	 */
	private int storedCount() {
		KDGApplication.dbHelper.open();
		Cursor cursor = KDGApplication.dbHelper.queryStations();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.headimg) {
			finish();
		} else if (id == R.id.station_in_add) {
			String num = numInput.getText().toString().trim();
			String mobile = mobileInput.getText().toString().trim();
			String grid = gridInput.getText().toString().trim();
			// Only the phone is checked, and only for a length of 11; number and shelf may be
			// empty.
			if (mobile.length() != 11) {
				ToastUtils.show(this, "请输入正确手机号码！");
				return;
			}
			// numbering goes on from the last batch, so no code repeats while its parcel is in stock
			int orderId = PreferenceUtils.getInt2("station_orderid", 0) + 1;
			// Saved before the row is inserted; for example, a stored 41 gives this parcel 42 and
			// the next add 43.
			PreferenceUtils.putInt2("station_orderid", orderId);
			KDGApplication.dbHelper.insertStationRecord(mobile, orderId, 0, grid, num, 0, "", "", "0", "", "0", "", "0");
			// The shelf field is not cleared, so the next parcel reuses it unless it is changed.
			numInput.setText("");
			mobileInput.setText("");
			countText.setText("已录入：" + storedCount() + "件");
		} else if (id == R.id.station_in_next) {
			if (storedCount() == 0) {
				ToastUtils.show(this, "请先录入包裹！");
				return;
			}
			Intent intent = new Intent(this, StationSendAct.class);
			String state = getIntent().getStringExtra("state");
			// A missing or empty state is passed on as "1".
			intent.putExtra("state", TextUtils.isEmpty(state) ? "1" : state);
			startActivity(intent);
			// This screen closes, so going back from the send screen does not return here.
			finish();
		}
	}
}
