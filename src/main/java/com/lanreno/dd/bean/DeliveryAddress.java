/*
 * Serializable, so an address can travel as an Intent extra. It holds the id, consignee, phone,
 * address and postcode, with getters only.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/**
 * 收货地址
 */
public class DeliveryAddress implements Serializable {

	/**
	 * Kept fixed so that serialized copies still read back as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;// 收货人
	private String phone;
	private String address;
	private String postCode;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getPostCode() {
		return postCode;
	}
}
