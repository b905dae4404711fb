/*
 * Holds one order message entry: a status code, description text and a time string.
 */
package com.lanreno.dd.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and edits to
 * the class change it.
 */
public class OrderRecordMessage implements Serializable{
	
	int payStatus;
	String statusDesc;
	String typeTime;
	
	public int getPayStatus() {
		return payStatus;
	}
	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	public String getTypeTime() {
		return typeTime;
	}
	public void setTypeTime(String typeTime) {
		this.typeTime = typeTime;
	}

}
