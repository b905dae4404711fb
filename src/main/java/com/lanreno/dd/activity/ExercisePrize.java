/*
 * Shows the logged-in user's prizes on two swipeable pages, gift coupons first and certificates
 * second. Each page is a pull-to-refresh list that is filled ten records at a time from the same
 * ticket endpoint, sent with a different type value. onCreate builds both page views, then the
 * pager, then asks for the first page of both lists. Each list keeps its own start offset and
 * ended flag: a pull down resets the offset to 0 and replaces the rows, reaching the last row
 * turns on pull-up loading, and a reply shorter than ten ends paging. The radio group and the page
 * indicator keep each other in step, and tapping any row opens ExercisePrizeDetail with that row's
 * id.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ExercisePrize extends BaseActivity {

	/**
	 * Root views of the two pages, inflated by the page init methods before initViewPager places
	 * them in listviews in the order coupon, certificate.
	 */
	private View cashCouponView;
	private View certificateView;
	private ViewPager viewPager;
	private RadioGroup radiogroup;

	/**
	 * Used to inflate the two page layouts, so it must be set before initCashCouponView and
	 * initCertificateView run.
	 */
	private LayoutInflater inflator;

	/**
	 * Holds a row's child views in the row's tag, so recycled rows skip findViewById; both
	 * adapters fill the same fields from the same item layout.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView cost;
		private TextView prize_source;
		private TextView prize_number;
		private TextView prize_type;
		private TextView tv_is_used;// 是否使用
		private TextView tv_time;// 过期时间
	}

	private PullToRefreshListView mCertificateListView = null;
	private List<ExercisePrizeBean> mCertificateList;// 证书
	private CertificateAdapter mCertificateAdapter;
	/**
	 * True once a certificate reply had fewer than ten items or a request failed; it stops
	 * onLastItemVisible from starting footer loads until a pull down clears it.
	 */
	private boolean mCertificateEnded;
	/**
	 * Offset sent as start: 0 means the next reply replaces the list, and each pull up adds 10,
	 * giving 0, 10, 20 for the first three pages.
	 */
	private int mCertificateStart;
	private LinearLayout certificate_is_empty;

	private PullToRefreshListView mCashCouponListView = null;
	private List<ExercisePrizeBean> mCashCouponList;// 礼券
	private CashCouponAdapter mCashCouponAdapter;
	/**
	 * Coupon counterpart of mCertificateEnded and mCertificateStart, kept separately so the two
	 * pages page independently.
	 */
	private boolean mCashCouponEnded;
	private int mCashCouponStart;
	private LinearLayout cash_is_empty;

	/**
	 * Supplies the user id and token sent with every request.
	 */
	private User user = UserCache.getInstance(this).mUser;

	private Gson mGson = new Gson();

	/**
	 * Finishes at once when checkUserLogin fails. Otherwise the backing lists are created before
	 * the adapters that read them, and initViewPager runs after both page inits because it
	 * collects their views.
	 */
	@Override
	protected void onCreate(Bundle saveInsatnceState) {
		super.onCreate(saveInsatnceState);
		if (checkUserLogin(true, true)) {
			setContentView(R.layout.my_exercise_prize);
			inflator = LayoutInflater.from(this);
			mCashCouponList = new ArrayList<ExercisePrizeBean>();
			mCertificateList = new ArrayList<ExercisePrizeBean>();
			initCashCouponView();
			initCertificateView();
			initViewPager();
			initUI();
		} else {
			finish();
		}
	}

	// 初始化证书界面
	private void initCertificateView() {
		// Inflated with no parent so the pager adapter can attach it to the pager later.
		certificateView = inflator.inflate(
				R.layout.exercise_prize_certificate, null);
		certificate_is_empty = (LinearLayout) certificateView
				.findViewById(R.id.certificate_is_empty);
		mCertificateListView = (PullToRefreshListView) certificateView
				.findViewById(R.id.list_view_certificate);

		initCertificateRefreshView();
		mCertificateAdapter = new CertificateAdapter();
		mCertificateListView.setAdapter(mCertificateAdapter);
		mCertificateListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Read through the parent's adapter, so the position is resolved against
						// the adapter the list view actually uses rather than by indexing
						// mCertificateList directly.
						ExercisePrizeBean exercisePrizeBean = (ExercisePrizeBean) parent
								.getAdapter().getItem(position);
						int prizeId = exercisePrizeBean.getId();
						Intent intent = new Intent(ExercisePrize.this,
								ExercisePrizeDetail.class);
						// The detail screen gets only the prize id, under the key prizeId.
						intent.putExtra("prizeId", prizeId);
						startActivity(intent);
					}
				});
	}

	private void initCertificateRefreshView() {
		// Starts with pull-down only; pull-up mode is switched on later by onLastItemVisible while
		// more pages may remain.
		mCertificateListView.setMode(Mode.PULL_FROM_START);
		// Scrolling is blocked during a refresh, so the list cannot move while its rows are being
		// replaced.
		mCertificateListView.setScrollingWhileRefreshingEnabled(false);
		mCertificateListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull down restarts paging: offset 0 makes the reply replace the list,
						// and clearing the ended flag lets paging resume.
						mCertificateStart = 0;
						mCertificateEnded = false;

						// Stamps the header with the current date and time, abbreviated, as the
						// last refresh time.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + label);

						inquiryCertificateRecord();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Moves forward by the page size of 10 that is also sent as limit; after
						// two pull ups start is 20, asking for records 20 to 29.
						mCertificateStart += 10;

						inquiryCertificateRecord();
					}
				});

		mCertificateListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// While more pages may exist, this switches to BOTH and starts footer
						// refreshing, which fires onPullUpToRefresh; once ended, pull-up is turned
						// off again.
						if (!mCertificateEnded) {
							mCertificateListView.setMode(Mode.BOTH);
							mCertificateListView.setFooterRefreshing();
						} else {
							mCertificateListView.setMode(Mode.PULL_FROM_START);
						}
					}
				});
	}

	// 初始化礼券界面
	private void initCashCouponView() {
		cashCouponView = inflator.inflate(R.layout.exercise_prize_cash_coupon,
				null);
		mCashCouponListView = (PullToRefreshListView) cashCouponView
				.findViewById(R.id.list_view_cash_coupon);
		cash_is_empty = (LinearLayout) cashCouponView
				.findViewById(R.id.cash_is_empty);
		// Uses the same paging scheme as the certificate page, with its own offset and ended flag.
		initCashCouponRefreshView();
		mCashCouponAdapter = new CashCouponAdapter();
		mCashCouponListView.setAdapter(mCashCouponAdapter);

		mCashCouponListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ExercisePrizeBean exercisePrizeBean = (ExercisePrizeBean) parent
								.getAdapter().getItem(position);
						int prizeId = exercisePrizeBean.getId();
						Intent intent = new Intent(ExercisePrize.this,
								ExercisePrizeDetail.class);
						intent.putExtra("prizeId", prizeId);
						startActivity(intent);
					}
				});
	}

	private void initCashCouponRefreshView() {
		mCashCouponListView.setMode(Mode.PULL_FROM_START);
		mCashCouponListView.setScrollingWhileRefreshingEnabled(false);
		mCashCouponListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCashCouponStart = 0;
						mCashCouponEnded = false;

						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + label);

						inquiryCashcouponRecord();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mCashCouponStart += 10;

						inquiryCashcouponRecord();
					}
				});

		mCashCouponListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if (!mCashCouponEnded) {
							mCashCouponListView.setMode(Mode.BOTH);
							mCashCouponListView.setFooterRefreshing();
						} else {
							mCashCouponListView.setMode(Mode.PULL_FROM_START);
						}
					}
				});
	}

	private void initUI() {

		// Both lists request offset 0 here, because the int fields start at 0.
		fetchData();
	}

	/**
	 * 查看礼券
	 */
	private void inquiryCashcouponRecord() {
		// Posts one page request for type 1 items; the listener runs when the reply arrives and
		// merges it into mCashCouponList.
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ut.userId", user.id);
		httpParms.add("ut.type", 1); // type == 1礼券
		httpParms.add("limit", 10);
		// start and limit together pick the page; the reply text is parsed below as a JSON array
		// of ExercisePrizeBean.
		httpParms.add("start", mCashCouponStart);
		httpParms.add("ut.token", user.token);
		mTask.asyncHttpPostTask(
				"https://www.server.example:8888/diandian2/ssl/mobile!getUserTickets.action",
				httpParms, new HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object mResponse) {
						synchronized (this) {

							// The parsed list may be null, and every step below allows for that.
							List<ExercisePrizeBean> list = mGson.fromJson(
									mResponse.toString(),
									new TypeToken<List<ExercisePrizeBean>>() {
									}.getType());

							// Only a first-page reply replaces the rows and decides whether the
							// empty placeholder shows; later pages only append.
							if (mCashCouponStart == 0) {
								mCashCouponList.clear();
								if (null == list || list.size() <= 0) {
									cash_is_empty.setVisibility(View.VISIBLE);
								} else {
									cash_is_empty.setVisibility(View.GONE);
								}
							}
							if (list != null) {
								mCashCouponList.addAll(list);
							}

							// A short page means there is nothing more: 7 items with limit 10 sets
							// the ended flag and drops pull-up mode, so reaching the last row no
							// longer triggers a load.
							if (list == null || list.size() < 10) {
								mCashCouponEnded = true;
								mCashCouponListView.onRefreshComplete();
								mCashCouponListView
										.setMode(Mode.PULL_FROM_START);
							}

							// The adapter reads mCashCouponList directly, so it is notified after
							// every change before the refresh indicator stops.
							mCashCouponAdapter.notifyDataSetChanged();
							mCashCouponListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailed(int mCode, String mResponse) {
						// A failure on the first page empties the list and shows the placeholder,
						// while a failure on a later page keeps the rows already loaded. Either
						// way paging is marked ended until the next pull down.
						showMessage(mResponse);
						// 清空数据，显示空
						if (mCashCouponStart == 0) {
							mCashCouponList.clear();
							cash_is_empty.setVisibility(View.VISIBLE);
						}

						mCashCouponAdapter.notifyDataSetChanged();
						mCashCouponEnded = true;
						mCashCouponListView.onRefreshComplete();
						mCashCouponListView.setMode(Mode.PULL_FROM_START);
					}
				});
	}

	/**
	 * 查看证书
	 */
	private void inquiryCertificateRecord() {
		// Same request as inquiryCashcouponRecord but with type 2, working on the certificate
		// list, offset and ended flag.
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ut.userId", user.id);
		httpParms.add("ut.type", 2); // type == 2证书
		httpParms.add("limit", 10);
		httpParms.add("start", mCertificateStart);
		httpParms.add("ut.token", user.token);
		mTask.asyncHttpPostTask(
				"https://www.server.example:8888/diandian2/ssl/mobile!getUserTickets.action",
				httpParms, new HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object mResponse) {
						synchronized (this) {

							List<ExercisePrizeBean> list = mGson.fromJson(
									mResponse.toString(),
									new TypeToken<List<ExercisePrizeBean>>() {
									}.getType());

							// As with coupons, offset 0 replaces the rows and sets the
							// placeholder, and the ten-item check below ends paging.
							if (mCertificateStart == 0) {
								mCertificateList.clear();
								if (null == list || list.size() <= 0) {
									certificate_is_empty.setVisibility(View.VISIBLE);
								} else {
									certificate_is_empty.setVisibility(View.GONE);
								}
							}
							if (list != null) {
								mCertificateList.addAll(list);
							}

							if (list == null || list.size() < 10) {
								mCertificateEnded = true;
								mCertificateListView.onRefreshComplete();
								mCertificateListView
										.setMode(Mode.PULL_FROM_START);
							}

							mCertificateAdapter.notifyDataSetChanged();
							mCertificateListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailed(int mCode, String mResponse) {
						// Mirrors the coupon failure path, clearing only when the failed request
						// was for the first page.
						showMessage(mResponse);
						// 清空数据，显示空
						if (mCertificateStart == 0) {
							mCertificateList.clear();
							certificate_is_empty.setVisibility(View.VISIBLE);
						}

						mCertificateAdapter.notifyDataSetChanged();
						mCertificateEnded = true;
						mCertificateListView.onRefreshComplete();
						mCertificateListView.setMode(Mode.PULL_FROM_START);
					}
				});
	}

	private void fetchData() {
		// Starts both requests without waiting; each listener touches only its own list, so the
		// order in which replies arrive does not matter.
		inquiryCashcouponRecord();
		inquiryCertificateRecord();
	}

	private MyViewPagerAdapter mViewpagerAdapter;
	private UnderlinePageIndicator indicator;
	private ArrayList<View> listviews;

	/**
	 * Links three controls: radio buttons move the pager, the indicator reports page changes back
	 * to the radio group, and the pager shows listviews in order.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Page 0 is coupons and page 1 is certificates, matching the order of
						// listviews below.
						switch (checkedId) {
						case R.id.cash_coupon:
							viewPager.setCurrentItem(0);
							break;
						case R.id.certificate:
							viewPager.setCurrentItem(1);
							break;
						}
					}
				});
		inflator = getLayoutInflater();

		listviews = new ArrayList<View>();
		listviews.add(cashCouponView);
		listviews.add(certificateView);

		indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		indicator.setFades(false);

		// The page listener is set on the indicator, which forwards the pager's page changes once
		// setViewPager is called below.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Checking a radio button fires onCheckedChanged, which asks for the page
						// already shown, so the two listeners settle instead of looping.
						switch (position) {
						case 0:
							radiogroup.check(R.id.cash_coupon);
							break;
						case 1:
							radiogroup.check(R.id.certificate);
							break;
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
		mViewpagerAdapter = new MyViewPagerAdapter();
		viewPager.setAdapter(mViewpagerAdapter);
		indicator.setViewPager(viewPager);
	}

	/**
	 * Serves the two prebuilt page views. instantiateItem adds the stored view and returns it as
	 * its own key, which is why isViewFromObject compares by identity.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in listviews and is added again when its page comes
			// back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = listviews.get(position);
			container.addView(view);
			return view;
		}
	}

	/**
	 * 礼券适配器
	 */
	private class CashCouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows mCashCouponList, so rows appear only after notifyDataSetChanged in
			// the request listeners.
			return mCashCouponList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCashCouponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions; the click handlers read the prize id from the bean
			// instead.
			return position;
		}

		/**
		 * Inflates a row only when no recycled view is given and stores a ViewHolder in its tag; a
		 * recycled row reuses that holder and has every field overwritten for a non-null item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ExercisePrize.this).inflate(
						R.layout.my_exercise_prize_item, null);
				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.cost = (TextView) convertView.findViewById(R.id.cost);
				viewHolder.prize_source = (TextView) convertView
						.findViewById(R.id.prize_source);
				viewHolder.prize_number = (TextView) convertView
						.findViewById(R.id.prize_number);
				viewHolder.prize_type = (TextView) convertView
						.findViewById(R.id.prize_type);
				viewHolder.tv_is_used = (TextView) convertView
						.findViewById(R.id.tv_is_used);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ExercisePrizeBean cashCouponRecord = mCashCouponList.get(position);

			if (cashCouponRecord != null) {
				// The bean's image path is appended to a fixed host, and Picasso centre-crops the
				// image to fit the icon view's size.
				Picasso.with(ExercisePrize.this)
						.load("http://www.server.example:8888" + cashCouponRecord.getImage())
						.centerCrop().fit().into(viewHolder.icon);
				viewHolder.title.setText(cashCouponRecord.getName());
				// Appending an empty string turns the value into its text form before setText.
				viewHolder.cost.setText(cashCouponRecord.getValue() + "");
				viewHolder.prize_source.setText(cashCouponRecord
						.getActivityName());
				viewHolder.prize_number.setText(cashCouponRecord.getIdNumber());
				viewHolder.prize_type.setText(cashCouponRecord.getTypeName());
				viewHolder.tv_is_used.setText(cashCouponRecord.getStatusName());
				viewHolder.tv_time.setText(cashCouponRecord.getEndTimeText());
			}
			return convertView;
		}

	}

	/**
	 * 证书适配器
	 */
	private class CertificateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCertificateList.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions index mCertificateList directly, so they must come from the same adapter
			// the list view queried.
			return mCertificateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Same binding as the coupon adapter, reading from mCertificateList instead.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ExercisePrize.this).inflate(
						R.layout.my_exercise_prize_item, null);

				viewHolder.icon = (ImageView) convertView
						.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.cost = (TextView) convertView.findViewById(R.id.cost);
				viewHolder.prize_source = (TextView) convertView
						.findViewById(R.id.prize_source);
				viewHolder.prize_number = (TextView) convertView
						.findViewById(R.id.prize_number);
				viewHolder.prize_type = (TextView) convertView
						.findViewById(R.id.prize_type);
				viewHolder.tv_is_used = (TextView) convertView
						.findViewById(R.id.tv_is_used);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ExercisePrizeBean certificateRecord = mCertificateList
					.get(position);
			if (certificateRecord != null) {

				// Loads from the same host prefix as coupon images, so both pages resolve image
				// paths the same way.
				Picasso.with(ExercisePrize.this)
						.load("http://www.server.example:8888" + certificateRecord.getImage())
						.centerCrop().fit().into(viewHolder.icon);
				viewHolder.title.setText(certificateRecord.getName());
				viewHolder.cost.setText(certificateRecord.getValue() + "");
				viewHolder.prize_source.setText(certificateRecord
						.getActivityName());
				viewHolder.prize_number.setText(certificateRecord
						.getIdNumber());
				viewHolder.prize_type.setText(certificateRecord.getTypeName());
				viewHolder.tv_is_used.setText(certificateRecord.getStatusName());
				viewHolder.tv_time.setText(certificateRecord.getEndTimeText());
			}
			return convertView;
		}

	}
}
