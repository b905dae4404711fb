/*
 * Shows the details of one prize passed in the launching Intent as a serialized bean under
 * "prize". onCreate binds the three state containers, and initUI reads the extra and posts one
 * message to the handler. That message chooses between failure, ordinary coupon and electronic
 * coupon by the bean's type name. The handler runs after onCreate returns, reveals the matching
 * container and calls filldata, which looks up every detail view and copies the bean's fields into
 * it.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.bean.PrizeInThisStoreBean;
import com.squareup.picasso.Picasso;

public class PrizeDetailForSeller extends BaseActivity implements View.OnClickListener{
	private ImageView icon;
	private TextView shop_name;
	private TextView price;
	private TextView deadline;
	private TextView notice;
	private ImageView fold;
	private TextView prize_type;
	private TextView start_time;
	private TextView end_time;
	private TextView get_prize_num;
	private TextView exchange_prize_num;
	private TextView used_num_one_time;
	private TextView least_consumption;
	private TextView restricted_products;
	private TextView other_cashcoupon_used;
	private TextView help;
	private PrizeInThisStoreBean prize;
	private LinearLayout ll_load_failed;
	private ScrollView main_content;
	private LinearLayout ll_cash_coupon;
	
	private static final int LOAD_SCCCEED = 58;
	private static final int LOAD_FAILED = 55;
	//电子券
	private static final int CASH_COUPON_LOAD_SCCCEED = 60;
	
	/**
	 * Created with the no-argument constructor while the activity object is built, so it delivers
	 * on that thread's looper; messages sent from initUI are handled only after onCreate has
	 * finished and the layout is set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_FAILED:
				ll_load_failed.setVisibility(View.VISIBLE);
				break;
			//加载普通现金券成功
			case LOAD_SCCCEED:
				main_content.setVisibility(View.VISIBLE);
				// Only the ordinary coupon case hides ll_cash_coupon, and INVISIBLE keeps its
				// space in the layout; the electronic coupon case below leaves it as the layout
				// defines it.
				ll_cash_coupon.setVisibility(View.INVISIBLE);
				
				filldata(prize);
				break;
			//加载电子券成功
			case CASH_COUPON_LOAD_SCCCEED:
				main_content.setVisibility(View.VISIBLE);
				
				filldata(prize);
				
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_prize_detail_for_seller);
		
		ll_load_failed = (LinearLayout) findViewById(R.id.ll_load_failed);
		main_content = (ScrollView) findViewById(R.id.main_content);
		ll_cash_coupon = (LinearLayout) findViewById(R.id.ll_cash_coupon);
		
		initUI();
	}
	/**
	 * The parameter hides the field of the same name, and both callers pass the field. The views
	 * are looked up here rather than in onCreate, so they are bound only when a prize exists.
	 */
	protected void filldata(PrizeInThisStoreBean prize) {
		
		icon = (ImageView) findViewById(R.id.icon);
		shop_name = (TextView) findViewById(R.id.shop_name);
		price = (TextView) findViewById(R.id.price);
		deadline = (TextView) findViewById(R.id.deadline);
		notice = (TextView) findViewById(R.id.notice);
		fold = (ImageView) findViewById(R.id.fold);
		prize_type = (TextView) findViewById(R.id.prize_type);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		get_prize_num = (TextView) findViewById(R.id.get_prize_num);
		exchange_prize_num = (TextView) findViewById(R.id.exchange_prize_num);
		used_num_one_time = (TextView) findViewById(R.id.used_num_one_time);
		least_consumption = (TextView) findViewById(R.id.least_consumption);
		restricted_products = (TextView) findViewById(R.id.restricted_products);
		other_cashcoupon_used = (TextView) findViewById(R.id.other_cashcoupon_used);
		
		Picasso.with(PrizeDetailForSeller.this)
				.load("http://api.shop.example:8888" + prize.getImage())
				.placeholder(R.drawable.portait)
				.into(icon);
		shop_name.setText(prize.getName());
		price.setText(""+prize.getValue());
		// Keeps the first ten characters of the end-time text, so the text must be at least ten
		// characters long; the same holds for both time texts below.
		deadline.setText(prize.getEndTimeText().substring(0, 10));
		notice.setText(prize.getDescription());
		fold.setOnClickListener(this);
		prize_type.setText(prize.getTypeName());
		start_time.setText(prize.getStartTimeText().subSequence(0, 10));
		end_time.setText(prize.getEndTimeText().subSequence(0, 10));
		get_prize_num.setText(""+prize.getSendCount());
		exchange_prize_num.setText(""+prize.getConsumedCount());
		used_num_one_time.setText(""+prize.getMaxCount()+"张");
		least_consumption.setText(""+prize.getMinmoney()+"元");
		restricted_products.setText(prize.getGoodsName());
		String s=null;
		// An isSingle value of 1 shows 否 for the other-coupon field; any other value, including 0,
		// shows 是.
		if (prize.getIsSingle()==1) {
			s = "否";
		}else{
			s = "是";
		}
		other_cashcoupon_used.setText(s);
	}
	private void initUI() {
		
		prize = (PrizeInThisStoreBean) getIntent().getSerializableExtra("prize");
		// A missing extra posts the failure message and nothing is filled in; the type name is
		// compared only after this null check and must itself be non-null.
		if (null == prize) {
			Message msg = Message.obtain();
			msg.what = LOAD_FAILED;
			handler.sendMessage(msg);
			
		}else if (prize.getTypeName().equals("电子券")) {
			Message msg = Message.obtain();
			msg.what = CASH_COUPON_LOAD_SCCCEED;
			handler.sendMessage(msg);
		}
		else{
			Message msg = Message.obtain();
			msg.what = LOAD_SCCCEED;
			handler.sendMessage(msg);
		}
		help = (TextView) findViewById(R.id.help);
		help.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
}
