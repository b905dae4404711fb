/*
 * Draws a vertical wheel of adapter strings with the current item in a band at the centre, and
 * changes that item as the user drags. A drag adds to a pixel offset. Every whole item height of
 * offset becomes a step through setCurrentItem, and only the remainder is kept for drawing.
 * setCurrentItem clamps the index to the adapter's range and notifies the registered listeners
 * only when the index really changes.
 */
package com.lanreno.dd.widget.datapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件: 上下拖动选择 adapter 中的一项, 选中项显示在中间
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter mAdapter;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * One row is twice the 18sp text size, and rows, the centre band and the measured height are
	 * all sized from this value.
	 */
	private final int mItemHeight;
	private float mLastY;
	/**
	 * Pixel drag distance not yet turned into whole steps. It stays smaller than one row height in
	 * magnitude after each move and is reset to 0 on release.
	 */
	private float mOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
		mItemHeight = (int) (mPaint.getTextSize() * 2);
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		// A shorter new adapter would leave the index past its end, so it is clamped to the last
		// item. If the adapter is empty, setCurrentItem returns at once and the index is left as
		// it was.
		if (mCurrentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range requests are clamped instead of rejected: with 12 items, -3 becomes 0 and
		// 20 becomes 11.
		index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			for (OnWheelChangedListener l : mChangingListeners) {
				l.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width allows the widest item plus two characters of margin, using the width of "0" per
		// character. For example, a maximum length of 4 gives 6 digit widths plus padding. With no
		// adapter, 4 characters are assumed.
		int chars = mAdapter == null ? 4 : Math.max(2, mAdapter.getMaximumLength());
		int width = (int) (mPaint.measureText("0") * (chars + 2)) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mItemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mPaint);
		canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mPaint);
		if (mAdapter == null) {
			return;
		}
		// Shifts the baseline so the text is vertically centred on y instead of sitting on it.
		float textOffset = -(mPaint.ascent() + mPaint.descent()) / 2;
		// VISIBLE_ITEMS / 2 is 2, so i runs from -3 to 3. The extra row at each end fills the gap
		// while a drag offset moves rows partly into view.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = mCurrentItem + i;
			if (index < 0 || index >= mAdapter.getItemsCount()) {
				continue;
			}
			float y = centerY + i * mItemHeight + mOffset;
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(mAdapter.getItem(index), getWidth() / 2f, y + textOffset, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Keeps a scrolling parent from taking over the gesture once the drag has started
			// here.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			mOffset += event.getY() - mLastY;
			mLastY = event.getY();
			// The cast truncates toward zero. With a row height of 96, an offset of 200 gives 2
			// steps and leaves 8; an offset of -50 gives 0 steps, so nothing changes yet.
			int steps = (int) (mOffset / mItemHeight);
			if (steps != 0) {
				// dragging down shows earlier items
				setCurrentItem(mCurrentItem - steps);
				mOffset -= steps * mItemHeight;
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no fling or snap: on release the partial offset is simply dropped, so the
			// wheel lands on the item that is current at that moment.
			mOffset = 0;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
