/*
 * Displays one news flash passed in as the serializable "bean" intent extra, filling the title,
 * image, content, publish time and author from it, and records a visit for it. If the extra is
 * missing, it shows an error message and closes.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.bean.NewsFlashBean;
import com.lanreno.dd.util.EnshrineUtils;
import com.squareup.picasso.Picasso;

public class NewsFlashDetail extends BaseActivity {
	private NewsFlashBean mBean;
	private TextView mTitle;
	private ImageView mIcon;
	private TextView mContent;
	private TextView mDispatchTime;
	private TextView mNum;
	private TextView mUserName;
	private ImageView mUserIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsflash_detail);
		mBean = (NewsFlashBean) getIntent().getSerializableExtra("bean");

		if (mBean == null) {
			showMessage("参数传递错误");
			finish();
		} else {
			initUI();
			// The visit is recorded only when the bean is present, after the views have been
			// filled from it.
			EnshrineUtils.addVisitCount(this, 99, mBean.getId(), null);
		}
	}

	private void initUI() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mIcon = (ImageView) findViewById(R.id.iv_icon);
		mContent = (TextView) findViewById(R.id.iv_content);
		mDispatchTime = (TextView) findViewById(R.id.tv_dispatch_time);
		mNum = (TextView) findViewById(R.id.tv_num);
		mUserName = (TextView) findViewById(R.id.tv_username);
		mUserIcon = (ImageView) findViewById(R.id.user_icon);
		fillWidgetWithData();
	}

	private void fillWidgetWithData() {
		mTitle.setText(mBean.getTitle());
		Picasso.with(this).load("http://www.quiznews.example:8888" + mBean.getImage()).into(mIcon);
		mContent.setText(mBean.getContent());

		String timeFormat = getResources().getString(R.string.public_time);
		// The public_time string resource is a format pattern; the bean's time text is put into it
		// to make the displayed publish line.
		String publishTime = String.format(timeFormat, mBean.getTimeText());
		mDispatchTime.setText(publishTime);

		// The portrait drawable serves as both placeholder and error image, so the author icon is
		// never blank while it loads or after a failed load.
		Picasso.with(this).load("http://www.quiznews.example:8888" + mBean.getHeadImage()).error(R.drawable.portait)
				.placeholder(R.drawable.portait).into(mUserIcon);
		mUserName.setText(mBean.getUsername());
	}
}
