/*
 * Holds seven Strings, img, intro, shareurl, title, type, url and add_time, each null until set.
 * The links stay plain text rather than URI objects, so callers parse them before use. It is
 * Serializable, so it can travel in an Intent extra or Bundle.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Data implements Serializable {

	private String img;
	private String intro;
	private String shareurl;
	private String title;
	private String type;
	private String url;
	private String add_time;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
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

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
