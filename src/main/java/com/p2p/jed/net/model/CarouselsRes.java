/*
 * Response carrying the carousel slides; getList returns null when the field was never set.
 */
package com.p2p.jed.net.model;

import com.p2p.jed.model.Carousel;

import java.util.List;

/**
 * 轮播图列表
 */
public class CarouselsRes extends BaseRes {
	private List<Carousel> list;

	public List<Carousel> getList() {
		return list;
	}
}
