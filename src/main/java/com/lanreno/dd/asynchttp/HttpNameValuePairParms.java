/*
 * Collects form fields as ordered name-value pairs, converting each value with toString, for
 * AsyncHttpTask's form POST.
 */
package com.lanreno.dd.asynchttp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpNameValuePairParms {
	//默认采用list方式存储
	public List<BasicNameValuePair> pairs =null;
	
	public HttpNameValuePairParms(){
		pairs=new ArrayList<BasicNameValuePair>();
	}
	
	public void add(String key,Object value){
		// Keys may repeat; each call appends another pair.
		pairs.add(new BasicNameValuePair(key, value.toString()));
	}
}
