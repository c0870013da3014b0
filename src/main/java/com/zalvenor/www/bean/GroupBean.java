/*
 * Bundles a count and a time string with a list of StatisticsBean items and a check flag that
 * starts false.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class GroupBean implements Serializable {

	private String count;
	private List<StatisticsBean> list;
	private String time;
	private boolean check;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<StatisticsBean> getList() {
		return list;
	}

	/**
	 * Stores the caller's list reference directly, not a copy, so later changes to that list show
	 * through getList; serializing this bean also needs the list and its elements to be
	 * serializable.
	 */
	public void setList(List<StatisticsBean> list) {
		this.list = list;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
