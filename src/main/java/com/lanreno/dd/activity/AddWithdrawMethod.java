/*
 * Edits the account that withdrawals are paid to, which can be an Alipay account, a bank card or
 * both. onCreate first requires a logged-in user. It then binds the five fields and, when started
 * with a WithdrawMethodBean under "withdrawMethod", prefills them for editing. The save click
 * checks that each filled account has its holder details. It then posts all five values with the
 * cached user's id and token to withdrawSaveOrUpdate. On success it returns RESULT_OK with
 * addSucceed set to true.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.asynchttp.UrlConstant;
import com.lanreno.dd.bean.WithdrawMethodBean;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

/**
 * 添加/修改提现账户（支付宝或银行卡），保存成功后返回 addSucceed
 */
public class AddWithdrawMethod extends BaseActivity implements View.OnClickListener {

	private EditText et_alipay_card, et_alipay_user, et_bank_card, et_bank_user, et_bank_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When checkUserLogin returns false, the screen closes before any layout is set, so none
		// of the field references are assigned.
		if (!checkUserLogin(true, true)) {
			finish();
			return;
		}
		setContentView(R.layout.add_withdraw_method);
		et_alipay_card = (EditText) findViewById(R.id.et_alipay_card);
		et_alipay_user = (EditText) findViewById(R.id.et_alipay_user);
		et_bank_card = (EditText) findViewById(R.id.et_bank_card);
		et_bank_user = (EditText) findViewById(R.id.et_bank_user);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		findViewById(R.id.save).setOnClickListener(this);
		// Without the extra the form starts empty, as for a new account. With it, every field
		// starts from the stored value.
		WithdrawMethodBean old = (WithdrawMethodBean) getIntent().getSerializableExtra("withdrawMethod");
		if (old != null) {
			et_alipay_card.setText(old.getAlipayCard());
			et_alipay_user.setText(old.getAlipayUser());
			et_bank_card.setText(old.getBankCard());
			et_bank_user.setText(old.getBankUser());
			et_bank_name.setText(old.getBankName());
		}
	}

	/**
	 * Trims the field's text, so leading and trailing spaces never reach the checks or the
	 * request.
	 */
	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	@Override
	public void onClick(View v) {
		String alipayCard = text(et_alipay_card);
		String bankCard = text(et_bank_card);
		// At least one account number is required. Each filled number then needs its own holder
		// fields: a bank card with no bank name is rejected, and so is an Alipay account with no
		// holder name.
		if (StringUtil.isEmpty(alipayCard) && StringUtil.isEmpty(bankCard)) {
			showMessage("请填写支付宝账号或银行卡号");
			return;
		}
		if (!StringUtil.isEmpty(alipayCard) && StringUtil.isEmpty(text(et_alipay_user))) {
			showMessage("请填写支付宝户名");
			return;
		}
		if (!StringUtil.isEmpty(bankCard) && (StringUtil.isEmpty(text(et_bank_user)) || StringUtil.isEmpty(text(et_bank_name)))) {
			showMessage("请填写银行卡户名和开户行");
			return;
		}
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
		httpParms.add("wb.userId", mUserCache.mUser.id);
		httpParms.add("wb.token", mUserCache.mUser.token);
		// All five values are sent even when one side of the form is blank.
		httpParms.add("wb.alipayCard", alipayCard);
		httpParms.add("wb.alipayUser", text(et_alipay_user));
		httpParms.add("wb.bankCard", bankCard);
		httpParms.add("wb.bankUser", text(et_bank_user));
		httpParms.add("wb.bankName", text(et_bank_name));
		new AsyncHttpTask(this).asyncHttpPostTask(UrlConstant.withdrawSaveOrUpdate, httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				dialog.dismiss();
				showMessage("提现账户已保存");
				Intent intent = new Intent();
				intent.putExtra("addSucceed", true);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();
				showMessage(message);
			}
		});
	}
}
