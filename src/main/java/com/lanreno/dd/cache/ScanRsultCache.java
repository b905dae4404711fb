/*
 * Lazily created singleton that holds a map from string keys to string lists, tied to an id;
 * asking for a different id empties the map.
 */
package com.lanreno.dd.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanRsultCache {
	private static ScanRsultCache sInstance;
	private String mId;

	private ScanRsultCache(String id) {
		mId = id;
	}

	public static ScanRsultCache getInstance(String id) {
		if (sInstance == null) {
			sInstance = new ScanRsultCache(id);
		} else {
			if (sInstance.mId == null || !sInstance.mId.equals(id)) {
				sInstance.mId = id;
				sInstance.mParams.clear();
			}
		}
		return sInstance;
	}
	
	private Map<String, List<String>> mParams = new HashMap<String, List<String>>();
	
	public Map<String, List<String>> getParams(){
		return mParams;
	}
	
	/**
	 * This replaces the map reference outright, and a later id change clears whatever map was set
	 * here.
	 */
	public void setParams(Map<String, List<String>> params){
		mParams = params;
	}
}
