/*
 * Exchanges account balance for points. On every resume it shows the balance and points held by
 * the cached User, and it mirrors the typed amount as a price. Pressing pay checks the amount
 * against the balance and starts VerifyInputPayPwd for a result. Only a RESULT_OK return makes
 * onActivityResult reparse the amount and call buyCredits. A successful purchase refreshes
 * UserCache and finishes with RESULT_OK, while a status 1 failure sends the user to the login
 * screen.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.User;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.AvoidFrequentClickUtil;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

public class BuyPoints extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the pay-password screen. onActivityResult acts only on this code and only
     * when the result is RESULT_OK.
     */
    private static final int INPUT_PAY_PWD = 0x37;
	private TextView balance;
    private TextView mark;
    private EditText buy_num;
    private TextView money;
    private TextView recharge;
    private TextView see_record;
    private Button pay;
    /**
     * Read from UserCache when the object is constructed, and reassigned after a successful
     * purchase. onResume and buyCredits read coin, integral, id and token from it.
     */
    private User user = UserCache.getInstance(BuyPoints.this).mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_mark);
        initUI();
    }

    private void initUI() {
        balance = (TextView) findViewById(R.id.balance);
        mark = (TextView) findViewById(R.id.mark);
        buy_num = (EditText) findViewById(R.id.buy_num);
        money = (TextView) findViewById(R.id.money);
        recharge = (TextView) findViewById(R.id.recharge);
        see_record = (TextView) findViewById(R.id.see_record);
        see_record.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //给TextView 添加Flag 为下化线
        pay = (Button) findViewById(R.id.pay);
        
        recharge.setOnClickListener(this);
        see_record.setOnClickListener(this);
        pay.setOnClickListener(this);

        buy_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that doesn't parse, including an empty field, clears the price.
                // Otherwise the price equals the amount typed, so "12" shows "12.0元".
                double coin;
                try {
                    coin = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    money.setText("");
                    return;
                }
                money.setText(coin + "元");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    // Runs on every resume, so coming back from Recharge redisplays whatever the cached user holds
    // at that moment.
    String strBalance=user.coin+getResources().getString(R.string.yuan);
    balance.setText(strBalance);
    String strMark=user.integral+getResources().getString(R.string.mark);
    mark.setText(strMark);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge:
                Intent rechargeIntent=new Intent(BuyPoints.this, Recharge.class);
                startActivity(rechargeIntent);
                break;
            case R.id.see_record:
                Intent intent=new Intent(BuyPoints.this, BuyPointsRecord.class);
                startActivity(intent);
                break;
            case R.id.pay:
            	if (AvoidFrequentClickUtil.isFastDoubleClick()) {
                    return;
                }
            	
            	//购买前验证用户的余额是否足够
            	if (StringUtil.isEmpty(buy_num.getText().toString().trim())) {
                    showMessage("请输入购买的积分数量");
                    return;
                }
            	double coin;
            	coin = Double.parseDouble(buy_num.getText().toString().trim());
            	
            	if(coin>user.coin){
            		showMessage("余额不足，无法购买积分");
            		return;
            	}
            	
            	// The purchase is deferred: the pay password is checked by VerifyInputPayPwd, and
            	// buyCredits runs only from onActivityResult.
            	Intent inputPayPwdIntent=new Intent(this,VerifyInputPayPwd.class);
            	startActivityForResult(inputPayPwdIntent, INPUT_PAY_PWD);

                break;
        }
    }
    
    
    /**
     * Posts the user id, token and amount (as exc.integral). The progress dialog is dismissed in
     * both callbacks.
     */
    private void buyCredits(double coin) {
		
    	final Dialog dialog = DDdialog.getProgressDialog(this);
    	dialog.show();
    	AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("exc.userId", user.id);
        httpParms.add("exc.token", user.token);
        httpParms.add("exc.integral", coin);
        mTask.asyncHttpPostTask("https://www.app-server.example:8888/app2/ssl/mobile!buyPoints.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
            @Override
            public void onSucceed(Object data) {
            	// The field does not follow the cache by itself, so it is reread after
            	// updateUserInfo before the new coin and integral values are logged.
            	UserCache.getInstance(BuyPoints.this).updateUserInfo();
            	user=UserCache.getInstance(BuyPoints.this).mUser;
                dialog.dismiss();
                
                showMessage("购买积分成功！");
            	MLog.e("user   coin -----------------" + user.coin+ "user 积分"+user.integral);
            	Intent intent = getIntent();
                setResult(RESULT_OK, intent);
            	finish();
            }

            @Override
            public void onFailed(int status, String message) {
                dialog.dismiss();
                // Here status 1 means the session must be renewed: it closes this screen and opens
                // LoginActivity with CLEAR_TOP. Status -1 shows a resource text, and other
                // statuses show the server's message.
                if (status == -1) {
                    showMessage(getResources().getString(R.string.status_minus1));
                } else if (status == 1) {
                    showMessage(getResources().getString(R.string.status1));
                    finish();
                    Intent intent = new Intent(BuyPoints.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else{
                   showMessage(message);
                }
            }
        });

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The amount is reread from the field when the password screen returns, so it is parsed at
		// that moment rather than when pay was pressed. super.onActivityResult is reached only
		// inside this RESULT_OK branch.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			 case INPUT_PAY_PWD:
				 double coin = Double.parseDouble(buy_num.getText().toString().trim());
				 buyCredits(coin);
		    	break;
			 }
		super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
