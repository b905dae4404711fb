/*
 * A frame layout that plays a frame animation while it is shown. The first show looks up the child
 * img_anim and takes its background as an AnimationDrawable, so that child must exist by then.
 * Calling dismiss before any show only hides the view.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanreno.dd.R;

/**
 * 自定义DD 动画
 */
public class LoadingView extends FrameLayout {
	private ImageView mImageView;
	private AnimationDrawable mAnimDrawable;
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**
	 * 开始运行动画
	 */
	public void show() {
		setVisibility(VISIBLE);
		// The lookup runs only once, and the drawable is cached for later show calls.
		if (mImageView == null) {
			mImageView = (ImageView) findViewById(R.id.img_anim);
			mAnimDrawable = (AnimationDrawable) mImageView.getBackground();
		}
		mAnimDrawable.start();
	}
	
	/**
	 * 停止动画
	 */
	public void dismiss() {
		if (mAnimDrawable != null) {
			mAnimDrawable.stop();
		}
		setVisibility(GONE);
	}

}
