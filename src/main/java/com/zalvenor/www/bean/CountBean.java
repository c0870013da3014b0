/*
 * Holds cost, month, sum and year as Strings with getters and setters. Any numbers in them stay
 * text, so callers parse them before doing arithmetic, and each field is null until set.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CountBean implements Serializable {

	private String cost;
	private String month;
	private String sum;
	private String year;

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
