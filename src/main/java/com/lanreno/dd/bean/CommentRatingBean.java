/*
 * Rating summary with the average score, the number of raters, and the count at each star level
 * from five down to one. Getters only; nothing here sets the fields.
 */
package com.lanreno.dd.bean;

/**
 * 评论统计：平均分、评价人数和各星级人数
 */
public class CommentRatingBean {

	private double totalScore;
	private int totalUsers;
	private int five;
	private int four;
	private int three;
	private int two;
	private int one;

	public double getTotalScore() {
		return totalScore;
	}
	public int getTotalUsers() {
		return totalUsers;
	}
	public int getFive() {
		return five;
	}
	public int getFour() {
		return four;
	}
	public int getThree() {
		return three;
	}
	public int getTwo() {
		return two;
	}
	public int getOne() {
		return one;
	}
}
