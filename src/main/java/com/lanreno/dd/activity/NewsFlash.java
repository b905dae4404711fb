/*
 * Shows the news flash categories for the stored city code in a grid, reloading them from the
 * server on every onResume. The success callback replaces mTypeList and builds a new adapter
 * around it. The grid's click handler reads the tapped category's id from that same list and opens
 * its item list. The publish button opens the publishing screen for a logged-in user; otherwise it
 * shows a dialog that leads to the login screen.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.NewFlashTpyeAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.NewsFlashType;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.widget.DDdialog;

import java.util.ArrayList;
import java.util.List;

public class NewsFlash extends BaseActivity implements View.OnClickListener {
	private GridView mGridView = null;
	private Gson mGson = new Gson();
	/**
	 * Never left null: a null or empty response is replaced by a new empty list, so the click
	 * handler can always index it.
	 */
	private List<NewsFlashType> mTypeList = new ArrayList<NewsFlashType>();
	private View mNoRecordsView;
	/**
	 * Kept in a field so the shared listener below can dismiss it in either callback.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_flash);
		initUI();
	}

	private void initUI() {
		mGridView = (GridView) findViewById(R.id.newsflash_types_grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The grid position indexes mTypeList directly, because the grid's adapter is
				// built from this same list in onSucceed.
				int typeId = mTypeList.get(position).getId();
				Intent intent = new Intent(NewsFlash.this, NewsFlashListMain.class);
				intent.putExtra("typeId", typeId);
				startActivity(intent);
			}
		});
		findViewById(R.id.newsflash_publish).setOnClickListener(this);
		mNoRecordsView = findViewById(R.id.is_empty);
		((ImageView) mNoRecordsView.findViewById(R.id.no_record_img)).setImageResource(R.drawable.no_record_my_dispatch);
	}

	@Override
	protected void onResume() {
		super.onResume();

		getNewsflashTypesInfo();
	}

	private void getNewsflashTypesInfo() {
		mProgressDialog = DDdialog.getProgressDialog(this);
		AsyncHttpTask aht = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		// Categories are filtered by the city code saved in shared preferences, so a change of
		// city shows on the next resume.
		final String cityCode = SharedPreUtil.getCityCode(this);
		params.add("nt.districtCode", cityCode);
		aht.asyncHttpPostTask("http://www.quiznews.example:8888/diandian2/mobile!getNewsflashCategory.action", params,
				mQueryListener);
	}

	AsyncHttpTask.HttpGsonResponseListener mQueryListener = new AsyncHttpTask.HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			mProgressDialog.dismiss();
			synchronized (mTypeList) {
				// The list reference is replaced, not filled in place, which is why a new adapter
				// is built for it on success rather than notifying the old one.
				mTypeList = mGson.fromJson(data.toString(), new TypeToken<List<NewsFlashType>>() {
				}.getType());

				if (mTypeList != null && mTypeList.size() > 0) {
					mGridView.setAdapter(new NewFlashTpyeAdapter(NewsFlash.this, mTypeList));
					mNoRecordsView.setVisibility(View.GONE);
				} else {
					// On a null or empty response the grid's adapter is removed and the empty view
					// is shown instead.
					mTypeList = new ArrayList<NewsFlashType>();
					mGridView.setAdapter(null);
					mNoRecordsView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFailed(int status, String message) {
			mProgressDialog.dismiss();
			mNoRecordsView.setVisibility(View.VISIBLE);
			showMessage(message);

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newsflash_publish:
			// Without a login a two-button dialog appears: its first button opens LoginActivity,
			// and its second only closes the dialog.
			boolean logined = checkUserLogin(false, false);
			if (!logined) {

				DDdialog.getDialog(NewsFlash.this, false, null, null, "登陆提示", "请先登陆后才能发布快讯", new DDdialog.Btn1Btn2Listener() {
					@Override
					public void onBtn2Click() {
					}

					@Override
					public void onBtn1Click() {
						Intent intent = new Intent(NewsFlash.this, LoginActivity.class);
						startActivity(intent);
					}
				});

			} else {

				startActivity(new Intent(this, PublishNewsFlash.class));

			}

			break;

		}
	}

}
