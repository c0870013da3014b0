/*
 * Serializable row of seven String fields with paired getters and setters that store and return
 * values unchanged. callduration and voice_num are text, so arithmetic on them must parse first
 * and fails on non-numeric or null values.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Voicequery implements Serializable {

	private String add_time;
	private String callduration;
	private String id;
	private String mobile;
	/**
	 * status is free text; null means it was never set.
	 */
	private String status;
	/**
	 * user_key is kept as given, with no validation or masking.
	 */
	private String user_key;
	private String voice_num;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getCallduration() {
		return callduration;
	}

	public void setCallduration(String callduration) {
		this.callduration = callduration;
	}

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser_key() {
		return user_key;
	}

	public void setUser_key(String user_key) {
		this.user_key = user_key;
	}

	public String getVoice_num() {
		return voice_num;
	}

	public void setVoice_num(String voice_num) {
		this.voice_num = voice_num;
	}
}
