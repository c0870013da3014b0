/*
 * Holds one cash-on-delivery shipment summary: goods value, amount receivable, ship date, parcel
 * count and total due. Each value is a string that passes through its getter and setter with no
 * conversion or checks. Being Serializable, the bean can be stored or sent as one object.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

/**
 * 代收货款发货订单
 */
public class AccountBean implements Serializable{

	/**
	 * A pinned serial version keeps earlier serialized copies readable while the field set stays
	 * the same.
	 */
	private static final long serialVersionUID = -1867357518395490321L;

	/**
	 * Money and counts are raw strings, so callers must parse them before doing arithmetic, and
	 * must allow for null or non-numeric text.
	 */
	private String transfer_cost;  //商品价值
	private String profit_cost;  //应收款
	private String send_time; //发货日期
	private String total_num; //快件总数量
	private String total_cost; //应收金额


	public String getTransfer_cost() {
		return transfer_cost;
	}

	public void setTransfer_cost(String transfer_cost) {
		this.transfer_cost = transfer_cost;
	}

	public String getProfit_cost() {
		return profit_cost;
	}

	public void setProfit_cost(String profit_cost) {
		this.profit_cost = profit_cost;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getTotal_cost() {
		return total_cost;
	}

	public void setTotal_cost(String total_cost) {
		this.total_cost = total_cost;
	}
	
}
