/*
 * Shows the logged-in user's favorite sellers and goods on two swipeable pages. Each page is a
 * pull-to-refresh list that loads ten items at a time. onCreate closes the screen when
 * checkUserLogin fails; otherwise initUI builds both pages and keeps the radio tabs, the underline
 * indicator and the pager in step, and onResume reloads both lists from offset 0. Each page has
 * its own offset and ended flag: pulling down resets them, reaching the last item enables a footer
 * load that moves the offset on by 10, and the callbacks in inqueryCollected* replace or append
 * items and turn footer loading off after a short page. getFavorites reads the offset for its type
 * when it is called, so callers must set the offset first.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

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
import com.lanreno.dd.adapter.StoreAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.MLog;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FavoritesCollection extends BaseActivity {

	private UnderlinePageIndicator indicator;
	private ViewPager mPager;
	private RadioGroup mGroup;
	private MyViewPagerAdapter mPagerAdapter;
	private StoreAdapter mStoreAdapter;
	private GoodsAdapter mGoodsAdapter;

	/**
	 * Page views in page order: the seller view at index 0 (added by initPager1) and the goods
	 * view at index 1 (added by initPager2). MyViewPagerAdapter and both tab switches depend on
	 * this order.
	 */
	private List<View> mLists = new ArrayList<View>();
	/**
	 * The adapters hold these same list instances. They are cleared and filled in place, so each
	 * adapter only needs notifyDataSetChanged and never a new list.
	 */
	private List<StoreVO> mStoreList = new ArrayList<StoreVO>();
	private List<GoodsVO> mGoodsList = new ArrayList<GoodsVO>();
	
	private PullToRefreshListView mProductsRefreshListView = null;	// 收藏的商品
	private PullToRefreshListView mSellersRefreshListView = null;	// 收藏的商家
	/**
	 * Sent as "start" in getFavorites and moved in steps of 10 to match "limit", so pages start at
	 * 0, 10, 20 and so on.
	 */
	private int mProductsStart = 0;	// 分页参数
	/**
	 * Set to true after a page shorter than 10 items or after a failed request. onLastItemVisible
	 * then stops offering a footer load until a pull-down or onResume sets it back to false.
	 */
	private boolean mProductsEnded = false;	// 是否都已经刷新完成
	private int mSellerStart = 0;	// 分页参数
	private boolean mSellerEnded = false;	// 是否都已经刷新完成
	
	private View seller_empty;
	private View products_empty;


	private Gson mGson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If finish() runs in onCreate, the framework goes straight to onDestroy. onResume
		// therefore never runs against views that initUI did not create.
		if (!checkUserLogin( true,true )){
			showMessage("请先登陆。。");
			finish();
		} else {
			setContentView(R.layout.enshrine);
			initUI();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 回到本界面时从第一页重新加载, 不把已加载的页再追加一次
		mSellerStart = mProductsStart = 0;
		mSellerEnded = mProductsEnded = false;
		// Both requests go out together. Each callback only touches its own page's list, flag and
		// view, so the order in which they return does not matter.
		inqueryCollectedSellers();
		inqueryCollectedProducts();
	}

	private void initUI() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		mGroup = (RadioGroup) findViewById(R.id.radiogroup);

		mGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab ids map to pager indexes 0 and 1, which must match the order of mLists.
				switch (checkedId) {
				case R.id.rbtn_shop:
					mPager.setCurrentItem(0);
					break;
				case R.id.rbtn_good:
					mPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});

		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		// With fading off, the underline stays visible all the time instead of fading out after a
		// swipe.
		indicator.setFades(false);

		// initPager1 must run before initPager2 so that the seller page lands at index 0.
		initPager1();
		initPager2();

		// The listener goes on the indicator, not the pager, because setViewPager makes the
		// indicator the pager's page change listener, and the indicator forwards page events to
		// this one.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mGroup.check(R.id.rbtn_shop);
					break;
				case 1:
					mGroup.check(R.id.rbtn_good);
					break;
				default:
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
		
		// The adapter is created after both pages are in mLists, so getCount returns 2. The pager
		// must have its adapter before indicator.setViewPager is called.
		mPagerAdapter = new MyViewPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		indicator.setViewPager(mPager);
	}

	private void initPager1() {
		// Inflated without a parent; MyViewPagerAdapter.instantiateItem attaches it to the pager.
		View sellerView = getLayoutInflater().inflate(R.layout.enshrine_seller_list, null);
		mSellersRefreshListView = (PullToRefreshListView) sellerView.findViewById(R.id.list_seller_view);
		seller_empty = sellerView.findViewById(R.id.is_empty_seller);
		// 初始化刷新Seller
		initSellerRefreshView();
		mStoreAdapter = new StoreAdapter(FavoritesCollection.this, mStoreList);
		mSellersRefreshListView.setAdapter(mStoreAdapter);
		
		mLists.add(sellerView);
		
		mSellersRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MLog.e("点击了商家的listview");
				// Reads the item through parent's adapter, which may wrap the list with header or
				// footer rows. The null branch covers the case where the tapped row has no
				// StoreVO.
				StoreVO mSeller = (StoreVO)parent.getAdapter().getItem(position);
				
				if(mSeller!=null){
					Intent intent = new Intent(FavoritesCollection.this, SellerDetail.class);
					intent.putExtra("id", mSeller.getId());
					
					startActivity(intent);
				}else{
					showMessage("参数传递错误");
				}
			}
		});
	}
	
	/**
	 * 初始化刷新SellerView
	 */
	private void initSellerRefreshView() {
		// Starts in pull-down mode only. Pull-up becomes available only when onLastItemVisible
		// finds more pages.
		mSellersRefreshListView.setMode(Mode.PULL_FROM_START);
		mSellersRefreshListView.setScrollingWhileRefreshingEnabled(false);
		
		mSellersRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Reset before the request so that getFavorites sends start=0 and the
						// success callback replaces the list instead of appending.
						mSellerStart = 0;
						mSellerEnded = false;
						
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新:" + label);
						
						inqueryCollectedSellers();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The offset advances before the request. For example, after the first
						// page it goes from 0 to 10, and the next request asks for items 10 to 19.
						mSellerStart += 10;
						inqueryCollectedSellers();
					}
				});
		
		mSellersRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				
				// While more pages may exist, switching to BOTH lets the footer load run, which
				// ends up in onPullUpToRefresh. Once loading has ended, the list goes back to
				// pull-down only.
				if (!mSellerEnded) {
					mSellersRefreshListView.setMode(Mode.BOTH);
					mSellersRefreshListView.setFooterRefreshing();
				} else {
					mSellersRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}
			
		});
	}
	
	/**
	 * 获取当前账户下的收藏 
	 */
	protected void inqueryCollectedSellers() {
		getFavorites(0,new HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				
				// The response text is parsed as a JSON array of StoreVO. A null result is treated
				// the same as an empty page.
				List<StoreVO> list = mGson.fromJson(data.toString(), new TypeToken<List<StoreVO>>(){}.getType());
				// Offset 0 means a first page, so existing items are dropped. The empty view shows
				// only when this first page has no items.
				if (mSellerStart == 0) {
					mStoreList.clear();
					
					if ( list==null || list.size()<=0) {
						seller_empty.setVisibility(View.VISIBLE);
					} else {
						seller_empty.setVisibility(View.GONE);
					}
				}
				if( list!=null ){
					mStoreList.addAll( list );
				}
				
				// A page shorter than the limit means nothing is left to load. For example, 7
				// items at limit 10 sets mSellerEnded, and the mode returns to pull-down only.
				if ( list==null || list.size() < 10) {
					mSellerEnded = true;
					mSellersRefreshListView.onRefreshComplete();
					mSellersRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				mStoreAdapter.notifyDataSetChanged();
				mSellersRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onFailed(int status, String message) {
				// A failed first page clears the list and shows the empty view. A failed later
				// page keeps the items already loaded. Either way, loading is marked as ended.
				if (mSellerStart == 0) {
					mStoreList.clear();
					seller_empty.setVisibility(View.VISIBLE);
				}
				mStoreAdapter.notifyDataSetChanged();
				//没有更多就设置为true
				mSellerEnded = true;
				mSellersRefreshListView.onRefreshComplete();
				
			}
		});
	}
	
	private void initPager2() {
		View goodsView = getLayoutInflater().inflate(R.layout.enshrine_goods_list, null);
		mProductsRefreshListView = (PullToRefreshListView) goodsView.findViewById(R.id.list_goods_view);
		products_empty = goodsView.findViewById(R.id.is_empty_products);
		// 初始化刷新Products
		initProductsRefreshView();
		mGoodsAdapter = new GoodsAdapter(FavoritesCollection.this, mGoodsList);
		mProductsRefreshListView.setAdapter(mGoodsAdapter);
		
		mLists.add(goodsView);
		
		mProductsRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MLog.e("点击了商品的listview");
				GoodsVO goods = (GoodsVO)parent.getAdapter().getItem(position);
				
				if(goods!=null){
					Intent intent = new Intent(FavoritesCollection.this, GoodsDetail.class);
					intent.putExtra("id", goods.getGoodsId());
					
					startActivity(intent);
				}else{
					showMessage("参数传递错误");
				}
			}
		});
	}
	
	/**
	 * 初始化刷新ProductsView
	 */
	private void initProductsRefreshView() {
		mProductsRefreshListView.setMode(Mode.PULL_FROM_START);
		
		mProductsRefreshListView.setScrollingWhileRefreshingEnabled(false);
		
		mProductsRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mProductsStart = 0;
						mProductsEnded = false;
						
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新:" + label);
						
						inqueryCollectedProducts();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mProductsStart += 10;
						inqueryCollectedProducts();
					}
				});
		mProductsRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (!mProductsEnded) {
					mProductsRefreshListView.setMode(Mode.BOTH);
					mProductsRefreshListView.setFooterRefreshing();
				} else {
					mProductsRefreshListView.setMode(Mode.PULL_FROM_START);
				}
			}
		});
	}
	
	/**
	 * 获取当前账户下的收藏 
	 */
	protected void inqueryCollectedProducts() {
		getFavorites(1,new HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object data) {
				
				// Same handling as the seller callback, applied to GoodsVO, mGoodsList and
				// products_empty.
				List<GoodsVO> list = mGson.fromJson(data.toString(), new TypeToken<List<GoodsVO>>(){}.getType());
				
				if (mProductsStart == 0) {
					mGoodsList.clear();
					
					if ( list==null || list.size()<=0) {
						products_empty.setVisibility(View.VISIBLE);
					} else {
						products_empty.setVisibility(View.GONE);
					}
				}
				
				if( list!=null ){
					mGoodsList.addAll( list );
				}
				
				// Fewer than 10 goods, or none, ends paging for this list and turns off pull-up.
				if ( list==null || list.size() < 10) {
					mProductsEnded = true;
					mProductsRefreshListView.onRefreshComplete();
					mProductsRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				
				mGoodsAdapter.notifyDataSetChanged();
				mProductsRefreshListView.onRefreshComplete();
			}
			
			@Override
			public void onFailed(int status, String message) {
				
				// Clears the goods list only when the failed request was for the first page.
				// Later-page failures keep what is already shown.
				if (mProductsStart == 0) {
					mGoodsList.clear();
					products_empty.setVisibility(View.VISIBLE);
				}
				mGoodsAdapter.notifyDataSetChanged();
				//没有更多就设置为true
				mProductsEnded = true;
				mProductsRefreshListView.onRefreshComplete();
				
			}
		});
	}
	
	
	/**
	 * @param type 0:收藏的商家 1:收藏的商品
	 * @param gsonResponseListener
	 */
	private void getFavorites(int type, HttpGsonResponseListener gsonResponseListener){
		// Type 1 uses the goods offset; any other value uses the seller offset.
		int startPage;
		if (type == 1) {
			startPage = mProductsStart;
		} else {
			startPage = mSellerStart;
		}
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		// Reads the cached user's id and token. This relies on the login check in onCreate having
		// passed.
		httpParms.add("collect.userId", UserCache.getInstance(this).mUser.id);
		httpParms.add("collect.token", UserCache.getInstance(this).mUser.token);
		httpParms.add("collect.type", type);
		// This limit must stay equal to the step of 10 in both onPullUpToRefresh handlers and to
		// the "< 10" end checks.
		httpParms.add("limit", 10);
		httpParms.add("start", startPage);
		
		mTask.asyncHttpPostTask("https://www.shop.example:8888/diandian2/mobile!getFavorites.action", httpParms, gsonResponseListener);
	}
	
	/**
	 * Serves the two fixed views in mLists. instantiateItem attaches the stored view and returns
	 * the view itself, which is why the identity check in isViewFromObject works. destroyItem only
	 * detaches the view, so the same instances are reused.
	 */
	private class MyViewPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mLists.get(position);
			container.addView(v);
			return v;
		}
	}
}
