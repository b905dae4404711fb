/*
 * Shows the users granted access to a store as a pull-to-refresh list, loaded from the server ten
 * at a time. mStart holds the offset of the page being requested, and mEnded records that the last
 * page came back short; both are shared by the refresh listeners, getData and its callbacks.
 * onResume and a pull-down reload from offset 0 and replace the list, while pulling up or reaching
 * the last row appends the next page. Each row can cancel that user's grant, after which the list
 * reloads from the start, and the header button opens Authorization for the same store.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.lanreno.dd.bean.AuthorizedUserBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示店铺的授权用户列表
 *
 */
public class AuthorizeUserList extends BaseActivity {

	private TextView authorize;

	private View mNoRecordsView;
	private User user = UserCache.getInstance(this).mUser;
	/**
	 * Store whose grants are listed, from the intent extra; also passed to Authorization and to
	 * cancel requests.
	 */
	private int storeId;
	private PullToRefreshListView mRefreshListView = null;
	/**
	 * Backing list for MyAdapter; cleared only when a response for offset 0 arrives, so later
	 * pages append to it.
	 */
	private List<AuthorizedUserBean> authorizedList = new ArrayList<AuthorizedUserBean>();
	private MyAdapter adapter;
	private Dialog mProgressDialog;
	/**
	 * Set once a page returns fewer than 10 items or a request fails; while set, reaching the last
	 * row triggers no further loads.
	 */
	private boolean mEnded;
	/**
	 * Offset sent as storeGrant.start; it is only reset to 0 or advanced by 10, so it stays a
	 * multiple of the page size.
	 */
	private int mStart;
	private Gson mGson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorize_user_list);
		initUI();
	}

	private void initUI() {
		mNoRecordsView = findViewById(R.id.no_record);
		authorize = (TextView) findViewById(R.id.authorize);
		storeId = getIntent().getIntExtra("storeId", 0);
		authorize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent authorizeIntent = new Intent(
						AuthorizeUserList.this, Authorization.class);
				// Passes the same store on, so a new grant applies to the store whose list is
				// shown here.
				authorizeIntent.putExtra("storeId", storeId);
				startActivity(authorizeIntent);
			}
		});

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);

		initRefreshView();

		/**
		 * 设置listview的Adapter
		 */
		adapter = new MyAdapter();
		mRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only in onCreate, picks up grants added in Authorization
		// when the user comes back.
		mStart = 0;
		getData();
	}

	/**
	 * 初始化刷新
	 */
	private void initRefreshView() {
		// Starts with only pull-down enabled; pull-up is switched on by the last-item listener
		// while more pages may exist.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		// 设置监听事件
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			/**
			 * 下拉刷新，第一页
			 */
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mStart = 0;
				mEnded = false;
				// 更新时间
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新:" + label);
				getData();
			}

			/**
			 * 上拉刷新，加载更多
			 */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Advances by the page size sent as storeGrant.limit, e.g. offsets 0, 10 and 20
				// for the first three pages.
				mStart += 10;
				getData();
			}

		});

		// 视图移动到最后一条的监听器
		mRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// With pages left, reaching the last row enables both pull directions and
						// shows the footer refreshing; once ended it falls back to pull-down only.
						if (!mEnded) {
							mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							mRefreshListView.setFooterRefreshing();
						} else {
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}

					}
				});
	}

	/**
	 * 获取网络数据
	 */
	protected void getData() {
		if (mStart == 0) mEnded = false; // a first page (a reload) can be paged on again
		mProgressDialog = DDdialog.getProgressDialog(this);
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("storeGrant.userId", user.id);
		httpParms.add("storeGrant.token", user.token);
		httpParms.add("storeGrant.storeId", storeId);
		httpParms.add("storeGrant.start", mStart);
		httpParms.add("storeGrant.limit", 10);

		mTask.asyncHttpPostTask(
				"https://www.shop-server.example:8888/diandian2/ssl/mobile!getGrantUserList.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						synchronized (this) {
							List<AuthorizedUserBean> mList = mGson
									.fromJson(data.toString(),
											new TypeToken<List<AuthorizedUserBean>>() {
											}.getType());
							// Only a response for offset 0 clears the list and decides the empty
							// view, e.g. an empty first page shows the no-records view, while an
							// empty third page leaves the earlier rows in place.
							if (mStart == 0) {
								authorizedList.clear();
								if (mList != null && mList.size() > 0) {
									mNoRecordsView.setVisibility(View.GONE);
								} else {
									mNoRecordsView.setVisibility(View.VISIBLE);
								}
							}
							if (mList != null) {
								authorizedList.addAll(mList);
							}

							// A page shorter than the limit of 10 marks the end, so a final page
							// of exactly 10 still allows one more request, which returns fewer
							// items and ends paging.
							if (mList == null || mList.size() < 10) {
								mEnded = true;
								mRefreshListView.onRefreshComplete();
								mRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							adapter.notifyDataSetChanged();
							mRefreshListView.onRefreshComplete();
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onFailed(int error, String info) {
						mProgressDialog.dismiss();
						showMessage(info);
						// A failed first-page load empties the list, while a failed later page
						// keeps the rows already shown; either way paging stops until the next
						// reload resets mEnded.
						if (mStart == 0) {
							authorizedList.clear();
							mNoRecordsView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return authorizedList.size();
		}

		@Override
		public Object getItem(int position) {
			return authorizedList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AuthorizedUserBean mBean;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(AuthorizeUserList.this).inflate(
						R.layout.authorize_user_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.authorize_time = (TextView) convertView
						.findViewById(R.id.authorize_time);
				viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.cancel_authorize = (TextView) convertView
						.findViewById(R.id.cancel_authorize);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			mBean = authorizedList.get(position);
			if (mBean != null) {
				viewHolder.name.setText(mBean.getUserName());
				// Drops the last two characters of the grant time for display, so the string must
				// hold at least two characters.
				viewHolder.authorize_time.setText(mBean
						.getGrantTime()
						.subSequence(0, mBean.getGrantTime().length() - 2));
				viewHolder.phone.setText(mBean.getUserPhone());
				Picasso.with(AuthorizeUserList.this)
						.load("http://www.shop-server.example:8888" + mBean.getUserHeader())
						.error(R.drawable.portait).centerCrop().fit()
						.into(viewHolder.icon);

				// The listener is set on every bind because a recycled row would otherwise keep
				// the previous item's bean.
				viewHolder.cancel_authorize
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								cancleAuthorization(mBean
										.getUserPhone());
							}
						});
			}
			return convertView;
		}

		/**
		 * Removes the grant for the given phone on this store, then reloads from offset 0 so the
		 * removed user drops out of the list.
		 */
		protected void cancleAuthorization(String userPhone) {
			final Dialog dialog = DDdialog
					.getProgressDialog(AuthorizeUserList.this);
			dialog.show();
			AsyncHttpTask mTask = new AsyncHttpTask(AuthorizeUserList.this);
			HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("storeGrant.userId", user.id);
			httpParms.add("storeGrant.token", user.token);
			httpParms.add("storeGrant.userPhone", userPhone);
			httpParms.add("storeGrant.storeId", storeId);

			mTask.asyncHttpPostTask("https://www.shop-server.example:8888/diandian2/ssl/mobile!cancelStoreGrant.action", httpParms,
					new AsyncHttpTask.HttpGsonResponseListener() {

						@Override
						public void onSucceed(Object data) {
							dialog.dismiss();
							showMessage("取消授权成功");
							mStart = 0;
							getData();
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailed(int error, String info) {
							dialog.dismiss();
							showMessage(info);
						}
					});

		}

	}

	/**
	 * Holds a row's child views; it is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		private TextView name;
		private TextView phone;
		private TextView authorize_time;
		private TextView cancel_authorize;
		private ImageView icon;

	}
}
