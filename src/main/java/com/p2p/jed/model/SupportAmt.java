/*
 * Carries a crowdfunding id, its own id, an amount and a description as Strings, and two int
 * counts, through plain getter and setter pairs with no checks.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * It is Serializable and has only int and String fields, so any instance can be written through
 * Java serialization without extra handling.
 */
public class SupportAmt implements Serializable {

    private int crowdfundingId;
    private int id;
    private String supportAmt;
    private String supportDesc;
    /**
     * Nothing keeps supportedNum within supportTotal; both are stored exactly as set.
     */
    private int supportTotal;
    private int supportedNum;

    public int getCrowdfundingId() {
        return this.crowdfundingId;
    }

    public void setCrowdfundingId(int crowdfundingId) {
        this.crowdfundingId = crowdfundingId;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSupportAmt() {
        return this.supportAmt;
    }

    public void setSupportAmt(String supportAmt) {
        this.supportAmt = supportAmt;
    }

    public String getSupportDesc() {
        return this.supportDesc;
    }

    public void setSupportDesc(String supportDesc) {
        this.supportDesc = supportDesc;
    }

    public int getSupportTotal() {
        return this.supportTotal;
    }

    public void setSupportTotal(int supportTotal) {
        this.supportTotal = supportTotal;
    }

    public int getSupportedNum() {
        return this.supportedNum;
    }

    public void setSupportedNum(int supportedNum) {
        this.supportedNum = supportedNum;
    }
}
