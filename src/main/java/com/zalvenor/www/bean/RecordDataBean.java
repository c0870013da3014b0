/*
 * Wraps a count kept as a String, a date_time, and the entries as an untyped fastjson JSONArray.
 * The elements are whatever the parser produced and must be converted before typed use.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class RecordDataBean implements Serializable {

	private String count;
	private JSONArray data;
	private String date_time;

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

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}
}
