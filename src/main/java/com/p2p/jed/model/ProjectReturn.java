/*
 * Records one money movement for a project, with amount, type, transfer dates, request and confirm
 * times and two status values, as a plain bean with no behaviour; it does not implement
 * Serializable.
 */
package com.p2p.jed.model;

public class ProjectReturn {
	/**
	 * Text, so no arithmetic or sign check happens here; a negative or empty amount is stored as
	 * given.
	 */
	private String amount;
	private String confirmTime;
	private String fromTransDate;
	private int id;
	private String innerTrans;
	private Enums.MoneyType moneyType;
	/**
	 * prType is a free string, separate from the moneyType enum; neither constrains the other.
	 */
	private String prType;
	private String projectNo;
	/**
	 * requestTime and confirmTime are independent strings; nothing checks that confirmation
	 * follows the request.
	 */
	private String requestTime;
	/**
	 * A plain int kept apart from the enum status; neither is derived from the other, and it reads
	 * 0 until set.
	 */
	private int returnToInvestorStatus;
	private Enums.RepaymentStatus  status;
	private String toTransDate;
	
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getConfirmTime() {
		return confirmTime;
	}
	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}
	public String getFromTransDate() {
		return fromTransDate;
	}
	public void setFromTransDate(String fromTransDate) {
		this.fromTransDate = fromTransDate;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInnerTrans() {
		return innerTrans;
	}
	public void setInnerTrans(String innerTrans) {
		this.innerTrans = innerTrans;
	}
	public Enums.MoneyType getMoneyType() {
		return moneyType;
	}
	public void setMoneyType(Enums.MoneyType moneyType) {
		this.moneyType = moneyType;
	}
	public String getPrType() {
		return prType;
	}
	public void setPrType(String prType) {
		this.prType = prType;
	}
	public String getProjectNo() {
		return projectNo;
	}
	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}
	public String getRequestTime() {
		return requestTime;
	}
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	public int getReturnToInvestorStatus() {
		return returnToInvestorStatus;
	}
	public void setReturnToInvestorStatus(int returnToInvestorStatus) {
		this.returnToInvestorStatus = returnToInvestorStatus;
	}
	
	public Enums.RepaymentStatus getStatus() {
		return status;
	}
	public void setStatus(Enums.RepaymentStatus status) {
		this.status = status;
	}
	public String getToTransDate() {
		return toTransDate;
	}
	public void setToTransDate(String toTransDate) {
		this.toTransDate = toTransDate;
	}
}
