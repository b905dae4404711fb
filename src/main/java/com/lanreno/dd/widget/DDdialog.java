/*
 * Builds the app's dialogs on the ddDialogTheme style: alert dialogs with one or two buttons,
 * progress dialogs, bottom menus of up to three items, a bottom year/month/day wheel picker, a
 * share menu and a barcode viewer. Every helper returns the Dialog it made; all except the date
 * picker are shown before returning. Button handlers dismiss the dialog before calling the
 * caller's listener, so a listener may open another dialog.
 */
package com.lanreno.dd.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.widget.datapicker.OnWheelChangedListener;
import com.lanreno.dd.widget.datapicker.WheelAdapter;
import com.lanreno.dd.widget.datapicker.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * 应用中统一样式的对话框
 */
public class DDdialog {

	/**
	 * Callbacks for the two buttons of the alert dialogs built by showDialog.
	 */
	public interface Btn1Btn2Listener {
		void onBtn1Click();

		void onBtn2Click();
	}

	/**
	 * The third item and "取消" also share the click handler, but "取消" calls none of these methods.
	 */
	public interface BottomMenuClickListener {
		void onMenuOne();

		void onMenuTwo();

		void onMenuThree();
	}

	/**
	 * Receives the chosen date from createBottomDatePicker.
	 */
	public interface DatePickerListener {
		/** month 为 1-12 */
		void onDatePicker(int year, int month, int day);
	}

	/**
	 * Called once a share action has been started from the share menu.
	 */
	public interface ShareCallBack {
		void afterShare();
	}

	/** 可取消的提示框; twoButtons 为 false 时只有按钮1, 按钮文字为 null 时用"确定"/"取消" */
	public static Dialog getDialog(Context context, boolean twoButtons, String btn1, String btn2, String title,
			String message, Btn1Btn2Listener listener) {
		// Same as getCacelableDialog with cancelable set to true.
		return getCacelableDialog(context, true, twoButtons, btn1, btn2, title, message, listener);
	}

	public static Dialog getCacelableDialog(Context context, boolean cancelable, boolean twoButtons, String btn1,
			String btn2, String title, String message, Btn1Btn2Listener listener) {
		// A null title falls back to the dlg_tip string.
		return showDialog(context, cancelable, twoButtons, btn1, btn2,
				title == null ? context.getString(R.string.dlg_tip) : title, message, listener);
	}

	public static Dialog getErrorDialog(Context context, boolean twoButtons, String btn1, String btn2, String title,
			String message, Btn1Btn2Listener listener) {
		// Always cancelable; a null title falls back to the dlg_error string.
		return showDialog(context, true, twoButtons, btn1, btn2,
				title == null ? context.getString(R.string.dlg_error) : title, message, listener);
	}

	private static Dialog showDialog(Context context, boolean cancelable, boolean twoButtons, String btn1,
			String btn2, String title, String message, final Btn1Btn2Listener listener) {
		// The layout is set before any findViewById call, since the views only exist after
		// setContentView.
		final Dialog d = new Dialog(context, R.style.ddDialogTheme);
		d.setContentView(R.layout.dd_dialog);
		d.setCancelable(cancelable);
		((TextView) d.findViewById(R.id.dlg_title)).setText(title);
		((TextView) d.findViewById(R.id.dlg_message)).setText(message);
		Button b1 = (Button) d.findViewById(R.id.dlg_btn_1);
		Button b2 = (Button) d.findViewById(R.id.dlg_btn_2);
		// A null label keeps whatever text the layout defines.
		if (btn1 != null) {
			b1.setText(btn1);
		}
		if (btn2 != null) {
			b2.setText(btn2);
		}
		// GONE removes the second button from the layout rather than leaving an empty gap.
		b2.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is closed even if the listener throws or opens
				// another dialog.
				d.dismiss();
				// The listener may be null, in which case the buttons only close the dialog.
				if (listener != null) {
					listener.onBtn1Click();
				}
			}
		});
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if (listener != null) {
					listener.onBtn2Click();
				}
			}
		});
		d.show();
		return d;
	}

	/** 显示中的进度框, 不可取消 */
	public static Dialog getProgressDialog(Context context) {
		// A dismiss call is the only way to close it, since it cannot be cancelled and does not
		// close on outside touches.
		return getCancelableProgressDialog(context, false);
	}

	public static Dialog getCancelableProgressDialog(Context context, boolean cancelable) {
		Dialog d = new Dialog(context, R.style.ddDialogTheme);
		d.setContentView(R.layout.dd_progress_dialog);
		d.setCancelable(cancelable);
		// Outside touches never close it, even when back-button cancelling is allowed.
		d.setCanceledOnTouchOutside(false);
		d.show();
		return d;
	}

	/** 底部菜单, 最多三项, 另有"取消" */
	public static Dialog createBottomMenu(Activity activity, String[] items, boolean cancelable,
			BottomMenuClickListener listener) {
		// No title line; the listener must not be null, since clicks call it without a check.
		return bottomMenu(activity, null, items, cancelable, listener);
	}

	private static Dialog bottomMenu(Activity activity, String title, String[] items, boolean cancelable,
			final BottomMenuClickListener listener) {
		final Dialog d = new Dialog(activity, R.style.ddDialogTheme);
		d.setContentView(R.layout.dd_bottom_menu);
		d.setCancelable(cancelable);
		TextView titleView = (TextView) d.findViewById(R.id.menu_title);
		// Setting a null title is allowed because the title view is hidden in that case.
		titleView.setText(title);
		titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
		// Fixed order: item i of the array goes to button ids[i], which maps to onMenuOne,
		// onMenuTwo and onMenuThree.
		final int[] ids = { R.id.menu_one, R.id.menu_two, R.id.menu_three };
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// The cancel button matches none of the ids, so it only dismisses the dialog.
				if (v.getId() == ids[0]) {
					listener.onMenuOne();
				} else if (v.getId() == ids[1]) {
					listener.onMenuTwo();
				} else if (v.getId() == ids[2]) {
					listener.onMenuThree();
				}
			}
		};
		for (int i = 0; i < ids.length; i++) {
			Button b = (Button) d.findViewById(ids[i]);
			// Items beyond the third are ignored, and buttons without an item are hidden; an empty
			// array shows only "取消".
			if (i < items.length) {
				b.setText(items[i]);
				b.setOnClickListener(click);
			} else {
				b.setVisibility(View.GONE);
			}
		}
		d.findViewById(R.id.menu_cancel).setOnClickListener(click);
		// The window is moved and widened before show so it appears at the bottom from the start.
		toBottom(d);
		d.show();
		return d;
	}

	private static void toBottom(Dialog d) {
		Window window = d.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width and only as tall as its content.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/** 底部日期选择(年/月/日滚轮), 初始为今天; 返回的对话框由调用者显示 */
	public static Dialog createBottomDatePicker(Activity activity, final DatePickerListener listener) {
		final Dialog d = new Dialog(activity, R.style.ddDialogTheme);
		d.setContentView(R.layout.dd_date_picker);
		Calendar today = Calendar.getInstance();
		// Earliest selectable year; a year's wheel index is always its value minus 1900.
		final int firstYear = 1900;
		final WheelView year = (WheelView) d.findViewById(R.id.wheel_year);
		final WheelView month = (WheelView) d.findViewById(R.id.wheel_month);
		final WheelView day = (WheelView) d.findViewById(R.id.wheel_day);
		// Years from 1900 to the current year, so future years cannot be picked.
		year.setAdapter(new NumericAdapter(firstYear, today.get(Calendar.YEAR)));
		year.setCurrentItem(today.get(Calendar.YEAR) - firstYear);
		month.setAdapter(new NumericAdapter(1, 12));
		// Calendar.MONTH counts from 0, which is exactly the month wheel index.
		month.setCurrentItem(today.get(Calendar.MONTH));
		OnWheelChangedListener updateDays = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				// clear removes the current time fields, and day 1 is always valid in any month
				// before asking for its length.
				c.clear();
				c.set(firstYear + year.getCurrentItem(), month.getCurrentItem(), 1);
				// Rebuilds the day wheel for the chosen month, for example February 2024 gives
				// days 1 to 29 and February 2023 gives 1 to 28.
				day.setAdapter(new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		};
		// Called once by hand to fill the day wheel for today's month; the listener ignores its
		// arguments, so null is allowed.
		updateDays.onChanged(null, 0, 0);
		// Day wheel indexes start at 0, so day 15 is item 14.
		day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		// Listeners are added only after the first fill, so the initial setup does not trigger
		// extra rebuilds.
		year.addChangingListener(updateDays);
		month.addChangingListener(updateDays);
		d.findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.findViewById(R.id.date_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// Converts indexes back to values: year adds 1900, month and day add 1, so month
				// arrives as 1 to 12.
				listener.onDatePicker(firstYear + year.getCurrentItem(), month.getCurrentItem() + 1,
						day.getCurrentItem() + 1);
			}
		});
		toBottom(d);
		// Unlike the other helpers this one is not shown, so the caller must call show.
		return d;
	}

	/**
	 * Wheel adapter over a contiguous range of integers, both ends included.
	 */
	private static class NumericAdapter implements WheelAdapter {
		private final int mMin;
		private final int mMax;

		NumericAdapter(int min, int max) {
			mMin = min;
			mMax = max;
		}

		@Override
		public int getItemsCount() {
			// Both ends count, so 1 to 12 gives 12 items.
			return mMax - mMin + 1;
		}

		@Override
		public String getItem(int index) {
			// Index 0 is mMin, so the index is simply the offset from the lowest value.
			return String.valueOf(mMin + index);
		}

		@Override
		public int getMaximumLength() {
			// The largest value has the most digits for these positive ranges, so it gives the
			// widest label.
			return String.valueOf(mMax).length();
		}
	}

	/** 分享菜单: 新浪微博或短信, 内容为 content 加链接 url; 发出后调用 callBack */
	public static Dialog createShareBottomMenu(final Activity activity, String title, final String content,
			String imageUrl, final String url, final Bitmap thumb, final ShareCallBack callBack) {
		// Both share targets send the same text: the content, one space, then the link.
		final String text = content + " " + url;
		// Only two items are passed, so the third menu button is hidden and onMenuThree is never
		// reached.
		return bottomMenu(activity, title, new String[] { activity.getString(R.string.share_weibo),
				activity.getString(R.string.share_sms) }, true, new BottomMenuClickListener() {
			@Override
			public void onMenuOne() {
				// The Weibo client is created before its static instance is used for sharing.
				ShareUtil.createSianWeibo(activity);
				// The thumbnail path may be null when there is no thumbnail or saving failed.
				ShareUtil.sSinaWeibo.share(text, saveThumb(thumb));
				if (callBack != null) {
					callBack.afterShare();
				}
			}

			@Override
			public void onMenuTwo() {
				// An empty smsto address opens the SMS app with only the body filled in.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", text);
				activity.startActivity(intent);
				// Runs right after the SMS app is started, not after a message is actually sent.
				if (callBack != null) {
					callBack.afterShare();
				}
			}

			@Override
			public void onMenuThree() {
			}
		});
	}

	/** 缩略图存到缓存目录, 返回路径; 没有图或存不下时为 null */
	private static String saveThumb(Bitmap thumb) {
		if (thumb == null) {
			return null;
		}
		File dir = new File(LanrenoConstant.SDCARD_PATH_CACHE);
		dir.mkdirs();
		// Always the same file name, so each share overwrites the previous thumbnail.
		File file = new File(dir, "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG ignores the quality value, so 100 only fills the parameter.
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 显示二维码图片, 点击关闭 */
	public static Dialog createBarcodeDialog(Activity activity, ImageView image) {
		final Dialog d = new Dialog(activity, R.style.ddDialogTheme);
		// Gives the image an opaque white backdrop inside the dialog.
		image.setBackgroundColor(0xFFFFFFFF);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		// The ImageView becomes the dialog's content, so it must not already belong to another
		// parent, or Android throws IllegalStateException.
		d.setContentView(image);
		d.show();
		return d;
	}
}
