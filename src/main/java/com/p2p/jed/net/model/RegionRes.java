/*
 * Response wrapping a list of Region items, which the getter returns as stored.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Region;

import java.util.List;

/**
 * 某一上级地区下的地区列表
 */
public class RegionRes extends BaseRes {
	private List<Region> regions;

	public List<Region> getRegions() {
		return regions;
	}
}
