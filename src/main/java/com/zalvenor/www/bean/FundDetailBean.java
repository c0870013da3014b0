/*
 * Holds one record of nine string fields, each null until set. The fee-like fields charge_fee, fee
 * and add_fee are text, so callers parse them before any arithmetic and must expect null. Seven
 * fields have getter and setter pairs, while add_fee and note are written through setters only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class FundDetailBean implements Serializable {

	/**
	 * Stored as text exactly as given; no date parsing or format check happens here.
	 */
	private String add_time;
	private String bill_num;
	private String charge_fee;
	private String fee;
	private String fee_num;
	private String pay_type;
	private String type;
	private String add_fee;
	private String note;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getBill_num() {
		return bill_num;
	}

	public void setBill_num(String bill_num) {
		this.bill_num = bill_num;
	}

	public String getCharge_fee() {
		return charge_fee;
	}

	public void setCharge_fee(String charge_fee) {
		this.charge_fee = charge_fee;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getFee_num() {
		return fee_num;
	}

	public void setFee_num(String fee_num) {
		this.fee_num = fee_num;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAdd_fee(String add_fee) {
		this.add_fee = add_fee;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
