/*
 * Carries six independent yes/no labels for a goods item: group buy, promotion, special offer,
 * new, hot and local specialty. Each stays false until its setter is called.
 */
package com.lanreno.dd.bean;

public class GoodsLable {
	private boolean hasGroupOn = false;//团购商品
	private boolean isPrefer = false;//促销商品
	private boolean isSpecial = false;//特惠商品
	private boolean isNewGoods = false;//新品
	private boolean isHot = false;//热销商品
	private boolean isLocalGoods = false;//地方特产
	/**
	 * Unlike the other getters, this one has no is or get prefix and has the same name as the
	 * field it returns.
	 */
	public boolean hasGroupOn(){
		return hasGroupOn;
	}
	public void setHasGroupOn(boolean hasGroupOn){
		this.hasGroupOn = hasGroupOn;
	}
	public boolean isPrefer() {
		return isPrefer;
	}
	public void setPrefer(boolean isPrefer) {
		this.isPrefer = isPrefer;
	}
	public boolean isSpecial() {
		return isSpecial;
	}
	public void setSpecial(boolean isSpecial) {
		this.isSpecial = isSpecial;
	}
	public boolean isNewGoods() {
		return isNewGoods;
	}
	public void setNewGoods(boolean isNewGoods) {
		this.isNewGoods = isNewGoods;
	}
	public boolean isHot() {
		return isHot;
	}
	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}
	public boolean isLocalGoods() {
		return isLocalGoods;
	}
	public void setLocalGoods(boolean isLocalGoods) {
		this.isLocalGoods = isLocalGoods;
	}
}
