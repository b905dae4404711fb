/*
 * Builds the home tab of a shopping screen inside a tab host and fills it from the network.
 * Widgets are looked up once in onCreate. On each resume the stored district code is checked, and
 * when it differs from the one last loaded, eight independent HTTP requests fill these parts of
 * the screen: three category buttons, an ad slider, four fixed two-slot goods sections, a winner
 * ticker and a goods list. Every request callback, success or failure, advances one shared
 * counter, and the pull-to-refresh header closes when that counter reaches REFRESH_COUNT. Slots
 * with no data are blanked through setEmpty. The goods and store "guess" lists sit in a two-page
 * ViewPager that is kept in step with a radio group and resized to fit the loaded rows.
 */
package com.lanreno.dd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.BaseSliderView.OnSliderClickListener;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.GoodsAdapter;
import com.lanreno.dd.adapter.StoreAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.AdInfo;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.GroupOnGoodsVO;
import com.lanreno.dd.bean.PromotionGoodsVO;
import com.lanreno.dd.bean.PublishPrizeInfo;
import com.lanreno.dd.bean.SpecialGoodsVO;
import com.lanreno.dd.bean.StoreTypeHome;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.MyFavouriteUtil;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.DDGroupBuyProgressView;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.view.TimeCountController;
import com.lanreno.dd.zxing.CaptureActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own slider-click, pull-to-refresh and click listener. Views wired to this click
 * listener are told apart by id in onClick.
 */
public class TabRadioMain extends BaseActivity implements
		OnSliderClickListener, OnRefreshListener2<ScrollView>, OnClickListener {
	/**
	 * Request code for the city chooser. onActivityResult handles it only when the result is
	 * RESULT_OK.
	 */
	private final int REQUEST_CHANGE_DISTRICT = 10005;
	private PullToRefreshScrollView scrollView;
	/**
	 * Matches the eight requests that getData starts, one isRefreshComplete call per finished
	 * request. The store request that follows the goods guess request adds no call.
	 */
	private static final int REFRESH_COUNT = 8;
	private TextView classify1 = null, classify2 = null, classify3 = null;
	private ImageView imgClassify1 = null, imgClassify2 = null,
			imgClassify3 = null;
	private ViewFlipper mWinnerFlipper;
	private ExpandListView mGoodsListView;
	private ExpandListView mStoreListView;
	private Button positon;
	private SliderLayout mAdSlider;
	private LinearLayout mFavouriteLinear;
	/**
	 * District code the screen data was last loaded for. getDefaultCity compares the stored code
	 * with it, so resuming with an unchanged city does not reload anything.
	 */
	private String mDistricCode;
	/**
	 * One Gson instance, shared by every callback, turns response text into typed bean lists.
	 */
	private Gson mGson = new Gson();
	/**
	 * Winner list from the latest successful response. initFlipper reads it when it rebuilds the
	 * ticker.
	 */
	private List<PublishPrizeInfo> mPublishInfoList;
	/**
	 * Two-page pager holding the guess lists. Its height is set in the guess callbacks from the
	 * number of loaded rows.
	 */
	ViewPager mPager;

	/**
	 * Number of requests finished in the current refresh. getData resets it to zero and
	 * isRefreshComplete advances it.
	 */
	private short mRefreshState = 0;
	/**
	 * Runs once from onCreate, before any request, so every callback can assume these view fields
	 * are set. Only pull-down is enabled, and scrolling is blocked while a refresh is in progress.
	 */
	private void initUI() {
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		scrollView.setMode(Mode.PULL_FROM_START);
		scrollView.setScrollingWhileRefreshingEnabled(false);
		scrollView.setOnRefreshListener(this);
		mAdSlider = (SliderLayout) findViewById(R.id.slider);
		mFavouriteLinear = (LinearLayout) findViewById(R.id.ll_favourite);
		findViewById(R.id.btn_scan).setOnClickListener(this);
		classify1 = (TextView) findViewById(R.id.btn_classify1);
		classify2 = (TextView) findViewById(R.id.btn_classify2);
		classify3 = (TextView) findViewById(R.id.btn_classify3);
		imgClassify1 = (ImageView) findViewById(R.id.img_classify1);
		imgClassify2 = (ImageView) findViewById(R.id.img_classify2);
		imgClassify3 = (ImageView) findViewById(R.id.img_classify3);
		mWinnerFlipper = (ViewFlipper) findViewById(R.id.post_winner_flipper);
		findViewById(R.id.home_search_edit).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent searchInten = new Intent(TabRadioMain.this,
								SearchActivity.class);
						startActivity(searchInten);
					}
				});
		// initViewPager has to come after initGeussYouLike, because the pager adapter hands out
		// the two views that method inflates whenever pages are created.
		initPerferGood();
		initDiscount();
		initProduct();
		initPageSpecailGoods();
		initGeussYouLike();
		initViewPager();
	}

	/**
	 * Starts all home-screen requests together. They complete asynchronously and in any order, so
	 * the counter is zeroed first and each callback counts itself in.
	 */
	private void getData() {
		mRefreshState = 0;
		// 首页分类
		getStoreTypeHome();
		// 获取广告
		getAdmentInfo();
		// 获取促销商品
		getHomePagePromotion();
		// 获取团购商品
		getHomePageGroupOn();
		// 获取用户所在地区的商品
		getHomePageLocalGoods();
		// 获取特价商品
		getHomePageSpecailGoods();
		// 抽奖中奖者新闻
		getPublishInfo();
		// 猜你喜欢的商品
		getGuessProducts();
	}

	/**
	 * Synchronized on the activity, so increments from concurrent callbacks are not lost. Example:
	 * the eighth callback raises the counter to 8, which is at least REFRESH_COUNT, so the header
	 * closes. Any later call closes it again, which makes no difference.
	 */
	private synchronized void isRefreshComplete() {
		mRefreshState++;
		if (mRefreshState >= REFRESH_COUNT) {
			scrollView.onRefreshComplete();
		}
	}

	/**
	 * Views for the two special-goods slots. Slot 1 shows item 0 of the special-goods response and
	 * slot 2 shows item 1.
	 */
	private TextView specailGoodsName1, specailGoodsName2;
	private TextView specailGoodsPrice1, specailGoodsPrice2;
	private TextView specailGoodsOldPrice1, specailGoodsOldPrice2;
	private TextView specailGoodsdescription1, specailGoodsdescription2;
	private ImageView specailGoodsIcon1, specailGoodsIcon2;

	/**
	 * Caches the special-goods slot views that getHomePageSpecailGoods and setEmpty write into.
	 */
	private void initPageSpecailGoods() {
		specailGoodsIcon1 = (ImageView) findViewById(R.id.img_specail_goods_icon1);
		specailGoodsName1 = (TextView) findViewById(R.id.tv_specail_goods_name1);
		specailGoodsPrice1 = (TextView) findViewById(R.id.tv_specail_goods_price_now1);
		specailGoodsOldPrice1 = (TextView) findViewById(R.id.tv_specail_goods_old_price1);
		specailGoodsdescription1 = (TextView) findViewById(R.id.tv_specail_goods_description1);
		specailGoodsIcon2 = (ImageView) findViewById(R.id.img_specail_goods_icon2);
		specailGoodsName2 = (TextView) findViewById(R.id.tv_specail_goods_name2);
		specailGoodsPrice2 = (TextView) findViewById(R.id.tv_specail_goods_price_now2);
		specailGoodsOldPrice2 = (TextView) findViewById(R.id.tv_specail_goods_old_price2);
		specailGoodsdescription2 = (TextView) findViewById(R.id.tv_specail_goods_description2);
	}

	/**
	 * Views for the two promotion slots, filled from items 0 and 1 of the promotion response.
	 */
	private ImageView preferGoodIcon1, preferGoodIcon2;
	private TextView preferGoodName1, preferGoodName2;
	private TextView preferGoodPrice1, preferGoodPrice2;
	private TextView preferGoodOldPrice1, preferGoodOldPrice2;
	/**
	 * Containers handed to TimeCountController, which shows a slot's remaining time inside them.
	 */
	private View preferGoodCount1, preferGoodCount2;

	/**
	 * Countdown controllers for the promotion slots. Each stays null until a promotion response
	 * first contains an item for its slot.
	 */
	private TimeCountController preferGood1, preferGood2;

	/**
	 * Caches the promotion slot views. The count containers are plain Views because only
	 * TimeCountController works with them.
	 */
	private void initPerferGood() {
		preferGoodIcon1 = (ImageView) findViewById(R.id.img_prefer_good_icon1);
		preferGoodName1 = (TextView) findViewById(R.id.tv_prefer_good_name1);
		preferGoodPrice1 = (TextView) findViewById(R.id.tv_prefer_good_price1);
		preferGoodOldPrice1 = (TextView) findViewById(R.id.tv_prefer_good_old_prece1);
		preferGoodCount1 = findViewById(R.id.ic_prefer_good_count1);
		preferGoodIcon2 = (ImageView) findViewById(R.id.img_prefer_good_icon2);
		preferGoodName2 = (TextView) findViewById(R.id.tv_prefer_good_name2);
		preferGoodPrice2 = (TextView) findViewById(R.id.tv_prefer_good_price2);
		preferGoodOldPrice2 = (TextView) findViewById(R.id.tv_prefer_good_old_prece2);
		preferGoodCount2 = findViewById(R.id.ic_prefer_good_count2);
	}

	/**
	 * Views for the two group-buy slots, filled from items 0 and 1 of the group-buy response.
	 */
	private ImageView discountIcon1, discountIcon2;
	private TextView discountName1, discountName2;
	/**
	 * Progress views that show how the group-buy price moves with the participant count.
	 */
	private DDGroupBuyProgressView discountPro1, discountPro2;
	private View discountGoodCount1, discountGoodCount2;

	/**
	 * Countdown controllers for the group-buy slots, created lazily like the promotion ones.
	 */
	private TimeCountController discountGood1, discountGood2;

	/**
	 * Caches the group-buy slot views that getHomePageGroupOn and setEmpty write into.
	 */
	private void initDiscount() {
		discountIcon1 = (ImageView) findViewById(R.id.img_discount_icon1);
		discountName1 = (TextView) findViewById(R.id.img_discount_name1);
		discountPro1 = (DDGroupBuyProgressView) findViewById(R.id.dd_diccount_progress1);
		discountGoodCount1 = findViewById(R.id.ic_discount_count1);
		discountIcon2 = (ImageView) findViewById(R.id.img_discount_icon2);
		discountName2 = (TextView) findViewById(R.id.img_discount_name2);
		discountPro2 = (DDGroupBuyProgressView) findViewById(R.id.dd_diccount_progress2);
		discountGoodCount2 = findViewById(R.id.ic_discount_count2);
	}

	/**
	 * Views for the two local-goods slots. The comment view shows the goods description.
	 */
	private ImageView productIcon1, productIcon2;
	private TextView productName1, productName2;
	private TextView productPrice1, productPrice2;
	private TextView productComment1, productComment2;

	/**
	 * Caches the local-goods slot views that getHomePageLocalGoods and setEmpty write into.
	 */
	private void initProduct() {
		productIcon1 = (ImageView) findViewById(R.id.img_product_icon1);
		productName1 = (TextView) findViewById(R.id.tv_product_name1);
		productPrice1 = (TextView) findViewById(R.id.img_product_price1);
		productComment1 = (TextView) findViewById(R.id.img_product_comment1);
		productIcon2 = (ImageView) findViewById(R.id.img_product_icon2);
		productName2 = (TextView) findViewById(R.id.tv_product_name2);
		productPrice2 = (TextView) findViewById(R.id.img_product_price2);
		productComment2 = (TextView) findViewById(R.id.img_product_comment2);
	}

	/**
	 * Inflates the same list layout twice, once for goods and once for stores, with no parent.
	 * FavouriteAdapter adds them to the pager later. Both lists are made non-focusable inside the
	 * outer scroll view, and each has its own "see more" button.
	 */
	private void initGeussYouLike() {
		mGuessGoodsView = TabRadioMain.this.getLayoutInflater().inflate(
				R.layout.home_guess_like_list, null);
		mGoodsListView = (ExpandListView) mGuessGoodsView.findViewById(R.id.list);
		mGoodsListView.setFocusable(false);
		mGoodsListView.setFocusableInTouchMode(false);

		mGuessGoodsView.findViewById(R.id.btn_see_more).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TabRadioMain.this,
								Goods.class);
						startActivity(intent);
					}
				});

		mGoodsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items are cast to GoodsVO, the type GoodsAdapter is built with in
				// getGuessProducts. A null item opens nothing.
				GoodsVO goods = (GoodsVO) parent.getAdapter().getItem(position);
				if (goods != null) {
					Intent intent = new Intent(TabRadioMain.this, GoodsDetail.class);
					intent.putExtra("id", goods.getGoodsId());
					startActivity(intent);
				}
			}
		});

		mGuessStoreView = TabRadioMain.this.getLayoutInflater().inflate(
				R.layout.home_guess_like_list, null);
		mStoreListView = (ExpandListView) mGuessStoreView.findViewById(R.id.list);
		mStoreListView.setFocusable(false);
		mStoreListView.setFocusableInTouchMode(false);
		// The store list's "see more" switches the parent's tab to sellers instead of starting an
		// activity. The cast needs this activity to be hosted inside a DrawerActivity.
		mGuessStoreView.findViewById(R.id.btn_see_more).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((DrawerActivity) getParent()).group
								.check(R.id.radio_seller);
						((DrawerActivity) getParent()).tabHost
								.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_seller));
					}
				});

		mStoreListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Items come from the StoreAdapter set in getGuessStore. The seller id is passed
				// to SellerDetail under the key "id".
				StoreVO mSeller = (StoreVO) parent.getAdapter().getItem(position);
				if (mSeller != null) {
					Intent intent = new Intent(TabRadioMain.this, SellerDetail.class);
					intent.putExtra("id", mSeller.getId());
					startActivity(intent);
				} else {
					// Shown when the adapter returns null for the tapped position.
					showMessage("参数传递错误");
				}
			}
		});
		
	}

	/**
	 * Called from onResume and after a city is picked. With no stored code it opens the city
	 * chooser for a result. With a code different from mDistricCode it records that code, shows
	 * the city name and reloads everything. Example: a resume with the same stored code does
	 * nothing, while picking a new city makes the codes differ and triggers getData.
	 */
	private void getDefaultCity() {
		positon = (Button) findViewById(R.id.btn_position);
		String city = SharedPreUtil.getCityName(this);
		String districCode = SharedPreUtil.getCityCode(this);
		if (TextUtils.isEmpty(districCode)) {
			// 如果没有设定默认地区
			startActivityForResult(new Intent(this, CityChooser.class),
					REQUEST_CHANGE_DISTRICT);
		} else if (!districCode.equals(mDistricCode)) {
			mDistricCode = districCode;
			positon.setText(city);
			getData();
		}
	}

	/**
	 * Loads the home categories for the stored district and fills up to three category slots
	 * through setDrawableTop.
	 */
	private void getStoreTypeHome() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.districtCode",
				SharedPreUtil.getCityCode(this));
		mTask.asyncHttpPostTask(
				"http://www.shop.example:8888/diandian2/mobile!getStoreTypeHome.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						// Counted before parsing, so the refresh counter still advances when the
						// body holds fewer than three types.
						isRefreshComplete();
						MLog.d("getStoreTypeHome" + data.toString());
						ArrayList<StoreTypeHome> storeTypes = mGson
								.fromJson(
										data.toString(),
										new TypeToken<List<StoreTypeHome>>() {
										}.getType());
						 // One store type per fixed category slot, taken in the order the server
						 // returns them; a slot with no type in the response is left as it was.
						 if (storeTypes != null && storeTypes.size() > 0)
						 setDrawableTop(classify1, imgClassify1,
						 storeTypes.get(0), R.id.ll_classify1);
						 if (storeTypes != null && storeTypes.size() > 1)
						 setDrawableTop(classify2, imgClassify2,
						 storeTypes.get(1), R.id.ll_classify2);
						 if (storeTypes != null && storeTypes.size() > 2)
						 setDrawableTop(classify3, imgClassify3,
						 storeTypes.get(2), R.id.ll_classify3);
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
					}
				});
	}

	public void setDrawableTop(TextView btn, ImageView img,
			final StoreTypeHome data, int id) {
		// Image paths from the server are relative and get the server origin prefixed. The new
		// click listener replaces the container's old one, so after a refresh each slot opens
		// Goods with its newest type id.
		String imgUrl = "http://www.shop.example:8888" + data.getImage();
		Picasso.with(this)
				.load(imgUrl)
				.fit().into(img);
		btn.setText(data.getName());
		LinearLayout l = (LinearLayout) findViewById(id);
		l.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TabRadioMain.this, Goods.class);
				intent.putExtra("id", data.getId());
				startActivity(intent);

			}

		});
	}

	/**
	 * Rebuilds the ad slider from the district's ad list. Each slide carries its store id for
	 * onSliderClick.
	 */
	private void getAdmentInfo() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ad.districtCode",
				SharedPreUtil.getCityCode(this));
		mTask.asyncHttpPostTask("http://www.shop.example:8888/diandian2/mobile!getAdmentInfo.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						MLog.d("getAdmentInfo" + data.toString());
						isRefreshComplete();
						ArrayList<AdInfo> ads = mGson
								.fromJson(
										data.toString(),
										new TypeToken<List<AdInfo>>() {
										}.getType());
						// Clears the old slides first, so a refresh does not append a second copy
						// of every ad.
						mAdSlider.removeAllSliders();
						for (AdInfo adInfo : ads) {
							DefaultSliderView textSliderView = new DefaultSliderView(
									TabRadioMain.this);
							textSliderView
									.image("http://www.shop.example:8888" + adInfo.getImage())
									.setScaleType(BaseSliderView.ScaleType.Fit)
									.setOnSliderClickListener(TabRadioMain.this).bundle(new Bundle());
							// The store id goes into the slide's bundle under "extra", the key
							// onSliderClick reads back.
							textSliderView.getBundle().putString("extra",
									adInfo.getStoreId());
							mAdSlider.addSlider(textSliderView);
						}
						// Transformer, indicator, animation and an 8000 ms duration are applied
						// after the slides are added, on every successful load.
						mAdSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
						mAdSlider
								.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
						mAdSlider.setCustomAnimation(new DescriptionAnimation());
						mAdSlider.setDuration(8000);
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
					}
				});
	}

	/**
	 * Fills the two promotion slots from the first two items of the list. A missing item blanks
	 * its own slot, while a null list or a failed request blanks both. Items after the second are
	 * ignored.
	 */
	private void getHomePagePromotion() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("code", SharedPreUtil.getCityCode(this));
		mTask.asyncHttpPostTask(
				"http://www.shop.example:8888/diandian2/mobile!getHomePagePromotion.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						MLog.d("getHomePagePromotion" + data.toString());
						isRefreshComplete();
						// Declared final so the click listeners below can read ids from this
						// response's list when they are tapped.
						final ArrayList<PromotionGoodsVO> promotionGoods = mGson
								.fromJson(
										data.toString(),
										new TypeToken<List<PromotionGoodsVO>>() {
										}.getType());
						if (promotionGoods != null) {
							if (promotionGoods.size() > 0) {
								PromotionGoodsVO goodsVO = promotionGoods.get(0);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(preferGoodIcon1);
								preferGoodName1.setText(goodsVO.getGoodsName());
								// The current price goes to the price view and getGoodsPrice to
								// the old-price view, each with the currency suffix appended.
								preferGoodPrice1.setText(goodsVO.getPrice()
										+ "元");
								preferGoodOldPrice1
										.setText(goodsVO.getGoodsPrice() + "元");
								// The countdown controller is created once per slot. Later
								// refreshes pass it the new remaining time; setEmpty resets it to zero.
								if (preferGood1 == null) {
									preferGood1 = new TimeCountController(TabRadioMain.this,
											preferGoodCount1, goodsVO.getRemainTime());
								} else {
									preferGood1.updateInfo(goodsVO.getRemainTime());
								}

								// The listener captures this response's list, and the next refresh
								// replaces it with one bound to the new list. GoodsDetail receives
								// type 4 along with the item's getId.
								findViewById(R.id.ll_prefer_good1)
										.setOnClickListener(
										new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														TabRadioMain.this,
														GoodsDetail.class);
												intent.putExtra("id",
														promotionGoods.get(0)
																.getId());
												intent.putExtra("type", 4);
												startActivity(intent);
											}

										});
							}else{
								// With an empty list only slot 1 is blanked here. Slot 2 is
								// blanked by the size check below.
								setEmpty(DataType.PROMOTION_GOODS,1);
							}
							
							if (promotionGoods.size() > 1) {
								PromotionGoodsVO goodsVO = promotionGoods.get(1);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(preferGoodIcon2);
								preferGoodName2.setText(goodsVO.getGoodsName());
								preferGoodPrice2.setText(goodsVO.getPrice()
										+ "元");
								preferGoodOldPrice2
										.setText(goodsVO.getGoodsPrice() + "元");

								if (preferGood2 == null) {
									preferGood2 = new TimeCountController(
											TabRadioMain.this, preferGoodCount2,
											goodsVO.getRemainTime());
								} else {
									preferGood2.updateInfo(goodsVO.getRemainTime());
								}
								findViewById(R.id.ll_prefer_good2)
										.setOnClickListener(
												new OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent intent = new Intent(
																TabRadioMain.this,
																GoodsDetail.class);
														intent.putExtra(
																"id",
																promotionGoods.get(
																		1).getId());
														intent.putExtra("type", 4);
														startActivity(intent);
													}

												});
							}else{
								setEmpty(DataType.PROMOTION_GOODS,2);
							}
						}else{
							// A null parse result is treated like an empty list, so both slots are
							// blanked.
							setEmpty(DataType.PROMOTION_GOODS,1);
							setEmpty(DataType.PROMOTION_GOODS,2);
						}
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
						setEmpty(DataType.PROMOTION_GOODS,1);
						setEmpty(DataType.PROMOTION_GOODS,2);
					}
				});
	}

	/**
	 * Uses the same two-slot pattern as promotions, but each slot also drives a group-buy progress
	 * view and opens GrouponDetail.
	 */
	private void getHomePageGroupOn() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		// Each endpoint takes the district code under its own parameter name. This one sends it as
		// "districCode".
		httpParms.add("districCode", SharedPreUtil.getCityCode(this));
		mTask.asyncHttpPostTask(
				"http://www.shop.example:8888/diandian2/mobile!getHomePageGroupOn.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						MLog.d("getHomePageGroupOn" + data.toString());
						isRefreshComplete();
						final ArrayList<GroupOnGoodsVO> goods = mGson
								.fromJson(
										data.toString(),
										new TypeToken<List<GroupOnGoodsVO>>() {
										}.getType());
						MLog.e(data.toString());
						if (goods != null) {
							if (goods.size() > 0) {
								GroupOnGoodsVO goodsVO = goods.get(0);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(discountIcon1);
								discountName1.setText(goodsVO.getGoodsName());
								// The progress view is set up from begin price, end price and end
								// count, with the prices converted using floatValue, and then
								// given the current participant count.
								discountPro1.init(goodsVO.getBeginPrice().floatValue(),
										goodsVO.getEndPrice().floatValue(),
										goodsVO.getEndCount());
								discountPro1.updateParticipants(goodsVO
										.getNowCount());
								if (discountGood1 == null) {
									discountGood1 = new TimeCountController(TabRadioMain.this,
											discountGoodCount1, goodsVO.getRemainTime());
								} else {
									discountGood1.updateInfo(goodsVO.getRemainTime());
								}
								findViewById(R.id.ll_discount1)
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														TabRadioMain.this,
														GrouponDetail.class);
												// Passes only the id of item 0. No type extra is
												// added, unlike the GoodsDetail calls.
												i.putExtra("id", goods.get(0)
														.getId());
												startActivity(i);
											}
										});
							}else{
								setEmpty(DataType.GROUPON_GOODS,1);
							}
							if (goods.size() > 1) {
								GroupOnGoodsVO goodsVO = goods.get(1);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(discountIcon2);
								discountName2.setText(goodsVO.getGoodsName());
								discountPro2.init(goodsVO.getBeginPrice().floatValue(),
										goodsVO.getEndPrice().floatValue(),
										goodsVO.getEndCount());
								discountPro2.updateParticipants(goodsVO
										.getNowCount());
								if (discountGood2 == null) {
									discountGood2 = new TimeCountController(TabRadioMain.this,
											discountGoodCount2, goodsVO.getRemainTime());
								} else {
									discountGood2.updateInfo(goodsVO.getRemainTime());
								}
								findViewById(R.id.ll_discount2)
										.setOnClickListener(
										new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														TabRadioMain.this,
														GrouponDetail.class);
												i.putExtra("id", goods.get(1)
														.getId());
												startActivity(i);
											}
										});
							}else{
								setEmpty(DataType.GROUPON_GOODS,2);
							}
						}else{
							setEmpty(DataType.GROUPON_GOODS,1);
							setEmpty(DataType.GROUPON_GOODS,2);
						}
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
						setEmpty(DataType.GROUPON_GOODS,1);
						setEmpty(DataType.GROUPON_GOODS,2);
					}
				});
	}

	/**
	 * Sends the district code together with the stored latitude and longitude. When no coordinates
	 * are stored, both are sent as 0.0.
	 */
	private void getHomePageLocalGoods() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("code",
				SharedPreUtil.getCityCode(this));
		// Index 0 is read as latitude and index 1 as longitude.
		double ll[] = SharedPreUtil.getLatLongt(this);
		double lat = 0.0;
		double longt = 0.0;
		if (ll != null) {
			lat = ll[0];
			longt = ll[1];
		}
		httpParms.add("latitude", lat);
		httpParms.add("longitude", longt);
		mTask.asyncHttpPostTask(
				"http://www.shop.example:8888/diandian2/mobile!getHomePageLocalGoods.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						MLog.d("getHomePagePromotion" + data.toString());
						isRefreshComplete();
						final ArrayList<GoodsVO> localGoods = mGson
								.fromJson(
										data.toString(),
										new TypeToken<List<GoodsVO>>() {
										}.getType());
						if (localGoods != null) {
							if (localGoods.size() > 0) {
								GoodsVO goodsVO = localGoods.get(0);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(productIcon1);
								productName1.setText(goodsVO.getGoodsName());
								// Local goods show only the list price, plus the description in
								// the comment view. Their click sends getGoodsId with type 0,
								// where the other sections send getId.
								productPrice1.setText(goodsVO.getGoodsPrice()
										+ "元");
								productComment1
										.setText(goodsVO.getGoodsDescription());
								findViewById(R.id.ll_product1)
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														TabRadioMain.this,
														GoodsDetail.class);
												i.putExtra("id",
														localGoods.get(0)
																.getGoodsId());
												i.putExtra("type", 0);
												startActivity(i);
											}
										});
							}else{
								setEmpty(DataType.LOCAL_GOODS,1);
							}
							if (localGoods.size() > 1) {
								GoodsVO goodsVO = localGoods.get(1);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(productIcon2);
								productName2.setText(goodsVO.getGoodsName());
								productPrice2.setText(goodsVO.getGoodsPrice()
										+ "元");
								productComment2
										.setText(goodsVO.getGoodsDescription());
								findViewById(R.id.ll_product2)
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														TabRadioMain.this,
														GoodsDetail.class);
												i.putExtra("id",
														localGoods.get(1)
																.getGoodsId());
												i.putExtra("type", 0);
												startActivity(i);
											}
										});
							}else{
								setEmpty(DataType.LOCAL_GOODS,2);
							}
						}else{
							setEmpty(DataType.LOCAL_GOODS,1);
							setEmpty(DataType.LOCAL_GOODS,2);
						}
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
						setEmpty(DataType.LOCAL_GOODS,1);
						setEmpty(DataType.LOCAL_GOODS,2);
					}
				});
	}

	/**
	 * Same two-slot pattern, showing current price, old price and a description. Details open in
	 * GoodsDetail with type 2.
	 */
	private void getHomePageSpecailGoods() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("code", SharedPreUtil.getCityCode(this));
		mTask.asyncHttpPostTask(
				"http://www.shop.example:8888/diandian2/mobile!getHomePageSpecailGoods.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						MLog.d("getHomePagePromotion" + data.toString());
						isRefreshComplete();
						final ArrayList<SpecialGoodsVO> specialGoods = mGson
								.fromJson(
										data.toString(),
										new TypeToken<List<SpecialGoodsVO>>() {
										}.getType());
						if (specialGoods != null) {
							if (specialGoods.size() > 0) {
								SpecialGoodsVO goodsVO = specialGoods.get(0);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(specailGoodsIcon1);
								specailGoodsName1.setText(goodsVO.getGoodsName());
								specailGoodsPrice1.setText(goodsVO.getPrice()
										+ "元");
								specailGoodsOldPrice1.setText(goodsVO
										.getGoodsPrice() + "元");
								specailGoodsdescription1.setText(""
										+ goodsVO.getDescription());
								findViewById(R.id.ll_specail1)
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												Intent i = new Intent(
														TabRadioMain.this,
														GoodsDetail.class);
												i.putExtra("id",
														specialGoods.get(0)
																.getId());
												i.putExtra("type", 2);
												startActivity(i);
											}
										});
							}else{
								setEmpty(DataType.SPECIAL_GOODS,1);
							}
							if (specialGoods.size() > 1) {
								SpecialGoodsVO goodsVO = specialGoods.get(1);
								Picasso.with(TabRadioMain.this)
										.load("http://www.shop.example:8888"
												+ goodsVO.getGoodsMainImg()).centerCrop().fit()
										.into(specailGoodsIcon2);
								specailGoodsName2.setText(goodsVO.getGoodsName());
								specailGoodsPrice2.setText(goodsVO.getPrice()
										+ "元");
								specailGoodsOldPrice2.setText(goodsVO
										.getGoodsPrice() + "元");
								specailGoodsdescription2.setText(""
										+ goodsVO.getDescription());
								findViewById(R.id.ll_specail2)
										.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent i = new Intent(
																TabRadioMain.this,
																GoodsDetail.class);
														i.putExtra(
																"id",
																specialGoods.get(
																		1)
																		.getId());
														i.putExtra("type", 2);
														startActivity(i);
													}
												});
							}else{
								setEmpty(DataType.SPECIAL_GOODS,2);
							}
						}else{
							setEmpty(DataType.SPECIAL_GOODS,1);
							setEmpty(DataType.SPECIAL_GOODS,2);
						}
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
						setEmpty(DataType.SPECIAL_GOODS,1);
						setEmpty(DataType.SPECIAL_GOODS,2);
					}
				});
	}

	/**
	 * Selects which two-slot section setEmpty clears.
	 */
	private enum DataType {
		PROMOTION_GOODS, GROUPON_GOODS, LOCAL_GOODS, SPECIAL_GOODS
	}

	/**
	 * Blanks slot which (1 or 2) of a section. It clears the texts, zeroes any existing countdown,
	 * removes the container's click listener so an empty slot opens nothing, and loads the default
	 * image. Any other value of which does nothing. Example: setEmpty(GROUPON_GOODS, 2) clears
	 * discountName2, calls discountPro2.init(0, 0, 0), sets discountGood2 to 0 if it exists and
	 * shows the default image.
	 */
	private void setEmpty(DataType type,int which) {
		switch (type) {
		case PROMOTION_GOODS:
			if (which == 1) {
				preferGoodName1.setText("");
				preferGoodPrice1.setText("");
				preferGoodOldPrice1.setText("");
				// A controller exists only after its slot once had data, so null means there is no
				// countdown to reset.
				if (preferGood1 != null) {
					preferGood1.updateInfo(0L);
				}
				findViewById(R.id.ll_prefer_good1).setOnClickListener(null);
				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(preferGoodIcon1);
			}else if (which == 2) {
			
			preferGoodName2.setText("");
			preferGoodPrice2.setText("");
			preferGoodOldPrice2.setText("");
			if (preferGood2 != null) {
				preferGood2.updateInfo(0L);
			}findViewById(R.id.ll_prefer_good2).setOnClickListener(null);

			Picasso.with(this)
					.load(R.drawable.dd_default_image).centerCrop().fit()
					.into(preferGoodIcon2);
			}
			break;
		case GROUPON_GOODS:
			if (which == 1) {
				discountName1.setText("");
				// Resets the progress view with zero begin price, end price and count in place of
				// the last group-buy values.
				discountPro1.init(0, 0, 0);
				if (discountGood1 != null) {
					discountGood1.updateInfo(0L);
				}
				findViewById(R.id.ll_discount1).setOnClickListener(null);
				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(discountIcon1);
			} else if (which == 2) {

				discountName2.setText("");
				discountPro2.init(0, 0, 0);
				if (discountGood2 != null) {
					discountGood2.updateInfo(0L);
				}
				findViewById(R.id.ll_discount2).setOnClickListener(null);

				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(discountIcon2);
			}
			break;
		case LOCAL_GOODS:
			if (which == 1) {
				productName1.setText("");
				productPrice1.setText("");
				productComment1.setText("");
				findViewById(R.id.ll_product1).setOnClickListener(null);

				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(productIcon1);
			} else if (which == 2) {

				productName2.setText("");
				productPrice2.setText("");
				productComment2.setText("");
				findViewById(R.id.ll_product2).setOnClickListener(null);

				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(productIcon2);
			}
			break;
		case SPECIAL_GOODS:
			if (which == 1) {
				specailGoodsName1.setText("");
				specailGoodsPrice1.setText("");
				specailGoodsOldPrice1.setText("");
				specailGoodsdescription1.setText("");
				findViewById(R.id.ll_specail1).setOnClickListener(null);

				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(specailGoodsIcon1);
			} else if (which == 2) {
				specailGoodsName2.setText("");
				specailGoodsPrice2.setText("");
				specailGoodsOldPrice2.setText("");
				specailGoodsdescription2.setText("");
				findViewById(R.id.ll_specail2).setOnClickListener(null);
				Picasso.with(this)
						.load(R.drawable.dd_default_image).centerCrop().fit()
						.into(specailGoodsIcon2);
			}
			break;

		}

	}

	/**
	 * Always offers two pages: page 0 is the goods list and page 1 the store list. The same
	 * long-lived views are added when a page is created and removed when it is destroyed, and each
	 * view doubles as its page key.
	 */
	public class FavouriteAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches its key only when the key is that same view, since instantiateItem
			// returns the view itself.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Removing the view from the container lets it be added again when the page is
			// re-created, because a View can have only one parent.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v;
			if (position == 0) {
				v = mGuessGoodsView;
			} else {
				v = mGuessStoreView;
			}
			container.addView(v);
			return v;
		}

	}

	/**
	 * Loads guessed goods for the current district, then starts the store request from either
	 * callback, so the two guess requests run one after the other. Of the two, only this one
	 * advances the refresh counter.
	 */
	private void getGuessProducts() {
		String districtCode = SharedPreUtil.getCityCode(this);
		MyFavouriteUtil.inquiryFavouriteProducts(this, 0, districtCode,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {

						isRefreshComplete();
						// A null parse result is replaced with an empty list, so the adapter
						// always gets a list.
						ArrayList<GoodsVO> mProductlist = mGson.fromJson(data.toString(),
								new TypeToken<ArrayList<GoodsVO>>() {
								}.getType());
						if (mProductlist == null) {
							mProductlist = new ArrayList<GoodsVO>();
						}
						MLog.e("猜你喜欢的商品 加载成功  成功信息为：" + data.toString());

						GoodsAdapter mGuessProductsAdapter = new GoodsAdapter(
								TabRadioMain.this, mProductlist);
						mGoodsListView.setAdapter(mGuessProductsAdapter);

						if (mGuessProductsAdapter.getCount() > 0) {
							// Builds and measures the first row with unspecified constraints to
							// estimate row height, and assumes every row has that height.
							View itemView = mGuessProductsAdapter.getView(0, null, null);
							if (itemView != null) {
								//必须measure，getHeight才不会得零，意思是测量尺寸
								itemView.measure(0, 0);
								//高度可变的
								int height = itemView.getMeasuredHeight();
								// Example: 5 rows of 120 px give 5 * 120 + 50 = 650 px. If the
								// pager is already 800 px tall, 800 is kept, so this step only
								// ever makes the pager taller.
								int newHeight = mGuessProductsAdapter.getCount()* height+50;
								if (newHeight <= mPager.getHeight()) {
									newHeight = mPager.getHeight();
								}
								
								mPager.setLayoutParams(new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, newHeight));
							}
						}

						getGuessStore();
					}

					@Override
					public void onFailed(int status, String message) {
						isRefreshComplete();
						MLog.e("猜你喜欢的商品 加载失败 失败信息为：" + message);
						// On failure the pages are refreshed as they are, and the store request
						// still runs.
						mFavouriteAdapter.notifyDataSetChanged();
						getGuessStore();
					}
				});

	}

	/**
	 * Loads guessed stores, fills the store page and grows the pager to fit. It never touches the
	 * refresh counter.
	 */
	private void getGuessStore() {
		String districtCode = SharedPreUtil.getCityCode(this);
		MyFavouriteUtil.inquiryFavouriteSellers(this, districtCode,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						// As with goods, a null parse result becomes an empty list before it
						// reaches StoreAdapter.
						ArrayList<StoreVO> mStoreList = mGson.fromJson(data.toString(),
								new TypeToken<ArrayList<StoreVO>>() {
								}.getType());
						if (mStoreList == null) {
							mStoreList = new ArrayList<StoreVO>();
						}

						StoreAdapter mGuessSellersAdapter = new StoreAdapter(
								TabRadioMain.this, mStoreList);
						mStoreListView.setAdapter(mGuessSellersAdapter);
						MLog.e("猜你喜欢的商店 加载成功  成功信息为：" + data.toString());

						//非常重要,重设高度，以免显示不完全
						if (mGuessSellersAdapter.getCount() > 0) {
							View itemView = mGuessSellersAdapter.getView(0, null, null);
							if (itemView != null) {
								itemView.measure(0, 0);
								int height = itemView.getMeasuredHeight();
								// 100 dp is converted to pixels with the display density. Example:
								// 4 rows of 150 px at density 2.0 give 600 + 100 * 2.0 = 800 px.
								int dp100 = 100;
								//dp转px
								int newHeight = (int) (mGuessSellersAdapter
										.getCount()
										* height
										+ dp100
										* getResources().getDisplayMetrics().density);
								// The pager only grows here as well. Because this request runs
								// after the goods one, its height is applied last whenever it is
								// larger.
								if (newHeight <= mPager.getHeight()) {
									newHeight = mPager.getHeight();
								}
								LayoutParams lp = new LinearLayout.LayoutParams(
										LayoutParams.MATCH_PARENT, newHeight);
								//在父容器后，可见区域设置它的高度
								mPager.setLayoutParams(lp);
							}
						}
					}

					@Override
					public void onFailed(int status, String message) {
						MLog.e("猜你喜欢的商店 加载失败 失败信息为：" + message);
						mFavouriteAdapter.notifyDataSetChanged();
					}
				});

	}

	/**
	 * Only builds the UI. Data loading waits for onResume, which calls getDefaultCity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_radio_main);
		initUI();
	}

	/**
	 * Handles the city chooser's OK reply. The CityBean in extra "cb" is stored as code and name,
	 * then getDefaultCity reloads if the code changed. The onResume that follows calls
	 * getDefaultCity again, finds the code unchanged and does nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHANGE_DISTRICT:
				CityBean cb = data.getParcelableExtra("cb");
				SharedPreUtil.setCityCode(this, cb.getCode());
				SharedPreUtil.setCityName(this, cb.getName());
				getDefaultCity();
				break;

			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stamps the header with the current date and time in abbreviated form, then reloads. Unlike
	 * getDefaultCity, this reloads even when the district has not changed.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
				"上次刷新:" + label);
		getData();
	}

	/**
	 * Left empty because the scroll view is set to pull from the start only.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}

	/**
	 * Checks the city first, which may start a reload or open the chooser. It then moves the pager
	 * to the page matching the checked radio button. Both fields are null-checked before use.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		 getDefaultCity();
		if (group != null && mPager != null) {
			if (group.getCheckedRadioButtonId() == R.id.rbtn_goods) {
				mPager.setCurrentItem(0);
			} else if (group.getCheckedRadioButtonId() == R.id.rbtn_merchant) {
				mPager.setCurrentItem(1);
			}
		}

	}

	/**
	 * Skips the request when no district code is stored. The shared mPublishInfoListener handles
	 * the reply.
	 */
	private void getPublishInfo() {
		String districCode = SharedPreUtil.getCityCode(this);
		if (districCode != null) {
			AsyncHttpTask aht = new AsyncHttpTask(this);
			HttpNameValuePairParms params = new HttpNameValuePairParms();
			params.add("shakeRecord.districtCode", districCode);
			aht.asyncHttpPostTask("http://www.shop.example:8888/diandian2/mobile!publishYYYWinners.action",
					params, mPublishInfoListener);

		}
	}

	/**
	 * A single listener, created with the activity, serves every winner request.
	 */
	HttpGsonResponseListener mPublishInfoListener = new HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			isRefreshComplete();
			// A null or empty body leaves the ticker as it is. Parse errors are caught and
			// printed, which also leaves the ticker unchanged, while the counter has already
			// advanced.
			if (data != null && !StringUtil.isEmpty(data.toString())) {
				try {
					mPublishInfoList = mGson.fromJson(data.toString(),
							new TypeToken<List<PublishPrizeInfo>>() {
							}.getType());
					if (mPublishInfoList != null && mPublishInfoList.size() > 0) {
						initFlipper();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailed(int status, String message) {
			isRefreshComplete();
		}
	};

	/**
	 * Rebuilds the ticker. It removes the old lines, inflates one TextView per winner with the
	 * phone passed through replacePhoneWithStar, sets the up-slide in and out animations and flips
	 * every 4000 ms.
	 */
	private void initFlipper() {
		if (mPublishInfoList != null) {
			mWinnerFlipper.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (PublishPrizeInfo item : mPublishInfoList) {
				TextView t = (TextView) inflater.inflate(R.layout.winner_flip_item, null);
				t.setText("恭喜" + StringUtil.replacePhoneWithStar(item.getPhone())
						+ "在[摇一摇]活动中摇中[" + item.getName() + "]");
				mWinnerFlipper.addView(t);
			}
			mWinnerFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_in));
			mWinnerFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_up_out));
			mWinnerFlipper.setFlipInterval(4000);
			mWinnerFlipper.startFlipping();
		}
	}

	/**
	 * Reads the store id that getAdmentInfo put under "extra". An empty id opens nothing.
	 * Otherwise the id is converted with StringUtil.strToInteger, with -1 as its second argument,
	 * and sent to SellerDetail.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {

		String storeId = slider.getBundle().getString("extra");
		if (!StringUtil.isEmpty(storeId)) {

			Intent intent = new Intent(TabRadioMain.this, SellerDetail.class);
			int storeIdValue = StringUtil.strToInteger(storeId, -1);
			intent.putExtra("id", storeIdValue);
			startActivity(intent);
		}

	}

	/**
	 * Dispatches on view id, and ids not listed do nothing. The purchase and groupon entries
	 * switch the parent DrawerActivity's tab and then check its radio button instead of starting
	 * an activity.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_local_goods:
			Intent goodsintent = new Intent(this, Goods.class);
			goodsintent.putExtra("local", 0);
			startActivity(goodsintent);
			break;
		case R.id.btn_race_answer:
			startActivity(new Intent(this, RaceAnswerMain.class));
			break;
		// Unlike the first-run chooser opened from getDefaultCity, this one gets extra "back" set
		// to true. Its result goes through the same request code.
		case R.id.btn_position:
			intent = new Intent(this, CityChooser.class);
			intent.putExtra("back", true);
			startActivityForResult(intent, REQUEST_CHANGE_DISTRICT);
			break;
		case R.id.btn_scan:
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		case R.id.ll_classification:
			startActivity(new Intent(this, ClassificationMain.class));
			break;
		case R.id.btn_collect:
			startActivity(new Intent(this, FavoritesCollection.class));
			break;
		case R.id.btn_news_flash:
			startActivity(new Intent(this, NewsFlash.class));
			break;
		case R.id.btn_shake:
			startActivity(new Intent(this, Shake.class));
			break;
		case R.id.tv_purchase:
			((DrawerActivity) getParent()).tabHost
					.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_purchase));
			((DrawerActivity) getParent()).group.check(R.id.radio_purchase);
			break;
		case R.id.tv_groupon:
			((DrawerActivity) getParent()).tabHost
					.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_promotion));
			((DrawerActivity) getParent()).group.check(R.id.radio_promotion);
			break;
		case R.id.tv_special_goods:
			startActivity(new Intent(this, SpecialGoods.class));
			break;
		}

	}

	/**
	 * Radio buttons that pick the guess page. The field is null until initViewPager runs, which is
	 * why onResume checks it.
	 */
	private RadioGroup group;
	/**
	 * Created with the activity, so it exists before initViewPager attaches it and before any
	 * guess callback calls notifyDataSetChanged.
	 */
	private FavouriteAdapter mFavouriteAdapter = new FavouriteAdapter();
	/**
	 * Page views inflated by initGeussYouLike and reused for the activity's whole life.
	 */
	private View mGuessGoodsView;
	private View mGuessStoreView;

	/**
	 * Keeps the radio group and pager in step both ways: checking a button moves the pager, and
	 * swiping checks the matching button. A check made from onPageSelected fires onCheckedChanged,
	 * which sets the pager to the page it is already on.
	 */
	@SuppressLint("InflateParams")
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.vp_pager);
		mPager.setAdapter(mFavouriteAdapter);

		group = (RadioGroup) findViewById(R.id.rg_favourite);
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_goods:
					mPager.setCurrentItem(0);
					break;
				case R.id.rbtn_merchant:
					mPager.setCurrentItem(1);
					break;

				default:
					break;
				}

			}
		});
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					group.check(R.id.rbtn_goods);
					break;
				case 1:
					group.check(R.id.rbtn_merchant);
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
	}
}
