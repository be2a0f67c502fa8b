package com.p2p.jed.net.model;

import com.p2p.jed.model.Assignment;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.RedPacket;

import java.util.List;

/**
 * 购买债权前信息: the assignment and its project, the buyer's balance and packets, and the
 * limits of the principal that may be bought.
 */
public class BuyAssignmentPreInfoRes extends BaseRes {

	private String availableAmt;
	// 最小购买金额 最大购买金额 递增金额
	private String minAmt;
	private String maxAmt;
	private String multAmt;
	// 未到期还款额度
	private String noRepayAmt;
	// 剩余可购买金额
	private String leftAmt;
	private String borrowerName;
	private List<RedPacket> packets;
	private Assignment assignment;
	private Project project;

	public String getAvailableAmt() {
		return availableAmt;
	}

	public String getMinAmt() {
		return minAmt;
	}

	public String getMaxAmt() {
		return maxAmt;
	}

	public String getMultAmt() {
		return multAmt;
	}

	public String getNoRepayAmt() {
		return noRepayAmt;
	}

	public String getLeftAmt() {
		return leftAmt;
	}

	public String getBorrowerName() {
		return borrowerName;
	}

	public List<RedPacket> getPackets() {
		return packets;
	}

	public Assignment getAssignment() {
		return assignment;
	}

	public Project getProject() {
		return project;
	}
}
