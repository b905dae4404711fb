/*
 * Shows one coloured block per news-flash type, with the type's name, total count and image. Rows
 * are recycled through a Holder kept in the view tag. The background colour cycles through a
 * colour resource array by position.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.bean.NewsFlashType;
import com.squareup.picasso.Picasso;

import java.util.List;

public class NewFlashTpyeAdapter extends BaseAdapter {
	private Context mContext;
	List<NewsFlashType> mList;
	
	public NewFlashTpyeAdapter(Context c,List<NewsFlashType> list){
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
		// The Holder is created only when a row is first inflated. The shared code below reads it
		// back from the tag for both new and recycled rows.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.news_flash_item, null);
			Holder h=new Holder();
			h.imageView=(ImageView)convertView.findViewById(R.id.type_image);
			h.nameTextView=(TextView)convertView.findViewById(R.id.type_name);
			h.countTextView=(TextView)convertView.findViewById(R.id.type_count);
			convertView.setTag(h);
		}
		
    	TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.news_flash_bg_colors);           
    	// The position wraps over six entries. For example, position 7 gives index 1 and position
    	// 12 gives index 0. If the entry holds no resource, getResourceId returns the default -1,
    	// and the branch below falls back to news_block_1.
    	int index = position % 6;       
    	int colorId = typedArray.getResourceId(index, -1);           
    	if (colorId < 0){             
    		colorId = R.color.news_block_1;          
    	}           
    	convertView.setBackgroundResource(colorId); 
		Holder h=(Holder)convertView.getTag();
		NewsFlashType data=mList.get(position);
		h.nameTextView.setText(data.getName());
		
		// The total is turned into its string form before it is shown.
		h.countTextView.setText(data.getTotal()+"");
		// The bean's image path is appended to the fixed server prefix. The image is scaled to
		// 200x200, and the default image is shown until it loads.
		Picasso.with(mContext)  
        .load("http://www.shop.example:8888"+data.getImage())  
        .resize(200, 200) 
        .placeholder(R.drawable.dd_default_image)
        .into(h.imageView);
		return convertView;
	}

	private static class Holder{
		TextView nameTextView;
		TextView countTextView;
		ImageView imageView;
	}
}
