/*
 * Serializable holder for one site message. statusText is its only mutable field, so a screen can
 * mark the message read in place.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 站内消息，作为Serializable从消息列表传给消息详情页
 */
public class Message implements Serializable {

	private long id;
	private String title;
	private String content;
	private String showDate;
	/** "未读"或"已读" */
	private String statusText;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getShowDate() {
		return showDate;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
}
