/*
 * Describes one template record by tpl_id, tpl_name, type and add_time strings, an ischeck flag
 * and a single CityPricBean, unlike MouldEditBean, which holds a list of per-city rows. add_time
 * and the nested city are written through setters only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class MouldSetBean implements Serializable {

	/**
	 * Null until setCity_price is called, so reading first or second through getCity_price needs a
	 * null check first.
	 */
	private CityPricBean city_price;
	private String tpl_id;
	private String tpl_name;
	private String type;
	private boolean ischeck;
	private String add_time;

	public CityPricBean getCity_price() {
		return city_price;
	}

	public void setCity_price(CityPricBean city_price) {
		this.city_price = city_price;
	}

	public String getTpl_id() {
		return tpl_id;
	}

	public void setTpl_id(String tpl_id) {
		this.tpl_id = tpl_id;
	}

	public String getTpl_name() {
		return tpl_name;
	}

	public void setTpl_name(String tpl_name) {
		this.tpl_name = tpl_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Static nested, so instances are created independently of any MouldSetBean.
	 */
	public static class CityPricBean implements Serializable {

		private String city;
		private String first;
		private String second;

		public void setCity(String city) {
			this.city = city;
		}

		public String getFirst() {
			return first;
		}

		public void setFirst(String first) {
			this.first = first;
		}

		public String getSecond() {
			return second;
		}

		public void setSecond(String second) {
			this.second = second;
		}
	}
}
