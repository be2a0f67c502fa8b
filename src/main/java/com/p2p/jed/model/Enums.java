/*
 * Groups the app's status and type codes as nested enums. Each constant pairs a code, an int or
 * for BorrowerType and ProjectType a String, with a Chinese description, and both are exposed
 * through getters. The code is a constructor argument, not the ordinal. Gaps such as 50 in
 * AccountOperType, 99 in CrowdfundingType, 11 to 15 in RedPacketType and the missing 2 in
 * CrowdfundingStatus make ordinal() and the code differ, so lookups must compare the getter's
 * value. MoneyType alone offers a lookup, by constant name.
 */
package com.p2p.jed.model;

import android.util.Log;

public class Enums {

	/**
	 * The codes 0 and 1 happen to equal the ordinals here.
	 */
	public enum PacketStatus {
		USE(0, "可用"), EXPIR(1, "过期");

		private int id;
		private String desc;

		private PacketStatus(int id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		public int getId() {
			return this.id;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	/**
	 * The codes run 1 to 16 and then jump to 50, so B_BORROW_AMT has ordinal 16 but code 50. Some
	 * constants use mixed case, and name() returns them as written, for example "Bonus".
	 * REINVEST's description ends with a space, so an exact string match against the trimmed text
	 * fails.
	 */
	public enum AccountOperType {
		CHARGE(1, "充值"), DEPOSIT(2, "提现"), INVEST(3, "投资"), CAPITAL_RETURN(4,
				"回收本金"), INTEREST_RETURN(5, "回收利息"), REINVEST(6, "收益复投 "),
		Recovery_punitive_interest(7, "回收罚息"), Foreclosure_Investing(8, "赎回投资"), Get_advance_funds(
				9, "获得垫付资金"), Buying_debt(10, "买入债权"), FEE(11, "手续费"), Frozen_Invest(
				12, "投资中冻结金额"), Frozen_Withdraw(13, "提现中冻结金额"), Bonus(14,
				"赠送奖金"), REFUND(15, "流标退款"), REPAYMENT(16, "还款"), B_BORROW_AMT(
				50, "借款金");
		private int order;
		private String desc;

		private AccountOperType(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	public enum AccountStatus {
		NORMAL(0, "正常"), FROZEN(1, "冻结"), ERROR(2, "异常"), FORBID(3, "禁用");

		private int order;
		private String desc;

		private AccountStatus(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	public enum AccountWay {
		IN(1, "流入"), OUT(2, "流出");

		private int value;
		private String desc;

		private AccountWay(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return this.value;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	public enum AssignmentStatus {
		ASSIGNMENT_ING(1, "转让中"), ASSINGMENT_NOPAY(2, "未付款"), ASSIGNMENT_PAYING(3,
				"付款中"), ASSIGNMENT_DONE(4, "转让完成");

		private int order;
		private String desc;

		private AssignmentStatus(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	public enum BorrowApplyStatus {
		APPLY_ING(1, "待审核"), AUDIT_ING(2, "审核中"), AUDIT_FAIL(3, "审核失败"), AUDIT_SUCCESS(
				4, "审核成功"), APPLY_CANCEL(5, "取消申请");

		private int value;
		private String desc;

		private BorrowApplyStatus(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return this.value;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	public enum BorrowAuthRecordStatus {
		CHECKING(1, "待审核"), NORMAL(2, "有效"), EXPIRED(3, "失效"), CHECK_FAILED(4,
				"审核拒绝");

		private int order;
		private String desc;

		private BorrowAuthRecordStatus(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	/**
	 * The private name field duplicates what Enum.name() returns for each constant; getName is a
	 * separate method that reads that field.
	 */
	public enum BorrowerType {
		PERSONAL("PERSONAL", "个人"), COMPANY("COMPANY", "企业");

		private String name;
		private String desc;

		private BorrowerType(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}

		public String getName() {
			return this.name;
		}

		public String getDesc() {
			return this.desc;
		}

	}

	public enum CrowdfundingApplyStatus {
		APPLYING(0, "申请中"), AUDITING(1, "审核中"), PASS_AUDIT(2, "审核通过"), AUDIT_FAIL(
				3, "审核失败");

		private int order;
		private String desc;

		private CrowdfundingApplyStatus(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	public enum CrowdfundingNotDoneToDoType{
		PAY_BACK_INVESTOR(1, "给以投资人回报"), REFUND_INVESTOR(2, "给以投资人退款");

		private int order;
		private String desc;

		private CrowdfundingNotDoneToDoType(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	/**
	 * No constant has code 2, so from RECURIT_FINISHED on the code is the ordinal plus one:
	 * RECURIT_FINISHED has ordinal 2 but code 3, and PAYMENT_CHECK_SUCCESS has ordinal 13 but code
	 * 14.
	 */
	public enum CrowdfundingStatus {
		UN_PUBLISH(0, "未发布"), PUBLISHED(1, "众筹中"), RECURIT_FINISHED(3,
                "募集完成"), PORTAIN_FINISHED(4, "部分完成"), RECURIT_FAIL(5, "募集失败"), PAYMENT_ING(
                6, "放款中"), PAY_BACK_GOOD(7, "回报产品"),SECOND_PAYMENT_ING(8, "二次放款"),PAY_BACK_GOOD_FINISHED(
						9, "回报产品完成"), FINISHED(10, "完成"), REFUNDING(11, "退款中"), REFUNDED(12,
							"退款完成"), PAYMENT_CHECK_FIAL(13, "放款审核失败"), PAYMENT_CHECK_SUCCESS(
					14, "放款审核成功");

		private int order;
		private String desc;

		private CrowdfundingStatus(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	/**
	 * OTHERS has code 99 but ordinal 7, so a code read as an array index would fail for it.
	 */
	public enum CrowdfundingType{
		TECH(1, "科技"), COMMON_WEAL(2, "公益"), CREATIVE(3,
				"创意"), LIFE(4, "生活"), ART(5, "艺术"), AGRICULTURE(6, "农业"), DREAMS(
				7, "梦想"), OTHERS(99, "其它");

		private int order;
		private String desc;

		private CrowdfundingType(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}

	}
	public enum InvestingStatus {
		INIT(0, "加入期"), LOCKED(1, "锁定期"), INVESTED(2, "完成"), CANCEL(3, "撤销");

		private int value;
		private String desc;

		private InvestingStatus(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return this.value;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	public enum MaritalStatus {
		UNMARRIED(1, "未婚"), MARRIED(2, "已婚"), DIVORCED(3, "离异"), WIDOWED(4, "丧偶");

		private int order;
		private String desc;

		private MaritalStatus(int order, String desc) {

			this.order = order;
			this.desc = desc;

		}

		public int getOrder() {
			return order;
		}

		public String getDesc() {
			return desc;
		}

	}
	public enum MoneyStatus {
		RECEIVE_NO(0, "未付"), PROCESSING(1, "放款中"), RECEIVE_YES(2, "已付"), PAYBACK(3,
                "已回收");

		private int order;
		private String desc;

		private MoneyStatus(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return this.order;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	/**
	 * The codes 2 and 3 carry descriptions that also appear on RepaymentType's codes 2 and 3, but
	 * the two enums are separate types with no conversion between them.
	 */
	public enum MoneyType {
		CAPITAL(0, "本金"), INTEREST(1, "利息"), EQUAL_CAPITAL_INTEREST(2,"等额本息"), ONETIME_CAPITAL_INTEREST(3,"一次性本息");

		private int value;
		private String desc;

		private MoneyType(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return this.value;
		}

		public String getDesc() {
			return this.desc;
		}
		/**
		 * Scans the constants in declaration order and compares name() case-sensitively. It
		 * returns the first match's description, or null when nothing matches. For example,
		 * "INTEREST" checks CAPITAL, then matches INTEREST and returns its description, while
		 * "interest" or a null argument matches nothing and yields null. As a static overload
		 * taking a String, it sits beside the no-argument instance getDesc without conflict.
		 */
		public static String getDesc(String name) {
			String desc=null;
			// Writes to the Android debug log with tag "tag" once per call, plus once per constant
			// examined below.
			Log.d("tag", "name = "+name);
			for(MoneyType type:MoneyType.values()) {
				Log.d("tag", "type.name = "+type.name());
				if(type.name().equals(name)){
					desc = type.getDesc();
					// Constant names are unique, so stopping at the first match loses nothing and
					// skips the rest of the scan.
					break;
				}
			}
			return desc;
		}
	}
	/**
	 * Has the same codes and descriptions as RepaymentStatus but reads them through getId instead
	 * of getValue, so the two types cannot be used in place of each other.
	 */
	public enum ProjectReturnStatus {
		READY_RETURN(0, "待收回"), RETURNED(1, "已收回"), RETURNFAIL(2, "收回失败"), RETURNING(
				3, "收回中");

		private int id;
		private String desc;

		private ProjectReturnStatus(int id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		public int getId() {
			return this.id;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	public enum ProjectReturnType {
		BORROWER_RETURN(0, "借款人还款"), DANBAO_RETURN(1, "担保方还款");

		private int id;
		private String desc;

		private ProjectReturnType(int id, String desc) {
			this.id = id;
			this.desc = desc;
		}

		public int getId() {
			return this.id;
		}

		public String getDesc() {
			return this.desc;
		}

	}
	public enum ProjectType {
		MORTGAGE("MORTGAGE", "抵押"), GUARANTEE("GUARANTEE", "担保"), CREDIT("CREDIT",
                "信用"), OTHER("OTHER", "其他");

		private String name;
		private String desc;

		private ProjectType(String name, String desc) {
			this.name = name;
			this.desc = desc;
		}

		public String getName() {
			return this.name;
		}

		public String getDesc() {
			return this.desc;
		}
	}
	/**
	 * USED has code 0 and RED_PACKET code 1, then the codes jump to 11 to 15, so ordinal and code
	 * differ from RED_PACKET_REGEDIT onward.
	 */
	public enum RedPacketType {
		USED(0, "奖金"), RED_PACKET(1, "普通红包"), RED_PACKET_REGEDIT(11, "注册红包"), RED_PACKET_NATIONALDAY(
                12, "国庆红包"), RED_PACKET_LOTTERY(13, "抽奖红包"), RED_PACKET_LUCKY(14, "幸运红包"), RED_PACKET_INVITER(
                15, "邀请红包");

		private int order;
		private String desc;

		private RedPacketType(int order, String desc) {
			this.order = order;
			this.desc = desc;
		}

		public int getOrder() {
			return order;
		}

		public String getDesc() {
			return desc;
		}

	}

	public enum RepaymentStatus {
		READY_RETURN(0, "待收回"), RETURNED(1, "已收回"), RETURNFAIL(2, "收回失败"), RETURNING(
                3, "收回中");
		private int value;
		private String desc;

		private RepaymentStatus(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return this.value;
		}

		public String getDesc() {
			return this.desc;
		}
	}

	/**
	 * The codes start at 1, so each one is its ordinal plus one.
	 */
	public enum RepaymentType {
		FIRST_INTEREST_LAST_CAPITAL(1, "按月还息，到期还本"), EQUAL_CAPTICAL_INTEREST(2,
                "等额本息"), ONETINE_CAPITAL_INTEREST(3, "一次性还本息");

		private int value;
		private String desc;

		private RepaymentType(int value, String desc) {
			this.value = value;
			this.desc = desc;
		}

		public int getValue() {
			return this.value;
		}

		public String getDesc() {
			return this.desc;
		}
	}
}
