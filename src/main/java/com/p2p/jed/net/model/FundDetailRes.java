/*
 * Extends BaseRes with one CrowdFunding record, its list of SupportAmt entries and an int count,
 * each behind a plain getter and setter.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.CrowdFunding;
import com.p2p.jed.model.SupportAmt;

import java.util.List;

/**
 * 众筹
 *
 */
public class FundDetailRes extends BaseRes {

    private CrowdFunding cfRecord;
    private List<SupportAmt> supportAmtList;
    /**
     * This is an int, so an absent value reads as 0, the same as a real zero.
     */
    private int nopaySupportNum;

    public CrowdFunding getCfRecord() {
        return cfRecord;
    }

    public void setCfRecord(CrowdFunding cfRecord) {
        this.cfRecord = cfRecord;
    }

    public List<SupportAmt> getSupportAmtList() {
        return supportAmtList;
    }

    public void setSupportAmtList(List<SupportAmt> supportAmtList) {
        this.supportAmtList = supportAmtList;
    }

    public int getNopaySupportNum() {
        return nopaySupportNum;
    }

    public void setNopaySupportNum(int nopaySupportNum) {
        this.nopaySupportNum = nopaySupportNum;
    }
}
