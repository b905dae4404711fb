/*
 * Shows the logged-in user's coin transfers on two swipeable pages: coins received on page 0 and
 * coins given on page 1. Each page is loaded from its own server action, ten records at a time.
 * onCreate builds both list pages and links the pager to a radio group and an underline indicator,
 * then starts the first load of both lists. Each list keeps its own offset and ended flag.
 * Pull-down resets them and reloads, reaching the last row turns on pull-up, and each pull-up
 * moves the offset forward by ten. Tapping a row opens a dialog with the record's details and a
 * button that starts a new transfer to the other party.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
import com.lanreno.dd.bean.GiveCoinRecordBean;
import com.lanreno.dd.bean.ReceiveCoinRecordBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.DDdialog.Btn1Btn2Listener;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GiveReceiveRecord extends BaseActivity{
	private PullToRefreshListView mGiveRefreshListView = null;
	private PullToRefreshListView mReceiveRefreshListView = null;
	
	/**
	 * The cached user's id and token are sent with every request. They are read once, when the
	 * activity object is constructed.
	 */
	private User user = UserCache.getInstance(this).mUser;

	
	private ViewPager viewPager;
	/**
	 * Holds the received page at index 0 and the given page at index 1. These indexes must match
	 * the radio group switch and onPageSelected below.
	 */
	private ArrayList<View> listviews;
	private UnderlinePageIndicator indicator;
	private MyViewPagerAdapter adapter;
	private LayoutInflater inflator;
	private View receiveRecordView;
	private View giveRecordView;
	private RadioGroup radiogroup;
	/**
	 * Backing lists for the two row adapters. Only the network callbacks change them, and each
	 * change is followed by notifyDataSetChanged.
	 */
	private List<ReceiveCoinRecordBean> receiveList = new ArrayList<ReceiveCoinRecordBean>();
	private List<GiveCoinRecordBean> giveList = new ArrayList<GiveCoinRecordBean>();
	private ReceiveCoinAdapter receiveAdapter;
	private GiveCoinAdapter giveAdapter;
	
	/**
	 * Offset of the next received-coins request. At 0 the response replaces receiveList, and each
	 * pull-up adds the page size of 10. The ended flag, and the matching pair for the given list,
	 * becomes true when a response is short or fails; after that the last-item listener stops
	 * offering more pages.
	 */
	private int mReceiveStart;
	private boolean mReceiveEnded;
	private int mGiveStart;
	private boolean mGiveEnded;
	
	/**
	 * Empty-state views inside each list page. They are shown when the first page comes back empty
	 * or fails, and nothing in this class hides them again.
	 */
	private View give_coin_included;
	private View receive_coin_included;
	
	/**
	 * One Gson instance, shared by both response handlers to parse the JSON lists.
	 */
	private Gson mGson=new Gson();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the login check returns false, the activity finishes without inflating any views.
		// In that case none of the init steps or requests run.
		if(!checkUserLogin(true,true)){
			finish();
			
		}else{
			setContentView(R.layout.give_receive_record);
			inflator = LayoutInflater.from(this);
			// The order matters. Both page views must be inflated before initViewPager puts them
			// into listviews, and both adapters must exist before fetchData's callbacks call
			// notifyDataSetChanged.
			initReceiveRecord();
			initGiveRecord();
			initViewPager();
			initUI();
		}
	}
	
	/**
	 * Starts the first load. Both offsets are still 0 here, so each response replaces its list.
	 */
	private void initUI() {
		fetchData();
	}
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Checking a radio button moves the pager to the matching page. Together with the
		// indicator's listener below, this keeps the tabs and the pages in step in both
		// directions.
		radiogroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.receive_record:
					viewPager.setCurrentItem(0);
					break;
				case R.id.give_record:
					viewPager.setCurrentItem(1);
					// Only logs the button's checked state; the page switch itself is done by the
					// line above.
					RadioButton rb = (RadioButton) findViewById(checkedId);
					System.out.println("give_record    "+rb.isChecked());
					
					break;
				default:
					break;
				}
			}
		});
		
		listviews = new ArrayList<View>();
		
		// The order of these adds fixes the page positions, with receive at 0 and give at 1.
		listviews.add(receiveRecordView);
		listviews.add(giveRecordView);
		indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
		indicator.setFades(false);
		adapter = new MyViewPagerAdapter();
		viewPager.setAdapter(adapter);
		
		// The indicator is attached to the pager, so page changes are observed through the
		// indicator's own listener below.
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			// Swiping to a page checks the matching radio button, which triggers the radio group
			// listener and sets the pager to the page already showing.
			public void onPageSelected(int arg0) {
				
				System.out.println("arg0 = "+arg0);
				switch (arg0) {
					case 0:
						radiogroup.check(R.id.receive_record);	
						break;
					case 1:
						radiogroup.check(R.id.give_record);	
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * Inflates the given page without a parent, because the pager adds it later in
	 * instantiateItem. It then finds the list and the empty-state view, sets up refresh behaviour,
	 * and attaches the row adapter.
	 */
	private void initGiveRecord(){
		
		giveRecordView = inflator.inflate(R.layout.give_coin_record_listview, null);
		mGiveRefreshListView = (PullToRefreshListView)giveRecordView.findViewById(R.id.list_view_give);
		give_coin_included = giveRecordView.findViewById(R.id.give_coin_included);
		
		initGiveRefreshView();
		giveAdapter = new GiveCoinAdapter();
		mGiveRefreshListView.setAdapter(giveAdapter);
		mGiveRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				StringBuilder builder=new StringBuilder();
				// The record is read through the parent's adapter rather than giveList. The click
				// position therefore counts any header rows the list adds.
				final GiveCoinRecordBean mRecord = (GiveCoinRecordBean)parent.getAdapter().getItem(position);
				// Builds the dialog body from labelled lines: recipient name, phone, amount,
				// points used, time and message. Blank lines separate them, and every line after
				// the first is indented by four spaces.
				builder.append("接收者:").append(mRecord.getGetUsername()).append("\r\n\r\n")
				       .append("    ").append("手机:").append(mRecord.getGetPhone()).append("\r\n\r\n")
				       .append("    ").append("金额:").append(mRecord.getCoin()).append("元").append("\r\n\r\n")
				       .append("    ").append("消耗积分:").append(mRecord.getIntegral()).append("\r\n\r\n")
				       .append("    ").append("时间:").append(mRecord.getTimeText()).append("\r\n\r\n")
				       .append("    ").append("留言:").append(mRecord.getMessage());
				
				// The first button opens PresentDDCoin prefilled with this record's recipient. The
				// second button's handler does nothing.
				DDdialog.getCacelableDialog(GiveReceiveRecord.this, true, true,
						GiveReceiveRecord.this.getResources().getString(R.string.give_again), 
				        GiveReceiveRecord.this.getResources().getString(R.string.cancel),
				        GiveReceiveRecord.this.getResources().getString(R.string.give_record),
				        builder.toString(), new Btn1Btn2Listener() {
				        	
				        	@Override
				        	public void onBtn1Click() {
				        		Intent intent = new Intent(GiveReceiveRecord.this,
			        					PresentDDCoin.class);
				        		// These extra keys carry the counterparty to PresentDDCoin. The
				        		// receive dialog sends the same three keys, filled with the
				        		// giver's details instead.
				        		intent.putExtra("phoneNum", mRecord.getGetPhone());
				        		intent.putExtra("image", mRecord.getGetHeadImage());
			        			intent.putExtra("userName", mRecord.getGetUsername());
			        			startActivity(intent);
				        	}
				        	
				        	@Override
				        	public void onBtn2Click() {
				        		
				        	}
				        });
				
			}
		});
		
	}
	/**
	 * The list starts in pull-down-only mode, and the last-item listener turns on pull-up later.
	 * Scrolling is disabled while a refresh runs, so the list stays put during a request.
	 */
	private void initGiveRefreshView() {
		mGiveRefreshListView.setMode(Mode.PULL_FROM_START);
		mGiveRefreshListView.setScrollingWhileRefreshingEnabled(false);

		// Set a listener to be invoked when the list should be refreshed.
		mGiveRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting before the request means the response handler sees offset 0
						// and replaces giveList instead of appending to it.
						mGiveStart = 0;
						mGiveEnded = false;
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + label);
						// Reload the first page
						inqueryGiveRecord();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Advances to the next page, so the offset runs 0, 10, 20 and so on. This
						// step must stay equal to the limit of 10 sent in inqueryGiveRecord and to
						// the short-page check in its handler.
						mGiveStart += 10;
						inqueryGiveRecord();
					}

				});
		mGiveRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// At the end of the list, if more pages may exist, BOTH mode enables the
						// footer and the footer is put into refreshing. Once the ended flag is
						// set, only pull-down remains.
						if (!mGiveEnded) {
							mGiveRefreshListView.setMode(Mode.BOTH);
							mGiveRefreshListView.setFooterRefreshing();
						} else {
							mGiveRefreshListView
									.setMode(Mode.PULL_FROM_START);
						}
					}
				});
	}



	/**
	 * Builds the received page the same way as the given page: the layout is inflated without a
	 * parent, then refresh handling and the row adapter are attached.
	 */
	private void initReceiveRecord() {
		receiveRecordView = inflator.inflate(R.layout.receive_coin_record_listview, null);
		mReceiveRefreshListView = (PullToRefreshListView)receiveRecordView.findViewById(R.id.list_view_receive);
		receive_coin_included = receiveRecordView.findViewById(R.id.receive_coin_included);
		initReceiveRefreshView();
		receiveAdapter = new ReceiveCoinAdapter();
		mReceiveRefreshListView.setAdapter(receiveAdapter);
		mReceiveRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StringBuilder builder=new StringBuilder();
				// As in the given list, the parent's adapter maps the click position to the
				// record.
				final ReceiveCoinRecordBean mRecord = (ReceiveCoinRecordBean) parent.getAdapter().getItem(position);
				// The dialog lists the giver's name, phone, amount, time and message. It has no
				// points line, unlike the given record.
				builder.append("赠送者:").append(mRecord.getGiveUsername()).append("\r\n\r\n")
				       .append("    ").append("手机:").append(mRecord.getGivePhone()).append("\r\n\r\n")
				       .append("    ").append("金额:").append(mRecord.getCoin()).append("元").append("\r\n\r\n")
				       .append("    ").append("时间:").append(mRecord.getTimeText()).append("\r\n\r\n")
				       .append("    ").append("留言:").append(mRecord.getMessage());
				
				// The first button opens PresentDDCoin prefilled with the giver of this record.
				// The empty second-button handler does nothing.
				DDdialog.getCacelableDialog(GiveReceiveRecord.this, true, true,
						GiveReceiveRecord.this.getResources().getString(R.string.give_back), 
				        GiveReceiveRecord.this.getResources().getString(R.string.cancel),
				        GiveReceiveRecord.this.getResources().getString(R.string.receive_record),
				        builder.toString(), new Btn1Btn2Listener() {
				        	@Override
				        	public void onBtn2Click() {
				        		
				        	}
				        	
				        	@Override
				        	public void onBtn1Click() {
				        		Intent intent = new Intent(GiveReceiveRecord.this,
			        					PresentDDCoin.class);
				        		intent.putExtra("phoneNum", mRecord.getGivePhone());
			        			intent.putExtra("image", mRecord.getGiveHeadImage());
			        			intent.putExtra("userName", mRecord.getGiveUsername());
			        			startActivity(intent);
				        	}
				        });
			}
		});
	}
	private void initReceiveRefreshView() {
		mReceiveRefreshListView.setMode(Mode.PULL_FROM_START);
		mReceiveRefreshListView.setScrollingWhileRefreshingEnabled(false);

		// Set a listener to be invoked when the list should be refreshed.
		mReceiveRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Resetting to 0 makes the next response replace receiveList and reopens
						// paging.
						mReceiveStart = 0;
						mReceiveEnded = false;
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:" + label);
						// Reload the first page
						inqueryReceiveRecord();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Moves the offset by the same page size of 10 sent in
						// inqueryReceiveRecord.
						mReceiveStart += 10;
						inqueryReceiveRecord();
					}

				});
		mReceiveRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// Same switch as the given list: pull-up is offered only while
						// mReceiveEnded is false.
						if (!mReceiveEnded) {
							mReceiveRefreshListView.setMode(Mode.BOTH);
							mReceiveRefreshListView.setFooterRefreshing();
						} else {
							mReceiveRefreshListView
									.setMode(Mode.PULL_FROM_START);
						}
					}
				});
	}
	
	/**
	 * Both requests go out together and complete independently. Each callback touches only its own
	 * list, adapter, offset and flag.
	 */
	private void fetchData() {
		inqueryReceiveRecord();
		inqueryGiveRecord();
	}
	/**
	 * Posts a page request for received coins with the user id, token, limit 10 and the current
	 * offset. The handler decides whether to replace or append from mReceiveStart as it stands
	 * when the response arrives.
	 */
	private void inqueryReceiveRecord() {
		AsyncHttpTask mTask=new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms=new HttpNameValuePairParms();
		httpParms.add("gc.getUserId", user.id);
		httpParms.add("gc.token", user.token);
		httpParms.add("gc.limit", 10);
		httpParms.add("gc.start", mReceiveStart);
		mTask.asyncHttpPostTask("https://www.coin-server.example:8888/diandian2/ssl/mobile!findGotCoinList.action", httpParms, new HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				synchronized (this) {
					// Gson turns the response text into a typed list. A null result is treated the
					// same as an empty page.
					List<ReceiveCoinRecordBean> list = mGson.fromJson(
							data.toString(),
							new TypeToken<List<ReceiveCoinRecordBean>>() {
							}.getType());
					// Offset 0 means a first load or a pull-down, so old rows are dropped. An
					// empty first page shows the empty-state view.
					if (mReceiveStart == 0) {
						receiveList.clear();
						if (list == null || list.size() <= 0) {
							receive_coin_included.setVisibility(View.VISIBLE);
						}
					}
					if (list != null)
						receiveList.addAll(list);
					// A page shorter than the limit is the last one. For example, offset 20
					// returning 4 records marks the list ended and drops back to pull-down only,
					// so the last-item listener stops requesting more.
					if (list == null || list.size() < 10) {
						mReceiveEnded = true;
						mReceiveRefreshListView.onRefreshComplete();
						mReceiveRefreshListView.setMode(Mode.PULL_FROM_START);
					}
					receiveAdapter.notifyDataSetChanged();
					// onRefreshComplete runs for every response, so the pull-down or pull-up
					// indicator is cleared whether or not the list ended.
					mReceiveRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				// A failure always ends paging. At offset 0 the list is emptied and the
				// empty-state view shown; at later offsets the rows already loaded stay.
				if (mReceiveStart == 0) {
					receiveList.clear();
					receive_coin_included.setVisibility(View.VISIBLE);
				}
				receiveAdapter.notifyDataSetChanged();
				mReceiveEnded = true;
				mReceiveRefreshListView.onRefreshComplete();
				mReceiveRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		});
	}
	/**
	 * Same flow as inqueryReceiveRecord, but the user is sent as the giver and the response fills
	 * giveList.
	 */
	private void inqueryGiveRecord(){
		AsyncHttpTask mTask=new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms=new HttpNameValuePairParms();
		httpParms.add("gc.giveUserId",user.id);
		httpParms.add("gc.token", user.token);
		httpParms.add("gc.limit", 10);
		httpParms.add("gc.start", mGiveStart);
		mTask.asyncHttpPostTask("https://www.coin-server.example:8888/diandian2/ssl/mobile!findGivenCoinList.action", httpParms, new HttpGsonResponseListener() {
			
			@Override
			public void onSucceed(Object data) {
				synchronized (this) {
					List<GiveCoinRecordBean> list = mGson.fromJson(
							data.toString(),
							new TypeToken<List<GiveCoinRecordBean>>() {
							}.getType());
					// Offset 0 replaces giveList, and an empty first page shows the given page's
					// empty-state view.
					if (mGiveStart == 0) {
						giveList.clear();
						if (list == null || list.size() <= 0) {
							give_coin_included.setVisibility(View.VISIBLE);
						}
					}
					if (list != null)
						giveList.addAll(list);
					// A result shorter than 10 ends paging for the given list, just as in the
					// receive handler.
					if (list == null || list.size() < 10) {
						mGiveEnded = true;
						mGiveRefreshListView.onRefreshComplete();
						mGiveRefreshListView.setMode(Mode.PULL_FROM_START);
					}
					giveAdapter.notifyDataSetChanged();
					mGiveRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailed(int status, String message) {
				// Failure handling mirrors the receive list. Rows loaded on earlier pages survive
				// a failure at a later offset.
				if (mGiveStart == 0) {
					giveList.clear();
					give_coin_included.setVisibility(View.VISIBLE);
				}
				giveAdapter.notifyDataSetChanged();
				mGiveEnded = true;
				mGiveRefreshListView.onRefreshComplete();
				mGiveRefreshListView.setMode(Mode.PULL_FROM_START);
			}
		});
	}
	
	
	/**
	 * Serves the two prebuilt page views from listviews. instantiateItem adds the same view object
	 * that it returns as the key, so isViewFromObject can compare by identity.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listviews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = listviews.get(position);
			container.addView(v);
			return v;
		}

	}
	/**
	 * Row adapter over receiveList showing the sender's name, phone, amount, time, message and
	 * head image.
	 */
	private class ReceiveCoinAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return receiveList.size();
		}

		@Override
		public Object getItem(int position) {
			return receiveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view. Its child views are
			// stored in the tag, so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GiveReceiveRecord.this).inflate(R.layout.give_receive_record_item, null);
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name=(TextView)convertView.findViewById(R.id.name);
				viewHolder.money=(TextView)convertView.findViewById(R.id.money);
				viewHolder.phone=(TextView)convertView.findViewById(R.id.phone);
				viewHolder.time=(TextView)convertView.findViewById(R.id.time);
				viewHolder.content = (TextView)convertView.findViewById(R.id.content);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			ReceiveCoinRecordBean receiveRecord = receiveList.get(position);
			
			if(receiveRecord!=null){
				viewHolder.name.setText(receiveRecord.getGiveUsername());
				// Appending an empty string makes the coin value text. A bare number would be
				// taken by setText as a string resource id.
				viewHolder.money.setText(receiveRecord.getCoin()+"");
				viewHolder.phone.setText(receiveRecord.getGivePhone());
				viewHolder.time.setText(receiveRecord.getTimeText());
				viewHolder.content.setText(receiveRecord.getMessage());
				// The record's head image path is appended to the server host to form the image
				// URL. Picasso then fits and centre-crops it into the icon's bounds.
				Picasso.with(GiveReceiveRecord.this).load("http://www.coin-server.example:8888"+receiveRecord.getGiveHeadImage())
				.centerCrop().fit().into(viewHolder.icon);
			}
			return convertView;
		}
		
	}
	/**
	 * Mirror of ReceiveCoinAdapter over giveList, showing the recipient's details instead of the
	 * sender's.
	 */
	private class GiveCoinAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return giveList.size();
		}

		@Override
		public Object getItem(int position) {
			return giveList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(GiveReceiveRecord.this).inflate(R.layout.give_receive_record_item, null);
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon);
				viewHolder.name=(TextView)convertView.findViewById(R.id.name);
				viewHolder.money=(TextView)convertView.findViewById(R.id.money);
				viewHolder.phone=(TextView)convertView.findViewById(R.id.phone);
				viewHolder.time=(TextView)convertView.findViewById(R.id.time);
				viewHolder.content = (TextView)convertView.findViewById(R.id.content);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			GiveCoinRecordBean giveRecord = giveList.get(position);
			
			if(giveRecord!=null){
				// The recipient's fields fill the same row views that the receive adapter fills
				// with the sender's.
				viewHolder.name.setText(giveRecord.getGetUsername());
				viewHolder.money.setText(giveRecord.getCoin()+"");
				viewHolder.phone.setText(giveRecord.getGetPhone());
				viewHolder.time.setText(giveRecord.getTimeText());
				viewHolder.content.setText(giveRecord.getMessage());
				Picasso.with(GiveReceiveRecord.this).load("http://www.coin-server.example:8888"+giveRecord.getGetHeadImage())
				.centerCrop().fit().into(viewHolder.icon);
			}
			return convertView;
		}
		
	}
	/**
	 * Caches the child views of one give_receive_record_item row. Both adapters share it because
	 * they inflate the same layout.
	 */
	private static class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView money;
		private TextView phone;
		private TextView time;
		private TextView content;
		
		
	}
}
