/*
 * A bound bank card as a Serializable getter and setter bean, so it can travel in an Intent extra.
 * Both the full account number and a separate last-four field are stored. Nothing here derives one
 * from the other, so they agree only if whoever sets them keeps them so. Bind status is a free
 * string rather than an enum.
 */
package com.p2p.jed.model;

import java.io.Serializable;

public class BankCard implements Serializable {
    private int id; // 银行卡id
    private String bankAccount; // 银行账号
    private String bankAccountLast; // 银行账号后4位
    private String bankCode; // 银行编码
    private String bankLocality; // 银行所在地
    private String bankName; // 银行名称
    private String bindCardOrderId; // 绑定银行卡时的订单号
    private String bindStatus; // 绑定状态
    private String receiveBank; // 收款银行
    /**
     * An int here, while Assignment holds its user id as a long.
     */
    private int userId; // 用户id

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getBankAccountLast() {
        return bankAccountLast;
    }

    public void setBankAccountLast(String bankAccountLast) {
        this.bankAccountLast = bankAccountLast;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankLocality() {
        return bankLocality;
    }

    public void setBankLocality(String bankLocality) {
        this.bankLocality = bankLocality;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBindCardOrderId() {
        return bindCardOrderId;
    }

    public void setBindCardOrderId(String bindCardOrderId) {
        this.bindCardOrderId = bindCardOrderId;
    }

    public String getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(String bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReceiveBank() {
        return receiveBank;
    }

    public void setReceiveBank(String receiveBank) {
        this.receiveBank = receiveBank;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
