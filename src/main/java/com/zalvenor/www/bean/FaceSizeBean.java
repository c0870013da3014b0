/*
 * Pairs a name with a string val and a check flag; the flag is a primitive boolean, so a new
 * instance starts unchecked (false) rather than null.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class FaceSizeBean implements Serializable {

	private String name;
	private String val;
	private boolean check;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
