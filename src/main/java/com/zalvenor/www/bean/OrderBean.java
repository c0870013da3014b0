/*
 * Holds one order record as fifty-one fields: fifty strings and one boolean, check, which starts
 * false while every string starts null. The send_ and receive_ groups mirror each other with name,
 * phone, province, city, area and address for two parties. Amounts, counts and weights such as
 * cost, discount_cost, quantity and weight are text, so callers parse them before any arithmetic.
 * Most fields have getter and setter pairs; the fields from client to waybill_type are written
 * through setters only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

	/**
	 * Kept as text; a value like "12.50" becomes a number only after the caller parses it, for
	 * example with new BigDecimal(cost), which throws NullPointerException on null and
	 * NumberFormatException on non-numeric text.
	 */
	private String cost;
	private String count;
	private String coupon_id;
	/**
	 * Also text, so any difference between cost and discount_cost has to be computed by the caller
	 * after parsing both; this class relates the two in no way.
	 */
	private String discount_cost;
	private String goods_name;
	private String id;
	/**
	 * is_accept, is_cert and isupload are named like flags but typed String, so they are compared
	 * by text with equals, not as booleans and not with ==.
	 */
	private String is_accept;
	private String is_cert;
	private String isupload;
	private String logistic_code;
	private String pay_state;
	private String pay_type;
	private String print_time;
	private String print_type;
	private String quantity;
	/**
	 * receive_address through receive_province form one address group, and send_address through
	 * send_province form a parallel one; each field is set independently, so a partly filled group
	 * is possible and must be expected by readers.
	 */
	private String receive_address;
	private String receive_area;
	private String receive_city;
	private String receive_name;
	private String receive_phone;
	private String receive_province;
	private String remark;
	private String scrap_btn;
	private String send_address;
	private String send_area;
	private String send_city;
	private String send_name;
	private String send_phone;
	private String send_province;
	/**
	 * Stored as given; no time parsing or time zone handling happens here.
	 */
	private String send_time;
	/**
	 * Public, unlike every other field, so outside code can read or assign it directly as well as
	 * through getShipper_code and setShipper_code.
	 */
	public String shipper_code;
	private String shipper_name;
	private String source;
	private String sourcename;
	private String stamp_num;
	private String state;
	private String time;
	private String type;
	/**
	 * Text as well, so a weight such as "1.5" must be parsed, and the unit is whatever the
	 * supplier of the string used.
	 */
	private String weight;
	/**
	 * The only primitive field, so it can never be null; a freshly created order reports false
	 * from isCheck until setCheck(true) is called.
	 */
	private boolean check;
	/**
	 * From client down to waybill_type each field has a setter and no getter in this class.
	 */
	private String client;
	private String exp_type;
	private String mark_destination;
	private String modeltype;
	private String order_code;
	private String package_code;
	private String package_name;
	private String user_id;
	private String user_name;
	private String waybill_error;
	private String waybill_type;

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCoupon_id() {
		return coupon_id;
	}

	public void setCoupon_id(String coupon_id) {
		this.coupon_id = coupon_id;
	}

	public String getDiscount_cost() {
		return discount_cost;
	}

	public void setDiscount_cost(String discount_cost) {
		this.discount_cost = discount_cost;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_accept() {
		return is_accept;
	}

	public void setIs_accept(String is_accept) {
		this.is_accept = is_accept;
	}

	public String getIs_cert() {
		return is_cert;
	}

	public void setIs_cert(String is_cert) {
		this.is_cert = is_cert;
	}

	public String getIsupload() {
		return isupload;
	}

	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}

	public String getLogistic_code() {
		return logistic_code;
	}

	public void setLogistic_code(String logistic_code) {
		this.logistic_code = logistic_code;
	}

	public String getPay_state() {
		return pay_state;
	}

	public void setPay_state(String pay_state) {
		this.pay_state = pay_state;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getPrint_time() {
		return print_time;
	}

	public void setPrint_time(String print_time) {
		this.print_time = print_time;
	}

	public String getPrint_type() {
		return print_type;
	}

	public void setPrint_type(String print_type) {
		this.print_type = print_type;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getReceive_address() {
		return receive_address;
	}

	public void setReceive_address(String receive_address) {
		this.receive_address = receive_address;
	}

	public String getReceive_area() {
		return receive_area;
	}

	public void setReceive_area(String receive_area) {
		this.receive_area = receive_area;
	}

	public String getReceive_city() {
		return receive_city;
	}

	public void setReceive_city(String receive_city) {
		this.receive_city = receive_city;
	}

	public String getReceive_name() {
		return receive_name;
	}

	public void setReceive_name(String receive_name) {
		this.receive_name = receive_name;
	}

	public String getReceive_phone() {
		return receive_phone;
	}

	public void setReceive_phone(String receive_phone) {
		this.receive_phone = receive_phone;
	}

	public String getReceive_province() {
		return receive_province;
	}

	public void setReceive_province(String receive_province) {
		this.receive_province = receive_province;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getScrap_btn() {
		return scrap_btn;
	}

	public void setScrap_btn(String scrap_btn) {
		this.scrap_btn = scrap_btn;
	}

	public String getSend_address() {
		return send_address;
	}

	public void setSend_address(String send_address) {
		this.send_address = send_address;
	}

	public String getSend_area() {
		return send_area;
	}

	public void setSend_area(String send_area) {
		this.send_area = send_area;
	}

	public String getSend_city() {
		return send_city;
	}

	public void setSend_city(String send_city) {
		this.send_city = send_city;
	}

	public String getSend_name() {
		return send_name;
	}

	public void setSend_name(String send_name) {
		this.send_name = send_name;
	}

	public String getSend_phone() {
		return send_phone;
	}

	public void setSend_phone(String send_phone) {
		this.send_phone = send_phone;
	}

	public String getSend_province() {
		return send_province;
	}

	public void setSend_province(String send_province) {
		this.send_province = send_province;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getShipper_code() {
		return shipper_code;
	}

	/**
	 * Writes the same public field that outside code may also assign directly, so whichever write
	 * happens last is the value getShipper_code returns.
	 */
	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourcename() {
		return sourcename;
	}

	public void setSourcename(String sourcename) {
		this.sourcename = sourcename;
	}

	public String getStamp_num() {
		return stamp_num;
	}

	public void setStamp_num(String stamp_num) {
		this.stamp_num = stamp_num;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * Follows the boolean bean pattern of isCheck and setCheck rather than getCheck.
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setClient(String client) {
		this.client = client;
	}

	public void setExp_type(String exp_type) {
		this.exp_type = exp_type;
	}

	public void setMark_destination(String mark_destination) {
		this.mark_destination = mark_destination;
	}

	public void setModeltype(String modeltype) {
		this.modeltype = modeltype;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public void setPackage_code(String package_code) {
		this.package_code = package_code;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setWaybill_error(String waybill_error) {
		this.waybill_error = waybill_error;
	}

	public void setWaybill_type(String waybill_type) {
		this.waybill_type = waybill_type;
	}
}
