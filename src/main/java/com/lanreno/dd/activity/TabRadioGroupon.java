/*
 * Shows a paged list of group-buy goods for the saved city, filtered by a category chosen in a
 * ClassifySelector popup and optionally sorted by the btn_near or btn_popularity buttons. Every
 * change goes through getData, which posts the district code, category, start offset, a page size
 * of 10, an optional sort id and the saved coordinates. The parsed page is then merged into mList,
 * which GrouponAdapter shares. mStart is the offset of the page requested: callers set it to 0 to
 * start over or add 10 to page on, and the response handler replaces or appends to match. mEnded
 * records that the last page came back short, which turns off the pull-up footer. onResume reloads
 * the categories and fetches again from the start when the saved city code has changed.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.GrouponAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GroupOnGoodsVO;
import com.lanreno.dd.bean.StoreTypeHome;
import com.lanreno.dd.cache.ClassifySelector;
import com.lanreno.dd.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 特惠团购类
 **/
public class TabRadioGroupon extends BaseActivity {
	private PullToRefreshListView mRefreshListView = null;
	private ClassifySelector mCategorySelector;
	private Button mToggleButton = null;
	private View mAnchor = null;
	private View mTransparent = null;
	private View mNoRecordsView;
	/**
	 * Shared with the adapter by reference, so it is cleared and appended in place rather than
	 * replaced.
	 */
	List<GroupOnGoodsVO> mList = new ArrayList<GroupOnGoodsVO>();
	private boolean mEnded = false;
	/**
	 * mStart is the offset sent as store.start. An mDisplayOrderId of 0 means no sort parameter is
	 * sent. mStoreType -1 is sent as the category until one is chosen.
	 */
	private int mStart, mDisplayOrderId = 0, mStoreType = -1;
	private String mDistricCode = null;  
	/* 适配器 */
	private GrouponAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_radio_groupon);
		mDistricCode = SharedPreUtil.getCityCode(this);
		// The adapter is built before initUI so that setAdapter there receives it over the
		// still-empty mList.
		mAdapter = new GrouponAdapter(this,mList);
		initUI();
		getData();
	}

	private void initUI() {
			mNoRecordsView = this.findViewById(R.id.is_empty);
			mRefreshListView = (PullToRefreshListView) this.findViewById(R.id.list_merchat);
			initRefreshView();
			mRefreshListView.setAdapter(mAdapter);

			mToggleButton = (Button) this.findViewById(R.id.tbtn_selector);
			mAnchor = this.findViewById(R.id.anchor);
			mTransparent = this.findViewById(R.id.transparent);

			mCategorySelector = new ClassifySelector(this, mTransparent,
					true, true);
			mCategorySelector.setSelectorListener(new ClassifySelector.ClassifySelectorListener() {
						public void onclick(StoreTypeHome storeType) {
							showMessage(storeType.getId() + "");
							mToggleButton.setText(storeType.getName());
							// Choosing a category clears the sort order and restarts at the first
							// page, so the new filter is never paired with an old offset.
							mDisplayOrderId = 0;
							mStart = 0;
							mStoreType = storeType.getId();
							getData();
							mCategorySelector.dismiss();
						}
					});

			mToggleButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mCategorySelector.show(mAnchor);
				}
			});
	  }

	/**
	 * 初始化刷新控件
	 */
	private void initRefreshView() {
		/* 设置为下拉刷新 */
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		/* 当刷新是禁用滚动 */
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		/* 设置刷新事件 */
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					/* 下拉时刷新 */
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down reloads from offset 0 and turns paging back on before asking
						// for the first page again.
						mStart = 0;
						mEnded = false;
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
						getData();
					}
					/* 上拉时刷新 */
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the next page of 10. After offsets 0 and 10 have
						// loaded, the next request sends store.start 20.
						mStart += 10;
						getData();
					}
				});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					/*
					 * 当底部可见时执行
					 */
					public void onLastItemVisible() {
						// The pull-up footer is enabled only while more pages may exist; once
						// mEnded is set the list goes back to pull-down only, so no further
						// offsets are requested.
						if (!mEnded) {
							mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
							mRefreshListView.setFooterRefreshing();
						} else {
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});
	}

	private void getData() {
		if (mStart == 0) mEnded = false; // a first page (new sort or category) can be paged on again
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.districCode", mDistricCode);
		httpParms.add("store.type", mStoreType);
		httpParms.add("store.start", mStart);
		httpParms.add("store.limit", 10);
		if (mDisplayOrderId != 0) {
			httpParms.add("store.orderId", mDisplayOrderId);
		}
		// When no coordinates are saved, 0, 0 is sent instead of leaving the parameters out.
		double[] latlngs =SharedPreUtil.getLatLongt(TabRadioGroupon.this);
		double latitude = 0, longitude = 0;
		if(latlngs != null){
			latitude = latlngs[0];
			longitude = latlngs[1];
		}
		httpParms.add("latitude", latitude);
		httpParms.add("longitude", longitude);
		mTask.asyncHttpPostTask("http://www.shop-api.example:8888/diandian2/mobile!getGroupOnList.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {
					public void onSucceed(Object data) {
						Gson gson = new Gson();
						List<GroupOnGoodsVO> list = gson.fromJson(
								data.toString(),
								new TypeToken<List<GroupOnGoodsVO>>() {}.getType());
						// For a first page the old rows are dropped, and the empty view shows
						// whether this page has any rows; later pages only append.
						if (mStart == 0) {
							mList.clear();
							if (null == list || list.size() <= 0) {
								mNoRecordsView.setVisibility(View.VISIBLE);
							} else {
								mNoRecordsView.setVisibility(View.GONE);
							}
						}
						if (list != null) {
							mList.addAll(list);
						}
						// A page shorter than 10, or no page at all, ends paging. For example, 7
						// rows at offset 20 sets mEnded, and no offset 30 is requested.
						if (list == null || list.size() < 10) {
							mEnded = true;
							mRefreshListView.onRefreshComplete();
							mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						mAdapter.notifyDataSetChanged();
						mRefreshListView.onRefreshComplete();
					}
					public void onFailed(int status, String message) {
						showMessage(message);
						// If a first-page request fails, the list is left empty with the empty
						// view showing; if a later page fails, the rows already shown are kept.
						// Either way paging stays off until the next pull-down or reset.
						if (mStart == 0) {
							mList.clear();
							mNoRecordsView.setVisibility(View.VISIBLE);
						}
						mAdapter.notifyDataSetChanged();
						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				});
	}

	/**
	 * 重新加载分类，城市变化时重新获取数据
	 */
	protected void onResume() {
		super.onResume();
		mCategorySelector.reload(true,true);
		// Fetches again only when a city code was read earlier and now differs from the saved one.
		// mDistricCode is updated first so the request uses the new city.
		if (mDistricCode != null
				&& !mDistricCode.equals(SharedPreUtil.getCityCode(this))) {
			mDistricCode = SharedPreUtil.getCityCode(this);
			mStart = 0;
			getData();
		}
	}

	/**
	 * Both sort buttons restart at offset 0 with their sort id, 1 for btn_near and 2 for
	 * btn_popularity. Any other view id still calls getData with the current settings unchanged.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_near:
			mStart = 0;
			mDisplayOrderId = 1;
			break;
		case R.id.btn_popularity:
			mStart = 0;
			mDisplayOrderId = 2;
			break;
		}
		getData();
	}
}
