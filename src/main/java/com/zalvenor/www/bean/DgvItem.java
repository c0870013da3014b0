/*
 * Holds code and name as Strings, an int id that starts at 0 and an Integer resId that starts
 * null, so an unset resId can be told apart from 0.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class DgvItem implements Serializable {

	private String code;
	private String name;
	private int id;
	private Integer resId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setResId(Integer resId) {
		this.resId = resId;
	}
}
