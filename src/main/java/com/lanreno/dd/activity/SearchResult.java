/*
 * Shows search results for one keyword as two pull-to-refresh lists, goods and stores, each a page
 * of a ViewPager that stays in step with a radio group. onCreate reads the keyword from the intent
 * and the saved location and city code, builds both list pages, then the pager, then starts the
 * first query for each list. Both lists load through search(what), which posts the keyword, paging
 * offset, limit 10 and coordinates, then parses the JSON reply into the matching list. Each list
 * has its own offset and ended flag, shared by its refresh listeners and the reply callback; a
 * reply shorter than 10 items marks that list as ended.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.GoodsAdapter;
import com.lanreno.dd.adapter.StoreAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends BaseActivity{
	
	private PullToRefreshListView mProductsRefreshListView = null;
	private PullToRefreshListView mSellersRefreshListView = null;
	private View products_empty,seller_empty;
	private GoodsAdapter productAdapter;
	private StoreAdapter sellerAdapter;
	private List<GoodsVO> mProductlist = new ArrayList<GoodsVO>();
	private List<StoreVO> mStoreList = new ArrayList<StoreVO>();
	/**
	 * Offsets sent as "start": 0 means a fresh query whose reply replaces the list, and each
	 * pull-up adds 10 so the reply is appended.
	 */
	private int mProductsStart, mSellerStart;
	/**
	 * Ended flags are set when a reply has fewer than 10 items or the request fails, and cleared
	 * only by a pull-down refresh.
	 */
	private boolean mProductsEnded, mSellerEnded;
	private String keyWords,districtCode;
	private double latitude,longitude;
	private View productsview,sellerview;
	private ViewPager vp_pager;
	private MyViewPagerAdapter pagerAdapter;
	private RadioGroup rg_search_result;
	private List<View> listviews;
	private  Gson mGson = new Gson();//使用gson解析json字符串
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		keyWords = getIntent().getStringExtra("keyWord");
		double [] latLongt = SharedPreUtil.getLatLongt(this);
		// With no saved location both coordinates fall back to 0 and are still sent with every
		// query.
		latitude = latLongt == null ? 0 : latLongt[0];
		longitude = latLongt == null ? 0 : latLongt[1];
		districtCode = SharedPreUtil.getCityCode(this);
		// Both page views must be inflated before initViewPager puts them into listviews, and
		// initUI comes last so the adapters exist before any reply arrives.
		initProductsView();
		initSellerView();
		initViewPager();
		initUI();
	}


	 /**
     * 初始化商品面关联的UI
     */
    private void initProductsView() {
    	// Inflated without a parent because the pager adapter attaches it later in
    	// instantiateItem.
    	productsview = LayoutInflater.from(this).inflate(R.layout.products_searchresult_listview, null);
    	mProductsRefreshListView = (PullToRefreshListView) productsview.findViewById(R.id.lv_products);
    	products_empty = productsview.findViewById(R.id.is_empty_products);
		initProductsRefreshView();
		productAdapter = new GoodsAdapter(this, mProductlist);
        mProductsRefreshListView.setAdapter(productAdapter);
        mProductsRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsVO mGoods = (GoodsVO) parent.getAdapter().getItem(position);
				if (mGoods != null) {
					Intent intent = new Intent(SearchResult.this, GoodsDetail.class);
					intent.putExtra("id", mGoods.getGoodsId());
					startActivity(intent);
				}
			}
		});
	}
	
	private void initProductsRefreshView() {
        // Starts as pull-down only; pull-up mode is switched on only by the last-item listener
        // below.
        mProductsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mProductsRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mProductsRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the offset to 0 makes the reply clear the list instead of appending to
                // it.
                mProductsStart = 0;
                mProductsEnded = false;
                // Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
				inqueryProductsWithKeyWords();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After the first page (start 0) a pull-up sends start 10, then 20, and so on,
                // matching the limit of 10 per request.
                mProductsStart = mProductsStart + 10;// mProductsStart为请求参数，每次加请求的记录条数
                inqueryProductsWithKeyWords();
            }
        });
        mProductsRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// While more pages may exist, reaching the last row enables both modes and starts
				// the footer refresh to load the next page; once ended, only pull-down stays
				// available.
				if (!mProductsEnded) {
					mProductsRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					mProductsRefreshListView.setFooterRefreshing();
				} else {
					mProductsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
    }
    
    /**
     * 初始化商家面关联的UI
     */
    private void initSellerView() {
    	sellerview = LayoutInflater.from(this).inflate(R.layout.sellers_searchresult_listview, null);
    	mSellersRefreshListView = (PullToRefreshListView) sellerview.findViewById(R.id.lv_sellers);
    	seller_empty = sellerview.findViewById(R.id.is_empty_seller);
		initSellerRefreshView();
		sellerAdapter = new StoreAdapter(this, mStoreList);
        mSellersRefreshListView.setAdapter(sellerAdapter);
        mSellersRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Logs each store row click.
				MLog.e("点击了商家的listview");
				StoreVO mSeller = (StoreVO) parent.getAdapter().getItem(position);
				if (mSeller != null) {
					Intent intent = new Intent(SearchResult.this, SellerDetail.class);
					intent.putExtra("id", mSeller.getId());
					startActivity(intent);
				} else {
					// A row with no store object shows an error message instead of opening the
					// detail screen.
					showMessage("参数传递错误");
				}
			}
		});
    }
    
    private void initSellerRefreshView() {
        mSellersRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mSellersRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mSellersRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same reset as for goods: offset 0 makes the next store reply replace the list.
                mSellerStart = 0;
                mSellerEnded = false;
                // Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
				inquerySellersWithKeyWords();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Store paging steps by 10 like goods, so start goes 0, 10, 20.
                mSellerStart = mSellerStart + 10;// mSellerStart为请求参数，每次加请求的记录条数
                inquerySellersWithKeyWords();
            }
        });
        
        mSellersRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mSellerEnded) {
					mSellersRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					mSellersRefreshListView.setFooterRefreshing();
				} else {
					mSellersRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
    }

    /**
     * 使用关键字查询商店
     */
    protected void inquerySellersWithKeyWords() {
    	// Code 0 selects stores in search.
    	search(0);
    	
	}
    
    /**
     * 使用关键字查询商品
     */
    protected void inqueryProductsWithKeyWords() {
    	// Code 1 selects goods in search.
    	search(1);
    	
    }

	private void initUI() {
    	// Both offsets are still 0 here, so each first reply fills its empty list and sets its
    	// empty view.
    	inqueryProductsWithKeyWords();
    	inquerySellersWithKeyWords();
	}
	
	private void initViewPager() {
		vp_pager = (ViewPager) findViewById(R.id.vp_pager);
		rg_search_result = (RadioGroup) findViewById(R.id.rg_search_result);
		listviews = new ArrayList<View>();
		
		// Page order is fixed: index 0 is goods, index 1 is stores, matching both switch
		// statements below.
		listviews.add(productsview);
		listviews.add(sellerview);
		
		rg_search_result.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Selecting a radio button moves the pager; the pager then checks the same button,
				// which RadioGroup.check ignores when it is already checked, so the two listeners
				// do not loop.
				switch (checkedId) {
					case R.id.rbtn_products:
						vp_pager.setCurrentItem(0);
						break;
					case R.id.rbtn_seller:
						vp_pager.setCurrentItem(1);
						break;
				}
			}
		});
		
		vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
					case 0:
						rg_search_result.check(R.id.rbtn_products);
						break;
					case 1:
						rg_search_result.check(R.id.rbtn_seller);
						break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		pagerAdapter = new MyViewPagerAdapter();
		vp_pager.setAdapter(pagerAdapter);
	}
	
	/**
	 * what: 0 查询商家，1 查询商品
	 */
	private void search(final int what) {
		AsyncHttpTask mTask = new AsyncHttpTask(SearchResult.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		// Without a keyword there is nothing to search, so the activity is closed with a message.
		if(StringUtil.isEmpty(keyWords)){
			showMessage("找不到关键字，请重新输入");
			SearchResult.this.finish();
		}
		httpParms.add("keyWord", keyWords);
		httpParms.add("districtCode", districtCode);
		// Each list sends its own offset, so the two lists page independently.
		if(what==0){
			httpParms.add("start", mSellerStart);
		}else{
			httpParms.add("start", mProductsStart);
		}
		// The limit of 10 must match the step of 10 in the pull-up handlers and the size test in
		// onSucceed.
		httpParms.add("limit", 10);
		httpParms.add("lat", latitude);
		httpParms.add("lon", longitude);
		// Tells the server which kind of result to return: 0 for stores, 1 for goods.
		httpParms.add("what", what);
		mTask.asyncHttpPostTask("http://api.example:8888/service/mobile!globalSearch.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {

						if(what==0){
							synchronized (this) {
								// The reply's string form is parsed as a JSON array; the TypeToken
								// keeps the element type StoreVO for Gson.
								List<StoreVO> list = mGson.fromJson(data.toString(), new TypeToken<List<StoreVO>>() {}.getType());
								// Offset 0 marks a fresh query: old rows are dropped and the empty
								// view shows only when this reply has no items.
								if (mSellerStart == 0) {
									mStoreList.clear();
									if (list == null || list.size() <= 0)
										seller_empty.setVisibility(View.VISIBLE);
									else
										seller_empty.setVisibility(View.GONE);
								}
								if (list != null)
									mStoreList.addAll(list);
								// With 25 stores, pages come back as 10, 10 and 5; the 5 is below
								// the limit and sets ended. With exactly 20, a third request
								// returns 0 items and ends the list.
								if(list==null||list.size()<10){
									//单次请求成功后，返回的list总记录数小于limit，说明数据已经没有下一页了
									mSellerEnded = true;
									mSellersRefreshListView.onRefreshComplete();
									// Back to pull-down only, so the footer no longer offers
									// another page.
									mSellersRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								sellerAdapter.notifyDataSetChanged();
								// Called on every reply to stop the refresh indicator, whether or
								// not the list has ended.
								mSellersRefreshListView.onRefreshComplete();
							}
						}else{
							synchronized (this) {
								// Same handling as for stores, with GoodsVO elements and the goods
								// offset, flag and views.
								List<GoodsVO> list = mGson.fromJson(data.toString(), new TypeToken<List<GoodsVO>>() {}.getType());
								if (mProductsStart == 0) {
									mProductlist.clear();
									if (list == null || list.size() <= 0)
										products_empty.setVisibility(View.VISIBLE);
									else
										products_empty.setVisibility(View.GONE);
								}
								if (list != null)
									mProductlist.addAll(list);
								// A short goods page means no further pages: e.g. 7 items against
								// a limit of 10.
								if(list==null||list.size()<10){
									//单次请求成功后，返回的list总记录数小于limit，说明数据已经没有下一页了
									mProductsEnded = true;
									mProductsRefreshListView.onRefreshComplete();
									mProductsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								productAdapter.notifyDataSetChanged();
								mProductsRefreshListView.onRefreshComplete();
							}
						}

					}

					@Override
					public void onFailed(int status, String message) {
						// On failure a fresh query shows an empty list; any failure also marks
						// that list as ended, so load-more stays off until a pull-down resets it.
						if(what==0){
							if (mSellerStart == 0) {
								mStoreList.clear();
								seller_empty.setVisibility(View.VISIBLE);
							}
							sellerAdapter.notifyDataSetChanged();
							mSellerEnded = true;
							mSellersRefreshListView.onRefreshComplete();
							mSellersRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							if (mProductsStart == 0) {
								mProductlist.clear();
								products_empty.setVisibility(View.VISIBLE);
							}
							productAdapter.notifyDataSetChanged();
							mProductsEnded = true;
							mProductsRefreshListView.onRefreshComplete();
							mProductsRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});
	
	}
    
	/**
	 * Serves the two prebuilt page views from listviews instead of creating pages.
	 */
	private class MyViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view, so identity comparison is enough.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Only detaches the view; it stays in listviews so instantiateItem can attach the same
			// view again later.
			container.removeView((View)object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the view itself as the key object, which isViewFromObject relies on.
			View v = listviews.get(position);
			container.addView(v);
			return v;
		}
		
	}
	
	
}
