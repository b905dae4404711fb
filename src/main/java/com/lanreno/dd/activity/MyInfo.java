/*
 * Shows the logged-in user's news items in a pull-to-refresh list, loaded ten at a time. mStart is
 * the offset of the next page. Pulling down resets it to 0 and reloads. Reaching the last item
 * switches the list to pull both ways and starts a footer refresh that moves mStart on by 10.
 * getData posts the user id, token, page size and offset, parses the JSON reply into MyInfoBean
 * items and adds them, clearing the list first when the offset is 0. A short or failed page sets
 * mEnded, which stops footer loading until the next pull-down.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.MyInfoBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 我的资讯    
 */
public class MyInfo extends BaseActivity {
	
	/**
	 * Read from UserCache when the activity object is built; getData sends its id and token.
	 */
	private User user = UserCache.getInstance(this).mUser;
	
	private List<MyInfoBean> mInfoList = new ArrayList<MyInfoBean>();
	private PullToRefreshListView mRefreshListView = null;
	private MyInfoAdapter mAdapter;
	
	/**
	 * Made visible when the first page comes back empty or fails.
	 */
	private View mNoRecordsView;
	/**分页查询的起始索引*/
	private int mStart;
	/**资讯展示完毕*/
	private boolean mEnded;
	
	private Gson mGson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_info);
		
		// Without a logged-in user the screen closes before any request is made, since getData
		// needs user.
		if(!checkUserLogin(true, true)){
			finish();
			return;
		}
		
		initUI();
		getData();

	}

	private void initUI() {
		mNoRecordsView = findViewById(R.id.no_record);
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		
		initRefreshView();

		mAdapter = new MyInfoAdapter();
		mRefreshListView.setAdapter(mAdapter);
	}
	
	private void initRefreshView(){
		mRefreshListView
		.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);

		mRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts paging from the first page and allows paging again.
						mStart = 0;
						mEnded = false;

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + label);

						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after the first page mStart is 0, so the next pull-up asks for
						// offset 10, then 20.
						mStart += 10;
						getData();
					}

				});
		
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// While more pages may exist, reaching the end starts the next load as if the user
				// had pulled up; once ended, pull-up is switched off.
				if(!mEnded){
					mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					mRefreshListView.setFooterRefreshing();
				}
				else{
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}
	
	private void getData() {
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("send.userId", user.id);
		httpParms.add("send.token", user.token);
		// Page size, matching the step of 10 used for mStart and the less-than-10 test for the
		// last page.
		httpParms.add("send.imit", 10);
		httpParms.add("send.start", mStart);
		mTask.asyncHttpPostTask("https://www.app.example:8888/diandian2/"
				+ "ssl/mobile!getMyNews.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						dialog.dismiss();
						synchronized(this){
							// 获取解析数据
							List<MyInfoBean> list = mGson.fromJson(data
									.toString(),
									new TypeToken<List<MyInfoBean>>() {
									}.getType());
							// A result for offset 0 replaces the list, so a refresh does not
							// duplicate items; later pages are appended.
							if (mStart == 0) {
								mInfoList.clear();
								
								if(list == null || list.size()<=0){
									mNoRecordsView.setVisibility(View.VISIBLE);
								}else{
									mNoRecordsView.setVisibility(View.GONE);
								}
							}
							
							if (list != null) {
								mInfoList.addAll(list);
							}
							// Example: a page of 7 items at offset 20 means there is no page at
							// 30, so paging stops and pull-up is disabled.
							if (list == null || list.size() < 10) {
								mEnded = true;
								mRefreshListView.onRefreshComplete();
								mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							mAdapter.notifyDataSetChanged();
							mRefreshListView.onRefreshComplete();
						}

					}

					@Override
					public void onFailed(int status, String message) {
						dialog.dismiss();
						
						// A failure clears the list only for a first-page request; items already
						// loaded from earlier pages stay shown.
						if(mStart == 0) {
							mInfoList.clear();
							mNoRecordsView.setVisibility(View.VISIBLE);
						}
						
						mAdapter.notifyDataSetChanged();
						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				});
	}

	private class MyInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Rows are recycled: a row is inflated, and its text views cached in a ViewHolder tag,
			// only when there is no view to reuse.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(MyInfo.this).inflate(
						R.layout.my_info_item, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.tv_my_info_title);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.tv_content);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			MyInfoBean mInfo = mInfoList.get(position);
			if (mInfo != null) {

				viewHolder.title.setText(mInfo.getName());
				viewHolder.time.setText(mInfo.getTimeText());
				viewHolder.content.setText(mInfo.getContent());
			}
			return convertView;
		}

	}

	private static class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView content;
	}
}
