/*
 * Serializable row of six String fields with paired accessors that store and return values
 * unchanged. num is text, so totals across rows must parse it, and add_time must be parsed before
 * ordering by time.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class UpDetailBean implements Serializable {

	private String add_time;
	private String grid;
	/**
	 * note is free text with no length limit.
	 */
	private String note;
	private String num;
	private String orderid;
	private String shipper_code;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getShipper_code() {
		return shipper_code;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}
}
