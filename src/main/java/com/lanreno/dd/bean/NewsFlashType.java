/*
 * Newsflash category with id, name, item count, image and the points for posting. toString returns
 * name, so a dropdown that calls it shows the name.
 */
package com.lanreno.dd.bean;

/**
 * 快讯类型
 */
public class NewsFlashType {
	private int id;
	private String name;
	private int total;// 快讯条数
	private String image;
	private int integral;// 发布奖励积分

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getTotal() {
		return total;
	}
	public String getImage() {
		return image;
	}
	public int getIntegral() {
		return integral;
	}
	/** 下拉框显示类型名 */
	@Override
	public String toString() {
		return name;
	}
}
