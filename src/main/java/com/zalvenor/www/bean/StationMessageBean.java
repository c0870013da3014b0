/*
 * Serializable row with getters and setters for add_time, id, isread and title. type has a setter
 * only and cannot be read back.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class StationMessageBean implements Serializable {

	private String add_time;
	private String id;
	/**
	 * isread is a String, not a boolean, so callers test its text; null means it was never set.
	 */
	private String isread;
	private String title;
	private String type;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}
}
