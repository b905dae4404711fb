/*
 * Holds the user's withdrawal accounts, with separate Alipay and bank card fields that may each be
 * empty. It implements Serializable, so an instance can be written with Java serialization, for
 * example into a Bundle.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/** The user's withdraw accounts (userWithdrawInfo): an Alipay account and/or a bank card. */
public class WithdrawMethodBean implements Serializable {

	/**
	 * Changing this id stops earlier serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;

	String alipayCard;
	String alipayUser;
	String bankCard;
	String bankUser;
	String bankName;

	public String getAlipayCard() {
		return alipayCard;
	}

	public String getAlipayUser() {
		return alipayUser;
	}

	public String getBankCard() {
		return bankCard;
	}

	public String getBankUser() {
		return bankUser;
	}

	public String getBankName() {
		return bankName;
	}
}
