/*
 * Account summary response: it adds three amount strings to the success, result and tip fields
 * that BaseRes gives every response.
 */
package com.p2p.jed.net.model;

/**
 * 账户概况：累计收益、今日收益、可用余额（金额字符串）
 */
public class AccountProfileRes extends BaseRes {
	private String totalIncome;
	private String todayIncome;
	private String availableAmt;

	public String getTotalIncome() {
		return totalIncome;
	}

	public String getTodayIncome() {
		return todayIncome;
	}

	public String getAvailableAmt() {
		return availableAmt;
	}
}
