/*
 * A borrow product offered to applicants, as a getter and setter bean. The amount limits are
 * strings, so checking a requested amount against them needs parsing first. Nothing here ensures
 * the minimum does not exceed the maximum.
 */
package com.p2p.jed.model;

public class BorrowProduct {
    private String borrowAmtMax;
    private String borrowAmtMin;
    private int id;
    private String borrowProdStatus;
    private String borrowType; // 借款类型
    private String borrowTypeDesc; // 借款描述
    private String borrowTypeName; // 借款名称
    private String moneyUse; // 借款用途


    public String getBorrowAmtMax() {
        return borrowAmtMax;
    }

    public void setBorrowAmtMax(String borrowAmtMax) {
        this.borrowAmtMax = borrowAmtMax;
    }

    public String getBorrowAmtMin() {
        return borrowAmtMin;
    }

    public void setBorrowAmtMin(String borrowAmtMin) {
        this.borrowAmtMin = borrowAmtMin;
    }

    public String getBorrowProdStatus() {
        return borrowProdStatus;
    }

    public void setBorrowProdStatus(String borrowProdStatus) {
        this.borrowProdStatus = borrowProdStatus;
    }

    public String getBorrowType() {
        return borrowType;
    }

    public void setBorrowType(String borrowType) {
        this.borrowType = borrowType;
    }

    public String getBorrowTypeDesc() {
        return borrowTypeDesc;
    }

    public void setBorrowTypeDesc(String borrowTypeDesc) {
        this.borrowTypeDesc = borrowTypeDesc;
    }

    public String getBorrowTypeName() {
        return borrowTypeName;
    }

    public void setBorrowTypeName(String borrowTypeName) {
        this.borrowTypeName = borrowTypeName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMoneyUse() {
        return moneyUse;
    }

    public void setMoneyUse(String moneyUse) {
        this.moneyUse = moneyUse;
    }
}
