/*
 * Carries one fund-raising project from application to end as a serializable bean of getters and
 * setters with no logic. It repeats several fields the application model also has, such as name,
 * description, province, city and amount, but the class never copies them across, so whoever fills
 * it must keep them consistent. Counters, amounts and times are stored exactly as set, and unset
 * fields read as 0 or null.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 竞筹流程表(申请-审核-发起-申请结束【审核-发起可以同时进行】)
 */
public class FundApplyRecord implements Serializable{
	private long id;//ID
	/**
	 * A long, so an int application id widens into it without loss.
	 */
	private long applyId;//竟筹申请ID
	private long userId;//发起人用户ID
	/**
	 * These three ldys_ fields are raw strings; the class neither parses the date nor checks the
	 * state value.
	 */
	private String ldys_mer_check_date;//连动优势项目日期
	private String ldys_project_account_id;//连动优势账户ID
	private String ldys_project_state;//连动优势项目审核状态
	private String crowdfundingNo;//项目编号
	private String applyUsername;//申请人
	private String crowdfundingName;//项目名称 
    private String crowdfundingDesc;//融资描述
    /**
     * Start, done and end times are free-form strings, and the class does not check that start
     * precedes end.
     */
    private String crowdfundingStartTime;//开始时间
    private String crowdfundingDoneTime;//审核完成时间
    private String crowdfundingEndTime;//结束时间
    /**
     * The enum and the text in statusDesc are independent fields; setting one never updates the
     * other, so both must be set together to stay in step.
     */
    private Enums.CrowdfundingStatus status;//竟筹状态 
    private String statusDesc;//竟筹状态描述
    /**
     * favour and commentNum are plain ints with no bounds; nothing here increments them, so a
     * caller must read, add and write back.
     */
    private int favour;//支持数（点赞）
    private int commentNum;//评论数量
    private String corwdfundingPicSmall;//项目主图
    private String crowdfundingPicBig;//竟筹图片（大）
    private String crowdfundingProvince;//省份
    private String crowdfundingCity;//城市
    private String userDesc;//我的简介
    /**
     * Kept as text, like supportAmt, progress and serviceRate; nothing here links progress to
     * supportAmt or to this amount, since each is stored separately.
     */
    private String crowdfundingAmt; //目标融资金额
    /**
     * A String here, whereas the application model keeps its type as an enum, so a conversion is
     * needed when moving a value between them; crowdfundingTypeDesc is again independent of it.
     */
    private String crowdfundingType;//筹资方式
    private String crowdfundingTypeDesc;//筹资方式描述
    private String progress;//支持金额进度
    private String serviceRate;//手续费率
    /**
     * Stored as text with no range check; a value above 100 or below 0 is accepted as given.
     */
    private String firstPayPercent;//首次打款金额百分比
	private String payBack;//回馈
	/**
	 * Stored, not computed: the class never derives it from crowdfundingEndTime, so it is only as
	 * current as the last setLeftDays call.
	 */
	private int leftDays;//剩余天数
	private String supportAmt;//支持金额
	/**
	 * supportNum and nopaymentSupport are separate counters; no rule here ties one to the other,
	 * such as the unpaid count staying within the total.
	 */
	private int supportNum;//支持数
	private int nopaymentSupport;//未打款支持数量
	private String notDoneTodo;//别人为你完成
	/**
	 * An int, unlike userId which is a long, so an id above Integer.MAX_VALUE cannot be held here.
	 */
	private int receiveUserId;//领投人账号
	/**
	 * Only stored; this class never increments or compares the version, so any check on it lies
	 * outside this class.
	 */
	private int versionOptimizedLock;//版本锁
	private String createdBy;//创建人
	/**
	 * createdOn, updatedBy and updatedOn change only through their setters; nothing stamps them
	 * automatically.
	 */
	private String createdOn;
	private String updatedBy;
	private String updatedOn;
	
	public long getApplyId() {
		return applyId;
	}
	public void setApplyId(long applyId) {
		this.applyId = applyId;
	}
	public String getApplyUsername() {
		return applyUsername;
	}
	public void setApplyUsername(String applyUsername) {
		this.applyUsername = applyUsername;
	}
	public int getCommentNum() {
		return commentNum;
	}
	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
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
	public String getCrowdfundingDesc() {
		return crowdfundingDesc;
	}
	public void setCrowdfundingDesc(String crowdfundingDesc) {
		this.crowdfundingDesc = crowdfundingDesc;
	}
	public String getCrowdfundingDoneTime() {
		return crowdfundingDoneTime;
	}
	public void setCrowdfundingDoneTime(String crowdfundingDoneTime) {
		this.crowdfundingDoneTime = crowdfundingDoneTime;
	}
	public String getCrowdfundingEndTime() {
		return crowdfundingEndTime;
	}
	public void setCrowdfundingEndTime(String crowdfundingEndTime) {
		this.crowdfundingEndTime = crowdfundingEndTime;
	}
	public String getCrowdfundingName() {
		return crowdfundingName;
	}
	public void setCrowdfundingName(String crowdfundingName) {
		this.crowdfundingName = crowdfundingName;
	}
	public String getCrowdfundingNo() {
		return crowdfundingNo;
	}
	public void setCrowdfundingNo(String crowdfundingNo) {
		this.crowdfundingNo = crowdfundingNo;
	}
	public String getCrowdfundingPicBig() {
		return crowdfundingPicBig;
	}
	public void setCrowdfundingPicBig(String crowdfundingPicBig) {
		this.crowdfundingPicBig = crowdfundingPicBig;
	}
	public String getCorwdfundingPicSmall() {
		return corwdfundingPicSmall;
	}
	public void setCorwdfundingPicSmall(String corwdfundingPicSmall) {
		this.corwdfundingPicSmall = corwdfundingPicSmall;
	}
	public String getCrowdfundingProvince() {
		return crowdfundingProvince;
	}
	public void setCrowdfundingProvince(String crowdfundingProvince) {
		this.crowdfundingProvince = crowdfundingProvince;
	}
	public String getCrowdfundingStartTime() {
		return crowdfundingStartTime;
	}
	public void setCrowdfundingStartTime(String crowdfundingStartTime) {
		this.crowdfundingStartTime = crowdfundingStartTime;
	}
	public String getCrowdfundingType() {
		return crowdfundingType;
	}
	public void setCrowdfundingType(String crowdfundingType) {
		this.crowdfundingType = crowdfundingType;
	}
	public String getCrowdfundingTypeDesc() {
		return crowdfundingTypeDesc;
	}
	public void setCrowdfundingTypeDesc(String crowdfundingTypeDesc) {
		this.crowdfundingTypeDesc = crowdfundingTypeDesc;
	}
	public int getFavour() {
		return favour;
	}
	public void setFavour(int favour) {
		this.favour = favour;
	}
	public String getFirstPayPercent() {
		return firstPayPercent;
	}
	public void setFirstPayPercent(String firstPayPercent) {
		this.firstPayPercent = firstPayPercent;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getLdys_mer_check_date() {
		return ldys_mer_check_date;
	}
	public void setLdys_mer_check_date(String ldys_mer_check_date) {
		this.ldys_mer_check_date = ldys_mer_check_date;
	}
	public String getLdys_project_account_id() {
		return ldys_project_account_id;
	}
	public void setLdys_project_account_id(String ldys_project_account_id) {
		this.ldys_project_account_id = ldys_project_account_id;
	}
	public String getLdys_project_state() {
		return ldys_project_state;
	}
	public void setLdys_project_state(String ldys_project_state) {
		this.ldys_project_state = ldys_project_state;
	}
	public int getLeftDays() {
		return leftDays;
	}
	public void setLeftDays(int leftDays) {
		this.leftDays = leftDays;
	}
	public int getNopaymentSupport() {
		return nopaymentSupport;
	}
	public void setNopaymentSupport(int nopaymentSupport) {
		this.nopaymentSupport = nopaymentSupport;
	}
	public String getNotDoneTodo() {
		return notDoneTodo;
	}
	public void setNotDoneTodo(String notDoneTodo) {
		this.notDoneTodo = notDoneTodo;
	}
	public String getPayBack() {
		return payBack;
	}
	public void setPayBack(String payBack) {
		this.payBack = payBack;
	}
	public String getProgress() {
		return progress;
	}
	public void setProgress(String progress) {
		this.progress = progress;
	}
	public int getReceiveUserId() {
		return receiveUserId;
	}
	public void setReceiveUserId(int receiveUserId) {
		this.receiveUserId = receiveUserId;
	}
	public String getServiceRate() {
		return serviceRate;
	}
	public void setServiceRate(String serviceRate) {
		this.serviceRate = serviceRate;
	}
	public Enums.CrowdfundingStatus getStatus() {
		return status;
	}
	public void setStatus(Enums.CrowdfundingStatus status) {
		this.status = status;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getSupportAmt() {
		return supportAmt;
	}
	public void setSupportAmt(String supportAmt) {
		this.supportAmt = supportAmt;
	}
	public int getSupportNum() {
		return supportNum;
	}
	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}
	public String getUpdatedBy() {
		return updatedBy;
	}
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}
	public String getUpdatedOn() {
		return updatedOn;
	}
	public void setUpdatedOn(String updatedOn) {
		this.updatedOn = updatedOn;
	}
	public String getUserDesc() {
		return userDesc;
	}
	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public int getVersionOptimizedLock() {
		return versionOptimizedLock;
	}
	public void setVersionOptimizedLock(int versionOptimizedLock) {
		this.versionOptimizedLock = versionOptimizedLock;
	}
}
