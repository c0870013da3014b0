/*
 * Holds six Strings, id, realname, shipper_name, shipper_code, user_id and user_name, each null
 * until set. It is Serializable, so an instance can go into an Intent extra or a Bundle. Field and
 * accessor names keep the underscored keys, as in shipper_name and getShipper_name.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class BindBean implements Serializable {

	private String id;
	private String realname;
	private String shipper_name;
	private String user_id;
	private String user_name;
	private String shipper_code;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}
}
