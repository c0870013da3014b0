/*
 * Holds an untyped fastjson JSONArray with a getter and setter, plus an sdate that has a setter
 * only and cannot be read back.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class UploadTotalBean implements Serializable {

	private JSONArray data;
	private String sdate;

	public JSONArray getData() {
		return data;
	}

	public void setData(JSONArray data) {
		this.data = data;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
}
