/*
 * Holds one record of twenty-one fields: twenty strings such as add_time, get_time, orderid,
 * mobile and reply_con, and one boolean, ischecked, that starts false. Each string is null until
 * set and kept exactly as given, with no parsing or validation. All fields but pos have getter and
 * setter pairs; pos is written through its setter only.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PratsBean implements Serializable {

	private String add_time;
	/**
	 * daofu, defman, disable, doerrorstate and flag are held as text, so callers compare them with
	 * equals rather than treating them as booleans.
	 */
	private String daofu;
	private String defman;
	private String disable;
	private String doerrorstate;
	private String flag;
	/**
	 * get_time and add_time are separate strings, and no ordering between them is enforced here.
	 */
	private String get_time;
	private String grid;
	private String id;
	private String man;
	private String markname;
	private String mclassn;
	private String mobile;
	/**
	 * num is text, so a value like "3" needs parsing before it can be counted.
	 */
	private String num;
	private String orderid;
	private String pic;
	private String posdesc;
	private String reply_con;
	private String reply_time;
	/**
	 * Primitive, so it can never be null; an instance that was never set reports false.
	 */
	private boolean ischecked;
	private String pos;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getDaofu() {
		return daofu;
	}

	public void setDaofu(String daofu) {
		this.daofu = daofu;
	}

	public String getDefman() {
		return defman;
	}

	public void setDefman(String defman) {
		this.defman = defman;
	}

	public String getDisable() {
		return disable;
	}

	public void setDisable(String disable) {
		this.disable = disable;
	}

	public String getDoerrorstate() {
		return doerrorstate;
	}

	public void setDoerrorstate(String doerrorstate) {
		this.doerrorstate = doerrorstate;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getGet_time() {
		return get_time;
	}

	public void setGet_time(String get_time) {
		this.get_time = get_time;
	}

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMan() {
		return man;
	}

	public void setMan(String man) {
		this.man = man;
	}

	public String getMarkname() {
		return markname;
	}

	public void setMarkname(String markname) {
		this.markname = markname;
	}

	public String getMclassn() {
		return mclassn;
	}

	public void setMclassn(String mclassn) {
		this.mclassn = mclassn;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPosdesc() {
		return posdesc;
	}

	public void setPosdesc(String posdesc) {
		this.posdesc = posdesc;
	}

	public String getReply_con() {
		return reply_con;
	}

	public void setReply_con(String reply_con) {
		this.reply_con = reply_con;
	}

	public String getReply_time() {
		return reply_time;
	}

	public void setReply_time(String reply_time) {
		this.reply_time = reply_time;
	}

	/**
	 * Reads the flag written by setIschecked; callers invoke it as ischecked(), with no get or is
	 * prefix.
	 */
	public boolean ischecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}
}
