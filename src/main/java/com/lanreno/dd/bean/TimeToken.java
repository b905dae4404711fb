package com.lanreno.dd.bean;

import java.io.Serializable;

/**
 * Fields are package-private, so classes in com.lanreno.dd.bean can reach them without the getters.
 * None is transient, so all three are serialized.
 */
public class TimeToken implements Serializable{

	private static final long serialVersionUID = 8737888363871335438L;

	String timingToken;
	String privateKey;
	String payPwd;
	public String getTimingToken() {
		return timingToken;
	}
	public void setTimingToken(String timingToken) {
		this.timingToken = timingToken;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
	public String getPayPwd() {
		return payPwd;
	}
	public void setPayPwd(String payPwd) {
		this.payPwd = payPwd;
	}
	
}
