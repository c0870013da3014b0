/*
 * Holds address, alias and name as Strings and two booleans, dir and def, which both start false.
 * It is Serializable, so it can travel in an Intent extra or Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class DeviceBTbean implements Serializable {

	private String address;
	private String alias;
	private String name;
	private boolean dir;
	private boolean def;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getter named isDir, the JavaBeans form for a boolean.
	 */
	public boolean isDir() {
		return dir;
	}

	public void setDir(boolean dir) {
		this.dir = dir;
	}

	public void setDef(boolean def) {
		this.def = def;
	}
}
