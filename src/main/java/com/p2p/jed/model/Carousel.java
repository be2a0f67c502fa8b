/*
 * Read-only holder of one slide's image address and its link target.
 */
package com.p2p.jed.model;

/**
 * 首页轮播图
 */
public class Carousel {
	// 图片地址
	private String url;
	// 点击后打开的网页
	private String jumpurl;

	public String getUrl() {
		return url;
	}

	public String getJumpurl() {
		return jumpurl;
	}
}
