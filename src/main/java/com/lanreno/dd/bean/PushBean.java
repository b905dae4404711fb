/*
 * Read-only content of one pass-through push message: a type code, alert text and the store, user
 * and pay-record ids it refers to.
 */
package com.lanreno.dd.bean;

/**
 * 个推透传消息的内容
 */
public class PushBean {
	private int type;
	private String alert;
	private int storeId;
	private int userId;
	private int payRecordId;

	public int getType() {
		return type;
	}

	public String getAlert() {
		return alert;
	}

	public int getStoreId() {
		return storeId;
	}

	public int getUserId() {
		return userId;
	}

	public int getPayRecordId() {
		return payRecordId;
	}
}
