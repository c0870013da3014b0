/*
 * Holds eight string fields, add_time, img, leavenum, num, realname, shipper_name, taskid and
 * shipper_code, each null until set. shipper_code has only a setter; the rest have getter and
 * setter pairs. leavenum and num are separate texts, and nothing here relates one to the other.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PackageBean implements Serializable {

	private String add_time;
	/**
	 * Kept as a string, not a decoded image, unlike PrintBean.Img, which holds a Bitmap.
	 */
	private String img;
	private String leavenum;
	private String num;
	private String realname;
	private String shipper_name;
	private String taskid;
	private String shipper_code;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLeavenum() {
		return leavenum;
	}

	public void setLeavenum(String leavenum) {
		this.leavenum = leavenum;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getShipper_name() {
		return shipper_name;
	}

	public void setShipper_name(String shipper_name) {
		this.shipper_name = shipper_name;
	}

	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}

	public void setShipper_code(String shipper_code) {
		this.shipper_code = shipper_code;
	}
}
