/*
 * Each map holds one transfer's fields by key, with every value kept as a string.
 */
package com.p2p.jed.net.model;

import java.util.List;
import java.util.Map;

/**
 * 债权转让列表，每条转让为一组键值
 */
public class AssignsRes extends BaseRes {
	private List<Map<String, String>> mapList;

	public List<Map<String, String>> getMapList() {
		return mapList;
	}
}
