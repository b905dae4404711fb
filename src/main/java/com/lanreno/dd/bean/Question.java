/*
 * Holds one quiz question with its title, reward, remaining answer count, image, content and
 * option list. The type parameter T fixes the element type of the option list, and the nested
 * Option class is a ready element type carrying one description string.
 */
package com.lanreno.dd.bean;

import java.util.List;

/**
 * 抢答题目，options为选项A-D
 */
public class Question<T> {
	private int id;
	private String title;
	private double reward;// 赏金
	private int remainCount;// 剩余可答人数
	private String image;
	private String content;
	private List<T> options;

	/** 选项 */
	public static class Option {
		/**
		 * A public field with no accessor, so code that reads or fills an option uses it directly.
		 */
		public String description;
	}

	public int getId() {
		return id;
	}
	/**
	 * The id is the only field with a setter; every other field is read-only from outside.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public double getReward() {
		return reward;
	}
	public int getRemainCount() {
		return remainCount;
	}
	public String getImage() {
		return image;
	}
	public String getContent() {
		return content;
	}
	public List<T> getOptions() {
		return options;
	}
}
