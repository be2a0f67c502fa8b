/*
 * A loan application as a Serializable getter and setter bean with no logic. Amounts and rates are
 * strings as received, while the period and ids are ints. The borrower type and application
 * progress are enums that stay null until set. fromDate and toDate are plain strings, so nothing
 * here checks that the range runs forward.
 */
package com.p2p.jed.model;

import java.io.Serializable;

public class Borrow implements Serializable{
    private int id; // 借款id
    private String borrowAddr; // 借款人地址
    private String borrowAmt; // 借款金额
    private String borrowDesc; // 借款描述
    /**
     * The unit of the period is not fixed by this class.
     */
    private int borrowPeriod; // 借款期限
    private String borrowServiceRate; // 借款服务费率
    private String borrowTitle; // 借款标题
    private String borrowTypeName; // 借款产品
    private String borrowUse; // 借款用途
    private String borrowYearRate; // 年利率
    private String fromDate; // 借款开始时间
    private String toDate; // 借款结束时间
    private String guarantee; // 担保公司
    private String mobilePhone; // 借款人手机号
    private String mortgageName; // 抵押物
    private String repaymentType; // 还款方式
    private int userId; // 借款人id
    private String userName; // 借款人名称
    private Enums.BorrowerType borrowUserType; // 借款人类型
    /**
     * Links the loan to a borrow product by id, like the field of the same name in AuthInfo; 0
     * until set.
     */
    private int borrowProductId;
    private String createdOn; // 创建时间
    private String auditFailureResion; // 审核失败原因
    private Enums.BorrowApplyStatus applyStatus; // 借款申请进度

    public Enums.BorrowApplyStatus getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Enums.BorrowApplyStatus applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * Stored independently of applyStatus; nothing here clears it when the status changes.
     */
    public String getAuditFailureResion() {
        return auditFailureResion;
    }

    public void setAuditFailureResion(String auditFailureResion) {
        this.auditFailureResion = auditFailureResion;
    }

    public String getBorrowAddr() {
        return borrowAddr;
    }

    public void setBorrowAddr(String borrowAddr) {
        this.borrowAddr = borrowAddr;
    }

    public String getBorrowAmt() {
        return borrowAmt;
    }

    public void setBorrowAmt(String borrowAmt) {
        this.borrowAmt = borrowAmt;
    }

    public String getBorrowDesc() {
        return borrowDesc;
    }

    public void setBorrowDesc(String borrowDesc) {
        this.borrowDesc = borrowDesc;
    }

    public int getBorrowPeriod() {
        return borrowPeriod;
    }

    public void setBorrowPeriod(int borrowPeriod) {
        this.borrowPeriod = borrowPeriod;
    }

    public int getBorrowProductId() {
        return borrowProductId;
    }

    public void setBorrowProductId(int borrowProductId) {
        this.borrowProductId = borrowProductId;
    }

    public String getBorrowServiceRate() {
        return borrowServiceRate;
    }

    public void setBorrowServiceRate(String borrowServiceRate) {
        this.borrowServiceRate = borrowServiceRate;
    }

    public String getBorrowTitle() {
        return borrowTitle;
    }

    public void setBorrowTitle(String borrowTitle) {
        this.borrowTitle = borrowTitle;
    }

    public String getBorrowTypeName() {
        return borrowTypeName;
    }

    public void setBorrowTypeName(String borrowTypeName) {
        this.borrowTypeName = borrowTypeName;
    }

    public String getBorrowUse() {
        return borrowUse;
    }

    public void setBorrowUse(String borrowUse) {
        this.borrowUse = borrowUse;
    }

    public Enums.BorrowerType getBorrowUserType() {
        return borrowUserType;
    }

    public void setBorrowUserType(Enums.BorrowerType borrowUserType) {
        this.borrowUserType = borrowUserType;
    }

    public String getBorrowYearRate() {
        return borrowYearRate;
    }

    public void setBorrowYearRate(String borrowYearRate) {
        this.borrowYearRate = borrowYearRate;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(String guarantee) {
        this.guarantee = guarantee;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getMortgageName() {
        return mortgageName;
    }

    public void setMortgageName(String mortgageName) {
        this.mortgageName = mortgageName;
    }

    public String getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(String repaymentType) {
        this.repaymentType = repaymentType;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }
}
