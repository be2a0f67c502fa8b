/*
 * Stores one account transaction as plain fields: ids as long, amounts, balance and dates as
 * Strings, and the operation type and way as constants from Enums. Setters store their argument
 * without checks and getters return it unchanged; no field is derived from another.
 */
package com.p2p.jed.model;

/**
 * 交易对象
 *
 */
public class TransRecord {
    /**
     * Balance and amount are text, so any arithmetic or ordering by value needs the caller to
     * parse them first.
     */
    private String accountBalance;
    private long accountId;
    private String amt;
    private String createdOn;
    /**
     * fromTransDate sits beside transDate and createdOn, but no code ties the three together; each
     * holds whatever text was set.
     */
    private String fromTransDate;
    private long id;
    /**
     * This field is enum-typed, so an unset value is null rather than a default constant;
     * switching on it while it is null throws a NullPointerException.
     */
    private Enums.AccountOperType operType;
    private String orderInfoTransid;   // 流水订单id
    private String transDate;      // 交易时间
    private String transDesc;      // 名字
    /**
     * transid and orderInfoTransid are separate fields; setting one leaves the other untouched.
     */
    private String transid;
    private Enums.AccountWay way;

    public String getAccountBalance() {
        return this.accountBalance;
    }

    public void setAccountBalance(String accountBalance) {
        this.accountBalance = accountBalance;
    }

    public long getAccountId() {
        return this.accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Enums.AccountOperType getOperType() {
        return this.operType;
    }

    public void setOperType(Enums.AccountOperType operType) {
        this.operType = operType;
    }

    public String getOrderInfoTransid() {
        return this.orderInfoTransid;
    }

    public void setOrderInfoTransid(String orderInfoTransid) {
        this.orderInfoTransid = orderInfoTransid;
    }

    public String getTransDate() {
        return this.transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransDesc() {
        return this.transDesc;
    }

    public void setTransDesc(String transDesc) {
        this.transDesc = transDesc;
    }

    public String getTransid() {
        return this.transid;
    }

    public void setTransid(String transid) {
        this.transid = transid;
    }

    public Enums.AccountWay getWay() {
        return this.way;
    }

    public void setWay(Enums.AccountWay way) {
        this.way = way;
    }

    public String getAmt() {
        return this.amt;
    }

    public void setAmt(String amt) {
        this.amt = amt;
    }

    public String getCreatedOn() {
        return this.createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getFromTransDate() {
        return this.fromTransDate;
    }

    public void setFromTransDate(String fromTransDate) {
        this.fromTransDate = fromTransDate;
    }
}
