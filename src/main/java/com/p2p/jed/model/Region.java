/*
 * Read-only region record. Level and codes are strings, so checks against "1" or "2" need equals
 * rather than ==.
 */
package com.p2p.jed.model;

/**
 * 地区：省（currentLevel "1"）或市（"2"，parentCode 为所属省的编码）
 */
public class Region {
	private String code;
	private String name;
	private String parentCode;
	private String currentLevel;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getCurrentLevel() {
		return currentLevel;
	}
}
