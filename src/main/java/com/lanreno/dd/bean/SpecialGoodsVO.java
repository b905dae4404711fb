/*
 * Extends GoodsVO with the special offer's own id, description, daily start and end times and the
 * member grade it requires.
 */
package com.lanreno.dd.bean;

/**
 * 特价商品：每天startTime到endTime（如"930"即9:30）开抢，会员等级达到grade才能购买
 */
public class SpecialGoodsVO extends GoodsVO {
	private Integer id;
	private String description;
	/**
	 * Both times are plain strings, so any parsing into hours and minutes or comparison with the
	 * clock happens outside this class.
	 */
	private String startTime;
	private String endTime;
	private Integer grade;

	public Integer getId() {
		return id;
	}
	public String getDescription() {
		return description;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public Integer getGrade() {
		return grade;
	}
}
