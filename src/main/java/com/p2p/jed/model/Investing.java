package com.p2p.jed.model;

/**
 * 我的投资列表中的一条投资记录. Every field is text as the list shows it; status is one of
 * 投资加入中, 正在返息, 完成, 投资失败.
 */
public class Investing {
	// 投资编号
	private String transId;
	private String projectNo;
	private String status;
	// 支付状态
	private String payStatus;
	// 项目名称
	private String investName;
	// 投资金额
	private String investAmount;

	public String getTransId() {
		return transId;
	}

	public String getProjectNo() {
		return projectNo;
	}

	public String getStatus() {
		return status;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getInvestName() {
		return investName;
	}

	public String getInvestAmount() {
		return investAmount;
	}
}
