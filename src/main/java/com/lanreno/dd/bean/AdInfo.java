/*
 * Holds one home-page ad: its image path and the id of the store the ad points to.
 */
package com.lanreno.dd.bean;

/**
 * 首页广告：图片路径和点击后打开的商店id
 */
public class AdInfo {
	private String image;
	private String storeId;

	public String getImage() {
		return image;
	}
	public String getStoreId() {
		return storeId;
	}
}
