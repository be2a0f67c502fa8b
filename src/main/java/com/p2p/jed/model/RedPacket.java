package com.p2p.jed.model;

/**
 * 红包. type is the packet type's text (e.g. 普通红包) and is sent back as packetType;
 * currAmount is the value still left to use.
 */
public class RedPacket {
	private int id;
	private String type;
	// 剩余金额
	private String currAmount;
	// 有效期至
	private String endTime;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getCurrAmount() {
		return currAmount;
	}

	public String getEndTime() {
		return endTime;
	}
}
