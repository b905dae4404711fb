/*
 * Binds a list of GoodsVO items to list rows showing image, name, description, price and flag
 * badges, and opens GoodsDetail when a row is tapped. Each row's toggle adds its goods to the
 * shared ChartCache or removes it. The adapter also keeps its own running count and price total of
 * those toggles. These fill the text of the chart view passed in and decide whether that view is
 * shown. setGone resets the count and total and hides the chart view, but leaves the ChartCache
 * contents as they are.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.GoodsDetail;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.cache.ChartCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SellerDetailAdapter extends BaseAdapter{
	private Context c;
	private List<GoodsVO> list;
	/**
	 * Net number of toggles turned on minus toggles turned off since construction or the last
	 * setGone. It is not read from ChartCache, so goods already in the cache when a row is bound
	 * are not counted.
	 */
	private int intGoodNum=0;
	/**
	 * Running price total kept in step with intGoodNum. Preferred goods add or subtract getPrice,
	 * all others getGoodsPrice.
	 */
	private double doubleTotal=0;
	private View mChartView;
	private TextView mShopChartText;

	private ChartCache mChartCache;
	
	private int mClickPositin=-1;
	
	/**
	 * A null list becomes an empty ArrayList, and in that case the chart view, its text view and
	 * the cache stay unset. Otherwise the shop_chart_text view is looked up once here and reused
	 * on every toggle.
	 */
	public SellerDetailAdapter(Context c,List<GoodsVO> list,View view,ChartCache _chart){
		this.c = c;
		if(list == null){
			this.list = new ArrayList<GoodsVO>();
		}
		else{
			this.list = list;
			mChartView = view;
			mShopChartText = (TextView)mChartView.findViewById(R.id.shop_chart_text);
			mChartCache = _chart;
		}
	}
	
	
	/**
	 * Only the adapter's own count and total are zeroed; cached goods and toggle states are
	 * untouched, so the next toggle starts counting again from zero.
	 */
	public void setGone(){
		intGoodNum=0;
		doubleTotal=0;
		mChartView.setVisibility(View.GONE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position){
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		// A new row is inflated and its child views are cached in a ViewHolder stored as the view
		// tag. A recycled row reuses that holder, so every field below is set again on each call
		// to clear the previous row's values.
		if(convertView==null){
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(c).inflate(R.layout.seller_detail_listview_item,null);
			holder.icon = (ImageView)convertView.findViewById(R.id.img_good_icon);
			holder.promoton = (ImageView)convertView.findViewById(R.id.img_promotion);
			holder.bargain = (ImageView)convertView.findViewById(R.id.img_bargain);
			holder.purchase = (ImageView)convertView.findViewById(R.id.img_purchase);
			holder.trolley = (ToggleButton)convertView.findViewById(R.id.btn_trolley);
			holder.name = (TextView)convertView.findViewById(R.id.tv_good_name);
			holder.priceNow = (TextView)convertView.findViewById(R.id.tv_price_now);
			holder.goodnew = (TextView)convertView.findViewById(R.id.tv_new);
			holder.hot = (TextView)convertView.findViewById(R.id.tv_hot);
			holder.localGoods = (TextView)convertView.findViewById(R.id.tv_local_goods);
			holder.goodIntor = (TextView)convertView.findViewById(R.id.tv_good_intor);
	
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind so a recycled view opens the goods at its current position. Preferred
		// goods pass their prefer id with type 4; all others pass their goods id with type 0.
		convertView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				GoodsVO g = list.get(position);
				Intent intent = new Intent(c,GoodsDetail.class);
				if(g.isPrefer()){
					intent.putExtra("id", g.getPreferId());
					intent.putExtra("type", 4);
				}
				else{
					intent.putExtra("id", g.getGoodsId());
					intent.putExtra("type", 0);
				}
				c.startActivity(intent);
				
			}
       });
		
		final GoodsVO goods = list.get(position);
		
		Picasso.with(c)
		.load("http://img.shop.example:8888"+goods.getGoodsMainImg())
		.fit()
		.centerCrop()
		.into(holder.icon);
		
		holder.promoton.setVisibility(goods.isPrefer()?View.VISIBLE:View.GONE);
		holder.bargain.setVisibility(goods.isSpecial()?View.VISIBLE:View.GONE);
		holder.purchase.setVisibility(goods.hasGroupOn()?View.VISIBLE:View.GONE);
		holder.goodnew.setVisibility(goods.isNewGoods()?View.VISIBLE:View.GONE);
		holder.localGoods.setVisibility(goods.isLocalGoods()?View.VISIBLE:View.GONE);
		holder.hot.setVisibility(goods.isHot()?View.VISIBLE:View.GONE);
		
		// The price shown matches the amount the toggle adds to the running total for the same
		// goods.
		if(goods.isPrefer()){
			holder.priceNow.setText(goods.getPrice().toString()+"元");
		}
		
		else{
			holder.priceNow.setText(goods.getGoodsPrice().toString()+"元");
		}
		holder.name.setText(goods.getGoodsName());
		holder.goodIntor.setText(goods.getGoodsDescription());
		
		// The toggle shows whether this goods is in the cart; the old listener is taken off first so
		// setting it counts nothing. The new listener replaces the one set for the row this view
		// showed before, so toggles count against the current goods.
		holder.trolley.setOnCheckedChangeListener(null);
		holder.trolley.setChecked(mChartCache.getGoodsList().contains(goods));
		holder.trolley.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
				// For example, checking goods priced 5.0 and then 3.5 gives count 2 and total 8.5;
				// unchecking the first then gives count 1 and total 3.5.
				if(isChecked){
					
					intGoodNum++;
					
					if(goods.isPrefer()){
						doubleTotal+=goods.getPrice();
					}
					
					else{
						doubleTotal+=goods.getGoodsPrice();
						
					}
					
					mChartCache.addGoods(goods, 1);
				}
				else{
					intGoodNum--;
					
					if(goods.isPrefer()){
						doubleTotal-=goods.getPrice();
					}
					
					else{
						doubleTotal-=goods.getGoodsPrice();
					}
					
					mChartCache.removeGoods(goods);
				}
				
				// The chart view is shown while the count is positive and hidden at zero or below.
				// Its text is then rebuilt from the shop_chart string, using count and total as
				// format arguments, and parsed as HTML.
				if(intGoodNum>0){
					mChartView.setVisibility(View.VISIBLE);
				}
				else{
					mChartView.setVisibility(View.GONE);
				}
				
				mShopChartText.setText(Html.fromHtml(c.getString(R.string.shop_chart,intGoodNum,doubleTotal)));
			}

		});
		
		return convertView;
	}
	
	
	/**
	 * Child views found once when the row is inflated, so binding needs no further lookups.
	 */
	private class ViewHolder{
		
		public ImageView icon;
		public ImageView promoton;
		public ImageView bargain;
		public ImageView purchase;
		public ToggleButton trolley;
		public TextView name;
		public TextView priceNow;
		public TextView goodnew;
		public TextView hot;
		public TextView localGoods;
		public TextView goodIntor;
		
	}
	
	
}
