/*
 * Holds one company borrower's profile as a serializable bean. Each field is read and written only
 * through its own getter and setter, with no checks and no derived values, so a getter returns
 * exactly what was last set: null for the Strings and 0 for the ints until then.
 */
package com.p2p.jed.model;

import java.io.Serializable;

public class CompanyBorrower implements Serializable{

	private int id;

	/**
	 * The project number is a String, so text such as leading zeros or letters is kept as given.
	 */
	private String projectNo;
	// 借款人姓名
	private String name;
	// 年龄
	private String age;
	// 所在城市
	private String liveCity;
	// 企业规模
	private String companySize;
	// 经营业务
	private String bussinessScope;
	// 经营时间
	private String bussinessTime;
	// 企业类别
	private String companyCategory;
	// 是否有其他贷款:1.有,0.没有
	private int hasOtherLoan;

	/**
	 * Age is stored as text, so a non-numeric value is accepted and returned unchanged; any caller
	 * doing arithmetic on it must parse it first.
	 */
	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBussinessScope() {
		return bussinessScope;
	}

	public void setBussinessScope(String bussinessScope) {
		this.bussinessScope = bussinessScope;
	}

	public String getBussinessTime() {
		return bussinessTime;
	}

	public void setBussinessTime(String bussinessTime) {
		this.bussinessTime = bussinessTime;
	}

	public String getCompanyCategory() {
		return companyCategory;
	}

	public void setCompanyCategory(String companyCategory) {
		this.companyCategory = companyCategory;
	}

	public String getCompanySize() {
		return companySize;
	}

	public void setCompanySize(String companySize) {
		this.companySize = companySize;
	}

	public int getHasOtherLoan() {
		return hasOtherLoan;
	}

	/**
	 * The setter accepts any int, so the 1/0 meaning in the field comment is kept only by callers.
	 */
	public void setHasOtherLoan(int hasOtherLoan) {
		this.hasOtherLoan = hasOtherLoan;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLiveCity() {
		return liveCity;
	}

	public void setLiveCity(String liveCity) {
		this.liveCity = liveCity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProjectNo() {
		return projectNo;
	}

	public void setProjectNo(String projectNo) {
		this.projectNo = projectNo;
	}

}
