/*
 * Holds eleven Strings, among them add_time, get_time, grid, orderid, skdigename, skdigemobile and
 * daofu, plus one boolean, check. Times, counts and ids stay as text and are null until set, while
 * check is false by default and never null. It is Serializable, so it can travel in an Intent
 * extra or Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CpointBean implements Serializable {

	private String add_time;
	private String get_time;
	private String grid;
	private String markname;
	private String mobile;
	private String num;
	private String orderid;
	private String skdigemobile;
	private String skdigename;
	/**
	 * Primitive, so it starts false and every new instance begins unchecked.
	 */
	private boolean check;
	private String daofu;
	private String id;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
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

	public String getSkdigemobile() {
		return skdigemobile;
	}

	public void setSkdigemobile(String skdigemobile) {
		this.skdigemobile = skdigemobile;
	}

	public String getSkdigename() {
		return skdigename;
	}

	public void setSkdigename(String skdigename) {
		this.skdigename = skdigename;
	}

	/**
	 * isCheck is the JavaBeans name for the getter of the boolean check.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setDaofu(String daofu) {
		this.daofu = daofu;
	}

	public void setId(String id) {
		this.id = id;
	}
}
