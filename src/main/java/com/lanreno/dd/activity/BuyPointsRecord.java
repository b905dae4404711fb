/*
 * Shows the user's point-purchase history as a paged pull-to-refresh list. getData requests 10
 * records from offset mStart: the first page replaces mRecordList, and later pages append to it,
 * and the adapter reads straight from that list. mEnded records that a short or failed page means
 * no more data, and it returns the list to pull-from-start only. onLastItemVisible turns on both
 * pull directions while more may exist. Every resume and every pull-down reloads from offset 0.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.BuyMarkRecordBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 描叙 : 购买积分记录
 */

public class BuyPointsRecord extends BaseActivity {

    private PullToRefreshListView mRefreshListView = null;
    private MyRecordAdapter mAdapter;
    /**
     * Read from UserCache when the object is constructed. Only id and token are used, as request
     * parameters.
     */
    private User user = UserCache.getInstance(BuyPointsRecord.this).mUser;

    /**
     * Offset in records of the next page. 0 means the first page, and each pull-up adds 10 to
     * match limit, so after two pull-ups start=20 asks for records 21 to 30.
     */
    private int mStart;
    private Gson mGson = new Gson();
    /**
     * Shared by the request callbacks and the adapter. It is cleared only when a first-page
     * response or failure arrives, not when the request is sent, so the old rows stay visible
     * during a reload.
     */
    private List<BuyMarkRecordBean> mRecordList;
    private Dialog mProgressDialog;
    private View no_record;
    /**
     * True once a page returns fewer than 10 rows or a request fails. onLastItemVisible then keeps
     * the list in pull-from-start mode. It is cleared by pull-down and by getData whenever mStart
     * is 0.
     */
    private boolean mEnded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_mark_record);
        initUI();
    }

    private void initUI() {
        no_record = findViewById(R.id.no_record);
        mRecordList = new ArrayList<>();
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        initRefreshView();
        mAdapter = new MyRecordAdapter();
        mRefreshListView.setAdapter(mAdapter);
    }

    private void initRefreshView() {
        // Pull-up is off at first and is only switched on by the last-item listener while more
        // data may exist.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts paging from the first page and stamps the header with the
                // current date and time.
                mStart = 0;
                mEnded = false;

                String label = DateUtils
                        .formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
                //获取数据
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The offset advances by the page size before the request, so each pull-up fetches
                // the next block of 10.
                mStart += 10;
                getData();
            }
        });

        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // While more may exist, seeing the last row enables both pull directions and shows
                // the footer as refreshing. Once ended, the list goes back to pull-from-start
                // only.
                if(!mEnded) {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    mRefreshListView.setFooterRefreshing();
                } else {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Each return to the screen reloads the first page. getData then clears mEnded because
        // mStart is 0.
        mStart = 0;
        getData();
        super.onResume();
    }

    private void getData() {
        if (mStart == 0) mEnded = false; // a first page (a reload) can be paged on again
        mProgressDialog = DDdialog.getProgressDialog(this);
        mProgressDialog.show();
        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("exc.userId", user.id);
        httpParms.add("exc.token", user.token);
        // start is a record offset and limit the page size. The 10 here must agree with the += 10
        // on pull-up and the < 10 end test.
        httpParms.add("start", mStart);
        httpParms.add("limit", 10);
        mTask.asyncHttpPostTask("https://www.app-server.example:8888/app2/ssl/mobile!buyPointsList.action", httpParms,
                new AsyncHttpTask.HttpGsonResponseListener() {

                    @Override
                    public void onSucceed(Object data) {
                        synchronized (this) {
                            //转换数据
                            List<BuyMarkRecordBean> list = mGson.fromJson(data.toString(), new TypeToken<List<BuyMarkRecordBean>>() {
                            }.getType());

                            // Only the first page decides whether the empty-state view shows, so
                            // an empty later page never hides loaded rows.
                            if (mStart == 0) {
                                mRecordList.clear();
                                if (list != null && list.size() > 0) {
                                    no_record.setVisibility(View.GONE);
                                } else {
                                    no_record.setVisibility(View.VISIBLE);
                                }
                            }

                            if (list != null) {
                                mRecordList.addAll(list);
                            }

                            // A short page marks the end: 7 rows sets mEnded and removes pull-up.
                            // A full page of exactly 10 leaves mEnded false, so the next pull-up
                            // may return 0 rows and end paging then.
                            if (list == null || list.size() < 10) {
                                mEnded = true;
                                mRefreshListView.onRefreshComplete();
                                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            mAdapter.notifyDataSetChanged();

                            mRefreshListView.onRefreshComplete();

                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailed(int status, String message) {
                        mProgressDialog.dismiss();
                        showMessage(message);

                        // A failed first page empties the list and shows the empty state, while a
                        // failed later page keeps the loaded rows. Either way mEnded becomes true,
                        // so paging stops until a pull-down or resume.
                        if (mStart == 0) {
                            mRecordList.clear();
                            no_record.setVisibility(View.VISIBLE);
                        }

                        mAdapter.notifyDataSetChanged();

                        mEnded = true;

                        mRefreshListView.onRefreshComplete();
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                });
    }

    //配置每个条目的数据
    private class MyRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mRecordList directly. The callbacks call notifyDataSetChanged after each
            // change to it.
            return mRecordList.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Each row is inflated once and its TextViews are cached in the tag, so recycled rows
            // skip findViewById.
            ViewHolder viewHolder ;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(BuyPointsRecord.this).inflate(R.layout.buy_mark_record_item, null);
                viewHolder.mark_num = ((TextView) convertView.findViewById(R.id.mark_num));
                viewHolder.real_cost = ((TextView) convertView.findViewById(R.id.real_cost));
                viewHolder.time = ((TextView) convertView.findViewById(R.id.time));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            BuyMarkRecordBean receiveRecord = mRecordList.get(position);
            // A null entry leaves the recycled row's previous texts in place.
            if (receiveRecord != null) {
                viewHolder.mark_num.setText(receiveRecord.getIntegral()+"积分");
                viewHolder.real_cost.setText(receiveRecord.getCoin()+"元");
                viewHolder.time.setText(receiveRecord.getTimeText());
            }
            return convertView;
        }
    }

    //条目对应的数据结构
    private static class ViewHolder {
        /**
         * Holds one row's points, amount paid and time views, filled in getView.
         */
        private TextView mark_num;
        private TextView real_cost;
        private TextView time;
    }

}
