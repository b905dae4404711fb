/*
 * Lets a logged-in user create a face-to-face payment order for one store and shows it as a QR
 * code. onCreate checks the login and the storeId extra before any layout is set. createOrder
 * reads the amount and remark into mMoney and mContents and posts them with the user's id and
 * token. The success callback reads those fields back, encodes a URL built from the returned deal
 * number as a QR bitmap, and reveals the result views. A TextWatcher on the amount field clears
 * negative input and trims it to two decimals.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 面对面支付创建订单
 * 
 */
public class CreateFaceToFacePay extends BaseActivity implements View.OnClickListener {

	private View mDealNumberContainer;
	private TextView mDealNumberTv;
	private View mDealMoneyContainer;
	private TextView mDealMoneyTv;
	private ImageView mBarcodeImage; // 二维码显示位置
	private EditText mMoneyInputEt; // 金额输入
	private EditText mCommnetsEt; // 交易备注
	private Button mCreateBtn; // 创建按钮

	private String mContents;
	private double mMoney;
	/**
	 * -1 means no store; any negative value read in onCreate sends the user to SwitchStore and
	 * closes this screen.
	 */
	private int mStoreId = -1;
	
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the login check fails, the activity finishes before setContentView, so initUI never
		// runs and every view field stays null.
		if (!checkUserLogin(true, true)) {
			finish();
		} else {
			Intent intent = getIntent();
			if (intent != null) {
				// getIntExtra falls back to -1 when the extra is absent, which fails the check
				// below.
				mStoreId = intent.getIntExtra("storeId", -1);
			}
			if (mStoreId < 0) {
				Intent changeStoreIntent = new Intent(this, SwitchStore.class);
				startActivity(changeStoreIntent);
				showMessage("无效店铺，请选择店铺");
				finish();
			} else {
				// The layout must be set before initUI, because initUI looks up every view by id.
				setContentView(R.layout.create_face_to_face_order);
				initUI();
			}
		}
	}

	private void initUI() {
		mMoneyInputEt = (EditText) findViewById(R.id.deal_money_input);
		mCommnetsEt = (EditText) findViewById(R.id.deal_comments);
		mCreateBtn = (Button) findViewById(R.id.create);
		mBarcodeImage = (ImageView) findViewById(R.id.deal_qr_code);
		mDealNumberTv = (TextView) findViewById(R.id.deal_number);
		mDealMoneyTv = (TextView) findViewById(R.id.deal_money);
		mDealNumberContainer = findViewById(R.id.deal_number_container);
		mDealMoneyContainer = findViewById(R.id.deal_money_container);
		mCreateBtn.setOnClickListener(this);
		// The watcher is attached last because it writes back into mMoneyInputEt, which must
		// already be assigned.
		mMoneyInputEt.addTextChangedListener(mMoneyWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create:
			createOrder();
			break;
		default:
			break;
		}
	}

	/** 创建订单 */
	private void createOrder() {
		mContents = mCommnetsEt.getText().toString().trim();
		// 0 is passed as the fallback, and any result at or below 0 is rejected below, so no
		// request is sent for such input.
		mMoney = StringUtil.strToDouble(mMoneyInputEt.getText().toString(), 0);
		if (mMoney <= 0) {
			showMessage("收款不能为0");
		} else {
			// Sends the amount with exactly two decimals, so 12.5 is posted as "12.50".
			DecimalFormat df = new DecimalFormat("0.00");
			// The dialog is built on the first order and reused on later ones by calling show
			// again.
			if (mProgressDialog == null) {
				mProgressDialog = DDdialog.getCancelableProgressDialog(this, true);
			} else {
				mProgressDialog.show();
			}
			AsyncHttpTask task = new AsyncHttpTask(this);
			HttpNameValuePairParms params = new HttpNameValuePairParms();
			params.add("payRecord.userId", mUserCache.mUser.id);
			params.add("payRecord.token", mUserCache.mUser.token);
			params.add("payRecord.storeId", mStoreId);
			params.add("payRecord.totalPrice", df.format(mMoney));
			params.add("payRecord.statusDesc", mContents);
			task.asyncHttpPostTask("https://www.app.example:8888/diandian2/ssl/mobile!faceToFaceCreat.action", params, new AsyncHttpTask.HttpGsonResponseListener() {

				@Override
				public void onSucceed(Object data) {
					// Dismissed before parsing, so the dialog also closes when the response can't
					// be read.
					mProgressDialog.dismiss();
					try {
						JSONObject object = new JSONObject(data.toString());
						String dealNumber = object.getString("dealNumber");
						// The QR code encodes this URL carrying the server's deal number, not the
						// amount or remark.
						String info = "http://www.app.example:8888/diandian2/user!uploadAppByUserAgent.action?type=2&number=" + dealNumber;
						System.out.println("---------info----"+info);
						// Renders a 300 by 300 pixel QR bitmap.
						Bitmap bitmap = DDUtils.encodeAsBitmap(info, BarcodeFormat.QR_CODE, 300, 300);
						mDealNumberContainer.setVisibility(View.VISIBLE);
						mDealMoneyContainer.setVisibility(View.VISIBLE);
						mBarcodeImage.setVisibility(View.VISIBLE);
						mBarcodeImage.setImageBitmap(bitmap);
						mDealNumberTv.setText(dealNumber);
						// Shows the raw double rather than the formatted value, so an input of 10
						// appears as "10.0元".
						mDealMoneyTv.setText(mMoney + "元");
					} catch (Exception e) {
						e.printStackTrace();
						showMessage("创建失败，请重新创建");
					}
				}

				@Override
				public void onFailed(int status, String message) {
					mProgressDialog.dismiss();
					showMessage(message);
				}
			});
		}
	}

	/** 输入金额过滤 */
	private TextWatcher mMoneyWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			double d = StringUtil.strToDouble(s.toString(), 0);
			// Negative text such as "-5" is cleared. The watcher is detached around setText so the
			// change doesn't re-enter afterTextChanged.
			if (d < 0) {
				mMoneyInputEt.removeTextChangedListener(this);
				mMoneyInputEt.setText("");
				mMoneyInputEt.addTextChangedListener(this);
			} else {
				int dotIndex = str.indexOf(".");
				// Rounds only when more than two digits follow the dot. For "3.456", the dot is at
				// index 1 and "456" has length 3, so the text is replaced by "3.46". For "3.4",
				// nothing changes.
				if (dotIndex >= 0 && str.substring(dotIndex + 1).length() > 2) {
					DecimalFormat df = new DecimalFormat("0.00");
					str = df.format(d);
					mMoneyInputEt.removeTextChangedListener(this);
					mMoneyInputEt.setText(str);
					mMoneyInputEt.addTextChangedListener(this);
				}
			}
		}
	};
}
