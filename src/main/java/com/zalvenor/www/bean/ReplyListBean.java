/*
 * Serializable row of reply data. Every field is a String except cont, which is an int and so
 * cannot carry a missing value.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ReplyListBean implements Serializable {

	private String add_time;
	/**
	 * Defaults to 0 when never set, which cannot be told apart from an explicit zero.
	 */
	private int cont;
	private String contents;
	private String mobile;
	/**
	 * sms_code is passed through verbatim, with no format or length enforced.
	 */
	private String sms_code;
	private String type;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getCont() {
		return cont;
	}

	public void setCont(int cont) {
		this.cont = cont;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSms_code() {
		return sms_code;
	}

	public void setSms_code(String sms_code) {
		this.sms_code = sms_code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
