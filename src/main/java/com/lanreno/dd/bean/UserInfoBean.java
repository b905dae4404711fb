/*
 * Read-only name, phone and head image of one user; the head image is read through getHeadeImage.
 */
package com.lanreno.dd.bean;

/** Basic info of a user looked up by phone (getUserInfoByPhone). */
public class UserInfoBean {

	String username;
	String phone;
	String headImage;

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public String getHeadeImage() {
		return headImage;
	}
}
