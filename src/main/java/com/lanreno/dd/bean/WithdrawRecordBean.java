/*
 * Read-only record of one withdrawal: amount, account type, the card used, time and status name.
 */
package com.lanreno.dd.bean;

/** One withdrawal (userWithdrawRecords); type 1 Alipay, 2 bank card; consumeTime in ms. */
public class WithdrawRecordBean {

	double cash;
	int type;
	String alipayCard;
	String bankCard;
	/**
	 * timeText is a ready-made string kept beside this raw millisecond value, so display code need
	 * not format the time itself.
	 */
	long consumeTime;
	String timeText;
	String statusName;

	public double getCash() {
		return cash;
	}

	public int getType() {
		return type;
	}

	public String getAlipayCard() {
		return alipayCard;
	}

	public String getBankCard() {
		return bankCard;
	}

	public long getConsumeTime() {
		return consumeTime;
	}

	public String getTimeText() {
		return timeText;
	}

	public String getStatusName() {
		return statusName;
	}
}
