/*
 * Lists paired Bluetooth devices in a ListView, showing each device's alias and address, and marks
 * the one that is the active printer connection. Rows are recycled through a DeviceHolder kept in
 * the view tag. The marked row depends on the static PrintMangerActivity.connected flag and on the
 * address saved under the "bt_address" preference, and both are read again on every getView.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.PrintMangerActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.DeviceBTbean;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.List;

/**
 * 已配对蓝牙适配器
 */
public class BluetoothDeviceAdapter extends BaseAdapter {
	private Context context;
	@SuppressWarnings("unused")
	private Handler handler;
	private List<DeviceBTbean> devices;

	public BluetoothDeviceAdapter(Context context, List<DeviceBTbean> deviceList,Handler handler) {
		this.context = context;
		this.devices = deviceList;
		this.handler = handler;
		// The returned instance is discarded; the call runs at construction, before any getView
		// reads the saved address through the static PreferenceUtils.getString2.
		PreferenceUtils.getInstance(context);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceHolder holder;
		if (convertView == null) {
			holder = new DeviceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.print_device_item, null);
			holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_btcheck);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_btname);
			holder.addressText = (TextView) convertView.findViewById(R.id.tv_btaddress);
			holder.connectText = (TextView) convertView.findViewById(R.id.tv_connect);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}
		DeviceBTbean device = devices.get(position);
		holder.nameText.setText(device.getAlias());
		holder.addressText.setText(device.getAddress());
		// The check icon is shown and the connect label hidden only while connected and when the
		// row's address equals the saved one. Because the default is an empty string, no device
		// with a non-empty address matches when nothing is saved. Both branches set both views, so
		// a recycled row never keeps the previous row's state.
		if (PrintMangerActivity.connected && device.getAddress().equals(PreferenceUtils.getString2("bt_address", ""))) {
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.connectText.setVisibility(View.GONE);
		} else {
			holder.connectText.setVisibility(View.VISIBLE);
			holder.checkIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class DeviceHolder {
		TextView nameText;
		TextView addressText;
		TextView connectText;
		ImageView checkIcon;
		TextView spareTextB;
		TextView spareTextC;
		TextView spareTextE;
	}
}
