/*
 * Carries one app version update record (release time, notes, force flag, download location,
 * version string), plus a local flag for whether its download has been done.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class VersionUpdateBean implements Serializable {
	/**
	 * A fixed ID keeps serialized instances readable while it stays unchanged, instead of relying
	 * on a computed class hash.
	 */
	private static final long serialVersionUID = 4450254110256227408L;
	private String addtime;
	private String content;
	private String isforce;
	private String url;
	private String versions;
	/**
	 * Starts false for each new instance, and only setDownloadStatus changes it.
	 */
	private boolean downloadStatus = false;
	public String getIsforce() {
		return isforce;
	}
	public void setIsforce(String isforce) {
		this.isforce = isforce;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getVersions() {
		return versions;
	}
	public void setVersions(String versions) {
		this.versions = versions;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public boolean isDownloadStatus() {
		return downloadStatus;
	}
	public void setDownloadStatus(boolean downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
