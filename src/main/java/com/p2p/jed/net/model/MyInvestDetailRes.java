/*
 * Extends BaseRes with the details of one investment: project identity and an enum-typed status,
 * borrower and project kinds, amounts and rates as Strings, dates as text, and day and month
 * counts. Every accessor stores or returns a field unchanged, so leftDay, leftMonth, totalDays and
 * incomeDays hold whatever was set; none of them is derived from the dates here.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Enums;

public class MyInvestDetailRes extends BaseRes {

    private String projNo;
    /**
     * Enum fields are null until set, and switching on one that is still null throws a
     * NullPointerException.
     */
    private Enums.InvestingStatus status;
    private String projName;
    private Enums.BorrowerType borrowerType;
    /**
     * This field is typed as Enums.ProjectType, not Enums.BorrowerType, despite the name
     * borrowType.
     */
    private Enums.ProjectType borrowType;

    /**
     * bidAmt and amount are separate Strings and no code links them, so set each one that will be
     * read.
     */
    private String bidAmt;       // 购买金额
    private String yearRate;
    private int dueTime;       // 期限
    private String buyDate;    // 购买日期
    private String interestDate;    // 起息日期
    /**
     * assignedAmt, assignAmt and canAssignment are stored separately; the flag is not worked out
     * from the amounts here.
     */
    private String assignedAmt; // 已转让金额
    private String assignAmt; // 可转让金额
    private boolean canAssignment;
    private int leftDay;        // 剩余天数
    private int leftMonth;      // 剩余月份
    /**
     * This is an int rather than a boolean, and this class gives no meaning to its values.
     */
    private int isAward;
    private String awardRate;   // 奖励年化收益
    /**
     * These counts are long while leftDay and leftMonth are int; an unset count reads as 0.
     */
    private long totalDays;        // 购买到期一共天数
    private long incomeDays;       // 购买后至今付息天数

    /**
     * An int code that this class does not map to any meaning; an unset value reads as 0.
     */
    private int repaymentType;

    private String amount;

    public String getAmount() {

        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getLeftMonth() {

        return leftMonth;
    }

    public void setLeftMonth(int leftMonth) {
        this.leftMonth = leftMonth;
    }

    public String getProjNo() {
        return projNo;
    }

    public void setProjNo(String projNo) {
        this.projNo = projNo;
    }

    public Enums.InvestingStatus getStatus() {
        return status;
    }

    public void setStatus(Enums.InvestingStatus status) {
        this.status = status;
    }

    public String getProjName() {
        return projName;
    }

    public void setProjName(String projName) {
        this.projName = projName;
    }

    public Enums.BorrowerType getBorrowerType() {
        return borrowerType;
    }

    public void setBorrowerType(Enums.BorrowerType borrowerType) {
        this.borrowerType = borrowerType;
    }

    public Enums.ProjectType getBorrowType() {
        return borrowType;
    }

    public void setBorrowType(Enums.ProjectType borrowType) {
        this.borrowType = borrowType;
    }

    public String getBidAmt() {
        return bidAmt;
    }

    public void setBidAmt(String bidAmt) {
        this.bidAmt = bidAmt;
    }

    public String getYearRate() {
        return yearRate;
    }

    public void setYearRate(String yearRate) {
        this.yearRate = yearRate;
    }

    public int getDueTime() {
        return dueTime;
    }

    public void setDueTime(int dueTime) {
        this.dueTime = dueTime;
    }

    public String getBuyDate() {
        return buyDate;
    }

    public void setBuyDate(String buyDate) {
        this.buyDate = buyDate;
    }

    public String getInterestDate() {
        return interestDate;
    }

    public void setInterestDate(String interestDate) {
        this.interestDate = interestDate;
    }

    public String getAssignedAmt() {
        return assignedAmt;
    }

    public void setAssignedAmt(String assignedAmt) {
        this.assignedAmt = assignedAmt;
    }

    public String getAssignAmt() {
        return assignAmt;
    }

    public void setAssignAmt(String assignAmt) {
        this.assignAmt = assignAmt;
    }

    public boolean isCanAssignment() {
        return canAssignment;
    }

    public void setCanAssignment(boolean canAssignment) {
        this.canAssignment = canAssignment;
    }

    public int getLeftDay() {
        return leftDay;
    }

    public void setLeftDay(int leftDay) {
        this.leftDay = leftDay;
    }

    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public String getAwardRate() {
        return awardRate;
    }

    public void setAwardRate(String awardRate) {
        this.awardRate = awardRate;
    }

    public long getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(long totalDays) {
        this.totalDays = totalDays;
    }

    public long getIncomeDays() {
        return incomeDays;
    }

    public void setIncomeDays(long incomeDays) {
        this.incomeDays = incomeDays;
    }

    public int getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(int repaymentType) {
        this.repaymentType = repaymentType;
    }
}
