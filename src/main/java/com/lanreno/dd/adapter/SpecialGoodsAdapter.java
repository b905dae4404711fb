/*
 * Binds a list of SpecialGoodsVO items to rows showing the goods image, name, distance, store name
 * and address, sold count, current and former price, required member grade and flag badges.
 * Tapping a row opens GoodsDetail with the goods id and type 2. add and clear change the held list
 * in place and do not call notifyDataSetChanged, so the caller must do that before the ListView
 * redraws.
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
import com.lanreno.dd.activity.GoodsDetail;
import com.lanreno.dd.bean.SpecialGoodsVO;
import com.lanreno.dd.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 闪购
 * 
 * 
 */
public class SpecialGoodsAdapter extends BaseAdapter {
	private Context c;
	private List<SpecialGoodsVO> list;

	/**
	 * A null list is replaced by an empty ArrayList so getCount, add and clear work. Otherwise the
	 * caller's list is kept by reference, so add and clear change it too.
	 */
	public SpecialGoodsAdapter(Context c, List<SpecialGoodsVO> list) {
		this.c = c;
		if (list == null) {
			this.list = new ArrayList<SpecialGoodsVO>();
		} else {
			this.list = list;
		}
	}

	/**
	 * 添加指定的数据<br>
	 * 
	 */
	public void add(List<SpecialGoodsVO> _list) {
		// New items go after the existing ones; a null argument makes addAll throw.
		list.addAll(_list);
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		list.clear();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Read before the recycling branch because both the bindings and the click listener below
		// use this reference.
		final SpecialGoodsVO goods = list.get(position);

		// New rows are inflated and their views cached in a ViewHolder tag; recycled rows reuse
		// it, so each field below is rebound every call.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(
					R.layout.special_good_item, null);
			holder.shopName = (TextView) convertView
					.findViewById(R.id.tv_shop_name);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.shopIcon = (ImageView) convertView
					.findViewById(R.id.img_shop_icon);
			holder.bank = (TextView) convertView.findViewById(R.id.tv_bank);
			holder.shopNew = (TextView) convertView
					.findViewById(R.id.tv_shop_new);
			holder.hot = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.localGood = (TextView) convertView
					.findViewById(R.id.tv_local_good);
			holder.promtion = (ImageView) convertView
					.findViewById(R.id.img_promotion);
			holder.special = (ImageView) convertView
					.findViewById(R.id.img_special);
			holder.group = (ImageView) convertView.findViewById(R.id.img_group);
			holder.shopPhone = (TextView) convertView
					.findViewById(R.id.tv_shop_phone);
			holder.shopAddress = (TextView) convertView
					.findViewById(R.id.tv_shop_address);
			holder.sell = (TextView) convertView.findViewById(R.id.tv_sell);
			holder.priceNow = (TextView) convertView
					.findViewById(R.id.tv_price_now);
			holder.priceOld = (TextView) convertView
					.findViewById(R.id.tv_price_old);
			holder.buyRank = (TextView) convertView
					.findViewById(R.id.tv_buy_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Picasso.with(c).load("http://img.shop.example:8888" + goods.getGoodsMainImg()).fit()
				.centerCrop().into(holder.shopIcon);
		holder.shopName.setText(goods.getGoodsName());
		
		// A missing distance is shown as 0 instead of failing when the Double is unboxed.
		Double distan = goods.getDistance();
		double distance = distan==null?0:distan.doubleValue();
		holder.distance.setText(StringUtil.getDistanceStr(distance));
		holder.localGood.setVisibility(goods.isLocalGoods() ? View.VISIBLE
				: View.GONE);
		holder.hot.setVisibility(goods.isHot() ? View.VISIBLE : View.GONE);
		holder.shopNew.setVisibility(goods.isNewGoods() ? View.VISIBLE
				: View.GONE);
		// The view held as shopPhone receives the store name here.
		holder.shopPhone.setText(goods.getStoreName());
		holder.shopAddress.setText(goods.getStoreAddress());
		holder.group.setVisibility(goods.hasGroupOn() ? View.VISIBLE
				: View.GONE);
		holder.promtion.setVisibility(goods.isPrefer() ? View.VISIBLE
				: View.GONE);
		holder.special.setVisibility(goods.isSpecial() ? View.VISIBLE
				: View.GONE);
		// Replaced on each bind so it captures this row's goods rather than the goods a recycled
		// view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(c, GoodsDetail.class);
				intent.putExtra("id", goods.getId());
				intent.putExtra("type", 2);
				c.startActivity(intent);
			}
		});

		holder.sell.setText("已售" + goods.getSellCount());
		// The current price comes from getPrice and the former price from getGoodsPrice, each
		// followed by the same suffix. Both must be non-null, since toString is called on them.
		holder.priceNow.setText(goods.getPrice().toString() + "元");
		holder.priceOld.setText(goods.getGoodsPrice().toString() + "元");
		// Grade is shown as its int value after a fixed prefix; a null grade throws here.
		holder.buyRank
				.setText("会员等级要求：LV" + goods.getGrade().intValue());
		return convertView;
	}

	private class ViewHolder {
		public TextView shopName;
		public TextView distance;
		public ImageView shopIcon;
		public TextView priceNow;
		public TextView priceOld;
		public TextView bank;
		public TextView shopNew;
		public TextView hot;
		public TextView buyRank;
		public TextView localGood;
		public ImageView promtion;
		public ImageView special;
		public ImageView group;
		public TextView shopPhone;
		public TextView shopAddress;
		public TextView sell;
	}
}
