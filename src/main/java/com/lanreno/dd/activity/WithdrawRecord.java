/*
 * Shows the logged-in user's withdrawal history as a pull-to-refresh list that loads ten records
 * per request. onCreate checks the login and only then builds the UI, and initUI wires the adapter
 * and listeners and fires the first request. Pulling down resets the offset and reloads, while
 * reaching the last row switches on footer loading. getData's callbacks append results to
 * mRecordList, decide whether paging has ended and notify MyAdapter, which reads that same list.
 * mStart and mEnded are the paging state shared by the listeners and the callbacks.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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
import com.lanreno.dd.bean.WithdrawRecordBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WithdrawRecord extends BaseActivity{
	private PullToRefreshListView mRefreshListView = null;
	private View mNoRecordsView;
	private List<WithdrawRecordBean> mRecordList;
	private MyAdapter mAdapter;
	/**
	 * Offset sent as wi.start. It stays a multiple of 10 because it is only reset to 0 or advanced
	 * by 10.
	 */
	private int mStart;
	/**
	 * Set when a page returns fewer than 10 records or a request fails. Only pull-down clears it.
	 */
	private boolean mEnded;
	private Gson mGson = new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData reads mUserCache.mUser, which is only non-null after this check passes, so the
		// UI and the first request are built only in the else branch.
		if (!checkUserLogin(true, true)) {
			showMessage("请先登陆");
			finish();
		}
		else {
			setContentView(R.layout.withdraw_cash_record);
			initUI();
		}
	}
	
	private void initUI() {
		mNoRecordsView = findViewById(R.id.no_record);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_record);
		// The list must exist before the adapter is attached, since getCount reads it.
		mRecordList = new ArrayList<WithdrawRecordBean>();
		mAdapter = new MyAdapter();
        mRefreshListView.setAdapter(mAdapter);
        initRefreshView();
        getData();
	}
	
	private void initRefreshView() {
		// Only pull-down is enabled at first. Footer loading is switched on by the last-item
		// listener while more pages may remain.
		mRefreshListView.setMode(Mode.PULL_FROM_START ); 
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarting at offset 0 makes onSucceed clear the old rows instead of
						// appending to them.
						mStart = 0;
						mEnded = false;
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + label);
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after the first page at offset 0, the next request asks for
						// offset 10, then 20.
						mStart += 10;
						getData();
					}
				});
		mRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Switches to BOTH so pull-up can fire and shows the footer refreshing.
						// Once paging has ended, only pull-down is left.
						if (!mEnded) {
							mRefreshListView.setMode(Mode.BOTH);
							mRefreshListView.setFooterRefreshing();
						} else {
							mRefreshListView.setMode(Mode.PULL_FROM_START);
						}
					}
				});
	}
	
	private void getData() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		// Id and token come from the cache loaded by checkUserLogin. wi.limit 10 must match the
		// step in onPullUpToRefresh and the end test in onSucceed.
		httpParms.add("wi.userId", mUserCache.mUser.id);
		httpParms.add("wi.token", mUserCache.mUser.token);
		httpParms.add("wi.limit", 10);
		httpParms.add("wi.start", mStart);
		mTask.asyncHttpPostTask("https://www.withdraw-service.example:8888/diandian2/ssl/mobile!userWithdrawRecords.action", httpParms,
				new HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object response) {
						Type type = new TypeToken<ArrayList<WithdrawRecordBean>>() {
						}.getType();
						// The response text is parsed as a JSON array of records. A null list is
						// handled below as an empty page.
						List<WithdrawRecordBean> list = mGson.fromJson(
								response.toString(), type);
						// Offset 0 means a fresh load, so earlier rows are dropped. An empty first
						// page shows the no-record view.
						if (mStart == 0){
							mRecordList.clear();
							if (list == null || list.size() <= 0){
								//non records
								mNoRecordsView.setVisibility(View.VISIBLE);
							}
						}
						if (list != null)
							mRecordList.addAll(list);
						// A short page marks the end. Example: offset 20 returning 7 records sets
						// mEnded and limits the list to pull-down.
						if (list == null || list.size() < 10) {
							// List Ended
							mEnded = true;
							mRefreshListView.onRefreshComplete();
							mRefreshListView.setMode(Mode.PULL_FROM_START);
						}
						mAdapter.notifyDataSetChanged();
						mRefreshListView.onRefreshComplete();
					}
					@Override
					public void onFailed(int code, String message) {
						showMessage(message);
						// On failure the list is cleared only for a first-page load, so later
						// pages keep the rows already shown. Paging is stopped either way.
						if (mStart == 0){
							mRecordList.clear();
							//show nonrecord page
							mNoRecordsView.setVisibility(View.VISIBLE);
						}
						mAdapter.notifyDataSetChanged();
						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(Mode.PULL_FROM_START);
					}
				});
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mRecordList.size();
		}

		@Override
		public Object getItem(int position) {
			return mRecordList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(WithdrawRecord.this).inflate(R.layout.withdraw_cash_record_item,null);
				viewHolder.money = (TextView) convertView.findViewById(R.id.money);
				viewHolder.take_time = (TextView) convertView.findViewById(R.id.take_time);
				viewHolder.withdraw_method = (TextView) convertView.findViewById(R.id.withdraw_method);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.withdraw_num = (TextView) convertView.findViewById(R.id.withdraw_num);
				viewHolder.withdraw_status = (TextView) convertView.findViewById(R.id.withdraw_status);
				convertView.setTag(viewHolder);
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			WithdrawRecordBean record = mRecordList.get(position);
			if (record!=null){
				viewHolder.take_time.setText("用时"+millisecondeToTime(record.getConsumeTime()));
				viewHolder.money.setText(record.getCash()+"");
				// Type 1 shows the Alipay account and type 2 the bank card number.
				if (1==record.getType()){
					viewHolder.withdraw_method.setText("支付宝");
					viewHolder.withdraw_num.setText(record.getAlipayCard());
				} else if (2==record.getType()){
					viewHolder.withdraw_method.setText("银行卡");
					viewHolder.withdraw_num.setText(record.getBankCard());
				}
				viewHolder.time.setText(record.getTimeText());
				viewHolder.withdraw_status.setText(record.getStatusName());
			}
			return convertView;
		}
	}
	
	private static class ViewHolder{
		private TextView money, take_time, withdraw_method, time, withdraw_num, withdraw_status;
	}
	
	/**
	 * Picks one unit by size and truncates. Example: 45000 gives 45 seconds; 90000 gives 90 s, and
	 * 90/60 = 1 minute; 7200000 gives 7200/3600 = 2 hours. Values past the last bound return an
	 * empty string.
	 */
	private String millisecondeToTime(long times){//毫秒转换成时间
		if(times < 60*1000)
		{
			return times/1000+"秒";
		}else if(times < 60*60*1000)
		{
			long t = times/1000;
			
			return t/60+"分";
		}else if(times < 60*60*60*1000)
		{
			long t = times/1000;
			
			return t/60/60+"时";
			
		}else if(times < 60*60*60*24*1000L)
		{
			long t = times/1000;
			
			return t/60/60/24+"天";
			
		}else if(times < 60*60*60*24*30*1000L)
		{
			long t = times/1000;
			
			return t/60/60/24/30+"月";
			
		}else
		{
			return "";
		}
	}
}
