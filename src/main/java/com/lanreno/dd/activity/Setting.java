/*
 * Settings screen: each option row (customer-service call, cache cleanup, feedback, version
 * update, about) routes its clicks to one switch in onClick. At startup it reads the installed
 * version code and asks the server for the latest version without a dialog; onQueryComplete stores
 * the server code and updates the label. The update row compares the two codes and only queries
 * again, this time with a dialog, when the server is newer. Cache cleanup deletes files on a
 * worker thread and reports back to the main thread through the handler.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.bean.VersionBean;
import com.lanreno.dd.util.AppVersionChecker;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.NetworkUtil;
import com.lanreno.dd.widget.DDdialog;

import java.io.File;

public class Setting extends BaseActivity implements View.OnClickListener,
		AppVersionChecker.OnQueryCompleteListener {
	private LinearLayout dial_center;// 拨打客服电话
	private LinearLayout clean_cache;// 清理缓存
	// 意见反馈
	 private LinearLayout advice_feedback;
	// 版本更新
	private LinearLayout version_update;

	private TextView is_new;
	// 关于我们
	private LinearLayout settings_about_us;// 关于我们
	/**
	 * Message code the cleanup thread sends to the handler; msg.obj carries the byte count as a
	 * Long.
	 */
	protected static final int CLEAN_SUCCESS = 1555;// 清理完成

	// 检查版本
	private AppVersionChecker mAppVersionChecker;
	private int mVersionCode = 0;
	/**
	 * Stays 0 until onQueryComplete runs, so a click on the update row before the first reply
	 * reports the app as current.
	 */
	private int mVersionCodeFromServer = 0;
    //是否显示对话框
    private boolean mShowDialog = false;
	private static Dialog mDialog;


	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initUI();
	}

	private void initUI() {

		dial_center = (LinearLayout) findViewById(R.id.dial_center);
		clean_cache = (LinearLayout) findViewById(R.id.clean_cache);
		// 意见反馈
		 advice_feedback = (LinearLayout) findViewById(R.id.advice_feedback);
		// 版本更新
		version_update = (LinearLayout) findViewById(R.id.version_update);
		// 关于
		settings_about_us = (LinearLayout) findViewById(R.id.settings_about_us);

		is_new = (TextView) findViewById(R.id.is_new);


		dial_center.setOnClickListener(this);
		clean_cache.setOnClickListener(this);
		 advice_feedback.setOnClickListener(this);
		version_update.setOnClickListener(this);
		settings_about_us.setOnClickListener(this);



		// If the package lookup throws, mVersionCode stays 0 and the label keeps its layout text.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			mVersionCode = pi.versionCode;
			String versionName = pi.versionName;
			is_new.setText("当前版本" + versionName);
		} catch (Exception e) {
		}

		checkVersion(false);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.dial_center:
			String servicePhone = "4001234567";
			// The dialer opens only when the number passes the global-number check; otherwise the
			// click does nothing.
			boolean status = PhoneNumberUtils.isGlobalPhoneNumber(servicePhone);
			if (status) {
				Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+servicePhone));
				startActivity(i);
			}
			break;
		case R.id.clean_cache:// 清理缓存
			cleanData();
			break;
		case R.id.advice_feedback:// 意见反馈
			Intent feedbackIntent = new Intent(this, FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.version_update:
			// 版本更新
			int netWorkStatus = NetworkUtil.getConnectivityStatus(this);
			if (netWorkStatus == NetworkUtil.TYPE_NOT_CONNECTED) {
				Toast.makeText(this, "没有可用网络", Toast.LENGTH_SHORT).show();
				return;
			}
			// With installed code 12, a server code of 12 shows the up-to-date message, while 15
			// starts a new query with the dialog enabled.
			if (mVersionCodeFromServer <= mVersionCode) {
				showMessage("已是最新版本");
			} else {
                mShowDialog = true;
				checkVersion(true);
			}
			break;
		case R.id.settings_about_us:// 关于我们
			intent = new Intent(Setting.this, AboutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	/**
	 * Creates the checker once and reuses it; the dialog flag is refreshed on every call, and the
	 * result comes back through onQueryComplete.
	 */
	private void checkVersion(boolean showDialog) {
		if (mAppVersionChecker == null) {
			mAppVersionChecker = new AppVersionChecker(this,showDialog);
		}
        mAppVersionChecker.setShowDialog(showDialog);
		mAppVersionChecker.addListener(this);
		mAppVersionChecker.getServerVersion();
	}

	private void cleanData() {
		// On a later call an existing dialog is shown again, dismissing it first if it is already
		// visible.
		if (mProgressDialog == null) {
			mProgressDialog = DDdialog
					.getProgressDialog(Setting.this);
		} else {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog.show();
			} else {
				mProgressDialog.show();
			}
		}

		new Thread() {
			@Override
			public void run() {
				try {
					// The size is measured on the root path only, and the five directories are
					// deleted only when that size is above zero, so an empty cache reports 0
					// bytes.
					File root = new File(LanrenoConstant.SDCARD_PATH);
					long size = 0;
					size = DDUtils.getFileSize(root);
					if (size > 0) {
						DDUtils.deleteDirectory(LanrenoConstant.SDCARD_PATH);
						DDUtils.deleteDirectory(LanrenoConstant.SDCARD_PATH_SOURCE);
						DDUtils.deleteDirectory(LanrenoConstant.SDCARD_PATH_CACHE);
						DDUtils.deleteDirectory(LanrenoConstant.SDCARD_PATH_PHOTO);
						DDUtils.deleteDirectory(LanrenoConstant.SDCARD_PATH_QUESTION_CACHE);
					}
					// Keeps the progress dialog up for at least one second even when nothing was
					// deleted.
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = CLEAN_SUCCESS;
					// The long is autoboxed to a Long, which handleMessage casts back.
					msg.obj = size;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}
	@Override
	public void onQueryComplete(VersionBean version) {
		MLog.e("得到versionBean");
		// Saved so the update-row click can compare it with the installed version code.
		mVersionCodeFromServer = version.getVersionCode();


		// Orange text with the version name marks a newer server build; an equal or lower code
		// shows the gray up-to-date text.
		if (version.getVersionCode() > mVersionCode) {

			is_new.setText("发现新版本:" + version.getVersionName());
			is_new.setTextColor(getResources().getColor(R.color.orange));
			is_new.setVisibility(View.VISIBLE);
		} else {
			is_new.setText("已是最新版");
			is_new.setTextColor(getResources().getColor(R.color.disable_gray));
			is_new.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Handles the cleanup result on the thread that created the activity, so the dialog and toast
	 * are touched only from the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAN_SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// Turns the byte count measured before deletion into readable text for the toast.
				String sizestr = DDUtils.FormatFileSize((Long) msg.obj);
				Toast.makeText(Setting.this, "成功清理，为您节约 " + sizestr + "的内存资源。", Toast.LENGTH_LONG)
						.show();

				break;
			default:
				break;
			}
		};
	};

}
