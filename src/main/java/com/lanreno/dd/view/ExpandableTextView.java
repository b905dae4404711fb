/*
 * A vertical layout of a text view and a clickable toggle label that switches the text between a
 * three-line limit and no limit. The toggle is always shown, even when the text fits in three
 * lines.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：默认只显示几行，点击“展开”显示全部，再点“收起”
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	/**
	 * Line limit while collapsed, applied at construction and on every collapse.
	 */
	private static final int MAX_COLLAPSED_LINES = 3;
	private TextView mText;
	private TextView mToggle;
	/**
	 * Starts true to match the line limit and "展开" label set in the constructor.
	 */
	private boolean mCollapsed = true;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mText = new TextView(context);
		mText.setMaxLines(MAX_COLLAPSED_LINES);
		addView(mText);
		mToggle = new TextView(context);
		mToggle.setText("展开");
		// The whole label is the click target; the layout itself does not react to clicks.
		mToggle.setOnClickListener(this);
		addView(mToggle);
	}

	/**
	 * Changing the text keeps the current expanded or collapsed state.
	 */
	public void setText(CharSequence text) {
		mText.setText(text);
	}

	@Override
	public void onClick(View v) {
		mCollapsed = !mCollapsed;
		// Integer.MAX_VALUE removes the limit, so the expanded view shows every line.
		mText.setMaxLines(mCollapsed ? MAX_COLLAPSED_LINES : Integer.MAX_VALUE);
		mToggle.setText(mCollapsed ? "展开" : "收起");
	}
}
