/*
 * Holds one information list item: its publish time, title, an identifier, a link, and a clicks
 * value in which 1 marks the item as read. The getters and setters copy values without any checks.
 */
package com.mobile.mes.model;

public class InfoData {
	private String publishTime;
	private String title;
	private String tuid;
	private String url;
	private int clicks;// 1 已读

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTuid() {
		return tuid;
	}

	public void setTuid(String tuid) {
		this.tuid = tuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getClicks() {
		return clicks;
	}

	public void setClicks(int clicks) {
		this.clicks = clicks;
	}

}
