/*
 * Lazily created singleton that holds every registered Activity, so that clearStack can finish
 * them all at once.
 */
package com.lanreno.dd.cache;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/*
 * Activity缓存对象
 * 1.单例设计模式,懒汉
 * 2.用来缓存存在的Activity的实例.
 * 3.用来管理和销毁Activity的实例.
 * 
 */
public class ActivityStackCache {
	
	private Set<Activity> mActivityStack = new HashSet<Activity>();
	
	private static ActivityStackCache sCache;
	
	private ActivityStackCache(){
		
	}
	
	public static ActivityStackCache getInstance(){
		if (sCache == null) sCache = new ActivityStackCache();
		return sCache;
	}
	
	public void clearStack(){
		for(Activity ac : mActivityStack) {
			// Activities already finishing are skipped, and the set is emptied afterwards so the
			// finished ones are no longer held.
			if(!ac.isFinishing()){
				ac.finish();
			}
		}
		mActivityStack.clear();
	}
	
	public void add(Activity ac){
		mActivityStack.add(ac);
	}
}
