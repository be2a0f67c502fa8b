/*
 * Extends BaseRes with one list of FundApply entries; the getter returns the stored list itself.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.FundApply;

import java.util.List;

/**
 * 返回数据
 *
 */
public class MyFundApplysRes extends BaseRes {
    private List<FundApply> applyList;

    public List<FundApply> getApplyList() {
        return applyList;
    }

    public void setApplyList(List<FundApply> applyList) {
        this.applyList = applyList;
    }
}
