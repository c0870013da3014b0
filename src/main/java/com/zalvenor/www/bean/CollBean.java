/*
 * Pairs a fastjson JSONArray, detail, with a time String; the array's elements are untyped, so
 * callers cast or convert each one themselves.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class CollBean implements Serializable {

	private JSONArray detail;
	private String time;

	public JSONArray getDetail() {
		return detail;
	}

	public void setDetail(JSONArray detail) {
		this.detail = detail;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
