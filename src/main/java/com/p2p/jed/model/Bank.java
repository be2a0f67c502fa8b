/*
 * Immutable pair of a bank code and its display name, both set once by the constructor.
 */
package com.p2p.jed.model;

/**
 * 银行：编码（如 "ICBC"，图标名 bank_icon_ 加小写编码）和名称
 */
public class Bank {
	private String bankCode;
	private String bankName;

	public Bank(String bankCode, String bankName) {
		this.bankCode = bankCode;
		this.bankName = bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankName() {
		return bankName;
	}
}
