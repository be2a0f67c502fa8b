/*
 * Response model that adds a real-name flag, two fee values, an available amount and a bound
 * BankCard to BaseRes.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.BankCard;

public class WithdrawPreRes extends BaseRes {

	// 是否通过实名认证
	private boolean isRealName;
	/**
	 * Fees and the available amount are kept as unparsed text, so callers convert them before any
	 * arithmetic.
	 */
	private String channelFee;
	private String p2pFee;
	private String availableWithdrawAmt;
	private BankCard bindBankCard;

	/**
	 * Field-based mappers such as Gson key this value as isRealName, while bean-style tools see a
	 * property named realName.
	 */
	public boolean isRealName() {
		return isRealName;
	}

	public void setRealName(boolean isRealName) {
		this.isRealName = isRealName;
	}

	public String getChannelFee() {
		return channelFee;
	}

	public void setChannelFee(String channelFee) {
		this.channelFee = channelFee;
	}

	public String getP2pFee() {
		return p2pFee;
	}

	public void setP2pFee(String p2pFee) {
		this.p2pFee = p2pFee;
	}

	public String getAvailableWithdrawAmt() {
		return availableWithdrawAmt;
	}

	public void setAvailableWithdrawAmt(String availableWithdrawAmt) {
		this.availableWithdrawAmt = availableWithdrawAmt;
	}

	public BankCard getBindBankCard() {
		return bindBankCard;
	}

	public void setBindBankCard(BankCard bindBankCard) {
		this.bindBankCard = bindBankCard;
	}

}
