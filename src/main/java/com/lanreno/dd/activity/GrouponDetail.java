/*
 * Shows one group-buy item whose id arrives in the launching Intent, loading its details, up to
 * four comments and its store from the server through asynchronous POST requests. onCreate builds
 * the views and calls getGroupOnDetail, which first starts the comment request and, once the item
 * arrives, fills the views, sets up the collect toggle and then requests the store. The loaded
 * item (mGoodsVO) and store (mStore) are shared state that the click handlers check before
 * sharing, buying or opening the store. Pulling down the scroll view repeats the whole load.
 * Buying puts the item and store into a cart keyed by a generated id and opens ConfirmOrder with
 * that id.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.CommentAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GroupOnGoodsVO;
import com.lanreno.dd.bean.ProductCommentDetailBean;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.cache.ChartCache.BuyGoodsType;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.EnshrineUtils;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.DDGroupBuyProgressView;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.view.ExpandableTextView;
import com.lanreno.dd.view.LoadingView;
import com.lanreno.dd.view.TimeCountController;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.DDdialog.ShareCallBack;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrouponDetail extends BaseActivity implements OnRefreshListener2<ScrollView>, OnClickListener {

	private PullToRefreshScrollView scrollView = null;

	private ExpandListView mComment;
	private Gson mGson = new Gson();
	private List<ProductCommentDetailBean> mCommentList = new ArrayList<ProductCommentDetailBean>();

	private RelativeLayout mRelatvveLayout;

	private CommentAdapter mCommentAdapter;
	// 更多评论
	private TextView moerComments;

	private ImageView imgTop;
	private TextView imgCount;
	/**
	 * Relative image paths of the item, replaced on each successful detail load; the first one,
	 * prefixed with the server root, fills the top image, and all of them go to the gallery in
	 * onClick.
	 */
	protected String[] path;
	// 商品名称
	private TextView goodName;
	/** 商品定金 */
	private TextView deposit;

	protected TextView distance;

	private DDGroupBuyProgressView progressView;
	// 商品简介
	private ExpandableTextView goodIntor;
	private ToggleButton collectBtn;
	// 商品id
	private int purchaseID;
	/**
	 * Null until the first detail request succeeds; onClick ignores share, buy and store taps
	 * while it is null.
	 */
	private GroupOnGoodsVO mGoodsVO;
	protected TextView shopName;
	protected TextView shopAddress;

	private Button mBuyBtn;

	/**
	 * Stays null until getStoreDetail succeeds; at buy time a null store leads either to a retry
	 * (when mStoreFailed is set) or to a closed-store message.
	 */
	private StoreVO mStore;
	// 店铺请求失败：购买时重新请求，而不是提示店铺已关闭
	private boolean mStoreFailed;
	private LoadingView mLoadingView;
	/**
	 * Created only on the first successful load, so a later refresh does not restart the countdown
	 * with the new remaining time.
	 */
	private TimeCountController timeController;
	private View timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 marks a missing extra; the screen then closes before any layout is set, so initUI
		// never runs.
		purchaseID = getIntent().getIntExtra("id", -1);
		if (purchaseID == -1) {
			showMessage("不存在此商品");
			finish();
		} else {
			setContentView(R.layout.group_on_detail);
			initUI();
			getGroupOnDetail(false);
			// Passes type code 2 with the item id; with a null listener the result is not
			// observed.
			EnshrineUtils.addVisitCount(this, 2, purchaseID, null);
		}
	}

	private void initUI() {
		imgTop = (ImageView) findViewById(R.id.img_top);
		imgCount = (TextView) findViewById(R.id.tv_imgcount);
		goodName = (TextView) findViewById(R.id.tv_name);
		deposit = (TextView) findViewById(R.id.tv_deposit);
		distance = (TextView) findViewById(R.id.tv_distance);
		timeCount = findViewById(R.id.ic_time_count);
		progressView = (DDGroupBuyProgressView) findViewById(R.id.progress);
		goodIntor = (ExpandableTextView) findViewById(R.id.expand_text_view);
		shopName= (TextView) findViewById(R.id.tv_shop_name);
		shopAddress=(TextView) findViewById(R.id.tv_shop_address);
		mBuyBtn=(Button) findViewById(R.id.btn_buy);
		findViewById(R.id.store_info).setOnClickListener(this);
		
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		// Only pulling down from the top starts a refresh, and scrolling is blocked while that
		// refresh runs.
		scrollView.setMode(Mode.PULL_FROM_START);
		scrollView.setScrollingWhileRefreshingEnabled(false);
		scrollView.setOnRefreshListener(this);
		findViewById(R.id.share).setOnClickListener(this);

		mComment = ((ExpandListView) findViewById(R.id.el_comment));
		mComment.setFocusable(false);
		mComment.setFocusableInTouchMode(false);
		moerComments = (TextView) findViewById(R.id.tv_more_comment);
		mRelatvveLayout = (RelativeLayout) findViewById(R.id.rl_more_comment);
		mRelatvveLayout.setOnClickListener(this);

		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		// Stays visible until the detail request answers; both callbacks in getGroupOnDetail
		// dismiss it.
		mLoadingView.show();
	}

	/*
	 * 获取评论内容
	 */
	private void getMyComment() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		// Asks for the first page of comments: offset 0, at most 4 entries, with comment type 1
		// and the item id as the subject.
		httpParms.add("comment.type", 1);
		httpParms.add("comment.typeId", purchaseID);
		httpParms.add("start", 0);
		httpParms.add("limit", 4);
		mTask.asyncHttpPostTask("http://www.shop-server.example:8888/diandian2/ssl/mobile!findCommentInfo.action", httpParms, new HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object response) {
				synchronized (this) {
					// Replaces the whole list with the parsed page. An empty page hides both the
					// list and the more-comments row; a non-empty page gets a new adapter.
					mCommentList = mGson.fromJson(response.toString(), new TypeToken<List<ProductCommentDetailBean>>() {
					}.getType());
					MLog.e("获取4条评论成功，成功信息为：" + response.toString());
					int num = mCommentList.size();
					if (num == 0) {
						mRelatvveLayout.setVisibility(View.GONE);
						mComment.setVisibility(View.GONE);
					} else if (num <= 0) {
						moerComments.setText("没有多余评论了");
						mRelatvveLayout.setClickable(false);
					} else {
						moerComments.setText("查看剩余评论");
						mCommentAdapter = new CommentAdapter(GrouponDetail.this, mCommentList);
						mComment.setAdapter(mCommentAdapter);
					}
				}
			}

			@Override
			public void onFailed(int status, String errorMsg) {
				// On failure the list is hidden, while the more-comments row stays visible but
				// unclickable, showing a no-more-comments label.
				mComment.setVisibility(View.GONE);
				MLog.e("获取4条评论失败，失败信息为：" + errorMsg);
				moerComments.setText("没有多余评论了");
				mRelatvveLayout.setClickable(false);
			}
		});
	}

	/**
	 * 初始化收藏按钮，已登录时查询当前收藏状态
	 */
	private void initCollect() {
		// Runs after each successful detail load, since every request here uses
		// mGoodsVO.getGoodsId(); each call installs a fresh listener.
		collectBtn = (ToggleButton) findViewById(R.id.collect);
		final OnCheckedChangeListener collectListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Logged-in users add or delete the favourite on the server with type 1 and the
				// goods id; failures are not reported to the user.
				if (checkUserLogin(false, false)) {
					if (isChecked) {
						EnshrineUtils.addEnshrine(GrouponDetail.this, 1, mGoodsVO.getGoodsId(), new HttpGsonResponseListener() {
							@Override
							public void onSucceed(Object response) {
								showMessage("收藏成功");
							}

							@Override
							public void onFailed(int status, String errorMsg) {

							}
						});
					} else {
						EnshrineUtils.delEnshrine(GrouponDetail.this, 1, mGoodsVO.getGoodsId(), new HttpGsonResponseListener() {
							@Override
							public void onSucceed(Object response) {
								showMessage("删除收藏");
							}

							@Override
							public void onFailed(int status, String errorMsg) {

							}
						});
					}
				} else {
					// Checking the toggle while logged out opens the login screen; the toggle is
					// not reset here.
					if (isChecked) {
						showMessage("请先登陆");
						Intent intent = new Intent(GrouponDetail.this, LoginActivity.class);
						intent.putExtra("finishself", true);
						startActivity(intent);
					}
				}
			}
		};
		collectBtn.setOnCheckedChangeListener(collectListener);
		if (checkUserLogin(false, false)) {
			// 得到用户的收藏状态
			EnshrineUtils.getCollectByTypeId(this, 1, mGoodsVO.getGoodsId(), new HttpGsonResponseListener() {
				@Override
				public void onSucceed(Object response) {
					try {
						// Expects a JSON object with a boolean isCollect field; a parse error is
						// only printed and leaves the toggle as it was.
						boolean b = new JSONObject(response.toString()).getBoolean("isCollect");
						// 只显示收藏状态, 不再发送收藏请求
						collectBtn.setOnCheckedChangeListener(null);
						collectBtn.setChecked(b);
						collectBtn.setOnCheckedChangeListener(collectListener);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailed(int status, String errorMsg) {
					showMessage(errorMsg);
				}
			});
		}
	}

	/*
	 * 获取团购商品详情
	 */
	private void getGroupOnDetail(final boolean refresh) {
		// Comments are fetched again on every detail load, including pull-down refreshes, whether
		// or not the detail request succeeds.
		getMyComment();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("id", purchaseID);
		// Without a stored location, latitude and longitude are both sent as 0.
		double[] ll = SharedPreUtil.getLatLongt(this);
		double lat = 0;
		double longt = 0;
		if (ll != null) {
			lat = ll[0];
			longt = ll[1];
		}
		httpParms.add("latitude", lat);
		httpParms.add("longitude", longt);
		mTask.asyncHttpPostTask("http://www.shop-server.example:8888/diandian2/mobile!getGroupOnDetail.action", httpParms, new HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object response) {
				// Replaces the previous item on a refresh; every step below reads from this new
				// object.
				mGoodsVO = mGson.fromJson(response.toString(), GroupOnGoodsVO.class);
				initCollect();
				path = mGoodsVO.getGoodsImages();
				if (path != null && path.length > 0) {
					imgCount.setText(path.length + "");
					// Paths are relative and get the server root prepended; fit().centerCrop()
					// scales the image to the view's size.
					Picasso.with(GrouponDetail.this).load("http://www.shop-server.example:8888" + path[0]).fit().centerCrop().into(imgTop);
				} else {
					Picasso.with(GrouponDetail.this).load(R.drawable.dd_default_image).fit().centerCrop().into(imgTop);
				}
				// Sets the count again so that a null image array shows 0; for a non-empty array
				// it repeats the value set above.
				imgCount.setText("" + (path == null ? 0 : path.length));
				//是否可以参团
				if(mGoodsVO.getNowCount()!=mGoodsVO.getEndCount()&&mGoodsVO.getRemainTime()>0){
					mBuyBtn.setEnabled(true);
				}else{
					mBuyBtn.setEnabled(false);
				}
				if(timeController==null){
					timeController =new TimeCountController(GrouponDetail.this, timeCount, mGoodsVO.getRemainTime());
				}
				deposit.setText("定金" + mGoodsVO.getDeposit() + "元");
				goodName.setText("" + mGoodsVO.getGoodsName());
				goodIntor.setText("" + mGoodsVO.getDescription());
				// Begin and end prices are unboxed here, so the item must carry both; the progress
				// view gets the target count first and then the current count.
				progressView.init(mGoodsVO.getBeginPrice().floatValue(), mGoodsVO.getEndPrice().floatValue(), mGoodsVO.getEndCount());
				progressView.updateParticipants(mGoodsVO.getNowCount());
				
				Double distanceValue = mGoodsVO.getDistance();
				// A missing distance is formatted as 0.
				distance.setText(StringUtil.getDistanceStr(distanceValue==null?0:distanceValue));
				
				shopName.setText(""+mGoodsVO.getName());
				shopAddress.setText(""+mGoodsVO.getStoreAddress());
				
				// Both this callback and onFailed close the loading view and any running pull-down
				// spinner, so neither stays on screen after a load.
				mLoadingView.dismiss();
				// onRefreshComplete is called only for loads started by a pull-down; the first
				// load never started the spinner.
				if(refresh){
					scrollView.onRefreshComplete();
				}
				// The store request is chained here because it needs the store id; its answer
				// overwrites the shop name and address just set from the item.
				getStoreDetail(mGoodsVO.getStoreId());
			}

			@Override
			public void onFailed(int status, String errorMsg) {
				showMessage(errorMsg);
				mLoadingView.dismiss();
				if(refresh){
					scrollView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// The last-updated label shows the time this pull started, as an abbreviated date and
		// time.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
		getGroupOnDetail(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			if(mGoodsVO==null){// 团购详情还没有加载成功
				break;
			}
			// Builds the share thumbnail from the drawable the top image currently shows. It is
			// drawn into an RGB_565 bitmap of its intrinsic size, scaled to 100x100, and then the
			// full-size copy is recycled. With no drawable the dialog receives a null bitmap.
			Drawable drawable = imgTop.getDrawable();
			Bitmap b=null;
			if(drawable!=null){
				Bitmap oldB=Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.RGB_565);
				Canvas c=new Canvas(oldB);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				drawable.draw(c);
				b=Bitmap.createScaledBitmap(oldB, 100, 100, true);
				oldB.recycle();
			}
			
			// Shares the app name, a text built from the item's getName() and store address, the
			// main image URL and a fixed download page; the share count (type 2, item id) is
			// recorded only after a share completes.
			DDdialog.createShareBottomMenu(this,getResources().getText(R.string.app_name).toString(), "商品'" + mGoodsVO.getName() + "', 地址:" + mGoodsVO.getStoreAddress(),
					"http://www.shop-server.example:8888" + mGoodsVO.getGoodsMainImg(), "http://www.shop-server.example:8888/diandian2/user!uploadAppByUserAgent.action",b,new ShareCallBack() {
						@Override
						public void afterShare() {
							EnshrineUtils.addShareCount(GrouponDetail.this, 2, purchaseID, null);
						}
					});
			break;
		case R.id.img_top:
			// Opens the gallery at index 0 with all the relative paths, which are passed without
			// the server prefix.
			if(path!=null&&path.length>0){
				Intent intent = new Intent(this, ImageGalleryActivity.class);
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < path.length; i++) {
					list.add(path[i]);
				}
				intent.putStringArrayListExtra("imgPaths", list);
				intent.putExtra("index", 0);
				intent.putExtra("name", "查看商品图片");
				startActivity(intent);
			}else{
				showMessage("没有图片");
			}
			break;
		case R.id.btn_buy:
			if(mGoodsVO==null){
				break;
			}
			if(mGoodsVO.getNowCount()!=mGoodsVO.getEndCount()&&mGoodsVO.getRemainTime()>0){//可以购买
				// After a failed store request, this tap only retries the request, so the user has
				// to tap buy again once the store arrives.
				if(mStore==null&&mStoreFailed){
					getStoreDetail(mGoodsVO.getStoreId());
					return;
				}
				// A null store with no recorded failure, for example while the store request is
				// still pending, is reported as a closed store.
				if(mStore==null){
					showMessage("商品店铺已关闭");
					return;
				}
				// A generated id keys the cart that holds the store, one unit of this item and the
				// GROUP_ON buy type; ConfirmOrder receives only that id.
				String id = DDUtils.generateStringId();
				ChartCache chart = ChartCache.getInstance(id);
				chart.setStore(mStore);
				chart.addGoods(mGoodsVO, 1);
				chart.mBuyType=BuyGoodsType.GROUP_ON;
				Intent buyIntent = new Intent(this, ConfirmOrder.class);
				buyIntent.putExtra("generatedId", id);
				startActivity(buyIntent);
			}else{
				showMessage("团惠已经结束或售完。");
			}
			break;
		case R.id.store_info:
			if(mGoodsVO==null){
				break;
			}
			Intent storeIntent=new Intent(this, SellerDetail.class);
			storeIntent.putExtra("id", mGoodsVO.getStoreId());
			startActivity(storeIntent);
			break;
		}
	}

	/**
	 * 获取店铺信息
	 * */
	private void getStoreDetail(final int storeID) {
		// Sets mStore on success and mStoreFailed on failure. mStoreFailed is never reset, but the
		// buy click reads it only while mStore is null.
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.id", storeID);
		mTask.asyncHttpPostTask("http://www.shop-server.example:8888/diandian2/mobile!getStoreDetail.action", httpParms, new HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object response) {
				mStore = mGson.fromJson(response.toString(), StoreVO.class);
				shopAddress.setText(mStore.getAddress());
				shopName.setText(mStore.getName());
			}

			@Override
			public void onFailed(int status, String errorMsg) {
				mStoreFailed = true;
				showMessage(errorMsg);
			}
		});
	}
}
