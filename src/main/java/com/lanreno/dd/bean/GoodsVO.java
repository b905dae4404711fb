/*
 * One goods item with its images, prices, sales, score, distance and store, plus the ids linking
 * it to a promotion, special offer or group buy. It builds on GoodsLable and is in turn extended
 * by GroupOnGoodsVO, which adds group-buy fields. All values are read through getters only.
 */
package com.lanreno.dd.bean;

/**
 * 商品。促销、特价、团购商品在此之上各有自己的id；preferId、specialId、groupOnId指向该商品参与的
 * 促销、特价、团购。price为优惠价，goodsPrice为原价。
 */
public class GoodsVO extends GoodsLable {
	private int goodsId;
	private String goodsName;
	private String goodsMainImg;
	private String[] goodsImages;
	private String goodsDescription;
	/**
	 * goodsPrice, price, sellCount and distance are boxed, so an absent value is null. Unboxing
	 * such a value into a primitive throws a NullPointerException.
	 */
	private Double goodsPrice;
	private Double price;
	private Integer sellCount;
	private double totalScore;
	private Double distance;
	private int storeId;
	private String storeName;
	private String storeAddress;
	/**
	 * Unlike the boxed fields, these ids are plain ints, so they are 0 when never set.
	 */
	private int preferId;
	private int specialId;
	private int groupOnId;

	public int getGoodsId() {
		return goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public String getGoodsMainImg() {
		return goodsMainImg;
	}
	public String[] getGoodsImages() {
		return goodsImages;
	}
	public String getGoodsDescription() {
		return goodsDescription;
	}
	public Double getGoodsPrice() {
		return goodsPrice;
	}
	public Double getPrice() {
		return price;
	}
	public Integer getSellCount() {
		return sellCount;
	}
	public double getTotalScore() {
		return totalScore;
	}
	public Double getDistance() {
		return distance;
	}
	public int getStoreId() {
		return storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getStoreAddress() {
		return storeAddress;
	}
	public int getPreferId() {
		return preferId;
	}
	public int getSpecialId() {
		return specialId;
	}
	public int getGroupOnId() {
		return groupOnId;
	}
}
