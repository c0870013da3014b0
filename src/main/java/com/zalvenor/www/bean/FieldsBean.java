/*
 * Carries five string attributes, all null until set. editable is typed String rather than
 * boolean, so callers compare its text with equals instead of testing a flag. desc, editable, name
 * and value have getter and setter pairs; need has only a setter.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class FieldsBean implements Serializable {

	private String desc;
	private String editable;
	private String name;
	private String value;
	private String need;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String editable) {
		this.editable = editable;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setNeed(String need) {
		this.need = need;
	}
}
