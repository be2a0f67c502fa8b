/*
 * Summary of a borrower's financing history as a getter and setter bean. Counts and amounts alike
 * are strings as received, so figures such as unpaid plus overdue must be parsed before any
 * arithmetic.
 */
package com.p2p.jed.model;

public class BorrowProfile {
    private String borrowCnt; // 融资总次数
    private String overDueCnt; // 融资逾期次数
    private String payOffCnt; // 已还款次数
    private String borrowAmt; // 融资总金额
    private String unpaidAmt; // 未还款金额
    private String overDueAmt; // 逾期金额

    public String getOverDueAmt() {
        return overDueAmt;
    }

    public void setOverDueAmt(String overDueAmt) {
        this.overDueAmt = overDueAmt;
    }

    public String getBorrowAmt() {
        return borrowAmt;
    }

    public void setBorrowAmt(String borrowAmt) {
        this.borrowAmt = borrowAmt;
    }

    public String getPayOffCnt() {
        return payOffCnt;
    }

    public void setPayOffCnt(String payOffCnt) {
        this.payOffCnt = payOffCnt;
    }

    public String getBorrowCnt() {
        return borrowCnt;
    }

    public void setBorrowCnt(String borrowCnt) {
        this.borrowCnt = borrowCnt;
    }

    public String getOverDueCnt() {
        return overDueCnt;
    }

    public void setOverDueCnt(String overDueCnt) {
        this.overDueCnt = overDueCnt;
    }

    public String getUnpaidAmt() {
        return unpaidAmt;
    }

    public void setUnpaidAmt(String unpaidAmt) {
        this.unpaidAmt = unpaidAmt;
    }
}
