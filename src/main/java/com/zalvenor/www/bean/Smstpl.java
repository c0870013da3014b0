/*
 * Serializable row of eleven String fields. Most have both accessors. passstate has only a getter,
 * so it stays null unless set by deserialization or reflection. add_time has only a setter, so it
 * cannot be read back through these methods.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Smstpl implements Serializable {

	private String addr;
	private String content;
	private String id;
	/**
	 * is_pass and passstate are separate Strings; setting one does not change the other.
	 */
	private String is_pass;
	/**
	 * key is stored and returned as given, with no validation.
	 */
	private String key;
	private String mobile;
	private String passstate;
	private String reason;
	private String signnature;
	private String title;
	private String add_time;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_pass() {
		return is_pass;
	}

	public void setIs_pass(String is_pass) {
		this.is_pass = is_pass;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassstate() {
		return passstate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getSignnature() {
		return signnature;
	}

	public void setSignnature(String signnature) {
		this.signnature = signnature;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
