/*
 * Serializable newsflash item holding its id, title, content, image, formatted time, and the
 * poster's username and head image.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/**
 * 快讯
 */
public class NewsFlashBean implements Serializable {

	/**
	 * Kept fixed so that a serialized copy still reads back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;
	private String image;
	private String timeText;
	private String username;
	private String headImage;

	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getImage() {
		return image;
	}
	public String getTimeText() {
		return timeText;
	}
	public String getUsername() {
		return username;
	}
	public String getHeadImage() {
		return headImage;
	}
}
