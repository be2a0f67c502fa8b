/*
 * Response model adding a list of RedPacketHistory entries to BaseRes; the list stays null until
 * the setter is called.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.RedPacketHistory;

import java.util.List;

public class RedPacketHistorysRes extends BaseRes {

	private List<RedPacketHistory> historyList;

	public List<RedPacketHistory> getHistoryList() {
		return historyList;
	}

	public void setHistoryList(List<RedPacketHistory> historyList) {
		this.historyList = historyList;
	}

}
