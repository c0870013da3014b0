/*
 * Holds six string fields, add_time, gridorderid, id, mobile, num and shipper_name, each with a
 * getter and setter and each null until set. num is text, so a value like "5" must be parsed
 * before counting, and nothing here checks that it is numeric.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class MoveBean implements Serializable {

	private String add_time;
	private String gridorderid;
	private String id;
	private String mobile;
	private String num;
	private String shipper_name;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getGridorderid() {
		return gridorderid;
	}

	public void setGridorderid(String gridorderid) {
		this.gridorderid = gridorderid;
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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}
}
