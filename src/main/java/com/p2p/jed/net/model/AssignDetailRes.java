/*
 * Extends BaseRes with the fields of one Assignment and its Project: amount limits and balances as
 * Strings, records for a personal and a company borrower, authorisation records, a profile,
 * investment rows and a list of string maps. Each field has a getter and setter that store and
 * return the reference as is, so a returned list is the same object the setter received.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Assignment;
import com.p2p.jed.model.BorrowAuthRecord;
import com.p2p.jed.model.BorrowProfile;
import com.p2p.jed.model.CompanyBorrower;
import com.p2p.jed.model.PersonalBorrower;
import com.p2p.jed.model.Project;
import com.p2p.jed.model.ProjectInvested;

import java.util.List;
import java.util.Map;

public class AssignDetailRes extends BaseRes {

    /**
     * 最小可投 总金额 递增金额
     */
    private String minAmt;
    /**
     * minAmt, maxAmt and multAmt are kept as text; nothing here parses or compares them.
     */
    private String maxAmt;
    private String multAmt;

    public String getMinAmt() {
        return minAmt;
    }

    public void setMinAmt(String minAmt) {
        this.minAmt = minAmt;
    }

    public String getMaxAmt() {
        return maxAmt;
    }

    public void setMaxAmt(String maxAmt) {
        this.maxAmt = maxAmt;
    }

    public String getMultAmt() {
        return multAmt;
    }

    public void setMultAmt(String multAmt) {
        this.multAmt = multAmt;
    }

    /**
     * Fields declared below their accessors still belong to the class; the order of declaration in
     * Java has no effect on the getters.
     */
    private String leftAmt;

    public String getLeftAmt() {
        return leftAmt;
    }

    public void setLeftAmt(String leftAmt) {
        this.leftAmt = leftAmt;
    }

    public String getNoRepayAmt() {
        return noRepayAmt;
    }

    public void setNoRepayAmt(String noRepayAmt) {
        this.noRepayAmt = noRepayAmt;
    }

    public String getNextRepayTime() {
        return nextRepayTime;
    }

    public void setNextRepayTime(String nextRepayTime) {
        this.nextRepayTime = nextRepayTime;
    }

    private String noRepayAmt;
    private String nextRepayTime;

    /**
     * Each object field is null until it is set.
     */
    private Assignment assignment;
    private Project project;
    /**
     * perUser and comUser are independent, and nothing requires either one, so either or both may
     * be null; check before reading them.
     */
    private PersonalBorrower perUser;
    private CompanyBorrower comUser;
    private List<BorrowAuthRecord> authRecords;
    private BorrowProfile profile;
    private List<ProjectInvested> investings;
    /**
     * The rows are untyped string maps and no key set is fixed here, so get on a missing key
     * returns null.
     */
    private List<Map<String,String>> assignmentList;

    public Assignment getAssignment() {
        return assignment;
    }

    public void setAssignment(Assignment assignment) {
        this.assignment = assignment;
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

    public List<Map<String, String>> getAssignmentList() {
        return assignmentList;
    }

    public void setAssignmentList(List<Map<String, String>> assignmentList) {
        this.assignmentList = assignmentList;
    }
}
