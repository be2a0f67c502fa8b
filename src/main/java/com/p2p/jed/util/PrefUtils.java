/*
 * Keeps user session and app state in one private SharedPreferences file and exposes it as typed
 * static getters and setters, one pair per key. Each setter writes through commit, so the value is
 * stored before the setter returns. Getters supply a default when a key is absent: an empty
 * string, false or 0 for most keys, null for the ID-card code, true for first-open, and a built-in
 * default image for the avatar. logout removes only the session keys, keeping user id, avatar,
 * login name, first-open, both lock keys and the stored day.
 */
package com.p2p.jed.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.p2p.jed.JedApp;

public class PrefUtils {
	/**
	 * Every accessor goes through this one file name; reading under another name would give a
	 * separate, empty store.
	 */
	private static final String PREF_NAME = "jed-settings";
	public static final String KEY_USER_ID = "userId";
	/**
	 * 是否登录标志
	 */
	public static final String KEY_IS_LOGIN = "isLogin";
	/**用户昵称*/
	public static final String KEY_NICK_NAME = "nickName";
	/**手机号*/
	public static final String KEY_MOBILE_NO = "mobileNo";
	/**头像url*/
	public static final String KEY_AVATAR_URL = "avatarUrl";
	/**真实姓名*/
	public static final String KEY_REAL_NAME = "realName";
	public static final String KEY_IS_REAL_NAME = "isRealName";
	public static final String KEY_ID_CARD_CODE = "idCardCode";
	/**是否第一次打开*/
	public static final String KEY_FIRST_OPEN = "firstOpen";
	/** 设置手势密码的状态 */
	public static final String KEY_SETED_LOCK = "setedLock";
	/**
	 * Read as 0 when absent, for example after logout, which keeps the user-center red dot hidden.
	 */
	public static final String KEY_UNREAD_MSG_NUM = "unreadMsgNum";
	/**
	 * The day string survives logout, while the open count and income stored beside it are
	 * cleared.
	 */
	public static final String KEY_TODAY = "today";
	public static final String KEY_TODAY_OPEN_CNT = "todayOpenCnt";
	public static final String KEY_TODAY_INCOME = "todayIncome";
	public static final String KEY_GESTURE_LOCK_STATUS = "gestureLockStatus";
	
	public static final String KEY_LOGIN_NAME = "loginName";
	
	/**
	 * 请从这里拿到SharedPreference对象，保证统一
	 * @return
	 */
	public static SharedPreferences getPrefs(){
		// Looked up on each call through the application instance; Android returns the same
		// preferences object for the same name within the process, so every caller shares one
		// store and its listeners.
		return JedApp.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
	
	public static void logout(){
		// All removals go through one editor and one commit, so the session keys are cleared
		// together; each removed key also notifies registered change listeners.
		getPrefs().edit()
				.remove(KEY_NICK_NAME)
				.remove(KEY_IS_REAL_NAME)
				.remove(KEY_MOBILE_NO)
				.remove(KEY_REAL_NAME)
				.remove(KEY_IS_LOGIN)
				.remove(KEY_ID_CARD_CODE)
				.remove(KEY_UNREAD_MSG_NUM)
				.remove(KEY_TODAY_OPEN_CNT)
				.remove(KEY_TODAY_INCOME)
				.commit();
	}
	
	public static String getUserId(){
		return getPrefs().getString(KEY_USER_ID, "");
	}
	
	public static void setUserId(String userId){
		getPrefs().edit().putString(KEY_USER_ID, userId).commit();
	}
	
	public static String getNickname(){
		return getPrefs().getString(KEY_NICK_NAME, "");
	}
	
	public static void setNickname(String nickname){
		getPrefs().edit().putString(KEY_NICK_NAME, nickname).commit();
	}
	
	public static boolean isRealName(){
		return getPrefs().getBoolean(KEY_IS_REAL_NAME, false);
	}
	
	public static void setIsRealName(boolean isRealName){
		getPrefs().edit().putBoolean(KEY_IS_REAL_NAME, isRealName).commit();
	}
	
	public static String getMobileNo(){
		return getPrefs().getString(KEY_MOBILE_NO, "");
	}
	
	public static void setMobileNo(String mobileNo){
		getPrefs().edit().putString(KEY_MOBILE_NO, mobileNo).commit();
	}
	
	public static String getAvatarUrl(){
		String avatarUrl = getPrefs().getString(KEY_AVATAR_URL, "");
		if(TextUtils.isEmpty(avatarUrl)){
			// An empty or absent value is replaced by a built-in default, so callers always get a
			// non-empty string.
			avatarUrl = "http://images.example/asset/default/avatar01.jpg";
		}
		return avatarUrl;
	}
	
	public static void setAvatarUrl(String avatarUrl){
		getPrefs().edit().putString(KEY_AVATAR_URL, avatarUrl).commit();
	}
	
	public static String getRealName(){
		return getPrefs().getString(KEY_REAL_NAME, "");
	}
	
	public static void setRealName(String realName){
		getPrefs().edit().putString(KEY_REAL_NAME, realName).commit();
	}
	
	public static boolean getIsLogin(){
		return getPrefs().getBoolean(KEY_IS_LOGIN, false);
	}
	
	public static void setIsLogin(boolean isLogin){
		getPrefs().edit().putBoolean(KEY_IS_LOGIN, isLogin).commit();
	}
	
	public static void setIdCardCode(String idCardCode){
		getPrefs().edit().putString(KEY_ID_CARD_CODE, idCardCode).commit();
	}
	
	public static String getIdCardCode(){
		// Unlike the other string getters, the default here is null, so callers must check for
		// null rather than for empty.
		return getPrefs().getString(KEY_ID_CARD_CODE, null);
	}
	
	public static boolean isFirstOpen(){
		// Defaults to true, so a fresh install reads as a first open until setFirstOpen(false) is
		// stored.
		return getPrefs().getBoolean(KEY_FIRST_OPEN, true);
	}
	public static void setFirstOpen(boolean firstOpen){
		getPrefs().edit().putBoolean(KEY_FIRST_OPEN, firstOpen).commit();
	}
	
	/**
	 * 标记用户是否已经设置了手势密码
	 * 
	 * @param setedLock
	 */
	public static void setSetedLock(boolean setedLock) {
		getPrefs().edit().putBoolean(KEY_SETED_LOCK, setedLock).commit();
	}
	
	/**
	 * 判断用户是否已经设置了手势密码
	 * @return
	 */
	public static boolean getSetedLock() {
		return getPrefs().getBoolean(KEY_SETED_LOCK, false);
	}
	
	public static void setUnreadMsgNum(int num){
		getPrefs().edit().putInt(KEY_UNREAD_MSG_NUM, num).commit();
	}
	
	public static int getUnreadMsgNum(){
		return getPrefs().getInt(KEY_UNREAD_MSG_NUM, 0);
	}
	
	public static void setToday(String today){
		getPrefs().edit().putString(KEY_TODAY, today).commit();
	}
	
	public static String getToday(){
		return getPrefs().getString(KEY_TODAY, "");
	}
	
	public static void setTodayOpenCnt(int cnt){
		getPrefs().edit().putInt(KEY_TODAY_OPEN_CNT, cnt).commit();
	}
	
	public static int getTodayOpenCnt(){
		return getPrefs().getInt(KEY_TODAY_OPEN_CNT, 0);
	}
	
	public static void setTodayIncome(String todayIncome){
		getPrefs().edit().putString(KEY_TODAY_INCOME, todayIncome).commit();
	}
	
	public static String getTodayIncome(){
		return getPrefs().getString(KEY_TODAY_INCOME, "");
	}
	
	/**
	 * A separate key from the setedLock flag; logout keeps both.
	 */
	public static boolean getGestureLockStatus(){
		return getPrefs().getBoolean(KEY_GESTURE_LOCK_STATUS, false);
	}
	
	public static void setGestureLockStatus(boolean isActive){
		getPrefs().edit().putBoolean(KEY_GESTURE_LOCK_STATUS, isActive).commit();
	}
	
	public static void setLoginName(String loginName){
		getPrefs().edit().putString(KEY_LOGIN_NAME, loginName).commit();
	}
	
	/**
	 * @return 登录时用户名
	 */
	public static String getLoginName(){
		return getPrefs().getString(KEY_LOGIN_NAME, "");
	}
}
