/*
 * Holds one product comment as read-only data: the commenter's header image, name and level, a
 * time string, a grade, the text and a reply. Only getters are defined, so the class itself never
 * writes any of these fields.
 */
package com.lanreno.dd.bean;

/**
 * 一条评论
 */
public class ProductCommentDetailBean {

	private String userHeader;
	private String userName;
	private int userLevel;
	private String time;
	private int grade;
	/**
	 * Pictures are four separate fields rather than a list, so one comment carries at most four
	 * images, and an unused slot is simply null.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	private String commentContent;
	private String reply;

	public String getUserHeader() {
		return userHeader;
	}
	public String getUserName() {
		return userName;
	}
	public int getUserLevel() {
		return userLevel;
	}
	public String getTime() {
		return time;
	}
	public int getGrade() {
		return grade;
	}
	public String getImage1() {
		return image1;
	}
	public String getImage2() {
		return image2;
	}
	public String getImage3() {
		return image3;
	}
	public String getImage4() {
		return image4;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public String getReply() {
		return reply;
	}
}
