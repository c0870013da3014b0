/*
 * Opens the TrackDetailAct trace screen for one waybill. It copies this screen's extras into the
 * intent under the names TrackDetailAct uses, then runs TrackDetailAct's setup.
 */
package com.zalvenor.www;

import android.content.Intent;
import android.os.Bundle;

/**
 * Tracking of one waybill, opened from the order lists and the express query with the extras
 * "name" (shipper name), "code" (shipper code), "logiCode" (waybill number) and "click". The trace
 * screen is TrackDetailAct, so this only passes those extras on under its names.
 */
public class LogisticsActivity extends TrackDetailAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		intent.putExtra("shipper_name", intent.getStringExtra("name"));
		intent.putExtra("shipper_code", intent.getStringExtra("code"));
		intent.putExtra("logistic_code", intent.getStringExtra("logiCode"));
		// Any tag but "0" hides the order block, which needs an order id these callers don't pass.
		intent.putExtra("tag", "1");
		// The extras are added to the intent before super.onCreate, so they are already there when
		// TrackDetailAct's onCreate runs.
		super.onCreate(savedInstanceState);
	}
}
