/*
 * Shows a swipeable, zoomable gallery of images whose server paths arrive in the "imgPaths" intent
 * extra, opening at the "index" extra. onCreate reads the extras and sets a pager adapter that
 * builds one TouchImageView per page and loads it with Picasso. Page changes update the "n/total"
 * counter, and a tap on any image closes the screen. mCurrentIndex carries the visible page across
 * pause and resume.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.view.DDViewPager;
import com.lanreno.dd.view.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private DDViewPager mPager;
	private TextView mText;

	private List<String> mImgPathList = new ArrayList<String>();
	/**
	 * Page to show on resume: first the "index" extra (default 0), then whatever page was showing
	 * at the last onPause.
	 */
	private int mCurrentIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_gallery_layout);

		mPager = (DDViewPager) findViewById(R.id.view_pager);
		mText = (TextView) findViewById(R.id.image_number);

		Intent intent = getIntent();
		if (intent != null) {
			mImgPathList = intent.getStringArrayListExtra("imgPaths");
			// With no paths there is nothing to page through, so the screen closes before the
			// adapter is created.
			if(mImgPathList == null || mImgPathList.size() <= 0) {
				finish();
				return;
			}
			mCurrentIndex = intent.getIntExtra("index",0);
		}
		
		ImageAdapter adapter = new ImageAdapter();
		mPager.setAdapter(adapter);
		mPager.setOnPageChangeListener(this);
		// The counter is 1-based; onPageSelected corrects it once onResume moves the pager to
		// mCurrentIndex.
		mText.setText(1 + "/" + mImgPathList.size());

	}

	@Override
	protected void onResume() {
		mPager.setCurrentItem(mCurrentIndex);
		super.onResume();
	}

	@Override
	protected void onPause() {
		mCurrentIndex = mPager.getCurrentItem();
		super.onPause();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Example: position 2 of 5 paths shows "3/5".
		mText.setText((position + 1) + "/" + mImgPathList.size());
	}

	public void onClick(View v) {
		finish();
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImgPathList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			TouchImageView v = new TouchImageView(ImageGalleryActivity.this);
			v.setLayoutParams(lp);
			// The same view that is added here is returned as the page key, which is why
			// destroyItem removes it directly and isViewFromObject compares by identity.
			container.addView(v);

			Picasso.with(ImageGalleryActivity.this)
					.load("http://www.app.example:8888" + mImgPathList.get(position))
					.placeholder(R.drawable.dd_default_image)
					.into(v);

			v.setOnClickListener(ImageGalleryActivity.this);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
}
