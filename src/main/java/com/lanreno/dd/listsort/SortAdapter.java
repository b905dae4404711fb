/*
 * Adapts a city list that is already sorted by first letter to a ListView, showing a letter header
 * above the first city of each letter group. The header check scans the list from the start for
 * the first city with the same letter, and the "?" group is labeled with the located-city string
 * instead.
 */
package com.lanreno.dd.listsort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.bean.CityBean;

import java.util.List;

/**
 * 按首字母排好序的城市列表，每组首行显示字母（定位城市一组显示"定位城市"）
 */
public class SortAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * The caller's list is kept, not copied, so changes to it show after notifyDataSetChanged.
	 */
	private final List<CityBean> mList;

	public SortAdapter(Context context, List<CityBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only inflated when none is available.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, parent, false);
		TextView letter = (TextView) convertView.findViewById(R.id.catalog);
		TextView name = (TextView) convertView.findViewById(R.id.title);
		CityBean cb = mList.get(position);
		// getSortLetters must be non-empty, as charAt(0) throws on an empty string.
		String s = cb.getSortLetters();
		// Example: letters A, A, B give a header at positions 0 and 2 and none at 1; if the list
		// is not grouped, only the first occurrence of a letter gets a header.
		if (position == getPositionForSection(s.charAt(0))) {
			letter.setVisibility(View.VISIBLE);
			letter.setText("?".equals(s) ? mContext.getString(R.string.city_located) : s);
		} else {
			// GONE rather than INVISIBLE, so rows without a header take no header space; it must
			// be set both ways because the row may be recycled from a header row.
			letter.setVisibility(View.GONE);
		}
		name.setText(cb.getName());
		return convertView;
	}

	/** 首字母为section的第一个城市的位置，没有则为-1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < mList.size(); i++) {
			// The char is widened to int and compared with section, so passing a letter such as
			// 'B' works directly.
			if (mList.get(i).getSortLetters().charAt(0) == section)
				return i;
		}
		return -1;
	}
}
