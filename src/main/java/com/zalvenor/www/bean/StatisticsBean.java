/*
 * Serializable row of twenty fields, all Strings except the boolean check. Most have paired
 * accessors, while daofu and isget are set-only. Counts, dates and several state values are kept
 * as raw text, so sorting, summing or testing them means parsing or comparing strings, and a null
 * field means it was never set.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class StatisticsBean implements Serializable {

	private String add_time;
	/**
	 * count and num are Strings, so summing them needs parsing, and a non-numeric value fails at
	 * that point, not here.
	 */
	private String count;
	/**
	 * fakeisget and isget are separate fields with no link between them; setting one leaves the
	 * other untouched.
	 */
	private String fakeisget;
	private String get_time;
	private String grid;
	private String id;
	private String mobile;
	private String num;
	private String orderid;
	private String sdate;
	private String shipper_img;
	/**
	 * smsstate, upstate and voicestate are independent text values, and nothing keeps them
	 * consistent with one another.
	 */
	private String smsstate;
	private String statenote;
	private String upstate;
	private String voicestate;
	/**
	 * Primitive, so a new bean reads false until setCheck is called.
	 */
	private boolean check;
	private String daofu;
	private String isget;
	private String label;
	private String mark;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFakeisget() {
		return fakeisget;
	}

	public void setFakeisget(String fakeisget) {
		this.fakeisget = fakeisget;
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

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public String getShipper_img() {
		return shipper_img;
	}

	public void setShipper_img(String shipper_img) {
		this.shipper_img = shipper_img;
	}

	public String getSmsstate() {
		return smsstate;
	}

	public void setSmsstate(String smsstate) {
		this.smsstate = smsstate;
	}

	public String getStatenote() {
		return statenote;
	}

	public void setStatenote(String statenote) {
		this.statenote = statenote;
	}

	public String getUpstate() {
		return upstate;
	}

	public void setUpstate(String upstate) {
		this.upstate = upstate;
	}

	public String getVoicestate() {
		return voicestate;
	}

	public void setVoicestate(String voicestate) {
		this.voicestate = voicestate;
	}

	/**
	 * JavaBeans introspection names this property check, matching setCheck.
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

	public void setIsget(String isget) {
		this.isget = isget;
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
}
