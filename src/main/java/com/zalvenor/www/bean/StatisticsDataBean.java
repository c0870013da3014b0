/*
 * Wraps a count String, an sdate, and the entries as an untyped fastjson JSONArray. The elements
 * are whatever the parser produced and need converting before typed use.
 */
package com.zalvenor.www.bean;

import com.alibaba.fastjson.JSONArray;
import java.io.Serializable;

public class StatisticsDataBean implements Serializable {

	private String count;
	private JSONArray data;
	private String sdate;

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

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
}
