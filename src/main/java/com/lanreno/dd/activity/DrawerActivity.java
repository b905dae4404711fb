/*
 * Home screen that hosts four tab activities in a TabHost under a left-side drawer. The bottom
 * RadioGroup switches tabs by tag, and the tags are the same string resources used as indicators.
 * finish is overridden so that back first returns to the main tab, then closes an open drawer, and
 * only then exits. checkAccount sets the drawer contents from the login state and user type, and
 * onResume reruns it together with a server version check. onLeftClick maps each drawer item to
 * the activity it opens.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseTabActivity;
import com.lanreno.dd.util.AppVersionChecker;
import com.lanreno.dd.util.MLog;
import com.squareup.picasso.Picasso;

/**
 * 首页
 * 
 */
public class DrawerActivity extends BaseTabActivity {

	/**
	 * Filled from getTabHost in initUI; both the radio listener and finish rely on it.
	 */
	public TabHost tabHost;

	public RadioGroup group;

	private DrawerLayout mDrawerLayout = null;

	private ImageView icon;

	private ImageView mGradeImage;

	private TextView tv_name;

	private TextView tv_integral;

	private TextView tv_coin;

	private Button shopNew;

	private Button transaction;

	private Button management;

	private LinearLayout account;

	private LinearLayout login;

	private Button transactionFace;

	private View line;
	
	/**
	 * Created on the first resume and reused on every later version check.
	 */
	AppVersionChecker mVersionChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		initUI();
	}

	private void initUI() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The TabHost must be fetched before addTabs, which adds to it.
		tabHost = getTabHost();
		addTabs();
        group = (RadioGroup) findViewById(R.id.bottom_group);
		icon = (ImageView) findViewById(R.id.img_portait);
		tv_name = (TextView) findViewById(R.id.tv_name);
        mGradeImage = (ImageView) findViewById(R.id.iv_grade);
		tv_integral = (TextView) findViewById(R.id.tv_integral);
		tv_coin = (TextView) findViewById(R.id.tv_coin);
		shopNew = (Button) findViewById(R.id.btn_shop_new);
		management = (Button) findViewById(R.id.store_management);
		transaction = (Button) findViewById(R.id.store_transaction);
		account = (LinearLayout) findViewById(R.id.ll_my_account);
		login = (LinearLayout) findViewById(R.id.ll_login);
		transactionFace = (Button) findViewById(R.id.transaction_face_to_face);
		line = findViewById(R.id.v_line);
		checkAccount();

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_main:
					tabHost.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_main));
					break;
				case R.id.radio_seller:
					tabHost.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_seller));
					break;
				case R.id.radio_purchase:
					tabHost.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_purchase));
					break;
				case R.id.radio_promotion:
					tabHost.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_promotion));
					break;
				default:
					break;
				}
			}
		});

	}

	private void addTabs() {
		// Each tag and its indicator are the same string, which is what setCurrentTabByTag and
		// finish compare against.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.activity_main_radiobutton_main)).setContent(new Intent(this, TabRadioMain.class)).setIndicator(getString(R.string.activity_main_radiobutton_main)));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.activity_main_radiobutton_seller)).setContent(new Intent(this, TabRadioStore.class)).setIndicator(getString(R.string.activity_main_radiobutton_seller)));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.activity_main_radiobutton_promotion)).setContent(new Intent(this, TabRadioGroupon.class)).setIndicator(getString(R.string.activity_main_radiobutton_promotion)));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.activity_main_radiobutton_purchase)).setContent(new Intent(this, TabRadioPurchase.class)).setIndicator(getString(R.string.activity_main_radiobutton_purchase)));
	}

	/** 重写返回键 */
	@Override
	public void finish() {
		String tag = tabHost.getCurrentTabTag();
		// Back from the seller, promotion or purchase tab goes to the main tab instead of
		// finishing. group.check fires the radio listener, which also selects the main tab; the
		// next line then selects it directly.
		if (tag.equalsIgnoreCase(getString(R.string.activity_main_radiobutton_seller)) || tag.equalsIgnoreCase(getString(R.string.activity_main_radiobutton_promotion)) || tag.equalsIgnoreCase(getString(R.string.activity_main_radiobutton_purchase))) {
			group.check(R.id.radio_main);
			tabHost.setCurrentTabByTag(getString(R.string.activity_main_radiobutton_main));
		} else {
			// On the main tab, back closes an open drawer first; only with the drawer shut does
			// the activity finish.
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawers();
			} else {
				super.finish();
			}
		}
	}

	// 侧滑账户设置
	private void checkAccount() {
		// The drawer shows either the login entry or the account panel, depending on this result.
		boolean isLogin = checkUserLogin(false, false);
		if (isLogin) {
			login.setVisibility(View.GONE);
			account.setVisibility(View.VISIBLE);
			// headImage is appended to the server host. The portrait drawable serves as both the
			// placeholder and the error image.
			Picasso.with(this).load("http://www.app.example:8888" + mUserCache.mUser.headImage).error(R.drawable.portait).placeholder(R.drawable.portait).into(icon);
			tv_name.setText(mUserCache.mUser.username);
			int[] imgs = new int[] { R.drawable.grade1, R.drawable.grade2, R.drawable.grade3, R.drawable.grade4, R.drawable.grade5, R.drawable.grade6, R.drawable.grade7, R.drawable.grade8, R.drawable.grade9, R.drawable.grade10 };
            double grade = mUserCache.mUser.grade;
            MLog.e("************************" + grade);
            // Grade 0 is treated as grade 1, so it still maps to the first image.
            if(grade == 0.0) {
                grade = grade + 1;
            }
            // Grade n picks imgs[n - 1], and the cast truncates fractions. So 3.0 shows grade3,
            // and 2.7 becomes (int) 1.7 = 1, which shows grade2.
            mGradeImage.setImageResource(imgs[(int) (grade - 1)]);
			tv_integral.setText("积分：" + mUserCache.mUser.integral + "分");
			tv_coin.setText("余额：" + mUserCache.mUser.coin + "元");
			line.setVisibility(View.VISIBLE);
			transactionFace.setVisibility(View.VISIBLE);
			// 判断用户类型，进行侧滑右的相关操作
			if(mUserCache.mUser.type==2||mUserCache.mUser.isGrant!=0){
				//该用户已经拥有店铺,显示出店铺管理与订单管理
				management.setVisibility(View.VISIBLE);
				transaction.setVisibility(View.VISIBLE);
				
			}else{
				//用户没有店铺，要显示发展店铺
				
				shopNew.setVisibility(View.VISIBLE);
			}
		} else {
			login.setVisibility(View.VISIBLE);
			account.setVisibility(View.GONE);
			// Logged out, the store buttons and the divider are hidden along with the account
			// panel.
			management.setVisibility(View.GONE);
			transaction.setVisibility(View.GONE);
			shopNew.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the left drawer open or closed. It takes a View so it can serve as a click handler.
	 */
	public void onClick(View view) {
		if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		} else {
			mDrawerLayout.closeDrawers();
		}
	}

	@Override
	protected void onResume() {
		mDrawerLayout.closeDrawers();//当侧边栏呼出时，backActivity,侧边栏仍然呼出
		// Rerun on every resume, so a login or logout done in another screen is reflected when the
		// user returns. On first launch it runs twice, once from onCreate and once here.
		checkAccount();
		checkVersion();
		super.onResume();
	}
	//检查版本，请求服务器
	private void checkVersion() {
		if (mVersionChecker == null) {
			mVersionChecker = new AppVersionChecker(this, true);
		}
		// Asks the server for its version on every resume.
		mVersionChecker.getServerVersion();
	}

	/**
	 * Every entry closes the drawer before starting its activity, so the drawer is shut when the
	 * user comes back.
	 */
	public void onLeftClick(View v) {
		switch (v.getId()) {
		case R.id.recharge:// 充值
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, Recharge.class));
			break;
		case R.id.ll_my_account:// 我的账户
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, MyAccount.class));
			break;
		case R.id.ll_login:// 用户中心登录注册
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.consumption_record:// 消费记录
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, ConsumptionRecord.class));
			break;
		case R.id.exercise_prize://活动奖励
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, ExercisePrize.class));
			break;
		case R.id.my_info:// 我的资料
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, MyInfo.class));
			break;
		case R.id.dispatch_my:// 我的快讯
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, NewsFlashMy.class));
			break;
		case R.id.my_race_answer://竞赛答题
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this,MyRaceAnswer.class));
			break;
		case R.id.btn_shop_new://新店加盟
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this,SetUpShop.class));
			break;
		case R.id.store_management://店铺管理
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, StoreManagement.class));
			break;
		case R.id.store_transaction://交易记录
			mDrawerLayout.closeDrawers();
			// Only the transaction record is guarded by a login check; if the check fails, the
			// record screen is not opened.
			if (checkUserLogin(true, true)) {
				startActivity(new Intent(this, StoreTransactionRecord.class));
			}
			break;
		case R.id.transaction_face_to_face:// 面对面交易
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, FaceToFacePay.class));
			break;
		case R.id.setting:// 设置
			mDrawerLayout.closeDrawers();
			startActivity(new Intent(this, Setting.class));
			break;
		default:
			break;
		}
	}
}
