/*
 * Serializable row of sixteen fields, mostly Strings, with one boolean ischeck. The first group
 * has getters and setters. enter, fakeisget, getout, note and shipper_code are set-only, so once
 * filled they leave the object only through serialization or reflection. Values are stored as
 * given, so num and add_time stay raw text, and any numeric or date handling must parse them.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class RetentionBean implements Serializable {

	private String add_time;
	private String grid;
	private String img;
	private String label;
	private String mark;
	private String mobile;
	private String num;
	private String orderid;
	private String shipper_name;
	private String uid;
	/**
	 * Primitive, so a freshly built bean reads false until setIscheck is called.
	 */
	private boolean ischeck;
	private String enter;
	private String fakeisget;
	private String getout;
	private String note;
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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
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

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * JavaBeans introspection names this property ischeck, matching setIscheck, so bean tools pair
	 * the two.
	 */
	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public void setEnter(String enter) {
		this.enter = enter;
	}

	public void setFakeisget(String fakeisget) {
		this.fakeisget = fakeisget;
	}

	public void setGetout(String getout) {
		this.getout = getout;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}
}
