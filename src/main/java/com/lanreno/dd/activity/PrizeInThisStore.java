/*
 * Lists the prizes of one store and opens the detail screen for a tapped entry. initUI binds the
 * views, installs the click handler and starts one HTTP request with the cached user's id and
 * token and the storeId extra. The response callback parses the JSON into mPrize and posts a
 * message. The handler then shows the empty view or the failure view, or attaches the adapter,
 * which reads mPrize on every call. Tapping a row sends that bean to PrizeDetailForSeller under
 * the "prize" extra.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.PrizeInThisStoreBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PrizeInThisStore extends BaseActivity{
	/**
	 * Comes from the "storeId" extra; it stays -1 when the extra is absent and is sent to the
	 * server as is.
	 */
	private int storeId = -1;
	private List<PrizeInThisStoreBean> mPrize;
	private MyAdapter adapter;
	private View no_record;
	/**
	 * Read from UserCache when the activity object is constructed, before onCreate;
	 * inquiryPrizeInThisStore dereferences it, so a cached user must exist at that moment.
	 */
	private User user = UserCache.getInstance(PrizeInThisStore.this).mUser;
	private ListView lv_record;
	
	protected static final int NO_RECORD = 55;
	protected static final int HAVE_RECORD = 59;
	protected static final int LOAD_FAILED = 71;
	private LinearLayout ll_load_failed;
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_RECORD:
				no_record.setVisibility(View.VISIBLE);
				break;
			case HAVE_RECORD:
				lv_record.setAdapter(adapter);
				break;
			case LOAD_FAILED:
				ll_load_failed.setVisibility(View.VISIBLE);
				break;
			}

		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_in_this_shop);
		
		initUI();
	}
	private void initUI() {
		storeId = getIntent().getIntExtra("storeId", -1);
		// Starts empty so the adapter has a list before any response arrives; the success callback
		// replaces this reference rather than filling it.
		mPrize = new ArrayList<PrizeInThisStoreBean>();
		ll_load_failed = (LinearLayout) findViewById(R.id.ll_load_failed);
		no_record = findViewById(R.id.no_record);
		lv_record = (ListView) findViewById(R.id.lv_record);
		lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view has no header rows here, so the click position indexes mPrize
				// directly.
				PrizeInThisStoreBean prize = mPrize.get(position);
				
				Intent intent = new Intent(PrizeInThisStore.this,PrizeDetailForSeller.class);
				intent.putExtra("prize", prize);
				startActivity(intent);
			}
		});
		adapter = new MyAdapter();
		fetchData();
		
	}
	private void fetchData() {
		inquiryPrizeInThisStore();
	}
	private void inquiryPrizeInThisStore() {
		AsyncHttpTask mTask = new AsyncHttpTask(PrizeInThisStore.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("ti.userId", user.id);
		httpParms.add("ti.token", user.token);
		httpParms.add("ti.storeId", storeId);
		// Asks for ten tickets from offset 0 only; nothing requests a later page, so at most the
		// first ten returned are shown.
		httpParms.add("ti.limit", 10);
		httpParms.add("ti.start", 0);
		mTask.asyncHttpPostTask("https://api.shop.example:8888/diandian2/ssl/mobile!getTicketsInfo.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						Type t = new TypeToken<ArrayList<PrizeInThisStoreBean>>() {
						}.getType();
						Gson gson = new Gson();

						// Replaces the list reference; the adapter reads mPrize on each call, so
						// it sees the new list without being recreated.
						mPrize = gson.fromJson(data.toString(), t);
						// An empty array shows a toast and the empty view; the adapter is attached
						// only when at least one record has arrived.
						if (mPrize.size()<=0) {
							showMessage("暂无记录");
							Message msg = Message.obtain();
							msg.what = NO_RECORD;
							handler.sendMessage(msg);
						}else{
							Message msg = Message.obtain();
							msg.what = HAVE_RECORD;
							handler.sendMessage(msg);
						}	
						
					}
					@Override
					public void onFailed(int status, String message) {
							showMessage(message);
							Message msg = Message.obtain();
							msg.what = LOAD_FAILED;
							handler.sendMessage(msg);
					}
				});
		
		
	}
	private class MyAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return mPrize.size();
		}

		@Override
		public Object getItem(int position) {
			return mPrize.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if (convertView==null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(PrizeInThisStore.this).inflate(R.layout.prize_in_this_shop_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.cost = (TextView) convertView.findViewById(R.id.cost);
				viewHolder.prize_type = (TextView) convertView.findViewById(R.id.prize_type);
				viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tv_is_used = (TextView) convertView.findViewById(R.id.tv_is_used);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PrizeInThisStoreBean prizeRecord = mPrize.get(position);
			if(prizeRecord!=null){
				Picasso.with(PrizeInThisStore.this).load("http://api.shop.example:8888"+prizeRecord.getImage()).placeholder(
						R.drawable.portait).into(viewHolder.icon);
				viewHolder.title.setText(prizeRecord.getName());
				viewHolder.cost.setText(prizeRecord.getValue()+"元");
				viewHolder.prize_type.setText(prizeRecord.getTypeName());
				// Both time texts are cut to their first ten characters and joined with 至, so each
				// must be at least ten characters long.
				viewHolder.tv_time.setText(prizeRecord.getStartTimeText().subSequence(0, 10)+"至"+prizeRecord.getEndTimeText().substring(0, 10));
				// A status of -1 marks the ticket as expired (已过期); every other status shows it as
				// usable.
				if (prizeRecord.getStatus()==-1) {
					viewHolder.tv_is_used.setText("已过期");
				}else{
					viewHolder.tv_is_used.setText("可以使用");
				}
			}
			return convertView;
		}
		
	}
	
	/**
	 * Caches the six child views of one row and is stored as the row view's tag.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView cost;
		private TextView prize_type;
		private TextView tv_time;
		private TextView tv_is_used;
	}
}
