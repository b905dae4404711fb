/*
 * Form for applying to open a shop. Name, phone, address, introduction and score return ratio are
 * typed in, while the shop type and the coordinates come back from other activities through
 * onActivityResult. The photo is chosen from a bottom menu offering camera or gallery; either way
 * a scaled copy ends up at mTakePhotoPath and is shown in IDCard. The sure button runs the
 * validating newStore(), which uploads everything as one multipart POST and refreshes the cached
 * user before the screen closes.
 */
package com.lanreno.dd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpMultipartEntity;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SetUpShop extends BaseActivity implements DDdialog.BottomMenuClickListener {

	private static final int REQUEST_CODE_PICK = 100;
	private static final int REQUEST_CODE_TAKE = 101;
	private static final int REQUEST_CODE_TYPE = 102;
	private static final int REQUEST_CODE_LATLONG = 103;
	/**
	 * -1 marks an unset type or position; newStore() refuses to submit while any of these still
	 * holds -1.
	 */
	private int storeType = -1;
	private double mLat = -1;
	private double mLong = -1;
	private EditText shopName;
	private EditText shopType;
	private EditText shopPhone;
	private EditText shopAddress;
	private EditText longitudeAndLatitude;
	private EditText shopIntor;
	private EditText shopScoreBack;
	private ImageView IDCard;
	/**
	 * Path of the photo to upload, assigned by getPhotoFile; newStore() requires it to be
	 * non-empty.
	 */
	private String mTakePhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_shop);
		initUI();
	}

	private void initUI() {
		shopName = (EditText) findViewById(R.id.et_shop_name);
		shopType = (EditText) findViewById(R.id.tv_shop_type);
		shopPhone = (EditText) findViewById(R.id.et_shop_phone);

		shopAddress = (EditText) findViewById(R.id.et_shop_address);
		longitudeAndLatitude = (EditText) findViewById(R.id.tv_shop_longitude_latitude);

		shopIntor = (EditText) findViewById(R.id.et_shop_intor);
		shopScoreBack = (EditText) findViewById(R.id.et_shop_score_back);

		IDCard = (ImageView) findViewById(R.id.img_card_id);
		IDCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

	}

	/**
	 * Sends values that have already been validated. Longitude comes before latitude in this
	 * parameter list, and the caller passes mLong then mLat to match.
	 */
	private void newStore(String name, int type, String phone,
			String address, double longitude,double latitude,  String introduction,
			double integralValue, String file) {
		final Dialog d = DDdialog.getProgressDialog(this);
		d.show();
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpMultipartEntity httpParms = new HttpMultipartEntity();
		httpParms.add("store.userId", UserCache.getInstance(this).mUser.id);
		httpParms.add("store.token", UserCache.getInstance(this).mUser.token);
		httpParms.add("store.name", name);
		httpParms.add("store.type", type);
		httpParms.add("store.phone", phone);
		httpParms.add("store.address", address);
		httpParms.add("store.longitude", longitude);
		httpParms.add("store.latitude", latitude);
		httpParms.add("store.introduction", introduction);
		httpParms.add("store.integralValue", integralValue);
		httpParms.addFile("image", file);

		mTask.asyncHttpPostMultipartTask("https://www.api-host.example:8888/diandian2/ssl/mobile!newStore.action", httpParms,
				new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(final Object data) {
						showMessage("开店信息已经上传，我们将在第一时间做出处理");
						// The dialog stays up and the screen stays open until the user refresh
						// reports back through afterUpdate, whatever status it reports.
						UserCache mCache = UserCache.getInstance(SetUpShop.this);
						mCache.addupdateUserCallback(new UserCache.UpdateUserCallback() {
							
							@Override
							public void afterUpdate(String msg, int status) {
								d.dismiss();
								finish();
							}
						});
						mCache.updateUserInfo();
						
					}

					@Override
					public void onFailed(int status, String message) {
						// On failure the server's message is shown and the form stays open for
						// another try.
						showMessage(message);
						d.dismiss();
					}
				});
	}

	/**
	 * Checks run in screen order and return at the first gap, so only one message appears at a
	 * time. Nothing is sent until every text field, the type, the position and the photo are set.
	 */
	private void newStore() {
		String strName = shopName.getText().toString().trim();
		if (TextUtils.isEmpty(strName)) {
			showMessage("正确输入店铺名称");
			return;
		}
		if (storeType == -1) {
			showMessage("请选择店铺类型");
			return;
		}
		String strPhone = shopPhone.getText().toString().trim();
		if (TextUtils.isEmpty(strPhone)) {
			showMessage("正确输入手机号码");
			return;
		}
		String strAddress = shopAddress.getText().toString().trim();
		if (TextUtils.isEmpty(strAddress)) {
			showMessage("正确输入店铺地址");
			return;
		}
		if (mLat == -1 || mLong == -1) {
			showMessage("请标注地理位置");
			return;
		}
		String strIntorL = shopIntor.getText().toString().trim();
		if (TextUtils.isEmpty(strIntorL)) {
			showMessage("正确输入店铺介绍");
			return;
		}
		String strScoreBack = shopScoreBack.getText().toString().trim();
		if (TextUtils.isEmpty(strScoreBack)) {
			showMessage("正确输入积分返还比例");
			return;
		}
		if (TextUtils.isEmpty(mTakePhotoPath)) {
			showMessage("请上传营业执照");
			return;
		}
		newStore(strName, storeType, strPhone, strAddress,mLong,mLat, strIntorL,
				Double.valueOf(strScoreBack), mTakePhotoPath);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so earlier choices stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			String img_path = null;
			switch (requestCode) {
			case REQUEST_CODE_PICK:
				MLog.i("onActivityResult data.getData() = " + data.getData());
				// The gallery returns a content Uri, so its DATA column is queried to get a file
				// path for scaling.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = managedQuery(data.getData(), proj,
						null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				img_path = actualimagecursor
						.getString(actual_image_column_index);

				MLog.i("onActivityResult img_path = " + img_path);
				// Called only for its side effect of pointing mTakePhotoPath at a new file. That
				// file receives the scaled copy, so the gallery original is left untouched.
				getPhotoFile(R.id.q_image);
				int side_length = 800;
				DDUtils.scaleImage(img_path, mTakePhotoPath, side_length,
						side_length);
				Picasso.with(SetUpShop.this).load(new File(mTakePhotoPath))
						.fit().into(IDCard);
				break;
			case REQUEST_CODE_TAKE:
				// The camera already wrote to mTakePhotoPath through EXTRA_OUTPUT, so the image is
				// scaled in place.
				int length = 800;
				DDUtils.scaleImage(mTakePhotoPath, mTakePhotoPath, length,
						length);
				Picasso.with(SetUpShop.this).load(new File(mTakePhotoPath))
						.fit().into(IDCard);
				break;
			case REQUEST_CODE_TYPE:
				// The -1 defaults keep the form invalid when the chooser returns without these
				// extras.
				storeType = data.getIntExtra("id", -1);
				shopType.setText(data.getStringExtra("type"));
				break;
			case REQUEST_CODE_LATLONG:
				mLat = data.getDoubleExtra("lat", -1);
				mLong = data.getDoubleExtra("long", -1);
				// Shown as longitude then latitude; for example, mLong 120.1 and mLat 30.2 display
				// as "120.1,30.2".
				longitudeAndLatitude.setText(mLong + "," + mLat);
				break;
			default:
				break;
			}
		}
	}

	private void takePhoto() {
		// This activity is the menu listener, so the user's choice comes back through onMenuOne or
		// onMenuTwo.
		DDdialog.createBottomMenu(this, new String[] {
				getString(R.string.tack_pic), getString(R.string.pick_pic) },
				false, this);
	}

	/**
	 * Dispatches by view id: the type and position rows open choosers for a result, and the sure
	 * button starts validation. It is not attached to any view in initUI.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_select_type:
		case R.id.tv_shop_type:
			Intent intent = new Intent(this, ClassificationMain.class);
			// The chosen type is read back from the "id" and "type" extras in onActivityResult.
			intent.putExtra("selectType", true);
			intent.putExtra("showAll", false);
			startActivityForResult(intent, REQUEST_CODE_TYPE);
			break;
		case R.id.ll_latlong:
		case R.id.tv_shop_longitude_latitude:
			Intent latlong = new Intent(this, LongLatChooser.class);
			startActivityForResult(latlong, REQUEST_CODE_LATLONG);
			break;
		case R.id.btn_sure:
			newStore();
			break;
		default:
			break;
		}
	}

	@Override
	public void onMenuOne() {
		if (!DDUtils.isSDcardAvailable()) {
			DDdialog.getErrorDialog(this, false, null, null, null,
					"SD卡不可用，请检测SD卡！", null);
			return;
		} else if (DDUtils.isSDcardFull()) {
			DDdialog.getErrorDialog(this, false, null, null, null,
					"SD卡已满，请清理SD卡！", null);
			return;
		}
		Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File temp = getPhotoFile(R.id.q_image);
		if (temp == null) {
			DDdialog.getErrorDialog(this, false, null, null, null, "无法创建文件！",
					null);
		} else {
			// EXTRA_OUTPUT makes the camera save the full image to the new file instead of
			// returning only a thumbnail.
			takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
			startActivityForResult(takeIntent, REQUEST_CODE_TAKE);
		}
	}

	@Override
	public void onMenuTwo() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(pickIntent, REQUEST_CODE_PICK);
	}

	@Override
	public void onMenuThree() {

	}

	/**
	 * Creates the photo directory if needed. For R.id.q_image it names a new .png from the current
	 * time in milliseconds and stores that path in mTakePhotoPath. Any other id, or an exception,
	 * yields null.
	 */
	private File getPhotoFile(int image) {
		try {
			File dir = new File(LanrenoConstant.SDCARD_PATH_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = null;
			switch (image) {
			case R.id.q_image:
				mTakePhotoPath = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";
				f = new File(mTakePhotoPath);
				break;
			}
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
