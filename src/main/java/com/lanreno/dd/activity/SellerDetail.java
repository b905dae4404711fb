/*
 * Shows one store's detail page. The store id from the launching intent drives two server requests
 * that run side by side: one fills the header views from a StoreVO, and the other fills the goods
 * list from GoodsVO items. Each products reply rebuilds the list with a SellerDetailAdapter bound
 * to a ChartCache keyed by this screen's generated id, and the cart view passes that same id to
 * the order screen. The filter dialog and pull-to-refresh both set filter1/filter2 and reload
 * products. initUI must run before either request, because their callbacks write into the views it
 * looks up.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.SellerDetailAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.EnshrineUtils;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.view.ExpandableTextView;
import com.lanreno.dd.view.LoadingView;
import com.lanreno.dd.view.StoreLevelView;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull-to-refresh listener for the scroll view and one click handler that switches
 * on the clicked view's id.
 */
public class SellerDetail extends BaseActivity
		implements PullToRefreshBase.OnRefreshListener2<ScrollView>, View.OnClickListener {

	/**
	 * Receives a new adapter on every products reply, success or failure.
	 */
	private ExpandListView mListView = null;
	private PullToRefreshScrollView scrollView = null;
	
	private ImageView icon;
	private TextView shopName = null;
	private TextView imgCount;
	private TextView distance = null;
	private TextView bank = null;
	private TextView shopNew = null;
	private TextView hot = null;
	private TextView localGoods = null;
	private TextView earnestMoney = null;
	private TextView send = null;
	private TextView integral = null;
	private TextView visitisCount = null;
	private TextView shopPhone = null;
	private TextView shopAddress = null;
	private ExpandableTextView shopIntor;
	private StoreLevelView storeLevelBar;
	private ToggleButton collect;
	private LoadingView mLoadingView;
	
	/**
	 * The FILTER_1 and FILTER_2 values are sent unchanged as the store.filter1 and store.filter2
	 * request parameters. The dialog maps them to radio buttons in both directions.
	 */
	private static final int FILTER_1_ALL = 0;
	private static final int FILTER_1_NEW = 1;
	private static final int FILTER_1_HOT = 2;
	private static final int FILTER_1_LOCAL_GOODS = 3;
	private static final int FILTER_2_ALL = 0;
	private static final int FILTER_2_PROMOTION = 1;
	private static final int FILTER_2_SPECIAL = 2;
	private static final int FILTER_2_GROUP_ON = 3;
	
	/**
	 * Read by getStoreProducts when it builds its request, so a change only takes effect on the
	 * next products request.
	 */
	private int filter1 = FILTER_1_ALL;
	private int filter2 = FILTER_2_ALL;
	private boolean isSterch = false;
	private int storeID;
	/**
	 * Generated once per activity instance and used as the ChartCache key, so every product reload
	 * and the order screen share one cart for this screen.
	 */
	private String mGeneratedId = DDUtils.generateStringId();
	private List<GoodsVO> mGoodsList;
	private StoreVO mStoreVo;
	/**
	 * Relative image paths from the store detail reply. Null until that reply arrives; the icon
	 * click uses it to decide whether to open the gallery.
	 */
	private String[] path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seller_detail);
		// An intent without "id" yields -1, so the negative check below closes the screen instead
		// of requesting an unknown store.
		storeID = getIntent().getIntExtra("id", -1);
		if(storeID < 0) {
			showMessage("\u5546\u5bb6\u4e0d\u5b58\u5728");
			finish();
		} else {
			// The collect toggle is wired only for a logged-in user. The false, false arguments
			// leave checkUserLogin to answer without prompting, as far as this call shows.
			if (checkUserLogin(false, false))
				initCollect();
			// Must come before the two requests, since their callbacks use the views and loading
			// indicator set up here.
			initUI();
			getStoreDetail();
			getStoreProducts(false);
			
			// 添加访问统计
			EnshrineUtils.addVisitCount(this, 0, storeID, null);
		}
	}
	
	/**
	 * The cart entry view. It is a click target here and is also given to each
	 * SellerDetailAdapter.
	 */
	private View mChartView;
	
	private void initUI() {
		icon = (ImageView) findViewById(R.id.img_shop_icon);
		shopName = (TextView) findViewById(R.id.tv_shop_name);
		imgCount = (TextView) findViewById(R.id.tv_imgcount);
		distance = (TextView) findViewById(R.id.tv_distance);
		bank = (TextView) findViewById(R.id.tv_bank);
		shopNew = (TextView) findViewById(R.id.tv_new);
		hot = (TextView) findViewById(R.id.tv_hot);
		localGoods = (TextView) findViewById(R.id.tv_local_goods);
		earnestMoney = (TextView) findViewById(R.id.tv_earnest_money);
		send = (TextView) findViewById(R.id.tv_send);
		integral = (TextView) findViewById(R.id.tv_integral_value);
		visitisCount = (TextView) findViewById(R.id.tv_visitis_count);
		shopPhone = (TextView) findViewById(R.id.tv_phone_num);
		shopAddress = (TextView) findViewById(R.id.tv_address);
		shopIntor = (ExpandableTextView) findViewById(R.id.expand_text_view);
		mListView = (ExpandListView) findViewById(R.id.el_goods);
		storeLevelBar = (StoreLevelView)findViewById(R.id.store_level);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setScrollingWhileRefreshingEnabled(false);
		scrollView.setOnRefreshListener(this);
		// Posted so the scroll to the top runs after the first layout pass rather than before the
		// content has a size.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.getRefreshableView().smoothScrollTo(0, 0);
			}
		});
		mChartView = findViewById(R.id.chart_view);
		mChartView.setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		
		mLoadingView = (LoadingView) findViewById(R.id.loading_view);
		// Stays visible until the store detail request calls back, whether it succeeds or fails.
		mLoadingView.show();
	}
	
	private void initCollect() {
		collect = (ToggleButton) findViewById(R.id.collect);
		// Kept in a final local so the server-state callback below can detach it and attach it
		// again around setChecked.
		final CompoundButton.OnCheckedChangeListener collectListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each user toggle sends one request: checked adds the store to the collection,
				// unchecked removes it. Both use type 0, the same type used for visit and share
				// counts on this screen.
				if(isChecked) {
					EnshrineUtils.addEnshrine(SellerDetail.this, 0, storeID
							, new AsyncHttpTask.HttpGsonResponseListener() {
						
						@Override
						public void onSucceed(Object data) {
							showMessage("\u6536\u85cf\u6210\u529f");
						}
						
						@Override
						public void onFailed(int status, String message) {
						}
					});
				} else {
					EnshrineUtils.delEnshrine(SellerDetail.this, 0, storeID,
							new AsyncHttpTask.HttpGsonResponseListener() {
						
						@Override
						public void onSucceed(Object data) {
							showMessage("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
						}
						
						@Override
						public void onFailed(int status, String message) {
							
						}
					});
				}
			}
		};
		collect.setOnCheckedChangeListener(collectListener);
		
		// The listener is taken off while the server's state is shown, so setChecked(true) for a
		// collected store does not call addEnshrine again.
		EnshrineUtils.getCollectByTypeId(this, 0, storeID, 
				new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				try {
					JSONObject json = new JSONObject(data.toString());
					// If the reply has no boolean isCollect, a JSONException is thrown and
					// printed, and the toggle keeps its current state.
					boolean b = json.getBoolean("isCollect");
					collect.setOnCheckedChangeListener(null);
					collect.setChecked(b);
					collect.setOnCheckedChangeListener(collectListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				showMessage(message);
			}
		});
	}
	
	private void getStoreDetail() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.id", storeID);
		double[] ll = SharedPreUtil.getLatLongt(this);
		// Without a saved location, 0/0 is sent so the request still goes out; the distance shown
		// then depends on how the server treats that point.
		double lat = 0, longt = 0;
		if(ll != null) {
			lat = ll[0];
			longt = ll[1];
		}
		httpParms.add("latitude", lat);
		httpParms.add("longitude", longt);
		mTask.asyncHttpPostTask("http://www.storefront.example:8888/diandian2/mobile!getStoreDetail.action", httpParms
				, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				// Dismissed before parsing, so the page content shows even if a field below is
				// missing.
				mLoadingView.dismiss();
				
				Gson gson = new Gson();
				mStoreVo = gson.fromJson(data.toString(), StoreVO.class);
				
				// 初始化展示页面信息
				path = mStoreVo.getStoreImages();
				// Image paths are relative; the first one is prefixed with the server root for the
				// header icon. With no images, the bundled default is loaded.
				if(path != null && path.length > 0) {
					imgCount.setText(path.length + "");
					Picasso.with(SellerDetail.this).load("http://www.storefront.example:8888" + path[0]).fit().centerCrop().into(icon);
				} else {
					Picasso.with(SellerDetail.this).load(R.drawable.dd_default_image).fit().centerCrop().into(icon);
				}
				shopName.setText(mStoreVo.getName());
				shopIntor.setText(mStoreVo.getIntroduction());
				
				// A null distance is shown as 0 rather than passed on to the string helper.
				Double d = mStoreVo.getDistance();
				distance.setText(StringUtil.getDistanceStr(d == null ? 0d : d.doubleValue()));
				storeLevelBar.setStoreLevel(mStoreVo.getGrade());
				
				if(mStoreVo.getIsBrank()) {
					bank.setVisibility(View.VISIBLE);
				}
				if(mStoreVo.getIsNew()) {
					shopNew.setVisibility(View.VISIBLE);
				}
				if(mStoreVo.getIsHot()) {
					hot.setVisibility(View.VISIBLE);
				}
				if(mStoreVo.isHasLocalGoods()) {
					localGoods.setVisibility(View.VISIBLE);
				}
				// The deposit label and the points label are set to INVISIBLE rather than GONE, so
				// they keep their space in the layout when hidden.
				if(mStoreVo.getEarnestMoney() > 0.0) {
					earnestMoney.setText( mStoreVo.getEarnestMoney().toString() + "\u5143\u4fdd\u8bc1\u91d1");
				} else {
					earnestMoney.setVisibility(View.INVISIBLE);
				}
				if(!mStoreVo.getIsSend()) {
					send.setVisibility(View.INVISIBLE);
				}
				if(mStoreVo.getIntegralValue() <= 0.0) {
					integral.setVisibility(View.INVISIBLE);
				}else {
					integral.setText("\u79ef\u5206\u8fd4\u8fd8" + mStoreVo.getIntegralValue() + "%");
				}
				// A count of exactly 10000 still takes the plain branch; only larger counts are
				// divided by 10000 for the shorter label.
				if(mStoreVo.getVisitisCount() > 10000) {
					visitisCount.setText("\u6d4f\u89c8" + mStoreVo.getVisitisCount()/10000 + "\u4e07\u6b21");
				} else {
					visitisCount.setText("\u6d4f\u89c8" + mStoreVo.getVisitisCount() + "\u6b21");
				}
				// When there is no phone number, the call row is made unclickable, so the
				// placeholder text is never passed to the dialer.
				if(TextUtils.isEmpty(mStoreVo.getPhone())) {
					shopPhone.setText("\u6682\u65f6\u6ca1\u6709\u8054\u7cfb\u65b9\u5f0f");
					findViewById(R.id.ll_make_phone).setClickable(false);
				} else {
					shopPhone.setText(mStoreVo.getPhone());
				}
				shopAddress.setText(mStoreVo.getAddress());
			}
			
			@Override
			public void onFailed(int status, String message) {
				showMessage(message);
				mLoadingView.dismiss();
			}
		});
	}
	
	/**
	 * The refresh flag is true only for pull-to-refresh; it decides whether the pull spinner must
	 * be closed when the reply arrives.
	 */
	private void getStoreProducts(final boolean refresh) {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("store.id", storeID);
		httpParms.add("store.filter1", filter1);
		httpParms.add("store.filter2", filter2);
		mTask.asyncHttpPostTask("http://www.storefront.example:8888/diandian2/mobile!getStoreProducts.action", httpParms
				, new AsyncHttpTask.HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				Gson gson = new Gson();
				mGoodsList = gson.fromJson(data.toString(), new TypeToken<List<GoodsVO>>(){}.getType());
				// Clearing the cart on every reply means changing a filter or refreshing empties
				// anything already added. The detail request runs separately, so setStore receives
				// whatever mStoreVo holds when this reply arrives.
				ChartCache chart = ChartCache.getInstance(mGeneratedId);
				chart.setStore(mStoreVo);
				chart.clearChart();
				mListView.setAdapter(new SellerDetailAdapter(SellerDetail.this, mGoodsList, mChartView, chart));
				if(refresh) {
					scrollView.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				// On failure the list still gets an adapter, built with a null goods list, so the
				// cart view stays bound to the cleared cart.
				if(refresh) {
					scrollView.onRefreshComplete();
				}
				ChartCache chart = ChartCache.getInstance(mGeneratedId);
				chart.setStore(mStoreVo);
				chart.clearChart();
				mListView.setAdapter(new SellerDetailAdapter(SellerDetail.this, null, mChartView, chart));
			}
		});
	}
	
	private void showFilterdg() {
		final Dialog d = new Dialog(this, R.style.ddDialogTheme);
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.seller_detail_dialog, null);
		
		RadioGroup group1 = (RadioGroup) v.findViewById(R.id.rg_group1);
		RadioButton r;
		// The current filter's button is checked before the listener is attached, so this
		// pre-selection does not fire it.
		switch (filter1) {
		case FILTER_1_ALL:
			r = (RadioButton)group1.findViewById(R.id.rbtn_all);
			r.setChecked(true);
			break;
		case FILTER_1_NEW:
			r = (RadioButton)group1.findViewById(R.id.rbtn_new);
			r.setChecked(true);
			break;
		case FILTER_1_HOT:
			r = (RadioButton)group1.findViewById(R.id.rbtn_hot);
			r.setChecked(true);
			break;
		case FILTER_1_LOCAL_GOODS:
			r = (RadioButton)group1.findViewById(R.id.rbtn_local_good);
			r.setChecked(true);
			break;
		default:
			break;
		}
		// Selections write filter1 at once. Closing the dialog without the confirm button keeps
		// the new value but does not reload the list.
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_all:
					filter1 = FILTER_1_ALL;
					break;
				case R.id.rbtn_new:
					filter1 = FILTER_1_NEW;
					break;
				case R.id.rbtn_hot:
					filter1 = FILTER_1_HOT;
					break;
				case R.id.rbtn_local_good:
					filter1 = FILTER_1_LOCAL_GOODS;
					break;
				default:
					break;
				}
			}
		});
		
		RadioGroup group2 = (RadioGroup) v.findViewById(R.id.rg_group2);
		switch (filter2) {
		case FILTER_2_ALL:
			r = (RadioButton)group2.findViewById(R.id.rrbtn_all);
			r.setChecked(true);
			break;
		case FILTER_2_PROMOTION:
			r = (RadioButton)group2.findViewById(R.id.rrbtn_promotion);
			r.setChecked(true);
			break;
		case FILTER_2_SPECIAL:
			r = (RadioButton)group2.findViewById(R.id.rrbtn_special);
			r.setChecked(true);
			break;
		case FILTER_2_GROUP_ON:
			r = (RadioButton)group2.findViewById(R.id.rrbtn_group_on);
			r.setChecked(true);
			break;
		default:
			break;
		}
		group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rrbtn_all:
					filter2 = FILTER_2_ALL;
					break;
				case R.id.rrbtn_promotion:
					filter2 = FILTER_2_PROMOTION;
					break;
				// The group-on and special ids are matched in a different order than the
				// constants, but each one still maps to its own constant.
				case R.id.rrbtn_group_on:
					filter2 = FILTER_2_GROUP_ON;
					break;
				case R.id.rrbtn_special:
					filter2 = FILTER_2_SPECIAL;
					break;
				default:
					break;
				}
			}
		});
		
		Button btn = (Button) v.findViewById(R.id.btn_sure);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("filter1 = " + filter1 + ", filter2 = " + filter2);
				// Reloads with refresh false, because no pull spinner is showing when the dialog
				// confirms.
				getStoreProducts(false);
				d.dismiss();
			}
		});
		
		
		d.setContentView(v);
		Window w = d.getWindow();
		// Sized to full width and anchored to the bottom, so the dialog opens as a bottom sheet.
		w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		w.setGravity(Gravity.BOTTOM);
		d.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(
				getApplicationContext(),
				System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

		// Update the LastUpdatedLabel
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("\u4e0a\u6b21\u5237\u65b0:" + label);
		// Any exception, for example a null adapter before the first products reply, is swallowed
		// so the refresh still goes ahead.
		try {
			((SellerDetailAdapter)mListView.getAdapter()).setGone();
		} catch (Exception e) {}
		getStoreDetail();
		// The filters must be reset before getStoreProducts, which reads them when it builds its
		// request. A pull refresh therefore always shows the unfiltered list.
		filter1 = FILTER_1_ALL;
		filter2 = FILTER_2_ALL;
		getStoreProducts(true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_shop_icon:
			if(path != null && path.length > 0) {
				Intent galleryIntent = new Intent(this, ImageGalleryActivity.class);
				// Copies the paths into an ArrayList, because the intent extra needs that type.
				// The gallery opens at the first image.
				ArrayList<String> list = new ArrayList<String>();
				for (int i = 0; i < path.length; i++) {
					list.add(path[i]);
				}
				galleryIntent.putStringArrayListExtra("imgPaths", list);
				galleryIntent.putExtra("index", 0);
				galleryIntent.putExtra("name", "\u67e5\u770b\u5546\u54c1\u56fe\u7247");
				startActivity(galleryIntent);
			} else {
				showMessage("\u6ca1\u6709\u56fe\u7247");
			}
			break;
		case R.id.share:
			// Nothing to share until the store detail has loaded.
			if (mStoreVo == null) {
				break;
			}
			Drawable drawable = icon.getDrawable();
			Bitmap b = null;
			if(drawable != null) {
				// Draws the icon at its own size onto an RGB_565 bitmap, scales it to a 100x100
				// thumbnail for the share menu, then frees the full-size copy.
				Bitmap oldB = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.RGB_565);
				Canvas c = new Canvas(oldB);
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				drawable.draw(c);
				b = Bitmap.createScaledBitmap(oldB, 100, 100, true);
				oldB.recycle();
			}
			
			DDdialog.createShareBottomMenu(this, getResources().getText(R.string.app_name).toString()
					, "\u5546\u5bb6:'" + mStoreVo.getName() + "', \u7535\u8bdd:" + mStoreVo.getPhone()
					+ ", \u5730\u5740:" + mStoreVo.getAddress(), "http://www.storefront.example:8888" + mStoreVo.getMainImage()
					, "http://www.storefront.example:8888/diandian2/user!uploadAppByUserAgent.action", b, new DDdialog.ShareCallBack() {
						
						@Override
						public void afterShare() {
							// The share count is recorded only in the callback after a share, not
							// when the menu opens.
							EnshrineUtils.addShareCount(SellerDetail.this, 0, storeID, null);
						}
					});
			break;
		case R.id.ll_make_phone:
			Intent intent = new Intent(Intent.ACTION_DIAL, 
					Uri.parse("tel:" + shopPhone.getText().toString().trim()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent);
			break;
		case R.id.ll_make_barcode:
			if (mStoreVo == null) {
				break;
			}
			// The QR code encodes a download link that carries type=1 and this store's id.
			showQRCodeDialog("http://www.storefront.example:8888/diandian2/user!uploadAppByUserAgent.action?type=1&storeId=" + mStoreVo.getId());
			break;
		case R.id.ll_make_map:
			if (mStoreVo != null) {
				double[] startLocation = SharedPreUtil.getLatLongt(this);
				// 最多尝试三次刷新定位
				for(int i = 0; i < 3; i++) {
					if(startLocation == null) {
						SharedPreUtil.updateLastKnownLoation(this);
						startLocation = SharedPreUtil.getLatLongt(this);
					} else {
						break;
					}
				}
				if(startLocation == null ) {
					DDdialog.getDialog(this, false, null, null
							, "\u63d0\u793a", "\u83b7\u53d6\u60a8\u7684GPS\u4fe1\u606f\u5931\u8d25,\u8bf7\u6253\u5f00\u60a8\u7684\u4f4d\u7f6e\u670d\u52a1\u518d\u91cd\u8bd5\u3002"
							, null);
					// Returning here leaves onClick entirely after the alert, which is equivalent
					// to the break below.
					return ;
				}
				double mLat2 = mStoreVo.getLatitude();
				double mLon2 = mStoreVo.getLongitude();
				// A latitude of zero or less is treated as no usable position, both for the user
				// and for the store, and shows an alert instead of opening the route screen.
				if(startLocation[0] <= 0) {
					DDdialog.getDialog(this, false, null, null
							, "\u63d0\u793a", "\u65e0\u6cd5\u83b7\u53d6\u60a8\u7684gps\u4f4d\u7f6e\uff0c\u65e0\u6cd5\u67e5\u8be2\u7ebf\u8def"
							, null);
					return ;
				}
				if(mLat2 <= 0) {
					DDdialog.getDialog(this, false, null, null
							, "\u63d0\u793a", "\u8be5\u5e97\u94fa\u6ca1gps\u4f4d\u7f6e\uff0c\u65e0\u6cd5\u67e5\u8be2\u7ebf\u8def"
							, null);
					return ;
				}
				intent = new Intent(this, RoutePlanActivity.class);
				intent.putExtra("startLat", startLocation[0]);
				intent.putExtra("startLong", startLocation[1]);
				intent.putExtra("endLat", mLat2);
				intent.putExtra("endLong", mLon2);
				startActivity(intent);
			}
			break;
		case R.id.img_filter:
			showFilterdg();
			break;
		case R.id.chart_view:
			// The true, true arguments make this the login check that may prompt. The order screen
			// opens only when the shared cart for mGeneratedId has at least one item.
			boolean userLogined = checkUserLogin(true, true);
			if(userLogined) {
				ChartCache chart = ChartCache.getInstance(mGeneratedId);
				chart.mBuyType = ChartCache.BuyGoodsType.NORMAL_GOODS;
				List<GoodsVO> list = chart.getGoodsList();
				if(list.size()>0) {
					Intent orderIntent = new Intent(this, ConfirmOrder.class);
					orderIntent.putExtra("generatedId", mGeneratedId);
					startActivity(orderIntent);
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	private void showQRCodeDialog(String content) {
		getLayoutInflater();
		ImageView iamge = new ImageView(this);
		Bitmap bitmap = null;
		try {
			// Encodes a 300x300 QR bitmap. If encoding throws, the bitmap stays null and the
			// dialog shows an empty image view.
			bitmap = DDUtils.encodeAsBitmap(content, BarcodeFormat.QR_CODE, 300, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
		iamge.setImageBitmap(bitmap);
		DDdialog.createBarcodeDialog(this, iamge);
	}
}
