/*
 * Holds one bond transfer listing as a plain bean with a getter and setter per field and no logic
 * of its own. Being Serializable, it can be put whole into an Intent extra or Bundle. Amounts,
 * prices, the rate and most times are kept as strings exactly as received, so any arithmetic or
 * date parsing happens in the code that reads them.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 债券转让
 */
public class Assignment implements Serializable {

    private String assignmentNo; // 债券转让编号
    private String projectNo; // 关联标的编号
    private String projectName; // 标的名称
    private long userId;   // 使用者编号
    private String userName; // 使用者名称
    private long investingId; // 投资编号
    private String assignmentAmt;// 待转让金额
    private String assignedAmt;// 已转让金额
    private String totalValue;// 总金额
    private String salePrice;// 购买价格
    private String projectEndTime;// 项目结束时间
    private String originYearRate;// 年化率
    /**
     * leftDays and progress are ints and read as 0 until set.
     */
    private int leftDays;//剩余期限
    private int progress;// 转让进度
    /**
     * Unlike the other time fields, this one is a long rather than a string.
     */
    private long assignmentLeftTime; // 转让剩余时间
    /**
     * Null until set, since no default is assigned.
     */
    private Enums.AssignmentStatus assignmentStatus; // 转让状态
    private String assignmentTime; // 转让时间
    private String assignmentDoneTime; // 转让完成时间
    private String fromTransDate; // 转让预期开始时间
    private String toTransDate; // 转让预期结束时间

    /**
     * Setters store whatever they are given, nulls included, with no checks.
     */
    public String getAssignmentNo() {
        return assignmentNo;
    }

    public void setAssignmentNo(String assignmentNo) {
        this.assignmentNo = assignmentNo;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getInvestingId() {
        return investingId;
    }

    public void setInvestingId(long investingId) {
        this.investingId = investingId;
    }

    public String getAssignmentAmt() {
        return assignmentAmt;
    }

    public void setAssignmentAmt(String assignmentAmt) {
        this.assignmentAmt = assignmentAmt;
    }

    public String getAssignedAmt() {
        return assignedAmt;
    }

    public void setAssignedAmt(String assignedAmt) {
        this.assignedAmt = assignedAmt;
    }

    public String getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(String totalValue) {
        this.totalValue = totalValue;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getProjectEndTime() {
        return projectEndTime;
    }

    public void setProjectEndTime(String projectEndTime) {
        this.projectEndTime = projectEndTime;
    }

    public String getOriginYearRate() {
        return originYearRate;
    }

    public void setOriginYearRate(String originYearRate) {
        this.originYearRate = originYearRate;
    }

    public Enums.AssignmentStatus getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(Enums.AssignmentStatus assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public String getAssignmentTime() {
        return assignmentTime;
    }

    public void setAssignmentTime(String assignmentTime) {
        this.assignmentTime = assignmentTime;
    }

    public String getAssignmentDoneTime() {
        return assignmentDoneTime;
    }

    public void setAssignmentDoneTime(String assignmentDoneTime) {
        this.assignmentDoneTime = assignmentDoneTime;
    }

    public String getFromTransDate() {
        return fromTransDate;
    }

    public void setFromTransDate(String fromTransDate) {
        this.fromTransDate = fromTransDate;
    }

    public String getToTransDate() {
        return toTransDate;
    }

    public void setToTransDate(String toTransDate) {
        this.toTransDate = toTransDate;
    }

    public int getLeftDays() {
        return leftDays;
    }

    public void setLeftDays(int leftDays) {
        this.leftDays = leftDays;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given; no range is checked here.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getAssignmentLeftTime() {
        return assignmentLeftTime;
    }

    public void setAssignmentLeftTime(long assignmentLeftTime) {
        this.assignmentLeftTime = assignmentLeftTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
