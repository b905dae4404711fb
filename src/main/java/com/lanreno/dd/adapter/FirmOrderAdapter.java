/*
 * Shows the cart's goods on an order confirmation screen, lets the user raise or lower each
 * quantity, and keeps the cart's total price and item count current. The constructor copies each
 * item's count from the cart into an array parallel to the goods list, computes the totals and
 * pushes them to the activity. Each button tap changes the array entry, writes it back to the cart
 * with setGoodsCount, recomputes the totals with updateValues, then calls the activity's
 * updateSum, which reads the totals updateValues just stored in the cart.
 */
package com.lanreno.dd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.ConfirmOrder;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.GroupOnGoodsVO;
import com.lanreno.dd.bean.PromotionGoodsVO;
import com.lanreno.dd.bean.SpecialGoodsVO;
import com.lanreno.dd.cache.ChartCache;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FirmOrderAdapter extends BaseAdapter {

	private ConfirmOrder mActivity;

	private ChartCache mChart;

	/**
	 * Taken from the cart once; its order and length must match mCountArray, which is indexed by
	 * the same positions.
	 */
	public List<GoodsVO> mGoodsList;

	/**
	 * Quantities by list position, sized at construction; updateValues and the button handlers
	 * read this array, not the cart's counts.
	 */
	private int[] mCountArray;

	public FirmOrderAdapter(ConfirmOrder activity, ChartCache chart) {
		super();
		mActivity = activity;
		mChart = chart;
		mGoodsList = mChart.getGoodsList();
		mCountArray = new int[mGoodsList.size()];
		for (int i = 0; i < mCountArray.length; i++) {
			mCountArray[i] = mChart.getGoodsCount(mGoodsList.get(i));
		}
		updateValues();
		mActivity.updateSum(mChart.mSum, mChart.mCount);
	}

	@Override
	public int getCount() {
		return mGoodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGoodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.confirm_order_item, null);
			Holder h = new Holder();
			h.imageView = (ImageView) convertView.findViewById(R.id.order_item_img);
			h.nameTextView = (TextView) convertView.findViewById(R.id.order_item_goods_name);
			h.priceTextView = (TextView) convertView.findViewById(R.id.order_item_price_now);
			h.oldPriceTextView = (TextView) convertView.findViewById(R.id.order_item_price_old);
			h.countTextView = (TextView) convertView.findViewById(R.id.order_item_count);
			h.increaseImageButton = (ImageButton) convertView.findViewById(R.id.order_item_inrease);
			h.reduceImageButton = (ImageButton) convertView.findViewById(R.id.order_item_reduce);
			convertView.setTag(h);
		}

		final Holder h = (Holder) convertView.getTag();
		GoodsVO data = mGoodsList.get(position);

		Picasso.with(mActivity).load("http://img.example:8888" + data.getGoodsMainImg()).resize(200, 200).into(h.imageView);
		h.nameTextView.setText(data.getGoodsName());
		// The cart's buy type decides which subclass each item is cast to, so every item must be
		// of that subclass, for example SpecialGoodsVO under SPECIAL, or the cast throws.
		switch (mChart.mBuyType) {
		case SPECIAL:
			SpecialGoodsVO sg = (SpecialGoodsVO) data;
			h.priceTextView.setText(sg.getPrice() + "元");
			h.oldPriceTextView.setText(sg.getGoodsPrice() + "元");
			break;
		case GROUP_ON:
			GroupOnGoodsVO gg = (GroupOnGoodsVO) data;
			h.priceTextView.setText(gg.getDeposit() + "元");
			h.oldPriceTextView.setVisibility(View.INVISIBLE);
			break;
		case PROMOTION:
			PromotionGoodsVO pg = (PromotionGoodsVO) data;
			h.priceTextView.setText(pg.getPrice() + "元");
			h.oldPriceTextView.setText(pg.getGoodsPrice() + "元");
			break;
		case NORMAL_GOODS:
			if (data.isPrefer()) {
				h.priceTextView.setText(data.getPrice() + "元");
				h.oldPriceTextView.setText(data.getGoodsPrice() + "元");
			} else {
				h.priceTextView.setText( data.getGoodsPrice() + "元");
				h.oldPriceTextView.setVisibility(View.GONE);
			}
			break;
		}
		h.countTextView.setText(mCountArray[position] + "");

		// New listeners are attached on each bind so a recycled row's buttons act on the position
		// now shown, through the captured final position and holder.
		h.increaseImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCountArray[position]++;
				mChart.setGoodsCount(mGoodsList.get(position), mCountArray[position]);
				h.countTextView.setText(mCountArray[position] + "");
				updateValues();
				mActivity.updateSum(mChart.mSum, mChart.mCount);
			}
		});
		h.reduceImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCountArray[position]--;
				// The quantity floors at zero; a zero count stays in the list and updateValues
				// skips it, so it adds nothing to sum or count.
				if (mCountArray[position] <= 0) {
					mCountArray[position] = 0;
				}
				mChart.setGoodsCount(mGoodsList.get(position), mCountArray[position]);
				h.countTextView.setText(mCountArray[position] + "");
				updateValues();
				mActivity.updateSum(mChart.mSum, mChart.mCount);

			}
		});

		return convertView;
	}

	/**
	 * Recomputes the totals from scratch over positive counts. The unit price depends on the buy
	 * type: preferred normal goods use getPrice and other normal goods getGoodsPrice, promotion
	 * and special use getPrice, and group-on uses the deposit. Counts 2 and 1 at unit prices 10
	 * and 5 give sum 25 and count 3.
	 */
	private void updateValues() {
		double sum = 0;
		int count = 0;
		for (int i = 0; i < mCountArray.length; i++) {
			int c = mCountArray[i];
			if (c <= 0) {
				continue;
			}
			switch (mChart.mBuyType) {
			case NORMAL_GOODS:
				GoodsVO g = mGoodsList.get(i);
				if (g.isPrefer()) {
					sum += (g.getPrice() * c);
				} else {
					sum += (g.getGoodsPrice() * c);
				}
				break;
			case PROMOTION:
				PromotionGoodsVO pg = (PromotionGoodsVO) mGoodsList.get(i);
				sum += (pg.getPrice() * c);
				break;
			case SPECIAL:
				SpecialGoodsVO sg = (SpecialGoodsVO) mGoodsList.get(i);
				sum += (sg.getPrice() * c);
				break;
			case GROUP_ON:
				GroupOnGoodsVO gg = (GroupOnGoodsVO) mGoodsList.get(i);
				sum += (gg.getDeposit() * c);
				break;
			}
			count += c;
		}
		mChart.mSum = sum;
		mChart.mCount = count;
	}

	private static class Holder {
		ImageView imageView;
		TextView nameTextView;
		TextView priceTextView;
		TextView oldPriceTextView;
		TextView countTextView;
		ImageButton increaseImageButton;
		ImageButton reduceImageButton;
	}
}
