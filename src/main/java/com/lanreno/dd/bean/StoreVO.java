/*
 * Extends StoreLable with one store's details: identity, images, contact data, distance, ratings,
 * money settings, visit count and coordinates. Only the id can be changed through a setter;
 * everything else is read through getters.
 */
package com.lanreno.dd.bean;

/**
 * 商店。grade为商店等级，earnestMoney为保证金，integralValue为积分返还百分比，
 * sendMoney为配送费。
 */
public class StoreVO extends StoreLable {
	/**
	 * If instances are ever serialized, keep this value unchanged when fields change so earlier
	 * serialized data can still be read back.
	 */
	private static final long serialVersionUID = 2204365018826735517L;

	private Integer id;
	private String name;
	private String mainImage;
	/**
	 * getStoreImages hands out this array itself, so a caller that changes its elements changes
	 * the store's images.
	 */
	private String[] storeImages;
	private String introduction;
	private String phone;
	private String address;
	/**
	 * The boxed Double fields can be null when a value is absent, and unboxing a null into a
	 * double throws NullPointerException.
	 */
	private Double distance;
	private Double grade;
	private Double earnestMoney;
	private Double integralValue;
	private int visitisCount;
	private Double sendMoney;
	/**
	 * Latitude and longitude are primitives, so an absent position reads as 0 rather than null.
	 */
	private double latitude;
	private double longitude;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public String getMainImage() {
		return mainImage;
	}
	public String[] getStoreImages() {
		return storeImages;
	}
	public String getIntroduction() {
		return introduction;
	}
	public String getPhone() {
		return phone;
	}
	public String getAddress() {
		return address;
	}
	public Double getDistance() {
		return distance;
	}
	public Double getGrade() {
		return grade;
	}
	public Double getEarnestMoney() {
		return earnestMoney;
	}
	public Double getIntegralValue() {
		return integralValue;
	}
	public int getVisitisCount() {
		return visitisCount;
	}
	public Double getSendMoney() {
		return sendMoney;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
}
