/*
 * Shows a paged list of stores for the saved city, fetched ten at a time from the server and
 * filtered by the category picked in a ClassifySelector popup, optionally sorted by distance or
 * popularity. Pulling down, picking a category or changing the sort resets mStart to 0 so the next
 * response replaces the list, while reaching the last item or pulling up moves mStart on by 10 so
 * the response is appended. getData reads the shared fields mStart, mStoreType and
 * mDisplayOrderId, and its callback reads mStart again to choose between replacing and appending.
 * A page shorter than ten, or a failed request, sets mEnded and turns footer loading off.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.StoreAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.StoreTypeHome;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.cache.ClassifySelector;
import com.lanreno.dd.cache.ClassifySelector.ClassifySelectorListener;
import com.lanreno.dd.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class TabRadioStore extends BaseActivity{
	private PullToRefreshListView mRefreshListView = null;
	private Button mToggleButton = null;
	private View mAnchor = null;
	private View mTransparent = null;

	private ClassifySelector mCategorySelector;
	/**
	 * This is the same list given to StoreAdapter, so it is changed in place and then announced
	 * with notifyDataSetChanged rather than replaced.
	 */
	List<StoreVO> mList = new ArrayList<StoreVO>();
	/**
	 * Offset of the page to request; it is only ever reset to 0 or raised by 10, so it stays a
	 * multiple of the page size.
	 */
	private int	mStart;
	/**
	 * Set once a short page or a failure arrives; while true, reaching the last item does not
	 * start footer loading.
	 */
	private boolean mEnded = false;
	private int mDisplayOrderId = 0;	// 0: default order; 1: nearest; 2: popularity
	/**
	 * Sent as store.type as-is until a category is picked in the selector.
	 */
	private int mStoreType = -1;
	private StoreAdapter mAdapter = null;
	/**
	 * City code the list was last loaded for; onResume compares it with the stored code to decide
	 * whether to reload.
	 */
	private String mDistricCode = null;
	private View mNoRecordsView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_radio_store);
		mDistricCode = SharedPreUtil.getCityCode(TabRadioStore.this);
		// The adapter must exist before initUI, which attaches it to the list view.
		mAdapter = new StoreAdapter(TabRadioStore.this, mList);
		initUI();
		getData();
	}
	private void initUI() {
		mNoRecordsView = findViewById(R.id.is_empty);
		((ImageView)mNoRecordsView.findViewById(R.id.no_record_img)).setImageResource(R.drawable.no_record_store_transaction);
		mRefreshListView = (PullToRefreshListView)findViewById(R.id.list_merchat);
		initRefreshView();
		mRefreshListView.setAdapter(mAdapter); 
		// control panel
		mToggleButton = (Button)findViewById(R.id.tbtn_selector);
		mAnchor = findViewById(R.id.anchor);
		mTransparent = findViewById(R.id.transparent);
		mCategorySelector = new ClassifySelector(TabRadioStore.this, mTransparent,true, true);
		mCategorySelector.setSelectorListener(new ClassifySelectorListener() {
			
			@Override
			public void onclick(StoreTypeHome type) {
				mToggleButton.setText(type.getName());
				// A new category drops back to the default order and the first page, so getData
				// replaces the whole list.
				mDisplayOrderId = 0;
				mStart = 0;
				mStoreType = type.getId();
				getData();
				mCategorySelector.dismiss();
			}
		});
		mToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCategorySelector.show(mAnchor);				
			}
		});


	}
	private void initRefreshView() {
		// Only pull-down is allowed at first; onLastItemVisible enables the footer while more
		// pages may exist.
		mRefreshListView.setMode(Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mStart = 0;
				mEnded = false;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The offset is raised before the request, e.g. after the first page (start 0)
				// this asks for start 10, limit 10.
				mStart += 10;
				getData();
			}

		});
		mRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// While more pages may exist, reaching the end enables pulling from both ends and
				// puts the footer into refreshing; otherwise only pull-down stays available.
				if(mEnded == false) {
					mRefreshListView.setMode(Mode.BOTH);
					mRefreshListView.setFooterRefreshing();
				}
				else {
					mRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}

		});
	}
	private void getData() {
		if (mStart == 0) mEnded = false; // a first page (new sort or category) can be paged on again
		AsyncHttpTask mTask = new AsyncHttpTask(TabRadioStore.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		// The city code is read fresh from preferences here, not from mDistricCode.
		httpParms.add("store.districCode", SharedPreUtil.getCityCode(TabRadioStore.this));
		httpParms.add("store.type", mStoreType);
		httpParms.add("start", mStart);
		httpParms.add("limit", 10);
		// The default order (0) sends no orderId at all.
		if(mDisplayOrderId != 0)
		{
			httpParms.add("store.orderId", mDisplayOrderId);
		}
		// With no saved location, 0 is sent for both latitude and longitude.
		double[] ll = SharedPreUtil.getLatLongt(TabRadioStore.this);
		double lat = 0;
		double longt = 0;
		if(ll != null)
		{
			lat = ll[0];
			longt = ll[1]; 
		}
		httpParms.add("latitude", lat);
		httpParms.add("longitude", longt);
		mTask.asyncHttpPostTask("http://www.mobile-api.example:8888/diandian2/mobile!getStoreList.action", httpParms,new HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				Gson gson = new Gson();
				List<StoreVO> list = gson.fromJson(
						data.toString(), new TypeToken<List<StoreVO>>() {
						}.getType());
				// mStart is read when the response arrives; on a first page the list is emptied
				// and the empty view is shown only if nothing came back.
				if(mStart ==0)
				{	
					mList.clear();
					if (list != null && list.size() > 0) {
						mNoRecordsView.setVisibility(View.GONE);
					} else {
						mNoRecordsView.setVisibility(View.VISIBLE);
					}
				}
				if(list != null)
					mList.addAll(list);
				// A page of fewer than ten marks the end, e.g. 7 stores at start 20 means no
				// request for start 30; exactly ten leaves paging open, and the next page may come
				// back empty.
				if(list == null || list.size() < 10)
				{
					mEnded = true;
					mRefreshListView.onRefreshComplete();
					mRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				mAdapter.notifyDataSetChanged();
				mRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailed(int status, String message) {
				showMessage(message);
				// A failure on the first page shows the empty view; on a later page the loaded
				// stores stay, but paging stops.
				if(mStart ==0)
				{	
					mList.clear();
					mNoRecordsView.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				mEnded = true;
				mRefreshListView.onRefreshComplete();
				mRefreshListView.setMode(Mode.PULL_FROM_START);
			}

		});
	}
	@Override
	protected void onResume(){
		super.onResume();
		mCategorySelector.reload(true,true);
		// The list reloads only when the stored city differs from the one last loaded; if
		// mDistricCode was null at creation, this check never reloads.
		if(mDistricCode != null && !mDistricCode.equals(SharedPreUtil.getCityCode(TabRadioStore.this)))
		{
			mDistricCode = SharedPreUtil.getCityCode(TabRadioStore.this);
			mStart = 0;
			getData();
		}
		
	}
	/**
	 * Any view id other than the two sort buttons still calls getData with the current offset and
	 * order.
	 */
	public void onClick(View view){
		int id = view.getId();
		switch(id){
		case R.id.btn_near: // distance
			mStart = 0;
			mDisplayOrderId = 1;
			break;
		case R.id.btn_popularity: // popularity
			mStart = 0;
			mDisplayOrderId = 2;
			break;

		}
		getData();
	}
}
