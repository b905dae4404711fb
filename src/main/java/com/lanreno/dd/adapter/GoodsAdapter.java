/*
 * Binds goods to list rows showing image, name, distance, store name and address, badges, sold
 * count and price, and opens a goods detail screen when a row is tapped. Rows are recycled through
 * a ViewHolder held in the view tag. Each badge and the old-price view is set to either visible or
 * hidden on every bind, so a recycled row keeps nothing from the item bound before. The preferred
 * flag picks both the prices shown and which id the detail screen receives.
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
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	private List<GoodsVO> mList;

	private Context mContext;

	public GoodsAdapter(Context context, List<GoodsVO> list) {
		super();
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null) {
			mList = new ArrayList<GoodsVO>();
		} else {
			mList = list;
		}

	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final GoodsVO goodsVO = mList.get(position);

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.good_item, null);

			holder.shopName = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.shopIcon = (ImageView) convertView.findViewById(R.id.img_shop_icon);
			holder.shopNew = (TextView) convertView.findViewById(R.id.tv_shop_new);
			holder.hot = (TextView) convertView.findViewById(R.id.tv_hot);
			holder.localGood = (TextView) convertView.findViewById(R.id.tv_local_good);

			holder.promtion = (ImageView) convertView.findViewById(R.id.img_promotion);
			holder.special= (ImageView) convertView.findViewById(R.id.img_special);
			holder.group = (ImageView) convertView.findViewById(R.id.img_group);

			holder.shopPhone = (TextView) convertView.findViewById(R.id.tv_shop_phone);
			holder.shopAddress = (TextView) convertView.findViewById(R.id.tv_shop_address);

			holder.sell = (TextView) convertView.findViewById(R.id.tv_sell);
			holder.priceNow = (TextView) convertView.findViewById(R.id.tv_price_now);
			holder.priceOld = (TextView) convertView.findViewById(R.id.tv_price_old);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The main image path is appended to a fixed image-server base, then scaled to the icon
		// view's bounds and cropped from the centre.
		Picasso.with(mContext).load("http://img.example:8888" + goodsVO.getGoodsMainImg()).fit().centerCrop().into(holder.shopIcon);

		holder.shopName.setText(goodsVO.getGoodsName());
		// A missing distance is formatted as 0 rather than passed as null to getDistanceStr.
		Double distance = goodsVO.getDistance();
		holder.distance.setText(StringUtil.getDistanceStr(distance == null ? 0 : distance));
		holder.localGood.setVisibility(goodsVO.isLocalGoods() ? View.VISIBLE : View.GONE);
		holder.hot.setVisibility(goodsVO.isHot() ? View.VISIBLE : View.GONE);
		holder.shopNew.setVisibility(goodsVO.isNewGoods() ? View.VISIBLE : View.GONE);

		holder.shopPhone.setText(goodsVO.getStoreName());
		holder.shopAddress.setText(goodsVO.getStoreAddress());

		holder.group.setVisibility(goodsVO.hasGroupOn() ? View.VISIBLE : View.GONE);
		holder.promtion.setVisibility(goodsVO.isPrefer() ? View.VISIBLE : View.GONE);
		holder.special.setVisibility(goodsVO.isSpecial() ? View.VISIBLE :View.GONE);

		// The listener captures this position's goods, so a recycled row opens the item now shown.
		// Preferred goods send type 4 with the prefer id, and other goods send type 0 with the
		// goods id.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoodsDetail.class);
				if (goodsVO.isPrefer()) {
					intent.putExtra("type", 4);
					intent.putExtra("id", goodsVO.getPreferId());
				} else {
					intent.putExtra("type", 0);
					intent.putExtra("id", goodsVO.getGoodsId());
				}
				mContext.startActivity(intent);
			}
		});

		holder.sell.setText("已售" + goodsVO.getSellCount());
		// Preferred goods show getPrice as the current price and the goods price as the old one;
		// other goods show only the goods price and hide the old-price view. getGoodsPrice is
		// dereferenced with toString, so it must not be null here.
		if (goodsVO.isPrefer()) {
			holder.priceNow.setText(goodsVO.getPrice() + "元");
			holder.priceOld.setVisibility(View.VISIBLE);
			holder.priceOld.setText(goodsVO.getGoodsPrice().toString() + "元");
		} else {
			holder.priceNow.setText(goodsVO.getGoodsPrice().toString() + "元");
			holder.priceOld.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {

		public TextView shopName;
		public TextView distance;

		public ImageView shopIcon;

		public TextView shopNew;
		public TextView hot;
		public TextView localGood;

		public ImageView promtion;
		public ImageView special;
		public ImageView group;

		public TextView shopPhone;
		public TextView shopAddress;

		public TextView sell;
		public TextView priceNow;
		public TextView priceOld;
	}

}
