/*
 * Shows a pull-to-refresh list of special-offer goods for the stored city, fetched from the server
 * ten at a time. A pull down, a pull up, a category pick in ClassifySelector or a sort button each
 * changes the shared paging state (mStart, mEnded, mDisplayOrderId, mStoreType) and then calls
 * getData. getData's callback replaces the list when the offset is 0 and appends to it otherwise.
 * A page shorter than ten marks the end and turns pull-up loading off until the list is refreshed
 * from the start.
 */
package com.lanreno.dd.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.SpecialGoodsAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.SpecialGoodsVO;
import com.lanreno.dd.bean.StoreTypeHome;
import com.lanreno.dd.cache.ClassifySelector;
import com.lanreno.dd.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

public class SpecialGoods extends BaseActivity{
    private PullToRefreshListView mRefreshListView = null;
    private Button mToggleButton = null;
    private View mAnchor = null;
    private View mTransparent = null;
    private ClassifySelector mCategorySelector;
    /**
     * The adapter is built around this same list object, so getData changes it in place rather
     * than assigning a new list.
     */
    List<SpecialGoodsVO> mList = new ArrayList<SpecialGoodsVO>();
    /**
     * Becomes true once a page comes back with fewer than 10 items or a request fails; while true,
     * onLastItemVisible does not offer footer loading.
     */
    private boolean mEnded = false;
    /**
     * Offset of the requested page in items. It goes 0, 10, 20 on successive pull-ups and returns
     * to 0 whenever the query changes.
     */
    private int mStart;
    /**
     * 0 leaves the order parameter out of the request; onClick sets 1 or 2 for the two sort
     * buttons.
     */
    private int mDisplayOrderId = 0;
    /**
     * Stays -1 until a category is picked, and is sent as store.type unchanged.
     */
    private int mStoreType = -1;
    private String mDistricCode = null;
    private SpecialGoodsAdapter mAdapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_goods);
        
        mDistricCode = SharedPreUtil.getCityCode(this);
        mAdapter = new SpecialGoodsAdapter(SpecialGoods.this, mList);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("特价");
        initUI();  
        getData();
    }
    
    private void initUI() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_merchat);
        initRefreshView();
        mRefreshListView.setAdapter( mAdapter );

        mToggleButton = (Button) findViewById(R.id.tbtn_selector);
        mAnchor = findViewById( R.id.anchor);
        mTransparent = findViewById( R.id.transparent);
        mCategorySelector = new ClassifySelector( this, mTransparent, true, true );
        mCategorySelector.setSelectorListener( new ClassifySelector.ClassifySelectorListener() {
            @Override
            public void onclick(StoreTypeHome type) {
                mToggleButton.setText(type.getName());
                // A new category starts a fresh query with the default order and the first page,
                // so the callback drops the old rows.
                mDisplayOrderId = 0;
                mStart = 0;
                mStoreType = type.getId();
                getData();
                mCategorySelector.dismiss();
            }
        });
        mToggleButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCategorySelector.show(mAnchor);
            }
        });
    }
    
    private void initRefreshView() {
        // Only pull-down is enabled at first; onLastItemVisible allows pull-up when more pages may
        // follow.
        mRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
        mRefreshListView.setScrollingWhileRefreshingEnabled( false );
        mRefreshListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {
                mStart = 0;
                mEnded = false;
                String label = DateUtils.formatDateTime( getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL );
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel( "上次刷新:" + label);
                getData();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances by one page, the same size as store.limit in getData; a different step
                // would make pages overlap or skip items.
                mStart += 10;
                getData();
            }
        });
        mRefreshListView.setOnLastItemVisibleListener( new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Reaching the bottom with pages still pending switches to BOTH so pull-up works,
                // and shows the footer as refreshing.
                if ( !mEnded) {
                    mRefreshListView.setMode( PullToRefreshBase.Mode.BOTH );
                    mRefreshListView.setFooterRefreshing();
                } else {
                    mRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
                }
            }
        });
    }
    
    private void getData() {
        if (mStart == 0) mEnded = false; // a first page (new sort or category) can be paged on again
        AsyncHttpTask mTask = new AsyncHttpTask( this );
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add( "store.districCode", mDistricCode);
        httpParms.add( "store.type", mStoreType );
        httpParms.add( "store.start", mStart );
        httpParms.add( "store.limit", 10 );
        if( mDisplayOrderId != 0 ){
            httpParms.add( "store.orderId", mDisplayOrderId );
        }
        // Sends the stored coordinates when there are any, and 0.0/0.0 otherwise.
        double[] ll = SharedPreUtil.getLatLongt( this );
        double lat = 0.0 , longt = 0.0;
        if( ll != null ){
            lat = ll[0];
            longt = ll[1];
        }
        httpParms.add( "latitude", lat );
        httpParms.add( "longitude", longt );
        mTask.asyncHttpPostTask( "http://www.shop.example:8888/diandian2/mobile!getSpecailGoodsList.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onSucceed(Object data) {
                Gson gson = new Gson();
                List<SpecialGoodsVO> list = gson.fromJson( data.toString(), new TypeToken<List<SpecialGoodsVO>>( ) {}.getType() );
                // Offset 0 means a fresh query, so the old rows go before the new ones are added;
                // later pages append.
                if( mStart == 0 ){
                    mList.clear();
                }
                if( list != null )
                    mList.addAll(list);
                // Short page: if start 10 returns 4 items, nothing follows and pull-up is turned
                // off. A null result counts as empty.
                if(  list == null || list.size() < 10 ){  
                    mEnded = true;  
                    mRefreshListView.onRefreshComplete();
                    mRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );
                }
                mAdapter.notifyDataSetChanged();
                mRefreshListView.onRefreshComplete();
            }
            @Override
            public void onFailed(int status, String message) {
                showMessage( message );
                // A failed first page empties the list, while a failed later page keeps the rows
                // already shown. Both stop paging until a pull-down resets mEnded.
                if( mStart == 0 ){
                    mList.clear();
                }
                mAdapter.notifyDataSetChanged();
                mEnded = true;
                mRefreshListView.onRefreshComplete();
                mRefreshListView.setMode( PullToRefreshBase.Mode.PULL_FROM_START );               
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        mCategorySelector.reload( true, true );
    }
    
    /**
     * The sort buttons restart from the first page with order 1 or 2. Any other id keeps the
     * current order and offset and sends the same request again.
     */
    public void onClick( View v ){
        switch (v.getId()) {
        case R.id.btn_near:
            mStart = 0;
            mDisplayOrderId = 1;
            break;
        case R.id.btn_popularity:
            mStart = 0;
            mDisplayOrderId = 2;
            break;
        default:
            break;
        }
        getData();
    }
}
