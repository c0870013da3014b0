/*
 * Serializable holder for a mobile, a name and a statu flag, each stored and returned as given
 * without checks.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PrintStampBean implements Serializable {

	private String mob;
	private String name;
	/**
	 * Primitive, so it reads false until setStatu is called.
	 */
	private boolean statu;

	public String getMob() {
		return mob;
	}

	public void setMob(String mob) {
		this.mob = mob;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isStatu() {
		return statu;
	}

	public void setStatu(boolean statu) {
		this.statu = statu;
	}
}
