/*
 * Holds a count as a primitive int beside mid, name, stamp and time strings; unlike the strings,
 * count starts at 0 rather than null, so an unset count cannot be told apart from a real zero.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PreRecordBean implements Serializable {

	private int count;
	private String mid;
	private String name;
	private String stamp;
	private String time;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
