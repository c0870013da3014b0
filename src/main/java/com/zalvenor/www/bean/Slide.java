/*
 * Serializable record of five Strings. The setters come first and one-line getters follow, each
 * returning the field unchanged, or null until it is set.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Slide implements Serializable {

	private String img;
	private String shareurl;
	private String title;
	/**
	 * type is free text; nothing here restricts it to a set of values.
	 */
	private String type;
	private String url;

	public void setImg(String img) {
		this.img = img;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	public String getImg() { return img; }
	public String getShareurl() { return shareurl; }
	public String getTitle() { return title; }
	public String getType() { return type; }
	public String getUrl() { return url; }
}
