/*
 * One authentication item tied to a borrow product, as a plain getter and setter bean with no
 * logic. Unlike several sibling models it is not Serializable, so it cannot travel in an Intent
 * extra as a Serializable. Status and type are free strings, while the borrower type is an enum
 * that stays null until set.
 */
package com.p2p.jed.model;

public class AuthInfo {
    private int id; // 认证信息id
    private String authInfoDesc; // 认证描述
    private String authInfoName; // 认证名称
    private String authInfoType; // 认证类型
    private int borrowProductId; // 借款产品id
    private Enums.BorrowerType borrowUserType; // 借款人类型
    private String mortgageType; // 抵押物类型
    private String status; // 认证状态

    public String getAuthInfoDesc() {
        return authInfoDesc;
    }

    public void setAuthInfoDesc(String authInfoDesc) {
        this.authInfoDesc = authInfoDesc;
    }

    public String getAuthInfoName() {
        return authInfoName;
    }

    public void setAuthInfoName(String authInfoName) {
        this.authInfoName = authInfoName;
    }

    public String getAuthInfoType() {
        return authInfoType;
    }

    public void setAuthInfoType(String authInfoType) {
        this.authInfoType = authInfoType;
    }

    public int getBorrowProductId() {
        return borrowProductId;
    }

    public void setBorrowProductId(int borrowProductId) {
        this.borrowProductId = borrowProductId;
    }

    public Enums.BorrowerType getBorrowUserType() {
        return borrowUserType;
    }

    public void setBorrowUserType(Enums.BorrowerType borrowUserType) {
        this.borrowUserType = borrowUserType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMortgageType() {
        return mortgageType;
    }

    public void setMortgageType(String mortgageType) {
        this.mortgageType = mortgageType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
