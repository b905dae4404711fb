/*
 * Draws a group-buy progress bar with a participant count above it and prices below it. Call init
 * with the price range and participant cap first, because updateParticipants uses that cap and the
 * per-person price step. updateParticipants then sets the current progress and price and schedules
 * a redraw. onMeasure derives the height from the text and bar sizes, and onDraw positions every
 * label from the same progress width. Labels that follow the progress point are kept clear of the
 * fixed labels at the ends.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanreno.dd.R;

import java.text.DecimalFormat;

/**
 * DD团购专用的进度条
 *
 */
public class DDGroupBuyProgressView extends TextView {

	/**
	 * Progress is kept as a whole percentage from 0 to this value.
	 */
	private static final int MAX_PROGRESS = 100;
	/**
	 * Corner radius in pixels, used for both the track and the filled part.
	 */
	private static final int PROGRESS_ROUND = 3;
	private int mProgressMaingin;
	private int mProgressHeight;
	private int mProgressColor;
	private int mProgressBackgroundColor;
	private int mProgressTextColor;
	private int mProgressMoveTextColor;
	/**
	 * A single rectangle is reset and reused for the background track and then for the filled
	 * part, so onDraw allocates none for them.
	 */
	private RectF mFrogressRectf = new RectF();

	private int mMaxParticipants;
	private float mMaxPrice;
	private float mMinPrice;
	private int mParticipants;//参团人数
	private float mUnitProgressValue;//单个人添加进度对应的价格
	private float mCurrentPrice;//当前价格
	private int mCurrentProgress;
	/**
	 * Prices are shown with one decimal place, so 80 becomes "80.0" and 12.34 becomes "12.3".
	 */
	DecimalFormat mPriceFormater = new DecimalFormat("0.0");
	private int mFontHeight;

	public DDGroupBuyProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DDGroupBuyProgressView);
		// The default values are taken as raw pixels, because getDimensionPixelSize returns the
		// default unchanged.
		mProgressHeight = typedArray.getDimensionPixelSize(R.styleable.DDGroupBuyProgressView_progressHeight, 5);
		mProgressMaingin = typedArray.getDimensionPixelSize(R.styleable.DDGroupBuyProgressView_progressMargin, 5);
		mProgressColor = typedArray.getColor(R.styleable.DDGroupBuyProgressView_progressColor, Color.BLUE);
		mProgressBackgroundColor = typedArray.getColor(R.styleable.DDGroupBuyProgressView_progressBackgroundColor, Color.GRAY);
		mProgressTextColor = typedArray.getColor(R.styleable.DDGroupBuyProgressView_progressTextColor, Color.GRAY);
		mProgressMoveTextColor = typedArray.getColor(R.styleable.DDGroupBuyProgressView_progressMoveTextColor, Color.GRAY);
		typedArray.recycle();

	}

	/**
	 * 初始化参数
	 * @param max
	 * @param min
	 * @param maxParticipants
	 */
	public void init(float max,float min,int maxParticipants){
		// For example, init(100, 50, 10) gives a step of 5, so each participant lowers the price
		// by 5.
		mMaxPrice = max;
		mMinPrice = min;
		mMaxParticipants = maxParticipants;
		//总价 - 最小值 / 最大参与人数
		mUnitProgressValue = (max - min) / mMaxParticipants;
		//最大价格 - 当前参与人数 * 每个参与人产生的进度值
		mCurrentPrice = mMaxPrice - mParticipants * mUnitProgressValue;
	}

	/**
	 * 更新当前参与人数
	 * @param participants
	 */
	public void updateParticipants(int participants){
		mParticipants = participants;
		// A count above the cap is clamped, so the label never shows more than the cap and the
		// price never drops below the minimum.
		if (mParticipants > mMaxParticipants) {
			mParticipants = mMaxParticipants;
			mCurrentProgress = MAX_PROGRESS;
		}else if (participants == mMaxParticipants) {
			mCurrentProgress = MAX_PROGRESS;
		}else {
			// The result is truncated, so 1 of 3 participants gives 33.
			mCurrentProgress = (int) (((float)mParticipants / (float)mMaxParticipants) * MAX_PROGRESS);
		}
		// With the init example above, 4 participants gives 100 - 4 * 5 = 80.
		mCurrentPrice = mMaxPrice - mParticipants * mUnitProgressValue;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width from the spec is kept. The height from the spec is replaced, so layout_height
		// has no effect on the final size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

		//重新计算View的高度
		Paint paint = getPaint();
		// This font height also sets the y positions in onDraw, so onDraw depends on a measure
		// pass having run first.
		mFontHeight = getFontHeight(paint.getTextSize(),paint);
		//进度View的高度 = 进度条的高度 + mProgressMaingin * 2 + 文字的高度mFontHeight * 2
		measureHeight = mFontHeight * 2 + mProgressHeight + mProgressMaingin * 2;

		// For example, a font height of 20, a bar height of 5 and a margin of 5 give 20 * 2 + 5 +
		// 5 * 2 = 55 pixels.
		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		//参团总人数 参团人数 起始价格 结束价格 当前价格
		Paint paint = getPaint();
		int primaryWidth = getWidth();

		//画背景
		paint.setColor(mProgressBackgroundColor);
		// The track sits between one font height plus the margin and that point plus the bar
		// height, which leaves the top band free for the count labels.
		mFrogressRectf.set(0, mFontHeight + mProgressMaingin, primaryWidth, mFontHeight + mProgressHeight + mProgressMaingin);
		canvas.drawRoundRect(mFrogressRectf, PROGRESS_ROUND, PROGRESS_ROUND, paint);

		//画当前进度
		paint.setColor(mProgressColor);
		// At 40 percent on a 500 pixel view, the filled part ends at x = 200. The participant and
		// current-price labels are centred on this point.
		int progressCurrentWidth = (int) (((float) primaryWidth * mCurrentProgress) / 100f);
		mFrogressRectf.set(0, mFontHeight + mProgressMaingin, progressCurrentWidth, mFontHeight + mProgressHeight + mProgressMaingin);
		canvas.drawRoundRect(mFrogressRectf, PROGRESS_ROUND, PROGRESS_ROUND, paint);

		//最大参团人数
		String maxParticipants = String.valueOf(mMaxParticipants) + "人";
		//当前参与人数
		String participants = String.valueOf(mParticipants) + "人";
		//起始价格
		String maxPrice = String.valueOf(mPriceFormater.format(mMaxPrice)) + "元";
		//结束价格
		String minPrice = String.valueOf(mPriceFormater.format(mMinPrice)) + "元";
		//当前价格
		String currentPrice = String.valueOf(mPriceFormater.format(mCurrentPrice)) + "元";

		//在进度条上方显示 最大参团人数文字开始的位置
		paint.setColor(mProgressTextColor);
		float maxParticipantsWidth = getStringWidth(maxParticipants, paint);
		// The label is right-aligned.
		int maxParticipantsStartX = (int) (primaryWidth - maxParticipantsWidth);
		// The text baseline sits at the bottom of the top band, just above the track's margin.
		int participantsY = mFontHeight;
		canvas.drawText(maxParticipants, 0, maxParticipants.length(), maxParticipantsStartX, participantsY, paint);

		//在进度条上方显示 当前参团人数文字开始的位置
		paint.setColor(mProgressMoveTextColor);
		float participantsWidth = getStringWidth(participants, paint);
		// The label is centred on the progress end. It is then pushed right to 0 when it would
		// start before the left edge, or pushed left by the overlap when its end would pass the
		// start of the cap label.
		int participantsStartX = (int) (progressCurrentWidth - participantsWidth / 2.0f);
		int participantsEndX = (int) (progressCurrentWidth + participantsWidth / 2.0f);
		if (participantsStartX < 0) {
			participantsStartX = 0;
		} else if (participantsEndX > maxParticipantsStartX) {
			participantsStartX = participantsStartX - (participantsEndX - maxParticipantsStartX);
		}
		canvas.drawText(participants, 0, participants.length(), participantsStartX, participantsY, paint);

		//在进度条下方显示价格
		//价格文字的Y坐标
		int priceY = mFontHeight + mProgressHeight + mProgressMaingin * 2 + mFontHeight / 2;
		//起始价格
		paint.setColor(mProgressTextColor);
		int maxPriceX = 0;
		canvas.drawText(maxPrice, 0, maxPrice.length(), maxPriceX, priceY, paint);
		//结束价格
		paint.setColor(mProgressTextColor);
		float minPriceWidth = getStringWidth(minPrice, paint);
		int minPriceX = (int) (primaryWidth - minPriceWidth);
		canvas.drawText(minPrice, 0, minPrice.length(), minPriceX, priceY, paint);
		//当前价格
		paint.setColor(mProgressMoveTextColor);
		float currentPriceWidth = getStringWidth(currentPrice, paint);
		int currentPriceStartX = (int) (progressCurrentWidth - currentPriceWidth / 2.0f);
		float maxPriceWidth = getStringWidth(maxPrice, paint);
		// This is the rightmost start that keeps the current price from running into the
		// minimum-price label.
		float currentPriceLastX = minPriceX - currentPriceWidth;
		//当前价格文字的位置不能超过起始价格和结束价格的位置
		if (currentPriceStartX < maxPriceWidth) {
			currentPriceStartX = (int) maxPriceWidth;
		}else if (currentPriceStartX > currentPriceLastX) {
			currentPriceStartX = (int) currentPriceLastX;
		}
		canvas.drawText(currentPrice, 0, currentPrice.length(), currentPriceStartX, priceY, paint);

	}

	private int getFontHeight(float fontSize,Paint paint) {  
        paint.setTextSize(fontSize);  
        Paint.FontMetrics fm = paint.getFontMetrics();  
        // The height runs from the top of the tallest glyph down to the descent, rounded up.
        return (int) Math.ceil(fm.descent - fm.top) + 2; // 多了两个像素容错  
   	}

	/**
	 * Adds up the advance width of each character to get the width of the whole string.
	 */
	private float getStringWidth(String str,Paint paint) {
		float[] widths = new float[str.length()];
		paint.getTextWidths(str, widths);

		float totalWidth = 0;
		for (float w : widths) {
			totalWidth += w;
		}
		return totalWidth;
	}

}
