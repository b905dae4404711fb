/*
 * Builds a drop-down PopupWindow with a parent list and a child list of store categories, which
 * are fetched by POST and parsed into StoreTypeHome objects. The parsed parents live in a static
 * list shared by all instances; reload empties and refills it, then refreshes any bound list and
 * hands the result to an AfterGetClassifies callback. Tapping a parent fills the child list with
 * that parent's children, and tapping a child reports a StoreTypeHome to the
 * ClassifySelectorListener. A view passed as transparent is shown while the popup is open and
 * hidden when it closes.
 */
package com.lanreno.dd.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.StoreTypeHome;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页的商品分类选择按钮加载和服务器分类 选择对应的分类,控件初始化
 */

public class ClassifySelector {
	private Context context;
	private PopupWindow mWindow;
	private View transparent;
	private ListView mParentlist, mChildList;
	private ClassifySelectorListener mSelectorListener;

	/**
	 * 一级
	 */

	public static ArrayList<StoreTypeHome> mParentTypes = new ArrayList<StoreTypeHome>();
	/** 已经选择的一级分类 */
	private StoreTypeHome mSelectedParentType;

	/**
	 * This mode is compared with the static sLoadByPopwindown, which records the mode of the last
	 * fetch, so a change of mode forces a new fetch.
	 */
	private boolean mShowInPopwindown;
	// 上次加载分类时是否为弹窗模式
	private static boolean sLoadByPopwindown;
	/** 是否显示 “全部选项” */
	private boolean mShowAll = true;

	private AfterGetClassifies getClassifies;

	public void setSelectorListener(ClassifySelectorListener l) {
		mSelectorListener = l;
	}

	public void setGetClassifies(AfterGetClassifies getClassifies) {
		this.getClassifies = getClassifies;
	}

	public ClassifySelector(Context cxt, View transparent, boolean showInPopwindow,
			boolean showAll) {
		context = cxt;
		this.transparent = transparent;
		initWindow();
		// initWindow must run first, because reload reads mParentlist, which only initWindow
		// creates.
		reload(showInPopwindow, showAll);

	}

	public void show(View v) {
		if (!mWindow.isShowing()) {
			// Each time the popup opens, a new adapter is bound over the shared static list, so
			// the popup shows whatever the last fetch stored.
			mParentlist.setAdapter(new Adapter(mParentTypes));
			mParentlist.setOnItemClickListener(parentClickListener);
			mWindow.showAsDropDown(v);
		}
	}

	public void dismiss() {
		if (mWindow.isShowing()) {
			mWindow.dismiss();
		}
	}

	public interface ClassifySelectorListener {
		public abstract void onclick(StoreTypeHome parent);
	}

	private void initWindow() {
		// The context must be an Activity, or this cast throws.
		Activity activity = (Activity) context;
		Display display = activity.getWindowManager().getDefaultDisplay();
		int height = display.getHeight();

		// The popup is full width and three fifths of the screen height; a 1920-pixel display
		// gives 3 * 1920 / 5 = 1152.
		mWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 3 * height / 5) {
			@Override
			public void showAsDropDown(View anchor) {
				if (ClassifySelector.this.transparent != null)
					ClassifySelector.this.transparent.setVisibility(View.VISIBLE);
				super.showAsDropDown(anchor);
			}
		};
		View content = activity.getLayoutInflater().inflate(
				R.layout.popuwindown_types, null);
		mParentlist = (ListView) content.findViewById(R.id.list_parent_selector);
		mChildList = (ListView) content.findViewById(R.id.list_child_selector);
		mWindow.setContentView(content);
		mWindow.setFocusable(true);
		// A background drawable is set so that, together with setOutsideTouchable, a touch outside
		// closes the popup and fires the dismiss listener.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (transparent != null)
					transparent.setVisibility(View.GONE);
			}

		});
		mWindow.setAnimationStyle(0);
	}

	public void reload(boolean showInPopwindown, boolean showAll) {
		mShowInPopwindown = showInPopwindown;
		mShowAll = showAll;
		// Clearing the static list and notifying first makes any bound list show empty until new
		// data arrives; the empty list also means getParentSlector always fetches when called from
		// here.
		mParentTypes.clear();
		if (mParentlist.getAdapter() != null)
			((BaseAdapter) mParentlist.getAdapter()).notifyDataSetChanged();
		getParentSlector();
	}

	private void getParentSlector() {
		// A fetch happens when the "全部" entries are off, when nothing is cached, or when the popup
		// mode differs from the last fetch's mode; otherwise the cached static list is reused.
		if (!mShowAll || mParentTypes.size() <= 0
				|| mShowInPopwindown != sLoadByPopwindown) {
			sLoadByPopwindown = mShowInPopwindown;
			AsyncHttpTask mTask = new AsyncHttpTask(this.context);
			String url = "http://www.shop-service.example:8888/diandian2/mobile!getAllCategory.action";
			mTask.asyncHttpPostTask(url, new HttpNameValuePairParms(),
					new AsyncHttpTask.HttpGsonResponseListener() {

						@Override
						public void onFailed(int statusCode, String message) {
							// On failure the server message is shown, and the context must be a
							// BaseActivity for this cast.
							BaseActivity activity = (BaseActivity) ClassifySelector.this.context;
							activity.showMessage(message);
						}

						@Override
						public void onSucceed(Object paramObject) {
							String response = paramObject.toString();
							Gson gson = new Gson();

							// The list is cleared again here, so a parse error partway through
							// leaves only the parents added before it.
							mParentTypes.clear();

							try {
								JSONArray json = new JSONArray(
										response.toString());
								// In popup mode a synthetic first parent "全部" with id -1 is added,
								// and its only child is another "全部" with id -1.
								if (mShowInPopwindown) {
									StoreTypeHome allBitType = new StoreTypeHome();
									allBitType.setId(-1);
									allBitType.setName("全部");
									ArrayList<StoreTypeHome> childTypes = new ArrayList<StoreTypeHome>();
									StoreTypeHome allType = new StoreTypeHome();
									allType.setId(-1);
									allType.setName("全部");
									childTypes.add(0, allType);
									allBitType.setList(childTypes);
									mParentTypes.add(allBitType);
								}
								for (int i = 0; i < json.length(); i++) {
									JSONObject iobj = json.getJSONObject(i);
									StoreTypeHome parentType = new StoreTypeHome();
									parentType.setId(iobj.getInt("id"));
									parentType.setImage(iobj.getString("image"));
									parentType.setSmallImage(iobj
											.getString("smallImage"));
									parentType.setName(iobj.getString("name"));
									ArrayList<StoreTypeHome> childTypes = gson
											.fromJson(
													iobj.getString("list"),
													new TypeToken<List<StoreTypeHome>>() {
													}.getType());
									// With showAll, each parent's children get a leading "全部"
									// entry that carries the parent's own id; for example, parent
									// 12 gets child 12, which childClickListener maps back to the
									// parent.
									if (mShowAll) {
										StoreTypeHome allType = new StoreTypeHome();
										allType.setId(parentType.getId());
										allType.setName("全部");
										childTypes.add(0, allType);
									}
									parentType.setList(childTypes);
									mParentTypes.add(parentType);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (mParentlist.getAdapter() != null) // an open popup shows the reloaded types
								((BaseAdapter) mParentlist.getAdapter()).notifyDataSetChanged();
							// The callback receives the shared static list itself.
							if (getClassifies != null) {
								getClassifies.after(mParentTypes);
							}
						}
					});
		}
	}

	private class Adapter extends BaseAdapter {
		private List<StoreTypeHome> list = new ArrayList<StoreTypeHome>();

		public Adapter(ArrayList<StoreTypeHome> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			// Returns the size of the shared list, or 0 when it is empty.
			if (!list.isEmpty() && list != null) {
				return this.list.size();
			}
			return 0;

		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((Activity) ClassifySelector.this.context)
						.getLayoutInflater().inflate(
								R.layout.parent_selector_item, parent, false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_parent_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_parent_name);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			StoreTypeHome type = this.list.get(position);
			holder.name.setText(type.getName());
			// Category icons load from the server host plus the relative smallImage path, with a
			// placeholder shown until they arrive.
			Picasso.with(context)
					.load("http://www.shop-service.example:8888" + type.getSmallImage())
					.placeholder(R.drawable.classification_merchant)
					.into(holder.icon);

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView name;
		}
	}

	AdapterView.OnItemClickListener parentClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			mSelectedParentType = (StoreTypeHome) parent.getAdapter().getItem(position);
			// ArrayAdapter shows each child's toString() in child_selector_item, and the tapped
			// parent's children replace the previous child list.
			mChildList.setAdapter(new ArrayAdapter(context,R.layout.child_selector_item, mSelectedParentType.getList()));
			mChildList.setOnItemClickListener(childClickListener);
		}
	};

	AdapterView.OnItemClickListener childClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mSelectorListener != null) {
				StoreTypeHome child = (StoreTypeHome) parent.getAdapter().getItem(
						position);
				// A child whose id equals the selected parent's id, such as the "全部" entries added
				// during parsing, makes the listener receive the parent itself; for example,
				// parent 12 with child 12 yields onclick(parent 12). Any other child is passed as
				// is, and nothing happens when no listener is set.
				if (mSelectedParentType.getId() == child.getId()) {
					mSelectorListener.onclick(mSelectedParentType);
				} else {
					mSelectorListener.onclick(child);
				}
			}
		}
	};

	public interface AfterGetClassifies {
		public abstract void after(ArrayList<StoreTypeHome> paramArrayList);
	}
}
