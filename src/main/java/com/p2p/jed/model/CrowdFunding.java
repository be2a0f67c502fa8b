/*
 * Carries one crowdfunding project's data as a serializable bean whose fields are read and written
 * only through plain getters and setters. Amounts, rates, percentages, progress, counts of
 * comments and all times are Strings, so any arithmetic, comparison or date handling needs parsing
 * by the caller. Ids and most counts are ints that read as 0 until set. The status is a
 * CrowdfundingStatus from Enums, which pairs a numeric order with a description. Nothing in this
 * class derives one field from another: status and statusDesc, end time and leftDays, or
 * supportAmt and progress are only as consistent as the code that sets them.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 众筹项目实体信息
 *
 */
public class CrowdFunding implements Serializable{

	/**
	 * The application id is kept apart from the project's own id further down, so the two numbers
	 * can differ for the same project.
	 */
	private int applyId;//申请ID
	private int userId;//申请人ID
	private String applyUsername;//申请人用户名
	/**
	 * The funding target is a String; compare it with supportAmt only after both are parsed to
	 * numbers.
	 */
	private String crowdfundingAmt;//融资金额
	private String crowdfundingCity;//融资市
	private String crowdfundingDesc;//众筹描述
	/**
	 * The four time fields are plain Strings in whatever format the setter was given; this class
	 * does no parsing or ordering.
	 */
	private String crowdfundingDoneTime;//实际完成时间
	private String crowdfundingEndTime;//筹资截止时间
	private String crowdfundingName;//众筹名称
	private String crowdfundingNo;//项目编号
	private String crowdfundingPicBig;//众筹封面大图
	private String crowdfundingPicSmall;//众筹封面（小图）
	private String crowdfundingProvince;//融资省
	private String crowdfundingStartTime;//筹资开始时间
	/**
	 * The type is kept as a String rather than an Enums.CrowdfundingType, so no conversion or
	 * check against that enum's codes happens here.
	 */
	private String crowdfundingType;//众筹类型
	private int favour;//是否点赞
	private String firstPayPercent;//首次放款比例
	private int id;//唯一标示
	private String ldys_mer_check_date;//ldys：融资成功放款审核日期
	private String ldys_project_account_id;//ldys项目ID
	private String ldys_project_state;//ldys状态
	/**
	 * Remaining days are stored as set and are not recomputed from the end time, so the value can
	 * go stale if that time changes.
	 */
	private int leftDays;//剩余时间（天数）
	/**
	 * Stored as a String even though Enums.CrowdfundingNotDoneToDoType exists; mapping between
	 * them is left to callers.
	 */
	private String notDoneTodo;//未完成时的处理方式
	/**
	 * Counted separately from supportNum; nothing here adds one to the other.
	 */
	private int nopaymentSupport;//无偿支持人数
	private String payBack;//已累计回报金额
	private String progress;//进度
	private int receiveUserId;//融资项目收款人ID
	private String serviceRate;//手续费率
	/**
	 * Left null until setStatus is called, unlike the int fields that default to 0.
	 */
	private Enums.CrowdfundingStatus status;//状态
	private int supportNum;//支持人数
	/**
	 * Unlike supportNum, the comment count is a String, so it must be parsed before it is compared
	 * or summed.
	 */
	private String commentNum;//留言数
	/**
	 * Free text set independently of status; it is not taken from status.getDesc().
	 */
	private String statusDesc;//状态描述
	private String supportAmt;//支持金额

	public int getApplyId() {
		return applyId;
	}

	public void setApplyId(int applyId) {
		this.applyId = applyId;
	}

	public String getApplyUsername() {
		return applyUsername;
	}

	public void setApplyUsername(String applyUsername) {
		this.applyUsername = applyUsername;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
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

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLeftDays() {
		return leftDays;
	}

	public void setLeftDays(int leftDays) {
		this.leftDays = leftDays;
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

	/**
	 * Can return null when no status was set, so a call such as getStatus().getDesc() needs a null
	 * check first.
	 */
	public Enums.CrowdfundingStatus getStatus() {
		return status;
	}

	/**
	 * Any CrowdfundingStatus, including null, is accepted; statusDesc is not updated to match.
	 */
	public void setStatus(Enums.CrowdfundingStatus status) {
		this.status = status;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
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

	public String getCrowdfundingPicSmall() {
		return crowdfundingPicSmall;
	}

	public void setCrowdfundingPicSmall(String crowdfundingPicSmall) {
		this.crowdfundingPicSmall = crowdfundingPicSmall;
	}

	/**
	 * The percentage is text as given, for example with or without a percent sign; this class does
	 * not normalise it.
	 */
	public String getFirstPayPercent() {
		return firstPayPercent;
	}

	public void setFirstPayPercent(String firstPayPercent) {
		this.firstPayPercent = firstPayPercent;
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

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getNopaymentSupport() {
		return nopaymentSupport;
	}

	public void setNopaymentSupport(int nopaymentSupport) {
		this.nopaymentSupport = nopaymentSupport;
	}
}
