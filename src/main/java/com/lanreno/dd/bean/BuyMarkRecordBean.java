/*
 * Records one points purchase with the points gained (integral), the coins spent (coin) and the
 * time as preformatted text.
 */
package com.lanreno.dd.bean;

/** One purchase of points with coins (buyPointsList). */
public class BuyMarkRecordBean {

	double integral;
	double coin;
	String timeText;

	public double getIntegral() {
		return integral;
	}

	public double getCoin() {
		return coin;
	}

	public String getTimeText() {
		return timeText;
	}
}
