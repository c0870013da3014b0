/*
 * Serializable holder for one site's identity, address, phone, courier count, star score and
 * waybill totals, all kept as strings. Only setIsget_rate changes its input, passing it through
 * StringUtils.formatNumber; every other setter stores the value as given, so callers parse numbers
 * themselves.
 */
package com.sydador.model;

import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;

/**
 * 网点信息
 */
public class SiteInfo implements Serializable {
	
	/**
	 * Fixed serialization id; keep it when fields change compatibly so stored or passed instances
	 * still deserialize.
	 */
	private static final long serialVersionUID = 8270523740299094674L;

	private String site_id;
	
	private String site_name;
	
	private String remark;				//备注		
	
	private String site_address;		//网点地址
	
	private String employee_num;		//快递员数量
	
	private String waybill_count;		//运单总数
	
	private String tb_list_count;		//派件单
	
	/**
	 * Unlike DailyReport, the success count here is stored as given; only the rate is formatted.
	 */
	private String isget_count;			//成功单
	
	private String isget_rate;			//成功率
	
	private String phone;				//电话
	
	/**
	 * Score kept as a string; callers parse it if they need a number.
	 */
	private String star;				//评分
	
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSite_address() {
		return site_address;
	}

	public void setSite_address(String site_address) {
		this.site_address = site_address;
	}

	public String getSite_id() {
		return site_id;
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	public String getEmployee_num() {
		return employee_num;
	}

	public void setEmployee_num(String employee_num) {
		this.employee_num = employee_num;
	}

	public String getWaybill_count() {
		return waybill_count;
	}

	public void setWaybill_count(String waybill_count) {
		this.waybill_count = waybill_count;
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
		this.isget_count = isget_count;
	}

	public String getIsget_rate() {
		return isget_rate;
	}

	public void setIsget_rate(String isget_rate) {
		// The formatted value, not the argument, is what getIsget_rate returns afterwards.
		this.isget_rate = StringUtils.formatNumber(isget_rate);
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	

	
	
	
}
