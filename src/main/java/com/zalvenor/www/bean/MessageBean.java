/*
 * Holds fourteen string fields for one message record, each with a getter and setter and each null
 * until set. Flag-named fields such as isdel and isread are strings rather than booleans, so a
 * caller tests their text instead of a true or false value. No setter validates, trims or parses
 * its argument.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

	private String command;
	private String date;
	private String icon;
	/**
	 * A string flag; comparing it needs equals on the text, since == on two Strings compares
	 * references, not contents.
	 */
	private String isdel;
	private String isread;
	private String key;
	private String msg;
	private String open_id;
	private String order_id;
	/**
	 * Holds whatever text was set for parame, unparsed.
	 */
	private String parame;
	private String shareurl;
	private String title;
	private String type;
	private String url;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIsdel() {
		return isdel;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getParame() {
		return parame;
	}

	public void setParame(String parame) {
		this.parame = parame;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
