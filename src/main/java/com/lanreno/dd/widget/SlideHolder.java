/*
 * Hides the last child view once inflation finishes and slides it horizontally in or out on each
 * toggle() call, with the open or closed state kept in mOpened.
 */
package com.lanreno.dd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * 侧滑面板：最后一个子View是菜单（开始隐藏，盖在内容上），toggle()让它从右侧滑入或收回
 */
public class SlideHolder extends FrameLayout {
	private boolean mOpened;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least one child, because getChildCount() - 1 is the index of the child used as
		// the sliding view.
		getChildAt(getChildCount() - 1).setVisibility(View.GONE);
	}

	public void toggle() {
		mOpened = !mOpened;
		View menu = getChildAt(getChildCount() - 1);
		// X offsets are fractions of the view's own width: opening moves from 1 to 0 (from one
		// width to the right into place), and closing moves from 0 to 1.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, mOpened ? 1 : 0,
				Animation.RELATIVE_TO_SELF, mOpened ? 0 : 1, 0, 0, 0, 0);
		a.setDuration(250);
		menu.setVisibility(mOpened ? View.VISIBLE : View.GONE);
		menu.startAnimation(a);
	}
}
