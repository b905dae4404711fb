/*
 * Shows a paged list of goods for the stored city code, filtered by category and by the local
 * flag, and loads it from the server ten rows at a time. The category selector, the sort buttons
 * and both pull gestures only change mStoreType, mDisplayOrderId or mStart and then call getData.
 * The response callback then either replaces or extends mList and redraws the adapter. mEnded is
 * set when a page comes back short or the request fails, and it decides whether reaching the last
 * row turns on pull-up loading.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.GoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.StoreTypeHome;
import com.lanreno.dd.cache.ClassifySelector;
import com.lanreno.dd.cache.ClassifySelector.ClassifySelectorListener;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品/特产列表
 */
public class Goods extends BaseActivity
{

	private PullToRefreshListView mRefreshListView = null;
	private ClassifySelector mCategorySelector;
	private Button mToggleButton = null;
	private View mAnchor = null;
	private View mTransparent = null;
	/**
	 * Backing list handed to GoodsAdapter in onCreate; the callbacks change it in place and then
	 * call notifyDataSetChanged, so it must stay the same instance.
	 */
	List<GoodsVO> mList = new ArrayList<GoodsVO>();
	/**
	 * Holds DISPLAY_LOCAL or DISPLAY_NORMAL from the "local" extra, defaulting to normal; it picks
	 * the title and is sent as store.isSpecial.
	 */
	private int mIsLocal;

	/**
	 * True once the last page has arrived or a request failed; onLastItemVisible reads it to
	 * decide whether more pages can be pulled.
	 */
	private boolean mEnded = false;
	/**
	 * 0 means no sort, so store.orderId is left out of the request; onClick sets 1 or 2.
	 */
	private int mDisplayOrderId = 0;
	/**
	 * Stays -1 when the intent has no "id" extra, and -1 is then sent as store.type unchanged.
	 */
	private int mStoreType = -1;
	private String mDistricCode = null;
	private GoodsAdapter mAdapter = null;

	public final static int DISPLAY_LOCAL = 0;
	public final static int DISPLAY_NORMAL = 1;
	
	/**
	 * Row offset of the page being requested; it moves in steps of 10 to match store.limit.
	 */
	private int mStart;
	private View mNoRecordsView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_radio_purchase);
		MLog.e("TabRadioPurchase");
		mDistricCode = SharedPreUtil.getCityCode(this);
		mAdapter = new GoodsAdapter(this, mList);
		
		mStoreType = getIntent().getIntExtra("id", -1);
		mIsLocal = getIntent().getIntExtra("local", DISPLAY_NORMAL);
		
		TextView textView = (TextView) findViewById(R.id.tv_title);
		if(mIsLocal == DISPLAY_LOCAL)
		{
			textView.setText("特产");
		}
		else
		{
			textView.setText("商品");
		}
		initUI();
		getData();
	}

	private void initUI()
	{
		mNoRecordsView = findViewById(R.id.is_empty);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_merchat);
		initRefreshView();
		
		mRefreshListView.setAdapter(mAdapter);
		
		mToggleButton = (Button)findViewById(R.id.tbtn_selector);
		mAnchor = findViewById(R.id.anchor);
		mTransparent = findViewById(R.id.transparent);
		
		// A category choice resets both sort and offset, so the new list starts from row 0 and
		// getData clears mEnded.
		mCategorySelector = new ClassifySelector(this, mTransparent, true, true);
        mCategorySelector.setSelectorListener(new ClassifySelectorListener()
        {
			@Override
			public void onclick(StoreTypeHome obj)
			{
				mToggleButton.setText(obj.getName());
				mDisplayOrderId = 0;
				mStart = 0;
				// 设置id查询数据
				mStoreType = obj.getId();
				getData();
				mCategorySelector.dismiss();
			}
		});
        
        mToggleButton.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				mCategorySelector.show(mAnchor);
			}
		});
        
	}
	
	private void initRefreshView()
	{
		// Pull-up is off at first; onLastItemVisible switches to BOTH only while more pages may
		// exist.
		mRefreshListView.setMode(Mode.PULL_FROM_START);
    	mRefreshListView.setScrollingWhileRefreshingEnabled(false);
    	mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
    	{

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				mStart = 0;
				mEnded = false;
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);

				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Moves the offset by one page: after the first page this asks for start=10, then
				// 20.
				mStart += 10;
				getData();
			}
		});
    	
    	mRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener()
    	{
			
			@Override
			public void onLastItemVisible()
			{
				// With a full last page still possible, this enables both directions and shows the
				// footer loading state. Otherwise it keeps pull-down only, so no empty request is
				// made past the end.
				if(!mEnded)
				{
					mRefreshListView.setMode(Mode.BOTH);
					mRefreshListView.setFooterRefreshing();
				}
				else
				{
					mRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}
		});
	}
	
	/**
	 * 分页获取商品列表，每页10条
	 */
	private void getData()
	{
		if (mStart == 0) mEnded = false; // a first page (new sort or category) can be paged on again
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.districCode", mDistricCode);
		httpParms.add("store.type", mStoreType);
		httpParms.add("store.start", mStart);
		httpParms.add("store.isSpecial", mIsLocal);
		httpParms.add("store.limit", 10);
		if(mDisplayOrderId != 0)
		{
			httpParms.add("store.orderId", mDisplayOrderId);
		}
		
		// Without a stored location, 0 and 0 are still sent so the request always carries both
		// fields.
		double latitude = 0;
		double longitude = 0;
		double[] latLongt = SharedPreUtil.getLatLongt(this);
		if(latLongt != null)
		{
			latitude = latLongt[0];
			longitude = latLongt[1];
		}
		httpParms.add("latitude", latitude);
		httpParms.add("longitude", longitude);
		mTask.asyncHttpPostTask("http://api.store.example:8888/diandian2/mobile!getGoodsList.action", httpParms, new HttpGsonResponseListener()
		{
			@Override
			public void onSucceed(Object data)
			{
				Gson gson = new Gson();
				List<GoodsVO> list = gson.fromJson(data.toString(), new TypeToken<List<GoodsVO>>() {}.getType());
				// A first page replaces the old rows, which covers refresh, sort and category
				// changes; any later page is appended.
				if(mStart == 0)
				{
					mList.clear();
				}
				if(list != null && list.size() > 0)
				{
					mNoRecordsView.setVisibility(View.GONE);
				}
				else if(mStart == 0)
				{
					mNoRecordsView.setVisibility(View.VISIBLE);
				}
				if(list != null)
				{
					mList.addAll(list);
				}
				// A page shorter than the limit marks the end. For example, start=10 returning 4
				// rows gives 14 rows in total, mEnded true and pull-up switched off.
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
			public void onFailed(int status, String message)
			{
				// A failure on the first page clears the list and shows the empty view. A failure
				// on a later page keeps the shown rows, but pull-up still stops.
				if(mStart == 0)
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
	protected void onResume()
	{
		super.onResume();
	}
	
	/**
	 * Both sort buttons restart from row 0. Any other view id still refetches with the current
	 * sort and offset.
	 */
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_near: //离我最近
				mStart = 0;
				mDisplayOrderId = 1;
				break;
			case R.id.btn_popularity: //人气高
				mStart = 0;
				mDisplayOrderId = 2;
				break;
		}

		getData();
	}
	

}
