/*
 * Formats numbers for display and checks text typed by the user. The formatting methods parse
 * decimal strings with Double.parseDouble and render them through shared DecimalFormat patterns:
 * two decimals, grouped thousands with or without decimals, or a plain integer, some with a prefix
 * or suffix. The checks cover 11-digit mobile numbers, a password rule (6 to 16 characters,
 * neither all digits nor all letters) and Chinese personal names, most of them through regCheck,
 * which needs the whole string to match.
 */
package com.p2p.jed.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * DecimalFormat rounds half-even and uses the default locale's symbols; for example, 0.125
	 * gives "0.12" and 1234.5 gives "1234.50".
	 */
	private final static DecimalFormat MONEY_FORMAT = new DecimalFormat("0.00");
	private final static DecimalFormat GROUPED_MONEY_FORMAT = new DecimalFormat("#,##0.00");
	private final static DecimalFormat GROUPED_INT_FORMAT = new DecimalFormat("#,##0");
	private final static DecimalFormat RATE_FORMAT = new DecimalFormat("0.00");
	private final static DecimalFormat INT_FORMAT = new DecimalFormat("0");
	
	/** 金额默认前缀 */
	public static final String MONEY_DEFAULT_PREFIX = "￥";
	/** 金额默认后缀 */
	public static final String MONEY_DEFAULT_SUFFIX = "元";
	
	/**
	 * 用INT_FORMAT格式化数值
	 * @param value
	 * @return
	 */
	public static String getIntStr(String value){
		// A null value throws NullPointerException and non-numeric text throws
		// NumberFormatException; for example, "12.7" gives "13".
		double doubleValue = Double.parseDouble(value);
		return INT_FORMAT.format(doubleValue);
	}
	
	/**
	 * 格式化金额
	 * @param value
	 * @return
	 */
	public static String getMoneyStr(double value){
		return MONEY_FORMAT.format(value);
	}
	
	/**
	 * 格式化金额
	 * @param value
	 * @return
	 */
	public static String getMoneyStr(String value){
		double doubleValue = Double.parseDouble(value);
		return MONEY_FORMAT.format(doubleValue);
	}
	
	/**
	 * 格式化金额
	 * @param value
	 * @return
	 */
	public static String getMoneyStrWithDot(String value){
		// Groups thousands and keeps two decimals: "1234.5" gives "1,234.50", with separators from
		// the default locale.
		double doubleValue = Double.parseDouble(value);
		return GROUPED_MONEY_FORMAT.format(doubleValue);
	}
	
	/**
	 * 格式化金额，不带小数部分
	 * @param value
	 * @return
	 */
	public static String getMoneyWithoutDot(double value){
		return GROUPED_INT_FORMAT.format(value);
	}
	
	/**
	 * 格式化金额，不带小数部分
	 * @param value
	 * @return
	 */
	public static String getMoneyWithoutDot(String value){
		// Half-even rounding drops the fraction: "1234.5" gives "1,234" while "1235.5" gives
		// "1,236".
		double doubleValue = Double.parseDouble(value);
		return GROUPED_INT_FORMAT.format(doubleValue);
	}
	
	/**
	 * 格式化金额，不带小数部分，并添加后缀拼接
	 * @param value
	 * @return
	 */
	public static String getMoneyWithoutDot(String value, String suffix){
		String suffixStr = null;
		double doubleValue = Double.parseDouble(value);
		// A null suffix becomes empty, so the text "null" is never appended.
		if(suffix == null){
			suffixStr = "";
		} else {
			suffixStr = suffix;
		}
		return GROUPED_INT_FORMAT.format(doubleValue) + suffixStr;
	}
	
	/**
	 * 格式化金额，并添加后缀拼接
	 * @param value
	 * @return
	 */
	public static String getMoneyStr(double value, String suffix){
		String suffixStr = null;
		if(suffix == null){
			suffixStr = "";
		} else {
			suffixStr = suffix;
		}
		return MONEY_FORMAT.format(value) + suffixStr;
	}
	
	/**
	 * 格式化金额，并添加前缀拼接
	 * @param value
	 * @return
	 */
	public static String getMoneyStrWithPrefix(double value, String prefix){
		String prefixStr = null;
		if(prefix == null){
			prefixStr = "";
		} else {
			prefixStr = prefix;
		}
		return prefixStr + MONEY_FORMAT.format(value);
	}
	
	/**
	 * 格式化金额，并添加前缀拼接
	 * @param value
	 * @return
	 */
	public static String getMoneyStrWithPrefix(String value, String prefix){
		String prefixStr = null;
		// Unlike the double overload, an empty or null prefix falls back to MONEY_DEFAULT_PREFIX,
		// and an empty value counts as 0, so ("", null) gives the default prefix followed by
		// "0.00".
		if(TextUtils.isEmpty(prefix)){
			prefixStr = MONEY_DEFAULT_PREFIX;
		} else {
			prefixStr = prefix;
		}
		if(TextUtils.isEmpty(value)){
			value = "0";
		}
		double doubleValue = Double.parseDouble(value);
		return prefixStr + MONEY_FORMAT.format(doubleValue);
	}
	
	/**
	 * 格式化利率
	 * @param value
	 * @return
	 */
	public static String getRateStr(String value){
		double doubleValue = Double.parseDouble(value);
		return RATE_FORMAT.format(doubleValue);
	}
	
	/**
	 * 去除手机号中间四位
	 * @param mobileNo
	 * @return
	 */
	public static String getOmitMobileNo(String mobileNo){
		StringBuilder sb = new StringBuilder();
		// Keeps characters 0 to 2 and 7 to 10 and masks the four between; for example,
		// "12345678901" gives "123****8901". Input shorter than 11 characters throws
		// StringIndexOutOfBoundsException, and characters after the eleventh are dropped.
		sb.append(mobileNo.substring(0, 3)).append("****").append(mobileNo.substring(7, 11));
		return sb.toString();
	}

	/**
	 * @param mobileNo
	 * @return 检测是否是手机号
	 */
	public static boolean isMobileNo(String mobileNo) {
		// Requires exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more
		// digits; the pattern is compiled on each call.
		Pattern pattern = Pattern
				.compile("^1[3-9]\\d{9}$");
		Matcher m = pattern.matcher(mobileNo);
		return m.matches();
	}
	
	/**
	 * <b>Description:密码校验</b><br>
	 * <b>    Notes:长度6到16位，且不能是纯数字或纯字母</b><br>
	 * @param pwd
	 * @return
	 */
	public static boolean checkPwd(String pwd){
		// Length counts UTF-16 chars. For example, "abc123" passes, "abcdef" and "123456" fail as
		// a single kind, and "abc12" fails on length. Symbols count as mixing: "ab!!!!" passes
		// because it is neither all digits nor all letters.
		if(!TextUtils.isEmpty(pwd)){
			int len = pwd.length();
			if(len >= 6 && len <= 16){
				if(!isDigitOrLetter(pwd)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 检测是否是字母和数字混合
	 * @param value
	 * @return
	 */
	public static boolean isDigitAndLetter(String value) {
		// Stops scanning once both kinds have been seen; Character.isLetter also accepts non-ASCII
		// letters, unlike the ASCII ranges in isDigitOrLetter.
		boolean digit = false;
		boolean letter = false;
		int length = value.length();
		for (int i = 0; i < length; i++) {
			if (Character.isDigit(value.charAt(i))) {
				digit = true;
				if(letter){
					break;
				}
			}
			if (Character.isLetter(value.charAt(i))) {
				letter = true;
				if(digit){
					break;
				}
			}
		}
		return digit & letter;
	}
	
	/**
	 * 检测是否是纯数字或纯字母
	 * @param value
	 * @return
	 */
	public static boolean isDigitOrLetter(String value){
		//判断纯数字或纯字母
		return regCheck("^[0-9]+$", value) | regCheck("^[a-zA-Z]+$", value);
	}
	
	/**
	 * 中国姓名
	 * @param name
	 * @return
	 */
	public static boolean isChineseName(String name){
		// Accepts 2 to 10 CJK characters, optionally followed by a middle dot and 1 to 10 more.
		return regCheck("^[\\u4e00-\\u9fa5]{2,10}(·[\\u4e00-\\u9fa5]{1,10})?$", name);
	}
	
	/**
	 * 正则公式校验
	 * @param reg
	 * @param string
	 * @return
	 */
	public static boolean regCheck(String reg, String string){
		// matches() tests the whole string rather than a substring, and a null string throws
		// NullPointerException; the pattern is compiled again on each call.
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		return matcher.matches();
	}
}
