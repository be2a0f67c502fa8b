/*
 * Holds the details a user submits when applying to raise funds, as a plain serializable bean with
 * one getter and setter per field and no logic of its own. Nothing is validated or derived: each
 * setter stores its argument as given, so nulls, empty strings or negative numbers pass straight
 * through. Until a setter runs, int and long fields read as 0 and every object field, including
 * both enum fields, reads as null.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 申请表(用户申请时，需要填入的资料)
 */
public class FundApply implements Serializable{
	
	private int id;  //ID
	/**
	 * Held as a long while id is an int, so the two cannot be swapped without a narrowing cast.
	 */
	private long userId;//发起人用户id
    private String notDoneTodo;//别人为你完成
    private String crowdfundingName;//项目名称 
    private String crowdfundingDesc;//融资描述 
    private String crowdfundingProvince;//省份
    private String crowdfundingCity;//城市
    private String phoneNum;//联系电话 
    /**
     * Whole days with no range enforced, so zero or a negative count is stored unchanged.
     */
    private int crowdfundingDays;//融资时长 
    /**
     * The amount is kept as text, so this class does no arithmetic or format check on it; callers
     * must parse it themselves.
     */
    private String crowdfundingAmt;//融资金额 
    /**
     * Stays null until set; there is no default status.
     */
    private Enums.CrowdfundingApplyStatus status;//申请状态 
    private String auditFailureResion;//审核失败理由
    private String applyUsername; //申请人姓名
    /**
     * A plain string with no enforced date format.
     */
    private String createdOn;//创建时间
    private Enums.CrowdfundingType crowdfundingType;//竟筹类型
	public String getApplyUsername() {
		return applyUsername;
	}
	public void setApplyUsername(String applyUsername) {
		this.applyUsername = applyUsername;
	}
	public String getAuditFailureResion() {
		return auditFailureResion;
	}
	public void setAuditFailureResion(String auditFailureResion) {
		this.auditFailureResion = auditFailureResion;
	}
	public String getCrowdfundingAmt() {
		return crowdfundingAmt;
	}
	public void setCrowdfundingAmt(String crowdfundingAmt) {
		this.crowdfundingAmt = crowdfundingAmt;
	}
	public String getCrowdfundingCity() {
		return crowdfundingCity;
	}
	public void setCrowdfundingCity(String crowdfundingCity) {
		this.crowdfundingCity = crowdfundingCity;
	}
	public int getCrowdfundingDays() {
		return crowdfundingDays;
	}
	public void setCrowdfundingDays(int crowdfundingDays) {
		this.crowdfundingDays = crowdfundingDays;
	}
	public String getCrowdfundingDesc() {
		return crowdfundingDesc;
	}
	public void setCrowdfundingDesc(String crowdfundingDesc) {
		this.crowdfundingDesc = crowdfundingDesc;
	}
	public String getCrowdfundingName() {
		return crowdfundingName;
	}
	public void setCrowdfundingName(String crowdfundingName) {
		this.crowdfundingName = crowdfundingName;
	}
	public String getCrowdfundingProvince() {
		return crowdfundingProvince;
	}
	public void setCrowdfundingProvince(String crowdfundingProvince) {
		this.crowdfundingProvince = crowdfundingProvince;
	}
	public Enums.CrowdfundingType getCrowdfundingType() {
		return crowdfundingType;
	}
	public void setCrowdfundingType(Enums.CrowdfundingType crowdfundingType) {
		this.crowdfundingType = crowdfundingType;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNotDoneTodo() {
		return notDoneTodo;
	}
	public void setNotDoneTodo(String notDoneTodo) {
		this.notDoneTodo = notDoneTodo;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public Enums.CrowdfundingApplyStatus getStatus() {
		return status;
	}
	public void setStatus(Enums.CrowdfundingApplyStatus status) {
		this.status = status;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
    
}
