/*
 * Lets the user pick a city and then a town, returning the chosen CityBean as the "cb" extra with
 * RESULT_OK. The city list comes from CityCache and is fetched over the network when it is not yet
 * cached. BaiduLocating adds the located city as an entry with an empty code and sort letter "?".
 * Picking a city resolves that code by name if needed, slides the SlideHolder to the town list and
 * asks CityCache for towns. The two completion callbacks fill the lists and dismiss the shared
 * progress dialog. Unless the activity was started with "back" true, leaving without a choice is
 * refused.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.cache.CityCache;
import com.lanreno.dd.listsort.SideBar;
import com.lanreno.dd.listsort.SortAdapter;
import com.lanreno.dd.util.BaiduLocating;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.NetworkUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.SlideHolder;

import java.util.ArrayList;
import java.util.List;

public class CityChooser extends BaseActivity implements CityCache.OnQueryCityComplete,
		BaiduLocating.AfterLocatingListener, View.OnClickListener, CityCache.OnQueryTownComplete {
	private CityCache mCityCache;
	
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ListView sortListView;
	private SlideHolder mSlideHolder;
	private Dialog mProgressDialog;
	private ListView mTownListView;
	/**
	 * City picked in the first list; the town click hands it back in place of the town entry whose
	 * code matches it.
	 */
	private CityBean mSelectedCityBean;
	BaiduLocating mBaiduLocating;
	
	/**
	 * Read from the "back" extra; false means quit() only shows a prompt and the activity stays
	 * open.
	 */
	private boolean mCanBeBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.city_chooser_activity);

		Intent intent = getIntent();
		if (intent != null) {
			mCanBeBack = intent.getBooleanExtra("back", false);
		}

		initViews();
		BaiduLocating bl = BaiduLocating.getInstance(getApplicationContext(),
				false);
		bl.addListener(this);
		bl.startLocating();
		mBaiduLocating = bl;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Locating is stopped in onStop and restarted here, so location updates resume when the
		// activity returns to the foreground.
		mBaiduLocating.startLocating();
	}

	@Override
	protected void onStop() {
		if (mBaiduLocating != null) {
			mBaiduLocating.stop();
		}
		super.onStop();
	}

	private void initViews() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (!TextUtils.isEmpty(s) && adapter != null) {
					int position = adapter.getPositionForSection(s.charAt(0));
					// A position of -1 means no city starts with that letter, so the list is left
					// where it is.
					if (position != -1) {
						sortListView.setSelection(position);
					}
				}

			}
		});

		mTownListView = (ListView) findViewById(R.id.town_list);
		mTownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "" + mTownList.get(position));
				CityBean cb = mTownList.get(position);
				// When the tapped town carries the same code as the chosen city, the city's own
				// bean is returned, including any code that was resolved by name.
				if (cb.getCode().equals(mSelectedCityBean.getCode())) {
					cb = mSelectedCityBean;
				}
				Intent data = new Intent();
				data.putExtra("cb", cb);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		sortListView = (ListView) findViewById(R.id.country_lvcountry);
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CityBean cb = (CityBean) adapter.getItem(position);
						Log.i(TAG, "name = " + cb.getName());

						// An empty code marks the located entry. Its name is looked up in
						// CityCache, and if no code is found, a dialog says the city is out of
						// service and nothing else happens.
						if ("".equals(cb.getCode())) { // code为空表示是BaiduLocating定位得到的城市，按名称查找code
							String code = mCityCache.getCodeByName(cb.getName());
							Log.i(TAG, "code = " + code);
							if (StringUtil.isEmpty(code)) {
								DDdialog.getDialog(CityChooser.this, false, null, null, "地区不存在", "对不起，你所在的城市不在服务范围内，请选择其它城市。", null);
								return;
							}

							cb.setCode(code);
						}

						mSlideHolder.toggle();
						mSelectedCityBean = cb; // 保存用户选择的CityBean
						loadTown(cb.getCode());
					}
				});
		int netStatus = NetworkUtil.getConnectivityStatus(this);
		mCityCache = CityCache.getInstance(this);

		// With no connection, an error dialog is shown whose buttons both finish the activity, and
		// no list is loaded.
		if (netStatus == NetworkUtil.TYPE_NOT_CONNECTED) {
			DDdialog.getErrorDialog(this, false, null, null, null, "没有可用网络", new DDdialog.Btn1Btn2Listener() {
				
				@Override
				public void onBtn2Click() {
					finish();
				}
				
				@Override
				public void onBtn1Click() {
					finish();
				}
			});
			MLog.i("没有网络可用");
			return;
		} else if (mCityCache.getCityList() == null) {
			mProgressDialog = DDdialog.getProgressDialog(this);
			mCityCache.addListener(this); // 添加监听器
			mCityCache.query(); // 访问网络加载服务器存在的城市列表
			MLog.i("list is null");
		} else {
			MLog.i("list is not null");
			adapter = new SortAdapter(this, mCityCache.getCityList()); // 城市列表对象已存在，直接填充此列表
			sortListView.setAdapter(adapter);
		}
	}

	private void loadTown(String cityCode) {
		// Reuses the dialog made while the city list loaded, showing it again instead of creating
		// another.
		if (mProgressDialog == null) { // 有可能进入该函数时已存在dialog
			mProgressDialog = DDdialog.getProgressDialog(this);
		} else
			mProgressDialog.show();
		mCityCache.addTownListener(this);
		mCityCache.loadTown(cityCode);
	}

	@Override
	public void onQueryCityComplete() {
		if (mCityCache.getCityList() != null) {
			adapter = new SortAdapter(this, mCityCache.getCityList());
			sortListView.setAdapter(adapter);
		}

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public void afterLocating(String cityName, double lat, double longt) {
		// The dialog is left up while CityCache is still loading, so a location result does not
		// hide the city-list load.
		if (mProgressDialog != null && mProgressDialog.isShowing() && !mCityCache.isLoading())
			mProgressDialog.dismiss();

		if (!StringUtil.isEmpty(cityName)) {
			CityBean cb = new CityBean();
			cb.setName(cityName);
			cb.setCode(""); // 判断code == ""代表这是BaiduLocating定位得到的城市cityName（经纬度）
			cb.setSortLetters("?"); // 添加首字母
			mCityCache.setLocatedCity(cb);
			if (adapter != null)
				adapter.notifyDataSetChanged();

		} 
	}

	List<CityBean> mTownList;
	@Override
	public void onQueryTownComplete() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// A fresh list is built on every town load. An empty result therefore clears the town list
		// and shows a notice instead of leaving stale towns on screen.
		mTownList = new ArrayList<CityBean>();
		if (mCityCache.getTownList() == null || mCityCache.getTownList().size() == 0) {
			DDdialog.getDialog(this, false, null, null, "地区未开通", "对不起，你所选择的城市还未开通市场。", null);
		} else {
			mTownList.addAll(mCityCache.getTownList());
		}
		
		MLog.e("mTownList.size():" + mTownList.size());
		ArrayAdapter<CityBean> townAdapter;
		townAdapter = new ArrayAdapter<CityBean>(this, R.layout.city_item, mTownList);
		mTownListView.setAdapter(townAdapter);
	}

	@Override
	public void onClick(View v) {
		
	}

	private static final boolean DEBGUG = true;
	private static final String TAG = "CityChooser";
	
	@Override
	public void onBackPressed() {
		quit();
	}
	
	/**
	 * Back(View) and the back key both go through quit(), so both obey mCanBeBack.
	 */
	@Override
	public void Back(View v) {
		quit();
	}
	
	private void quit() {
		if (!mCanBeBack) {
			DDdialog.getCacelableDialog(this, false, false, null, null, "提示", "请选择您所在的地区！", null);
		} else {
			finish();
		}
	}
}
