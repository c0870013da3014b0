/*
 * Serializable row pairing add_time, grid, mobile and orderid strings with a boolean state, all
 * read and written through plain accessors.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Resend implements Serializable {

	private String add_time;
	private String grid;
	private String mobile;
	private String orderid;
	private boolean state;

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

	/**
	 * Uses the get prefix on a boolean, which JavaBeans also accepts, so the property is still
	 * state; it reads false until set.
	 */
	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
