/*
 * Holds one item of the user's information: a title stored in name, its formatted time and its
 * content.
 */
package com.lanreno.dd.bean;

/**
 * 我的资讯
 */
public class MyInfoBean {

	private String name;// 标题
	private String timeText;
	private String content;

	public String getName() {
		return name;
	}

	public String getTimeText() {
		return timeText;
	}

	public String getContent() {
		return content;
	}
}
