/*
 * Extends GoodsVO with the group-buy fields: its own id, the price range, the current and target
 * buyer counts, the time left and the deposit.
 */
package com.lanreno.dd.bean;

/**
 * 团购商品：参团人数从0到endCount，价格从beginPrice降到endPrice；下单先付定金deposit。
 * name为团购所在商店的名称。
 */
public class GroupOnGoodsVO extends GoodsVO {
	/**
	 * Boxed, so a missing id is null rather than 0.
	 */
	private Integer id;
	private String name;
	private String description;
	private Double beginPrice;
	private Double endPrice;
	private int nowCount;
	private int endCount;
	private long remainTime;//剩余时间（秒）
	private Double deposit;

	public Integer getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
	public Double getBeginPrice() {
		return beginPrice;
	}
	public Double getEndPrice() {
		return endPrice;
	}
	public int getNowCount() {
		return nowCount;
	}
	public int getEndCount() {
		return endCount;
	}
	public long getRemainTime() {
		return remainTime;
	}
	public Double getDeposit() {
		return deposit;
	}
}
