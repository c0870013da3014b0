/*
 * Holds grid, mobile and orderid as strings with plain getter and setter pairs; every field is
 * null until set and nothing is validated on assignment.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class LeveleBean implements Serializable {

	private String grid;
	private String mobile;
	private String orderid;

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
}
