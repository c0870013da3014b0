/*
 * Serializable row of string fields plus one playback flag. Values pass through unchanged, and
 * callduration and add_time stay raw text rather than parsed numbers or dates.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class RecordBean implements Serializable {

	private String add_time;
	private String callduration;
	private String mobile;
	private String name;
	private String realname;
	private String shareurl;
	private String url;
	private boolean isplay;
	private String stype;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getCallduration() {
		return callduration;
	}

	public void setCallduration(String callduration) {
		this.callduration = callduration;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * No setter exists for name, so it stays null unless it is filled by deserialization or
	 * reflection.
	 */
	public String getName() {
		return name;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * JavaBeans introspection maps this getter to a property named play, while setIsplay maps to
	 * isplay, so bean tools treat them as two separate properties.
	 */
	public boolean isplay() {
		return isplay;
	}

	public void setIsplay(boolean isplay) {
		this.isplay = isplay;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}
}
