/*
 * Holds a name and a code that are set only in the constructor; no setters exist, and only the
 * name can be read back.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ProvinceBean implements Serializable {

	private String name;
	private String code;

	public ProvinceBean(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	// Text shown by the picker wheels.
	public String getPickerViewText() {
		return name;
	}
}
