/*
 * Holds id, label and name as Strings and a boolean check that is false by default, with a getter
 * and setter for each. It is Serializable, so the check state travels with it in an Intent extra
 * or Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ExceptionReason implements Serializable {

	private String id;
	private String label;
	private String name;
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
