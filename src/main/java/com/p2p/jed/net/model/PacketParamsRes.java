/*
 * Response model that adds one PacketParams object, with a plain getter and setter, to what
 * BaseRes carries.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.PacketParams;

public class PacketParamsRes extends BaseRes {

	private PacketParams packetParams;

	public PacketParams getPacketParams() {
		return packetParams;
	}

	public void setPacketParams(PacketParams packetParams) {
		this.packetParams = packetParams;
	}

}
