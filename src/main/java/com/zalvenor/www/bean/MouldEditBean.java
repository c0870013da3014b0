/*
 * Holds one province row of first, second and tag strings plus an ischeck flag that starts false,
 * and a city_price list of nested CityBean rows that repeat first and second per city. The outer
 * and nested types both implement Serializable, so a serialized instance carries the whole list,
 * and the list's own implementation must be serializable too.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class MouldEditBean implements Serializable {

	private String first;
	private String province;
	private String second;
	private String tag;
	private boolean ischeck;
	private List<CityBean> city_price;

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public List<CityBean> getCity_price() {
		return city_price;
	}

	public void setCity_price(List<CityBean> city_price) {
		this.city_price = city_price;
	}

	/**
	 * Static nested class, so it can be created without an outer MouldEditBean instance; each one
	 * holds its own city, first and second strings.
	 */
	public static class CityBean implements Serializable {

		private String city;
		private String first;
		private String second;

		public String getCity() {
			return city;
		}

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
