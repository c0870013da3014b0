/*
 * Write-only holder of six String fields: it has setters but no getters, so stored values can be
 * read back only through serialization or reflection, and birthday stays raw text rather than a
 * parsed date.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class RealBean implements Serializable {

	private String address;
	private String birthday;
	private String ethnic;
	private String gender;
	private String idNumber;
	private String name;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEthnic(String ethnic) {
		this.ethnic = ethnic;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public void setName(String name) {
		this.name = name;
	}
}
