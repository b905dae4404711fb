/*
 * Lists the goods inside one order record, one row per entry in its goods list. The record's deal
 * type decides what the three text lines show and where a tap leads. For group-on deals the lines
 * show deposit and current price. For special deals they show the special price and a
 * status-dependent third line. For normal deals they show only the goods price. A tap opens
 * GrouponDetail or GoodsDetail with the matching extras.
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
import com.lanreno.dd.activity.GrouponDetail;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.bean.OrderRecordBean.DEAL_TYPE;
import com.lanreno.dd.bean.OrderRecordBean.STATUS;
import com.squareup.picasso.Picasso;

public class OrderRecordGoodsAdapter extends BaseAdapter {
	
	Context mContext;
	OrderRecordBean mData;
	
	/**
	 * The record and its goods list must not be null, because getCount and getItem read the list
	 * with no check.
	 */
	public OrderRecordGoodsAdapter(Context context,OrderRecordBean data){
		this.mContext = context;
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.getOrderGoodsList().size();
	}

	@Override
	public Object getItem(int position) {
		return mData.getOrderGoodsList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no holder here, so the child views are looked up again on every bind.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.good_item_in_order_item, null);
		}
		
		final OrderItemBean item = mData.getOrderGoodsList().get(position);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.item_goods_image);
		TextView textLine1 = (TextView) convertView.findViewById(R.id.item_goods_line1);
		TextView textLine2 = (TextView) convertView.findViewById(R.id.item_goods_line2);
		TextView textLine3 = (TextView) convertView.findViewById(R.id.item_goods_line3);
		TextView count = (TextView) convertView.findViewById(R.id.item_goods_count);
		if(mData.getDealType() == DEAL_TYPE.GROUP_ON){	//团购
			
			Picasso.with(mContext).load("http://www.shop.example:8888" + item.getGoodsMainImg()).fit()
				.placeholder(R.drawable.dd_default_image)
				.into(image);
			textLine1.setText(item.getGoodsName());
			textLine2.setText("定金:" + item.getDeposit() + "元");
			textLine3.setText("当前团惠价格:" + item.getNowPrice() + "元");
			// A count of 0 is shown as "x1", and a count of 3 as "x3". The same rule is used in
			// all three branches.
			count.setText("x" + (item.getCount() == 0?1:item.getCount()));
			
		}else if(mData.getDealType() == DEAL_TYPE.SPECIAL){	//特价
			
			Picasso.with(mContext).load("http://www.shop.example:8888" + item.getGoodsMainImg()).fit()
				.placeholder(R.drawable.dd_default_image)
				.into(image);
			textLine1.setText(item.getGoodsName());
			textLine2.setText("特价:" + item.getPrice() + "元");
			if(mData.getStatus() == STATUS.SPECIAL_PAY_SUCCESSFUL){
				textLine3.setText("未兑换:" + item.getEndTime());
			}else if(mData.getStatus() == STATUS.USER_CONFIRMED){
				textLine3.setText("已兑换");
			}
			count.setText("x" + (item.getCount() == 0?1:item.getCount()));
			
		}else if(mData.getDealType() == DEAL_TYPE.NORAML){	//普通
			
			Picasso.with(mContext).load("http://www.shop.example:8888" + item.getGoodsMainImg()).fit()
				.placeholder(R.drawable.dd_default_image)
				.into(image);
			textLine1.setText(item.getGoodsName());
			textLine2.setText(item.getGoodsPrice() + "元");
			count.setText("x" + (item.getCount() == 0?1:item.getCount()));
			
		}
		
		// The listener captures this row's item and reads the deal type when tapped. A group-on
		// deal sends the item id to GrouponDetail. A special deal sends type 2 with the item id to
		// GoodsDetail. Any other deal type sends type 0 with the goods id, not the item id.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent;
				if(mData.getDealType() == DEAL_TYPE.GROUP_ON){	//团购
					
					intent = new Intent(mContext,GrouponDetail.class);
					intent.putExtra("id", item.getId());
					
				}else{
					
					intent = new Intent(mContext,GoodsDetail.class);
					if(mData.getDealType() == DEAL_TYPE.SPECIAL){	//特价
					
						intent.putExtra("type", 2);
						intent.putExtra("id", item.getId());
					
					}else{	//普通
						
						intent.putExtra("type", 0);
						intent.putExtra("id", item.getGoodsId());
					
					}
				}
				
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

}
