package com.p2p.jed.model;

/**
 * 投资记录: one investment in a project as its detail screen lists it.
 */
public class ProjectInvested {
	// 投资人
	private String userName;
	// 投资金额
	private String amount;
	// 投资时间
	private String buyTime;

	public String getUserName() {
		return userName;
	}

	public String getAmount() {
		return amount;
	}

	public String getBuyTime() {
		return buyTime;
	}
}
