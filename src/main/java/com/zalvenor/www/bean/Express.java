/*
 * Holds an Integer mark, null until set, and name and id as Strings. mark is boxed, so unboxing an
 * unset mark into an int throws NullPointerException.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Express implements Serializable {

	private Integer mark;
	private String name;
	private String id;

	public Integer getMark() {
		return mark;
	}

	public void setMark(Integer mark) {
		this.mark = mark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}
}
