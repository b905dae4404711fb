/*
 * Rotates a view about the Y axis from fromDegrees to toDegrees around (centerX, centerY), while
 * moving it along Z by up to depthZ. When the swept angle reaches 90 degrees, the listener fires
 * once. From then on the angle is shifted by 180 degrees, so the second half faces the viewer
 * instead of appearing mirrored.
 */
package com.lanreno.dd.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D旋转动画; 转过90度时通知监听器(此时图片侧对用户), 后半程不显示镜像
 */
public class Rotate3dAnimation extends Animation {

	public interface On90Degree {
		void on90Dgree();
	}

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;
	private On90Degree mOn90Degree;
	private boolean mPassed90;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ,
			boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	public void setOn90DegreeListener(On90Degree listener) {
		mOn90Degree = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// A new Camera is made on each initialize, and applyTransformation relies on initialize
		// having run first, as the Animation framework does.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// For example, going from 0 to 180 at time 0.6 gives 108 degrees. That is past 90, so it
		// becomes 108 - 180 = -72 and the face is drawn unmirrored.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		boolean passed = Math.abs(degrees - mFromDegrees) >= 90f;
		// mPassed90 holds the previous frame's state, so the listener fires only on the frame that
		// first crosses 90 degrees. It fires again only if a later frame drops back below 90 and
		// crosses once more.
		if (passed && !mPassed90 && mOn90Degree != null) {
			mOn90Degree.on90Dgree();
		}
		mPassed90 = passed;
		if (passed) {
			degrees -= Math.signum(mToDegrees - mFromDegrees) * 180f;
		}
		Matrix matrix = t.getMatrix();
		mCamera.save();
		// With reverse false, the Z offset shrinks from depthZ to 0 over the run. With reverse
		// true, it grows from 0 to depthZ.
		mCamera.translate(0.0f, 0.0f, mDepthZ * (mReverse ? interpolatedTime : 1.0f - interpolatedTime));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Moving the pivot to the origin before the rotation and back after it makes the view turn
		// about the given center rather than its top-left corner.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
