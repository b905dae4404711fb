/*
 * Counts down a time shown in hour, minute and second text views inside a given layout, ticking
 * once a second on this Handler. updateInfo picks one of three displays. Above three days it shows
 * whole days only. At zero or below it shows an ended message. Otherwise it splits the seconds
 * into fields and starts posting mRun. Each tick decrements the fields, redraws them and posts the
 * next tick until it reaches zero or stop is called.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lanreno.dd.R;

/**
 * 时间动态倒数，展示专用View的数据控制
 *
 */
public class TimeCountController extends Handler {
	
	private View mTimeView;
	private Context mContext;
	//3天的秒数
	private static final int THREED_DAYS_SECONDS = 60*60*24*3;
	private static final long ONE_SECOND = 1000;
	
	private TextView mHourTextView;
	private TextView mMinuteTextView;
	private TextView mSecondTextView;
	private long mHour;
	private long mMinute;
	private long mSecond;
	private boolean mStop;
	
	private Runnable mRun = new Runnable() {
		
		@Override
		public void run() {
			// Seconds borrow from minutes and minutes from hours. When hours go negative, all
			// fields are set to zero and no further tick is posted.
			boolean isFinished = false;
			mSecond--;
			if (mSecond < 0) {
				mSecond = 59;
				mMinute--;
				
				if (mMinute < 0) {
					mMinute = 59;
					mHour--;
					
					if (mHour < 0) {
						isFinished = true;
						mHour = 0;
						mMinute = 0;
						mSecond = 0;
					}
				}
			}
			// After stop, a pending tick neither redraws nor posts another tick.
			if (!mStop) {
				updateTimeText();
			}
			if (!isFinished && !mStop) {
				postDelayed(mRun, ONE_SECOND);
			}
		}
	};
	public TimeCountController(Context context,View timeView,long seconds) {
		mContext = context;
		mTimeView = timeView;
		updateInfo(seconds);
	}
	
	public void stop(){
		mStop = true;
	}
	
	public void updateInfo(long seconds) {
		// Clears any pending tick, so a repeated call does not run two countdowns at once.
		removeCallbacks(mRun);
		mHourTextView = (TextView) mTimeView.findViewById(R.id.hour);
		mMinuteTextView = (TextView) mTimeView.findViewById(R.id.minute);
		mSecondTextView = (TextView) mTimeView.findViewById(R.id.second);
		if (seconds > THREED_DAYS_SECONDS) {
			// Integer division, so 300000 seconds shows "3天".
			int days = (int) (seconds / (60 * 60 * 24));
			mHourTextView.setText(days + "天");
			mMinuteTextView.setVisibility(View.GONE);
			mSecondTextView.setVisibility(View.GONE);
			mTimeView.findViewById(R.id.delimiter1).setVisibility(View.GONE);
			mTimeView.findViewById(R.id.delimiter2).setVisibility(View.GONE);
		}else if(seconds <= 0){
			mHourTextView.setText("活动已结束");
			mMinuteTextView.setVisibility(View.GONE);
			mSecondTextView.setVisibility(View.GONE);
			mTimeView.findViewById(R.id.delimiter1).setVisibility(View.GONE);
			mTimeView.findViewById(R.id.delimiter2).setVisibility(View.GONE);
		}else {
			mMinuteTextView.setVisibility(View.VISIBLE);
			mSecondTextView.setVisibility(View.VISIBLE);
			mTimeView.findViewById(R.id.delimiter1).setVisibility(View.VISIBLE);
			mTimeView.findViewById(R.id.delimiter2).setVisibility(View.VISIBLE);
			long[] times = secondsToTime(seconds);
			mHour = times[0];
			mMinute = times[1];
			mSecond = times[2];
			updateTimeText();
			postDelayed(mRun,ONE_SECOND);
		}
	}

	private void updateTimeText() {
		String hourStr = null;
	    // Each field is padded to two digits, so 7 shows as "07".
	    if (mHour < 10) {
	      hourStr = "0" + mHour;
	    } else {
	      hourStr = String.valueOf(mHour);
	    }
	    mHourTextView.setText(hourStr);
	    String minuteStr = null;
	    if (mMinute < 10) {
	      minuteStr = "0" + mMinute;
	    } else {
	      minuteStr = String.valueOf(mMinute);
	    }
	    mMinuteTextView.setText(minuteStr);
	    String secondStr = null;
	    if (mSecond < 10) {
	      secondStr = "0" + mSecond;
	    } else {
	      secondStr = String.valueOf(mSecond);
	    }
		mSecondTextView.setText(secondStr);
	}

	private long[] secondsToTime(long s) {
		long hour,minute,second;
		long[] values = new long[3];
		// For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
		hour=s/3600;
		minute=(s-3600*hour)/60;
		second=s-3600*hour-60*minute;
		values[0] = hour;
		values[1] = minute;
		values[2] = second;
		return values;
	}
	 

}
