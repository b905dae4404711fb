/*
 * Shows the logged-in user's own news flashes in a pull-to-refresh list and pages through the
 * server ten items at a time. onResume and a pull-down set the offset mStart to 0, a pull-up moves
 * it on by 10, and getData posts that offset with the user's id and token. Each response is parsed
 * into MyDispatchBean objects and put into mDispatchList, which the inner adapter reads directly.
 * mEnded records that a short or failed page came back, and the list then goes back to
 * pull-down-only mode. Both buttons open PublishNewsFlash.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lanreno.dd.bean.MyDispatchBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的快讯
 */
public class NewsFlashMy extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView mRefreshListView = null;
    private MyDispatchAdapter adapter;
    private Gson mGson = new Gson();
    private LinearLayout is_empty;
    /**
     * Offset of the next page to request; it is only ever set to 0 or raised by 10, so it stays a
     * multiple of 10.
     */
    private int mStart;
    /**
     * Set once a page returns fewer than 10 items or fails; while it is set, reaching the last row
     * no longer enables loading more.
     */
    private boolean mEnded;
    private Button dispatch;
    private Button deploy_dispatch;
    /**
     * Backing data for the adapter; a first page (mStart 0) replaces its contents and later pages
     * append to it.
     */
    private List<MyDispatchBean> mDispatchList = new ArrayList<MyDispatchBean>();
    /**
     * Read when the activity object is built, before onCreate's login check; getData takes its id
     * and token from here.
     */
    private User user = UserCache.getInstance(this).mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the login check fails, the activity finishes without a layout, so initUI never runs
        // and the view fields stay null.
        if (!checkUserLogin(true, true)) {
            showMessage("请先登陆。。");
            finish();
        } else {
            setContentView(R.layout.newsflash_my);

            initUI();
        }
    }

    private void initUI() {
        is_empty = (LinearLayout) findViewById(R.id.is_empty);
        dispatch = (Button) findViewById(R.id.dispatch);
        dispatch.setOnClickListener(this);
        deploy_dispatch = (Button) findViewById(R.id.deploy_dispatch);
        deploy_dispatch.setOnClickListener(this);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        initRefreshView();
        adapter = new MyDispatchAdapter();
        mRefreshListView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each return to the screen, including the first one after onCreate, reloads from offset 0
        // and rebuilds the list.
        mStart = 0;
        mEnded = false;
        getData();
    }

    private void initRefreshView() {
        // Only pull-down is enabled at first; pull-up is turned on only when the last row is
        // visible and more pages may exist.
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mStart = 0;
                mEnded = false;
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
                // Do work to refresh the list here.
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page, so offsets run 0, 10, 20. Because mStart is no longer 0,
                // the response handler appends instead of replacing.
                mStart += 10;
                // Do work to refresh the list here.
                getData();
            }
        });
        mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the last row while more pages may exist enables pull-up and shows the
                // footer as refreshing. Once mEnded is set, the list reverts to pull-down only.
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
     * 获取快讯列表
     */
    private void getData() {

        // A progress dialog is shown for every page request and dismissed in both callbacks.
        final Dialog dialog = DDdialog.getProgressDialog(this);
        dialog.show();

        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("ni.userId", user.id);
        httpParms.add("ni.token", user.token);
        // start and limit page the server-side list; limit must stay in step with the step of 10
        // in onPullUpToRefresh and the size checks in onSucceed.
        httpParms.add("start", mStart);
        httpParms.add("limit", 10);
        mTask.asyncHttpPostTask("https://www.app-host.example:8888/diandian2/mobile!getMyNewsflashes.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

            @Override
            public void onSucceed(Object data) {
                dialog.dismiss();
                synchronized (this) {

                    // The response is parsed as a JSON array of MyDispatchBean; a null result is
                    // treated as an empty page below.
                    List<MyDispatchBean> list = mGson.fromJson(data.toString(), new TypeToken<List<MyDispatchBean>>() {
                    }.getType());

                    // Only the first page clears the old rows and decides whether the empty-state
                    // layout shows; later pages leave both alone.
                    if (mStart == 0) {
                        mDispatchList.clear();
                        if (list == null || list.size() <= 0) {
                            is_empty.setVisibility(View.VISIBLE);
                        } else {
                            is_empty.setVisibility(View.GONE);
                        }
                    }
                    if (list != null) {
                        mDispatchList.addAll(list);
                    }
                    // A page shorter than the limit means there is no more data. With 23 items,
                    // offsets 0 and 10 return 10 each and offset 20 returns 3, which sets mEnded
                    // and drops pull-up.
                    if (list == null || list.size() < 10) {
                        mEnded = true;
                        mRefreshListView.onRefreshComplete();
                        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    adapter.notifyDataSetChanged();
                    mRefreshListView.onRefreshComplete();
                }
            }

            @Override
            public void onFailed(int status, String message) {
                dialog.dismiss();
                // A failure on the first page empties the list and shows the empty state. A
                // failure on a later page keeps the rows already loaded but still stops paging.
                if (mStart == 0) {
                    mDispatchList.clear();
                    is_empty.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();
                mEnded = true;
                mRefreshListView.onRefreshComplete();
                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dispatch:
                Intent dispatch = new Intent(this, PublishNewsFlash.class);
                startActivity(dispatch);
                break;
            case R.id.deploy_dispatch:
                Intent dispatch2 = new Intent(this, PublishNewsFlash.class);
                startActivity(dispatch2);
                break;
        }
    }

    /**
     * Reads mDispatchList directly, so every change to that list must be followed by
     * notifyDataSetChanged before the list redraws.
     */
    private class MyDispatchAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDispatchList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDispatchList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A view is inflated and its child views cached in a ViewHolder tag
            // only when no convertView is passed in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewsFlashMy.this).inflate(R.layout.my_dispatch_item, null);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.content = (TextView) convertView.findViewById(R.id.dispatch_content);
                viewHolder.type = (TextView) convertView.findViewById(R.id.type);
                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.status = (TextView) convertView.findViewById(R.id.stage);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MyDispatchBean mDispatch = mDispatchList.get(position);
            if (mDispatch != null) {
                // 此处使用Picasso框架来加载获取到的图片
                Picasso.with(NewsFlashMy.this).load("http://www.app-host.example:8888" + mDispatch.getImage()).centerCrop().fit().into(viewHolder.icon);
                viewHolder.title.setText(mDispatch.getTitle());
                viewHolder.content.setText(mDispatch.getContent());
                viewHolder.type.setText(mDispatch.getTypeName());
                viewHolder.time.setText(mDispatch.getTimeText());
                viewHolder.status.setText(mDispatch.getStatusName());
            }
            return convertView;
        }
    }

    // View list的缓存
    private static class ViewHolder {
        private ImageView icon; // 图片
        private TextView title; // 标题
        private TextView content; // 正文内容
        private TextView type; // 标签
        private TextView time; // 时间
        private TextView status; // 审核状态
    }

}
