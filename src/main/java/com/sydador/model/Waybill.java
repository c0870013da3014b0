/*
 * Serializable record of one waybill: its number, the courier's name and phone, the customer's
 * name and phone, an item count, a cash-on-delivery amount, a picture path, a site name and two
 * time fields. Every field is a String and every setter stores its argument unchanged, so any
 * parsing, number formatting or time conversion is left to the code that reads it.
 */
package com.sydador.model;

import java.io.Serializable;

public class Waybill implements Serializable {
	
	/**
	 * Fixed serialization id; keep it when fields change compatibly so stored or passed instances
	 * still deserialize.
	 */
	private static final long serialVersionUID = -8015132815363976390L;
	
	private String zalvenor_id;			//运单号
	
	private String employee_phone;		//快递员手机
	
	/**
	 * Kept as the string given; no parsing or check of its value is done here.
	 */
	private String isget;
	
	private String man;					//客户名字
	
	/**
	 * Holds a path string only; nothing here loads or checks it.
	 */
	private String pic;					//图片路径
	
	private String num;					//数量
	
	private String mobile;				//客户手机
	
	/**
	 * Both time fields store whatever text the setter receives; no date type or format is
	 * enforced.
	 */
	private String get_time;			
	
	private String add_time;			
	
	private String markname;
	
	/**
	 * Amount kept as text; arithmetic on it needs the caller to parse it.
	 */
	private String daofu;				//到付金额		
	
	private String tb_id;
	
	private String name;				//快递员姓名
	
	private String site_name;			//网点名称
	
	
	
	public String getEmployee_phone() {
		return employee_phone;
	}

	public void setEmployee_phone(String employee_phone) {
		this.employee_phone = employee_phone;
	}

	public String getIsget() {
		return isget;
	}

	public void setIsget(String isget) {
		this.isget = isget;
	}

	public String getZalvenor_id() {
		return zalvenor_id;
	}

	public void setZalvenor_id(String zalvenor_id) {
		this.zalvenor_id = zalvenor_id;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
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

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMarkname() {
		return markname;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
	}

	public String getDaofu() {
		return daofu;
	}

	public void setDaofu(String daofu) {
		this.daofu = daofu;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTb_id() {
		return tb_id;
	}

	public void setTb_id(String tb_id) {
		this.tb_id = tb_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSite_name() {
		return site_name;
	}

	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}

	
	
	
}
