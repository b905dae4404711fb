/*
 * Keeps the city list and the town list of one city, both fetched by POST and parsed with Gson
 * into CityBean lists. query starts the city load at most once per thirty minutes and only while
 * no load is running; loadTown guards town loads the same way. Each city gets a sort letter and
 * the list is sorted with PinyinComparator, with a located city put at the front. Listeners added
 * before a load are called when it ends, and lookups start a load while the city list is null.
 */
package com.lanreno.dd.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.listsort.CharacterParser;
import com.lanreno.dd.listsort.PinyinComparator;
import com.lanreno.dd.util.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 缓存城市列表
 */
public class CityCache {
	private static CityCache mCache;
	private Context mContext;
	private PinyinComparator pinyinComparator;
	private List<CityBean> sourceDataList;
	private CharacterParser characterParser;
	private boolean mLoading;
	private long mLastLoadedTime;
	private CityBean mLocatedCity;
	/**
	 * Thirty minutes in milliseconds: 1000 * 60 * 30 = 1,800,000.
	 */
	private static final long RELOAD_DURATION = 1000 * 60 * 30;
	private List<OnQueryCityComplete> mListenerList = new ArrayList<OnQueryCityComplete>();
	private static final boolean DEBUG = true;
	private List<String> mWeatherCityCodeList = new ArrayList<String>();
	private List<String> mWeatherCityList = new ArrayList<String>();
	private List<OnQueryTownComplete> mTownListenerList = new ArrayList<CityCache.OnQueryTownComplete>();
	private List<CityBean> townList;
	boolean mIsTownLoading = false;

	private void getAllCity() {
		AsyncHttpTask mTask = new AsyncHttpTask(mContext);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		String url = "http://www.shop-service.example:8888/diandian2/mobile!getAllCity.action";
		mTask.asyncHttpPostTask(url, params, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object paramObject) {
				MLog.i(paramObject.toString());
				Gson gson = new Gson();
				sourceDataList = gson.fromJson(paramObject.toString(),
						new TypeToken<List<CityBean>>() {
						}.getType());
				// A null parse result leaves sourceDataList null, so later lookups start another
				// query once the thirty-minute window has passed.
				if (sourceDataList != null) {
					for (CityBean cb : sourceDataList) {
						setSortLetters(cb);
					}
					Collections.sort(sourceDataList, pinyinComparator);
					// A located city recorded while the load was running goes to index 0 after
					// sorting, unless the list already contains it, so it stays on top.
					if (mLocatedCity != null) {
						if (!sourceDataList.contains(mLocatedCity))
							sourceDataList.add(0, mLocatedCity);
					}
				}

				for (OnQueryCityComplete l : mListenerList) {
					l.onQueryCityComplete();
				}
				// Listeners are dropped after one notification and must be added again for a later
				// load.
				mListenerList.clear();
				mLoading = false;
			}

			@Override
			public void onFailed(int statusCode, String message) {
				mLoading = false;
				mLastLoadedTime = 0; // a failed load is retried by the next query
				for (OnQueryCityComplete l : mListenerList) {
					l.onQueryCityComplete();
				}
			}
		});
	}

	private CityCache(Context context) {
		mContext = context;
		pinyinComparator = new PinyinComparator();
		characterParser = new CharacterParser();
	}

	public static CityCache getInstance(Context cxt) {
		if (null == mCache) {
			mCache = new CityCache(cxt);
		}
		return mCache;
	}

	/**
	 * 获取乡镇数据
	 * 
	 * @param cityCode
	 */
	private void getTownByCity(String cityCode) {
		AsyncHttpTask mTask = new AsyncHttpTask(mContext);

		String url = "http://www.shop-service.example:8888/diandian2/mobile!getAllCountyInCity.action";
		HttpNameValuePairParms parm = new HttpNameValuePairParms();
		parm.add("district.code", cityCode);
		MLog.e("cityCode:" + cityCode);
		mTask.asyncHttpPostTask(url, parm, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object paramObject) {
				mIsTownLoading = false;
				MLog.e("paramObject" + paramObject.toString());
				mIsTownLoading = false;
				MLog.d("onSucceed");
				Gson gson = new Gson();
				townList = gson.fromJson(paramObject.toString(),
						new TypeToken<List<CityBean>>() {
						}.getType());

				// Town listeners are called on success and on failure alike and then cleared; on
				// failure townList keeps its previous value.
				for (OnQueryTownComplete l : mTownListenerList) {
					l.onQueryTownComplete();
				}
				mTownListenerList.clear();
			}

			@Override
			public void onFailed(int statusCode, String message) {
				mIsTownLoading = false;
				for (OnQueryTownComplete l : mTownListenerList) {
					l.onQueryTownComplete();
				}
				mTownListenerList.clear();
			}
		});
	}

	public void addListener(OnQueryCityComplete listener) {
		mListenerList.add(listener);
	}

	public void addTownListener(OnQueryTownComplete listener) {
		mTownListenerList.add(listener);
	}

	/**
	 * 获取省下面地级市列表
	 * 
	 * @return
	 */
	public List<CityBean> getCityList() {
		return sourceDataList;
	}

	/**
	 * 根据code获取对应城市名称
	 * 
	 * @param code
	 * @return
	 */
	public String getCityNameByCode(String code) {
		MLog.i("sourceDataList = " + sourceDataList);
		// While the city list is not loaded, this only starts query and returns null, so the
		// caller must ask again after loading.
		if (sourceDataList == null) {
			query();
		} else {
			if(code == null) return null;
			
			// Towns are searched before cities, so a town sharing a code with a city wins; a null
			// code returns null before either search.
			if(townList != null){
				for (CityBean cb : townList) {
					MLog.i("cb.getCode=" + cb.getCode() + ", code = " + code);
					if (cb.getCode().equals(code)) {
						return cb.getName();
					}
				}
			}

			if (sourceDataList != null) {
				for (CityBean cb : sourceDataList) {
					MLog.i("cb.getCode=" + cb.getCode() + ", code = " + code);
					if (cb.getCode().equals(code)) {
						return cb.getName();
					}
				}
			}
		}
		return null;
	}

	/***
	 * 根据名称获取对应城市code
	 * 
	 * @param name
	 * @return
	 */
	public String getCodeByName(String name) {
		MLog.i("sourceDataList = " + sourceDataList);
		if (sourceDataList == null) {
			query();
		} else {
			if (name == null) return null;
			
			for (CityBean cb : sourceDataList) {
				MLog.i("cb.getName=" + cb.getName() + ", name = " + name);
				// Entries whose sort letters are "?" are skipped, and the given name is trimmed
				// before an exact match.
				if (!"?".equals(cb.getSortLetters()) && cb.getName().equals(name.trim())) {
					return cb.getCode();
				}
			}
		}
		return null;
	}

	/**
	 * 获取乡镇列表
	 * 
	 * @return
	 */
	public List<CityBean> getTownList() {
		return townList;
	}

	/**
	 * 查询数据尚未加载完成
	 * 
	 * @return
	 */
	public boolean isLoading() {
		return mLoading;
	}

	public boolean isLoadingTown() {
		return mIsTownLoading;
	}

	/**
	 * A call made while a town load is running is ignored, even with another city code.
	 */
	public void loadTown(String cityCode) {
		if (!mIsTownLoading) {
			mIsTownLoading = true;
			getTownByCity(cityCode);
		}
	}

	public void query() {
		long current = System.currentTimeMillis();
		// mLastLoadedTime starts at 0, so the first call always loads; a call 10 minutes after a
		// load started does nothing, because 600,000 is not above 1,800,000.
		if (!mLoading && (current - mLastLoadedTime) > RELOAD_DURATION) {
			mLastLoadedTime = current;
			mLoading = true;
			getAllCity();
		}
	}

	public void setLocatedCity(CityBean cb) {
		// Before the list exists, or while it loads, the city is kept for the success callback to
		// insert.
		if (sourceDataList == null || mLoading) {
			mLocatedCity = cb;
		} else {
			CityBean top = sourceDataList.get(0);
			// Once the list is loaded, the city goes to index 0 unless the first entry already has
			// the sort letters "?".
			if (!"?".equals(top.getSortLetters())) {
				sourceDataList.add(0, cb);
			}
		}
	}

	public void setSortLetters(CityBean b) {
		String pinyin = characterParser.getSelling(b.getName());
		String name = b.getName().trim();
		// Names beginning with 重庆 get the fixed pinyin "chongqing", so they file under C whatever
		// getSelling returns.
		if (name.startsWith("重庆")) {
			pinyin = "chongqing";
		}
		String sortString = pinyin.substring(0, 1).toUpperCase();

		// The upper-cased first pinyin letter becomes the sort letter, so "chongqing" gives "C",
		// and a first character outside A-Z gives "#".
		if (sortString.matches("[A-Z]")) {
			b.setSortLetters(sortString.toUpperCase());
		} else {
			b.setSortLetters("#");
		}
	}

	public interface OnQueryCityComplete {
		public void onQueryCityComplete();
	}

	public interface OnQueryTownComplete {
		public void onQueryTownComplete();
	}
}
