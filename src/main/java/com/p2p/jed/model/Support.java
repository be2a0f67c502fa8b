/*
 * A plain data holder for one support entry: a crowdfunding reference, the supporter, the payment
 * and the delivery details, each kept in a private field with a matching getter and setter.
 * Nothing here validates, converts or links the values; a setter stores its argument as given and
 * the getter hands back that same value. Unlike SupportAmt, it does not implement Serializable, so
 * it cannot go through Java serialization as it stands.
 */
package com.p2p.jed.model;

/**
 * 支持记录
 *
 */
public class Support {

    /**
     * Money is kept as text, so any sum or comparison needs the caller to parse it first; an unset
     * amount is null.
     */
    private String amount;
    /**
     * The int ids default to 0 when never set, so this class cannot tell a real 0 from a missing
     * id.
     */
    private int crowdfundingId;
    private String crowdfundingName;
    /**
     * Statuses are plain Strings rather than enums, so compare them with equals, not ==.
     */
    private String crowdfundingStatus;
    private int deliveryInfoId;
    private String deliveryStatus;
    /**
     * The three express fields are stored independently; nothing requires a number when a company
     * is set, or builds the query URL from the other two.
     */
    private String expressCompany;
    private String expressNo;
    private String expressQueryUrl;
    private int id;
    private String repaymentDesc;
    private String supportStatus;
    /**
     * supportTime and supportTimeStr are separate Strings and neither setter updates the other, so
     * a caller that sets one must also set the other if both are read.
     */
    private String supportTime;
    private String supportTimeStr;
    private String supporterName;
    private String transId;
    private int userId;

    public String getAmount() {
        return this.amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getCrowdfundingId() {
        return this.crowdfundingId;
    }

    public void setCrowdfundingId(int crowdfundingId) {
        this.crowdfundingId = crowdfundingId;
    }

    public String getCrowdfundingName() {
        return this.crowdfundingName;
    }

    public void setCrowdfundingName(String crowdfundingName) {
        this.crowdfundingName = crowdfundingName;
    }

    public String getCrowdfundingStatus() {
        return this.crowdfundingStatus;
    }

    public void setCrowdfundingStatus(String crowdfundingStatus) {
        this.crowdfundingStatus = crowdfundingStatus;
    }

    public int getDeliveryInfoId() {
        return this.deliveryInfoId;
    }

    public void setDeliveryInfoId(int deliveryInfoId) {
        this.deliveryInfoId = deliveryInfoId;
    }

    public String getDeliveryStatus() {
        return this.deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getExpressCompany() {
        return this.expressCompany;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public String getExpressNo() {
        return this.expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }

    public String getExpressQueryUrl() {
        return this.expressQueryUrl;
    }

    public void setExpressQueryUrl(String expressQueryUrl) {
        this.expressQueryUrl = expressQueryUrl;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRepaymentDesc() {
        return this.repaymentDesc;
    }

    public void setRepaymentDesc(String repaymentDesc) {
        this.repaymentDesc = repaymentDesc;
    }

    public String getSupportStatus() {
        return this.supportStatus;
    }

    public void setSupportStatus(String supportStatus) {
        this.supportStatus = supportStatus;
    }

    public String getSupportTime() {
        return this.supportTime;
    }

    public void setSupportTime(String supportTime) {
        this.supportTime = supportTime;
    }

    public String getSupportTimeStr() {
        return this.supportTimeStr;
    }

    public void setSupportTimeStr(String supportTimeStr) {
        this.supportTimeStr = supportTimeStr;
    }

    public String getSupporterName() {
        return this.supporterName;
    }

    public void setSupporterName(String supporterName) {
        this.supporterName = supporterName;
    }

    public String getTransId() {
        return this.transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
