/*
 * Pairs a store id with its name. Unlike most of the beans here it has setters, so it can be built
 * and changed in code.
 */
package com.lanreno.dd.bean;

/** A store the user owns (getMyStores). */
public class MyStoreBean {

	int storeId;
	String storeName;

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
