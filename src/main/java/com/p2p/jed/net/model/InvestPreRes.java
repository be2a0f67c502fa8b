package com.p2p.jed.net.model;

import com.p2p.jed.model.RedPacket;

import java.util.List;

/**
 * 投标前信息: the user's available balance and usable red packets.
 */
public class InvestPreRes extends BaseRes {

	private String availableAmt;
	private List<RedPacket> packets;

	public String getAvailableAmt() {
		return availableAmt;
	}

	public List<RedPacket> getPackets() {
		return packets;
	}
}
