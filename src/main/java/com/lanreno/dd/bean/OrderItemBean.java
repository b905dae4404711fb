/*
 * Mutable, Serializable order line that uses one shape for several kinds of item. It has goods
 * fields, the group-buy deposit and current price, and the image and address of a store paid face
 * to face. Fields that do not apply to a kind stay at 0 or null unless set. Every getter and
 * setter passes its value straight through with no checks.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/**
 * 订单中的一项：普通商品、特价商品、团购或当面支付的店铺
 */
public class OrderItemBean implements Serializable {

	/**
	 * Kept fixed so that an order line serialized into an extra still reads back while the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private int goodsId;
	private String goodsName;
	private String goodsMainImg;
	private double price;
	private double goodsPrice;
	/**
	 * setCount performs no bounds check, so 0 or a negative count is stored exactly as given.
	 */
	private int count;
	/**
	 * Kept as text and never parsed here, unlike the remainTime seconds in GroupOnGoodsVO.
	 */
	private String endTime;
	private String name;
	private double deposit;// 团购定金
	private double nowPrice;// 团购当前价
	/**
	 * mainImage and address describe the store, while goodsMainImg is the goods picture; the two
	 * image fields are separate.
	 */
	private String mainImage;// 当面支付店铺图片
	private String address;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}
	public String getGoodsMainImg() {
		return goodsMainImg;
	}
	public void setGoodsMainImg(String goodsMainImg) {
		this.goodsMainImg = goodsMainImg;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public double getGoodsPrice() {
		return goodsPrice;
	}
	public void setGoodsPrice(double goodsPrice) {
		this.goodsPrice = goodsPrice;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public double getDeposit() {
		return deposit;
	}
	public void setDeposit(double deposit) {
		this.deposit = deposit;
	}
	public double getNowPrice() {
		return nowPrice;
	}
	public void setNowPrice(double nowPrice) {
		this.nowPrice = nowPrice;
	}
	public String getMainImage() {
		return mainImage;
	}
	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
