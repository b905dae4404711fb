/*
 * Builds the list rows for promotion goods, one row per PromotionGoodsVO in the backing list. Rows
 * are recycled through a ViewHolder kept in the view tag. Each bind loads the image, restarts the
 * row's countdown from the item's remaining time, and shows the distance, current and old price,
 * sales text and count. It also sets the new, hot, local, group-on and special badges. A tap opens
 * GoodsDetail with the item id and type 4. add and clear change the list directly and do not
 * notify the list view themselves.
 */
package com.lanreno.dd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.GoodsDetail;
import com.lanreno.dd.bean.PromotionGoodsVO;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.TimeCountController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends BaseAdapter {
	// 事实数据
	private List<PromotionGoodsVO> list;
	private Context c;

	/**
	 * A null list becomes a new empty ArrayList. Any other list is used as given, so changes
	 * through add and clear are shared with the caller.
	 */
	public PurchaseAdapter(Context c, List<PromotionGoodsVO> list) {
		this.c = c;
		if (list == null) {
			this.list = new ArrayList<PromotionGoodsVO>();
		} else {
			this.list = list;
		}
	}

	public void add(List<PromotionGoodsVO> list) {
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
		// The id is the position, so it follows the row's place in the list, not the goods item.
		return position;
	}

	/**
	 * Turns off the lint warnings for the view holder pattern and for inflating with a null
	 * parent.
	 */
	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PromotionGoodsVO goods = list.get(position);
		ViewHolder holder;
		// Child views are found only when a row is first inflated. Recycled rows reuse the holder
		// taken from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.purchase_item,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_good_icon);
			holder.purchaseName = (TextView) convertView
					.findViewById(R.id.tv_purchase_name);
			holder.purchaseLocation = (TextView) convertView
					.findViewById(R.id.tv_purchase_loaction);
			holder.priceNow = (TextView) convertView
					.findViewById(R.id.tv_price_now);
			holder.priceOld = (TextView) convertView
					.findViewById(R.id.tv_price_old);
			holder.isNewGood = (TextView) convertView
					.findViewById(R.id.tv_is_new_good);
			holder.isHot = (TextView) convertView
					.findViewById(R.id.tv_is_hot);
			holder.isLocalGood = (TextView) convertView
					.findViewById(R.id.tv_is_local_goods);
			holder.timeView = convertView.findViewById(R.id.ic_time);
			holder.isGroupOn = (ImageView) convertView.findViewById(R.id.img_is_group_on);
			holder.isSpecial = (ImageView) convertView.findViewById(R.id.img_is_special);
			holder.description = (TextView) convertView
					.findViewById(R.id.tv_sale_description);
			holder.sellCount = (TextView) convertView
					.findViewById(R.id.tv_sell_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Picasso.with(c)
		.load("http://www.shop.example:8888" + goods.getGoodsMainImg())
		.fit().centerCrop().into(holder.icon);
		// The holder of a recycled row may still hold the controller built for its earlier item.
		// That one is stopped before a new controller is made for this item's remaining time.
		if (holder.timeCountController != null)
			holder.timeCountController.stop();
		holder.timeCountController = new TimeCountController(c, holder.timeView,
				goods.getRemainTime());
		holder.purchaseName.setText(goods.getGoodsName());
		// A missing distance is formatted as 0.0 instead of being unboxed from null.
		Double distance = goods.getDistance();
		holder.purchaseLocation.setText(StringUtil.getDistanceStr(distance == null ? 0.0 : distance));
		holder.priceNow.setText(goods.getPrice() + "元");
		holder.priceOld.setText(goods.getGoodsPrice() + "元");
		// Every badge's visibility is set on each bind, so a recycled row does not keep the badges
		// of its earlier item. INVISIBLE keeps the hidden badge's space in the layout.
		holder.isNewGood.setVisibility(goods.isNewGoods() ? View.VISIBLE : View.INVISIBLE);
		holder.isHot.setVisibility(goods.isHot() ? View.VISIBLE : View.INVISIBLE);
		holder.isLocalGood.setVisibility(goods.isLocalGoods() ? View.VISIBLE
				: View.INVISIBLE);
		// The group-on badge follows the item's isPrefer flag.
		holder.isGroupOn.setVisibility(goods.isPrefer() ? View.VISIBLE : View.INVISIBLE);
		holder.isSpecial.setVisibility(goods.isSpecial() ? View.VISIBLE : View.INVISIBLE);
		holder.description.setText(goods.getSaleDescription());
		holder.sellCount.setText("已售" + goods.getSellCount());
		// Each tap opens GoodsDetail for the goods captured at this bind, passing its id with type
		// 4.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, GoodsDetail.class);
				intent.putExtra("id", goods.getId());
				intent.putExtra("type", 4);
				c.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views and the countdown controller currently running on timeView.
	 */
	private class ViewHolder {
		public ImageView icon;// 商品图标
		public TextView purchaseName;
		public ImageView isGroupOn;// 是否正在参加团购
		public ImageView isSpecial;// 是否正在参加特价
		public TextView purchaseLocation;// 商品位置
		public TextView priceNow;// 现价
		public TextView priceOld;// 原价
		public TextView isNewGood;// 是否新品
		public TextView isHot;// 是否热销
		public TextView isLocalGood;// 是否本地商品
		public View timeView;// 活动时间
		public TimeCountController timeCountController;// 活动时间
		public TextView description;// 商品描述
		public TextView sellCount;// 销售量
	}

}
