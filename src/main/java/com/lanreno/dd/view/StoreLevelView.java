/*
 * Shows a store level as five icons, grouped into crowns, crystals, gold stars and empty stars.
 * The integer level is split in base 100: ten-thousands count as crowns, hundreds as crystals and
 * the rest as gold stars. Each call rebuilds the children and always ends with five icons.
 */
package com.lanreno.dd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanreno.dd.R;

/**
 * 店铺等级 皇冠 水晶 金星
 */

public class StoreLevelView extends LinearLayout {
	private static final int MAX_CHILD_COUNT = 5;
	public StoreLevelView(Context context) {
		this(context, null);
	}

	public StoreLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Null becomes level 0, which shows five empty stars. For example, 20305 splits into 2 crowns,
	 * 3 crystals and 5 gold stars. Because of the five-slot cap, that shows as 2 crowns and 3
	 * crystals with no gold.
	 */
	public void setStoreLevel(Double levelDouble) {
		int level = 0;
		if (levelDouble != null) {
			level = levelDouble.intValue();
		}
		int imperialCrownCount = level / 10000;
		level = level - (imperialCrownCount * 10000);

		int crystalCount = level / 100;
		level = level - (crystalCount * 100);

		int goldStartCount = level;

		removeAllViews();
		int position = 0;

		// The single position counter carries across the loops, so each group starts where the
		// previous one stopped and all groups share the five-slot cap.
		for (; position < imperialCrownCount && position < MAX_CHILD_COUNT; position++) {
			// 设置布局参数
			LayoutParams p = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(getContext());
			img.setLayoutParams(p);
			img.setImageResource(R.drawable.seller_crown);
			addView(img,p);
		}
		for (; position < imperialCrownCount + crystalCount && position < MAX_CHILD_COUNT; position++) {
			// 设置布局参数
			LayoutParams p = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(getContext());
			img.setLayoutParams(p);
			img.setImageResource(R.drawable.seller_diamond1);
			addView(img,p);
		}
		for (; position < imperialCrownCount + crystalCount + goldStartCount && position < MAX_CHILD_COUNT; position++) {
			// 设置布局参数
			LayoutParams p = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(getContext());
			img.setLayoutParams(p);
			img.setImageResource(R.drawable.ratingbar_select);
			addView(img,p);
		}
		// Any slots still free are filled with unselected stars.
		for (; position < MAX_CHILD_COUNT; position++) {
			// 设置布局参数
			LayoutParams p = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(getContext());
			img.setLayoutParams(p);
			img.setImageResource(R.drawable.ratingbar_unselect);
			addView(img,p);
		}
	}

}
