/*
 * Holds four string fields, each null until its setter is called; desc and value have getters,
 * while name and need are written through setters only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class FaceFildsBean implements Serializable {

	private String desc;
	private String value;
	private String name;
	private String need;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNeed(String need) {
		this.need = need;
	}
}
