/*
 * Serializable summary of one ticket a store issues. It holds the display fields, the start and
 * end times as text, the status, how many were sent and how many consumed, and the usage limits.
 * All fields are read through getters only.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/** A prize (ticket) a store gives out, with its counts (getTicketsInfo); status -1 is expired. */
public class PrizeInThisStoreBean implements Serializable {

	/**
	 * Kept fixed so that a serialized copy still reads back while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	String image;
	String name;
	double value;
	String typeName;
	String startTimeText;
	String endTimeText;
	int status;
	String description;
	/**
	 * sendCount and consumedCount are stored separately, and nothing here keeps the consumed count
	 * at or below the sent count.
	 */
	int sendCount;
	int consumedCount;
	int maxCount;
	/**
	 * Spelled minmoney in lower case, unlike minMoney in the other prize beans, and its getter
	 * keeps the same spelling.
	 */
	double minmoney;
	String goodsName;
	int isSingle;

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public double getValue() {
		return value;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getStartTimeText() {
		return startTimeText;
	}

	public String getEndTimeText() {
		return endTimeText;
	}

	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}

	public int getSendCount() {
		return sendCount;
	}

	public int getConsumedCount() {
		return consumedCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public double getMinmoney() {
		return minmoney;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public int getIsSingle() {
		return isSingle;
	}
}
