/*
 * Holds three Strings, business_content, business_name and business_prece, each with a getter and
 * setter and null until set. Serializable, so it can travel in an Intent extra or Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class BusDataBean implements Serializable {

	private String business_content;
	private String business_name;
	private String business_prece;

	public String getBusiness_content() {
		return business_content;
	}

	public void setBusiness_content(String business_content) {
		this.business_content = business_content;
	}

	public String getBusiness_name() {
		return business_name;
	}

	public void setBusiness_name(String business_name) {
		this.business_name = business_name;
	}

	public String getBusiness_prece() {
		return business_prece;
	}

	public void setBusiness_prece(String business_prece) {
		this.business_prece = business_prece;
	}
}
