/*
 * Groups a mark, its markname and a count, all strings that stay null until set; count is text, so
 * a value such as "12" must be parsed before any arithmetic.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class FormBean implements Serializable {

	private String mark;
	private String markname;
	private String count;

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getMarkname() {
		return markname;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
	}

	public void setCount(String count) {
		this.count = count;
	}
	public String getCount() { return count; }
}
