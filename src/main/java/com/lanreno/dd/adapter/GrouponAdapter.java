/*
 * Builds the list rows for group-buy goods, one row per GroupOnGoodsVO in the backing list. Each
 * row is inflated once and then reused through a ViewHolder kept as the view's tag. Each bind
 * loads the main image, restarts a countdown on the row's timer view from the item's remaining
 * time, fills the name, price texts and progress view, and sets a click that opens GrouponDetail
 * for that item. add and clear change the backing list directly and do not notify the list view
 * themselves.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.GrouponDetail;
import com.lanreno.dd.bean.GroupOnGoodsVO;
import com.lanreno.dd.view.DDGroupBuyProgressView;
import com.lanreno.dd.view.TimeCountController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GrouponAdapter extends BaseAdapter {
	// 事实数据
	private List<GroupOnGoodsVO> list;
	private Context c;

	/**
	 * A null list is replaced by an empty ArrayList, so getCount returns 0 and add still works. A
	 * non-null list is kept as given, so add and clear also change the caller's list.
	 */
	public GrouponAdapter(Context c, List<GroupOnGoodsVO> list) {
		this.c = c;
		if (list == null) {
			this.list = new ArrayList<GroupOnGoodsVO>();
		} else {
			this.list = list;
		}
	}

	public void add(List<GroupOnGoodsVO> list) {
		this.list.addAll(list);
	}

	public void clear() {
		this.list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it is not tied to a given goods item once add or clear
		// shift the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupOnGoodsVO goods = list.get(position);
		ViewHolder holder;
		// Only a freshly inflated row looks up its child views. A recycled row takes the holder
		// stored in its tag, so the lookups happen once per row view and not once per bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(
					R.layout.panic_buying_item, null);
			holder.discountIcon = (ImageView) convertView
					.findViewById(R.id.img_discount_icon);
			holder.discountName = (TextView) convertView
					.findViewById(R.id.tv_discount_name);
			holder.discountLowPrice = (TextView) convertView
					.findViewById(R.id.tv_discount_low_price);
			holder.discountPrice = (TextView) convertView
					.findViewById(R.id.tv_discount_price);
			holder.discountPro = (DDGroupBuyProgressView) convertView
					.findViewById(R.id.progress);
			holder.timeView = convertView.findViewById(R.id.ic_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Picasso
				.with(c)
				.load("http://www.shop.example:8888" + goods.getGoodsMainImg())
				.centerCrop().fit().into(holder.discountIcon);
		// A recycled holder may still hold the controller built for the item it showed before.
		// That controller is stopped before a new one is made for this item's remaining time on
		// the same timeView.
		if (holder.timeCountController != null)
			holder.timeCountController.stop();
		holder.timeCountController = new TimeCountController(c,
				holder.timeView, goods.getRemainTime());
		holder.discountName.setText(goods.getGoodsName());
		holder.discountLowPrice.setText("最低价：" + goods.getEndPrice() + "元");
		holder.discountPrice.setText("市场价：" + goods.getGoodsPrice() + "元");
		// The progress view is set up from the begin price, the end price and the end count, and
		// then gets the current participant count.
		holder.discountPro.init(goods.getBeginPrice().floatValue(), goods.getEndPrice().floatValue(),
				goods.getEndCount());
		holder.discountPro.updateParticipants(goods.getNowCount());
		// A new listener is set on every bind and captures this position's goods. A recycled row
		// therefore opens the detail for the item it now shows, passing that item's id as the "id"
		// extra.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(c, GrouponDetail.class);
				i.putExtra("id", goods.getId());
				c.startActivity(i);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views and the countdown controller currently attached to the row, so
	 * the next bind can stop it.
	 */
	private class ViewHolder {
		public ImageView discountIcon;
		public TextView discountName;
		public TextView discountLowPrice;
		public TextView discountPrice;
		public DDGroupBuyProgressView discountPro;
		public TimeCountController timeCountController;
		public View timeView;
	}

}
