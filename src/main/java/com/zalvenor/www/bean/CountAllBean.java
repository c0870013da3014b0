/*
 * Pairs a fastjson JSONArray, data, with a year String; getData returns null until setData is
 * called.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class CountAllBean implements Serializable {

	private JSONArray data;
	private String year;

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
