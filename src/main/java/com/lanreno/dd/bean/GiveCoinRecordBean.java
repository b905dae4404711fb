/*
 * Holds the getUsername, getPhone and getHeadImage fields together with coin, integral, message
 * and timeText for one record. Each getter is "get" plus the field name, which gives names such as
 * getGetUsername.
 */
package com.lanreno.dd.bean;

/** Coins this user gave to a friend (findGivenCoinList). */
public class GiveCoinRecordBean {

	String getUsername;
	String getPhone;
	String getHeadImage;
	double coin;
	double integral;
	String message;
	String timeText;

	public String getGetUsername() {
		return getUsername;
	}

	public String getGetPhone() {
		return getPhone;
	}

	public String getGetHeadImage() {
		return getHeadImage;
	}

	public double getCoin() {
		return coin;
	}

	public double getIntegral() {
		return integral;
	}

	public String getMessage() {
		return message;
	}

	public String getTimeText() {
		return timeText;
	}
}
