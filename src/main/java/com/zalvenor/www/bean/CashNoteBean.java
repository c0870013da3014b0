/*
 * Records one withdrawal request: which balance it draws on, the payout method, the amount, review
 * status, request and completion times, and the order and trade numbers. Every value is a string
 * copied straight through its accessors. Status and type codes therefore compare as text; for
 * example, an is_ok of "-1" marks a rejected request.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CashNoteBean implements Serializable{

	/**
	 * A pinned serial version keeps serialized copies compatible as long as the fields do not
	 * change.
	 */
	private static final long serialVersionUID = 2629778265387465106L;
	
	private String cash_type;  //提现类型'1=快豆余额提现2=佣金余额提现3快豆赠送金额提现'，
	private String dev_type; 	//提现方式1支付宝，2微信
	/**
	 * The withdrawal amount is raw text and is not parsed or checked here.
	 */
	private String cash;
	private String note;  		//提现备注
	private String is_ok;  		//是否到账'1=待审核，2=已到账=-1=驳回
	private String add_time; 	//申请时间
	private String ok_time;   	//审核到账时间
	private String bill_num;    //提现订单号
	private String trade_num;   //交易号

	public String getCash_type() {
		return cash_type;
	}

	public void setCash_type(String cash_type) {
		this.cash_type = cash_type;
	}

	public String getDev_type() {
		return dev_type;
	}

	public void setDev_type(String dev_type) {
		this.dev_type = dev_type;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getIs_ok() {
		return is_ok;
	}

	public void setIs_ok(String is_ok) {
		this.is_ok = is_ok;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getOk_time() {
		return ok_time;
	}

	public void setOk_time(String ok_time) {
		this.ok_time = ok_time;
	}

	public String getBill_num() {
		return bill_num;
	}

	public void setBill_num(String bill_num) {
		this.bill_num = bill_num;
	}

	public String getTrade_num() {
		return trade_num;
	}

	public void setTrade_num(String trade_num) {
		this.trade_num = trade_num;
	}
	
	
}
