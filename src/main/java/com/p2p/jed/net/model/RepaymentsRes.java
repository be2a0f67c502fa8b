/*
 * Response holding one read-only Repayment row per borrowing project. Each row carries the next
 * instalment's id, the project's number and name, the repayment type and the date text, and only
 * getters expose them.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Enums;

import java.util.List;

/**
 * 借款人的待还款列表：每个借款项目一行
 */
public class RepaymentsRes extends BaseRes {
	private List<Repayment> repayments;

	public List<Repayment> getRepayments() {
		return repayments;
	}

	/**
	 * repayId 为下一期待还款的编号；repayDate 为其还款日，全部还清时为 "已完成"
	 */
	public static class Repayment {
		private int repayId;
		private String projNo;
		private String projName;
		private Enums.RepaymentType repayType;
		private String repayDate;

		public int getRepayId() {
			return repayId;
		}

		public String getProjNo() {
			return projNo;
		}

		public String getProjName() {
			return projName;
		}

		public Enums.RepaymentType getRepayType() {
			return repayType;
		}

		public String getRepayDate() {
			return repayDate;
		}
	}
}
