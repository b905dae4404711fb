/*
 * Shows the details of one prize ticket the user owns. onCreate checks login, binds the views and
 * calls inqueryPrizeDetail, which posts the user id, token and prize id and parses the JSON reply
 * into an ExercisePrizeDetailBean. filldata then shows either the QR-code block or the
 * use-condition block, depending on the prize type. Pulling the scroll view down reruns the same
 * query. mExercisePrize holds the last parsed result and is read again when the store row is
 * tapped.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.ExercisePrizeDetailBean;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.view.ExpandableTextView;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

public class ExercisePrizeDetail extends BaseActivity implements View.OnClickListener{
	private TextView help;
	private TextView prize_name;
	private TextView price;
	private TextView deadline;
	private ExpandableTextView notice;
	private TextView used_store;
	private TextView prize_source;
	private TextView prize_number;
	private TextView prize_type;
	private TextView used_num_one_time;
	private TextView least_consumption;
	private TextView restricted_products;
	private TextView other_cashcoupon_used;
	private ImageView icon;
	private View mBarcodeContainer;
	private View mUseConditionContainer;
	private ExercisePrizeDetailBean mExercisePrize;
	/**
	 * Id sent with every query; onCreate overwrites it before any request is made.
	 */
	private int mPrizeId = -1;
	private LinearLayout ll_get_shop;
	private PullToRefreshScrollView mRefreshScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the login check fails the activity finishes without a layout, so initUI and the
		// query never run.
		if(!checkUserLogin(true, true)){
			finish();
		}else{
			// A missing "prizeId" extra gives 0, not the field's initial -1, so 0 is then sent as
			// the ticket id.
			mPrizeId = getIntent().getIntExtra("prizeId", 0);
			setContentView(R.layout.exercise_prize_detail);
			initUI();
			inqueryPrizeDetail(mPrizeId);
		}
	}
	
	/**
	 * Fills the views from a parsed bean and may be called again on every refresh. Type 2 shows
	 * the QR block and hides the conditions, and type 1 does the reverse. Any other type leaves
	 * both containers as the layout set them and only fills the common fields below.
	 */
	protected void filldata(ExercisePrizeDetailBean mExercisePrize) {
		if(mExercisePrize.getType() == 2){ // barcode
			mBarcodeContainer.setVisibility(View.VISIBLE);
			mUseConditionContainer.setVisibility(View.GONE);
			ImageView barcode =  (ImageView)findViewById(R.id.barcode);
			View barcodeInvalidSign = findViewById(R.id.barcode_invalide_sign);
			try {
				// Encodes a URL carrying the prize's id number as a 300x300 QR bitmap. If encoding
				// throws, the trace is printed and the ImageView keeps its previous image.
				Bitmap b = DDUtils.encodeAsBitmap("http://www.server.example:8888/diandian2/user!uploadAppByUserAgent.action?type=3&number="+mExercisePrize.getIdNumber(), BarcodeFormat.QR_CODE, 300, 300);
				barcode.setImageBitmap(b);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("mExercisePrize.getStatus() = "+mExercisePrize.getStatus());
			// Only status 0 hides the invalid mark; every other status value shows it over the
			// code.
			if(mExercisePrize.getStatus() == 0){
				barcodeInvalidSign.setVisibility(View.GONE);
			}else{
				barcodeInvalidSign.setVisibility(View.VISIBLE);
			}
		}else if(mExercisePrize.getType() == 1){ // cash coupon
			mBarcodeContainer.setVisibility(View.GONE);
			mUseConditionContainer.setVisibility(View.VISIBLE);
			used_num_one_time.setText(mExercisePrize.getMaxCount()+"");
			least_consumption.setText(mExercisePrize.getMinMoney()+"");
			restricted_products.setText(mExercisePrize.getGoodsName());
			// The first label is shown only when isSingle is 0; any other value shows the second.
			String s = mExercisePrize.getIsSingle() == 0?"是":"否";
			other_cashcoupon_used.setText(s);
		}
		// The bean's image field is a server-relative path, so it is appended to the fixed host
		// before Picasso loads it cropped to fit the icon.
		Picasso.with(this).load("http://www.server.example:8888"+mExercisePrize.getImage())
		.centerCrop().fit().into(icon);
		prize_name.setText(mExercisePrize.getName());
		price.setText(mExercisePrize.getValue()+"");
		// Shows only the first ten characters of the end time, so the text must be at least that
		// long or substring throws.
		deadline.setText(mExercisePrize.getEndTimeText().substring(0, 10)); //显示日期
		notice.setText(mExercisePrize.getDescription());
		used_store.setText(mExercisePrize.getStoreName());
		prize_source.setText(mExercisePrize.getActivityName());
		prize_number.setText(mExercisePrize.getIdNumber());
		prize_type.setText(mExercisePrize.getTypeName());
		// The store row gets its listener only here, after a bean has been parsed, so onClick can
		// read mExercisePrize without a null check.
		ll_get_shop.setOnClickListener(this);
	}

	private void initUI() {
		mRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scrollview);
		initRefreshView();
		mUseConditionContainer = findViewById(R.id.use_condition_container);
		mBarcodeContainer = findViewById(R.id.barcode_container);
		help = (TextView)findViewById(R.id.help);
		help.setOnClickListener(this);
		prize_name = (TextView)findViewById(R.id.prize_name);
		price = (TextView)findViewById(R.id.price);
		deadline = (TextView)findViewById(R.id.deadline);
		notice = (ExpandableTextView)findViewById(R.id.expand_text_view);
		used_store = (TextView)findViewById(R.id.used_store);
		prize_source = (TextView)findViewById(R.id.prize_source);
		prize_number = (TextView)findViewById(R.id.prize_number);
		prize_type = (TextView)findViewById(R.id.prize_type);
		used_num_one_time = (TextView)findViewById(R.id.used_num_one_time);
		least_consumption = (TextView)findViewById(R.id.least_consumption);
		restricted_products = (TextView)findViewById(R.id.restricted_products);
		other_cashcoupon_used = (TextView)findViewById(R.id.other_cashcoupon_used);
		icon = (ImageView)findViewById(R.id.icon);
		ll_get_shop = (LinearLayout)findViewById(R.id.ll_get_shop);
	}
	
	private void initRefreshView(){
		// Only the pull-down gesture is enabled, and scrolling is locked while it runs, so the
		// empty pull-up callback is never used.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:"+label);
				// A refresh reuses the same prize id; the indicator is stopped by the request's
				// callbacks.
				inqueryPrizeDetail(mPrizeId);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			}
		});
	}
	
	/**
	 * Shows a progress dialog, then posts the user id, token and ticket id. Both callbacks dismiss
	 * the dialog and end the pull-to-refresh animation, so a refresh started by a pull always
	 * finishes whatever the outcome.
	 */
	private void inqueryPrizeDetail(int id) {
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ut.userId", mUserCache.mUser.id);
		httpParms.add("ut.id", id);
		httpParms.add("ut.token", mUserCache.mUser.token);
		mTask.asyncHttpPostTask("https://www.server.example:8888/diandian2/ssl/mobile!getUserTicketInfoById.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			public void onSucceed(Object data) {
				System.out.println(data);
				dialog.dismiss();
				Gson gson = new Gson();
				mExercisePrize = gson.fromJson(data.toString(), ExercisePrizeDetailBean.class);
				// Gson may return null, for example on an empty body; the views then keep their
				// old contents and only a load-failure message appears.
				if(mExercisePrize == null){
					showMessage("加载失败");
				}else{
					filldata(mExercisePrize);
				}
				mRefreshScrollView.onRefreshComplete();
			};
			public void onFailed(int status, String message) {
				dialog.dismiss();
				showMessage(message);
				mRefreshScrollView.onRefreshComplete();
			};
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.help:
			Intent intent = new Intent(this,Help.class);
			startActivity(intent);
			break;
		case R.id.ll_get_shop://适用场所
			intent = new Intent(this,SellerDetail.class);
			// Opens the seller screen for the store the prize can be used at, passed as extra
			// "id".
			intent.putExtra("id", mExercisePrize.getStoreId());
			startActivity(intent);
			break;
		}
	}
}
