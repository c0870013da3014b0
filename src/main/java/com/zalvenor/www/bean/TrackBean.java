/*
 * Serializable tracking row of thirteen String fields plus an Integer pass_days, each with a
 * getter and setter that store and return the value unchanged. Names, cities, shipper details and
 * times are plain text, so any date arithmetic or formatting has to parse them. pass_days is the
 * one numeric field, and it is boxed, so a missing value can be represented.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class TrackBean implements Serializable {

	private String logistic_code;
	/**
	 * logistic_remark is stored whole, with no length limit.
	 */
	private String logistic_remark;
	private String order_id;
	/**
	 * Boxed Integer, so getPass_days returns null until set; unboxing that null into an int, for
	 * example in pass_days > 3, throws NullPointerException.
	 */
	private Integer pass_days;
	/**
	 * pass_time and time are separate Strings, and neither is derived from pass_days or from the
	 * other.
	 */
	private String pass_time;
	private String receive_city;
	private String receive_name;
	private String send_city;
	private String send_name;
	private String shipper_code;
	private String shipper_img;
	private String shipper_name;
	private String time;
	/**
	 * waybill_type is free text; no set of allowed values is checked here.
	 */
	private String waybill_type;

	public String getLogistic_code() {
		return logistic_code;
	}

	public void setLogistic_code(String logistic_code) {
		this.logistic_code = logistic_code;
	}

	public String getLogistic_remark() {
		return logistic_remark;
	}

	public void setLogistic_remark(String logistic_remark) {
		this.logistic_remark = logistic_remark;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public Integer getPass_days() {
		return pass_days;
	}

	public void setPass_days(Integer pass_days) {
		this.pass_days = pass_days;
	}

	public String getPass_time() {
		return pass_time;
	}

	public void setPass_time(String pass_time) {
		this.pass_time = pass_time;
	}

	public String getReceive_city() {
		return receive_city;
	}

	public void setReceive_city(String receive_city) {
		this.receive_city = receive_city;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public void setReceive_name(String receive_name) {
		this.receive_name = receive_name;
	}

	public String getSend_city() {
		return send_city;
	}

	public void setSend_city(String send_city) {
		this.send_city = send_city;
	}

	public String getSend_name() {
		return send_name;
	}

	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}

	public String getShipper_code() {
		return shipper_code;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}

	public String getShipper_img() {
		return shipper_img;
	}

	public void setShipper_img(String shipper_img) {
		this.shipper_img = shipper_img;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWaybill_type() {
		return waybill_type;
	}

	public void setWaybill_type(String waybill_type) {
		this.waybill_type = waybill_type;
	}
}
