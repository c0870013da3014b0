/*
 * Holds ten string fields for one record, from add_time and avatar to the province, city, area and
 * address parts and status, all null until set. Nine have getter and setter pairs; status is
 * written through its setter only. No field is parsed or checked, so a malformed value is kept
 * exactly as given.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class MerchantBean implements Serializable {

	private String add_time;
	private String address;
	private String area;
	private String avatar;
	private String city;
	private String name;
	private String open_id;
	/**
	 * Text rather than a number, so formatting characters and leading zeros survive unchanged.
	 */
	private String phone;
	private String province;
	private String status;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
