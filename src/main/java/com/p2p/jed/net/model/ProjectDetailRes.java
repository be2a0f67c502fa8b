/*
 * Response model that bundles one project with its personal and company borrower records,
 * authorization records, a borrower profile, investment entries and an assignment list. Each field
 * is a plain reference that is set and read through its own accessor with no checks, so any field
 * never set stays null.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.BorrowAuthRecord;
import com.p2p.jed.model.BorrowProfile;
import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.ProjectInvested;

import java.util.List;
import java.util.Map;

public class ProjectDetailRes extends BaseRes {
	private Project project;
	/**
	 * Personal and company borrower records have separate fields and nothing here ties them
	 * together, so a reader should check both for null.
	 */
	private PersonalBorrower perUser;
	private CompanyBorrower comUser;
	private List<BorrowAuthRecord> authRecords;
	private BorrowProfile profile;
	private List<ProjectInvested> investings;
	private List<Map<String, String>> assignmentList;//债权转让列表

	
	public List<Map<String, String>> getAssignmentList() {
		return assignmentList;
	}

	public void setAssignmentList(List<Map<String, String>> assignmentList) {
		this.assignmentList = assignmentList;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public PersonalBorrower getPerUser() {
		return perUser;
	}

	public void setPerUser(PersonalBorrower perUser) {
		this.perUser = perUser;
	}

	public CompanyBorrower getComUser() {
		return comUser;
	}

	public void setComUser(CompanyBorrower comUser) {
		this.comUser = comUser;
	}

	public List<BorrowAuthRecord> getAuthRecords() {
		return authRecords;
	}

	public void setAuthRecords(List<BorrowAuthRecord> authRecords) {
		this.authRecords = authRecords;
	}

	public BorrowProfile getProfile() {
		return profile;
	}

	public void setProfile(BorrowProfile profile) {
		this.profile = profile;
	}

	public List<ProjectInvested> getInvestings() {
		return investings;
	}

	public void setInvestings(List<ProjectInvested> investings) {
		this.investings = investings;
	}
	
	
}
