/*
 * Serializable row where only uid can be read back. grid, label, mark, mobile, num and orderid
 * have setters only, so their values leave the object only through serialization or reflection.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class StationReSendBean implements Serializable {

	private String uid;
	private String grid;
	private String label;
	private String mark;
	private String mobile;
	private String num;
	private String orderid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
}
