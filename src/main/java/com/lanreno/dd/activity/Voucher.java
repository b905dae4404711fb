/*
 * Shows a paged list of the user's prize tickets from the server, ten per request, with pull-down
 * to reload and pull-up to load more. The generated id from the intent selects a ChartCache that
 * VoucherAdapter receives, and after each load the adapter re-reads its selections from it. mStart
 * and mEnded carry the paging state: pull-down resets both, pull-up advances mStart by 10, and a
 * short or failed page sets mEnded, which turns pull-up off again. The confirm button only closes
 * the screen, and the public showConfirmButton lets other code show or hide it.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.VoucherAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.widget.DDdialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 奖品券列表
 */
public class Voucher extends BaseActivity implements View.OnClickListener {

    private VoucherAdapter mAdapter;//奖品券的适配器
    private PullToRefreshListView mRefreshListView = null;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place and
     * notifyDataSetChanged then shows the new rows.
     */
    List<ExercisePrizeBean> mList = new ArrayList<ExercisePrizeBean>();
    private Dialog mProgressDialog;//进度条对话框
    private Gson mGson = new Gson();
    private View mNoRecordsView;//没有记录的时候要显示的内容
    /**
     * Keyed by the intent's generatedId and shared with the adapter for item selections.
     */
    private ChartCache mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isUserLogined = super.checkUserLogin(true, true);
        if (!isUserLogined) {
            finish();
        } else {
            String generatedId = null;
            Intent intent = getIntent();
            if (intent != null) {
                generatedId = intent.getStringExtra("generatedId");
            }
            if (generatedId == null)
                finish();
            mChart = ChartCache.getInstance(generatedId);
            setContentView(R.layout.voucher);
            initUI();
            // The first load runs with mStart at 0, so it takes the path that clears the list and
            // may show the empty view.
            getData();
            mProgressDialog = DDdialog.getCancelableProgressDialog(this, true);
        }
    }

    private void initUI() {
        mNoRecordsView = this.findViewById(R.id.is_empty);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_voucher);
        initRefreshView();
        mAdapter = new VoucherAdapter(this, mList, mChart);
        mRefreshListView.setAdapter(mAdapter);
        // The adapter also handles item taps.
        mRefreshListView.setOnItemClickListener(mAdapter);

        mConfirmBtn = findViewById(R.id.v_confirm);
        mConfirmBtn.setOnClickListener(this);

    }


    /**
     * 初始化刷新控件
     */
    private void initRefreshView() {
        // Starts with pull-down only; the last-item listener turns on pull-up while more pages may
        // exist.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the offset makes the success handler clear the old rows before adding
                // the new page.
                mStart = 0;
                mEnded = false;
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Steps by the page size sent as "limit", so the third page asks for start 20.
                mStart = mStart + 10;
                getData();
            }
        });
        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // At the bottom of the list both pull directions are enabled and the footer shows
                // as refreshing until the list is marked ended, after which only pull-down is
                // left.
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
     * mEnded turns true when a page comes back with fewer than 10 items or the request fails;
     * mStart is the offset of the next page to request.
     */
    private boolean mEnded;
    private int mStart;

    /**
     * 从服务器端获取奖品券的列表
     */
    private void getData() {
        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("ut.userId", mUserCache.mUser.id);
        httpParms.add("ut.type", 1);
        // This page size must match the step in onPullUpToRefresh and the size check in onSucceed.
        httpParms.add("limit", 10);
        httpParms.add("start", mStart);
        httpParms.add("ut.token", mUserCache.mUser.token);
        mTask.asyncHttpPostTask("https://api.shop.example:8888/app/ssl/mobile!getUserTickets.action", httpParms,
                new AsyncHttpTask.HttpGsonResponseListener() {

                    @Override
                    public void onSucceed(Object o) {
                        mProgressDialog.dismiss();
                        Type listType = new TypeToken<ArrayList<ExercisePrizeBean>>() {
                        }.getType();
                        List<ExercisePrizeBean> list = mGson.fromJson(o.toString(), listType);
                        // Only the first page clears rows and selections; later pages are appended
                        // after the existing rows.
                        if (mStart == 0) {
                            mList.clear();
	                        mAdapter.clearSelectedItems();
                            if (list == null || list.size() <= 0) {
                                mNoRecordsView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (list != null) {
                        	mList.addAll(list);
                        	// Selections are re-applied from the chart cache after new items
                        	// arrive.
                        	mAdapter.updateSeletedFromChart();
                        }
                        // A short page marks the end: 7 items at start 20 sets mEnded and drops
                        // pull-up, while a full 10 leaves paging open for another request.
                        if (list == null || list.size() < 10) {
                            mEnded = true;
                            mRefreshListView.onRefreshComplete();
                            mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRefreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailed(int statusCode, String message) {
                        mProgressDialog.dismiss();
                        showMessage(message);
                        // A failure on the first page empties the list and shows the empty view;
                        // on later pages the rows already loaded stay, but paging stops.
                        if (mStart == 0) {
                            mList.clear();
                            mAdapter.clearSelectedItems();
                            mNoRecordsView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                        mEnded = true;
                        mRefreshListView.onRefreshComplete();
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                });
    }
    
    private View mConfirmBtn;
    
    public void showConfirmButton(boolean show){
    	mConfirmBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.v_confirm:
			// The screen closes without setting a result.
			finish();
			break;
		}
		
	}

}
