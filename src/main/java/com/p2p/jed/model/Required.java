/*
 * Read-only holder pairing an application condition text with the borrower type it applies to.
 */
package com.p2p.jed.model;

/**
 * 借款产品的申请条件
 */
public class Required {
    private String applyRequired; // 申请条件
    private Enums.BorrowerType borrowUserType; // 借款人类型

    public String getApplyRequired() {
        return applyRequired;
    }

    public Enums.BorrowerType getBorrowUserType() {
        return borrowUserType;
    }
}
