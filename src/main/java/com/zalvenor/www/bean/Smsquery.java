/*
 * Serializable row of six String fields, each with a getter and setter. status and other_status
 * are kept apart, and neither is derived from the other.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Smsquery implements Serializable {

	private String id;
	private String mobile;
	private String other_status;
	/**
	 * send_time is raw text, so ordering or date math requires parsing it first; string order
	 * matches time order only for fixed-width formats.
	 */
	private String send_time;
	private String sms_code;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOther_status() {
		return other_status;
	}

	public void setOther_status(String other_status) {
		this.other_status = other_status;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
