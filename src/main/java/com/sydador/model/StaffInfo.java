/*
 * Holds one staff member's record as plain strings. Fields that the staff screens read have both a
 * getter and a setter, while the count, icon and account fields have setters alone. The class
 * implements Serializable, so every field is written when a record is serialized.
 */
package com.sydador.model;

import java.io.Serializable;

public class StaffInfo implements Serializable {

	private String employee_id;
	private String name;
	private String phone;
	private String remark;
	private String site_id;
	/**
	 * Shown as the site text of a staff row.
	 */
	private String site_name;
	/**
	 * StaffListAdapter treats only "1" as starred and dims the star for anything else.
	 */
	private String star;
	private String icon;
	private String isget_count;
	private String isget_rate;
	private String tb_list_count;
	private String user_name;
	private String waybill_count;
	private String zalvenor_id;

	public String getEmployee_id() {
		return employee_id;
	}

	public void setEmployee_id(String employee_id) {
		this.employee_id = employee_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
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

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIsget_count(String isget_count) {
		this.isget_count = isget_count;
	}

	public void setIsget_rate(String isget_rate) {
		this.isget_rate = isget_rate;
	}

	public void setTb_list_count(String tb_list_count) {
		this.tb_list_count = tb_list_count;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setWaybill_count(String waybill_count) {
		this.waybill_count = waybill_count;
	}

	public void setZalvenor_id(String zalvenor_id) {
		this.zalvenor_id = zalvenor_id;
	}
}
