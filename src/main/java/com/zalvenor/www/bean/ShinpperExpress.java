/*
 * Serializable record of shipper fields. img, shipper_code and shipper_name are readable and
 * writable, while mark, shipper_tel and shipper_url have setters only and cannot be read back
 * through this class's methods.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ShinpperExpress implements Serializable {

	private String img;
	private String shipper_code;
	private String shipper_name;
	private String mark;
	/**
	 * The phone and URL are kept as raw Strings, with no format check.
	 */
	private String shipper_tel;
	private String shipper_url;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getShipper_code() {
		return shipper_code;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setShipper_tel(String shipper_tel) {
		this.shipper_tel = shipper_tel;
	}

	public void setShipper_url(String shipper_url) {
		this.shipper_url = shipper_url;
	}
}
