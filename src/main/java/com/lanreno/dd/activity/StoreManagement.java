/*
 * Store dashboard for a logged-in user. It shows the current store's name and image, the user's
 * balance, the number of unconfirmed payments and of authorized users, and links to related
 * screens. A type 2 user can have several stores: onResume loads them and picks the one last saved
 * through SharedPreUtil, or else forces a choice in SwitchStore. Other users work on the single
 * store whose id is user.isGrant. Once currentStore is set, getUnresovledPayment,
 * getAuthorizedUserList and getImageAndName each send a separate request that fills its own view.
 * The click handlers pass currentStore's id on to the next screen.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.AuthorizedUserBean;
import com.lanreno.dd.bean.MyStoreBean;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreManagement extends BaseActivity implements View.OnClickListener{

    private ImageView icon;
    private Button change_store;
    private TextView authorized_user;
    private LinearLayout withdraw_cash;
    private LinearLayout authorize;
    private LinearLayout contact;
    
    private TextView shop_name;
    private TextView money;
    private TextView authorized_number;
    private TextView number;
    
    private LinearLayout transaction;
    private LinearLayout verify;
    /**
     * The store that every request and click refers to; null until getMyStores or onActivityResult
     * picks one.
     */
    private MyStoreBean currentStore;
    private List<MyStoreBean> storeList;
    private String shopName;
    /**
     * Each successful getAuthorizedUserList response replaces this list; until then it holds the
     * empty list set in initUI.
     */
    private List<AuthorizedUserBean> AuthorizedUserList;
    private LinearLayout main_content;
    private LinearLayout ll_load_failed;
    private LinearLayout ll_empty_record;
    private User user;
    
    private Dialog mProgressDialog;
    
    /**
     * Request code for SwitchStore, which onActivityResult uses to recognise a store choice.
     */
    private static final int EXCHANGE_STORE = 555;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the activity finishes. Finishing inside onCreate skips onResume, so no
        // request is sent with a null user.
        if( ! checkUserLogin( true , true )){
            finish();
        }else {
            user = UserCache.getInstance( this ).mUser;
            setContentView( R.layout.store_management );
            initUI();
            
        }
        
    }

    private void initUI() {
        
        ll_load_failed = (LinearLayout) findViewById(R.id.ll_load_failed);
        ll_empty_record = (LinearLayout) findViewById(R.id.ll_empty_record);
        main_content= (LinearLayout) findViewById(R.id.main_content);
        
        icon = (ImageView) findViewById( R.id.icon );
        icon.setOnClickListener(this);
        
        storeList =new ArrayList<MyStoreBean>();
        AuthorizedUserList = new ArrayList<AuthorizedUserBean>();
        
        transaction = (LinearLayout) findViewById( R.id.transaction );
        verify = (LinearLayout) findViewById( R.id.verify );
        withdraw_cash = (LinearLayout) findViewById( R.id.withdraw_cash );
        // The withdrawal entry is shown only to type 2 users.
        if( user.type != 2 ){
            withdraw_cash.setVisibility(View.GONE);
        }
        authorize = (LinearLayout) findViewById( R.id.authorize );
        // The authorization entry is shown only to type 2 users.
        if( user.type != 2 ){
            authorize.setVisibility(View.GONE);
        }
        contact = (LinearLayout) findViewById( R.id.contact );
        contact.setOnClickListener(this);
        
        number = (TextView) findViewById( R.id.number );
        shop_name = (TextView) findViewById( R.id.shop_name );
        authorized_user = (TextView) findViewById( R.id.authorized_user );
        // INVISIBLE rather than GONE keeps the label's space in the layout for type 2 users.
        if(  user.type == 2 ){
            authorized_user.setVisibility( View.INVISIBLE );
        }
        transaction.setOnClickListener( this );
        verify.setOnClickListener(this);
        withdraw_cash.setOnClickListener(this);
        authorize.setOnClickListener(this);
        
        change_store = (Button) findViewById( R.id.change_store );
        // Type 1 users get no store switch button.
        if( user.type == 1){
            change_store.setVisibility(View.GONE);
        }
        change_store.setOnClickListener( this );
        
        money = (TextView) findViewById( R.id.money );
        authorized_number = (TextView) findViewById( R.id.authorized_number );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the store, balance and counts are loaded again
        // after any linked screen closes.
        fetchData();
    }

    private void fillWidgetWithData() {
        // This local name hides the field. The balance comes from UserCache's current user, not
        // from the user kept in onCreate.
        String shopName = currentStore.getStoreName();
        shop_name.setText(shopName);
        money.setText( UserCache.getInstance( getApplicationContext() ).mUser.coin + "元");
    }

    /**
     * 获取要显示的数据
     */
    private void fetchData() {
        getMyStores();
    }

    /**
     * 请求网络获取被授权用户列表
     */
    private void getAuthorizedUserList() {
        AsyncHttpTask mTask = new AsyncHttpTask( this );
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add( "storeGrant.userId", user.id);
        httpParms.add( "storeGrant.token", user.token );
        httpParms.add( "storeGrant.storeId", currentStore.getStoreId());
        // Only the first page of 10 is requested, so the count shown is the size of that one page.
        httpParms.add( "storeGrant.start", 0 );
        httpParms.add( "storeGrant.limit", 10 );
        mTask.asyncHttpPostTask( "https://www.shop.example:8888/diandian2/ssl/mobile!getGrantUserList.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onSucceed(Object data) {
                Type listType = new TypeToken<ArrayList<AuthorizedUserBean>>(){}.getType(); 
                Gson gson = new Gson();
                AuthorizedUserList = gson.fromJson(data.toString(), listType);
                authorized_number.setText( AuthorizedUserList.size() + "人" );
            }
            @Override
            public void onFailed(int status, String message) {
                authorized_number.setVisibility( View.INVISIBLE );
            }
        });
    }

    /**
     * 请求网络获取未确认支付结果
     */
    private void getUnresovledPayment() {
        AsyncHttpTask mTask = new AsyncHttpTask( this );
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add( "store.userId", user.id);
        httpParms.add( "store.token", user.token );
        httpParms.add( "store.id", currentStore.getStoreId() );
        mTask.asyncHttpPostTask( "https://www.shop.example:8888/diandian2/ssl/mobile!getUnresovledPayment.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onSucceed(Object data) {
                try {
                    JSONObject obj = new JSONObject( data.toString() );
                    int count = obj.getInt( "count" );
                    // A count of 3 shows "3条未确认", and a negative count hides the view. A malformed
                    // response is only logged and leaves the view as it was.
                    if( count >= 0){
                        number.setText( count + "条未确认" );
                        number.setVisibility( View.VISIBLE );
                    }else {
                        number.setVisibility( View.INVISIBLE );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int status, String message) {
                number.setVisibility( View.INVISIBLE );
            }
        });
    }

    /**
     * 请求网络获取商户列表
     */
    private void getMyStores() {
        
        // Shown while loading and dismissed on every path below, including the immediate one for
        // users other than type 2.
        mProgressDialog = DDdialog.getProgressDialog( this );
        if( user.type == 2){
            AsyncHttpTask mTask = new AsyncHttpTask( this );
            HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
            httpParms.add( "store.userId", user.id);
            httpParms.add( "store.token", user.token );
            mTask.asyncHttpPostTask( "https://www.shop.example:8888/diandian2/ssl/mobile!getMyStores.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
                @Override
                public void onSucceed(Object data) {
                    mProgressDialog.dismiss();
                    
                    Type listType = new TypeToken<LinkedList<MyStoreBean>>(){}.getType(); 
                    Gson gson = new Gson();
                    storeList = gson.fromJson(data.toString(), listType);
                    if( storeList.size() > 0 ){
                        // The id saved for this user at the last store switch. If several stores
                        // had that id, the last one in the list would win.
                        int lastId = SharedPreUtil.getSwitchedStore( StoreManagement.this, StoreManagement.this.mUserCache.mUser.id );
                        for ( MyStoreBean sb : storeList ) {
                            if( sb.getStoreId() == lastId ){
                                currentStore = sb;
                            }
                        }
                        
                        //如果id对应的对象不存在 弹出切换窗口
                        
                        if(currentStore == null){
                            // No saved match and no earlier choice, so the user must pick a store;
                            // onActivityResult goes on from there.
                            Intent changeStoreIntent = new Intent( StoreManagement.this, SwitchStore.class );
                            startActivityForResult(changeStoreIntent, EXCHANGE_STORE);
                        } else{
                            // These requests are independent and may finish in any order.
                            // fillWidgetWithData shows the list's store name until
                            // getImageAndName's response replaces it.
                            getUnresovledPayment();
                            getAuthorizedUserList();
                            getImageAndName(currentStore.getStoreId());
                            fillWidgetWithData();
                            //显示主界面所有内容
                            main_content.setVisibility(View.VISIBLE);
                        }
                    }else {
                        // A type 2 user with no stores sees only the empty-record view, and
                        // main_content stays hidden.
                        ll_empty_record.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onFailed(int status, String message) {
                    mProgressDialog.dismiss();
                    // Only the failure view appears; the next onResume sends the request again.
                    ll_load_failed.setVisibility( View.VISIBLE );
                }
            });
        }else{
            synchronized (this) {
                // Users other than type 2 work on one granted store, whose id is user.isGrant.
                getImageAndName(user.isGrant);
                
            }
            MyStoreBean grantedStore = new MyStoreBean();
            grantedStore.setStoreId(user.isGrant);
            // Takes whatever shop_name shows at this point; the store detail response sets the
            // name on the view when it arrives.
            grantedStore.setStoreName(shop_name.getText().toString());
            currentStore = grantedStore;
            
            // getAuthorizedUserList is not called for a granted store.
            getUnresovledPayment();
            fillWidgetWithData();
          //显示主界面所有内容
            main_content.setVisibility(View.VISIBLE);
            mProgressDialog.dismiss();
        }
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
        case R.id.icon:
            // Opens the store's detail page once a store is known.
            if( currentStore != null ){
                Intent detailIntent = new Intent( this, SellerDetail.class );
                detailIntent.putExtra( "id", currentStore.getStoreId() );
                startActivity(detailIntent);
            }
            break;
        case R.id.authorize:
            // An empty list only adds a notice; the list screen opens either way.
            if( AuthorizedUserList.size()<= 0 ){
                showMessage( "没有授权的用户" );
            }
            Intent authorizeIntent = new Intent( this, AuthorizeUserList.class );
            authorizeIntent.putExtra( "storeId", currentStore.getStoreId() );
            startActivity(authorizeIntent);
            break;
        case R.id.contact:
            Intent contactIntent = new Intent( this, CustomerService.class );
            contactIntent.putExtra( "storeId", currentStore.getStoreId() );
            startActivity(contactIntent);
            break;
        case R.id.verify:
            Intent verifyIntent = new Intent( this, VerifySelector.class );
            verifyIntent.putExtra( "storeId", currentStore.getStoreId() );
            startActivity(verifyIntent);
            break;
        case R.id.change_store:
            if( currentStore != null ){
                Intent changeStoreIntent = new Intent( this, SwitchStore.class );
                int id = currentStore.getStoreId();
                changeStoreIntent.putExtra( "storeId", id );
                startActivityForResult(changeStoreIntent, EXCHANGE_STORE);
            }
            break;
        case R.id.transaction:
            Intent transactionIntent = new Intent( this, StoreTransactionRecord.class );
            // This screen gets the id under the key store_id, unlike the storeId key used by the
            // others.
            transactionIntent.putExtra( "store_id", currentStore.getStoreId() );
            startActivity(transactionIntent);
            break;
        case R.id.withdraw_cash:
            Intent withdrawIntent = new Intent( this, WithdrawCash.class );
            startActivity(withdrawIntent);
            break;
        default:
            break;
        } 
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK keeps the current store, unless there is none, in which
        // case the screen closes.
        if( resultCode == RESULT_OK ){
            switch (requestCode) {
            case EXCHANGE_STORE:
                // The chosen id comes back as storeId. It is -1 when the extra is missing, and
                // then no store matches.
                int id = data.getIntExtra( "storeId", -1 );
                for ( MyStoreBean sb : storeList ) {
                    if( sb.getStoreId() == id ){
                        currentStore = sb;
                    }
                }
                // The same refresh as getMyStores' success path, run for the newly chosen store.
                fillWidgetWithData();
                getUnresovledPayment();
                getAuthorizedUserList();
                getImageAndName(currentStore.getStoreId());
                break;
            default:
                break;
            }
        }else if( requestCode == EXCHANGE_STORE && currentStore == null ){
            //未选择店铺就返回 不再弹出切换窗口
            finish();
        }
    }
    
    private void getImageAndName(int storeId){
        // Fetches store details without the user id or token. It then sets the name and loads the
        // main image into icon, with a default placeholder; the image path is joined to the server
        // host.
        AsyncHttpTask mTask = new AsyncHttpTask( this );
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add( "store.id", storeId );
        mTask.asyncHttpPostTask( "http://www.shop.example:8888/diandian2/mobile!getStoreDetail.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onSucceed(Object data) {
                try {
                    JSONObject obj = new JSONObject( data.toString() );
                    // getString throws when a key is missing, and the exception is only logged.
                    // Both keys are read before any view changes, so then neither view is updated.
                    String mainImage = obj.getString( "mainImage" );
                    String name = obj.getString( "name" );
                    shop_name.setText( name );
                    Picasso.with( StoreManagement.this )
                           .load( "http://www.shop.example:8888" + mainImage )
                           .centerCrop().fit()
                           .placeholder( R.drawable.dd_default_image)
                           .into( icon );
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailed(int status, String message) {
            }
        });
    }

}
