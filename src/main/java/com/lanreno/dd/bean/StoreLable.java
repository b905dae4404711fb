/*
 * Carries eight boolean labels for a store, all false by default. It is Serializable with a fixed
 * serialVersionUID, so stored or passed instances keep matching the class.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

public class StoreLable implements Serializable {
	private static final long serialVersionUID = 4473742859099751053L;
	
	private boolean isBrank=false;
	/**
	 * This is a boolean flag, unlike the int isSend in OrderRecordBean.
	 */
	private boolean isSend=false;
	private boolean hasLocalGoods=false;
	private boolean isHot=false;
	private boolean hasGroupOn=false;
	private boolean hasSpecial=false;
	private boolean hasPromotion=false;
	private boolean isNew=false;
	
	/**
	 * Accessor names are mixed: the is-flags use getIs getters and setIs setters, while the
	 * has-flags use isHas getters and setHas setters.
	 */
	public void setIsBrank(boolean isBrank) {
		this.isBrank = isBrank;
	}
	
	public boolean getIsBrank(){
		return isBrank;
	}
	
	public boolean getIsNew(){
		return isNew;
	}
	public void setIsNew(boolean isNew){
		this.isNew = isNew;
	}
	
	public boolean getIsSend(){
		return isSend;
	}
	
	public void setIsSend(boolean isSend){
		this.isSend =isSend;
	}
	public boolean isHasLocalGoods() {
		return hasLocalGoods;
	}
	public void setHasLocalGoods(boolean hasLocalGoods) {
		this.hasLocalGoods = hasLocalGoods;
	}
	public boolean getIsHot() {
		return isHot;
	}
	public void setIsHot(boolean isHot) {
		this.isHot = isHot;
	}
	public boolean isHasGroupOn() {
		return hasGroupOn;
	}
	public void setHasGroupOn(boolean hasGroupOn) {
		this.hasGroupOn = hasGroupOn;
	}

	public boolean isHasSpecial() {
		return hasSpecial;
	}

	public void setHasSpecial(boolean hasSpecial) {
		this.hasSpecial = hasSpecial;
	}

	public boolean isHasPromotion() {
		return hasPromotion;
	}

	public void setHasPromotion(boolean hasPromotion) {
		this.hasPromotion = hasPromotion;
	}
	
}
