/*
 * Plain Serializable value object: SiteCountFragment.parseReport creates one per report_count
 * element and calls each setter once with the server strings.
 */
package com.sydador.model;

import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;

/**
 * One row of the per-day site report. Every field keeps the string the server sent, except the
 * money total, success count and success rate, whose setters pass the value through
 * StringUtils.formatNumber.
 */
public class DailyReport implements Serializable {
	
	/**
	 * Fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -1385894473896283646L;
	
	private String date;
	
	private String waybill_count;
	
	private String waybill_money_count;
	
	private String tb_list_count;
	
	private String isget_count;
	
	private String isget_rate;
	
	private String no_get_count;
	
	
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWaybill_count() {
		return waybill_count;
	}

	public void setWaybill_count(String waybill_count) {
		this.waybill_count = waybill_count;
	}

	public String getWaybill_money_count() {
		return waybill_money_count;
	}

	public void setWaybill_money_count(String waybill_money_count) {
		// Stores the formatted string, so the getter returns that result rather than the value
		// passed in.
		this.waybill_money_count = StringUtils.formatNumber(waybill_money_count);
	}

	public String getTb_list_count() {
		return tb_list_count;
	}

	public void setTb_list_count(String tb_list_count) {
		this.tb_list_count = tb_list_count;
	}

	public String getIsget_count() {
		return isget_count;
	}

	public void setIsget_count(String isget_count) {
		// Formatted here, although SiteCountFragment shows the header's isget_count total as
		// received.
		this.isget_count = StringUtils.formatNumber(isget_count);
	}

	public String getIsget_rate() {
		return isget_rate;
	}

	public void setIsget_rate(String isget_rate) {
		// No "%" sign is added here, unlike the header total that the fragment builds.
		this.isget_rate = StringUtils.formatNumber(isget_rate);
	}

	public String getNo_get_count() {
		return no_get_count;
	}

	public void setNo_get_count(String no_get_count) {
		this.no_get_count = no_get_count;
	}

	
	
	
}
