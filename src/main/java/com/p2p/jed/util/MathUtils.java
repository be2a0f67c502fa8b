package com.p2p.jed.util;

import android.text.TextUtils;

public class MathUtils {
	/**
	 * 预期收益类型--一次性还本付息
	 */
	public static final int PROS_EARN_OTP = 1;
	/**
	 * 预期收益类型--按月等额本息
	 */
	public static final int PROS_EARN_ACPI = 2;
	
	/**
	 * 计算预期收益
	 * @param bidAmt
	 * 		投资金额
	 * @param due
	 * 		期限--月
	 * @param yearRate
	 * 		年利率
	 * @return
	 * 		预期收益
	 */
	public static double getProfitAmt(String bidAmt, int due, String yearRate){
		double profitAmt = 0;
		if(TextUtils.isEmpty(bidAmt)){
			profitAmt = 0;
		} else {
			double investAmt = Double.parseDouble(bidAmt);
			double rate = Double.parseDouble(yearRate);
			profitAmt = investAmt * due / 1200 * rate;
		}
		return profitAmt;
	}
	
	/**
	 * 计算预期收益
	 * @param bidAmt
	 * 		投资金额
	 * @param due
	 * 		期限--月
	 * @param yearRate
	 * 		年利率
	 * @param awardRate
	 * 		加息利率
	 * @return
	 * 		预期收益
	 */
	public static double getProfitAmt(String bidAmt, int due, String yearRate, String awardRate){
		double profitAmt = 0;
		if(TextUtils.isEmpty(bidAmt)){
			profitAmt = 0;
		} else {
			double investAmt = Double.parseDouble(bidAmt);
			double rate = Double.parseDouble(yearRate);
			if(!TextUtils.isEmpty(awardRate)){
				rate += Double.parseDouble(awardRate);
			}
			profitAmt = investAmt * due / 1200 * rate;
		}
		return profitAmt;
	}
	
	/**
	 * 去预期收益，根据不同类型调用不同方法
	 * @param amt
	 * 		借款金额
	 * @param rate
	 * 		利率
	 * @param due
	 * 		期限
	 * @param prosEarnType
	 * 		收益类型--1:一次性还本付息 ; 2:按月等额本息
	 * @return
	 * 		预期收益
	 */
	public static double getProspectiveEarnings(double amt, double rate, int due, int prosEarnType){
		if(prosEarnType == PROS_EARN_ACPI){
			return MathUtils.averageCapitalPlusInterest(amt, rate, due);
		}
		return MathUtils.oneTimePayment(amt, rate, due);
	}
	
	/**
	 * 一次性还本付息
	 *         每月应还利息: 借款总额 × 月利率
	 *         总利息 = 每月应还利息 × 还款月数 = 借款总额 × 月利率 × 还款月数 = 借款总额 × 年利率 ÷ 12 × 还款月数 
	 * @param amt
	 * 		借款金额
	 * @param rate
	 * 		年利率
	 * @param due
	 * 		期限
	 * @return
	 * 		预期收益
	 */
	public static double oneTimePayment(double amt, double rate, int due) {
		double profitAmt = 0;
		profitAmt = amt * rate * due / 12 / 100;
		return profitAmt;
	}

	/**
	 * <pre>
	 * 等额本息复利公式
	 *     每月应还金额：[贷款本金×月利率×(1＋月利率)＾还款月数]÷[(1＋月利率)＾还款月数-1]
	 *     预期收益：每月应还金额×还款月数-贷款本金
	 * </pre>
	 * 
	 * @param pc
	 * 		贷款本金
	 * @param rate
	 * 		年利率
	 * @param due
	 * 		期限
	 * @return
	 * 		预期收益
	 */
	public static double averageCapitalPlusInterest(double pc, double rate,
			int due) {
		double profitAmt = 0;
		double ir = rate / 100 / 12;
		
		profitAmt = pc * ir * (Math.pow(1 + ir, due)) / (Math.pow(1 + ir, due) - 1) * due - pc;
		return profitAmt;
	}
}
