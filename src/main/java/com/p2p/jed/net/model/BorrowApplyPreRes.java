/*
 * Extends BaseRes with three lists, of Required, AuthInfo and PeriodRate entries, and one
 * BorrowProduct, each behind a plain getter and setter.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.AuthInfo;
import com.p2p.jed.model.BorrowProduct;
import com.p2p.jed.model.PeriodRate;
import com.p2p.jed.model.Required;

import java.util.List;

/**
 * 借款申请页面信息
 *
 */
public class BorrowApplyPreRes extends BaseRes {

    /**
     * The lists are null until set and are returned by reference, so edits made through a getter
     * change this object's list.
     */
    private List<Required> requireds;
    private List<AuthInfo> authInfos;
    private List<PeriodRate> periodRates;
    private BorrowProduct product;

    public List<Required> getRequireds() {
        return requireds;
    }

    public void setRequireds(List<Required> requireds) {
        this.requireds = requireds;
    }

    public List<AuthInfo> getAuthInfos() {
        return authInfos;
    }

    public void setAuthInfos(List<AuthInfo> authInfos) {
        this.authInfos = authInfos;
    }

    public List<PeriodRate> getPeriodRates() {
        return periodRates;
    }

    public void setPeriodRates(List<PeriodRate> periodRates) {
        this.periodRates = periodRates;
    }

    public BorrowProduct getProduct() {
        return product;
    }

    public void setProduct(BorrowProduct product) {
        this.product = product;
    }
}
