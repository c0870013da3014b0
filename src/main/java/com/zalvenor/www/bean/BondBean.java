/*
 * Carries one fee record with a title, fee_num, fee amount, note, bill number and time added.
 * Every value is a string that the accessors store and return exactly as given. Being
 * Serializable, the record can be passed on as one object.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class BondBean   implements Serializable {

	private String title; 	//标题
	private String fee_num;
	private String fee;    //费用
	private String note;   //备注
	private String bill_num;  //单号
	private String add_time;  //添加时间

	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setFee_num(String fee_num) {
		this.fee_num = fee_num;
	}

	public String getFee_num() {
		return fee_num;
	}

	/**
	 * The fee is kept as text and never parsed here, so null or non-numeric values pass through
	 * unchanged.
	 */
	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getFee() {
		return fee;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public void setBill_num(String bill_num) {
		this.bill_num = bill_num;
	}

	public String getBill_num() {
		return bill_num;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAdd_time() {
		return add_time;
	}
	
}
