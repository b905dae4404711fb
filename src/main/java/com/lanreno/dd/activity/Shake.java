/*
 * Runs a shake-to-draw lottery screen that spends the user's points on a server-side prize draw.
 * onCreate and each result dialog call checkShakePrize, whose response listener fills in the point
 * cost, the remaining draw count and the prize list, then either shows the prize list dialog or
 * calls ready() to arm the mReadyToShake gate. While the gate is set, a strong enough
 * accelerometer reading starts the shake animation and calls shake(), which closes the gate and
 * posts the draw. mShakeListener then shows a win or no-win dialog, and both dialogs loop back to
 * checkShakePrize(false). A rotating winners ticker is loaded beside this flow, and onClick builds
 * a share message from the last prize won.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.PublishPrizeInfo;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 摇一摇
 * 
 */
public class Shake extends BaseActivity implements UserCache.UpdateUserCallback {
    /**
     * Compared against the largest absolute reading on any single axis, in m/s², which includes
     * gravity, so a phone lying still (about 9.8 on one axis) stays below it; readings (3, 19, 9)
     * give a maximum of 19, which triggers.
     */
    private static final float SHAKE_THRESHOLD = 18.0f;

    private ImageView imgShake = null;
    private SensorManager mSensorManager = null;
    /**
     * Set true only by ready() after all its checks pass, and cleared by checkShakePrize and
     * shake(), so one armed state produces at most one draw request.
     */
    private Boolean mReadyToShake = false;
    private MediaPlayer playerStart;
    private MediaPlayer playerStop;

    private Animation mShakeAnimation;
    private TextView mTipTextView;
    private TextView mTimesView;

    private List<PrizeInfo> mPrizeInfoList = new ArrayList<Shake.PrizeInfo>();

    /**
     * Checked in ready(): a value of zero or less blocks arming.
     */
    private int mShakeTimes; // 可摇次数，由查询接口返回
    /**
     * Compared with the user's point balance in ready(), and sent with the draw request in
     * shake().
     */
    private double mConsumePoints; // 抽一次消耗积分数
    /**
     * Assigned only when a draw returns a prize, and never cleared afterwards; onClick reads it to
     * add the prize name and image to the share.
     */
    private PrizeInfo mPirzeInfo; // 中奖XX， 保存这个信息用来分享。
    private Dialog mProgressDialog;
    /**
     * Chooses what the query response does next: true opens the prize list dialog, false calls
     * ready() directly.
     */
    private boolean mShowPrizesListDialog; // 查询完成后是否显示奖品列表对话框
    private List<PublishPrizeInfo> mPublishInfoList;
    private ViewFlipper mWinnerFlipper;

    private Gson mGon = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the login check fails, the activity finishes before any layout or view lookup, so
        // initUI and the first query never run.
        boolean isUserLogined = super.checkUserLogin(true, true);
        if (!isUserLogined) {
            finish();
        } else {
            setContentView(R.layout.shake);
            initUI();
            // The first query passes true, so the user sees the prize list dialog before the
            // screen is armed.
            checkShakePrize(true);
        }
    }

    private void initUI() {
        imgShake = (ImageView) findViewById(R.id.img_hand);
        mTimesView = (TextView) findViewById(R.id.shake_times);
        mTipTextView = (TextView) findViewById(R.id.shake_tip);
        mWinnerFlipper = (ViewFlipper) findViewById(R.id.post_winner_flipper);
        mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_anim);
        // The listener plays the start sound at the start of the animation and on every repeat.
        mShakeAnimation.setAnimationListener(mAminListener);
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerStart != null) {
            playerStart.release();
            playerStart = null;
        }
        if (playerStop != null) {
            playerStop.release();
            playerStop = null;
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Players are rebuilt on every resume because onPause released the previous ones.
            playerStart = MediaPlayer.create(this, R.raw.shake_sound_male);
            playerStart.setLooping(false);
            playerStop = MediaPlayer.create(this, R.raw.shake_result);
            playerStop.setLooping(false);
            if (playerStart != null) {
                playerStart.prepare();
            }
            if (playerStop != null) {
                playerStop.prepare();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Fastest delivery rate; repeated events during one shake are ignored because shake()
        // clears the gate on the first one.
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_FASTEST);
        // Registers for afterUpdate so the tip text shows the refreshed point balance once
        // updateUserInfo completes.
        mUserCache.addupdateUserCallback(this);
        mUserCache.updateUserInfo();
        // The winners ticker is reloaded on every resume as well as after each query.
        getPublishInfo();
    }

    public void onClick(View view) {
        String content = "本地点点摇一摇，天天有惊喜";
        String imageUrl = "http://www.shake-server.example:8888/diandian2/images/share.png";
        // Without a prize won this session, the default text and image are shared; otherwise the
        // prize name is appended and its relative image path is prefixed with the server host.
        if (mPirzeInfo != null) {
            content += ", 我摇到了'" + mPirzeInfo.name + "'";
            imageUrl = "http://www.shake-server.example:8888" + mPirzeInfo.image;
        }
        // The drawable is decoded, scaled to a 100x100 thumbnail for the share menu, and the
        // full-size bitmap is recycled because only the scaled copy is passed on.
        Bitmap oldB = BitmapFactory.decodeResource(getResources(), R.drawable.shake_text);
        Bitmap b = Bitmap.createScaledBitmap(oldB, 100, 100, true);
        oldB.recycle();
        DDdialog.createShareBottomMenu(this, "摇一摇", content, imageUrl,
                "http://www.shake-server.example:8888/diandian2/user!uploadAppByUserAgent.action", b,
                null);
    }

    /**
     * Shows the prize list before a draw; both the button and close view dismiss the dialog and
     * call ready(), arming with the data already loaded rather than querying again.
     */
    private void creatPrizeDialog() {
        final WindowManager m = getWindowManager();
        final int height = m.getDefaultDisplay().getHeight();
        final int width = m.getDefaultDisplay().getWidth();
        final Dialog d = new Dialog(this, R.style.ddDialogTheme);
        // Not cancelable, so the dialog can only be left through the listener, which always runs
        // the next step.
        d.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.shake_prize, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                ready();
            }
        };
        Button btn = (Button) v.findViewById(R.id.shake_dlg_button);
        btn.setText(R.string.prize_dlg_btn_start);
        btn.setOnClickListener(listener);
        v.findViewById(R.id.shake_dlg_close).setOnClickListener(listener);

        ListView listView = (ListView) v.findViewById(R.id.shake_dlg_list);
        listView.setVisibility(View.VISIBLE);
        // With an empty list no adapter is set, and the list shows nothing.
        if (mPrizeInfoList.size() > 0) {
            listView.setAdapter(new PrizeInfoAdapter());
        }

        d.setContentView(v);
        Window w = d.getWindow();
        // Width is the screen width minus 200 px and height is three fifths of the screen, divided
        // first in integers: a 1080x1920 display gives 880 by 1152 (1920 / 5 = 384, times 3).
        w.setLayout(width - 200, (height / 5) * 3);
        w.setGravity(Gravity.CENTER);
        d.show();
    }

    /**
     * Shown when a draw returns no prize or fails; both controls re-query with showDialog false,
     * so the fresh response calls ready() and re-arms directly.
     */
    private void creatResultNothingDialog() {
        final WindowManager m = getWindowManager();
        final int height = m.getDefaultDisplay().getHeight();
        final int width = m.getDefaultDisplay().getWidth();
        final Dialog d = new Dialog(this, R.style.ddDialogTheme);
        d.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.shake_prize, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                checkShakePrize(false);
            }
        };
        Button btn = (Button) v.findViewById(R.id.shake_dlg_button);
        btn.setText(R.string.prize_dlg_btn_restart);
        btn.setOnClickListener(listener);
        v.findViewById(R.id.shake_dlg_close).setOnClickListener(listener);
        View content = v.findViewById(R.id.shake_dlg_result_nothing);
        content.setVisibility(View.VISIBLE);

        d.setContentView(v);
        Window w = d.getWindow();
        w.setLayout(width - 200, (height / 5) * 3);
        w.setGravity(Gravity.CENTER);
        d.show();
    }

    /**
     * Shows the prize just won; closing it re-queries the same way as the no-win dialog, which
     * refreshes the remaining count and the prize list.
     */
    private void creatResultWinDialog(final PrizeInfo info) {
        final WindowManager m = getWindowManager();
        final int height = m.getDefaultDisplay().getHeight();
        final int width = m.getDefaultDisplay().getWidth();

        final Dialog d = new Dialog(this, R.style.ddDialogTheme);
        d.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.shake_prize, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                checkShakePrize(false);
            }
        };
        Button btn = (Button) v.findViewById(R.id.shake_dlg_button);
        btn.setText(R.string.prize_dlg_btn_restart);
        btn.setOnClickListener(listener);
        v.findViewById(R.id.shake_dlg_close).setOnClickListener(listener);
        View content = v.findViewById(R.id.shake_dlg_result_win);
        content.setVisibility(View.VISIBLE);

        ImageView image = (ImageView) v.findViewById(R.id.shake_dlg_result_win_good_img);
        TextView name = (TextView) v.findViewById(R.id.shake_dlg_result_win_good_name);
        TextView value = (TextView) v.findViewById(R.id.shake_dlg_result_win_good_value);
        // Image paths from the server are relative and are joined to the server host; fit and
        // centerCrop fill the image view.
        Picasso.with(this).load("http://www.shake-server.example:8888" + info.image).fit().centerCrop().into(image);
        name.setText(info.name);
        // The value is a double, so 50 prints as "50.0元".
        value.setText(info.value + "元");

        d.setContentView(v);
        Window w = d.getWindow();
        w.setLayout(width - 200, (height / 5) * 3);
        w.setGravity(Gravity.CENTER);
        d.show();
    }

    // 查看奖品列表,这个也决定抽奖时消耗积分，以及抽几次。
    private void checkShakePrize(boolean showDialog) {
        // The progress dialog stays up until either listener callback dismisses it.
        mProgressDialog = DDdialog.getProgressDialog(this);

        AsyncHttpTask aht = new AsyncHttpTask(this);
        HttpNameValuePairParms params = new HttpNameValuePairParms();
        // Needs mUserCache.mUser to be non-null, because its id and token are read here.
        params.add("shakeRecord.userId", mUserCache.mUser.id);
        params.add("shakeRecord.token", mUserCache.mUser.token);
        // The old prizes are cleared and the gate is closed before the request, so ready() cannot
        // pass on stale data; the response refills the list.
        mPrizeInfoList.clear();
        mReadyToShake = false;
        aht.asyncHttpPostTask("https://www.shake-server.example:8888/diandian2/mobile!allowYaoyiyao.action", params,
                mCheckShakePrizeListener);
        mShowPrizesListDialog = showDialog;
        getPublishInfo();
    }

    private void ready() {
        // Checks run in this order: points, then remaining times, then prizes, and only the first
        // failing one is shown. With no user object the points check is skipped.
        if (mUserCache.mUser != null && mUserCache.mUser.integral < mConsumePoints) {
            showMessage("积分不足");
        } else if (mShakeTimes <= 0) {
            showMessage("今天次数用完了！");
        } else if (mPrizeInfoList.size() <= 0) {
            showMessage("没有奖品可摇！");
        } else {
            mReadyToShake = true;
        }
    }

    private void shake() {
        // Closed before posting, so further sensor events from the same shake do not send
        // duplicate draws.
        mReadyToShake = false;
        AsyncHttpTask aht = new AsyncHttpTask(this);
        HttpNameValuePairParms params = new HttpNameValuePairParms();
        params.add("shakeRecord.userId", mUserCache.mUser.id);
        params.add("shakeRecord.token", mUserCache.mUser.token);
        // The cost from the last query is sent with the draw.
        params.add("shakeRecord.integral", mConsumePoints);
        aht.asyncHttpPostTask("https://www.shake-server.example:8888/diandian2/mobile!yaoyiyao.action", params,
                mShakeListener);
    }

    // 监听摇的动作
    SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.values != null && event.values.length > 0) {
                float ax = Math.abs(event.values[SensorManager.DATA_X]);
                float ay = Math.abs(event.values[SensorManager.DATA_Y]);
                float az = Math.abs(event.values[SensorManager.DATA_Z]);
                // Each axis is tested on its own rather than as a combined vector, and nothing
                // happens unless the screen is armed.
                if (Math.max(ax, Math.max(ay, az)) > SHAKE_THRESHOLD && mReadyToShake) {
                    imgShake.startAnimation(mShakeAnimation);
                    shake();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    // 摇一摇动画监听
    Animation.AnimationListener mAminListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (playerStart != null) {
                playerStart.start();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (playerStart != null) {
                playerStart.start();
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };

    // 校验是否能摇的返回信息
    AsyncHttpTask.HttpGsonResponseListener mCheckShakePrizeListener = new AsyncHttpTask.HttpGsonResponseListener() {
        @Override
        public void onSucceed(Object data) {
            synchronized (mReadyToShake) {
                if (data != null) {
                    try {
                        System.out.println(data.toString());
                        JSONObject json = new JSONObject(data.toString());
                        // getDouble, getInt and getString throw when a key is missing; the catch
                        // then leaves the prize list as far as it was parsed, and neither dialog
                        // nor ready() runs.
                        mConsumePoints = json.getDouble("integral");
                        mShakeTimes = json.getInt("times");

                        mTimesView.setText(getString(R.string.prize_shake_times, mShakeTimes));
                        mTipTextView
                                .setText(getString(R.string.shake_tip, mConsumePoints,
                                        mUserCache.mUser.integral));
                        JSONArray jarray = json.getJSONArray("tickets");

                        // Each ticket entry becomes one PrizeInfo; an empty array leaves the list
                        // empty, and ready() will then report that there are no prizes.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject tkJson = jarray.getJSONObject(i);
                            PrizeInfo info = new PrizeInfo();
                            info.name = tkJson.getString("name");
                            info.image = tkJson.getString("image");
                            info.value = tkJson.getDouble("value");

                            mPrizeInfoList.add(info);
                        }

                        if (mShowPrizesListDialog) {
                            creatPrizeDialog();
                        } else {
                            ready();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Dismissed whether or not parsing succeeded.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        }

        @Override
        public void onFailed(int status, String message) {
            // On failure the gate stays closed, since checkShakePrize cleared it, so no shake can
            // draw until another query succeeds.
            showMessage(message);
            mTimesView.setText(getString(R.string.prize_shake_times, mShakeTimes));
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    };

    // 摇的结果
    AsyncHttpTask.HttpGsonResponseListener mShakeListener = new AsyncHttpTask.HttpGsonResponseListener() {
        @Override
        public void onSucceed(Object result) {
            // Stops the shake animation and plays the result sound before any dialog appears.
            mShakeAnimation.cancel();
            if (playerStop != null) {
                playerStop.start();
            }
            // A draw spends points, so the balance is refreshed and afterUpdate redraws the tip.
            mUserCache.addupdateUserCallback(Shake.this);
            mUserCache.updateUserInfo();

            if (result != null) {
                try {
                    // An empty body means no prize; a body that is empty or cannot be parsed falls
                    // through to the no-win dialog.
                    if (!StringUtil.isEmpty(result.toString())) {
                        JSONObject tkJson = new JSONObject(result.toString());
                        mPirzeInfo = new PrizeInfo();
                        mPirzeInfo.name = tkJson.getString("name");
                        mPirzeInfo.image = tkJson.getString("image");
                        mPirzeInfo.value = tkJson.getDouble("value");
                        creatResultWinDialog(mPirzeInfo);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            creatResultNothingDialog();
        }

        @Override
        public void onFailed(int status, String message) {
            // A failed draw looks the same to the user as a losing one, and the balance is still
            // refreshed.
            mShakeAnimation.cancel();
            if (playerStop != null) {
                playerStop.start();
            }
            creatResultNothingDialog();
            mUserCache.addupdateUserCallback(Shake.this);
            mUserCache.updateUserInfo();
        }
    };

    // 积分更新后
    @Override
    public void afterUpdate(String msg, int what) {
        // Redraws the tip with the last known cost and the refreshed balance; msg and what are not
        // used.
        mTipTextView.setText(getString(R.string.shake_tip, mConsumePoints, mUserCache.mUser.integral));
    }

    AsyncHttpTask.HttpGsonResponseListener mPublishInfoListener = new AsyncHttpTask.HttpGsonResponseListener() {
        @Override
        public void onSucceed(Object data) {
            System.out.println("mPublishInfoListener = " + data);

            if (data != null && !StringUtil.isEmpty(data.toString())) {
                try {
                    // A TypeToken is needed because Gson cannot learn the element type of a
                    // generic List from a Class object.
                    mPublishInfoList = mGon.fromJson(data.toString(),
                            new TypeToken<List<PublishPrizeInfo>>() {
                            }.getType());

                    // A null or empty result leaves the current ticker as it is.
                    if (mPublishInfoList != null && mPublishInfoList.size() > 0) {

                        initFlipper();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailed(int status, String message) {
        }
    };

    private void getPublishInfo() {
        AsyncHttpTask aht = new AsyncHttpTask(this);
        HttpNameValuePairParms params = new HttpNameValuePairParms();
        params.add("shakeRecord.districtCode", mUserCache.mUser.districtCode);
        aht.asyncHttpPostTask("http://www.shake-server.example:8888/diandian2/mobile!publishYYYWinners.action", params,
                mPublishInfoListener);
    }

    private void initFlipper() {
        if (mPublishInfoList != null) {
            // Old entries are removed first, so repeated loads on resume and after each query do
            // not stack duplicates.
            mWinnerFlipper.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            for (PublishPrizeInfo item : mPublishInfoList) {
                TextView t = (TextView) inflater.inflate(R.layout.winner_flip_item, null);
                // The winner's phone number goes through replacePhoneWithStar before it is shown.
                t.setText("恭喜" + StringUtil.replacePhoneWithStar(item.getPhone()) + "在[摇一摇]活动中摇中["
                        + item.getName() + "]");
                mWinnerFlipper.addView(t);
            }

            mWinnerFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
            mWinnerFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
            // Each winner line stays 4000 ms before the next slides up.
            mWinnerFlipper.setFlipInterval(4000);
            mWinnerFlipper.startFlipping();
        }
    }

    /** 奖品数据 */
    private class PrizeInfo {
        String name;
        String image;
        double value;
    }

    /**
     * Reads mPrizeInfoList directly, so the list it shows changes whenever that list is cleared or
     * refilled.
     */
    private class PrizeInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPrizeInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPrizeInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, and only a new row is inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.shake_prize_list_item, null);
            }

            PrizeInfo item = mPrizeInfoList.get(position);

            ImageView img = (ImageView) convertView.findViewById(R.id.prize_image);
            TextView name = (TextView) convertView.findViewById(R.id.prize_name);
            TextView value = (TextView) convertView.findViewById(R.id.prize_value);

            // The image is resized to 200x200 and center-cropped, whatever the size of the source
            // image.
            Picasso.with(Shake.this).load("http://www.shake-server.example:8888" + item.image).resize(200, 200)
                    .centerCrop().into(img);
            name.setText(item.name);
            // String concatenation turns the double into text, so 20 shows as "20.0".
            value.setText(item.value + "");

            /* 返回布局 */
            return convertView;
        }
    }
}
