/*
 * Fetches the logged-in user's payment records from the server in pages of ten and shows them in a
 * pull-to-refresh list, filtered by a deal type and a set of status codes. Each record carries the
 * goods it covers. onCreate checks login, then builds the views and the two filter popups, then
 * requests the first page. getData sends mStart, dealType and dealStatus, and its callback parses
 * the reply into OrderRecordBean objects that it appends to mAllRecordList. MyAdapter and
 * ItemClickListener read that same list. A pull-down or a filter change resets mStart to 0, and
 * reaching the last row loads the next page until mEnded is set.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.OrderRecordGoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.bean.OrderRecordBean.DEAL_TYPE;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.widget.DDdialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the two filter buttons share one handler that opens or closes
 * their drop-down popups.
 */
public class ConsumptionRecord extends BaseActivity implements View.OnClickListener {
	
	private PullToRefreshListView mRefreshListView = null;
	private View mNoRecordsView;
	/**
	 * Offset of the next page asked of the server. A reply to offset 0 replaces the whole list,
	 * and each load-more adds 10, matching the limit sent in getData.
	 */
	private int mStart;
	/**
	 * The adapter reads mAllRecordList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private MyAdapter mAdapter;
	/**
	 * Set to true once a page returns fewer than 10 records or a request fails. While it is true,
	 * reaching the last row loads nothing more. It is reset whenever a first page is requested.
	 */
	private boolean mEnded;
	private Button tv_type,tv_transaction_status;
	private PopupWindow dealTypeWindow,dealStatusWindow;
	private RadioGroup dealTypeRadioGroup,dealStatusRadioGroup;
	/**
	 * Sent as payRecord.dealType on every request. The "all" option sets -1, and each other option
	 * sets its own code.
	 */
	private int dealType =-1;
	//查询条件
	private int[] dealStatus;

	/**
	 * The popups drop down below anchor, and transparent is shown while either popup is open.
	 */
	private View anchor,transparent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkUserLogin returns false, the activity finishes and returns before any view is
		// built or any request is made.
		if (!checkUserLogin(true, true)) {
			finish();
			return ;
		}
		setContentView(R.layout.consumption_record);
		
		// Order matters: the list, adapter, empty view and buttons must exist before getData runs,
		// because its callbacks and the popup listeners use them.
		initUI();
		initWindown();
		getData();
	}
	
	private void initUI() {
		// The empty-state view, shown when the first page has no records or its request fails.
		mNoRecordsView = findViewById(R.id.is_empty);
		((ImageView) mNoRecordsView.findViewById(R.id.no_record_img))
			.setImageResource(R.drawable.no_record_consumption_record);
		
		tv_type=(Button) findViewById(R.id.tv_type);
		tv_transaction_status=(Button) findViewById(R.id.tv_transaction_status);
		anchor=findViewById(R.id.manchor);
		transparent=findViewById(R.id.mtransparent);
		tv_type.setOnClickListener(this);
		tv_transaction_status.setOnClickListener(this);
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		initRefreshView();
		mAdapter = new MyAdapter();
		mRefreshListView.setAdapter(mAdapter);
	}
	
	
	private void initRefreshView() {
		// The list starts with pull-down only. Mode BOTH, which allows a footer load, is switched
		// on only by the last-item listener below.
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts from the first page, and clearing mEnded lets
						// paging continue after the new page arrives.
						mStart = 0;
						mEnded = false;
						// Update the LastUpdatedLabel
						String label = DateUtils.formatDateTime(getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								"上次刷新:" + label);
						getData();
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// This only fires in BOTH mode, through setFooterRefreshing below. It
						// advances the offset by one page, so a first request at 0 is followed by
						// requests at 10, then 20.
						mStart += 10;
						getData();
					}
		});
		
		// Acts as automatic load-more. When the last row scrolls into view and more data may
		// exist, it switches to BOTH and starts a footer refresh, which calls onPullUpToRefresh.
		// Otherwise it drops back to pull-down only.
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only load more while there is more data
				if (!mEnded) {
					mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					mRefreshListView.setFooterRefreshing();
				} else {
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}
	
	/**
	 * Every record loaded so far, in server order, across all pages. MyAdapter and
	 * ItemClickListener index it by list position.
	 */
	List<OrderRecordBean> mAllRecordList=new ArrayList<OrderRecordBean>();
	/**
	 * Posts one page request built from the current filters and offset, with a progress dialog
	 * shown until the reply arrives. The result is handled later in one of the two callbacks.
	 */
	private void getData() {
		if (mStart == 0) mEnded = false; // a first page (new status or type) can be paged on again
		System.out.println("mStart = "+mStart);
		// The dialog is dismissed in both onSucceed and onFailed.
		final Dialog dialog = DDdialog.getProgressDialog(this);
		AsyncHttpTask mTask=new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms=new HttpNameValuePairParms();
		httpParms.add("payRecord.userId", mUserCache.mUser.id);
		httpParms.add("payRecord.token", mUserCache.mUser.token);
		httpParms.add("payRecord.dealType", dealType);
		// With no status filter, one empty statusList value is sent. Otherwise the parameter is
		// repeated once per code, so {3,4} adds statusList=3 and statusList=4.
		if(dealStatus==null)
			httpParms.add("payRecord.statusList", "");
		else
			for (int i : dealStatus) {
				httpParms.add("payRecord.statusList", i);
			}
		// start and limit select at most 10 records beginning at offset mStart.
		httpParms.add("start", mStart);
		httpParms.add("limit", 10);
		mTask.asyncHttpPostTask("https://www.shop.example:8888/app/ssl/mobile!getPayRecords.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
			@Override
			public void onSucceed(Object data) {
				synchronized (this) {
					dialog.dismiss();
					System.out.println(data.toString());
					// Holds only this page. It is merged into mAllRecordList after parsing.
					List<OrderRecordBean> list=new ArrayList<OrderRecordBean>();
					// A missing key or a wrong type throws and jumps to the catch. Records
					// finished before that stay in list, while the failing record and the rest are
					// dropped, and the partial page is still merged below.
					try {
						JSONArray jsonArray=(JSONArray) data;
						int size=jsonArray.length();
						for (int i = 0; i < size; i++) {
							JSONObject json=(JSONObject) jsonArray.get(i);
							OrderRecordBean c=new OrderRecordBean();
							c.setPayRecordId(json.getInt("payRecordId"));
							c.setStoreName(json.getString("storeName"));
							c.setDealType(json.getInt("dealType"));
							c.setDealNumber(json.getString("dealNumber"));
							c.setTime(json.getString("time"));
							c.setMoney(json.getDouble("money"));
							c.setStatus(json.getInt("status"));
							c.setGetIntegral(json.getDouble("getIntegral"));
							c.setSendMoney(json.getInt("sendMoney"));
							//详情列表
							List<OrderItemBean> orderGoodsList=new ArrayList<OrderItemBean>();
							// The goods list is attached before it is filled, so every record has
							// a non-null list even when no branch below applies. The adapter's
							// getCount(OrderRecordBean) iterates it.
							c.setOrderGoodsList(orderGoodsList);
							// The shape of "data" depends on the deal type: an array of goods for
							// NORAML, a single object for SPECIAL and GROUP_ON. For any other
							// type, "data" is not read.
							if(c.getDealType() == DEAL_TYPE.NORAML){
								JSONArray goodsArray=json.getJSONArray("data");
								int goodsSize=goodsArray.length();
								for (int j = 0; j < goodsSize; j++) {
									JSONObject goodsJson=(JSONObject) goodsArray.get(j);
									OrderItemBean o=new OrderItemBean();
									o.setGoodsId(goodsJson.getInt("goodsId"));
									o.setGoodsName(goodsJson.getString("goodsName"));
									o.setGoodsMainImg(goodsJson.getString("goodsMainImg"));
									o.setPrice(goodsJson.getDouble("price"));
									o.setGoodsPrice(goodsJson.getDouble("goodsPrice"));
									o.setCount(goodsJson.getInt("count"));
									orderGoodsList.add(o);
								}
							}else
							if(c.getDealType() == DEAL_TYPE.SPECIAL){
								JSONObject specailJson=json.getJSONObject("data");
								OrderItemBean o=new OrderItemBean();
								o.setId(specailJson.getInt("id"));
								o.setGoodsName(specailJson.getString("goodsName"));
								o.setGoodsMainImg(specailJson.getString("goodsMainImg"));
								o.setPrice(specailJson.getDouble("price"));
								o.setEndTime(specailJson.getString("endTime"));
								orderGoodsList.add(o);
							}else
							if(c.getDealType() == DEAL_TYPE.GROUP_ON){
								OrderItemBean o=new OrderItemBean();
								JSONObject grouonJson=json.getJSONObject("data");
								o.setId(grouonJson.getInt("id"));
								o.setGoodsName(grouonJson.getString("goodsName"));
								o.setGoodsMainImg(grouonJson.getString("goodsMainImg"));
								o.setDeposit(grouonJson.getDouble("deposit"));
								o.setNowPrice(grouonJson.getDouble("nowPrice"));
								o.setCount(grouonJson.getInt("count"));
								orderGoodsList.add(o);
							}
							
							list.add(c);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A reply to the first page replaces everything loaded before it. The empty
					// view is shown or hidden by whether this page has any records.
					if (mStart == 0) {
						mAllRecordList.clear();
						if (list != null && list.size() > 0) {
							mNoRecordsView.setVisibility(View.GONE);
						} else {
							mNoRecordsView.setVisibility(View.VISIBLE);
						}
					}
					if (list != null) 
						mAllRecordList.addAll(list);
					// A full page of 10 leaves mEnded false so the next page can be requested. A
					// shorter or empty page marks the end. For example, 23 records arrive as pages
					// of 10, 10 and 3, and the third page sets mEnded.
					if (list != null && list.size() >= 10) {
						
					} else {
						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					// Runs in every case: it redraws the rows and stops whichever header or footer
					// indicator is spinning.
					mAdapter.notifyDataSetChanged();
					mRefreshListView.onRefreshComplete();
					
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();
				showMessage(message);
				if (mStart == 0) {
					mAllRecordList.clear();
					mNoRecordsView.setVisibility(View.VISIBLE);
				}
				mAdapter.notifyDataSetChanged();
				mEnded = true;
				mRefreshListView.onRefreshComplete();
				mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		});
	}
	
	/**
	 * One row per entry of mAllRecordList, and the position is the index into that list.
	 */
	private class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return mAllRecordList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mAllRecordList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The holder and click listener are created once per inflated view
			// and stored as tags, so each bind below must reset every field, because a reused row
			// still holds the previous record's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(ConsumptionRecord.this)
					.inflate(R.layout.consumption_record_list_item, null);
				Holder h = new Holder();
				h.record_title_tv=(TextView) convertView.findViewById(R.id.record_title);
				h.dr_real_goods_count_tv=(TextView) convertView.findViewById(R.id.dr_real_goods_count);
				h.dr_real_send_fee_tv=(TextView) convertView.findViewById(R.id.dr_real_send_fee);
				h.dr_real_paid_tv=(TextView) convertView.findViewById(R.id.dr_real_paid);
				h.dr_get_points_tv=(TextView) convertView.findViewById(R.id.dr_get_points);
				h.dr_deal_type_tv=(TextView) convertView.findViewById(R.id.dr_deal_type);
				h.dr_trans_time_tv=(TextView) convertView.findViewById(R.id.dr_trans_time);
				h.dr_status_tv=(TextView) convertView.findViewById(R.id.dr_status);
				h.dr_goodsListView=(ExpandListView) convertView.findViewById(R.id.dr_goods);
				h.dr_goods_divider = convertView.findViewById(R.id.dr_goods_divider);
				// The resource ids serve only as tag keys.
				convertView.setTag(R.id.dr_deal_type, h);
				ItemClickListener listener=new ItemClickListener(position);
				convertView.setTag(R.id.dr_deal_number, listener);
				convertView.setOnClickListener(listener);
			}
			Holder h = (Holder) convertView.getTag(R.id.dr_deal_type);
			OrderRecordBean data = mAllRecordList.get(position);
			h.record_title_tv.setText(data.getStoreName());
			//make goodsView hide if dealType=3
			if(data.getDealType()==DEAL_TYPE.FACE_TO_FACE){
				h.dr_real_goods_count_tv.setVisibility(View.GONE);
				h.dr_real_send_fee_tv.setVisibility(View.GONE);
				h.dr_goods_divider.setVisibility(View.GONE);
				h.dr_goodsListView.setVisibility(View.GONE);
			}else{
				h.dr_real_goods_count_tv.setVisibility(View.VISIBLE);
				h.dr_real_send_fee_tv.setVisibility(View.VISIBLE);
				h.dr_goods_divider.setVisibility(View.VISIBLE);
				h.dr_goodsListView.setVisibility(View.VISIBLE);
				// The count is the sum of the item counts, computed by getCount(OrderRecordBean)
				// below rather than the adapter's getCount().
				h.dr_real_goods_count_tv.setText(Html.fromHtml(getString(R.string.dr_real_goods_count,getCount(data))));
				h.dr_real_send_fee_tv.setText(Html.fromHtml(getString(R.string.dr_real_send_fee,"0")));
				// A fresh adapter is built for the nested goods list on every bind of the row.
				h.dr_goodsListView.setAdapter(new OrderRecordGoodsAdapter(ConsumptionRecord.this, data));
			}
			// The string resources are formatted with the record's values and interpreted as HTML.
			h.dr_real_paid_tv.setText(Html.fromHtml(getString(R.string.dr_real_paid,data.getMoney())));
			h.dr_get_points_tv.setText(Html.fromHtml(getString(R.string.dr_get_points,data.getGetIntegral())));
			h.dr_deal_type_tv.setText(Html.fromHtml(getString(R.string.dr_deal_type,OrderRecordBean.getTypeName(ConsumptionRecord.this, data.getDealType()))));
			h.dr_trans_time_tv.setText(Html.fromHtml(getString(R.string.dr_trans_time,formatTime(data.getTime()))));
			h.dr_status_tv.setText(""+OrderRecordBean.getStatusName(ConsumptionRecord.this, data.getStatus() ,0));
			// This replaces the send-fee text set in the branch above, using sendMoney converted
			// to Double as the format argument.
			h.dr_real_send_fee_tv.setText(Html.fromHtml(getString(R.string.dr_real_send_fee,Double.valueOf(data.getSendMoney()))));
			//set click listener
			ItemClickListener listener=(ItemClickListener) convertView.getTag(R.id.dr_deal_number);
			// The listener stays with the recycled view, so pos must be updated on every bind.
			// Otherwise a click would open the record first bound to this view.
			listener.pos=position;
			return convertView;
		}
		
		/**
		 * Parses the server form yyyy-MM-dd HH:mm:ss and writes it back with a two-digit year. If
		 * parsing fails, the input string is returned unchanged.
		 */
		private String formatTime(String time){
			try {
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d;
				d = sdf.parse(time);
				SimpleDateFormat sdf2=new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				time=sdf2.format(d);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return time;
		}
		/**
		 * Adds up the counts of the record's goods items, so items with counts 2 and 3 give 5. An
		 * empty goods list gives 0.
		 */
		private int getCount(OrderRecordBean data){
			int count=0;
			for (OrderItemBean item : data.getOrderGoodsList()) {
				count+=item.getCount();
			}
			return count;
		}
		
		/**
		 * Opens the detail screen, passing the record's payRecordId as the "recordId" extra. pos
		 * is read at click time, so it follows the latest bind.
		 */
		private class ItemClickListener implements View.OnClickListener{
			int pos;
			public ItemClickListener(int p) {
				pos=p;
			}
			@Override
			public void onClick(View v) {
				int id = mAllRecordList.get(pos).getPayRecordId();
				Intent intent = new Intent(ConsumptionRecord.this, ConsumptionRecordDetail.class);
				intent.putExtra("recordId", id);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Caches one row's child views so each bind avoids repeated findViewById calls.
	 */
	private static class Holder {
		TextView record_title_tv,
			dr_real_goods_count_tv,
			dr_real_send_fee_tv,
			dr_real_paid_tv,
			dr_get_points_tv,
			dr_deal_type_tv,
			dr_trans_time_tv,
			dr_status_tv;
		ExpandListView dr_goodsListView;
		View dr_goods_divider;
	}
	
	/**
	 * Builds both filter popups. It must run after initUI, because their listeners use the buttons
	 * and the transparent view.
	 */
	private void initWindown(){
		dealTypeWindowinit();
		dealStatusWindowinit();
	}
	private void dealStatusWindowinit(){
		// showAsDropDown(View) is overridden to show the transparent view whenever the popup
		// opens, and the dismiss listener hides it again, keeping the two in step.
		dealStatusWindow= new PopupWindow(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
			@Override
			public void showAsDropDown(View anchor) {
				transparent.setVisibility(View.VISIBLE);
				super.showAsDropDown(anchor);
			}
		};
		//点击空白处关闭窗口
		dealStatusWindow.setBackgroundDrawable(new BitmapDrawable());
		// A background drawable plus outside-touchable lets a touch outside the popup close it.
		dealStatusWindow.setOutsideTouchable(true);
		View v=getLayoutInflater().inflate(R.layout.popuwindown_consumptionrecord_dealstatus, null);
		dealStatusWindow.setContentView(v);
		//点击窗口外部窗口消失
		dealStatusWindow.setFocusable(false);
		dealStatusWindow.setOutsideTouchable(true);
		dealStatusWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				transparent.setVisibility(View.GONE);
			}
		});
		// An animation style of 0 turns off the popup's show and hide animation.
		dealStatusWindow.setAnimationStyle(0);
		//构造修改分类选项
		dealStatusRadioGroup=(RadioGroup) dealStatusWindow.getContentView().findViewById(R.id.group);
		// Each option closes the popup, relabels the status button, stores its status codes and
		// requests page 0, so the reply replaces the list. The codes are sent to the server as
		// they are.
		dealStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.all:
					if(dealStatusWindow.isShowing())
						dealStatusWindow.dismiss();
					tv_transaction_status.setText(getResources().getString(R.string.all));
					dealStatus=null;
					mStart=0;
					getData();
					break;
				case R.id.order_status_pay:
					if(dealStatusWindow.isShowing())
						dealStatusWindow.dismiss();
					tv_transaction_status.setText(getResources().getString(R.string.order_status_pay));
					dealStatus=new int[]{1,8,9,10};
					mStart=0;
					getData();
					break;
				case R.id.order_status_not_confirm:
					if(dealStatusWindow.isShowing())
						dealStatusWindow.dismiss();
					tv_transaction_status.setText(getResources().getString(R.string.order_status_not_confirm));
					dealStatus=new int[]{2};
					mStart=0;
					getData();
					break;
				case R.id.order_status_confirmed:
					if(dealStatusWindow.isShowing())
						dealStatusWindow.dismiss();
					tv_transaction_status.setText(getResources().getString(R.string.order_status_confirmed));
					dealStatus=new int[]{5};
					mStart=0;
					getData();
					break;
				case R.id.order_status_cancel:
					if(dealStatusWindow.isShowing())
						dealStatusWindow.dismiss();
					tv_transaction_status.setText(getResources().getString(R.string.order_status_cancel));
					dealStatus=new int[]{3,4};
					mStart=0;
					getData();
					break;
				case R.id.order_status_return:
					if(dealStatusWindow.isShowing())
						dealStatusWindow.dismiss();
					tv_transaction_status.setText(getResources().getString(R.string.order_status_return));
					dealStatus=new int[]{6,7,11};
					mStart=0;
					getData();
					break;
				default:
					break;
				}
			}
		});
		// A click on the group area itself also closes the popup.
		dealStatusRadioGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(dealStatusWindow.isShowing())
					dealStatusWindow.dismiss();
			}
		});
		
	}
	private void dealTypeWindowinit(){
		// Built the same way as the status popup, with the same overlay handling.
		dealTypeWindow= new PopupWindow(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
			@Override
			public void showAsDropDown(View anchor) {
				transparent.setVisibility(View.VISIBLE);
				super.showAsDropDown(anchor);
			}
		};
		//点击空白处关闭窗口
		dealTypeWindow.setBackgroundDrawable(new BitmapDrawable());
		dealTypeWindow.setOutsideTouchable(true);
		View v=getLayoutInflater().inflate(R.layout.popuwindown_consumptiontype, null);
		dealTypeWindow.setContentView(v);

		//点击窗口外部窗口消失
		dealTypeWindow.setFocusable(false);
		dealTypeWindow.setOutsideTouchable(true);
		dealTypeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				transparent.setVisibility(View.GONE);
			}
		});
		dealTypeWindow.setAnimationStyle(0);
		//构造修改分类选项
		dealTypeRadioGroup=(RadioGroup) dealTypeWindow.getContentView().findViewById(R.id.group);
		// Each option closes the popup, relabels the type button, sets dealType and reloads from
		// offset 0. "all" sends -1.
		dealTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.all:
					if(dealTypeWindow.isShowing())dealTypeWindow.dismiss();
					tv_type.setText(getResources().getString(R.string.all));
					dealType=-1;
					mStart=0;
					getData();
					break;
				case R.id.normal_order:
					if(dealTypeWindow.isShowing())dealTypeWindow.dismiss();
					tv_type.setText(getResources().getString(R.string.normal_order));
					dealType=0;
					mStart=0;
					getData();
					break;
				case R.id.pay_in_face:
					if(dealTypeWindow.isShowing())dealTypeWindow.dismiss();
					tv_type.setText(getResources().getString(R.string.pay_in_face));
					dealType=3;
					mStart=0;
					getData();
					break;
				case R.id.group_buy_order:
					if(dealTypeWindow.isShowing())dealTypeWindow.dismiss();
					tv_type.setText(getResources().getString(R.string.group_buy_order));
					dealType=1;
					mStart=0;
					getData();
					break;
				case R.id.bargin_order:
					if(dealTypeWindow.isShowing())dealTypeWindow.dismiss();
					tv_type.setText(getResources().getString(R.string.bargin_order));
					dealType=2;
					mStart=0;
					getData();
					break;
				default:
					break;
				}
			}
		});
		dealTypeRadioGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(dealTypeWindow.isShowing())dealTypeWindow.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Each button toggles its own popup: it opens below anchor when hidden and is dismissed
		// when showing.
		switch (v.getId()) {
		case R.id.tv_type:
			boolean isShowing=dealTypeWindow.isShowing();
			System.out.println("-------------------------------"+isShowing);
			if(!dealTypeWindow.isShowing())dealTypeWindow.showAsDropDown(anchor);
			else dealTypeWindow.dismiss();
			break;
		case R.id.tv_transaction_status:
			if(!dealStatusWindow.isShowing())dealStatusWindow.showAsDropDown(anchor);
			else dealStatusWindow.dismiss();
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the type popup and hides the overlay. The event is then passed on,
		// so the normal back handling still runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(dealTypeWindow!=null&&dealTypeWindow.isShowing())dealTypeWindow.dismiss();
			transparent.setVisibility(View.GONE);
		}
		return super.onKeyDown(keyCode, event);
	}
}
