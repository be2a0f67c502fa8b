/*
 * Response carrying the bank list on top of the status fields in BaseRes.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Bank;

import java.util.List;

/**
 * 可绑卡的银行列表
 */
public class BankRes extends BaseRes {
	private List<Bank> banks;

	public List<Bank> getBanks() {
		return banks;
	}
}
