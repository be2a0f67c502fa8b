/*
 * Response wrapping a list of Message items, which the getter returns as stored.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Message;

import java.util.List;

/**
 * 消息列表
 */
public class MsgListRes extends BaseRes {

	private List<Message> msgList;

	public List<Message> getMsgList() {
		return msgList;
	}
}
