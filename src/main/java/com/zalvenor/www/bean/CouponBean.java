/*
 * Holds fifteen String fields and one boolean, choice. Counts, limits and times such as
 * coupon_num, limit_num, min_pay and start_time are kept as text, so they must be parsed before
 * they are compared as numbers; as Strings, "10" sorts before "9". Every String is null until set,
 * and choice is false by default. It is Serializable, so a coupon can travel in an Intent extra or
 * a Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CouponBean implements Serializable {

	private String coupon_num;
	private String discount;
	private String end_time;
	private String get_num;
	private String get_people_num;
	private String id;
	private String instructions;
	/**
	 * is_stop is a String, not a boolean, so it is tested by comparing text.
	 */
	private String is_stop;
	private String limit_num;
	private String min_pay;
	private String name;
	private String start_time;
	private String tallest_discount;
	private String type;
	private String use_num;
	/**
	 * The only primitive field: it is false until setChoice is called, and unlike the Strings it
	 * can never be null.
	 */
	private boolean choice;

	public String getCoupon_num() {
		return coupon_num;
	}

	public void setCoupon_num(String coupon_num) {
		this.coupon_num = coupon_num;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getGet_num() {
		return get_num;
	}

	public void setGet_num(String get_num) {
		this.get_num = get_num;
	}

	public String getGet_people_num() {
		return get_people_num;
	}

	public void setGet_people_num(String get_people_num) {
		this.get_people_num = get_people_num;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getIs_stop() {
		return is_stop;
	}

	public void setIs_stop(String is_stop) {
		this.is_stop = is_stop;
	}

	public String getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}

	public String getMin_pay() {
		return min_pay;
	}

	public void setMin_pay(String min_pay) {
		this.min_pay = min_pay;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTallest_discount() {
		return tallest_discount;
	}

	public void setTallest_discount(String tallest_discount) {
		this.tallest_discount = tallest_discount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUse_num() {
		return use_num;
	}

	public void setUse_num(String use_num) {
		this.use_num = use_num;
	}

	/**
	 * The boolean getter is named isChoice, the JavaBeans form for a boolean.
	 */
	public boolean isChoice() {
		return choice;
	}

	public void setChoice(boolean choice) {
		this.choice = choice;
	}
}
