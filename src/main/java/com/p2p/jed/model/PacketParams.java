package com.p2p.jed.model;

/**
 * 红包使用参数: packetRate is the percent of the amount paid that a packet of this type may cover.
 */
public class PacketParams {
	private String packetRate;

	public String getPacketRate() {
		return packetRate;
	}
}
