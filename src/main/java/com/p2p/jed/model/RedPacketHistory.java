package com.p2p.jed.model;

/**
 * 红包使用记录, the element type of RedPacketHistorysRes. No screen reads its fields.
 */
public class RedPacketHistory {
}
