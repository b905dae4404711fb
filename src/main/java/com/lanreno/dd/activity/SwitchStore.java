/*
 * Lets a logged-in user pick one of their stores from a list fetched from the server, or open
 * store creation. onCreate reads the currently chosen store id from the launching intent, then
 * initUI wires up the list and starts fetchData. When the fetch succeeds, initList marks the row
 * whose store id matches. Tapping a row records the choice in mIsSelectMap, saves it for the user
 * through SharedPreUtil, and returns it as the "storeId" extra with RESULT_OK before finishing.
 * Row checkboxes are driven only by mIsSelectMap, keyed by list position.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.MyStoreBean;
import com.lanreno.dd.util.SharedPreUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class SwitchStore extends BaseActivity{

	private ListView lv_record;
	private List<MyStoreBean> mStoreList;
	private TextView create_store;
	// Store id currently chosen. It starts at -1 and is replaced first by the intent extra, then
	// by the tapped row's id. With -1 no row matches in initList, so every checkbox starts
	// unchecked.
	private int storeId = -1;
	private MyAdapter mAdapter ;
	private View no_record;
		
	/** 存放是否选择指定的店铺条目 */
	private SparseBooleanArray mIsSelectMap = new SparseBooleanArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the login check fails, the activity finishes without setting its layout, so none of
		// the views or the fetch below are created.
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			this.storeId = getIntent().getIntExtra("storeId", -1);
			setContentView(R.layout.exchange_store);
			initUI();
		}
	}
	
	private void initUI() {
		
		no_record = findViewById(R.id.no_record);
		lv_record = (ListView) findViewById(R.id.lv_record);
		
		this.create_store = (TextView) findViewById(R.id.create_store);
		this.create_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SwitchStore.this,SetUpShop.class);
				startActivity(intent);
			}
		});
		
		// The list and adapter must exist before setAdapter, because getCount reads
		// mStoreList.size() directly; this empty list shows zero rows until the fetch replaces it.
		this.mStoreList = new ArrayList<MyStoreBean>();
		this.mAdapter = new MyAdapter();
		this.lv_record.setAdapter(mAdapter);
		this.lv_record.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				
				// Walks the keys that initList put in the map, one per list position, so only the
				// tapped position becomes true. For example, tapping row 2 of 4 leaves {0:false,
				// 1:false, 2:true, 3:false}, and storeId becomes that row's store id.
				int size = mIsSelectMap.size();
                for (int i = 0; i < size; i++) {
                    int index = mIsSelectMap.keyAt(i);
                    mIsSelectMap.put(index, index == position);
                    if(index == position){
                    	storeId = mStoreList.get(index).getStoreId();
                    }
                }
                mAdapter.notifyDataSetChanged();
                // The choice is stored under the current user's id before the result is returned,
                // so it is still there after this screen closes.
                SharedPreUtil.setSwitchedStore(SwitchStore.this, mUserCache.mUser.id, storeId);
                
                Intent intent = new Intent();
                intent.putExtra("storeId", storeId);
                SwitchStore.this.setResult(RESULT_OK,intent);
                SwitchStore.this.finish();
			}
		});
		fetchData();
	}
	
	// Rebuilds the selection map from scratch for the current list: one entry per position, true
	// where the store id equals storeId. For an empty list it does nothing, leaving earlier
	// entries and the adapter untouched.
	private void initList() {
		if (mStoreList != null && mStoreList.size() != 0) {
			mIsSelectMap.clear();
			for (int i = 0; i < mStoreList.size(); i++) {
				MyStoreBean bean = mStoreList.get(i);
				if (bean.getStoreId()==this.storeId) {
					mIsSelectMap.put(i, true);
				} else {
					mIsSelectMap.put(i, false);
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}
	
	  @SuppressWarnings("deprecation")
	private void fetchData() {
		  // Posts the user's id and token to fetch their stores; the callbacks run later and
		  // replace mStoreList with the parsed array.
		  AsyncHttpTask mTask = new AsyncHttpTask(this);
		  HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		  httpParms.add("store.userId", mUserCache.mUser.id);
		  httpParms.add("store.token", mUserCache.mUser.token);
		   mTask.asyncHttpPostTask("https://www.shop-api.example:8888/diandian2/ssl/mobile!getMyStores.action",httpParms,new AsyncHttpTask.HttpGsonResponseListener() {
		@Override
		public void onSucceed(Object data) {
			Type listType = new TypeToken<ArrayList<MyStoreBean>>(){}.getType();
			Gson gson = new Gson();
			// This swaps the list object the adapter reads, so the adapter only redraws with the
			// new data once initList calls notifyDataSetChanged.
			mStoreList = gson.fromJson(data.toString(), listType);
			// With zero stores only the empty view is shown; initList is skipped, so no redraw is
			// requested.
			if (mStoreList.size() <= 0) {
				no_record.setVisibility(View.VISIBLE);
			} else {
				initList();
			}
		}
		@Override
		public void onFailed(int status, String message) {
			showMessage(message);
			no_record.setVisibility(View.VISIBLE);
		}
	});
	}
	  
	  
	// Adapter over mStoreList whose item id is just the position, matching the position keys of
	// mIsSelectMap.
	private class MyAdapter extends BaseAdapter{
			
			@Override
			public int getCount() {
				return mStoreList.size();
			}
			@Override
			public Object getItem(int position) {
				return mStoreList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				LayoutInflater inflator = LayoutInflater.from(SwitchStore.this);
				// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only
				// when a row is first inflated.
				if(convertView == null){
					convertView = inflator.inflate(R.layout.exchange_store_item, null);
					holder = new ViewHolder();
					holder.is_shop_choosen = (CheckBox) convertView.findViewById(R.id.is_shop_choosen);
					holder.shop = (TextView) convertView.findViewById(R.id.shop);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.shop.setText(mStoreList.get(position).getStoreName());
				// A position missing from the map reads as false, so rows drawn before initList
				// runs appear unchecked.
				holder.is_shop_choosen.setChecked(mIsSelectMap.get(position));
				return convertView;
			}
		}
	  
	  private static class ViewHolder{
			private CheckBox is_shop_choosen;
			private TextView shop;
		}
}
