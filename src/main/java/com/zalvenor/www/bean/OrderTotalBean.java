/*
 * Pairs count and send_time strings with a fastjson JSONArray of raw entries; setData stores the
 * array reference, so edits made through either reference are shared.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class OrderTotalBean implements Serializable {

	private String count;
	private JSONArray data;
	private String send_time;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
}
