/*
 * Shows the signed-in user's own race quiz questions as a pull-to-refresh list, fetched from the
 * server ten rows at a time. onResume and pull-down both reset the paging offset and reload from
 * the start. Reaching the last row turns on pull-up, which moves mStart forward by ten before
 * calling getData. The success and failure callbacks share mStart, mEnded and mRaceAnswerList with
 * the refresh listeners: a response for offset zero replaces the rows, later responses append, and
 * a short or failed page ends paging. Both buttons open RaceAnswerMain.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanreno.dd.bean.MyRaceAnswerBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * the take part in race quiz list
 * 
 * */
public class MyRaceAnswer extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mRefreshListView = null;
	private Gson mGson = new Gson();
	private List<MyRaceAnswerBean> mRaceAnswerList = new ArrayList<MyRaceAnswerBean>();
	private MyRaceAnswerAdapter mAdapter;
	/**
	 * Offset of the next page to request; it is only ever reset to 0 or raised by the page size
	 * 10, so it stays a multiple of ten.
	 */
	private int mStart;
	/**
	 * Set once a page comes back with fewer than ten rows or fails; while true, reaching the last
	 * row no longer loads more.
	 */
	private boolean mEnded;
	/**
	 * Read from the user cache when the object is built; getData sends its id and token, so it
	 * relies on the login check in onCreate having passed.
	 */
	private User user = UserCache.getInstance(this).mUser;
	private LinearLayout is_empty;
	private Button mButtonInEmpty;
	private Button mCreateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Calling finish() inside onCreate makes the system skip onStart and onResume, so getData
		// never runs without a logged-in user.
		if (!checkUserLogin(true, true)) {
			showMessage("请先登陆。。");
			finish();
			return;
		}

		setContentView(R.layout.my_race_answer);

		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen restarts at the first page, so the next response clears the
		// list and refills it instead of appending.
		mStart = 0;
		mEnded = false;
		getData();
	}

	private void initUI() {
		is_empty = (LinearLayout) findViewById(R.id.is_empty);

		mButtonInEmpty = (Button) findViewById(R.id.btn_answer);
		mCreateButton = (Button) findViewById(R.id.btn_race_answer);

		mButtonInEmpty.setOnClickListener(this);
		mCreateButton.setOnClickListener(this);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		initRefreshView();

		mAdapter = new MyRaceAnswerAdapter();
		mRefreshListView.setAdapter(mAdapter);
	}

	private void initRefreshView() {
		// Only pull-down is allowed at first; pull-up is switched on by the last-item listener
		// while more pages may exist.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mStart = 0;
				mEnded = false;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Moves to the next page. For example, after the first page mStart goes from 0 to
				// 10, and the response for offset 10 is appended after the rows already shown.
				mStart += 10;
				getData();
			}
		});

		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Switching to BOTH and starting the footer refresh fires onPullUpToRefresh, so
				// scrolling to the end loads the next page without a manual pull.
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
	 * Posts the user's id and token with the current offset and a limit of 10, behind a progress
	 * dialog that both callbacks dismiss. The callbacks decide between replacing and appending by
	 * reading mStart when the response arrives.
	 */
	private void getData() {
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("qi.userId", user.id);
		httpParms.add("qi.token", user.token);
		httpParms.add("start", mStart);
		httpParms.add("limit", 10);

		mTask.asyncHttpPostTask("https://www.quiznews.example:8888/diandian2/mobile!getMyQuestion.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						dialog.dismiss();
						synchronized (this) {
							List<MyRaceAnswerBean> list = mGson.fromJson(data.toString(),
									new TypeToken<List<MyRaceAnswerBean>>() {
									}.getType());

							// Offset zero means a fresh load: old rows are dropped, and the empty
							// view is shown only when this first page has nothing.
							if (mStart == 0) {
								mRaceAnswerList.clear();
								if (list == null || list.size() <= 0) {
									is_empty.setVisibility(View.VISIBLE);
								} else {
									is_empty.setVisibility(View.GONE);
								}
							}

							if (list != null) {
								mRaceAnswerList.addAll(list);
							}

							// A page shorter than the limit means nothing is left. For example, 7
							// rows at offset 20 give 27 rows in all, set mEnded and put the list
							// back to pull-down only.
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
						// A failure on the first page clears stale rows and shows the empty view.
						// A failure on a later page keeps the rows already shown but still stops
						// paging.
						if (mStart == 0) {
							mRaceAnswerList.clear();
							is_empty.setVisibility(View.VISIBLE);
						}
						mAdapter.notifyDataSetChanged();

						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				});
	}

	private class MyRaceAnswerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRaceAnswerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRaceAnswerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles row views through the ViewHolder kept in the view's tag, so the child lookups
		 * run only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(MyRaceAnswer.this).inflate(R.layout.my_race_answer_item, null);

				viewHolder.icon = (ImageView) view.findViewById(R.id.iv_icon);
				viewHolder.title = (TextView) view.findViewById(R.id.title);
				viewHolder.content = (TextView) view.findViewById(R.id.text_content);
				viewHolder.type = (TextView) view.findViewById(R.id.type);
				viewHolder.time = (TextView) view.findViewById(R.id.time);
				viewHolder.status = (TextView) view.findViewById(R.id.stage);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			MyRaceAnswerBean mAnswer = mRaceAnswerList.get(position);
			if (mAnswer != null) {
				// The bean holds only an image path, which is joined to a fixed server base
				// address; centerCrop with fit scales the image to fill the icon view.
				Picasso.with(MyRaceAnswer.this).load("http://www.quiznews.example:8888" + mAnswer.getImage()).centerCrop().fit()
						.into(viewHolder.icon);
				viewHolder.title.setText(mAnswer.getTitle());
				viewHolder.content.setText(mAnswer.getContent());
				viewHolder.type.setText(mAnswer.getTypeName());
				viewHolder.time.setText(mAnswer.getTimeText());
				viewHolder.status.setText(mAnswer.getStatusName());
			}
			return view;
		}
	}

	@Override
	public void onClick(View view) {
		// The empty-state button and the create button both lead here and open the same screen, so
		// no view id check is needed.
		Intent intent = new Intent(MyRaceAnswer.this, RaceAnswerMain.class);
		startActivity(intent);
	}

	/**
	 * Keeps a row's child views so a recycled row can be filled without calling findViewById
	 * again.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView content;
		private TextView type;
		private TextView time;
		private TextView status;
	}
}
