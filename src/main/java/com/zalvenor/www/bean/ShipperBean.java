/*
 * Serializable record of shipper fields with full getters and setters. Every value, including id
 * and sta_id, is a String, so comparisons use string equality and numeric use must parse first.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ShipperBean implements Serializable {

	private String id;
	private String img;
	private String mark;
	private String shipper_code;
	private String shipper_name;
	private String sta_id;
	/**
	 * state is a String, not a boolean or enum, so any text is accepted and null means it was
	 * never set.
	 */
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getShipper_code() {
		return shipper_code;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getSta_id() {
		return sta_id;
	}

	public void setSta_id(String sta_id) {
		this.sta_id = sta_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
