/*
 * Serializable pair of id and sort Strings, both kept as text, so a numeric sort order must be
 * parsed before comparison.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class SortData implements Serializable {

	private String id;
	private String sort;

	public void setId(String id) {
		this.id = id;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	/** JSON.toJSONString writes the two through their getters. */
	public String getId() {
		return id;
	}

	public String getSort() {
		return sort;
	}
}
