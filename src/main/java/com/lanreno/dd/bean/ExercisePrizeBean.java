/*
 * Serializable record of one prize or voucher the user holds. Besides its face value and validity,
 * it carries the rules for using it: minimum spend, restricted goods, how many may be used at
 * once, and whether it can be combined with other vouchers. All fields are read through getters,
 * and nothing here changes them.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/**
 * 用户的奖品/代金券（我的奖品、下单时选用的代金券）
 */
public class ExercisePrizeBean implements Serializable {

	/**
	 * Kept fixed so that a copy passed between screens still reads back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;// 用户奖品id
	private int ticketId;// 券id，同一种券的多张相同
	private String name;
	private String image;
	private double value;// 面值
	private String activityName;// 来源活动
	private String idNumber;// 编号
	private String typeName;
	private int status;// 0可用
	private String statusName;
	private String endTimeText;// 有效期
	private int storeId;// 发行店铺
	private int isSingle;// 1不能与其他券一起使用
	private double minMoney;// 最低消费
	private int goodsId;// 限定商品，0不限
	private String goodsName;
	private int maxCount;// 一次最多使用张数，0不限

	public int getId() {
		return id;
	}
	public int getTicketId() {
		return ticketId;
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
	public String getActivityName() {
		return activityName;
	}
	public String getIdNumber() {
		return idNumber;
	}
	public String getTypeName() {
		return typeName;
	}
	public int getStatus() {
		return status;
	}
	public String getStatusName() {
		return statusName;
	}
	public String getEndTimeText() {
		return endTimeText;
	}
	public int getStoreId() {
		return storeId;
	}
	/**
	 * Despite the "is" prefix, this returns the int flag as stored, so a check must compare it
	 * with 1 rather than treat it as a boolean.
	 */
	public int isSingle() {
		return isSingle;
	}
	public double getMinMoney() {
		return minMoney;
	}
	public int getGoodsId() {
		return goodsId;
	}
	public String getGoodsName() {
		return goodsName;
	}
	public int getMaxCount() {
		return maxCount;
	}
}
