/*
 * Shows a drawable that first fits centered in the view, then can be pinch-zoomed up to four times
 * and dragged while zoomed. Every change goes through one Matrix: fit() resets it to the centered
 * fit and sets mScale to 1, the scale listener post-multiplies zoom around the fingers, and
 * single-finger moves post-translate it. mScale is the zoom relative to the fitted size and
 * decides whether drags and pager swipes go to this view.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放（1~4倍）、放大后可拖动的ImageView，未缩放时居中适配显示
 */
public class TouchImageView extends ImageView {
	/**
	 * Upper zoom limit relative to the fitted size.
	 */
	private static final float MAX_SCALE = 4f;
	private final Matrix mMatrix = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Tracks the zoom by multiplying in each applied factor; fit() resets it to 1.
	 */
	private float mScale = 1f;
	/**
	 * Position of the previous event, used for the drag distance of the next move.
	 */
	private float mLastX, mLastY;

	public TouchImageView(Context context) {
		super(context);
		// MATRIX scale type is needed for setImageMatrix to have any effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the factor so mScale stays within 1 to 4: at mScale 3 a factor of 1.5 is
				// cut to 4/3, giving exactly 4.
				float factor = Math.max(1f / mScale, Math.min(d.getScaleFactor(), MAX_SCALE / mScale));
				mScale *= factor;
				// Reaching 1 re-fits instead of scaling, which also removes any offset left from
				// dragging.
				if (mScale <= 1f) {
					fit();
				} else {
					// Scaling around the focus point keeps the spot between the fingers still on
					// screen.
					mMatrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new drawable always starts unzoomed and centered.
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view size, so it is redone whenever the size changes.
		fit();
	}

	/** 缩放还原为居中适配 */
	private void fit() {
		Drawable d = getDrawable();
		// mScale is reset before the early return, so the zoom state is cleared even when no
		// matrix can be computed yet.
		mScale = 1f;
		// Before layout the width is 0; onSizeChanged calls fit again once a size is known.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		// CENTER scales the whole drawable to fit inside the view, keeping its aspect ratio, and
		// centers it.
		mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so its in-progress state is current for the checks
		// below.
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 放大时由本View拖动图片，不让ViewPager翻页
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only with one finger and outside a pinch, so the pinch and the drag never move
			// the image together.
			if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				// The offset comes from the previous event, which may be DOWN, so the first move
				// does not jump.
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
			}
			break;
		}
		// Updated on every event, so the next move measures from the latest finger position.
		mLastX = event.getX();
		mLastY = event.getY();
		// Passes the event on so the normal ImageView click handling still runs.
		return super.onTouchEvent(event);
	}
}
