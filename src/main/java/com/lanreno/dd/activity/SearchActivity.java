/*
 * Search entry screen: the user types a keyword or taps one of eight preset category labels, and
 * SearchResult opens with that keyword in the keyWord extra. Typed searches are also recorded in a
 * history that SharedPreUtil keeps as one string of comma-prefixed entries, newest first, such as
 * ",a,b". onResume reads that string back into an array and lists up to ten entries; tapping an
 * entry copies it into the input field. The Enter key runs the same search as the search icon.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;

import java.util.LinkedList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private ImageView search;
	private EditText key_word;
	private ListView list_view;
	private MysearchHistoryAdapter adapter;

	private TextView hot_pot;
	private TextView chinese_food;
	private TextView beef;
	private TextView kfc;
	private TextView snack;
	private TextView coffee;
	private TextView speciality;
	private TextView cookie;
	User user = UserCache.getInstance(this).mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		initUI();
	}

	private void initUI() {
		search = (ImageView) findViewById(R.id.search);
		key_word = (EditText) findViewById(R.id.key_word);
		list_view = (ListView) findViewById(R.id.list_view);
		search.setOnClickListener(this);

		hot_pot = (TextView) findViewById(R.id.hot_pot);
		chinese_food = (TextView) findViewById(R.id.chinese_food);
		beef = (TextView) findViewById(R.id.beef);
		kfc = (TextView) findViewById(R.id.kfc);
		snack = (TextView) findViewById(R.id.snack);
		coffee = (TextView) findViewById(R.id.coffee);
		speciality = (TextView) findViewById(R.id.speciality);
		cookie = (TextView) findViewById(R.id.cookie);

		hot_pot.setOnClickListener(this);
		chinese_food.setOnClickListener(this);
		beef.setOnClickListener(this);
		kfc.setOnClickListener(this);
		snack.setOnClickListener(this);
		coffee.setOnClickListener(this);
		speciality.setOnClickListener(this);
		cookie.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume so that a keyword saved before opening SearchResult shows up on
		// return; an empty history hides the list.
		String[] searchHistoryArry = getSearchHistoryArry();
		if (searchHistoryArry == null || searchHistoryArry.length == 0) {
			list_view.setVisibility(View.INVISIBLE);
		} else {
			list_view.setVisibility(View.VISIBLE);
			adapter = new MysearchHistoryAdapter(searchHistoryArry);
			list_view.setAdapter(adapter);
			list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Rows are plain TextViews built in getView, so this cast holds; a tap fills
					// the input but does not search.
					TextView tv = (TextView) view;
					String key = tv.getText().toString();
					key_word.setText(key);
				}
			});

		}
	}

	private class MysearchHistoryAdapter extends BaseAdapter {

		private String[] hisArray;

		public MysearchHistoryAdapter(String[] hisArray) {
			this.hisArray = hisArray;
		}

		@Override
		public int getCount() {
			// Caps the rows at ten, so a 12-entry history shows only its first ten entries, newest
			// first.
			return hisArray.length <= 10 ? hisArray.length : 10;
		}

		@Override
		public Object getItem(int position) {
			return hisArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = new TextView(SearchActivity.this);
			tv.setText(hisArray[position]);
			tv.setPadding(10, 10, 0, 10);
			return tv;
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.search:
			clickForSearch();
			break;
		case R.id.hot_pot:
			// Preset categories go straight to SearchResult with a fixed keyword and are not added
			// to the history.
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "火锅");
			startActivity(intent);
			break;
		case R.id.chinese_food:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "中餐");
			startActivity(intent);
			break;
		case R.id.beef:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "牛排");
			startActivity(intent);
			break;
		case R.id.kfc:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "肯德基");
			startActivity(intent);
			break;
		case R.id.snack:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "小吃");
			startActivity(intent);
			break;
		case R.id.coffee:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "咖啡");
			startActivity(intent);
			break;
		case R.id.speciality:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "特色小吃");
			startActivity(intent);
			break;
		case R.id.cookie:
			intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", "糕点");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void clickForSearch() {
		String keyWords = key_word.getText().toString().trim();
		if (StringUtil.isEmpty(keyWords)) {
			showMessage("请输入关键字进行搜索");
		} else {
			String history = SharedPreUtil.getSearchHistory(this);
			String[] hisArray = null;
			boolean isKeyWordSame = false;
			// 如果为空，直接写入sharedPreference
			if (StringUtil.isEmpty(history)) {
				history = "," + keyWords;
			} else { // 非空进行查询
				// Drops the leading comma so that split gives no empty first element; for example
				// ",a,b,c" becomes [a, b, c].
				hisArray = history.substring(1).split(",");// 将不符合规则的字符去掉
				if (hisArray != null && hisArray.length > 0) {
					for (int i = 0; i < hisArray.length; i++) {
						// A repeated keyword swaps places with the first entry, so searching c in
						// [a, b, c] gives [c, b, a].
						if (hisArray[i].equals(keyWords)) {
							hisArray[i] = hisArray[0];
							hisArray[0] = keyWords;
							isKeyWordSame = true;
							break;
						}
					}
					if (!isKeyWordSame)
						history = "," + keyWords + history;
				}
				if (isKeyWordSame) {
					// Only the repeated-keyword path is deduplicated and rejoined, and the rejoin
					// also cuts it to ten entries.
					history = jointStringFromArray(deleteRedundance(hisArray));
				}
			}
			// Saved before SearchResult starts so the history is current when onResume runs on
			// return.
			SharedPreUtil.setSearchHistory(this, history);
			Intent intent = new Intent(this, SearchResult.class);
			intent.putExtra("keyWord", keyWords);
			startActivity(intent);
		}

	}

	/**
	 * Joins entries back into the comma-prefixed format, skipping empty entries and keeping only
	 * indices 0 to 9, so an empty entry still uses up one of the ten positions.
	 */
	private String jointStringFromArray(String[] array) {
		if (array == null || array.length == 0)
			return "";
		StringBuilder ResultStr = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (!StringUtil.isEmpty(array[i]) && i <= 9) {
				ResultStr.append(",").append(array[i]);
			}
		}
		return ResultStr.toString();
	}

	/**
	 * Returns null rather than an empty array when nothing is stored, and onResume checks for that
	 * null.
	 */
	private String[] getSearchHistoryArry() {
		String history = SharedPreUtil.getSearchHistory(this);
		String[] hisArray = null;
		if (StringUtil.isEmpty(history)) {
			hisArray = null;
		} else {
			// 非空进行查询
			history = history.substring(1);// 将不符合规则的字符去掉
			hisArray = history.split(",");
			if (hisArray == null || hisArray.length == 0)
				hisArray = null;
		}
		return hisArray;
	}

	/**
	 * Keeps the first occurrence of each entry in its original order.
	 */
	private String[] deleteRedundance(String[] array) {
		List<String> list = new LinkedList<String>();
		for (int i = 0; i < array.length; i++) {
			if (!list.contains(array[i])) {
				list.add(array[i]);
			}
		}
		return list.toArray(new String[list.size()]);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is consumed on both key down and key up so nothing else handles it; searching only
		// on ACTION_DOWN runs one search per key press.
		if(event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				clickForSearch();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
