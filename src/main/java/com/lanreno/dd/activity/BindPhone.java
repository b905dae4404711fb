/*
 * Lets the logged-in user rebind their account to a new phone number using two server round trips.
 * The first requests a verification code for the typed number. The second posts the new number,
 * the typed code and the login password to update the account. The cached User from UserCache
 * supplies the id, token, current phone and password. isVarifyCddeSent blocks the second step
 * until a code request has succeeded. On success the saved credentials and the cached user are
 * refreshed and the screen finishes with RESULT_OK, while a status 6 failure sends the user to
 * LoginActivity.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

/**
 * 描叙 : 绑定手机界面
 */
public class BindPhone extends BaseActivity implements View.OnClickListener {

    private TextView binded_phone;
    private EditText et_phone_num;
    private EditText et_varification_code;
    private EditText et_login_pwd;
    private Button get_verify_code;
    private Button ok;
    /**
     * Counts the code requests that passed input validation and is sent with each one as
     * phoneCode.sendCount. It only grows while this activity instance lives and is never reset.
     */
    private int sendCount = 0;
    /**
     * Assigned in initUI from UserCache. onResume and the bind request read phone, password, id
     * and token from it, so it must be non-null by then.
     */
    private User user;
    /**
     * Set true only when a code request succeeds and set false again if a later request fails. It
     * only shows that a code was sent, not that the typed code matches; the server checks that and
     * reports a wrong code as status 1.
     */
    private boolean isVarifyCddeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone);
        initUI();
    }

    private void initUI() {
        binded_phone = (TextView) findViewById(R.id.binded_phone);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_varification_code = (EditText) findViewById(R.id.et_varification_code);
        et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
        get_verify_code = (Button) findViewById(R.id.get_verify_code);
        ok = (Button) findViewById(R.id.ok);

        get_verify_code.setOnClickListener(this);
        ok.setOnClickListener(this);
        
        // Runs from onCreate, so the user is available before the first onResume reads user.phone.
        user = UserCache.getInstance(BindPhone.this).mUser;

    }
    @Override
    protected void onResume() {
    	super.onResume();
    	// 显示已绑定的手机号，中间四位用星号遮挡
    	if(binded_phone.getText().toString().trim().endsWith("为")){
    		String phoneStr=user.phone.substring(0, 3)+"****"+user.phone.substring(user.phone.length()-4, user.phone.length());
    		binded_phone.append(phoneStr);
    	}
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_verify_code:
               // Both checks return before sendCount is incremented, so rejected input is not
               // counted as a send.
               final String phoneNum = et_phone_num.getText().toString().trim();
                if (StringUtil.isEmpty(phoneNum)) {
                    showMessage("请输入手机号码");
                    return;
                }

                boolean isPhone = StringUtil.isMobileNO(phoneNum);
                if (!isPhone) {
                    showMessage("手机号码格式不正确，请重新输入");
                    return;
                }

                sendCount++;
                AsyncHttpTask mTask = new AsyncHttpTask(this);
                HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
                httpParms.add("phoneCode.phone", phoneNum);
                httpParms.add("phoneCode.type", 4);
                httpParms.add("phoneCode.sendCount", sendCount);
                // The progress dialog is dismissed in both callbacks, so it cannot stay on screen
                // after the request ends.
                final Dialog dialog = DDdialog.getProgressDialog(this);
                dialog.show();
                mTask.asyncHttpPostTask("https://www.app-server.example:8888/app2/mobile!getPhoneValidateCode.action", httpParms,
                        new AsyncHttpTask.HttpGsonResponseListener() {
                    @Override
                    public void onSucceed(Object data) {
                        dialog.dismiss();
                        isVarifyCddeSent = true;
                        // The timer starts only after a successful send, so a failed request
                        // leaves the button usable at once. It runs 60 s with 1 s ticks, and
                        // integer division shows whole seconds: 45300 ms left displays "剩余45秒".
                        new CountDownTimer(60000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                get_verify_code.setText("剩余" + millisUntilFinished / 1000 + "秒");
                                // Colour and the disabled state are reapplied on every tick; only
                                // onFinish restores the label text, the enabled state and the blue
                                // background.
                                get_verify_code.setBackgroundColor(getResources().getColor(R.color.disable_gray));
                                get_verify_code.setEnabled(false);
                            }

                            public void onFinish() {
                                get_verify_code.setText(getResources().getString(R.string.message_verify));
                                get_verify_code.setEnabled(true);
                                get_verify_code.setBackgroundColor(getResources().getColor(R.color.blue_main));
                            }
                        }.start();
                    }

                    @Override
                    public void onFailed(int status, String message) {
                        dialog.dismiss();
                        showMessage(message);
                        isVarifyCddeSent = false;
                    }
                });
                break;
            case R.id.ok:
                // A second tap inside the utility's interval is dropped, so two bind requests
                // aren't posted from one double tap.
                if (AvoidFrequentClickUtil.isFastDoubleClick()) {
                    return;
                }

                String pwd = et_login_pwd.getText().toString().trim();
                // The checks run in this order: a code was requested, the password is non-empty,
                // then it matches. The server is contacted only if all three pass. The code field
                // itself is not checked locally.
                if (!isVarifyCddeSent) {
                    showMessage("您还没有获取到验证码，请先获取到验证码");
                    return;
                }
               
                if (StringUtil.isEmpty(pwd)) {
                    showMessage("请输入登录密码");
                    return;
                }
                
                // The typed password must equal the cached user.password exactly after trimming;
                // otherwise no bind request is sent.
                if (!pwd.equals(user.password)) {
                    showMessage("登录密码不正确，请重新输入");
                    return;
                }

                final Dialog dialog2 = DDdialog.getProgressDialog(this);
                dialog2.show();
                BindPhone(dialog2);
                break;

        }
    }

    /**
     * The phone, code and password are reread from the fields at call time, so the values posted
     * are the ones on screen when OK was pressed. The user id and token come from the cached user.
     */
    protected void BindPhone(final Dialog dialog) {
        AsyncHttpTask mTask = new AsyncHttpTask(this);
        HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
        httpParms.add("userInfo.id", user.id);
        httpParms.add("userInfo.phone", et_phone_num.getText().toString().trim());
        httpParms.add("userInfo.validateCode", et_varification_code.getText().toString().trim());
        httpParms.add("userInfo.password", et_login_pwd.getText().toString().trim());
        httpParms.add("userInfo.token", user.token);
        mTask.asyncHttpPostTask("https://www.app-server.example:8888/app2/ssl/mobile!userUpdatePhone.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

            @Override
            public void onSucceed(Object data) {
                dialog.dismiss();
                showMessage("绑定手机成功");
                // Stores the new phone number as the login name with the cached password, so the
                // saved credentials follow the rebinding. The cache is then refreshed, and the
                // launching intent is returned with RESULT_OK to signal the change.
                SharedPreUtil.setUserNameAndPassword(BindPhone.this, et_phone_num.getText().toString().trim(), user.password);
                UserCache.getInstance(BindPhone.this).updateUserInfo();
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();

            }

            @Override
            public void onFailed(int status, String message) {
                dialog.dismiss();
                // Known statuses map to fixed messages: -1 and 6 come from string resources, and 6
                // also closes this screen and opens LoginActivity with CLEAR_TOP. Statuses 1 to 4
                // use fixed texts, and any other status shows unknown_error. The server's message
                // text is not shown here, unlike when a code request fails.
                if (status == -1) {
                    showMessage(getResources().getString(R.string.status_minus1));
                } else if (status == 6) {
                    showMessage(getResources().getString(R.string.status1));
                    finish();
                    Intent intent = new Intent(BindPhone.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (status == 1) {
                    showMessage("验证码输入错误");

                } else if (status == 2) {
                    showMessage("手机号码已被注册");

                } else if (status == 3) {
                    showMessage("登陆输入错误次数太多，请您等待一段时间");

                } else if (status == 4) {
                    showMessage("密码输入错误");

                } else {
                    showMessage(getResources().getString(R.string.unknown_error));
                }

            }
        });

    }

}
