/*
 * Extends BaseRes with a single list of CrowdfundingProduct entries, which is null until set and
 * returned by reference.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.CrowdfundingProduct;

import java.util.List;

public class FundMoreRes extends BaseRes {

    private List<CrowdfundingProduct> productList;

    public List<CrowdfundingProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<CrowdfundingProduct> productList) {
        this.productList = productList;
    }
}
