/*
 * An image that flips between a front drawable and a back drawable with a 3D rotation each time it
 * is tapped. startRotate switches mFacing before it starts the animation. The on90Dgree callback
 * then shows the drawable for the new face, and the animation listener sets and clears the busy
 * flag so that a tap during a flip is ignored.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lanreno.dd.anim.Rotate3dAnimation;

/**
 * 图片旋转
 * 
 */
public class FlipImage extends ImageView implements View.OnClickListener,Rotate3dAnimation.On90Degree,Animation.AnimationListener {
	private static final int FRONT = 0;
	private static final int BACK = 1;
	private Drawable mFront;
	private Drawable mBack;
	private Rotate3dAnimation mRotateAnim;
	private int mFacing = FRONT;
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd. While it is true, startRotate does
	 * nothing.
	 */
	private boolean mIsAminating;
	public FlipImage(Context context) {
		super(context);
		setOnClickListener(this);
	}
	public FlipImage(Context context,AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}
	public void setFrontAndBack(Drawable front, Drawable back) {
		mFront = front;
		setImageDrawable(front);
		mBack = back;
	}
	
	public void clear() {
		mFront = null;
		mBack = null;
	}
	
	public void setFont(Drawable front) {
		mFront = front;
		setImageDrawable(front);
	}
	public void setBack(Drawable back) {
		mBack = back;
		// With no front image, the back image is shown so the view is not empty.
		if (mFront == null) {
			setImageDrawable(back);
		}
	}

	@Override
	public void onClick(View v) {
		//开始旋转动画
		startRotate();
	}
	private void startRotate() {
		// No flip happens during a running animation or until both faces are set.
		if (mIsAminating || mFront == null || mBack == null) {
			return;
		}
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		if (mRotateAnim == null) {
			// The animation is built once, using the view centre at the first tap. Later size
			// changes do not move its pivot.
			mRotateAnim = new Rotate3dAnimation(0, 180, centerX, centerY , 0f, false);
		}
		mRotateAnim.setOn90DegreeListener(this);
		mRotateAnim.setDuration(1000);
		mRotateAnim.setFillAfter(true);
		mRotateAnim.setInterpolator(new AccelerateInterpolator());
		mRotateAnim.setAnimationListener(this);
		// The face is switched before the animation starts, so that on90Dgree shows the new face.
		if (mFacing == FRONT) {
			mFacing = BACK;
		}else if (mFacing == BACK) {
			mFacing = FRONT;
		}
		startAnimation(mRotateAnim);
		
	}
	@Override
	public void on90Dgree() {
		if (mFacing == BACK) {
			setImageDrawable(mBack);
		}else if (mFacing == FRONT) {
			setImageDrawable(mFront);
		}
	}
	@Override
	public void onAnimationStart(Animation animation) {
		mIsAminating = true;
		
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		mIsAminating = false;
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

}
