/*
 * Describes one published project, its amounts, rates, dates, flags and status, as a serializable
 * bean with a getter and setter per field and no behaviour. Borrower type, project type and
 * repayment type each appear twice, once as an enum and once as a description string, and status
 * appears as both an enum and status1; the class keeps none of these pairs in sync. Money, rates,
 * dates and times are strings stored as given, and unset int fields read 0 while object fields
 * read null.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 竟筹表(项目发布)
 */
public class Project implements Serializable{
	private int id;
	/**
	 * An int here, while the record model holds its applyId as a long; passing that long into
	 * setApplyId needs a narrowing cast.
	 */
	private int applyId;
	/**
	 * A bare int with no unit or range check; it reads 0 until set.
	 */
	private int dueTime;  
	/**
	 * balanceAmt and totalAmount are separate strings; the class does not derive the balance from
	 * the total or keep it within it.
	 */
	private String balanceAmt;
	private String borrowDesc;
	private Enums.BorrowerType borrowerType;
	private String borrowerTypeDesc;
	private String creditGrade;
	/**
	 * fromDate/fromTime and toDate/toTime are split into separate date and time strings with no
	 * format enforced and no check that the start precedes the end.
	 */
	private String fromDate;
	private String fromTime;
	private String iawardRate;
	private String investEndTime;
	private String investStartTime;
	private String investTime;
	/**
	 * Unlike the other is-flags, which are ints, this one is a String, so a caller cannot compare
	 * it numerically without parsing.
	 */
	private String isApproval;
	/**
	 * isAward, isHot, isPublish, isUsePackage and vipFlag accept any int; nothing here limits them
	 * to 0 or 1, and each starts at 0.
	 */
	private int isAward;
	private int isHot;
	private int isPublish;
	private int isUsePackage;
	private Enums.MoneyStatus moneyStatus;
	private String mortgage;
	/**
	 * Stored as set; the class does not compute progress from balanceAmt or totalAmount.
	 */
	private String progress;
	private String projectName;
	private String projectNo;
	/**
	 * The enum status and the text status1 are independent; setting one leaves the other
	 * untouched.
	 */
	private Enums.InvestingStatus status;
	private String status1;
	private Enums.ProjectType projectType;
	private Enums.RepaymentType repaymentType;
	private String projectTypeDesc;
	private String repaymentTypeDesc;
	private String riskControlDesc;
	private String saleoutTime;
	private String serviceRate;
	private String toDate;
	private String toTime;
	private String totalAmount;
	private int vipFlag;
	/**
	 * yearRate, serviceRate and iawardRate are text; no rate is computed or validated here.
	 */
	private String yearRate;
	/**
	 * The name differs from the record model's ldys_project_account_id, so a copy that matches
	 * fields by name would not pair them.
	 */
	private String ldys_account_id;
	private String ldys_mer_check_date;
	private String ldys_project_state;
	
	public int getApplyId() {
		return applyId;
	}
	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}
	public String getBalanceAmt() {
		return balanceAmt;
	}
	public void setBalanceAmt(String balanceAmt) {
		this.balanceAmt = balanceAmt;
	}
	public String getBorrowDesc() {
		return borrowDesc;
	}
	public void setBorrowDesc(String borrowDesc) {
		this.borrowDesc = borrowDesc;
	}
	public Enums.BorrowerType getBorrowerType() {
		return borrowerType;
	}
	public void setBorrowerType(Enums.BorrowerType borrowerType) {
		this.borrowerType = borrowerType;
	}
	public String getBorrowerTypeDesc() {
		return borrowerTypeDesc;
	}
	public void setBorrowerTypeDesc(String borrowerTypeDesc) {
		this.borrowerTypeDesc = borrowerTypeDesc;
	}
	public String getCreditGrade() {
		return creditGrade;
	}
	public void setCreditGrade(String creditGrade) {
		this.creditGrade = creditGrade;
	}
	public String getFromDate() {
		return fromDate;
	}
	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}
	public String getFromTime() {
		return fromTime;
	}
	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}
	public String getIawardRate() {
		return iawardRate;
	}
	public void setIawardRate(String iawardRate) {
		this.iawardRate = iawardRate;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getInvestEndTime() {
		return investEndTime;
	}
	public void setInvestEndTime(String investEndTime) {
		this.investEndTime = investEndTime;
	}
	public String getInvestStartTime() {
		return investStartTime;
	}
	public void setInvestStartTime(String investStartTime) {
		this.investStartTime = investStartTime;
	}
	public String getInvestTime() {
		return investTime;
	}
	public void setInvestTime(String investTime) {
		this.investTime = investTime;
	}
	public String getIsApproval() {
		return isApproval;
	}
	public void setIsApproval(String isApproval) {
		this.isApproval = isApproval;
	}
	public int getIsAward() {
		return isAward;
	}
	public void setIsAward(int isAward) {
		this.isAward = isAward;
	}
	public int getIsHot() {
		return isHot;
	}
	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}
	public int getIsPublish() {
		return isPublish;
	}
	public void setIsPublish(int isPublish) {
		this.isPublish = isPublish;
	}
	public int getIsUsePackage() {
		return isUsePackage;
	}
	public void setIsUsePackage(int isUsePackage) {
		this.isUsePackage = isUsePackage;
	}
	public Enums.MoneyStatus getMoneyStatus() {
		return moneyStatus;
	}
	public void setMoneyStatus(Enums.MoneyStatus moneyStatus) {
		this.moneyStatus = moneyStatus;
	}
	public String getMortgage() {
		return mortgage;
	}
	public void setMortgage(String mortgage) {
		this.mortgage = mortgage;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectNo() {
		return projectNo;
	}
	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}
	public Enums.ProjectType getProjectType() {
		return projectType;
	}
	public void setProjectType(Enums.ProjectType projectType) {
		this.projectType = projectType;
	}
	public String getProjectTypeDesc() {
		return projectTypeDesc;
	}
	public void setProjectTypeDesc(String projectTypeDesc) {
		this.projectTypeDesc = projectTypeDesc;
	}
	/**
	 * The getter and setter for repaymentTypeDesc sit on either side of the repaymentType pair,
	 * but they still read and write only repaymentTypeDesc.
	 */
	public String getRepaymentTypeDesc() {
		return repaymentTypeDesc;
	}
	public Enums.RepaymentType getRepaymentType() {
		return repaymentType;
	}
	public void setRepaymentType(Enums.RepaymentType repaymentType) {
		this.repaymentType = repaymentType;
	}
	public void setRepaymentTypeDesc(String repaymentTypeDesc) {
		this.repaymentTypeDesc = repaymentTypeDesc;
	}
	public String getRiskControlDesc() {
		return riskControlDesc;
	}
	public void setRiskControlDesc(String riskControlDesc) {
		this.riskControlDesc = riskControlDesc;
	}
	public String getSaleoutTime() {
		return saleoutTime;
	}
	public void setSaleoutTime(String saleoutTime) {
		this.saleoutTime = saleoutTime;
	}
	public String getServiceRate() {
		return serviceRate;
	}
	public void setServiceRate(String serviceRate) {
		this.serviceRate = serviceRate;
	}
	public Enums.InvestingStatus getStatus() {
		return status;
	}
	public void setStatus(Enums.InvestingStatus status) {
		this.status = status;
	}
	public String getStatus1() {
		return status1;
	}
	public void setStatus1(String status1) {
		this.status1 = status1;
	}
	public String getToDate() {
		return toDate;
	}
	public void setToDate(String toDate) {
		this.toDate = toDate;
	}
	public String getToTime() {
		return toTime;
	}
	public void setToTime(String toTime) {
		this.toTime = toTime;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	public int getVipFlag() {
		return vipFlag;
	}
	public void setVipFlag(int vipFlag) {
		this.vipFlag = vipFlag;
	}
	public String getYearRate() {
		return yearRate;
	}
	public void setYearRate(String yearRate) {
		this.yearRate = yearRate;
	}
	/**
	 * Returns the raw int; no conversion to a date is done.
	 */
	public int getDueTime() {
	return dueTime;
	}
	public void setDueTime(int dueTime) {
		this.dueTime = dueTime;
	}

	public String getLdys_account_id() {
		return ldys_account_id;
	}
	public void setLdys_account_id(String ldys_account_id) {
		this.ldys_account_id = ldys_account_id;
	}
	public String getLdys_mer_check_date() {
		return ldys_mer_check_date;
	}
	public void setLdys_mer_check_date(String ldys_mer_check_date) {
		this.ldys_mer_check_date = ldys_mer_check_date;
	}
	public String getLdys_project_state() {
		return ldys_project_state;
	}
	public void setLdys_project_state(String ldys_project_state) {
		this.ldys_project_state = ldys_project_state;
	}
}
