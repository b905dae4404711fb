/*
 * Shows a list of parent store categories, each drawn as a grid of its child categories, and
 * reacts when a child is tapped. The data comes from ClassifySelector: its static parent list is
 * shown at once if it is already filled, and the after-callback rebinds the list whenever the
 * reload in onResume delivers. Intent extras decide whether a tap returns the choice to the caller
 * or opens Goods.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.bean.StoreTypeHome;
import com.lanreno.dd.cache.ClassifySelector;
import com.lanreno.dd.view.ClassificationGridView;

import java.util.ArrayList;
import java.util.List;

public class ClassificationMain extends BaseActivity {
	
	private ListView mListView;
	private ClassifySelector mClassifySelector;
	
	/**
	 * True when started for a result: a tapped child is handed back to the caller instead of
	 * opening Goods.
	 */
	private boolean mSelectType;
	private boolean mShowAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classification_main);
		
		// Both extras must be read before initUI, because the selector is built there with
		// mShowAll.
		mSelectType = getIntent().getBooleanExtra("selectType", false);
		mShowAll = getIntent().getBooleanExtra("showAll", true);
		initUI();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen; the callback set in initUI swaps in a new
		// Adapter with the delivered list.
		mClassifySelector.reload(false, mShowAll);
	}
	
	private class Adapter extends BaseAdapter {

		private ArrayList<StoreTypeHome> types;
		
		public Adapter (ArrayList<StoreTypeHome> types) {
			this.types = types;
		}
		
		@Override
		public int getCount() {
			return types.size();
		}

		@Override
		public Object getItem(int position) {
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the name, icon, items and listener are all set again on every
			// bind.
			if (convertView == null) {
				convertView = new ClassificationGridView(ClassificationMain.this);
			}
			ClassificationGridView v = (ClassificationGridView) convertView;
			StoreTypeHome type = types.get(position);
			v.setName(type.getName());
			v.setIcon("http://www.shop.example:8888" + type.getSmallImage());
			
			List<String> items = new ArrayList<String>();
			
			System.out.println(types.size());
			for (StoreTypeHome st : type.getList()) {
				// Each child is encoded as name, '@', id; for example, a child named Tea with id
				// 12 becomes Tea@12.
				items.add(st.getName() + "@" + st.getId());
			}
			
			v.setItemClickListener(new ClassificationGridView.ItemClickListener() {
				@Override
				public void onClick(int id, String type) {
					// In select mode, the id and type go back with RESULT_OK and this screen
					// closes. Otherwise Goods opens with only the id, and this screen stays on the
					// stack.
					if (mSelectType) {
						Intent data = new Intent();
						data.putExtra("id", id);
						data.putExtra("type", type);
						setResult(RESULT_OK, data);
						finish();
					} else {
						Intent intent = new Intent(ClassificationMain.this, Goods.class);
						intent.putExtra("id", id);
						startActivity(intent);
					}
					
				}
			});
			v.setItems(items);
			return convertView;
		}
	}
	
	private  void initUI() {
		mListView = (ListView) findViewById(R.id.ll_classify);
		mClassifySelector = new ClassifySelector(this, null, false, mShowAll);
		mClassifySelector.setGetClassifies(new ClassifySelector.AfterGetClassifies() {
			@Override
			public void after(ArrayList<StoreTypeHome> parentTypes) {
				mListView.setAdapter(new Adapter(parentTypes));
			}
		});
		// Shows the shared cached list at once if it holds entries, so the screen is not blank
		// until the callback fires.
		if (ClassifySelector.mParentTypes.size() > 0) {
			mListView.setAdapter(new Adapter(ClassifySelector.mParentTypes));
		}
	}
	
}
