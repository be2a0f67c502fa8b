/*
 * Read-only model of the user profile returned at startup: every field has a getter and no setter,
 * so nothing in this class changes the values once they are set.
 */
package com.p2p.jed.net.model;

/**
 * 启动时获取的用户信息
 */
public class LoadingRes extends BaseRes {
	private String avatarUrl;
	private String idCardCode;
	private boolean isRealName;
	private String mobileNo;
	private String nickName;
	private String realName;
	/**
	 * Kept as text as received, not as a number.
	 */
	private String todayIncome;
	private int unreadMsgNum;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getIdCardCode() {
		return idCardCode;
	}

	public boolean isRealName() {
		return isRealName;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getNickName() {
		return nickName;
	}

	public String getRealName() {
		return realName;
	}

	public String getTodayIncome() {
		return todayIncome;
	}

	public int getUnreadMsgNum() {
		return unreadMsgNum;
	}
}
