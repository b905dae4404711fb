/*
 * Withdrawal screen: shows the user's balance and points, loads the saved withdrawal accounts,
 * lets the user choose one and request a cash-out. onCreate loads accounts through
 * inqueryWithdrawMethod, and fillWidgetWithData enables only the account kinds that exist, or
 * opens AddWithdrawMethod if there are none. The withdraw button checks the amount, keeps it in
 * money and opens VerifyInputPayPwd. onActivityResult then calls withdrawCash only when that
 * screen returns a token. Adding or editing an account returns through ADD_WITHDRAW_METHOD and
 * reloads the accounts when "addSucceed" is set.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.WithdrawMethodBean;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

import java.io.Serializable;

/**
 * 提现
 */
public class WithdrawCash extends BaseActivity implements View.OnClickListener {

	private TextView mark;
	private CheckBox cb_use_bankcard, cb_use_alipay;
	private Button btn_withdraw;
	private TextView balance, alipay_account, bank_account;
	private TextView see_withdraw_record;
	private TextView edit_account;
	private EditText et_money;
	private RelativeLayout alipay_parent;
	private RelativeLayout card_parent;
	/**
	 * Null until the first load succeeds, and the withdraw button refuses to go on while it is
	 * null.
	 */
	private WithdrawMethodBean withdrawMethod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isUserLogined = super.checkUserLogin(true, true);
		if (!isUserLogined) {
			showMessage("请先登陆");
			finish();
		} else {
			setContentView(R.layout.withdraw_cash);
			initUI();
			inqueryWithdrawMethod();
		}
	}

	/**
	 * 方法说明：用提现方式数据填充界面组件
	 * 
	 */
	protected void fillWidgetWithData() {
		String bankCard = withdrawMethod.getBankCard();
		String alipayCard = withdrawMethod.getAlipayCard();
		// With neither a bank card nor an Alipay account, the add screen opens with the current
		// bean instead of filling the widgets.
		if (StringUtil.isEmpty(bankCard) && StringUtil.isEmpty(alipayCard)) {
			Intent i = new Intent(this, AddWithdrawMethod.class);
			Bundle b = new Bundle();
			b.putSerializable("withdrawMethod", withdrawMethod);
			i.putExtras(b);
			startActivityForResult(i, ADD_WITHDRAW_METHOD);
		} else {
			if (!StringUtil.isEmpty(bankCard)) {
				cb_use_bankcard.setEnabled(true);
				// Shows the first three and last three characters around a fixed mask, so
				// "6222001234" becomes "622*****234".
				bank_account.setText(withdrawMethod.getBankUser() + " " + withdrawMethod.getBankName() + ":" + bankCard.substring(0, 3) + "*****"
				        + bankCard.substring(bankCard.length() - 3, bankCard.length()));
			} else {
				// A disabled checkbox cannot be picked through the row clicks, since onClick
				// checks isEnabled first.
				cb_use_bankcard.setEnabled(false);
			}
			if (!StringUtil.isEmpty(alipayCard)) {
				cb_use_alipay.setEnabled(true);
				alipay_account.setText(alipayCard);
			} else {
				cb_use_alipay.setEnabled(false);
			}
		}
	}

	/**
	 * 方法说明：将界面组件初始化
	 * 
	 */
	private void initUI() {
		balance = (TextView) findViewById(R.id.balance);
		mark = (TextView) findViewById(R.id.mark);
		alipay_account = (TextView) findViewById(R.id.alipay_account);
		bank_account = (TextView) findViewById(R.id.bank_account);
		// Balance and points are read once from the cached user when the screen is built.
		balance.setText(mUserCache.mUser.coin + "");
		mark.setText(mUserCache.mUser.integral + "");

		alipay_parent = (RelativeLayout) findViewById(R.id.alipay_parent);
		card_parent = (RelativeLayout) findViewById(R.id.card_parent);
		alipay_parent.setOnClickListener(this);
		card_parent.setOnClickListener(this);

		edit_account = (TextView) findViewById(R.id.edit_account);
		edit_account.setOnClickListener(this);

		cb_use_alipay = (CheckBox) findViewById(R.id.cb_use_alipay);
		cb_use_bankcard = (CheckBox) findViewById(R.id.cb_use_bankcard);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_withdraw.setOnClickListener(this);
		et_money = (EditText) findViewById(R.id.et_money);

		see_withdraw_record = (TextView) findViewById(R.id.see_withdraw_record);
		see_withdraw_record.setOnClickListener(this);

	}

	/**
	 * 方法说明：查询用户提现方式
	 * 
	 */
	private void inqueryWithdrawMethod() {
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("wb.userId", mUserCache.mUser.id);
		httpParms.add("wb.token", mUserCache.mUser.token);
		mTask.asyncHttpPostTask("https://api.shop.example:8888/app/ssl/mobile!userWithdrawInfo.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object o) {
				Gson gson = new Gson();
				withdrawMethod = gson.fromJson(o.toString(), WithdrawMethodBean.class);
				// The widgets are filled only when the response parses into a bean.
				if (withdrawMethod != null) {
					fillWidgetWithData();
				}
			}

			@Override
			public void onFailed(int statusCode, String message) {
				System.out.println("status = " + statusCode + ", message = " + message);
				// Status -1 shows a string resource. Status 2 offers a dialog whose first button
				// opens AddWithdrawMethod without a bean and whose second button does nothing. Any
				// other status shows the server's message.
				if (statusCode == -1) {
					showMessage(getResources().getString(R.string.status_minus1));

				} else if (statusCode == 2) {
					DDdialog.getCacelableDialog(WithdrawCash.this, false, false, "填写", null, "提示", "您还没有提现账号，请先填写提现账号。", new DDdialog.Btn1Btn2Listener() {

						@Override
						public void onBtn2Click() {

						}

						@Override
						public void onBtn1Click() {
							Intent i = new Intent(WithdrawCash.this, AddWithdrawMethod.class);
							startActivityForResult(i, ADD_WITHDRAW_METHOD);
						}
					});
				} else {
					showMessage(message);
				}

			}
		});
	}

	protected static final int ADD_WITHDRAW_METHOD = 105;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result other than RESULT_OK is ignored, so backing out of the password screen sends
		// no withdrawal.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADD_WITHDRAW_METHOD:
				if (data.getBooleanExtra("addSucceed", false)) {
					inqueryWithdrawMethod();
				}
				break;
			case WITHDRAW_CASH:
				// Only the presence of the token is checked; the amount is the field stored in
				// onClick before the password screen opened.
				Serializable token = data.getSerializableExtra("token");
				if (token != null) {
					withdrawCash(money);
				} else {
					showMessage("交易密码验证失败");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alipay_parent:
			// The two rows act like radio buttons: checking one unchecks the other, but only when
			// its checkbox is enabled.
			if (cb_use_alipay.isEnabled()) {
				cb_use_alipay.setChecked(true);
				cb_use_bankcard.setChecked(false);
			}
			break;
		case R.id.card_parent:
			if (cb_use_bankcard.isEnabled()) {
				cb_use_bankcard.setChecked(true);
				cb_use_alipay.setChecked(false);
			}
			break;
		case R.id.edit_account:
			Intent i = new Intent(this, AddWithdrawMethod.class);
			Bundle b = new Bundle();
			b.putSerializable("withdrawMethod", withdrawMethod);
			i.putExtras(b);
			startActivityForResult(i, ADD_WITHDRAW_METHOD);
			break;
		case R.id.btn_withdraw:
			money = StringUtil.strToDouble(et_money.getText().toString().trim(), -1);
			// An amount at or below zero is refused, and so is one above the cached coin balance:
			// with coin 50.0, 60 is refused and 50 passes.
			if (money <= 0) {
				showMessage("请填写提现金额");
				return;
			}
			if (withdrawMethod == null) {
				showMessage("您没有添加提现方式");
				return;
			}
			System.out.println("value = " + money + ", mUserCache.mUser.coin = " + mUserCache.mUser.coin);
			if (money > mUserCache.mUser.coin) {
				showMessage("提现金额不能超过余额");
				return;
			}

			Intent withdrawIntent = new Intent(this, VerifyInputPayPwd.class);
			startActivityForResult(withdrawIntent, WITHDRAW_CASH);

			break;
		case R.id.see_withdraw_record:
			Intent recordIntent = new Intent(this, WithdrawRecord.class);
			startActivity(recordIntent);
			break;
		}

	}

	private static final int WITHDRAW_CASH = 556;
	/**
	 * Carries the checked amount from the click to the password result; it is -1 until an amount
	 * is entered.
	 */
	double money = -1;

	/**
	 * 方法说明：提现
	 * 
	 */
	private void withdrawCash(double money) {
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		// Sends 1 when Alipay is checked and 2 otherwise, so 2 also goes out when neither box is
		// checked.
		int type = cb_use_alipay.isChecked() ? 1 : 2;
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("wi.userId", mUserCache.mUser.id);
		httpParms.add("wi.token", mUserCache.mUser.token);
		httpParms.add("wi.type", type);
		httpParms.add("wi.cash", money);
		mTask.asyncHttpPostTask("https://api.shop.example:8888/app/ssl/mobile!userWithdraw.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object o) {
				dialog.dismiss();
				// After success the record screen opens on top, and this screen stays in the back
				// stack.
				showMessage("提交成功，我们会在三个工作日内处理");
				Intent recordIntent = new Intent(WithdrawCash.this, WithdrawRecord.class);
				startActivity(recordIntent);
			}

			@Override
			public void onFailed(int statusCode, String message) {
				dialog.dismiss();
				showMessage(message);
			}
		});
	}
}
