/*
 * Holds add_time, avatar, id, mobile and name as Strings and a list of SpcodeBean entries. The
 * setter stores the list as passed, without copying it, so later changes to it show through
 * getSpcode_tpl; the list is null until set. Serializing it needs every element to be Serializable
 * as well, which SpcodeBean is.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class CustomerBean implements Serializable {

	private String add_time;
	private String avatar;
	private String id;
	private String mobile;
	private String name;
	private List<SpcodeBean> spcode_tpl;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<SpcodeBean> getSpcode_tpl() {
		return spcode_tpl;
	}

	public void setSpcode_tpl(List<SpcodeBean> spcode_tpl) {
		this.spcode_tpl = spcode_tpl;
	}

	/**
	 * Static nested, so it is created without an outer CustomerBean; it holds the img,
	 * shipper_code and tpl_id Strings.
	 */
	public static class SpcodeBean implements Serializable {

		private String img;
		private String shipper_code;
		private String tpl_id;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public void setShipper_code(String shipper_code) {
			this.shipper_code = shipper_code;
		}

		public void setTpl_id(String tpl_id) {
			this.tpl_id = tpl_id;
		}
	}
}
