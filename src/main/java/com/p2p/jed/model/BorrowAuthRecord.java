package com.p2p.jed.model;

/**
 * 借款人认证记录: one auth item of a project's borrower, with the address of its picture.
 */
public class BorrowAuthRecord {
	// 认证名称
	private String authInfoName;
	// 认证图片地址
	private String authInfoAddr;
	// 认证状态
	private Enums.BorrowAuthRecordStatus status;

	public String getAuthInfoName() {
		return authInfoName;
	}

	public String getAuthInfoAddr() {
		return authInfoAddr;
	}

	public Enums.BorrowAuthRecordStatus getStatus() {
		return status;
	}
}
