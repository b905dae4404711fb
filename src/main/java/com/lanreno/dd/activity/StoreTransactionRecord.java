/*
 * Shows a store's paged list of payment records and lets the user filter them by deal type, deal
 * status and buyer phone. onResume works out the store id, resets the offset and calls getData.
 * getData posts the current filter fields and offset, parses the JSON reply into OrderRecordBean
 * objects, and then either replaces or extends mRecordList. MyRecordAdapter renders that shared
 * list, and a tap on a row opens the detail screen by payRecordId. The pull-to-refresh callbacks
 * move mStart in steps of 10 and use mEnded to decide whether the footer may load more. Two popup
 * radio groups set the filter fields, and each choice restarts from offset 0.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.OrderRecordGoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.OrderItemBean;
import com.lanreno.dd.bean.OrderRecordBean;
import com.lanreno.dd.bean.OrderRecordBean.DEAL_TYPE;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.view.ExpandListView;
import com.lanreno.dd.zxing.CaptureActivity;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity implements OnClickListener so that one switch in onClick handles the filter
 * buttons, the create button, the scan button and the search controls.
 */
public class StoreTransactionRecord extends BaseActivity implements OnClickListener {

    /**
     * Caches the child views of one inflated row, so getView calls findViewById only once per row
     * view rather than on every bind. It is stored on the row under the tag key R.id.dr_deal_type.
     */
    private static class Holder {

        TextView userName;

        TextView userPhone;

        ImageView userHeader;


        TextView dr_real_goods_count_tv;

        TextView dr_real_send_fee_tv;

        TextView dr_real_paid_tv;

        TextView dr_get_points_tv;

        TextView dr_deal_type_tv;

        TextView dr_trans_time_tv;

        TextView dr_status_tv;

        ExpandListView dr_goodsListView;

        View dr_goods_divider;

    }

    /**
     * Reads mRecordList directly and keeps no copy of its own, so every change to that list must
     * be followed by notifyDataSetChanged, as getData does.
     */
    private class MyRecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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

        /**
         * Inflates a row only when there is no recycled view. A recycled view brings back its
         * Holder and its click listener through two keyed tags, and every field is then rebound
         * for the record at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(StoreTransactionRecord.this).inflate(
                        R.layout.store_transaction_record_item, null);
                Holder h = new Holder();
                h.userName = (TextView) convertView.findViewById(R.id.dr_user_name);
                h.userPhone = (TextView) convertView.findViewById(R.id.dr_user_phone);
                h.userHeader = (ImageView) convertView.findViewById(R.id.dr_user_header);
                h.dr_real_goods_count_tv = (TextView) convertView
                        .findViewById(R.id.dr_real_goods_count);
                h.dr_real_send_fee_tv = (TextView) convertView.findViewById(R.id.dr_real_send_fee);
                h.dr_real_paid_tv = (TextView) convertView.findViewById(R.id.dr_real_paid);
                h.dr_get_points_tv = (TextView) convertView.findViewById(R.id.dr_get_points);
                h.dr_deal_type_tv = (TextView) convertView.findViewById(R.id.dr_deal_type);
                h.dr_trans_time_tv = (TextView) convertView.findViewById(R.id.dr_trans_time);
                h.dr_status_tv = (TextView) convertView.findViewById(R.id.dr_status);
                h.dr_goodsListView = (ExpandListView) convertView.findViewById(R.id.dr_goods);
                h.dr_goods_divider = convertView.findViewById(R.id.dr_goods_divider);
                // The resource ids are used here only as tag keys. Two different keys let the
                // Holder and the click listener sit on the same view without overwriting each
                // other.
                convertView.setTag(R.id.dr_deal_type, h);

                // The listener is created once per inflated view. Its pos is overwritten on every
                // bind further down, so a recycled row opens the record it shows now and not the
                // one it was first built for.
                ItemClickListener listener = new ItemClickListener(position);
                convertView.setTag(R.id.dr_deal_number, listener);
                convertView.setOnClickListener(listener);
            }

            Holder h = (Holder) convertView.getTag(R.id.dr_deal_type);
            OrderRecordBean data = mRecordList.get(position);

            h.userName.setText(data.getBuyerName());
            h.userPhone.setText(data.getBuyerPhone());
            System.out.println("http://api.shop.example:8888" + data.getBuyerHeader());
            // The buyer header path is appended to a fixed server base and the image is resized to
            // 100x100. The placeholder drawable is shown until Picasso sets the loaded image.
            Picasso.with(StoreTransactionRecord.this)
                    .load("http://api.shop.example:8888" + data.getBuyerHeader()).resize(100, 100)
                    .placeholder(R.drawable.portait).into(h.userHeader);
            // Both branches set visibility explicitly because a recycled row may have been hidden
            // for an earlier face-to-face record. Every deal type other than face-to-face shows
            // the goods count, the fee, the divider and the goods list.
            if (data.getDealType() == DEAL_TYPE.FACE_TO_FACE) {
                h.dr_real_goods_count_tv.setVisibility(View.GONE);
                h.dr_real_send_fee_tv.setVisibility(View.GONE);
                h.dr_goods_divider.setVisibility(View.GONE);
                h.dr_goodsListView.setVisibility(View.GONE);
            } else {
                h.dr_real_goods_count_tv.setVisibility(View.VISIBLE);
                h.dr_real_send_fee_tv.setVisibility(View.VISIBLE);
                h.dr_goods_divider.setVisibility(View.VISIBLE);
                h.dr_goodsListView.setVisibility(View.VISIBLE);
                // The argument is the private getCount(OrderRecordBean) overload, which sums item
                // quantities, not the adapter's own getCount(). For example, items with counts 2
                // and 3 give 5.
                h.dr_real_goods_count_tv.setText(Html.fromHtml(getString(
                        R.string.dr_real_goods_count, getCount(data))));
                // The "0" written here is replaced further down for every row by the record's
                // getSendMoney value, so the fee shown always comes from the record.
                h.dr_real_send_fee_tv.setText(Html.fromHtml(getString(R.string.dr_real_send_fee,
                        "0")));
                // A new OrderRecordGoodsAdapter is built on every bind, so the nested list always
                // shows the goods of the record now bound.
                h.dr_goodsListView.setAdapter(new OrderRecordGoodsAdapter(
                        StoreTransactionRecord.this, data));
            }

            h.dr_real_paid_tv.setText(Html.fromHtml(getString(R.string.dr_real_paid,
                    data.getMoney())));
            h.dr_get_points_tv.setText(Html.fromHtml(getString(R.string.dr_get_points,
                    data.getGetIntegral())));
            h.dr_deal_type_tv
                    .setText(Html.fromHtml(getString(R.string.dr_deal_type,
                            OrderRecordBean.getTypeName(StoreTransactionRecord.this,
                                    data.getDealType()))));

            h.dr_trans_time_tv.setText(Html.fromHtml(getString(R.string.dr_trans_time,
                    formatTime(data.getTime()))));

            // Concatenating with "" turns whatever getStatusName returns into the text. The third
            // argument, 1, is passed as it stands.
            h.dr_status_tv.setText(""
                    + OrderRecordBean.getStatusName(StoreTransactionRecord.this, data.getStatus(),
                            1));
            // This also runs for face-to-face records, but for them the view was hidden above, so
            // the text is set without being seen.
            h.dr_real_send_fee_tv.setText(Html.fromHtml(getString(R.string.dr_real_send_fee,
                    data.getSendMoney())));

            ItemClickListener listener = (ItemClickListener) convertView
                    .getTag(R.id.dr_deal_number);
            // Points the row's reused listener at the current position so that a click resolves
            // the right record in mRecordList.
            listener.pos = position;

            return convertView;
        }

        /**
         * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and reprints it with a two-digit year, leaving
         * the rest unchanged. If parsing fails for any reason, a null input included, the
         * exception is caught and the input string comes back as it was.
         */
        private String formatTime(String time) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(time);
                sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                time = sdf.format(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return time;
        }

        /**
         * Adds up getCount over the record's goods. An empty goods list gives 0. getData always
         * gives each record a non-null list, so the loop never receives null from records built
         * there.
         */
        private int getCount(OrderRecordBean data) {
            int count = 0;
            for (OrderItemBean item : data.getOrderGoodsList()) {
                count += item.getCount();
            }

            return count;
        }

        /**
         * Opens the detail screen for the record at pos. pos is mutable so that getView can
         * retarget the listener when the row view is recycled.
         */
        private class ItemClickListener implements OnClickListener {

            int pos;

            public ItemClickListener(int p) {
                pos = p;
            }

            @Override
            public void onClick(View v) {
                // The record is looked up at click time, not at bind time, so it reflects
                // mRecordList as it stands when the tap happens.
                int id = mRecordList.get(pos).getPayRecordId();
                Intent intent = new Intent(StoreTransactionRecord.this,
                        StoreTransactionRecordDetail.class);
                intent.putExtra("recordId", id);
                startActivity(intent);
            }

        }
    }

    /**
     * Wraps the ListView. Its mode decides whether a pull from the end, or the footer refresh, may
     * fetch another page.
     */
    private PullToRefreshListView mRefreshListView = null;

    private MyRecordAdapter mAdapter;

    /**
     * Shared by the adapter and the getData callbacks. A first page (mStart 0) clears it and later
     * pages append to it. initUI assigns a new list before the adapter exists.
     */
    private List<OrderRecordBean> mRecordList = new ArrayList<OrderRecordBean>();

    /**
     * Set to true once a page comes back with fewer than 10 rows, or once a request fails. While
     * it is true, reaching the last item no longer starts a footer load.
     */
    private boolean mEnded;

    /**
     * Offset sent as "start". It is 0 for a first page, which replaces the list, and grows by 10
     * for each further page to match the limit sent.
     */
    private int mStart;

    private TextView balance;

    private TextView mark;

    private Button tv_type;

    private PopupWindow dealTypeWindow;

    private RadioGroup dealTypeRadioGroup;

    private PopupWindow dealStatusWindow;

    private Button tv_transaction_status;

    private RadioGroup dealStatusRadioGroup;

    /**
     * Overlay made visible while either popup is shown and hidden again from each popup's dismiss
     * listener.
     */
    private View transparent;

    private View anchor;

    /**
     * Sent as payRecord.dealType. -1 is the "all" choice, and the type popup sets it to 0, 3, 1 or
     * 2.
     */
    private int dealType = -1;

    /**
     * Sent as payRecord.phone. It is set from the search box when a search starts and reset to an
     * empty string when the search bar is closed.
     */
    private String mSearchPhone = "";

    /**
     * A null value sends a single empty statusList parameter. Otherwise each code in the array is
     * sent as its own statusList parameter.
     */
    private int[] dealStatus;

    private LinearLayout mNoRecordsView;

    private Button mCreateFaceToFaceOrder;

    /**
     * Store whose records are requested. It starts at 0, and onResume sets it from the switched
     * store or from isGrant depending on the user type.
     */
    private int mStoreId;

    private View mSearchContainer;

    private EditText mSearchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login check fails, the activity finishes before any layout or field is set up.
        // Android then skips onResume, so the views that were never looked up are not used.
        if (!checkUserLogin(true, true)) {
            finish();
        } else {
            setContentView(R.layout.store_transaction_record);
            initUI();
            // Builds the two filter popups once per activity. The onClick handler for the filter
            // buttons expects them to exist.
            initWindown();
        }
    }

    private void initUI() {

        mNoRecordsView = (LinearLayout) findViewById(R.id.is_empty);
        ((ImageView) mNoRecordsView.findViewById(R.id.no_record_img))
                .setImageResource(R.drawable.no_record_consumption_record);

        mSearchContainer = findViewById(R.id.search_container);

        // The adapter is created after this assignment and reads the field on every call, so it
        // always uses this list.
        mRecordList = new ArrayList<OrderRecordBean>();

        balance = (TextView) findViewById(R.id.balance);
        mark = (TextView) findViewById(R.id.mark);
        // Balance and points come from the cached user object and are shown once. This screen does
        // not refresh them.
        balance.setText(mUserCache.mUser.coin + "元");
        mark.setText(mUserCache.mUser.integral + "积分");

        tv_type = (Button) findViewById(R.id.tv_type);
        tv_transaction_status = (Button) findViewById(R.id.tv_transaction_status);
        transparent = findViewById(R.id.mtransparent);
        anchor = findViewById(R.id.manchor);
        tv_type = (Button) findViewById(R.id.tv_type);
        tv_transaction_status = (Button) findViewById(R.id.tv_transaction_status);
        tv_type.setOnClickListener(this);
        tv_transaction_status.setOnClickListener(this);
        // The refresh listeners are attached before the adapter is set, so the list is fully wired
        // before onResume makes its first request.
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        initRefreshView();
        mAdapter = new MyRecordAdapter();
        mRefreshListView.setAdapter(mAdapter);

        mCreateFaceToFaceOrder = (Button) findViewById(R.id.create);
        mCreateFaceToFaceOrder.setOnClickListener(this);

        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        // Scan, search, close and start-search all route to this activity's onClick.
        findViewById(R.id.scan).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.close_search).setOnClickListener(this);
        findViewById(R.id.start_search).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For type 2 users the store comes from the saved store switch. Example: on the first
        // resume mStoreId is 0 and sid is -1, so mStoreId becomes -1 and SwitchStore opens. If the
        // user comes back without choosing, both values are negative and the activity finishes. If
        // the user chooses store 7, the ids differ and the first page loads. A later resume with
        // the same store does not reload.
        if (mUserCache.mUser.type == 2) {
            int sid = SharedPreUtil.getSwitchedStore(this, mUserCache.mUser.id);
            if (sid < 0 && mStoreId < 0) {
                finish(); // back from the store choice without choosing one
            } else if (sid < 0) {
                mStoreId = sid;
                showMessage("请先选择店铺");
                startActivity(new Intent(this, SwitchStore.class));
            } else if (sid != mStoreId) {
                mStoreId = sid;
                mStart = 0;
                getData();
            }
        } else if (mUserCache.mUser.type == 1 && mUserCache.mUser.isGrant > 0) {
            mStoreId = mUserCache.mUser.isGrant;
            findViewById(R.id.store_balance).setVisibility(View.GONE);
            mStart = 0;
            getData();
        }
    }

    private void initRefreshView() {
        // Starts with pull-down only. Pulling from the end is enabled only while more pages may
        // exist, through the last-item listener.
        mRefreshListView.setMode(Mode.PULL_FROM_START);
        mRefreshListView.setScrollingWhileRefreshingEnabled(false);
        mRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts from the first page and allows paging again. The timestamp
                // label is set before the request goes out.
                mStart = 0;
                mEnded = false;
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances the offset by one page of 10. For example, after the first page mStart
                // goes to 10, then to 20, matching the "limit" sent in getData.
                mStart += 10;
                getData();
            }

        });

        mRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // While more pages may exist, the mode switches to both directions and the footer
                // refresh starts. Once mEnded is true, the mode goes back to pull-down only.
                if (!mEnded) {
                    mRefreshListView.setMode(Mode.BOTH);
                    mRefreshListView.setFooterRefreshing();
                } else {
                    mRefreshListView.setMode(Mode.PULL_FROM_START);
                }
            }
        });
    }

    private void getData() {
        if (mStart == 0) mEnded = false; // a first page (new filter, search or store, or a reload) can be paged on again
        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        // User id and token identify the caller. Store, phone and deal type carry the current
        // filters, so every filter change must update these fields before getData is called.
        httpParms.add("payRecord.userId", mUserCache.mUser.id);
        httpParms.add("payRecord.token", mUserCache.mUser.token);
        httpParms.add("payRecord.storeId", mStoreId);
        httpParms.add("payRecord.phone", mSearchPhone);
        httpParms.add("payRecord.dealType", dealType);
        // Status codes are sent as repeated parameters with the same name. For example, {3, 4}
        // sends statusList=3 and statusList=4.
        if (dealStatus == null) {
            httpParms.add("payRecord.statusList", "");
        } else {
            for (int i : dealStatus) {
                httpParms.add("payRecord.statusList", i);
            }
        }
        httpParms.add("start", mStart);
        // The page size of 10 must match the +10 step in onPullUpToRefresh and the "fewer than 10"
        // end check in onSucceed.
        httpParms.add("limit", 10);
        // The request is a POST. The reply is handed to onSucceed as an already-parsed object, or
        // the failure goes to onFailed with a status and a message.
        mTask.asyncHttpPostTask("https://api.shop.example:8888/app/ssl/mobile!getPaymentRecords.action", httpParms,
                new HttpGsonResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        // The lock is taken on this anonymous listener object, not on the
                        // activity.
                        synchronized (this) {
                            System.out.println(data.toString());
                            List<OrderRecordBean> list = new ArrayList<OrderRecordBean>();
                            try {
                                // The reply must be a JSON array of records. Any cast or
                                // missing-key error ends the loop, but the records parsed before
                                // the failure stay in list and are still shown.
                                JSONArray jsonArray = (JSONArray) data;
                                int size = jsonArray.length();
                                JSONObject json;
                                for (int i = 0; i < size; i++) {
                                    json = (JSONObject) jsonArray.get(i);
                                    OrderRecordBean record = new OrderRecordBean();
                                    // Every field here is read with a strict getter, so a record
                                    // without one of these keys throws. That stops parsing of that
                                    // record and of all the records after it.
                                    record.setPayRecordId(json.getInt("payRecordId"));
                                    record.setDealType(json.getInt("dealType"));
                                    record.setDealNumber(json.getString("dealNumber"));
                                    record.setTime(json.getString("time"));
                                    record.setMoney(json.getDouble("money"));
                                    record.setStatus(json.getInt("status"));
                                    record.setGetIntegral(json.getDouble("getIntegral"));
                                    record.setBuyerName(json.getString("buyerName"));
                                    record.setBuyerPhone(json.getString("buyerPhone"));
                                    record.setBuyerHeader(json.getString("buyerHeader"));
                                    record.setPayValue(json.getDouble("payValue"));
                                    record.setCouponValue(json.getDouble("couponValue"));
                                    record.setBeforeStatus(json.getInt("beforeStatus"));
                                    record.setStoreConfirmCode(json.getString("storeConfirmCode"));
                                    record.setStoreConfirmed(json.getBoolean("storeConfirmed"));
                                    record.setSendMoney(json.getInt("sendMoney"));

                                    // Every record gets a non-null goods list, even an empty one,
                                    // so the adapter and getCount can iterate it without a null
                                    // check.
                                    List<OrderItemBean> orderGoodsList = new ArrayList<OrderItemBean>();
                                    record.setOrderGoodsList(orderGoodsList);

                                    // For normal deals, "data" is an array of goods, each with an
                                    // id, a name, an image, prices and a count.
                                    if (record.getDealType() == DEAL_TYPE.NORAML) {
                                        JSONArray goodsArray = json.getJSONArray("data");
                                        int s = goodsArray.length();
                                        for (int j = 0; j < s; j++) {
                                            JSONObject goodsJson = (JSONObject) goodsArray.get(j);
                                            OrderItemBean item = new OrderItemBean();
                                            item.setGoodsId(goodsJson.getInt("goodsId"));
                                            item.setGoodsName(goodsJson.getString("goodsName"));
                                            item.setGoodsMainImg(goodsJson.getString("goodsMainImg"));
                                            item.setPrice(goodsJson.getDouble("price"));
                                            item.setGoodsPrice(goodsJson.getDouble("goodsPrice"));
                                            item.setCount(goodsJson.getInt("count"));
                                            orderGoodsList.add(item);
                                        }
                                    } else if (record.getDealType() == DEAL_TYPE.SPECIAL) {
                                        JSONObject specailJson = json.getJSONObject("data");
                                        OrderItemBean item = new OrderItemBean();
                                        item.setId(specailJson.getInt("id"));
                                        item.setGoodsName(specailJson.getString("goodsName"));
                                        item.setGoodsMainImg(specailJson.getString("goodsMainImg"));
                                        item.setPrice(specailJson.getDouble("price"));
                                        orderGoodsList.add(item);
                                    } else if (record.getDealType() == DEAL_TYPE.GROUP_ON) {
                                        OrderItemBean item = new OrderItemBean();
                                        JSONObject grouonJson = json.getJSONObject("data");
                                        item.setId(grouonJson.getInt("id"));
                                        item.setGoodsName(grouonJson.getString("goodsName"));
                                        item.setGoodsMainImg(grouonJson.getString("goodsMainImg"));
                                        item.setDeposit(grouonJson.getDouble("deposit"));
                                        item.setNowPrice(grouonJson.getDouble("nowPrice"));
                                        item.setCount(grouonJson.getInt("count"));
                                        orderGoodsList.add(item);
                                    }
                                    list.add(record);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Only a first page replaces the list, and only a first page decides
                            // whether the empty view shows. Later pages just append to the list.
                            if (mStart == 0) {
                                mRecordList.clear();
                                if (list != null && list.size() > 0) {
                                    mNoRecordsView.setVisibility(View.GONE);
                                } else {
                                    mNoRecordsView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (list != null) {
                                mRecordList.addAll(list);
                            }
                            // A short page marks the end. For example, 7 rows set mEnded and go
                            // back to pull-down only. A full page of 10 leaves paging open, even
                            // if the next page comes back empty.
                            if (list == null || list.size() < 10) {
                                mEnded = true;
                                mRefreshListView.onRefreshComplete();
                                mRefreshListView.setMode(Mode.PULL_FROM_START);
                            }
                            mAdapter.notifyDataSetChanged();
                            mRefreshListView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailed(int status, String message) {
                        showMessage(message);
                        if (mStart == 0) {
                            mRecordList.clear();
                            mNoRecordsView.setVisibility(View.VISIBLE);
                        }
                        mAdapter.notifyDataSetChanged();
                        mEnded = true;
                        mRefreshListView.onRefreshComplete();
                        mRefreshListView.setMode(Mode.PULL_FROM_START);
                    }
                });
    }

    private void initWindown() {
        // deal type
        dealTypeWindowinit();

        // deal status
        dealStatusWindowinit();

    }

    /**
     * The subclass shows the overlay before showing the popup. Only the one-argument
     * showAsDropDown is overridden, and that is the one onClick calls.
     */
    private void dealStatusWindowinit() {
        dealStatusWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
            @Override
            public void showAsDropDown(View anchor) {
                transparent.setVisibility(View.VISIBLE);
                super.showAsDropDown(anchor);
            }
        };
        // The popup is given a background drawable so that, together with outside-touchable,
        // touches outside the popup dismiss it.
        dealStatusWindow.setBackgroundDrawable(new BitmapDrawable());
        dealStatusWindow.setOutsideTouchable(true);
        View v = getLayoutInflater().inflate(
                R.layout.popuwindown_consumptionrecord_dealstatus, null);
        dealStatusWindow.setContentView(v);
        // The popup is not focusable, so touches can still reach the activity while it is open.
        dealStatusWindow.setFocusable(false);
        dealStatusWindow.setOutsideTouchable(true);
        dealStatusWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                transparent.setVisibility(View.GONE);
            }
        });
        dealStatusWindow.setAnimationStyle(0);
        dealStatusRadioGroup = (RadioGroup) dealStatusWindow.getContentView().findViewById(
                R.id.group);
        // Each status choice dismisses the popup, relabels the button, sets dealStatus, resets the
        // offset and reloads. A RadioGroup only reports a change, so tapping the already-checked
        // option does not reload.
        dealStatusRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.all:
                        if (dealStatusWindow.isShowing()) {
                            dealStatusWindow.dismiss();
                        }
                        tv_transaction_status.setText(getResources().getString(R.string.all));
                        dealStatus = null;
                        mStart = 0;
                        getData();
                        break;
                    case R.id.order_status_pay:
                        if (dealStatusWindow.isShowing()) {
                            dealStatusWindow.dismiss();
                        }
                        tv_transaction_status.setText(getResources().getString(
                                R.string.order_status_pay));
                        // These status codes are sent to the server unchanged. Their grouping
                        // under each option is fixed here.
                        dealStatus = new int[] {
                                1, 8, 9, 10
                        };
                        mStart = 0;
                        getData();
                        break;
                    case R.id.order_status_not_confirm:
                        if (dealStatusWindow.isShowing()) {
                            dealStatusWindow.dismiss();
                        }
                        tv_transaction_status.setText(getResources().getString(
                                R.string.order_status_not_confirm));
                        dealStatus = new int[] {
                            2
                        };
                        mStart = 0;
                        getData();
                        break;
                    case R.id.order_status_confirmed:
                        if (dealStatusWindow.isShowing()) {
                            dealStatusWindow.dismiss();
                        }
                        tv_transaction_status.setText(getResources().getString(
                                R.string.order_status_confirmed));
                        dealStatus = new int[] {
                            5
                        };
                        mStart = 0;
                        getData();
                        break;
                    case R.id.order_status_cancel:
                        if (dealStatusWindow.isShowing()) {
                            dealStatusWindow.dismiss();
                        }
                        tv_transaction_status.setText(getResources().getString(
                                R.string.order_status_cancel));
                        dealStatus = new int[] {
                                3, 4
                        };
                        mStart = 0;
                        getData();
                        break;
                    case R.id.order_status_return:
                        if (dealStatusWindow.isShowing()) {
                            dealStatusWindow.dismiss();
                        }
                        tv_transaction_status
                                .setText(getResources().getString(R.string.order_status_return));
                        dealStatus = new int[] {
                                6, 7, 11
                        };
                        mStart = 0;
                        getData();
                        break;

                    default:
                        break;
                }
            }
        });
        // Taps on the group itself, outside any radio button, close the popup.
        dealStatusRadioGroup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dealStatusWindow.isShowing()) {
                    dealStatusWindow.dismiss();
                }
            }
        });

    }

    /**
     * Built the same way as the status popup, except that each choice writes dealType instead of
     * dealStatus.
     */
    private void dealTypeWindowinit() {
        dealTypeWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) {
            @Override
            public void showAsDropDown(View anchor) {
                transparent.setVisibility(View.VISIBLE);
                super.showAsDropDown(anchor);
            }

        };
        dealTypeWindow.setBackgroundDrawable(new BitmapDrawable());
        dealTypeWindow.setOutsideTouchable(true);
        View v = getLayoutInflater().inflate(R.layout.popuwindown_consumptiontype, null);
        dealTypeWindow.setContentView(v);
        dealTypeWindow.setFocusable(false);
        dealTypeWindow.setOutsideTouchable(true);
        dealTypeWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                transparent.setVisibility(View.GONE);
            }
        });
        dealTypeWindow.setAnimationStyle(0);
        dealTypeRadioGroup = (RadioGroup) dealTypeWindow.getContentView().findViewById(R.id.group);
        dealTypeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.all:
                        if (dealTypeWindow.isShowing()) {
                            dealTypeWindow.dismiss();
                        }
                        tv_type.setText(getResources().getString(R.string.all));
                        // -1 is the "all" value for dealType, and it matches the field's initial
                        // value.
                        dealType = -1;
                        mStart = 0;
                        getData();
                        break;
                    case R.id.normal_order:
                        if (dealTypeWindow.isShowing()) {
                            dealTypeWindow.dismiss();
                        }
                        tv_type.setText(getResources().getString(R.string.normal_order));
                        // Each type option maps to a fixed dealType code that is sent as
                        // payRecord.dealType.
                        dealType = 0;
                        mStart = 0;
                        getData();
                        break;
                    case R.id.pay_in_face:
                        if (dealTypeWindow.isShowing()) {
                            dealTypeWindow.dismiss();
                        }
                        tv_type.setText(getResources().getString(R.string.pay_in_face));
                        dealType = 3;
                        mStart = 0;
                        getData();
                        break;
                    case R.id.group_buy_order:
                        if (dealTypeWindow.isShowing()) {
                            dealTypeWindow.dismiss();
                        }
                        tv_type.setText(getResources().getString(R.string.group_buy_order));
                        dealType = 1;
                        mStart = 0;
                        getData();
                        break;
                    case R.id.bargin_order:
                        if (dealTypeWindow.isShowing()) {
                            dealTypeWindow.dismiss();
                        }
                        tv_type.setText(getResources().getString(R.string.bargin_order));
                        dealType = 2;
                        mStart = 0;
                        getData();
                        break;
                    default:
                        break;
                }
            }
        });
        dealTypeRadioGroup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dealTypeWindow.isShowing()) {
                    dealTypeWindow.dismiss();
                }

            }
        });
    }

    /**
     * The two filter buttons toggle their own popup below the shared anchor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type:
                boolean isShowing = dealTypeWindow.isShowing();
                System.out.println("-------------------------------" + isShowing);
                if (!dealTypeWindow.isShowing()) {
                    dealTypeWindow.showAsDropDown(anchor);
                } else {
                    dealTypeWindow.dismiss();
                }

                break;
            case R.id.tv_transaction_status:
                if (!dealStatusWindow.isShowing()) {
                    dealStatusWindow.showAsDropDown(anchor);
                } else {
                    dealStatusWindow.dismiss();
                }
                break;
            // Opens face-to-face order creation for the current store and then finishes this
            // screen, so the list does not stay on the back stack.
            case R.id.create:
                Intent intent = new Intent(this, CreateFaceToFacePay.class);
                intent.putExtra("storeId", mStoreId);
                startActivity(intent);
                finish();
                break;
            case R.id.scan:
                intent = new Intent(this, CaptureActivity.class);
                // The scanner is started with scanFor 6 and its result is not read here.
                intent.putExtra("scanFor", 6);
                startActivity(intent);
                break;
            case R.id.search:
                showInputDialog("订单搜索", "请输入购买都手机号");
                break;

            // The phone is read only when the search starts. The offset is reset, and getData
            // clears mEnded because mStart is 0.
            case R.id.start_search:
                mSearchPhone = mSearchEdit.getText().toString();
                mStart = 0;
                getData();
                break;

            // Closing hides the bar and clears the phone filter without reloading, so the rows
            // from the last search stay on screen until the next load.
            case R.id.close_search:
                mSearchContainer.setVisibility(View.GONE);
                mSearchEdit.setText("");
                mSearchPhone = "";
                break;
            default:
                break;
        }
    }

    /**
     * The title and hint arguments are not used. The method only shows the inline search bar.
     */
    private void showInputDialog(String title, String hintText) {
        mSearchContainer.setVisibility(View.VISIBLE);
    }

}
