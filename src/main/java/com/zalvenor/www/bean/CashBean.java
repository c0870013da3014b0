/*
 * Holds account, name and state as Strings with getters and setters, each null until set. state is
 * text, so callers compare it as a String.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CashBean implements Serializable {

	private String account;
	private String name;
	private String state;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
