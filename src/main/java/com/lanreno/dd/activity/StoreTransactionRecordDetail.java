/*
 * Shows the details of one store payment record and lets the store act on it. onCreate reads the
 * record id, binds the views and calls getData; mRequestListener parses the POST response into an
 * OrderRecordBean kept in mData, and fillData writes every row, the goods list, the status buttons
 * and the message history from it. For some unshipped records a second request fetches the buyer's
 * delivery address, which fillAddress shows whenever that reply arrives. Status buttons open
 * showInputDialog, whose confirm calls updateOrderStatus, and a successful update calls getData
 * again so the whole screen reloads from the server.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.OrderRecordGoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.DeliveryAddress;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.bean.OrderRecordBean.DEAL_TYPE;
import com.lanreno.dd.bean.OrderRecordBean.STATUS;
import com.lanreno.dd.bean.OrderRecordMessage;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreTransactionRecordDetail extends BaseActivity implements OnClickListener{
	/**
	 * Taken from the "recordId" intent extra; it stays -1 when the extra is missing, which makes
	 * onCreate close the screen.
	 */
	private int mRecordId;//订单记录id
	/**
	 * Used only to turn the delivery address reply into a DeliveryAddress; the record itself is
	 * parsed by hand with org.json.
	 */
	private Gson mGson = new Gson();
	private PullToRefreshScrollView mRefreshScrollView;
	/**
	 * Each row view below is a layout holding left_text (label) and right_text (value) children,
	 * and fillData fills both on every load.
	 */
	private View mSumView;//合计
	private View mSeendFreeView;//运费
	private View mStatusView;//订单状态
	private View mDealTypeView;//交易类型
	private View mDealNumberView;//交易编号
	private View mTimeView;//时间
	private View mPayView;//实付款
	private View mTicketsSumView;//优惠券
	private View mReturnPointsView;//返还点点分
	private  View mSpecialGoodsNumberView;//特价商品验证号
	private Dialog mProgressDialog;
	/**
	 * Latest successfully parsed record, null until the first reply is parsed; fillData, the
	 * status button listeners and updateOrderStatus all read it.
	 */
	private OrderRecordBean mData;
	private ExpandListView mGoodsListView;
	private LinearLayout mMessageContainer;
	private View mGoodsDivider;
	private ImageView mUserHeaderIv;
	private TextView mUserNameTv;
	private TextView mUserPhoneTv;
	/**
	 * Shown only by fillAddress, so it appears only for records that trigger the address query.
	 */
	private View mReciveAddressContainer;
	/**
	 * Leaves before any layout work if checkUserLogin fails or the id is negative. initUI must run
	 * before getData, and the progress dialog must exist before it, because the response callbacks
	 * use the views and dismiss that dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!checkUserLogin(true, true)) {
			finish();
			return;
		}
		Intent i = getIntent();
		if(i!=null) {
			mRecordId = i.getIntExtra("recordId", -1);
		}
		if(mRecordId<0) {
			showMessage("无效的记录");
			finish();
			return;
		}
		setContentView(R.layout.store_transaction_record_detail);
		initUI();
		mProgressDialog = DDdialog.getCancelableProgressDialog(this, true);
		getData();
	}
	/**
	 * Binds every view that fillData and fillAddress later write into; it has to run after
	 * setContentView or findViewById finds nothing.
	 */
	private void initUI() {
		mUserNameTv=(TextView)findViewById(R.id.dr_user_name);
		mUserPhoneTv=(TextView)findViewById(R.id.dr_user_phone);
		mUserHeaderIv=(ImageView)findViewById(R.id.dr_user_header);
		mSumView  = findViewById(R.id.dr_sum);
		mSeendFreeView = findViewById(R.id.dr_send_free);
		mStatusView = findViewById(R.id.dr_status);
		mDealTypeView = findViewById(R.id.dr_deal_type);
		mDealNumberView = findViewById(R.id.dr_deal_number);
		mTimeView= findViewById(R.id.dr_time);
		mPayView= findViewById(R.id.dr_pay);
		mTicketsSumView = findViewById(R.id.dr_tickets_sum);
		mReturnPointsView  = findViewById(R.id.dr_return_points);
		mSpecialGoodsNumberView=findViewById(R.id.dr_special_goods_number);
		mRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.scrollview);
		initRefreshView();
		mGoodsListView = (ExpandListView) findViewById(R.id.dr_goods);
		mGoodsDivider  = findViewById(R.id.dr_goods_divider);
		mMessageContainer = (LinearLayout) findViewById(R.id.dr_message_container);
		mReciveAddressContainer = findViewById(R.id.dr_receive_address_container);
	}
	@Override
	protected void onResume() {
	
		super.onResume();
	}
	/**
	 * With PULL_FROM_START only the pull-down callback fires, so onPullUpToRefresh stays empty.
	 * Scrolling is blocked while refreshing, and each pull stamps the current time as the
	 * last-updated label before reloading.
	 */
	private void initRefreshView() {
		mRefreshScrollView.setMode(Mode.PULL_FROM_START);
		mRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
		mRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新:" + label);
				getData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
		});
	}
	/**
	 * Posts the logged-in user's id and token with the record id. It runs on create, on every
	 * pull-down and after each successful status update; the reply always goes to
	 * mRequestListener.
	 */
	private void getData(){
		AsyncHttpTask task = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("payRecord.userId", mUserCache.mUser.id);
		params.add("payRecord.token", mUserCache.mUser.token);
		params.add("payRecord.id", mRecordId);
		task.asyncHttpPostTask("https://www.shop.example:8888/diandian2/ssl/mobile!getPaymentRecordDetail.action", params, mRequestListener);
	}
	/**
	 * Builds a fresh OrderRecordBean field by field from the reply's text. Any missing key throws
	 * JSONException into the catch, so mData keeps its previous value and nothing after the
	 * failing line runs.
	 */
	private HttpGsonResponseListener mRequestListener = new HttpGsonResponseListener() {
		@Override
		public void onSucceed(Object data) {
			try{
				//加载数据
				System.out.println(data.toString());
				JSONObject json = new JSONObject(data.toString());
				OrderRecordBean record = new OrderRecordBean();
				record.setPayRecordId(json.getInt("payRecordId"));
				record.setDealType(json.getInt("dealType"));
				record.setDealNumber(json.getString("dealNumber"));
				record.setTime(json.getString("time"));
				record.setMoney(json.getDouble("money"));
				record.setStatus(json.getInt("status"));
				record.setGetIntegral(json.getDouble("getIntegral"));
				
				//买家信息
				record.setBuyerName(json.getString("buyerName"));
				record.setBuyerPhone(json.getString("buyerPhone"));
				record.setBuyerHeader(json.getString("buyerHeader"));
				record.setPayValue(json.getDouble("payValue"));
				record.setCouponValue(json.getDouble("couponValue"));

				record.setBeforeStatus(json.getInt("beforeStatus"));
				record.setStoreConfirmCode(json.getString("storeConfirmCode"));
				record.setStoreConfirmed(json.getBoolean("storeConfirmed"));
				record.setStoreId(json.getInt("storeId"));
				record.setSendMoney(json.getDouble("sendMoney"));
                record.setIsSend(json.getInt("isSend"));
                record.setUserId(json.getInt("userId"));
				// The list is attached to the record before it is filled, so types with no branch
				// below, such as face-to-face, end up with an empty goods list.
				List<OrderItemBean> orderGoodsList = new ArrayList<OrderItemBean>();
				record.setOrderGoodsList(orderGoodsList);
				// The shape of "data" depends on the deal type: an array of goods for normal
				// orders, a single object for special and group-buy records.
				if(record.getDealType()==DEAL_TYPE.NORAML) {//订单
					JSONArray mGoodsItemList = json.getJSONArray("data");

					int itemCount = mGoodsItemList.length();
					for(int i=0;i<itemCount;i++) {
						JSONObject goodsjson = (JSONObject) mGoodsItemList.get(i);
						OrderItemBean item = new OrderItemBean();
						item.setGoodsId(goodsjson.getInt("goodsId"));
						item.setGoodsName(goodsjson.getString("goodsName"));
						item.setGoodsMainImg(goodsjson.getString("goodsMainImg"));
						item.setPrice(goodsjson.getDouble("price"));
						item.setGoodsPrice(goodsjson.getDouble("goodsPrice"));
						item.setCount(goodsjson.getInt("count"));
						orderGoodsList.add(item);
					}
				} else if(record.getDealType()==DEAL_TYPE.SPECIAL) {//特价商品
					JSONObject specailJson = json.getJSONObject("data");
					OrderItemBean item = new OrderItemBean();
					item.setId(specailJson.getInt("id"));
					item.setGoodsName(specailJson.getString("goodsName"));
					item.setGoodsMainImg(specailJson.getString("goodsMainImg"));
					item.setPrice(specailJson.getDouble("price"));
					orderGoodsList.add(item);
				}else if(record.getDealType()==DEAL_TYPE.GROUP_ON) {//团购
					OrderItemBean item = new OrderItemBean();
					JSONObject grouonJson = json.getJSONObject("data");
					item.setId(grouonJson.getInt("id"));
					item.setGoodsName(grouonJson.getString("goodsName"));
					item.setGoodsMainImg(grouonJson.getString("goodsMainImg"));
					item.setDeposit(grouonJson.getDouble("deposit"));
					item.setNowPrice(grouonJson.getDouble("nowPrice"));
					item.setCount(grouonJson.getInt("count"));
					orderGoodsList.add(item);
				}
				// When the array is empty, setMessages is never called and the record keeps
				// whatever its default messages value is.
				JSONArray mMessageItemList = json.getJSONArray("messages");
				if(mMessageItemList!=null && mMessageItemList.length()>0) {
					int size = mMessageItemList.length();
					ArrayList<OrderRecordMessage> messages = new ArrayList<OrderRecordMessage>();
					for(int i =0;i<size;i++){
						JSONObject messagejson = (JSONObject) mMessageItemList.get(i);
						OrderRecordMessage message = new OrderRecordMessage();
						message.setPayStatus(messagejson.getInt("payStatus"));
						message.setStatusDesc(messagejson.getString("statusDesc"));
						message.setTypeTime(messagejson.getString("typeTime"));
						messages.add(message);
					}
					record.setMessages(messages);
				}
				// Stored before the address query and fillData, because both read mData.
				mData = record;
                // The address query runs only for unshipped records whose type is neither
                // face-to-face nor special. Its reply arrives later and fills its own container,
                // independent of fillData.
                if (mData.getIsSend() == 0 && mData.getDealType() != DEAL_TYPE.FACE_TO_FACE && mData.getDealType() != DEAL_TYPE.SPECIAL) {//获取收货信息
                    queryDeliveryAddress(mData.getUserId());
                }
				fillData();
				// Refresh completion and dialog dismissal sit after fillData, so they are reached
				// only when parsing and filling finished without an exception.
				mRefreshScrollView.onRefreshComplete();
				mProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed(int status, String message) {
			mProgressDialog.dismiss();
			mRefreshScrollView.onRefreshComplete();
			showMessage(message);
		}
	};
    /**
     * Asks for the delivery address of the buyer's user id. On failure fillAddress still runs with
     * null, so the container is shown with empty values.
     */
    private void queryDeliveryAddress(int userId) {//获取收货人的信息
        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("ura.userId", userId);
        mTask.asyncHttpPostTask("https://www.shop.example:8888/diandian2/ssl/mobile!getReciveAddress.action",
                httpParms, new HttpGsonResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        DeliveryAddress address = mGson.fromJson(data.toString(), DeliveryAddress.class);
                        fillAddress(address);
                    }

                    @Override
                    public void onFailed(int status, String message) {
                        fillAddress(null);
                    }
                });
    }
	/**
	 * Rewrites the whole screen from mData. It runs after every successful load, so each view
	 * state it sets, such as the buttons' visibility, is reset here rather than assumed.
	 */
	private void fillData() {
		//用户信息
		mUserNameTv.setText(mData.getBuyerName());
		mUserPhoneTv.setText(mData.getBuyerPhone());
		Picasso.with(this).load("http://www.shop.example:8888"+mData.getBuyerHeader()).resize(100, 100).placeholder(R.drawable.portait).into(mUserHeaderIv);
		((TextView) mSumView.findViewById(R.id.left_text)).setText(R.string.dr_sum_label);
		TextView rightText = (TextView) mSumView.findViewById(R.id.right_text);
		// The numbers are added before the string is joined, so money 90.0 and coupon 10.0 show as
		// "100.0元". This sum row is what was paid plus the coupon.
		rightText.setText(mData.getMoney()+mData.getCouponValue()+"元");
		
		((TextView) mSeendFreeView.findViewById(R.id.left_text)).setText(R.string.dr_send_free_label);
		rightText = (TextView) mSeendFreeView.findViewById(R.id.right_text);
		rightText.setText(mData.getSendMoney()+"元");
		
		((TextView) mStatusView.findViewById(R.id.left_text)).setText(R.string.dr_status_label);
		rightText = (TextView) mStatusView.findViewById(R.id.right_text);
		rightText.setText(OrderRecordBean.getStatusName(this, mData.getStatus(),1));
		
		((TextView) mDealTypeView.findViewById(R.id.left_text)).setText(R.string.dr_deal_type_label);
		rightText = (TextView) mDealTypeView.findViewById(R.id.right_text);
		rightText.setText(OrderRecordBean.getTypeName(this, mData.getDealType()));
		
		((TextView) mDealNumberView.findViewById(R.id.left_text)).setText(R.string.dr_deal_number_label);
		rightText = (TextView) mDealNumberView.findViewById(R.id.right_text);
		rightText.setText(mData.getDealNumber());
		
		((TextView) mTimeView.findViewById(R.id.left_text)).setText(R.string.dr_time_label);
		rightText = (TextView) mTimeView.findViewById(R.id.right_text);
		rightText.setText(mData.getTime());
		
		((TextView) mPayView.findViewById(R.id.left_text)).setText(R.string.dr_pay_label);
		rightText = (TextView) mPayView.findViewById(R.id.right_text);
		// The pay row is money alone, so with the same numbers it shows "90.0元" while the coupon
		// row shows "10.0元".
		rightText.setText(mData.getMoney()+"元");
		
		((TextView) mTicketsSumView.findViewById(R.id.left_text)).setText(R.string.dr_tickets_sum_label);
		rightText = (TextView) mTicketsSumView.findViewById(R.id.right_text);
		rightText.setText(mData.getCouponValue()+"元");
		
		((TextView) mReturnPointsView.findViewById(R.id.left_text)).setText(R.string.dr_return_points_label);
		rightText = (TextView) mReturnPointsView.findViewById(R.id.right_text);
		// The empty-string prefix turns the double into text, e.g. 12.0 becomes "12.0".
		rightText.setText(""+mData.getGetIntegral());
		
		((TextView) mSpecialGoodsNumberView.findViewById(R.id.left_text)).setText(R.string.dr_special_goods_number_label);
		rightText = (TextView) mSpecialGoodsNumberView.findViewById(R.id.right_text);
		// The special-goods row is filled for every deal type, showing the store confirm code once
		// confirmed and the not-redeemed text otherwise; only the special branch below sets it
		// visible.
		mSpecialGoodsNumberView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
		if(mData.isStoreConfirmed()) {
			rightText.setText(mData.getStoreConfirmCode());
		}else {
			rightText.setText("未兑换");
		}
		mReturnPointsView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
		// For special records the return-points divider is turned back on, because the
		// special-goods row now follows it as the last row.
		if(mData.getDealType()==DEAL_TYPE.SPECIAL) {
			mSpecialGoodsNumberView.setVisibility(View.VISIBLE);
			((TextView) mSpecialGoodsNumberView.findViewById(R.id.left_text)).setText(R.string.dr_special_goods_number_label);
			rightText = (TextView) mSpecialGoodsNumberView.findViewById(R.id.right_text);
			mSpecialGoodsNumberView.findViewById(R.id.bottom_divider).setVisibility(View.GONE);
			mReturnPointsView.findViewById(R.id.bottom_divider).setVisibility(View.VISIBLE);
			if(mData.isStoreConfirmed()) {
				rightText.setText(mData.getStoreConfirmCode());
			}else {
				rightText.setText("未兑换");
			}
		}
		//填充商品
		if(mData.getDealType()==DEAL_TYPE.FACE_TO_FACE) {//该类型不显示商品
			mGoodsDivider.setVisibility(View.GONE);
		}else {//加载商品列表
			mGoodsListView.setAdapter(new OrderRecordGoodsAdapter(this, mData));
		}
		//初始化按钮
		final TextView statusBtn1 = (TextView) mStatusView.findViewById(R.id.right_btn1);
		final TextView statusBtn2 = (TextView) mStatusView.findViewById(R.id.right_btn2);
		statusBtn1.setVisibility(View.GONE);
		statusBtn2.setVisibility(View.GONE);
		// The third argument given to showInputDialog becomes the payRecord.status sent by
		// updateOrderStatus once the store confirms.
		switch (mData.getStatus()) {
		case 1:
	        // Status 1 offers the ship and cancel actions only while isSend is 0; once shipped, no
	        // buttons are shown.
	        if(mData.getIsSend()==0){//未发货时可以发货
            	//发货
            	statusBtn1.setVisibility(View.VISIBLE);
				statusBtn1.setText("发货");
				statusBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInputDialog("发货", "请输入发货信息，例如快递号等", 2);
					}
				});
				//取消订单
				statusBtn2.setVisibility(View.VISIBLE);
				statusBtn2.setText("取消订单");
				statusBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showInputDialog("取消订单", "请输入取消的原因", 4);
					}
				});
            };
            break;
		case 2:
			//取消订单
			statusBtn2.setVisibility(View.VISIBLE);
			statusBtn2.setText("取消订单");
			statusBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog("取消订单", "请输入取消的原因", 4);
				}
			});
			break;
		case 3:
			//发货
			statusBtn1.setVisibility(View.VISIBLE);
			statusBtn1.setText("发货");
			statusBtn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog("发货", "请输入发货信息，例如快递号等",2);
				}
			});
			
			//取消订单
			statusBtn2.setVisibility(View.VISIBLE);
			// In status 3 the second button is labelled as agreeing to a cancel, yet it sends the
			// same value 4 as the plain cancel button.
			statusBtn2.setText("同意取消");
			statusBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog("取消订单", "请输入取消的原因",4);
				}
			});
			break;
		case 5:
            // Status 5 gets a cancel button only for face-to-face records; other deal types show
            // none.
            if (mData.getDealType() == DEAL_TYPE.FACE_TO_FACE) {
                //取消订单
                statusBtn2.setVisibility(View.VISIBLE);
                statusBtn2.setText("取消订单");
                statusBtn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputDialog("取消订单", "请输入取消的原因", 4);
                    }
                });
            }
            break;
		case 6:
			//同意退货
			statusBtn1.setVisibility(View.VISIBLE);
			statusBtn1.setText("同意退货");
			statusBtn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showInputDialog("留言", "请输入留言", 7);
				}
			});
			statusBtn2.setVisibility(View.VISIBLE);
			statusBtn2.setText("不同意退货");
			statusBtn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rejecting a return sends the record's beforeStatus back as the new status;
					// with beforeStatus 3, the record returns to status 3.
					showInputDialog("留言", "请输入留言", mData.getBeforeStatus());
				}
			});
			break;

		case 10:
            // Status 10 follows the same rule as status 1: ship and cancel only while isSend is 0.
            if (mData.getIsSend() == 0) {//未发货时可以发货
                statusBtn1.setVisibility(View.VISIBLE);
                statusBtn1.setText("发货");
                statusBtn1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputDialog("发货", "请输入发货信息，例如快递号等", 2);
                    }
                });

                statusBtn2.setVisibility(View.VISIBLE);
                statusBtn2.setText("取消订单");
                statusBtn2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputDialog("取消订单", "请输入取消的原因", 4);
                    }
                });
            }
			break;
		default:
			break;
		}
		
		// Old message views are cleared before re-adding, so a refresh that returns messages does
		// not double the history.
		if(mData.getMessages()!=null && mData.getMessages().size()>0) {
			mMessageContainer.removeAllViews();
			for(OrderRecordMessage m : mData.getMessages()) {
				View messageItemView  = LayoutInflater.from(this).inflate(R.layout.order_record_detail_message_item, null);
				@SuppressWarnings("unused")
				TextView btn1 = (TextView) messageItemView.findViewById(R.id.message_btn1);
				@SuppressWarnings("unused")
				TextView btn2 = (TextView) messageItemView.findViewById(R.id.message_btn2);
				//商家的消息和用户的消息使用不同背景
				if(m.getPayStatus() == STATUS.SENT
						|| m.getPayStatus() == STATUS.ORDER_CANCELED
						|| m.getPayStatus() == STATUS.RETURN_SUCCESSFUL
						|| m.getPayStatus() == STATUS.USER_REQUEST_RETURN_REJECTED
						|| m.getPayStatus() == STATUS.FACE_TO_FACE_CREATE) {
					 messageItemView.setBackgroundResource(R.drawable.order_message_store_bg);
				} else {
					messageItemView.setBackgroundResource(R.drawable.order_message_user_bg);
				}
				TextView messageTv = (TextView) messageItemView.findViewById(R.id.message_text);
				TextView timeTv = (TextView) messageItemView.findViewById(R.id.message_time);
				// The dr_message format string takes the status name and the description, and
				// Html.fromHtml applies any markup it contains.
				messageTv.setText(Html.fromHtml(getString(R.string.dr_message, OrderRecordBean.getStatusMessageName(this, m.getPayStatus()),m.getStatusDesc())));
				timeTv.setText(m.getTypeTime());
				mMessageContainer.addView(messageItemView);
			}
		}
		mGoodsListView.setAdapter(new OrderRecordGoodsAdapter(this, mData));
	}
	/**
	 * Called from the address request callbacks, possibly after fillData has run. A null address
	 * fills every value with an empty string rather than hiding the rows.
	 */
	private void fillAddress(DeliveryAddress address) {
		mReciveAddressContainer.setVisibility(View.VISIBLE);
		View v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_name);
		((TextView) v.findViewById(R.id.left_text)).setText("收货人姓名:");
		TextView t = (TextView) v.findViewById(R.id.right_text);
		t.setText(address==null?"":address.getName());
		
		v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_phone);
		((TextView) v.findViewById(R.id.left_text)).setText("收货人电话:");
		t = (TextView) v.findViewById(R.id.right_text);
		t.setTextColor(getResources().getColor(R.color.blue_main));
		// Held in a final local so the click listener below can capture it; with a null address it
		// is empty and the call goes to "tel:".
		final String phone = (address==null?"":address.getPhone());
		t.setText(phone);
		t.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials straight away rather than opening the dialer, which needs the
				// CALL_PHONE permission on the app.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
				startActivity(intent);
			}
		});
		v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_address);
		((TextView) v.findViewById(R.id.left_text)).setText("收货人地址:");
		t = (TextView) v.findViewById(R.id.right_text);
		t.setText(address==null?"":address.getAddress());
		
		v = mReciveAddressContainer.findViewById(R.id.dr_receive_address_post);
		((TextView) v.findViewById(R.id.left_text)).setText("收货人地址邮编:");
		t = (TextView) v.findViewById(R.id.right_text);
		t.setText(address==null?"":address.getPostCode());
		
	}
	/**
	 * No view registers this activity as its listener; every button here has its own anonymous
	 * listener, so this switch only falls to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	/**更新接口**/
	private void updateOrderStatus(int status, String comments,final Dialog dialog) {
		// Sends the new status and the typed comment for the record in mData, so mData must be
		// loaded first, which the buttons ensure by existing only after fillData. The input dialog
		// is passed in so it closes after the reply, whether it succeeds or fails.
		mProgressDialog.show();
		AsyncHttpTask task = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("payRecord.userId", mUserCache.mUser.id);
		params.add("payRecord.token", mUserCache.mUser.token);
		params.add("payRecord.storeId", mData.getStoreId());
		params.add("payRecord.id", mData.getPayRecordId());
		params.add("payRecord.status", status);
		params.add("payRecord.statusDesc", comments);
		task.asyncHttpPostTask("https://www.shop.example:8888/diandian2/ssl//mobile!updatePaymentRecord.action", params, 
				new HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						//更新成功、刷新页面
						getData();
						mProgressDialog.dismiss();
						if(dialog!=null) {
							dialog.dismiss();
						}
					}
					@Override
					public void onFailed(int status, String message) {
						// On failure the dialog closes too, so the typed text is lost and the
						// store has to open it again.
						showMessage(message);
						mProgressDialog.dismiss();
						if(dialog!=null) {
							dialog.dismiss();
						}
					}
				});
	}
	/**
	 * The status is captured per dialog, so each button's dialog sends the value chosen in
	 * fillData. Cancel only dismisses; confirm leaves the dialog open until updateOrderStatus gets
	 * a reply.
	 */
	private void showInputDialog(String title, String hintText,final int status){
		final Dialog dialog = new Dialog(this, R.style.ddDialogTheme);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_order_input_layout, null);
		dialog.setContentView(v);
		final EditText editText = (EditText) v.findViewById(R.id.dlg_edit);
		editText.setHint(hintText);
		TextView titleText = (TextView) v.findViewById(R.id.dlg_title);
		titleText.setText(title);
		Button b1 = (Button) v.findViewById(R.id.dlg_btn_1);
		Button b2 = (Button) v.findViewById(R.id.dlg_btn_2);
		b1.setText("取消");
		b2.setText("确定");
		b1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		b2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateOrderStatus(status, editText.getText().toString(), dialog);
			}
		});
		getWindowManager().getDefaultDisplay().getHeight();
		// The dialog takes 80% of the screen width: on a 1080-pixel-wide display, 1080 - 216 = 864
		// pixels, with height wrapping its content.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Window window = dialog.getWindow();
		window.setLayout((int)(width-width *0.2), LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		dialog.show();
	}
}
