/*
 * Holds count, date_time, get_time, id and num as strings, each with a getter and setter and null
 * until set. count and num are text, so "4" must be parsed, for example with Integer.parseInt,
 * which throws NumberFormatException on null or non-numeric input.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class OutRecordBean implements Serializable {

	private String count;
	private String date_time;
	private String get_time;
	private String id;
	private String num;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
