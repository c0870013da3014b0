/*
 * Serializable row of twelve String fields where only id can be read back. The rest are set-only,
 * so after filling they leave the object only through serialization or reflection.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class SyncBean implements Serializable {

	private String id;
	private String daofu;
	/**
	 * flag, isnew and issms are Strings rather than booleans, so any text is accepted and null
	 * means never set.
	 */
	private String flag;
	private String grid;
	private String isnew;
	private String issms;
	private String label;
	private String mark;
	private String mobile;
	private String num;
	private String orderid;
	/**
	 * stime is raw text and is never parsed here.
	 */
	private String stime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDaofu(String daofu) {
		this.daofu = daofu;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public void setIssms(String issms) {
		this.issms = issms;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}
}
