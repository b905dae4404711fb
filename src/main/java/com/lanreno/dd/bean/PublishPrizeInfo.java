/*
 * Read-only pair of a prize winner's phone and prize name; the class defines no setters.
 */
package com.lanreno.dd.bean;

/**
 * 摇一摇中奖公示：中奖人手机号和奖品名称
 */
public class PublishPrizeInfo {
	private String phone;
	private String name;

	public String getPhone() {
		return phone;
	}
	public String getName() {
		return name;
	}
}
