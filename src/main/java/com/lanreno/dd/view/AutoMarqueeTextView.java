/*
 * A TextView that draws its own text and scrolls it right to left: each onDraw moves the text one
 * pixel left and asks for another frame, and once the text has fully left the view it restarts at
 * the right edge.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanreno.dd.R;

public class AutoMarqueeTextView extends TextView {
    private static final String TAG = "AutoMarqueeTextView";
    private float mLeft;
    private float mSpeed = 1;
    private boolean mStart = false;

    public AutoMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());
        CharSequence text = getText();
        // On the first draw the start position is the view width, so the text enters from the
        // right edge.
        if (!mStart) {
            mStart = true;
            mLeft = getWidth();
        }
        mLeft -= mSpeed;

        // measure text
        float[] widths = new float[text.length()];
        paint.getTextWidths(text, 0, text.length(), widths);
        float length = 0;
        for (float f : widths) {
            length += f;
        }

        // For text 300 pixels wide, the text restarts at the view width once mLeft drops below
        // -300.
        if(-mLeft > length) {
            mLeft = getWidth();
        }

        Paint.FontMetrics m = paint.getFontMetrics();

        float y = getHeight() - m.bottom - getPaddingBottom();
        canvas.drawText(text, 0, text.length(), mLeft, y, paint);

        // The next frame is always requested, so the scroll runs for as long as the view keeps
        // drawing.
        postInvalidate();
    }

    public void setText(String str) {
        SpannableString spanString = new SpannableString(str);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.red_dark));
        // Colors the first two characters red_dark and the next three blue_main.
        spanString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.blue_main));
        spanString.setSpan(span2, 2, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        super.setText(spanString);
    }


}
