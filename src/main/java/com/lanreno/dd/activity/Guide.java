/*
 * Shows a one-time introduction made of three full-screen images and a last page with a start
 * button, paged by a ViewPager, with a radio group marking the current page. On later launches it
 * goes straight to DrawerActivity. The start button opens DrawerActivity, records that the first
 * boot is over and closes the guide.
 */
package com.lanreno.dd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RadioGroup;

import com.lanreno.dd.R;
import com.lanreno.dd.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class Guide extends Activity {
	private ViewPager pager;
	private RadioGroup mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In this class, only the start button clears the first-boot flag, so leaving the guide
		// any other way shows it again on the next launch.
		if (!SharedPreUtil.firstBoot(this)) {
			startActivity(new Intent(this, DrawerActivity.class));
			finish();
		} else {
			setContentView(R.layout.guide);
			initUI();
		}
	}

	private void initUI() {
		pager = (ViewPager) findViewById(R.id.vp_pager);

		List<View> views = new ArrayList<View>();
		ImageView img1 = new ImageView(this);
		img1.setScaleType(ScaleType.FIT_XY);
		img1.setBackgroundResource(R.drawable.guide1);
		views.add(img1);

		ImageView img2 = new ImageView(this);
		img2.setScaleType(ScaleType.FIT_XY);
		img2.setBackgroundResource(R.drawable.guide2);
		views.add(img2);

		ImageView img3 = new ImageView(this);
		img3.setScaleType(ScaleType.FIT_XY);
		img3.setBackgroundResource(R.drawable.guide3);
		views.add(img3);

		// The fourth page is inflated from a layout and holds the start button; since it is added
		// last, it is page index 3.
		View v = getLayoutInflater().inflate(R.layout.guide_item, null);
		v.findViewById(R.id.btn_start).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Guide.this, DrawerActivity.class));
				// 标记为非第一次启动
				SharedPreUtil.setFirsBoot(Guide.this);
				finish();
			}
		});
		views.add(v);

		pager.setAdapter(new Adapter(views));

		mGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Page indices 0 to 3 map to the four radio buttons; any other index leaves the
				// selection unchanged.
				switch (arg0) {
				case 0:
					mGroup.check(R.id.rbtn_guide1);
					break;
				case 1:
					mGroup.check(R.id.rbtn_guide2);
					break;
				case 2:
					mGroup.check(R.id.rbtn_guide3);
					break;
				case 3:
					mGroup.check(R.id.rbtn_guide4);
					break;

				}
			}
		});

	}

	/**
	 * Serves a fixed list of prebuilt views. Each page's key object is the view itself, so
	 * isViewFromObject compares by identity, and instantiateItem and destroyItem just add or
	 * remove that same view.
	 */
	class Adapter extends PagerAdapter {
		private List<View> imgs = new ArrayList<View>();

		public Adapter(List<View> imgs) {
			this.imgs = imgs;
		}

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = imgs.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
