/*
 * Response wrapping a list of RedPacket items; the getter returns the stored list itself.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.RedPacket;

import java.util.List;

/**
 * 我的红包 list.
 */
public class MyRedPacketsRes extends BaseRes {

	private List<RedPacket> packets;

	public List<RedPacket> getPackets() {
		return packets;
	}
}
