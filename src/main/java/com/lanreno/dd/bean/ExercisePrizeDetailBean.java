/*
 * Read-only details of one activity prize, covering its redemption number, face value, validity,
 * issuing store and the limits on using it. Unlike ExercisePrizeBean, it is not Serializable.
 */
package com.lanreno.dd.bean;

/**
 * 活动奖品详情，type 1礼券 2证书
 */
public class ExercisePrizeDetailBean {
	private int type;
	private int status;// 0未使用
	private String idNumber;// 兑奖号
	private String name;
	private String image;
	private double value;
	private String endTimeText;
	private String description;
	private int storeId;
	private String storeName;
	private String activityName;
	private String typeName;
	private int maxCount;// 一次可用张数
	private double minMoney;// 最低消费
	private String goodsName;// 限用商品
	private int isSingle;// 0可与其他礼券同用

	public int getType() {
		return type;
	}
	public int getStatus() {
		return status;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public String getName() {
		return name;
	}
	public String getImage() {
		return image;
	}
	public double getValue() {
		return value;
	}
	public String getEndTimeText() {
		return endTimeText;
	}
	public String getDescription() {
		return description;
	}
	public int getStoreId() {
		return storeId;
	}
	public String getStoreName() {
		return storeName;
	}
	public String getActivityName() {
		return activityName;
	}
	public String getTypeName() {
		return typeName;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public double getMinMoney() {
		return minMoney;
	}
	public String getGoodsName() {
		return goodsName;
	}
	/**
	 * Returns the raw int flag: 0 allows combining with other vouchers. This matches
	 * ExercisePrizeBean, where 1 forbids it.
	 */
	public int getIsSingle() {
		return isSingle;
	}
}
