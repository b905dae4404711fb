/*
 * Builds the rows of a news list, each showing a title, content, user name, time text and an icon.
 * Child views are found once per inflated row and reused through a Holder tag. Every bind sets
 * every field, so a recycled row keeps nothing from its previous item.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.bean.NewsFlashBean;
import com.lanreno.dd.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsFlashAdapterMain extends BaseAdapter {
	private Context mContext;
	List<NewsFlashBean> mList;
	
	public NewsFlashAdapterMain(Context c,List<NewsFlashBean> list){
		super();
		mContext=c;
		mList=list;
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
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.newsflash_item_main, null);
			Holder h=new Holder();
			h.iconImageView=(ImageView)convertView.findViewById(R.id.nf_image_icon);
			h.titleTextView=(TextView)convertView.findViewById(R.id.title);
			h.contentTextView=(TextView)convertView.findViewById(R.id.content);
			h.timeTextView=(TextView)convertView.findViewById(R.id.time);
			h.usernameTextView=(TextView)convertView.findViewById(R.id.user_name);
			convertView.setTag(h);
		}
		Holder h=(Holder)convertView.getTag();
		NewsFlashBean data=mList.get(position);
		// A null title, content, user name or time is shown as an empty text rather than passed on
		// as null.
		h.titleTextView.setText(data.getTitle()==null?"":data.getTitle());
		h.contentTextView.setText(data.getContent()==null?"":data.getContent());
		h.usernameTextView.setText(data.getUsername()==null?"":data.getUsername());
		h.timeTextView.setText(data.getTimeText()==null?"":data.getTimeText());
		// If StringUtil.isEmpty reports the image path as empty, the bundled default image is
		// loaded through Picasso at the same 200x200 size. Either way the recycled icon gets a new
		// image.
		if(!StringUtil.isEmpty(data.getImage())){
			Picasso.with(mContext)  
	        .load("http://www.shop.example:8888"+data.getImage())  
	        .resize(200, 200)  
	        .into(h.iconImageView);
		}else{
			 Picasso.with(mContext).load(R.drawable.dd_default_image).resize(200, 200).into(h.iconImageView);
		}
			
		return convertView;
	}

	private static class Holder{
		TextView titleTextView;
		TextView contentTextView;
		TextView usernameTextView;
		TextView timeTextView;
		ImageView iconImageView;
	}
}
