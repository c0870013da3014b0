/*
 * Groups comn_id, msg, times and type strings with an mlist of ReplyBean items, all null until
 * set.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class MessageListBean implements Serializable {

	private String comn_id;
	private List<ReplyBean> mlist;
	private String msg;
	private String times;
	private String type;

	public String getComn_id() {
		return comn_id;
	}

	public void setComn_id(String comn_id) {
		this.comn_id = comn_id;
	}

	public List<ReplyBean> getMlist() {
		return mlist;
	}

	/**
	 * Keeps the given list reference rather than a copy, so edits the caller makes afterwards are
	 * visible through getMlist.
	 */
	public void setMlist(List<ReplyBean> mlist) {
		this.mlist = mlist;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
