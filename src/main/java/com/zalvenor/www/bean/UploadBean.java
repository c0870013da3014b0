/*
 * Serializable row of seven String fields with paired accessors. count is text rather than a
 * number, so summing rows means parsing each value, and a non-numeric or null count fails there.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class UploadBean implements Serializable {

	private String count;
	private String img;
	private String mark;
	private String note;
	private String sdate;
	private String shipper_name;
	/**
	 * type is free text; nothing restricts it to known values, and null means it was never set.
	 */
	private String type;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
