/*
 * Collects the first entry of a four-digit pay password, one digit per EditText, and hands it to
 * SetPayPwd3 for confirmation. A single TextWatcher shared by all four fields moves focus from box
 * to box. Filling the last box joins the digits and then either resets the form or starts
 * SetPayPwd3 with the joined string in the "pwd1" extra, finishing this screen.
 */
package com.lanreno.dd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.util.StringUtil;

public class SetPayPwd2 extends BaseActivity {

	private EditText pwd1;
	private EditText pwd2;
	private EditText pwd3;
	private EditText pwd4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the login check fails, the activity closes before any layout is set, so initUI
		// never runs and the fields stay unassigned.
		if (!checkUserLogin(false, false)) {
			showMessage("请先登陆。。");
			finish();
		} else {
			setContentView(R.layout.set_pay_pwd2);
			initUI();
		}
	}

	private void initUI() {
		pwd1 = (EditText) findViewById(R.id.pwd1);
		pwd2 = (EditText) findViewById(R.id.pwd2);
		pwd3 = (EditText) findViewById(R.id.pwd3);
		pwd4 = (EditText) findViewById(R.id.pwd4);

		pwd1.addTextChangedListener(tw);
		pwd2.addTextChangedListener(tw);
		pwd3.addTextChangedListener(tw);
		pwd4.addTextChangedListener(tw);
	}

	TextWatcher tw = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// The Editable does not say which box changed, so the focused box is taken as the
			// source. One character advances focus; any other length, such as deleting back to
			// empty, steps focus back one box.
			if (content.length() == 1) {
				if (pwd1.isFocused()) {
					pwd1.clearFocus();
					pwd2.requestFocus();
				} else if (pwd2.isFocused()) {
					pwd2.clearFocus();
					pwd3.requestFocus();
				} else if (pwd3.isFocused()) {
					pwd3.clearFocus();
					pwd4.requestFocus();
				} else if (pwd4.isFocused()) {
					pwd4.clearFocus();
					String Pwd = pwd1.getText().toString().trim()
							+ pwd2.getText().toString().trim()
							+ pwd3.getText().toString().trim()
							+ pwd4.getText().toString().trim();
					// A joined string for which StringUtil.strToInteger returns the -1 default is
					// treated as non-numeric, and all four boxes are cleared with focus back on
					// the first.
					if (StringUtil.strToInteger(Pwd, -1) == -1) {
						pwd1.setText("");
						pwd2.setText("");
						pwd3.setText("");
						pwd4.setText("");
						pwd1.requestFocus();
						showMessage("交易密码只能输入数字");
					} else {
						Intent intent = new Intent(SetPayPwd2.this,
								SetPayPwd3.class);
						intent.putExtra("pwd1", Pwd);
						startActivity(intent);
						finish();
					}
				}
			} else {
				if (pwd4.isFocused()) {
					pwd3.requestFocus();
				} else if (pwd3.isFocused()) {
					pwd2.requestFocus();
				} else if (pwd2.isFocused()) {
					pwd1.requestFocus();
				}
			}
		}
	};
}
