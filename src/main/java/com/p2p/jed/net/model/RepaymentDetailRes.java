/*
 * Response model pairing a repay flag and an available amount with a Project and its
 * ProjectReturn, on top of BaseRes.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Project;
import com.p2p.jed.model.ProjectReturn;

public class RepaymentDetailRes extends BaseRes {

	/**
	 * As a primitive, canRepay reads false whenever it was never set.
	 */
	private boolean canRepay;
	/**
	 * The amount is kept as text and is not parsed or validated here.
	 */
	private String availableAmt;
	private Project investProject;
	private ProjectReturn projectReturn;

	public boolean isCanRepay() {
		return canRepay;
	}

	public void setCanRepay(boolean canRepay) {
		this.canRepay = canRepay;
	}

	public String getAvailableAmt() {
		return availableAmt;
	}

	public void setAvailableAmt(String availableAmt) {
		this.availableAmt = availableAmt;
	}

	public Project getInvestProject() {
		return investProject;
	}

	public void setInvestProject(Project investProject) {
		this.investProject = investProject;
	}

	public ProjectReturn getProjectReturn() {
		return projectReturn;
	}

	public void setProjectReturn(ProjectReturn projectReturn) {
		this.projectReturn = projectReturn;
	}

}
