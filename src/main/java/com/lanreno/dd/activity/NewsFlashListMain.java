/*
 * Lists the news flashes of one category, given by the "typeId" extra, for the stored city, ten at
 * a time with pull-to-refresh paging. onCreate loads the first page once. Pull-down resets the
 * offset, and reaching the last row turns on pull-up, which moves the offset forward by ten. The
 * shared listener clears mList for offset-zero responses and appends otherwise, and it marks the
 * end when a page is short or the request fails. Tapping a row hands its bean to NewsFlashDetail.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.NewsFlashAdapterMain;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.NewsFlashBean;
import com.lanreno.dd.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class NewsFlashListMain extends BaseActivity {
	private PullToRefreshListView mRefreshListView = null;
	private int mTypeId;
	private int mStart;
	private boolean mEnded;
	private View mNoRecordsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to -1 when the extra is absent. initUI then shows the empty view, while getData
		// still runs with type -1.
		mTypeId = getIntent().getIntExtra("typeId", -1);

		setContentView(R.layout.newsflash_main);
		initUI();
		getData();
	}

	private void initUI() {
		mNoRecordsView = findViewById(R.id.is_empty);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		initRefreshView();

		mRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				NewsFlashBean bean = (NewsFlashBean) adapterView.getAdapter().getItem(position);
				Intent intent = new Intent(NewsFlashListMain.this, NewsFlashDetail.class);
				// The whole bean is passed as the "bean" extra, which NewsFlashDetail reads back
				// with getSerializableExtra.
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});

		// The adapter holds mList itself; responses change this same list and then notify the
		// adapter, so mList must not be reassigned.
		mAdapter = new NewsFlashAdapterMain(this, mList);
		mRefreshListView.setAdapter(mAdapter);

		if (mTypeId < 0) {
			mNoRecordsView.setVisibility(View.VISIBLE);
		}
	}

	private void initRefreshView() {
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);

		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mStart = 0;
				mEnded = false;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME |  DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the next page; for example, offset 10 after the first ten rows,
				// appended by the listener because mStart is no longer zero.
				mStart += 10;
				getData();
			}
		});

		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// While more pages may exist, switching to BOTH and starting the footer refresh
				// triggers onPullUpToRefresh automatically.
				if (!mEnded) {
					mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					mRefreshListView.setFooterRefreshing();
				} else {
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}

	private NewsFlashAdapterMain mAdapter;
	List<NewsFlashBean> mList = new ArrayList<NewsFlashBean>();

	/**
	 * Posts the city code, category id, a limit of 10 and the current offset; the listener reads
	 * mStart to decide whether to replace or append.
	 */
	private void getData() {
		AsyncHttpTask aht = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		final String cityCode = SharedPreUtil.getCityCode(this);
		params.add("ni.districtCode", cityCode);
		params.add("ni.type", mTypeId);
		params.add("limit", 10);
		params.add("start", mStart);
		aht.asyncHttpPostTask("http://www.quiznews.example:8888/diandian2/mobile!getNewsflashes.action", params, mQueryListener);
	}

	private Gson mGson = new Gson();

	AsyncHttpTask.HttpGsonResponseListener mQueryListener = new AsyncHttpTask.HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			synchronized (this) {
				List<NewsFlashBean> list = mGson.fromJson(data.toString(), new TypeToken<List<NewsFlashBean>>() {
				}.getType());

				// Offset zero means a fresh load: old rows are cleared, and the empty view is
				// shown when the first page is empty.
				if (mStart == 0) {
					mList.clear();
					if (list == null || list.size() <= 0) {
						mNoRecordsView.setVisibility(View.VISIBLE);
					}
				}

				if (list != null) {
					mList.addAll(list);
				}

				// A short page ends paging. For example, 4 rows at offset 10 leave 14 rows in
				// total, set mEnded and restore pull-down only mode.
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
			showMessage(message);
			// On failure the message is shown; only a first-page failure clears the rows, but
			// paging stops either way.
			if (mStart == 0) {
				mList.clear();
				mNoRecordsView.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();

			mEnded = true;
			mRefreshListView.onRefreshComplete();
			mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	};

	/**
	 * Opens the publishing screen directly, without the login check that the category screen does
	 * first.
	 */
	public void onClick(View view) {
		startActivity(new Intent(this, PublishNewsFlash.class));
	}
}
