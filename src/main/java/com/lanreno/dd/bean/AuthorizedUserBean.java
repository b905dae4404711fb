/*
 * Carries one granted user's name, phone, header image and grant time, exposed through getters
 * only; nothing here sets the fields.
 */
package com.lanreno.dd.bean;

/** A user granted to act for a store (getGrantUserList). */
public class AuthorizedUserBean {

	String userName;
	String userPhone;
	String userHeader;
	String grantTime;

	public String getUserName() {
		return userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserHeader() {
		return userHeader;
	}

	public String getGrantTime() {
		return grantTime;
	}
}
