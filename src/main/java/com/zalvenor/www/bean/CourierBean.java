/*
 * Holds eleven Strings, among them add_time, get_time, mobile, num, station_name, grid, markname
 * and orderid, each null until set. The times stay as text rather than date objects. It is
 * Serializable, so it can travel in an Intent extra or Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CourierBean implements Serializable {

	private String add_time;
	/**
	 * flag is a String, so its states are compared as text, and it is null when absent.
	 */
	private String flag;
	private String get_time;
	private String mobile;
	private String num;
	private String station_name;
	private String grid;
	private String id;
	private String markname;
	private String orderid;
	private String user_id;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
