/*
 * A five-star rating row built from image views. setScore clamps the value and marks stars 1 to
 * score as selected and the rest as unselected. When touch is enabled, every touch event converts
 * its x position into a score through getChildIndex.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanreno.dd.R;

/**
 * 自定义ReatingBar
 *
 */
public class MyRatingBar extends LinearLayout {
	
	private static final int CHILDCOUNT = 5;//子view的个数
	/**
	 * Touch input changes the score only when this is true. It is set by setTouchAble.
	 */
	private boolean touchable = false;//是否可以点击
	private int mScore;			 //记录用户的选择,几星

	public MyRatingBar(Context context) {
		this(context, null);
	}
	
	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRatingBar();
	}

	private void initRatingBar() {
		//设置布局方向
		setOrientation(LinearLayout.HORIZONTAL);
		//设置布局参数
		LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//初始化子view
		for (int i = 0; i < CHILDCOUNT; i++) {
			ImageView img = new ImageView(getContext());
			img.setLayoutParams(p);
			img.setImageResource(R.drawable.ratingbar_unselect);
			addView(img,p);
		}
	}
	
	/**
	 * 设置全部星星评分
	 * @param score 几星
	 */
	public void setScore(int score){
		//属性必须大于0
		if(score==0){
			score = 1;
		}
		//不能超过星星的个数
		if (score > CHILDCOUNT) {
			score = CHILDCOUNT;
		}
		int i = 0;
		// The first score stars get the selected image and the rest are reset, so lowering the
		// score clears stars that were set earlier.
		for (i = 0; i < score; i++) {
			((ImageView)getChildAt(i)).setImageResource(R.drawable.ratingbar_select);
		}
		for (i = score; i < CHILDCOUNT; i++) {
			((ImageView)getChildAt(i)).setImageResource(R.drawable.ratingbar_unselect);
		}
		this.mScore = score;
	}

	/**
	 * 返回现在是几星
	 * @return
	 */
	public int getScore() {
		return mScore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchable) {
			//获取手指点击
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
			default:
				// Every action is handled the same way, so dragging updates the score as it moves.
				// An index of 5, past the last star, becomes score 6, which setScore clamps to 5.
				int score = getChildIndex(event.getX()) + 1;
				setScore(score);
				break;

			}
		}
		// The event is consumed even when touch is off, so touches do not pass to the parent.
		return true;
	}

	/**
	 * 设置是否可以点击
	 * 
	 * @param touchAble
	 */
	public void setTouchAble(boolean touchAble) {
		touchable = touchAble;
	}
	
	/**
	 * 通过当前x坐标获取所在子view的位置
	 * 
	 * @param x
	 * @return
	 */
	private int getChildIndex(float x) {
		int position = 0;
		//1.获取起始点距离
		int pl = getPaddingLeft();
		System.out.println("x:" + x+"    pl:"+pl);
		//2.获取每个子view的宽度
		int childWidth = getChildAt(0).getWidth();
		//3.获取总宽度,如果点击超过总宽度，返回5
		if(x >= childWidth*CHILDCOUNT + pl){
			position = CHILDCOUNT;
		}else{
			//4.起始位置
			if (x <= pl) {
				position = 0;
			} else {
				position = (int) ((x - pl) / childWidth + 0.5);
			}
		}
		return position;
	}


}
