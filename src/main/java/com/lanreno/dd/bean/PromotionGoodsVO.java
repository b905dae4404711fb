/*
 * Extends a goods record with promotion data and a countdown that shrinks with the time elapsed
 * since the object was created.
 */
package com.lanreno.dd.bean;

import android.os.SystemClock;

public class PromotionGoodsVO extends GoodsVO{

	private Integer id;
	private long remainTime;//剩余时间（秒），随时间递减
	private long timeStamp;
	private Integer manCount;//满数量
	private String saleDescription;//第二件一折等销售描述
	
	public PromotionGoodsVO(){
		super();
		// elapsedRealtime is monotonic and keeps counting through deep sleep, so wall-clock
		// changes do not shift the countdown.
		this.timeStamp = SystemClock.elapsedRealtime();
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public long getRemainTime() {
		long nowStamp = SystemClock.elapsedRealtime();
		// Counts whole seconds since construction, truncated. If remainTime is set to 120 and read
		// 45.9 s after construction, costS is 45 and 75 is returned; the result goes negative
		// after expiry.
		long costS = (nowStamp - this.timeStamp)/1000;
		return remainTime-costS;
	}
	public void setRemainTime(long remainTime) {
		this.remainTime = remainTime;
	}
	public Integer getManCount() {
		return manCount;
	}
	public void setManCount(Integer manCount) {
		this.manCount = manCount;
	}

	public String getSaleDescription() {
		return saleDescription;
	}

	public void setSaleDescription(String saleDescription) {
		this.saleDescription = saleDescription;
	}
}
