/*
 * Holds one face-to-face payment order as plain mutable fields with getters and setters: the pay
 * record id, deal number, amount, status text, and the store's id and name. Nothing is validated
 * or derived, and each setter simply overwrites its field.
 */
package com.lanreno.dd.bean;

public class FaceToFaceOrderBean {

	int payRecordId;
	String dealNumber;
	/**
	 * The amount is a double, so decimal sums are held as binary approximations.
	 */
	double money;
	String statusDesc;
	int storeId;
	String storeName;

	public int getPayRecordId() {
		return payRecordId;
	}

	public void setPayRecordId(int payRecordId) {
		this.payRecordId = payRecordId;
	}

	public String getDealNumber() {
		return dealNumber;
	}

	public void setDealNumber(String dealNumber) {
		this.dealNumber = dealNumber;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public int getStoreId() {
		return storeId;
	}

	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

}
