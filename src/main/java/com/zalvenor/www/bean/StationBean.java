/*
 * Serializable pair of station_name and user_id Strings with plain accessors. user_id is text, so
 * it is compared by string equality, not numerically.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class StationBean implements Serializable {

	private String station_name;
	private String user_id;

	public String getStation_name() {
		return station_name;
	}

	public void setStation_name(String station_name) {
		this.station_name = station_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
