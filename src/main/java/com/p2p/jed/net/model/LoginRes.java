/*
 * Extends BaseRes with an account snapshot: a uid, name and contact text, asset, balance, earning
 * and income figures as Strings, a real-name flag with a name and an id card code, an avatar URL
 * and an unread message count. The accessors only store and return values; no figure is computed
 * from another.
 */
package com.p2p.jed.net.model;

public class LoginRes extends BaseRes {
    private int uid;
    private String nickName;
    private String mobileNo;
    /**
     * Money amounts and rates are Strings, so sums or comparisons need parsing; an unset one is
     * null rather than zero.
     */
    private String assetAmount;
    private String availableAmount;
    private String totalEarnnigs;
    private String yesterdayEarnings;
    private String rate;
    private String investingProperty;
    private String totalIncome;
    private String avatarUrl;
    /**
     * The boolean flag and the realName String share the setter name setRealName; Java picks the
     * overload by argument type, so setRealName(true) sets the flag and setRealName(someName) sets
     * the name.
     */
    private boolean isRealName;
    private String realName;
    private String idCardCode;
    /**
     * uid and unreadMsgNum are ints, so a missing value reads as 0.
     */
    private int unreadMsgNum;
    private String todayIncome;     // 今日收益

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getAssetAmount() {
        return assetAmount;
    }

    public void setAssetAmount(String assetAmount) {
        this.assetAmount = assetAmount;
    }

    public String getAvailableAmount() {
        return availableAmount;
    }

    public void setAvailableAmount(String availableAmount) {
        this.availableAmount = availableAmount;
    }

    public String getTotalEarnnigs() {
        return totalEarnnigs;
    }

    public void setTotalEarnnigs(String totalEarnnigs) {
        this.totalEarnnigs = totalEarnnigs;
    }

    public String getYesterdayEarnings() {
        return yesterdayEarnings;
    }

    public void setYesterdayEarnings(String yesterdayEarnings) {
        this.yesterdayEarnings = yesterdayEarnings;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getInvestingProperty() {
        return investingProperty;
    }

    public void setInvestingProperty(String investingProperty) {
        this.investingProperty = investingProperty;
    }

    public String getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(String totalIncome) {
        this.totalIncome = totalIncome;
    }

    /**
     * Returns the flag, not the realName text that getRealName returns.
     */
    public boolean isRealName() {
        return isRealName;
    }

    public void setRealName(boolean isRealName) {
        this.isRealName = isRealName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCardCode() {
        return idCardCode;
    }

    public void setIdCardCode(String idCardCode) {
        this.idCardCode = idCardCode;
    }

    public int getUnreadMsgNum() {
        return unreadMsgNum;
    }

    public void setUnreadMsgNum(int unreadMsgNum) {
        this.unreadMsgNum = unreadMsgNum;
    }

    public String getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }
}
