/*
 * Serializable row of nine String fields with paired getters and setters. Every value, including
 * num and uid, is text, so numeric use must parse it and identity checks use string equality.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class UrgingBean implements Serializable {

	private String grid;
	private String label;
	/**
	 * mark and markname are separate fields; setting one does not update the other.
	 */
	private String mark;
	private String markname;
	private String mobile;
	private String num;
	private String orderid;
	/**
	 * shipper_img is stored as given; nothing here loads or checks it.
	 */
	private String shipper_img;
	private String uid;

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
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

	public String getMarkname() {
		return markname;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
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

	public String getShipper_img() {
		return shipper_img;
	}

	public void setShipper_img(String shipper_img) {
		this.shipper_img = shipper_img;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
