/*
 * A ViewPager whose swiping can be switched off with setScrollable. When that flag is false, both
 * touch hooks return false. The pager then neither intercepts nor consumes gestures, and touches
 * still reach its children.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager控制ViewPager禁止滑动
 *
 */
public class DDViewPager extends ViewPager {

	private boolean mIsScrollable = true;
	public DDViewPager(Context context) {
		super(context);
	}

	public DDViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsScrollable) {
			// Returning false here means the pager does not consume the touch.
			return false;
		}else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mIsScrollable) {
			return false;
		}else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	public boolean isScrollable() {
		return mIsScrollable;
	}

	/**
	 * 设置是否可以滑动
	 * @param isScrollable 
	 */

	public void setScrollable(boolean isScrollable) {
		this.mIsScrollable = isScrollable;
	}


}
