/*
 * Read-only quiz category: id, name, remaining question total, reward amount and the points it
 * costs.
 */
package com.lanreno.dd.bean;

/**
 * 抢答类型
 */
public class QuestionType {
	private int id;
	private String name;
	private int total;// 剩余题数
	private double reward;// 金额
	private double integral;// 消耗积分

	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getTotal() {
		return total;
	}
	public double getReward() {
		return reward;
	}
	public double getIntegral() {
		return integral;
	}
	/** 下拉框显示类型名 */
	@Override
	public String toString() {
		// Only the name is returned, so a spinner entry shows nothing of the counts or amounts.
		return name;
	}
}
