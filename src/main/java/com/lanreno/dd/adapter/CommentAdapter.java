/*
 * Renders product comments as list rows, each showing the reviewer's avatar, name, level badge,
 * date, star score, up to four attached pictures and the comment text with an optional reply.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the view tag, and
 * rebinds every field on each call so a recycled row shows only the current comment. Each holder
 * keeps one click listener and a list of the bound picture paths. The listener shares that list
 * and opens an image gallery activity with all of the paths when any visible picture is tapped.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.ImageGalleryActivity;
import com.lanreno.dd.bean.ProductCommentDetailBean;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.ExpandableTextView;
import com.lanreno.dd.view.MyRatingBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so getCount and getItem read the caller's list directly.
	 */
	private List<ProductCommentDetailBean> mCommentList;
	private Context mContext;

	public CommentAdapter(Context context, List<ProductCommentDetailBean> list) {
		super();
		mContext = context;
		mCommentList = list;
	}

	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(mContext);

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.product_comment_item, null);
			viewHolder.mIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.username);
			viewHolder.mRank = (ImageView) convertView.findViewById(R.id.tv_rank);
			viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.mRating = (MyRatingBar) convertView.findViewById(R.id.ratingbar);
			viewHolder.mPic1 = (ImageView) convertView.findViewById(R.id.pic1);
			viewHolder.mPic2 = (ImageView) convertView.findViewById(R.id.pic2);
			viewHolder.mPic3 = (ImageView) convertView.findViewById(R.id.pic3);
			viewHolder.mPic4 = (ImageView) convertView.findViewById(R.id.pic4);
			viewHolder.mComment = (ExpandableTextView) convertView.findViewById(R.id.expand_text_view_comment);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry leaves the row as last bound: a fresh row stays blank and a recycled one
		// keeps the previous comment.
		ProductCommentDetailBean mProduct = mCommentList.get(position);
		if (mProduct != null) {
			if (!StringUtil.isEmpty(mProduct.getUserHeader())) {
				// The stored avatar path is appended to a fixed image-server base; the default
				// portrait shows while loading and on failure.
				Picasso.with(mContext).load("http://img.example:8888" + mProduct.getUserHeader()).error(R.drawable.portait).placeholder(R.drawable.portait).into(viewHolder.mIcon);
			} else {
				// Without an avatar the default portrait is shown, not the one of the row bound before.
				Picasso.with(mContext).load(R.drawable.portait).into(viewHolder.mIcon);
			}

			viewHolder.mName.setText(mProduct.getUserName());
			
			// Level 3 gives index 2, the third drawable in the array, and level 0 or below is
			// clamped to index 0. getResourceId returns the -1 default when the entry holds no
			// resource, which falls back to the small default icon.
			TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.user_grade_drawables);
			int index = mProduct.getUserLevel()-1;
			if (index<0) {
				index = 0;
			}
			int levelDrawableId = typedArray.getResourceId(index, -1);
			if (levelDrawableId < 0) {
				levelDrawableId = R.drawable.default_user_icon_small;
			}
			viewHolder.mRank.setImageResource(levelDrawableId);
			System.out.println("level = "+mProduct.getUserLevel());

			// Keeps the first ten characters of the time string, so the string must be at least
			// ten long or substring throws.
			viewHolder.mTime.setText(mProduct.getTime().substring(0, 10));

			viewHolder.mRating.setScore(mProduct.getGrade());

			// Cleared on each bind so paths from the comment previously shown in this recycled row
			// are dropped.
			viewHolder.imageList.clear();
			if (viewHolder.mImageClickListener == null) {
				viewHolder.mImageClickListener = new ViewImageClickListener();
			}

			// Each picture slot is filled on its own and an empty path hides its slot with GONE;
			// with only image1 and image3 set, slots 1 and 3 show and the list holds two paths.
			if (!StringUtil.isEmpty(mProduct.getImage1())) {
				Picasso.with(mContext).load("http://img.example:8888" + mProduct.getImage1()).placeholder(R.drawable.dd_default_image).fit().into(viewHolder.mPic1);
				viewHolder.mPic1.setVisibility(View.VISIBLE);
				viewHolder.mPic1.setOnClickListener(viewHolder.mImageClickListener);
				viewHolder.imageList.add(mProduct.getImage1());
			} else {
				viewHolder.mPic1.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mProduct.getImage2())) {
				Picasso.with(mContext).load("http://img.example:8888" + mProduct.getImage2()).placeholder(R.drawable.dd_default_image).fit().into(viewHolder.mPic2);
				viewHolder.mPic2.setVisibility(View.VISIBLE);
				viewHolder.mPic2.setOnClickListener(viewHolder.mImageClickListener);
				viewHolder.imageList.add(mProduct.getImage2());
			} else {
				viewHolder.mPic2.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mProduct.getImage3())) {
				Picasso.with(mContext).load("http://img.example:8888" + mProduct.getImage3()).placeholder(R.drawable.dd_default_image).fit().into(viewHolder.mPic3);
				viewHolder.mPic3.setVisibility(View.VISIBLE);
				viewHolder.mPic3.setOnClickListener(viewHolder.mImageClickListener);
				viewHolder.imageList.add(mProduct.getImage3());
			} else {
				viewHolder.mPic3.setVisibility(View.GONE);
			}

			if (!StringUtil.isEmpty(mProduct.getImage4())) {
				Picasso.with(mContext).load("http://img.example:8888" + mProduct.getImage4()).placeholder(R.drawable.dd_default_image).fit().into(viewHolder.mPic4);
				viewHolder.mPic4.setVisibility(View.VISIBLE);
				viewHolder.mPic4.setOnClickListener(viewHolder.mImageClickListener);
				viewHolder.imageList.add(mProduct.getImage4());
			} else {
				viewHolder.mPic4.setVisibility(View.GONE);
			}

			// The listener holds the same list object as the holder, so a tap sends every picture
			// of the comment, not just the tapped one; an empty list makes the tap do nothing.
			viewHolder.mImageClickListener.imageList = viewHolder.imageList;

			Spanned s;
			// A non-empty reply selects the template taking content and reply, otherwise the
			// template taking content only; the filled template is parsed as HTML before being
			// set.
			if (!StringUtil.isEmpty(mProduct.getReply())) {
				s = Html.fromHtml(mContext.getString(R.string.comments_width_reply_template, mProduct.getCommentContent(), mProduct.getReply()));
			} else {
				s = Html.fromHtml(mContext.getString(R.string.comments_no_reply_template, mProduct.getCommentContent()));
			}
			viewHolder.mComment.setText(s);

		}

		return convertView;
	}

	private static class ViewHolder {
		private ImageView mIcon;// 用户头像
		private TextView mName;// 昵称
		private ImageView mRank;// 等级
		private TextView mTime;// 评论时间
		private MyRatingBar mRating;// 星级评分
		private ImageView mPic1;
		private ImageView mPic2;
		private ImageView mPic3;
		private ImageView mPic4;
		private ExpandableTextView mComment;
		private ViewImageClickListener mImageClickListener;
		private ArrayList<String> imageList = new ArrayList<String>();
	}

	/**
	 * An inner class so it can use the adapter's context to start the gallery; the path list goes
	 * as the "imgPaths" extra.
	 */
	private class ViewImageClickListener implements View.OnClickListener {

		ArrayList<String> imageList;

		@Override
		public void onClick(View v) {
			if (imageList != null && imageList.size() > 0) {
				Intent intent = new Intent(mContext, ImageGalleryActivity.class);
				intent.putExtra("imgPaths", imageList);
				mContext.startActivity(intent);
			}
		}

	}
}
