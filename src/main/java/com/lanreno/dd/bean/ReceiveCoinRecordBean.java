/*
 * Read-only record of coins a friend gave: the giver's name, phone and head image, the amount, a
 * message and a ready-made time text.
 */
package com.lanreno.dd.bean;

/** Coins a friend gave to this user (findGotCoinList). */
public class ReceiveCoinRecordBean {

	/**
	 * These fields are package-private, so other classes in com.lanreno.dd.bean can read and write
	 * them directly.
	 */
	String giveUsername;
	String givePhone;
	String giveHeadImage;
	double coin;
	String message;
	String timeText;

	public String getGiveUsername() {
		return giveUsername;
	}

	public String getGivePhone() {
		return givePhone;
	}

	public String getGiveHeadImage() {
		return giveHeadImage;
	}

	public double getCoin() {
		return coin;
	}

	public String getMessage() {
		return message;
	}

	public String getTimeText() {
		return timeText;
	}
}
