/*
 * Holds building and addr strings; building has a getter and setter, while addr is written through
 * its setter only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PointBean implements Serializable {

	private String building;
	private String addr;

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
