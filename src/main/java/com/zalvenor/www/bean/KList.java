/*
 * Holds one list row as ten string fields. Each field passes through a plain getter and setter
 * with no parsing or validation. Numeric-looking values such as num therefore arrive exactly as
 * set.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class KList implements Serializable {

	/**
	 * A pinned serial version lets serialized rows be read back as long as the field set is
	 * unchanged.
	 */
	private static final long serialVersionUID = -1839260339144072888L;
	private String id ;
	private String listId ;
	private String orderId ;
	private String name ;
	private String orderId10p ;
	private String mobile ;
	private String man ;
	private String daofu ;
	private String num ;
	/**
	 * The value is returned raw; unlike Mobilelist's add_time getter, no formatting is applied
	 * when it is read.
	 */
	private String adddate ;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getListId() {
		return listId;
	}
	public void setListId(String listId) {
		this.listId = listId;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getOrderId10p() {
		return orderId10p;
	}
	public void setOrderId10p(String orderId10p) {
		this.orderId10p = orderId10p;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getMan() {
		return man;
	}
	public void setMan(String man) {
		this.man = man;
	}
	public String getDaofu() {
		return daofu;
	}
	public void setDaofu(String daofu) {
		this.daofu = daofu;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getAdddate() {
		return adddate;
	}
	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}
	
}
