/*
 * Pairs a count string with an sdate string; both stay null until set and are returned exactly as
 * stored.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class LinchartBean implements Serializable {

	private String count;
	private String sdate;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
}
