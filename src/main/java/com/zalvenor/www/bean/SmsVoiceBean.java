/*
 * Serializable row of text fields with getters and setters for add_time, content, title and type.
 * status is set-only and cannot be read back through these methods.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class SmsVoiceBean implements Serializable {

	private String add_time;
	/**
	 * content is stored whole, with no length limit or trimming.
	 */
	private String content;
	private String title;
	private String type;
	private String status;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public void setStatus(String status) {
		this.status = status;
	}
}
