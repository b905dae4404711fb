/*
 * Shows the detail screen for one product of one of three kinds, picked by the intent extras "id"
 * and "type" (0 normal, 2 special, 4 promotion). onCreate and onNewIntent build a Data helper:
 * Data.init shows or hides the views that belong to that kind, and Data.getData sends the matching
 * detail request. That request's success callback fills the views, wires the buy button and
 * collect toggle, adds the alternate buy-way rows and, on first load only, fetches the store into
 * mStore. Every buy button depends on mStore: if it is null after a failed fetch, the fetch is
 * retried; if it is null otherwise, the store is reported closed; if it is set, a ChartCache is
 * filled under a generated id and ConfirmOrder is opened. The first four comments and the
 * favourites list load alongside, and pull-down refresh repeats all three requests but skips the
 * store fetch.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.CommentAdapter;
import com.lanreno.dd.adapter.GoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.ProductCommentDetailBean;
import com.lanreno.dd.bean.PromotionGoodsVO;
import com.lanreno.dd.bean.SpecialGoodsVO;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.EnshrineUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.MyFavouriteUtil;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.view.ExpandableTextView;
import com.lanreno.dd.view.LoadingView;
import com.lanreno.dd.view.MyRatingBar;
import com.lanreno.dd.view.TimeCountController;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetail extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView>, View.OnClickListener {

	// 顶部图片
	private ImageView imgTop;
	// 图片数量
	private TextView imgCount;
	// 商品图片路径
	protected String[] path;
	// 当前价格，老价格
	private TextView priceNow, priceOld;
	// 购买按钮
	private Button mBuyBtn;
	// 购买抢购时间
	private TextView mSpecialGoodsTime;

	// 优惠倒计时
	private View timeView;
	// 商品名称
	private TextView goodName;
	// 产品简介
	private ExpandableTextView goodIntor;
	// 距离，店名，地址
	private TextView distance, shopName, shopAddress;
	// 星星
	private MyRatingBar ratingBar;
	// 会员等级要求
	private TextView grade;

	// 全部购买方式
	private LinearLayout buyWay;

	// 只含有购买方式，addBuyWays方法给加入购买方式
	private LinearLayout buyWays;

	// 购买时间
	private View time;

	// 获取点点网获取到的全部数据
	private Data mData;

	// 类型 0是普通商品，2是特价商品，4促销商品
	private int type;

	// 上一级对象得到过来的ID
	private int goodID;

	// pull-to-refreshScrollView
	private PullToRefreshScrollView scrollView = null;
	// 加载中视图
	private LoadingView mLoadingView;

	/**
	 * List view for the first four comments only; the full list opens in ProductComment.
	 */
	private ExpandListView mComment;

	/**
	 * Replaced as a whole by each successful comment request rather than appended to, so a refresh
	 * never duplicates entries.
	 */
	private List<ProductCommentDetailBean> mCommentList = new ArrayList<ProductCommentDetailBean>();

	private CommentAdapter mCommentAdapter;

	/**
	 * Rebuilt with a new list on every successful favourites response.
	 */
	private GoodsAdapter mFavouriteAdapter;

	/**
	 * Holds the favourites rows; each row click replaces this screen with the chosen product's
	 * detail.
	 */
	private ExpandListView mFavoyurite;

	/**
	 * Label of the "more comments" row; its text is set from the comment request's result.
	 */
	private TextView moerComments;

	/**
	 * Clickable "more comments" row; it is hidden when there are no comments and made
	 * non-clickable when the comment request fails.
	 */
	private RelativeLayout mRelatvveLayout;

	/**
	 * Whole favourites section; it is hidden when the favourites list is empty or fails to load.
	 */
	private LinearLayout mLLFavourite;

	// 店铺实体
	private StoreVO mStore;
	// 店铺请求失败：购买时重新请求，而不是提示店铺已关闭
	private boolean mStoreFailed;

	// 收藏按钮
	private ToggleButton collectBtn;
	// Gson解析
	private Gson mGson = new Gson();

	// 收藏的ID
	private int mCollectionId = -1;

	/**
	 * Without a valid id the screen finishes before any layout is set. Otherwise initUI must run
	 * before Data.init, because init changes the visibility of views that initUI looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goodID = getIntent().getIntExtra("id", -1);
		type = getIntent().getIntExtra("type", 0);
		System.out.println(goodID + " type = " + type);
		if (goodID == -1) {
			showMessage("商品不存在");
			this.finish();
		} else {
			// 0是普通商品，2是特价商品，4促销商品
			setContentView(R.layout.goods_detail);
			initUI();
			mData = new Data();
			mData.init(type);
			mData.getData(false);

			getMyComment();
			// 获取猜你喜欢
			getFavourites();

			// 增加浏览量
			if (type == 0) {
				// Visit counts use their own category codes: 1 for normal, 3 for special and 4 for
				// promotion goods. Any other type records nothing.
				EnshrineUtils.addVisitCount(this, 1, goodID, null);
			} else if (type == 2) {
				EnshrineUtils.addVisitCount(this, 3, goodID, null);
			} else if (type == 4) {
				EnshrineUtils.addVisitCount(this, 4, goodID, null);
			}
		}
	}

	/**
	 * The screen is reused with a new intent. Views are kept and not looked up again; only the
	 * data, comments and favourites are requested again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// handleShareResponse comes from the base class; when it consumes the intent, the current
		// product stays on screen unchanged.
		if (handleShareResponse(intent)) {// 分享的回应, 不是新的商品
			return;
		}
		super.onNewIntent(intent);
		int id = intent.getIntExtra("id", -1);
		// The local type shadows the field, so the field is written through this.type below.
		int type = intent.getIntExtra("type", 0);
		if (id == -1) {
			showMessage("商品不存在");
			this.finish();
		} else if ((id != goodID || type != this.type)) {// id号或类型不同才进行新的操作
			goodID = id;
			this.type = type;
			mData = new Data();
			mData.init(type);
			mData.getData(false);

			getMyComment();

			getFavourites();
		}
	}

	/**
	 * 获取猜你喜欢
	 */
	private void getFavourites() {
		String districtCode = SharedPreUtil.getCityCode(this);
		// Favourites are looked up by the current product type and the saved city code. The JSON
		// response is parsed into a GoodsVO list.
		MyFavouriteUtil.inquiryFavouriteProducts(this, type, districtCode, new AsyncHttpTask.HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object data) {
				ArrayList<GoodsVO> productList = mGson.fromJson(data.toString(), new TypeToken<ArrayList<GoodsVO>>() {
				}.getType());
				// A null or empty list hides the whole section instead of showing an empty list.
				if (productList == null || productList.size() == 0) {
					mLLFavourite.setVisibility(View.GONE);
				} else {
					mFavouriteAdapter = new GoodsAdapter(GoodsDetail.this, productList);
					// The list is made non-focusable in both modes, so it does not take focus
					// inside the scrolling page.
					mFavoyurite.setFocusable(false);
					mFavoyurite.setFocusableInTouchMode(false);
					mFavoyurite.setAdapter(mFavouriteAdapter);
					mFavoyurite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The new intent carries only "id" and no "type", so the opened screen
							// reads type 0 and loads the product as normal goods. This screen
							// finishes first, so the new one replaces it instead of stacking on
							// top.
							GoodsVO goods = (GoodsVO) parent.getAdapter().getItem(position);
							if (goods != null) {
								Intent intent = new Intent(GoodsDetail.this, GoodsDetail.class);
								intent.putExtra("id", goods.getGoodsId());
								GoodsDetail.this.finish();
								GoodsDetail.this.startActivity(intent);
							}
						}
					});
				}
			}

			@Override
			public void onFailed(int status, String message) {
				mLLFavourite.setVisibility(View.GONE);
				MLog.e("猜你喜欢 加载失败 失败信息为：" + message);
			}
		});
	}

	// 初始化控件
	private void initUI() {
		// 图片当前价格原价
		imgTop = (ImageView) findViewById(R.id.img_top);
		// Looks up every view used by Data and the request callbacks. It must run after
		// setContentView.
		imgCount = (TextView) findViewById(R.id.tv_imgcount);
		priceNow = (TextView) findViewById(R.id.tv_price_now);
		priceOld = (TextView) findViewById(R.id.tv_price_old);
		
		// Its label, enabled state and click action are set again by each detail load, according
		// to the product kind.
		mBuyBtn = (Button) findViewById(R.id.btn_buy);
		// The same view as the time field below; timeView drives the countdown, and time has its
		// visibility toggled by Data.init.
		timeView = findViewById(R.id.ic_time);
		// 商品名称
		goodName = (TextView) findViewById(R.id.tv_good_name);
		// 商品介绍
		goodIntor = (ExpandableTextView) findViewById(R.id.expand_text_view);
		// 商品距离
		distance = (TextView) findViewById(R.id.tv_distance);
		// 商店名称
		shopName = (TextView) findViewById(R.id.tv_shop_name);
		// 商品地址
		shopAddress = (TextView) findViewById(R.id.tv_shop_address);
		// 评分
		ratingBar = (MyRatingBar) findViewById(R.id.myRatingBar1);

		// 会员等级要求
		grade = (TextView) findViewById(R.id.tv_grade);

		// 抢购时间
		mSpecialGoodsTime = (TextView) findViewById(R.id.special_goods_time);

		// 购买方式
		buyWay = (LinearLayout) findViewById(R.id.ll_buy_way);
		// Inner container that holds only the rows added by addBuyWays; buyWay is the outer
		// section, which is hidden when no row is added.
		buyWays = (LinearLayout) findViewById(R.id.ll_buy_ways);
		time = findViewById(R.id.ic_time);

		// 查看店铺详情
		findViewById(R.id.store_info).setOnClickListener(this);

		// 下拉刷新
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		// Only pull-down refresh is enabled, which is why onPullUpToRefresh is empty.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The page cannot be scrolled while a refresh runs; each detail callback ends the refresh
		// with onRefreshComplete.
		scrollView.setScrollingWhileRefreshingEnabled(false);
		scrollView.setOnRefreshListener(this);

		mComment = (ExpandListView) findViewById(R.id.el_comment);
		mFavoyurite = (ExpandListView) findViewById(R.id.el_favourite);

		// 查看更多评论
		moerComments = (TextView) findViewById(R.id.tv_more_comment);
		mRelatvveLayout = (RelativeLayout) findViewById(R.id.rl_more_comment);
		mRelatvveLayout.setOnClickListener(this);

		mLLFavourite = (LinearLayout) findViewById(R.id.ll_favourite);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		// The loading view stays up until a detail callback dismisses it. Normal and special goods
		// dismiss it as soon as their request starts.
		mLoadingView.show();
	}

	/**
	 * 初始化收藏相关
	 */
	private void initCollect() {
		// Runs after every successful detail load, once mCollectionId holds the goods id, because
		// both the listener and the state query use that id with category 1.
		collectBtn = (ToggleButton) findViewById(R.id.collect);
		final CompoundButton.OnCheckedChangeListener collectListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Logged in: checking sends an add request and unchecking sends a delete request.
				// Failures of either request are silent.
				if (checkUserLogin(false, false)) {
					if (isChecked) {
						EnshrineUtils.addEnshrine(GoodsDetail.this, 1, mCollectionId, new AsyncHttpTask.HttpGsonResponseListener() {
							@Override
							public void onSucceed(Object data) {
								showMessage("收藏成功");
							}

							@Override
							public void onFailed(int status, String message) {

							}
						});
					} else {
						EnshrineUtils.delEnshrine(GoodsDetail.this, 1, mCollectionId, new AsyncHttpTask.HttpGsonResponseListener() {
							@Override
							public void onSucceed(Object data) {
								showMessage("取消收藏成功");
							}

							@Override
							public void onFailed(int status, String message) {

							}
						});
					}
				} else {
					// Not logged in: only checking reacts, by prompting and opening LoginActivity
					// with "finishself" set. Unchecking does nothing.
					if (isChecked) {
						showMessage("请先登陆");
						Intent intent = new Intent(GoodsDetail.this, LoginActivity.class);
						intent.putExtra("finishself", true);
						GoodsDetail.this.startActivity(intent);
					}
				}
			}
		};
		collectBtn.setOnCheckedChangeListener(collectListener);
		// Logged in: the stored collect state is fetched and shown. Not logged in:
		// setChecked(false) runs with the listener attached, which reaches the not-logged-in
		// branch with isChecked false, so no request is sent.
		if (checkUserLogin(false, false)) {
			EnshrineUtils.getCollectByTypeId(this, 1, mCollectionId, new AsyncHttpTask.HttpGsonResponseListener() {
				@Override
				public void onSucceed(Object data) {
					try {
						JSONObject json = new JSONObject(data.toString());
						boolean b = json.getBoolean("isCollect");
						// 只显示收藏状态, 不再发送收藏请求
						collectBtn.setOnCheckedChangeListener(null);
						collectBtn.setChecked(b);
						collectBtn.setOnCheckedChangeListener(collectListener);
					} catch (JSONException e) {
						// A response without a boolean "isCollect" leaves the toggle as it was.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(int status, String message) {
					showMessage(message);
				}
			});
		} else {
			collectBtn.setChecked(false);
		}
	}

	// 增加购买方式到下面的viewGroup中
	private void addBuyWays(LanrenoConstant.BuyWays way, final Intent jumpIntent) {

		// Inflates one buy-way row. Its icon and label are chosen by ordinal; any other enum value
		// keeps the layout's defaults. Rows are appended, so callers clear buyWays before adding.
		View v = getLayoutInflater().inflate(R.layout.buy_ways_item, null);
		TextView name = (TextView) v.findViewById(R.id.tv_buy_way_name);
		ImageView icon = (ImageView) v.findViewById(R.id.img_icon);
		if (way.ordinal() == LanrenoConstant.BuyWays.GROUP_ON.ordinal()) {
			icon.setImageResource(R.drawable.purchase);
			name.setText("团购");
		} else if (way.ordinal() == LanrenoConstant.BuyWays.SPECIAL.ordinal()) {
			icon.setImageResource(R.drawable.bargain_price);
			name.setText("会员特价");
		} else if (way.ordinal() == LanrenoConstant.BuyWays.PROMOTION.ordinal()) {
			icon.setImageResource(R.drawable.promoton);
			name.setText("促销");
		}
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens whatever screen the caller put into jumpIntent.
				startActivity(jumpIntent);
			}
		});
		buyWays.addView(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取一条分割线
	private View getLine() {
		// Full-width separator one pixel high, placed between the group-on row and the second
		// buy-way row.
		View line = new View(this);
		line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(getResources().getColor(R.color.gray_line));
		return line;
	}

	// 获取特价商品时间值，为该时间距0:00的分钟数
	private int getSpecialGoodsTime(String timeStr) {
		// The string is read as an HHMM integer, with 0 as the fallback. For example "1430" gives
		// 1430, which becomes 14 h 30 min = 870 minutes; "930" gives 9*60+30 = 570.
		int time = StringUtil.strToInteger(timeStr, 0);
		int hour = time / 100;
		int minute = time % 100;
		return hour * 60 + minute;
	}

	/**
	 * 获取商店详情
	 */
	private void getStoreDetail(int storeID) {
		// Fetches the product's store. On success mStore is set, which enables buying and the
		// store_info link.
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.id", storeID);
		mTask.asyncHttpPostTask("http://www.shop-app.example:8888/diandian2/mobile!getStoreDetail.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object data) {
				// mStoreFailed is not cleared here; the buy buttons check mStore first, so a later
				// success still enables buying.
				mStore = mGson.fromJson(data.toString(), StoreVO.class);
			}

			@Override
			public void onFailed(int status, String message) {
				// With this flag set, a buy tap fetches the store again instead of reporting it
				// closed. The user must tap again after that fetch succeeds.
				mStoreFailed = true;
				showMessage(message);
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Shows the current date and time as the last-refresh label.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
		// true tells the detail callback to end the refresh indicator and skip the store fetch, so
		// mStore keeps its value from the first load.
		mData.getData(true);
		// 获取评论与猜你喜欢信息
		getMyComment();
		getFavourites();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks by view id; ids that are not listed are ignored.
		switch (v.getId()) {
			case R.id.share:// 分享
				Drawable drawable = imgTop.getDrawable();
				Bitmap b = null;
				// 将顶部图片绘制成缩略图
				if (drawable != null) {
					// The top image is drawn at its intrinsic size into an RGB_565 bitmap, scaled
					// to a 100x100 thumbnail for sharing, and the full-size copy is recycled. With
					// no drawable, the share goes out without an image.
					Bitmap oldB = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
					Canvas c = new Canvas(oldB);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					drawable.draw(c);
					b = Bitmap.createScaledBitmap(oldB, 100, 100, true);
					oldB.recycle();
				}
				// The share text uses name, store and address from mData. The image link is the
				// server prefix plus the tag on imgTop, which the detail loaders set to the first
				// image path; it is empty when there is no image.
				DDdialog.createShareBottomMenu(this, getResources().getText(R.string.app_name).toString(), "" + getResources().getText(R.string.app_name)
						+ ": 商品'" + mData.name + "', " + "商家:" + mData.storeName + ", " + "地址:" + mData.address, "http://www.shop-app.example:8888" + (imgTop.getTag() == null ? "" : imgTop.getTag()), "http://www.shop-app.example:8888/diandian2/user!uploadAppByUserAgent.action", b, new DDdialog.ShareCallBack() {

					@Override
					public void afterShare() {
						// Share counts use the same category mapping as visit counts: 1, 3 and 4
						// for types 0, 2 and 4.
						if (type == 0) {
							EnshrineUtils.addShareCount(GoodsDetail.this, 1, goodID, null);
						} else if (type == 2) {
							EnshrineUtils.addShareCount(GoodsDetail.this, 3, goodID, null);
						} else if (type == 4) {
							EnshrineUtils.addShareCount(GoodsDetail.this, 4, goodID, null);
						}
					}
				});
				break;
			case R.id.img_top:
				// path is copied into an ArrayList for the intent, and the gallery opens at the
				// first image.
				if (path != null && path.length > 0) {
					Intent intent = new Intent(this, ImageGalleryActivity.class);
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < path.length; i++) {
						list.add(path[i]);
					}
					intent.putStringArrayListExtra("imgPaths", list);
					intent.putExtra("index", 0);
					intent.putExtra("name", "查看商品图片");
					startActivity(intent);
				} else {
					showMessage("没有图片");
				}
				break;
			case R.id.store_info:
				// Does nothing until getStoreDetail has filled mStore.
				if (mStore != null) {
					Intent storeIntent = new Intent(this, SellerDetail.class);
					storeIntent.putExtra("id", mStore.getId());
					startActivity(storeIntent);
				}
				break;
			case R.id.rl_more_comment:
				// The full comment list is keyed by the product type and by goodID passed as
				// typeId.
				Intent storeIntent = new Intent(this, ProductComment.class);
				storeIntent.putExtra("type", type);
				storeIntent.putExtra("typeId", goodID);
				startActivity(storeIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * 获取商品的前4条评论
	 */
	private void getMyComment() {
		// Requests comments for this type and goodID from offset 0 with a limit of 4, matching
		// what the screen shows.
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("comment.type", type);
		httpParms.add("comment.typeId", goodID);
		httpParms.add("start", 0);
		httpParms.add("limit", 4);
		mTask.asyncHttpPostTask("http://www.shop-app.example:8888/diandian2/ssl/mobile!findCommentInfo.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object data) {
				synchronized (this) {
					mCommentList = mGson.fromJson(data.toString(), new TypeToken<List<ProductCommentDetailBean>>() {
					}.getType());
					MLog.e("获取4条评论成功，成功信息为：" + data.toString());
					int num = mCommentList.size();
					// With no comments, both the list and the "more" row are hidden. Otherwise the
					// label is set and a new adapter is bound to the freshly parsed list.
					if (num == 0) {
						mRelatvveLayout.setVisibility(View.GONE);
						mComment.setVisibility(View.GONE);
					} else if (num <= 0) {
						moerComments.setText("没有多余评论了");
						mRelatvveLayout.setClickable(false);
					} else {
						moerComments.setText("查看剩余评论");
						mComment.setFocusable(false);
						mComment.setFocusableInTouchMode(false);
						mCommentAdapter = new CommentAdapter(GoodsDetail.this, mCommentList);
						mComment.setAdapter(mCommentAdapter);
					}
				}
			}

			@Override
			public void onFailed(int status, String message) {
				// On failure the list is hidden, and the "more" row stays visible but cannot be
				// clicked.
				mComment.setVisibility(View.GONE);
				MLog.e("获取4条评论失败，失败信息为：" + message);
				moerComments.setText("没有多余评论了");
				mRelatvveLayout.setClickable(false);
			}
		});
	}

	// 按商品类型加载并展示商品数据
	public class Data {
		/**
		 * name, storeName and address are kept only for the share text in onClick.
		 */
		private String name;
		private String storeName;
		private String address;

		// 当前数据类型
		private int type;

		/**
		 * Visibility by kind: 0 hides old price, grade, special time and countdown. 2 shows old
		 * price, special time and a yellow grade, and hides the countdown. 4 shows old price and
		 * countdown, and hides grade and special time. Other values change nothing.
		 */
		public void init(int type) {
			this.type = type;
			if (type == 0) {
				priceOld.setVisibility(View.GONE);
				grade.setVisibility(View.GONE);
				mSpecialGoodsTime.setVisibility(View.GONE);
				time.setVisibility(View.GONE);
			} else if (type == 2) {
				grade.setTextColor(getResources().getColor(R.color.yellow));
				grade.setVisibility(View.VISIBLE);
				mSpecialGoodsTime.setVisibility(View.VISIBLE);
				priceOld.setVisibility(View.VISIBLE);
				time.setVisibility(View.GONE);
			} else if (type == 4) {
				priceOld.setVisibility(View.VISIBLE);
				time.setVisibility(View.VISIBLE);
				grade.setVisibility(View.GONE);
				mSpecialGoodsTime.setVisibility(View.GONE);
			}
		}

		/**
		 * Sends the request for the kind set in init. An unknown type sends nothing, so the
		 * loading view is never dismissed.
		 */
		public void getData(boolean isRrfresh) {
			if (type == 0) {
				getGoodsDetail(isRrfresh);
			} else if (type == 2) {
				getSpecailGoodsDetail(isRrfresh);
			} else if (type == 4) {
				getPromotionDetail(isRrfresh);
			}
		}

		/**
		 * 促销的信息
		 */
		private void getPromotionDetail(final boolean refresh) {
			AsyncHttpTask mTask = new AsyncHttpTask(GoodsDetail.this);
			HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("id", goodID);
			// Location comes from the saved latitude and longitude; without it, 0,0 is sent. The
			// server returns a distance that is shown under the store.
			double[] ll = SharedPreUtil.getLatLongt(GoodsDetail.this);
			double lat = 0, longt = 0;
			if (ll != null) {
				lat = ll[0];
				longt = ll[1];
			}
			httpParms.add("latitude", lat);
			httpParms.add("longitude", longt);
			mTask.asyncHttpPostTask("http://www.shop-app.example:8888/diandian2/mobile!getPromotionDetail.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
				@Override
				public void onSucceed(Object data) {
					// Promotion is the only kind that keeps the loading view until a response
					// arrives.
					mLoadingView.dismiss();
					// 类型为促销的商品
					final PromotionGoodsVO mPromotionVO = mGson.fromJson(data.toString(), PromotionGoodsVO.class);
					name = mPromotionVO.getGoodsName();
					address = mPromotionVO.getStoreAddress();
					storeName = mPromotionVO.getStoreName();

					// Set before initCollect, which reads it to query and change the collect
					// state.
					mCollectionId = mPromotionVO.getGoodsId();
					initCollect();

					path = mPromotionVO.getGoodsImages();
					// The first image is loaded with the server prefix, and its relative path is
					// kept in the tag for the share link. Without images a local default image is
					// shown and the tag is not changed.
					if (path != null && path.length > 0) {
						imgCount.setText("" + path.length);
						Picasso.with(GoodsDetail.this).load("http://www.shop-app.example:8888" + path[0]).fit().centerCrop().into(imgTop);
						imgTop.setTag(path[0]);
					} else {
						Picasso.with(GoodsDetail.this).load(R.drawable.dd_default_image).fit().centerCrop().into(imgTop);
					}
					imgCount.setText("" + (path == null ? 0 : path.length));
					// Cleared before rows are added again, so a refresh does not duplicate buy-way
					// rows.
					buyWays.removeAllViews();

					mBuyBtn.setText(getText(R.string.buy_immediately));
					// Buying is allowed only while the promotion has remaining time above zero.
					mBuyBtn.setEnabled(mPromotionVO.getRemainTime() > 0);
					mBuyBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The store states are checked in this order because mStore stays null
							// in both the failed and the not-yet-loaded cases; only the flag tells
							// them apart.
							if (mStore == null && mStoreFailed) {
								getStoreDetail(mPromotionVO.getStoreId());
							} else if (mStore == null) {
								showMessage("店铺已关闭，暂时不能购买");
							} else {
								// Each purchase gets a newly generated id; ConfirmOrder gets the
								// cart through that id instead of carrying the goods in the
								// intent.
								String id = DDUtils.generateStringId();
								ChartCache chart = ChartCache.getInstance(id);
								chart.setStore(mStore);
								chart.addGoods(mPromotionVO, 1);
								chart.mBuyType = ChartCache.BuyGoodsType.PROMOTION;
								Intent intent = new Intent(GoodsDetail.this, ConfirmOrder.class);
								intent.putExtra("generatedId", id);
								startActivity(intent);
							}
						}
					});

					MLog.e("----getPromotionDetail" + data.toString());
					priceNow.setText(mPromotionVO.getPrice() + "元");
					priceOld.setText(mPromotionVO.getGoodsPrice() + "元");

					// Starts the countdown on the shared time view from the promotion's remaining
					// time.
					new TimeCountController(GoodsDetail.this, timeView, mPromotionVO.getRemainTime());

					goodName.setText("" + mPromotionVO.getGoodsName());
					goodIntor.setText("" + mPromotionVO.getSaleDescription());
					Double distanceValue = mPromotionVO.getDistance();
					distance.setText(StringUtil.getDistanceStr(distanceValue == null ? 0 : distanceValue.doubleValue()));
					shopName.setText("" + mPromotionVO.getStoreName());
					shopAddress.setText("" + mPromotionVO.getStoreAddress());
					// Adding 0.5 before the int cast rounds non-negative scores to the nearest
					// star: 3.6 gives 4.1, which becomes 4; 3.4 gives 3.9, which becomes 3.
					double score = mPromotionVO.getTotalScore() + 0.5;
					ratingBar.setScore((int) (score));

					boolean isBuyWaysGone = true;

					// A group-on row opens GrouponDetail with the group-on id. A special row
					// reopens this screen as type 2 with the special id. The separator is added
					// only when both rows exist.
					if (mPromotionVO.hasGroupOn()) {// 有团购
						Intent intent = new Intent(GoodsDetail.this, GrouponDetail.class);
						intent.putExtra("id", mPromotionVO.getGroupOnId());
						addBuyWays(LanrenoConstant.BuyWays.GROUP_ON, intent);
						isBuyWaysGone = false;
					}

					if (mPromotionVO.isSpecial()) {// 参与抢购；
						if (mPromotionVO.hasGroupOn()) {
							buyWays.addView(getLine());
						}

						Intent intent = new Intent(GoodsDetail.this, GoodsDetail.class);
						intent.putExtra("id", mPromotionVO.getSpecialId());
						intent.putExtra("type", 2);
						addBuyWays(LanrenoConstant.BuyWays.SPECIAL, intent);
						isBuyWaysGone = false;
					}
					// With no alternate rows, the whole buy-way section is hidden.
					if (isBuyWaysGone) {
						buyWay.setVisibility(View.GONE);
					}
					// On refresh only the indicator is closed; on first load the store is fetched,
					// so the buy button works only after that response.
					if (refresh)
						scrollView.onRefreshComplete();
					else
						getStoreDetail(mPromotionVO.getStoreId());
				}

				@Override
				public void onFailed(int status, String message) {
					// Both paths end the refresh indicator so the pull gesture can be used again.
					if (refresh)
						scrollView.onRefreshComplete();
					showMessage(message);
					mLoadingView.dismiss();
				}
			});
		}

		/**
		 * 加载普通商品详情
		 *
		 * @param refresh 刷新时不重新获取店铺详情
		 */
		private void getGoodsDetail(final boolean refresh) {
			// Dismissed as soon as the request is sent, so on a slow response the fields still
			// show the layout defaults.
			mLoadingView.dismiss();
			AsyncHttpTask mTask = new AsyncHttpTask(GoodsDetail.this);
			final HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("id", goodID);
			double[] ll = SharedPreUtil.getLatLongt(GoodsDetail.this);
			double lat = 0, longt = 0;
			if (ll != null) {
				lat = ll[0];
				longt = ll[1];
			}
			httpParms.add("latitude", lat);
			httpParms.add("longitude", longt);
			mTask.asyncHttpPostTask("http://www.shop-app.example:8888/diandian2/mobile!getGoodsDetail.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
				@Override
				public void onSucceed(Object data) {
					final GoodsVO mGoodsVO = mGson.fromJson(data.toString(), GoodsVO.class);
					name = mGoodsVO.getGoodsName();
					address = mGoodsVO.getStoreAddress();
					storeName = mGoodsVO.getStoreName();

					mCollectionId = mGoodsVO.getGoodsId();
					initCollect();
					// Normal goods always have the buy button enabled and use the plain buy label.
					mBuyBtn.setText(getText(R.string.buy));
					mBuyBtn.setEnabled(true);
					mBuyBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mStore == null && mStoreFailed) {
								getStoreDetail(mGoodsVO.getStoreId());
							} else if (mStore == null) {
								showMessage("商品店铺已关闭");
							} else {
								String id = DDUtils.generateStringId();
								ChartCache chart = ChartCache.getInstance(id);
								chart.setStore(mStore);
								chart.addGoods(mGoodsVO, 1);
								chart.mBuyType = ChartCache.BuyGoodsType.NORMAL_GOODS;
								Intent intent = new Intent(GoodsDetail.this, ConfirmOrder.class);
								intent.putExtra("generatedId", id);
								startActivity(intent);
							}
						}
					});
					path = mGoodsVO.getGoodsImages();
					buyWays.removeAllViews();
					if (path != null && path.length > 0) {
						imgCount.setText("" + path.length);
						Picasso.with(GoodsDetail.this).load("http://www.shop-app.example:8888" + path[0]).fit().centerCrop().into(imgTop);
						imgTop.setTag(path[0]);
					} else {
						Picasso.with(GoodsDetail.this).load(R.drawable.dd_default_image).fit().centerCrop().into(imgTop);
					}
					imgCount.setText("" + (path != null ? path.length : 0));

					MLog.e("----getPromotionDetail" + data.toString());
					// Only the current price is set; init hides the old-price view for this kind.
					priceNow.setText(mGoodsVO.getGoodsPrice() + "元");
					goodName.setText(mGoodsVO.getGoodsName());
					goodIntor.setText(mGoodsVO.getGoodsDescription());
					Double distanceValue = mGoodsVO.getDistance();
					distance.setText(StringUtil.getDistanceStr(distanceValue == null ? 0 : distanceValue.doubleValue()));

					shopName.setText(mGoodsVO.getStoreName());
					shopAddress.setText(mGoodsVO.getStoreAddress());
					double score = mGoodsVO.getTotalScore() + 0.5;
					ratingBar.setScore((int) (score));

					boolean isBuyWaysGone = true;

					// Same alternate-way rules as for promotions: a group-on row, plus a special
					// row that reopens this screen as type 2.
					if (mGoodsVO.hasGroupOn()) {// 有团购
						Intent intent = new Intent(GoodsDetail.this, GrouponDetail.class);
						intent.putExtra("id", mGoodsVO.getGroupOnId());
						addBuyWays(LanrenoConstant.BuyWays.GROUP_ON, intent);
						isBuyWaysGone = false;
					}

					if (mGoodsVO.isSpecial()) {// 参与抢购；
						if (mGoodsVO.hasGroupOn()) {
							buyWays.addView(getLine());
						}

						Intent intent = new Intent(GoodsDetail.this, GoodsDetail.class);
						intent.putExtra("id", mGoodsVO.getSpecialId());
						intent.putExtra("type", 2);
						addBuyWays(LanrenoConstant.BuyWays.SPECIAL, intent);
						isBuyWaysGone = false;
					}

					if (isBuyWaysGone) {
						buyWay.setVisibility(View.GONE);
					}
					// The refresh flag decides between ending the indicator and the first store
					// fetch, as for the other kinds.
					if (refresh)
						scrollView.onRefreshComplete();
					else
						getStoreDetail(mGoodsVO.getStoreId());
				}

				@Override
				public void onFailed(int status, String message) {
					showMessage(message);
					mLoadingView.dismiss();
					if (refresh)
						scrollView.onRefreshComplete();
				}
			});

		}

		/**
		 * 获取特价商品的详细信息
		 *
		 * @param refresh - 是否是更新进程
		 */
		private void getSpecailGoodsDetail(final boolean refresh) {
			// Dismissed before the request is sent, the same as for normal goods.
			mLoadingView.dismiss();
			AsyncHttpTask mTask = new AsyncHttpTask(GoodsDetail.this);
			final HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("id", goodID);
			double[] ll = SharedPreUtil.getLatLongt(GoodsDetail.this);
			double lat = 0, longt = 0;
			if (ll != null) {
				lat = ll[0];
				longt = ll[1];
			}
			httpParms.add("latitude", lat);
			httpParms.add("longitude", longt);
			mTask.asyncHttpPostTask("http://www.shop-app.example:8888/diandian2/mobile!getSpecailGoodsDetail.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
				@Override
				public void onSucceed(Object data) {
					final SpecialGoodsVO mSpecialVO = mGson.fromJson(data.toString(), SpecialGoodsVO.class);
					name = mSpecialVO.getGoodsName();
					address = mSpecialVO.getStoreAddress();
					storeName = mSpecialVO.getStoreName();

					mCollectionId = mSpecialVO.getGoodsId();
					initCollect();

					path = mSpecialVO.getGoodsImages();
					if (path != null && path.length > 0) {
						imgCount.setText("" + path.length);
						Picasso.with(GoodsDetail.this).load("http://www.shop-app.example:8888" + path[0]).fit().centerCrop().into(imgTop);
						imgTop.setTag(path[0]);
					} else {
						Picasso.with(GoodsDetail.this).load(R.drawable.dd_default_image).fit().centerCrop().into(imgTop);
					}
					imgCount.setText("" + (path == null ? 0 : path.length));

					// 计算出时间
					int startTime = getSpecialGoodsTime(mSpecialVO.getStartTime());
					int endTime = getSpecialGoodsTime(mSpecialVO.getEndTime());
					Calendar calendar = Calendar.getInstance();
					int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
					System.out.println("startTime = " + startTime + "    endTime = " + endTime + "   currentTime = " + currentTime);
					if ((startTime < currentTime) && (currentTime < endTime)) {
						mBuyBtn.setEnabled(true);
					} else {
						mBuyBtn.setEnabled(false);
					}

					// Shows the window converted back from minutes by StringUtil.timeToTimeString.
					mSpecialGoodsTime.setText("抢购时间:" + StringUtil.timeToTimeString(startTime) + "到" + StringUtil.timeToTimeString(endTime));

					mBuyBtn.setText(getText(R.string.buy_immediately));
					mBuyBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The clock is read again at tap time, because the page may have
							// stayed open since it loaded. This check accepts both ends of the
							// window, so 600 and 720 pass for the example above.
							if (GoodsDetail.this.checkUserLogin(true, true)) {
								Calendar calendar = Calendar.getInstance();
								int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
								int startTime = getSpecialGoodsTime(mSpecialVO.getStartTime());
								int endTime = getSpecialGoodsTime(mSpecialVO.getEndTime());
								if (startTime <= currentTime && currentTime <= endTime) {
									// A user grade below the required grade only shows a dialog
									// with the user's grade, and nothing is added to the cart.
									if (mUserCache.mUser.grade < mSpecialVO.getGrade().intValue()) {// 等级太低，不能购买
										DDdialog.getDialog(GoodsDetail.this, false, null, null, "提示", "您的等级为" + (int) mUserCache.mUser.grade + "，不能购此特价商品。", null);
									} else {
										// Past the time and grade checks, the store handling is
										// the same as for the other kinds.
										if (mStore == null && mStoreFailed) {
											getStoreDetail(mSpecialVO.getStoreId());
										} else if (mStore == null) {
											showMessage("商品店铺已关闭");
										} else {
											String id = DDUtils.generateStringId();
											ChartCache chart = ChartCache.getInstance(id);
											chart.setStore(mStore);
											chart.addGoods(mSpecialVO, 1);
											chart.mBuyType = ChartCache.BuyGoodsType.SPECIAL;
											Intent intent = new Intent(GoodsDetail.this, ConfirmOrder.class);
											intent.putExtra("generatedId", id);
											startActivity(intent);
										}
									}
								} else {
									// Outside the window, a dialog states the allowed time range.
									DDdialog.getDialog(GoodsDetail.this, false, null, null, "提示", "抢购时间为" + StringUtil.timeToTimeString(startTime) + "到" + StringUtil.timeToTimeString(endTime) + "。", null);
								}
							}
						}
					});

					buyWays.removeAllViews();
					priceNow.setText(mSpecialVO.getPrice() + "元");
					priceOld.setText(mSpecialVO.getGoodsPrice() + "元");
					goodName.setText(mSpecialVO.getGoodsName());
					goodIntor.setText(mSpecialVO.getDescription());
					// The required grade is shown as a whole number; mSpecialVO.getGrade() must
					// not be null here or in the click check.
					grade.setText("会员等级要求：LV" + mSpecialVO.getGrade().intValue());
					Double distanceValue = mSpecialVO.getDistance();
					distance.setText(StringUtil.getDistanceStr(distanceValue == null ? 0 : distanceValue.doubleValue()));
					shopName.setText("" + mSpecialVO.getStoreName());
					shopAddress.setText("" + mSpecialVO.getStoreAddress());
					double score = mSpecialVO.getTotalScore() + 0.5;
					ratingBar.setScore((int) (score));

					boolean isBuyWaysGone = true;

					if (mSpecialVO.hasGroupOn()) {// 有团购
						Intent intent = new Intent(GoodsDetail.this, GrouponDetail.class);
						intent.putExtra("id", mSpecialVO.getGroupOnId());
						addBuyWays(LanrenoConstant.BuyWays.GROUP_ON, intent);
						isBuyWaysGone = false;
					}

					// Special goods offer promotion as the alternate way: the row reopens this
					// screen as type 4 with the prefer id.
					if (mSpecialVO.isPrefer()) {// 参与促销；
						if (mSpecialVO.hasGroupOn()) {
							buyWays.addView(getLine());
						}

						Intent intent = new Intent(GoodsDetail.this, GoodsDetail.class);
						intent.putExtra("id", mSpecialVO.getPreferId());
						intent.putExtra("type", 4);
						addBuyWays(LanrenoConstant.BuyWays.PROMOTION, intent);
						isBuyWaysGone = false;
					}

					if (isBuyWaysGone) {
						buyWay.setVisibility(View.GONE);
					}
					// Refresh closes the indicator; the first load fetches the store that the buy
					// button needs.
					if (refresh)
						scrollView.onRefreshComplete();
					else
						getStoreDetail(mSpecialVO.getStoreId());
				}

				@Override
				public void onFailed(int status, String message) {
					showMessage(message);
					mLoadingView.dismiss();
					if (refresh)
						scrollView.onRefreshComplete();
				}
			});
		}
	}

}
