/*
 * Same shape as MyDispatchBean, here for one quick-answer post the user published: image, title,
 * content, type name, formatted time and review status text.
 */
package com.lanreno.dd.bean;

/**
 * 我发布的抢答，statusName为审核状态
 */
public class MyRaceAnswerBean {
	private String image;
	private String title;
	private String content;
	private String typeName;
	private String timeText;
	private String statusName;

	public String getImage() {
		return image;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getTimeText() {
		return timeText;
	}
	public String getStatusName() {
		return statusName;
	}
}
