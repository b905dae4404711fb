/*
 * Builds one Apache MultipartEntity: add turns each value into a UTF-8 text part via toString,
 * addFile attaches a file part by path, and pairs is handed to the HTTP layer.
 */
package com.lanreno.dd.asynchttp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpMultipartEntity {
	
public 	MultipartEntity pairs =null;
	
	public HttpMultipartEntity(){
		pairs=new MultipartEntity();
	}
	
	public void add(String key,Object value){
		try {
			// A null value throws NullPointerException from toString.
			pairs.addPart(key, new StringBody(value.toString(), Charset.forName("utf-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void addFile(String key,String file){
		FileBody bin = new FileBody(new File(file));
		this.pairs.addPart(key, bin);//添加参数的一个属性
	}
}
