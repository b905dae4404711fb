/*
 * Shows the details of one payment record and lets the user act on it. onCreate checks login and
 * the "recordId" extra, then getData posts the user id, token and record id. mRequestListener
 * parses the JSON reply by hand into an OrderRecordBean, stores it in mData, may start a
 * delivery-address request, and calls fillData to fill the rows and pick the action buttons.
 * Pull-to-refresh runs getData again. Action buttons open showInputDialog, whose confirm button
 * calls updateOrderStatus, which reloads through getData on success, so mData and the views are
 * always rebuilt from a fresh server reply.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.lanreno.dd.adapter.OrderRecordGoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.DeliveryAddress;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.bean.OrderRecordBean.DEAL_TYPE;
import com.lanreno.dd.bean.OrderRecordBean.STATUS;
import com.lanreno.dd.bean.OrderRecordMessage;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsumptionRecordDetail extends BaseActivity
{
	/**
	 * Each row view below is a shared row layout with left_text and right_text children; fillData
	 * looks them up on every load instead of caching them.
	 */
	private View mSumView ;
	private View mSeendFreeView ;
	private View mStatusView ;
	private View mDealTypeView ;
	private View mDealNumberView ;
	private View mTimeView ;
	private View mPayView ;
	private View mTicketsSumView ;
	private View mReturnPointsView ;
	private View mSpecialGoodsNumberView ;
	/**
	 * The outer pull-to-refresh scroller; its refresh indicator is cleared by onRefreshComplete in
	 * both outcomes of mRequestListener.
	 */
	private PullToRefreshScrollView mRefreshScrollView ;
	private ExpandListView mGoodsListView ;
	private View mStoreInfo ;
	private LinearLayout mMessageContainer ;
	private View mReciveAddressContainer ;
	private Button mCommentBtn ;
	/**
	 * Holds -1 when the extra is missing; onCreate finishes the activity for any negative value.
	 */
	private int mRecordId ;
	/**
	 * Used only to map the delivery-address reply in queryDeliveryAddress.
	 */
	private Gson mGson = new Gson() ;
	/**
	 * Null until the first successful parse; fillData and every click handler read it, so none of
	 * them may run before mRequestListener assigns it.
	 */
	private OrderRecordBean mData ;
	/**
	 * Created in onCreate before the first getData, because mRequestListener dismisses it without
	 * a null check.
	 */
	private Dialog mProgressDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState) ;
		
    	// The return is needed so a user who is not logged in never gets a layout or a network
    	// request.
    	if ( !checkUserLogin(true, true) ){
    		finish() ;
    		return ;
    	}
    	
		Intent intent = getIntent() ;
		// With a null intent the field keeps its default 0, which passes the check below; a
		// present intent without the extra gives -1, which fails it.
		if ( intent != null ) mRecordId = intent.getIntExtra("recordId", -1) ;

		if ( mRecordId < 0 ){
			showMessage("无效的记录") ;
			finish() ;
			return ;
		}
		
		// Must come before initUI, since every findViewById there needs this layout.
		setContentView(R.layout.consumption_record_detail);
		
		initUI() ;
		
		mProgressDialog = DDdialog.getCancelableProgressDialog(this, true) ;
		
		getData() ;
	}
	/**
	 * Binds the row views and sets up the refresher; must run after setContentView and before
	 * fillData, which uses every field set here.
	 */
	private void initUI()
	{
		mCommentBtn = (Button) findViewById(R.id.comment) ;
		
		mSumView = findViewById(R.id.dr_sum);
		mSeendFreeView = findViewById(R.id.dr_send_free);
		mStatusView = findViewById(R.id.dr_status);
		mDealTypeView = findViewById(R.id.dr_deal_type);
		mDealNumberView = findViewById(R.id.dr_deal_number);
		mTimeView = findViewById(R.id.dr_time);
		mPayView = findViewById(R.id.dr_pay);
		mTicketsSumView = findViewById(R.id.dr_tickets_sum);
		mReturnPointsView = findViewById(R.id.dr_return_points);
		mSpecialGoodsNumberView = findViewById(R.id.dr_special_goods_number) ;
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		// Placed after the scroller is looked up, because initRefreshView calls methods on it.
		initRefreshView() ;
		mGoodsListView = (ExpandListView) findViewById(R.id.dr_goods) ;
		mStoreInfo = findViewById(R.id.dr_store_info) ;
		mMessageContainer = (LinearLayout) findViewById(R.id.dr_message_container) ;
		mReciveAddressContainer = findViewById(R.id.dr_receive_address_container) ;		
	}
	private void initRefreshView()
	{
		// Only a pull from the top triggers a refresh, so the empty pull-up handler is never
		// reached.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Stops the content from scrolling while a reload is running.
		mRefreshScrollView.setScrollingWhileRefreshingEnabled(false) ;
		mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) 
			{
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// The label shows the time of this pull, not the time the reply arrives.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
				getData() ;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
			}
		});
	}
	/**
	 * Sends the record request; the progress dialog is not shown here, and the reply goes to
	 * mRequestListener, which replaces mData and redraws.
	 */
	private void getData()
	{
		AsyncHttpTask task = new AsyncHttpTask(this) ;
		HttpNameValuePairParms params = new HttpNameValuePairParms() ;
		params.add("payRecord.userId", mUserCache.mUser.id) ;
		params.add("payRecord.token", mUserCache.mUser.token) ;
		params.add("payRecord.id", mRecordId) ;
		task.asyncHttpPostTask("https://www.mall-app.example:8888/service/ssl/mobile!getPayRecordDetail.action", params, mRequestListener) ;
	}
	/**
	 * Fills every row from mData and picks which buttons and sections are visible; it runs again
	 * after each reload, so each branch sets visibility in both directions where it matters.
	 */
	private void fillData()
	{
		TextView leftText = (TextView) mSumView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_sum_label) ;
		TextView rightText = (TextView) mSumView.findViewById(R.id.right_text) ;
		// The sum row adds the paid money and the coupon value; for example money 80 and coupon 20
		// show as 100 followed by 元.
		rightText.setText((mData.getMoney() + mData.getCouponValue()) + "元") ;
		
		leftText = (TextView) mSeendFreeView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_send_free_label) ;
		rightText = (TextView) mSeendFreeView.findViewById(R.id.right_text) ;
		rightText.setText(mData.getSendMoney() + "元") ;

		leftText = (TextView) mStatusView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_status_label) ;
		rightText = (TextView) mStatusView.findViewById(R.id.right_text) ;
		rightText.setText(OrderRecordBean.getStatusName(this, mData.getStatus(), 0)) ;
		
		if ( mData.getDealType() == DEAL_TYPE.GROUP_ON && mData.getStatus() == STATUS.RETURN_SUCCESSFUL ){
			
		}
		
		leftText = (TextView) mDealTypeView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_deal_type_label) ;
		rightText = (TextView) mDealTypeView.findViewById(R.id.right_text) ;
		rightText.setText(OrderRecordBean.getTypeName(this, mData.getDealType())) ;
		
		leftText = (TextView) mDealNumberView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_deal_number_label) ;
		rightText = (TextView) mDealNumberView.findViewById(R.id.right_text) ;
		rightText.setText(mData.getDealNumber()) ;
		
		leftText = (TextView) mTimeView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_time_label) ;
		rightText = (TextView) mTimeView.findViewById(R.id.right_text) ;
		rightText.setText(mData.getTime()) ;
		
		leftText = (TextView) mPayView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_pay_label) ;
		rightText = (TextView) mPayView.findViewById(R.id.right_text) ;
		// The pay row shows money alone, so the sum row minus this row equals the coupon row.
		rightText.setText(mData.getMoney() + "元") ;
		
		leftText = (TextView) mTicketsSumView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_tickets_sum_label) ;
		rightText = (TextView) mTicketsSumView.findViewById(R.id.right_text) ;
		rightText.setText(mData.getCouponValue() + "元") ;
		if ( mData.getTicketIds() != null && mData.getTicketIds().length > 0){
			LinearLayout layout = (LinearLayout) mTicketsSumView.findViewById(R.id.right_container) ; 
			TextView t = new TextView(this) ;
			t.setText("查看") ;
		}
		
		leftText = (TextView) mReturnPointsView.findViewById(R.id.left_text) ;
		leftText.setText(R.string.dr_return_points_label) ;
		rightText = (TextView) mReturnPointsView.findViewById(R.id.right_text) ;
		// Concatenating with an empty string turns the integral number into text.
		rightText.setText(mData.getGetIntegral() + "") ;
		// The points row is last by default, so its bottom divider is hidden; the code-row
		// branches below show it again.
		mReturnPointsView.findViewById(R.id.bottom_divider).setVisibility(View.GONE) ;
		
		// Special deals show the store confirm code and a 200 by 200 QR image built from it; if
		// encoding fails, the error is only printed and the image stays empty.
		if ( mData.getDealType() == DEAL_TYPE.SPECIAL ){
			mSpecialGoodsNumberView.setVisibility(View.VISIBLE) ;
			leftText = (TextView) mSpecialGoodsNumberView.findViewById(R.id.left_text) ;
			leftText.setText(R.string.dr_special_goods_number_label) ;
			rightText = (TextView) mSpecialGoodsNumberView.findViewById(R.id.right_text) ;
			// The code row now sits last, so its divider is hidden and the points-row divider
			// comes back.
			mSpecialGoodsNumberView.findViewById(R.id.bottom_divider).setVisibility(View.GONE) ;
			mReturnPointsView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE) ;
			rightText.setText(mData.getStoreConfirmCode()) ;
			ImageView barcodeImage = (ImageView) mSpecialGoodsNumberView.findViewById(R.id.right_barcode) ;
			try {
				Bitmap b = DDUtils.encodeAsBitmap("http://www.mall-app.example:8888/service/user!uploadAppByUserAgent.action?type=4&number=" + mData.getStoreConfirmCode(), BarcodeFormat.QR_CODE, 200, 200) ;
				barcodeImage.setImageBitmap(b) ;
			} catch (Exception e){
				e.printStackTrace() ;
			}
		}
		
		// Same code row and QR image for normal orders already marked sent, or group-on orders
		// marked sent whose status is NOT_SEND; only the type parameter in the encoded text
		// differs from the special-deal branch.
		if ( (mData.getDealType() == DEAL_TYPE.NORAML && mData.getIsSend() == 1)
				|| (mData.getDealType() == DEAL_TYPE.GROUP_ON && mData.getIsSend() == 1 && mData.getStatus() == STATUS.NOT_SEND) ){
			mSpecialGoodsNumberView.setVisibility(View.VISIBLE) ;
			leftText = (TextView) mSpecialGoodsNumberView.findViewById(R.id.left_text) ;
			leftText.setText(R.string.dr_special_goods_number_label) ;
			rightText = (TextView) mSpecialGoodsNumberView.findViewById(R.id.right_text) ;
			mSpecialGoodsNumberView.findViewById(R.id.bottom_divider).setVisibility(View.GONE) ;
			mReturnPointsView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE) ;
			rightText.setText(mData.getStoreConfirmCode()) ;
			ImageView barcodeImage = (ImageView) mSpecialGoodsNumberView.findViewById(R.id.right_barcode) ;
			try {
				Bitmap b = DDUtils.encodeAsBitmap("http://www.mall-app.example:8888/service/user!uploadAppByUserAgent.action?type=6&number=" + mData.getStoreConfirmCode(), BarcodeFormat.QR_CODE, 200, 200) ;
				barcodeImage.setImageBitmap(b) ;
			} catch (Exception e){
				e.printStackTrace() ;
			}
		}
		
		// Face-to-face records replace the goods list with a store card built from the first item,
		// which the parser fills with name, mainImage and address.
		if ( mData.getDealType() == DEAL_TYPE.FACE_TO_FACE ){
			mGoodsListView.setVisibility(View.GONE) ;
			mStoreInfo.setVisibility(View.VISIBLE) ;
			ImageView storeImage = (ImageView) mStoreInfo.findViewById(R.id.dr_store_image) ;
			TextView storeName = (TextView) mStoreInfo.findViewById(R.id.dr_store_name) ;
			TextView storeAddress = (TextView) mStoreInfo.findViewById(R.id.dr_store_address) ;
			
			// With an empty list, the card is shown without content and without a click handler.
			if ( mData.getOrderGoodsList() != null && mData.getOrderGoodsList().size() > 0 ){
				OrderItemBean item = mData.getOrderGoodsList().get(0) ;
				// mainImage is appended to the server host; Picasso resizes it to 200 by 200 and
				// shows the placeholder until it loads.
				Picasso.with(this).load("http://www.mall-app.example:8888" + item.getMainImage()).resize(200, 200).placeholder(R.drawable.dd_default_image).into(storeImage);
				storeName.setText(item.getName()) ;
				storeAddress.setText(item.getAddress()) ;
				// Copied into a final local so the anonymous listener can capture it.
				final int storeId = mData.getStoreId() ;
				mStoreInfo.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(ConsumptionRecordDetail.this, SellerDetail.class) ; 
						intent.putExtra("id", storeId) ;
						ConsumptionRecordDetail.this.startActivity(intent);						
					}
				});
			}
		} else {
			// Every other type hands the whole record to the adapter, which draws the goods parsed
			// into orderGoodsList.
			mGoodsListView.setAdapter(new OrderRecordGoodsAdapter(this, mData)) ;
		}
			
		TextView statusBtn1 = (TextView) mStatusView.findViewById(R.id.right_btn1) ;
		final TextView statusBtn2 = (TextView) mStatusView.findViewById(R.id.right_btn2) ;
		// Both buttons are hidden first, so a reload with a new status never keeps buttons from
		// the previous one.
		statusBtn1.setVisibility(View.GONE) ;
		statusBtn2.setVisibility(View.GONE) ;
		// Switches on the raw status number; any value not listed leaves both buttons hidden.
		switch ( mData.getStatus() )
		{
		case 1:
			statusBtn1.setVisibility(View.VISIBLE) ;
			statusBtn1.setText("申请取消") ;
			statusBtn1.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Confirming the dialog sends status 3 with the typed reason.
					showInputDialog("申请取消", "请输入申请取消的原因", 3);
				}
			});
			
			System.out.println("mData.getIsSendAlert() = " + mData.getIsSendAlert()) ;
			
			// The reminder button appears only when nothing has been sent and no reminder is
			// recorded; for group-on the status must also be NOT_SEND.
			if ( (mData.getDealType() == DEAL_TYPE.NORAML && mData.getIsSend() == 0 && mData.getIsSendAlert() == 0)
					|| (mData.getDealType() == DEAL_TYPE.GROUP_ON && mData.getIsSend() == 0 && mData.getStatus() == STATUS.NOT_SEND && mData.getIsSendAlert() == 0) ){
				statusBtn2.setVisibility(View.VISIBLE) ;
				statusBtn2.setText("提醒发货") ;
				statusBtn2.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// The button hides right after the request starts, whatever the outcome; a
						// later reload shows it again while isSendAlert is still 0.
						alertStore(mData.getPayRecordId()) ;
						statusBtn2.setVisibility(View.GONE) ;
					}
				});
			}
			break ;
		case 2:
			statusBtn1.setVisibility(View.VISIBLE) ;
			statusBtn1.setText("确认收货") ;
			statusBtn1.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Confirming sends status 5 with the typed message.
					showInputDialog("留言", "请输入留言", 5);
				}
			});
			statusBtn2.setVisibility(View.VISIBLE) ;
			statusBtn2.setText("申请退货") ;
			statusBtn2.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Confirming sends status 6 with the typed reason.
					showInputDialog("申请退货", "请输入申请退货的原因", 6);
				}
			});
			break ;
		case 5:
			// Face-to-face records get no return button in this status.
			if ( mData.getDealType() != DEAL_TYPE.FACE_TO_FACE ){
				statusBtn2.setVisibility(View.VISIBLE) ;
				statusBtn2.setText("申请退货") ;
				statusBtn2.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						showInputDialog("申请退货", "请输入申请退货的原因", 6);
					}
				});
			}
			break ;
		case 8:
			statusBtn2.setVisibility(View.VISIBLE) ;
			statusBtn2.setText("支付尾款") ;
			statusBtn2.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent(ConsumptionRecordDetail.this, GroupOnPay.class) ;
					// The whole bean goes as an extra, so OrderRecordBean must be Serializable or
					// Parcelable for this putExtra call to compile.
					intent.putExtra("data", mData) ;
					startActivity(intent);
				}
			});
			break ;
		}
		
		// 列出留言
		if ( mData.getMessages() != null && mData.getMessages().size() > 0 ){
			// Old message views are cleared so a reload does not repeat them.
			mMessageContainer.removeAllViews() ;
			View messageItemView ;
			TextView messageTv, timeTv ;
			for (OrderRecordMessage m : mData.getMessages())
			{
				messageItemView = LayoutInflater.from(this).inflate(R.layout.order_record_detail_message_item, null) ;
				// These five message statuses get the store-side background; every other status
				// gets the user-side one.
				if ( m.getPayStatus() == STATUS.SENT || m.getPayStatus() == STATUS.ORDER_CANCELED || m.getPayStatus() == STATUS.RETURN_SUCCESSFUL || m.getPayStatus() == STATUS.USER_REQUEST_RETURN_REJECTED || m.getPayStatus() == STATUS.FACE_TO_FACE_CREATE ){
					messageItemView.setBackgroundResource(R.drawable.order_message_store_bg) ;
				} else messageItemView.setBackgroundResource(R.drawable.order_message_user_bg) ;
				messageTv = (TextView) messageItemView.findViewById(R.id.message_text) ;
				timeTv = (TextView) messageItemView.findViewById(R.id.message_time) ;
				// The dr_message format string gets the status name and description, and the
				// result is parsed as HTML.
				messageTv.setText(Html.fromHtml(getString(R.string.dr_message, OrderRecordBean.getStatusMessageName(this, m.getPayStatus()), m.getStatusDesc()))) ;
				timeTv.setText(m.getTypeTime()) ;
				mMessageContainer.addView(messageItemView) ;
			}
		}
		
		// Commenting is enabled only for these statuses; the already-commented flag is checked at
		// click time instead.
		if ( mData.getStatus() == STATUS.USER_CONFIRMED || mData.getStatus() == STATUS.USER_REQUEST_RETURN || mData.getStatus() == STATUS.RETURN_SUCCESSFUL || mData.getStatus() == STATUS.GROUP_ON_BALANCE_PAY_SUCCESSFUL || mData.getStatus() == STATUS.USER_REQUEST_RETURN_REJECTED ){
			mCommentBtn.setEnabled(true) ;
			mCommentBtn.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					MLog.e("是否评论过：mData.isComment()" + mData.isComment());
					// Repeat comments are refused using the flag from the latest load.
					if ( mData.isComment() ) showMessage("您已经评论过了，不能重复评论") ;
					else {
						Intent intent = new Intent(ConsumptionRecordDetail.this, Comment.class) ;
						// Sends the id from the launch intent, not the payRecordId from the reply.
						intent.putExtra("payRecordId", mRecordId) ;
						startActivity(intent);
					}
				}
			});
		} else {
			mCommentBtn.setEnabled(false) ;
		}
	}
	/**
	 * Shared by every getData call, whether from onCreate or a pull.
	 */
	private AsyncHttpTask.HttpGsonResponseListener mRequestListener = new AsyncHttpTask.HttpGsonResponseListener() {
		
		@Override
		public void onSucceed(Object data) 
		{
			try
			{
				// Dismissed first, so the dialog closes even if parsing below throws.
				mProgressDialog.dismiss() ;
				System.out.println(data.toString());
				// Each getter throws when a key is missing or has the wrong type; the catch then
				// shows a failure message, and mData keeps its previous value because it is
				// assigned only at the end.
				JSONObject json = new JSONObject(data.toString()) ;
				
				OrderRecordBean c = new OrderRecordBean() ;
				c.setPayRecordId(json.getInt("payRecordId")) ;
				c.setDealType(json.getInt("dealType")) ;
				c.setDealNumber(json.getString("dealNumber")) ;
				c.setTime(json.getString("time")) ;
				c.setMoney(json.getDouble("money")) ;
				c.setStatus(json.getInt("status")) ;
				c.setGetIntegral(json.getDouble("getIntegral")) ;
				c.setBuyerName(json.getString("buyerName")) ;
				c.setBuyerPhone(json.getString("buyerPhone")) ;
				c.setBuyerHeader(json.getString("buyerHeader")) ;
				c.setPayValue(json.getDouble("payValue")) ;
				c.setCouponValue(json.getDouble("couponValue")) ;
				c.setBeforeStatus(json.getInt("beforeStatus")) ;
				c.setStoreConfirmCode(json.getString("storeConfirmCode")) ;
				c.setStoreConfirmed(json.getBoolean("storeConfirmed")) ;
				c.setStoreId(json.getInt("storeId")) ;
				
				c.setComment(json.getBoolean("isComment")) ;
				c.setIsSend(json.getInt("isSend")) ;
				c.setSendMoney(json.getDouble("sendMoney")) ;
				c.setStoreName(json.getString("storeName")) ;
				c.setIsSendAlert(json.getInt("isSendAlert")) ;
				
				// The list is attached before it is filled; the branches below add to it by
				// reference.
				List<OrderItemBean> orderGoodsList = new ArrayList<OrderItemBean>() ;
				c.setOrderGoodsList(orderGoodsList) ;
				
				// The shape of "data" depends on the deal type: an array of goods for normal
				// orders, a single object for the other types. Any other type leaves the list
				// empty.
				if ( c.getDealType() == DEAL_TYPE.NORAML )
				{
					JSONArray goodsArray = json.getJSONArray("data") ;
					int size = goodsArray.length();
					JSONObject goodsJson = null; 
					OrderItemBean o ;
					for ( int j = 0 ; j < size ; j ++ )
					{
						goodsJson = (JSONObject) goodsArray.get(j);
						o = new OrderItemBean() ;
						o.setGoodsId(goodsJson.getInt("goodsId")) ;
						o.setGoodsName(goodsJson.getString("goodsName")) ;
						o.setGoodsMainImg(goodsJson.getString("goodsMainImg")) ;
						o.setPrice(goodsJson.getDouble("price")) ;
						o.setGoodsPrice(goodsJson.getDouble("goodsPrice")) ;
						o.setCount(goodsJson.getInt("count")) ;
						orderGoodsList.add(o) ;
					}
				} else if ( c.getDealType() == DEAL_TYPE.SPECIAL )
				{
					JSONObject specailJson = json.getJSONObject("data") ;
					OrderItemBean o = new OrderItemBean() ;
					o.setId(specailJson.getInt("id")) ;
					o.setGoodsName(specailJson.getString("goodsName")) ;
					o.setGoodsMainImg(specailJson.getString("goodsMainImg")) ;
					o.setPrice(specailJson.getDouble("price")) ;
					orderGoodsList.add(o) ;
				} else if ( c.getDealType() == DEAL_TYPE.GROUP_ON )
				{
					OrderItemBean o = new OrderItemBean() ;
					JSONObject grouonJson = json.getJSONObject("data") ;
					o.setId(grouonJson.getInt("id")) ;
					o.setGoodsName(grouonJson.getString("goodsName")) ;
					o.setGoodsMainImg(grouonJson.getString("goodsMainImg")) ;
					o.setDeposit(grouonJson.getDouble("deposit")) ;
					o.setNowPrice(grouonJson.getDouble("nowPrice")) ;
					o.setCount(grouonJson.getInt("count")) ;
					orderGoodsList.add(o) ;
				} else if ( c.getDealType() == DEAL_TYPE.FACE_TO_FACE ){
					OrderItemBean o = new OrderItemBean() ;
					JSONObject ftfJson = json.getJSONObject("data") ;
					o.setName(ftfJson.getString("name")) ;
					o.setMainImage(ftfJson.getString("mainImage")) ;
					o.setAddress(ftfJson.getString("address")) ;
					orderGoodsList.add(o) ;
				}
				// The message list on the new bean is set only when the array has entries;
				// otherwise it stays at whatever the bean starts with.
				JSONArray messageJsonArray = json.getJSONArray("messages") ;
				JSONObject msgJson ;
				if ( messageJsonArray != null && messageJsonArray.length() > 0 )
				{
					int size = messageJsonArray.length() ;
					ArrayList<OrderRecordMessage> ml = new ArrayList<OrderRecordMessage>() ;
					OrderRecordMessage orm ;
					for ( int i = 0 ; i < size ; i ++ ){
						msgJson = (JSONObject) messageJsonArray.get(i) ;
						orm = new OrderRecordMessage() ;
						orm.setPayStatus(msgJson.getInt("payStatus")) ;
						orm.setStatusDesc(msgJson.getString("statusDesc")) ;
						orm.setTypeTime(msgJson.getString("typeTime")) ;
						ml.add(orm) ;
					}
					c.setMessages(ml) ;
				}
				// Assigned only after every field parsed, so fillData and the click handlers never
				// see a half-built record.
				mData = c ;
				
				// isSend 为 0 且交易类型不是 2、3 时获取收货地址
				if ( mData.getIsSend() == 0 && mData.getDealType() != DEAL_TYPE.FACE_TO_FACE && mData.getDealType() != DEAL_TYPE.SPECIAL ){
					// Reads the user id from the UserCache singleton rather than the mUserCache
					// field used elsewhere.
					queryDeliveryAddress(UserCache.getInstance(ConsumptionRecordDetail.this).mUser.id) ;
				}
				
				// Runs without waiting for the address reply; fillAddress fills its own container
				// later.
				fillData() ;
				mRefreshScrollView.onRefreshComplete() ;
			} catch (Exception e)
			{
				e.printStackTrace() ;
				showMessage("获取失败") ;
			}
		}
		
		@Override
		public void onFailed(int status, String message) 
		{
			// Dismisses the dialog and ends the pull animation, then shows the server's message;
			// mData and the views stay as they were.
			mProgressDialog.dismiss() ;
			mRefreshScrollView.onRefreshComplete() ;
			showMessage(message) ;
		}
	} ;
	
	/**
	 * Posts only the user id; Gson maps the reply straight into a DeliveryAddress.
	 */
	private void queryDeliveryAddress(int userId)
	{
		AsyncHttpTask mTask = new AsyncHttpTask(this) ;
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms() ;
		httpParms.add("ura.userId", userId) ;
		
		mTask.asyncHttpPostTask("https://www.mall-app.example:8888/service/ssl/mobile!getReciveAddress.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) 
			{
				DeliveryAddress address = mGson.fromJson(data.toString(), DeliveryAddress.class) ;
				fillAddress(address) ;
			}

			@Override
			public void onFailed(int status, String message) {
				// A failed request still shows the address container, with every value blank.
				fillAddress(null) ;
			}
		}) ;
	}
	
	/**
	 * Makes the container visible and always sets the four labels; a null address leaves each
	 * value empty.
	 */
	private void fillAddress(DeliveryAddress address)
	{
		mReciveAddressContainer.setVisibility(View.VISIBLE) ;
		TextView t ;
		View v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_name) ;
		t = (TextView) v.findViewById(R.id.left_text) ;
		t.setText("收货人姓名:") ;
		t = (TextView) v.findViewById(R.id.right_text) ;
		t.setText(address == null ? "" : address.getName()) ;
		
		v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_phone) ;
		t = (TextView) v.findViewById(R.id.left_text) ;
		t.setText("收货人电话:") ;
		t = (TextView) v.findViewById(R.id.right_text) ;
		t.setText(address == null ? "" : address.getPhone()) ;
		
		v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_address) ;
		t = (TextView) v.findViewById(R.id.left_text) ;
		t.setText("收货人地址:") ;
		t = (TextView) v.findViewById(R.id.right_text) ;
		t.setText(address == null ? "" : address.getAddress()) ;
		
		v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_post) ;
		t = (TextView) v.findViewById(R.id.left_text) ;
		t.setText("收货人地址邮编:") ;
		t = (TextView) v.findViewById(R.id.right_text) ;
		t.setText(address == null ? "" : address.getPostCode()) ;
	}
	
	/**
	 * Sends the new status and text, with store id and record id taken from mData, so it needs a
	 * loaded record. Both outcomes close the progress and input dialogs; only success reloads.
	 */
	private void updateOrderStatus(final int status, final String comments, final Dialog ad) 
	{
		mProgressDialog.show() ;
		AsyncHttpTask task = new AsyncHttpTask(this) ;
		HttpNameValuePairParms params = new HttpNameValuePairParms() ;
		params.add("payRecord.userId", mUserCache.mUser.id) ;
		params.add("payRecord.token", mUserCache.mUser.token) ;
		params.add("payRecord.storeId", mData.getStoreId()) ;
		params.add("payRecord.id", mData.getPayRecordId()) ;
		params.add("payRecord.status", status) ;
		params.add("payRecord.statusDesc", comments) ;
		
		task.asyncHttpPostTask("https://www.mall-app.example:8888/service/ssl//mobile!updatePaymentRecord.action", params, new AsyncHttpTask.HttpGsonResponseListener() 
		{
			@Override
			public void onSucceed(Object data) 
			{
				// The reload redraws the buttons for the new status once its own reply arrives.
				getData() ;
				mProgressDialog.dismiss() ;
				if ( ad != null ) ad.dismiss() ;
			}
			
			@Override
			public void onFailed(int status, String message)
			{
				showMessage(message) ;
				mProgressDialog.dismiss() ;
				if ( ad != null ) ad.dismiss() ;
			}
		}) ;
	}
	
	/**
	 * 显示输入对话框
	 */
	private void showInputDialog(String title, String hintText, final int status)
	{
		// The status passed in is captured for the confirm button, which forwards it to
		// updateOrderStatus.
		final Dialog ad = new Dialog(this, R.style.ddDialogTheme);   
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View v =  inflater.inflate(R.layout.dialog_order_input_layout, null);  
        ad.setContentView(v) ;
        
        final EditText editText = (EditText) v.findViewById(R.id.dlg_edit) ;
        editText.setHint(hintText) ;

        TextView titleText = (TextView) v.findViewById(R.id.dlg_title) ;
        titleText.setText(title) ;
      
        final Button b1 = (Button) v.findViewById(R.id.dlg_btn_1) ;
        final Button b2 = (Button) v.findViewById(R.id.dlg_btn_2) ;
        b1.setText("取消") ;
        b2.setText("确定") ;
        b1.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Cancel only closes the dialog and sends nothing.
				ad.dismiss() ;
			}
        }) ;
        
        b2.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// The text is sent as typed, even when empty; the dialog stays open until the
				// request finishes.
				updateOrderStatus(status, editText.getText().toString(), ad) ;
			}
		}) ;
        
        getWindowManager().getDefaultDisplay().getHeight();  
        int w = getWindowManager().getDefaultDisplay().getWidth();  
        Window window = ad.getWindow();  
        // The width is 80 percent of the display; for example, 1080 pixels gives 1080 - 216 = 864.
        window.setLayout((int)(w - w*0.2), LayoutParams.WRAP_CONTENT) ;  
        window.setGravity(Gravity.CENTER) ;
        
        ad.show() ;  
	}
	
	/**
	 * Asks the server to remind the store about shipping; only success shows a message, and a
	 * failure is ignored.
	 */
	private void alertStore(int recordId)
	{
		AsyncHttpTask task = new AsyncHttpTask(this) ;
		HttpNameValuePairParms params = new HttpNameValuePairParms() ;
		params.add("payRecord.userId", mUserCache.mUser.id) ;
		params.add("payRecord.token", mUserCache.mUser.token) ;
		params.add("payRecord.id", recordId) ;
		task.asyncHttpPostTask("https://www.mall-app.example:8888/service/ssl/mobile!getSendAlert.action", params, new AsyncHttpTask.HttpGsonResponseListener() 
		{
			@Override
			public void onSucceed(Object data) 
			{
				showMessage("已通知商家发货") ;
			}

			@Override
			public void onFailed(int status, String message) {
			}
		}) ;
	}
}
