/*
 * Read-only holder of a reward's HTML description and picture address; no setter or constructor
 * fills it.
 */
package com.p2p.jed.model;

/**
 * 众筹项目的回报产品：HTML描述和一张图片
 */
public class CrowdfundingProduct {
    private String productDesc; // 产品描述（HTML）
    private String productPicUrl; // 产品图片

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductPicUrl() {
        return productPicUrl;
    }
}
