/*
 * Startup screen that first checks for a network connection. With a connection it starts
 * background setup: a login with stored credentials through UserCache, the push service, location
 * tracking, and a city list query when none is cached. After one second a delayed task opens Guide
 * on the first boot and DrawerActivity otherwise, then finishes the splash so Back does not return
 * to it. Without a connection only a dialog appears, and either button closes the screen.
 */
package com.lanreno.dd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.igexin.sdk.PushManager;
import com.lanreno.dd.R;
import com.lanreno.dd.cache.CityCache;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.BaiduLocating;
import com.lanreno.dd.util.NetworkUtil;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

public class SplashActivity extends Activity {
    
    /**
     * Delay in milliseconds before the splash moves on.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_layout);
        // 检查网络连接
        int netWorkStatus = NetworkUtil.getConnectivityStatus( SplashActivity.this );
        if( netWorkStatus == NetworkUtil.TYPE_NOT_CONNECTED ){
            // Both buttons finish the activity, since nothing after this step runs without a
            // network.
            DDdialog.getCacelableDialog( this, false, false, null, null, "提示", "亲，没有网络可用，请先开启网络连接！", new DDdialog.Btn1Btn2Listener() {
                @Override
                public void onBtn1Click() {
                    SplashActivity.this.finish();
                }
                @Override
                public void onBtn2Click() {
                    SplashActivity.this.finish();
                }
            });
        } else {
            // 读取用户登录信息
            String name = SharedPreUtil.getLoginUserName( SplashActivity.this );
            String pwd = SharedPreUtil.getLoginPwd( SplashActivity.this );
            // Logs in automatically only when both the name and the password are stored.
            if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(pwd)) {
                UserCache.getInstance( SplashActivity.this ).login( name, pwd );
            }
           
            PushManager.getInstance().initialize( getApplicationContext() );
            // 本地城市列表为空时请求城市列表
            final CityCache c = CityCache.getInstance( SplashActivity.this );
            if( c.getCityList() == null ){
                c.query(); 
            }
            BaiduLocating.getInstance( getApplicationContext(), true ).startLocating();
            // Read now and kept final so the delayed Runnable can use it.
            final  boolean first_run =  SharedPreUtil.firstBoot( SplashActivity.this );
            // The Handler binds to the thread running onCreate, so the Runnable starts the next
            // screen on the main thread.
            new Handler().postDelayed( new Runnable() {  
                @Override
                public void run() {  
                    Intent itent;
                    if( ! first_run ) {
                        itent = new Intent( SplashActivity.this, DrawerActivity.class );
                    }else{
                        itent = new Intent( SplashActivity.this, Guide.class );
                    }
                    startActivity( itent );
                    SplashActivity.this.finish();  
                }  
            }, SPLASH_DISPLAY_LENGHT);
        }
    }

}
