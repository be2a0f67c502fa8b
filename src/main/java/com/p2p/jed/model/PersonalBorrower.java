/*
 * Serializable, read-only profile of a personal borrower. Several facts are coded as ints: gender
 * is 1 or 2, and the house, house-loan, car and car-loan flags use 1 for yes and 0 for no. Age and
 * yearly income stay strings, while marital status is an enum.
 */
package com.p2p.jed.model;

import java.io.Serializable;

/**
 * 个人借款人信息
 */
public class PersonalBorrower implements Serializable {

	private String nickName;
	// 性别:1.男,2.女
	private int gender;
	private String age;
	// 学历
	private String educationalBackground;
	private Enums.MaritalStatus maritalStatus;
	// 所在行业
	private String companyCategory;
	// 职位
	private String position;
	private String liveCity;
	/**
	 * Whole years worked, kept as an int, unlike age and income.
	 */
	private int workingYears;
	private String yearIncome;
	// 以下为 1.有,0.没有
	private int hasHouse;
	private int hasHouseLoan;
	private int hasCar;
	private int hasCarloan;

	public String getNickName() {
		return nickName;
	}

	public int getGender() {
		return gender;
	}

	public String getAge() {
		return age;
	}

	public String getEducationalBackground() {
		return educationalBackground;
	}

	public Enums.MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public String getCompanyCategory() {
		return companyCategory;
	}

	public String getPosition() {
		return position;
	}

	public String getLiveCity() {
		return liveCity;
	}

	public int getWorkingYears() {
		return workingYears;
	}

	public String getYearIncome() {
		return yearIncome;
	}

	public int getHasHouse() {
		return hasHouse;
	}

	public int getHasHouseLoan() {
		return hasHouseLoan;
	}

	public int getHasCar() {
		return hasCar;
	}

	public int getHasCarloan() {
		return hasCarloan;
	}
}
