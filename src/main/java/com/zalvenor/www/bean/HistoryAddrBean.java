/*
 * Holds one address entry as eight strings: address, area, city and province, plus name, phone,
 * link_id and type, all null until set. The first six have getter and setter pairs; link_id and
 * type are written through setters only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class HistoryAddrBean implements Serializable {

	private String address;
	private String area;
	private String city;
	private String name;
	/**
	 * Kept as a String, which preserves leading zeros or a leading plus sign that a numeric type
	 * would drop.
	 */
	private String phone;
	private String province;
	private String link_id;
	private String type;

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

	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
