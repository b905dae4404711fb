/*
 * Lets a logged-in user publish a news flash with a category, a title, body text and an optional
 * photo. On start it fetches the categories for the saved city code, fills the spinner and
 * preselects the first category. Tapping the image opens a bottom menu that either launches the
 * camera or picks from the gallery. Both paths leave the chosen image file's path in
 * mTakePhotoPath. On submit the form is validated and sent as a multipart post, with
 * mProgressDialog shown for each request and dismissed by its listener.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpMultipartEntity;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.NewsFlashType;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishNewsFlash extends BaseActivity implements View.OnClickListener,DDdialog.BottomMenuClickListener {
	
	/**
	 * These request codes let onActivityResult tell a gallery pick apart from a camera capture.
	 */
	private static final int REQUEST_CODE_PICK = 100;
	private static final int REQUEST_CODE_TAKE = 101;
	
	private Spinner mTypeSpinner;
	private EditText mTitleEt;
	private EditText mContentEt;
	private ImageView mImage;
	private Button mSubmitBtn;
	private TextView mUserInfo;

	
	private Dialog mProgressDialog;
	/**
	 * A value of -1 means no category has loaded yet. checkAll rejects submission while it is
	 * negative, so publishing stays blocked until the category response returns at least one
	 * entry.
	 */
	private int mTypeId = -1;
	private Gson mGson = new Gson();
	private List<NewsFlashType> mTypeList = new ArrayList<NewsFlashType>();
	
	/**
	 * This is the path of the image to upload. getPhotoFile sets it, a cancelled camera capture
	 * clears it, and submit attaches the file only when it is non-empty.
	 */
	private String mTakePhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When the user is not logged in, the activity finishes without setting a layout, so
		// initUI and the category request never run.
		boolean isUserLogined = super.checkUserLogin(true,true);
		if(!isUserLogined){
			finish();
		}else{
			setContentView(R.layout.publish_newsflash);
			initUI();
			getNewsflashTypesInfo();
		}
		
	}
	
	private void initUI(){
		mTypeSpinner = (Spinner) findViewById(R.id.nf_type_spinner);
		mTitleEt = (EditText)findViewById(R.id.nf_title);
		mContentEt = (EditText)findViewById(R.id.nf_content);
		mImage = (ImageView)findViewById(R.id.nf_image);
		mSubmitBtn = (Button)findViewById(R.id.nf_submit);
		mUserInfo = (TextView)findViewById(R.id.nf_user_info);
		
		// The score hint shows the literal "1" until the category response replaces it with the
		// first category's integral value.
		mUserInfo.setText(getString(R.string.tips_score, "1",mUserCache.mUser.integral));
		
		mImage.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}
	
	/**
	 * This parses the response as a JSON list of NewsFlashType. A null or empty list leaves
	 * mTypeId at -1 and the spinner empty. Otherwise the first category becomes the default and
	 * the spinner is bound to the list.
	 */
	AsyncHttpTask.HttpGsonResponseListener mQueryListener = new AsyncHttpTask.HttpGsonResponseListener(){

		@Override
		public void onSucceed(Object data) {
			mProgressDialog.dismiss();
			synchronized (mTypeList) {
				mTypeList = mGson.fromJson(data.toString(), new TypeToken<List<NewsFlashType>>() {}.getType());
				if(mTypeList != null&&mTypeList.size()>0){
					NewsFlashType t = mTypeList.get(0);
					mTypeId = t.getId();
					mUserInfo.setText(getString(R.string.tips_score, t.getIntegral(),mUserCache.mUser.integral));
					ArrayAdapter<NewsFlashType> adapter = new ArrayAdapter<NewsFlashType>(PublishNewsFlash.this, android.R.layout.simple_spinner_item, mTypeList);
					adapter.setDropDownViewResource(R.layout.drop_down_item);
					mTypeSpinner.setAdapter(adapter);
				}
			}
		}

		@Override
		public void onFailed(int status, String message) {
			mProgressDialog.dismiss();
			showMessage(message);
		}
		
	};
	
	/**
	 * The progress dialog created here is dismissed by both callbacks of mQueryListener. The
	 * request sends the city code stored in SharedPreUtil.
	 */
	private void getNewsflashTypesInfo(){
		mProgressDialog = DDdialog.getProgressDialog(this);
		AsyncHttpTask aht = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("nt.districtCode", SharedPreUtil.getCityCode(this));
		aht.asyncHttpPostTask("http://server.example:8888/diandian2/mobile!getNewsflashCategory.action", params, mQueryListener);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.nf_image){
			// The first menu entry, taking a picture, is handled by onMenuOne. The second, picking
			// an image, is handled by onMenuTwo.
			DDdialog.createBottomMenu(PublishNewsFlash.this,
					new String[] {
							PublishNewsFlash.this.getString(R.string.tack_pic),
							PublishNewsFlash.this.getString(R.string.pick_pic) },
					false, PublishNewsFlash.this);
		}else if(v.getId() == R.id.nf_submit){
			submit();
		}

	}

	@Override
	public void onMenuOne() {
		// The camera writes its photo to a file under the SD card photo directory, so availability
		// and free space are checked before launching it.
		if (!DDUtils.isSDcardAvailable()) {
			DDdialog.getErrorDialog(PublishNewsFlash.this, false, null, null,
					null, "SD卡不可用，请检测SD卡！", null);
		} else if (DDUtils.isSDcardFull()) {
			DDdialog.getErrorDialog(PublishNewsFlash.this, false, null, null,
					null, "SD卡已满，请清理SD卡！", null);
		} else {
			Intent takeIntent = new Intent("android.media.action.IMAGE_CAPTURE");// 用来打开相机的Intent
			File temp = this.getPhotoFile(R.id.q_image);
			if (temp == null) {
				DDdialog.getErrorDialog(PublishNewsFlash.this, false, null,
						null, null, "无法创建文件！", null);
			} else {
				// EXTRA_OUTPUT makes the camera save the image into the temp file. For this reason
				// the REQUEST_CODE_TAKE result reads only mTakePhotoPath and never the returned
				// intent.
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(temp));// 指定文件
				startActivityForResult(takeIntent, REQUEST_CODE_TAKE);
			}
		}

	}

	@Override
	public void onMenuTwo() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");// 获得图片类型数据
		startActivityForResult(pickIntent, REQUEST_CODE_PICK);
	}

	@Override
	public void onMenuThree() {
	}
	
	
	/**
	 * This creates the photo directory if it is missing. Only for R.id.q_image does it set
	 * mTakePhotoPath to a new timestamped .png path and return that file. Any other id, or an
	 * exception, returns null.
	 */
	private File getPhotoFile(int image) {
		try {
			File dir = new File(LanrenoConstant.SDCARD_PATH_PHOTO);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (image == R.id.q_image) {
				mTakePhotoPath = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";
				return new File(mTakePhotoPath);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results load an image. The case labels match the request codes sent from
		// onMenuOne and onMenuTwo.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_PICK:
				MLog.i("onActivityResult data.getData() = " + data.getData());
				String[] proj = { MediaStore.Images.Media.DATA };
				// This queries the DATA column of the returned content URI to get the file path of
				// the picked image.
				Cursor actualimagecursor = managedQuery(data.getData(), proj,
						null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				MLog.i("onActivityResult img_path = " + img_path);
				// The call is made for its side effect of setting a fresh mTakePhotoPath. The
				// picked image is scaled into that file with 800 by 800 bounds, so the upload
				// sends the scaled copy and never the gallery original.
				getPhotoFile(R.id.q_image);
				DDUtils.scaleImage(img_path, mTakePhotoPath, 800, 800);
				Picasso.with(PublishNewsFlash.this)
						.load(new File(mTakePhotoPath)).fit()
						.into(mImage);
				break;
			case REQUEST_CODE_TAKE:
				Picasso.with(PublishNewsFlash.this)
						.load(new File(mTakePhotoPath)).fit()
						.into(mImage);
				break;
			}
		} else if (requestCode == REQUEST_CODE_TAKE) {
			mTakePhotoPath = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The checks run in order: title, then category, then content. Only the first failure is
	 * reported, and the failing text field gets focus.
	 */
	private boolean checkAll(){
		boolean result = false;
		String title = mTitleEt.getText().toString().trim();
		if(StringUtil.isEmpty(title)){
			DDdialog.getDialog(this, false, null, null, "错误", "标题不能为空", null);
			mTitleEt.requestFocus();
		}else if(mTypeId < 0){
			DDdialog.getDialog(this, false, null, null, "错误", "请选择类型", null);
		}else{
			String content = this.mContentEt.getText().toString().trim();
			if(StringUtil.isEmpty(content)){
				DDdialog.getDialog(this, false, null, null, "错误", "内容不能为空", null);
				mContentEt.requestFocus();
			}else{
				result = true;
			}
		}
		return result;
	}
	
	private void submit(){
		if(checkAll()){
			mProgressDialog = DDdialog.getProgressDialog(this);
			AsyncHttpTask aht = new AsyncHttpTask(this);
			String title = mTitleEt.getText().toString().trim();
			String content = mContentEt.getText().toString().trim();
			// The spinner's current selection is read at submit time, so the user's latest choice
			// replaces the first-category default set on load.
			mTypeId = mTypeList.get(mTypeSpinner.getSelectedItemPosition()).getId();
			HttpMultipartEntity params = new HttpMultipartEntity();
			params.add("ni.userId", mUserCache.mUser.id);
			params.add("ni.token", mUserCache.mUser.token);
			params.add("ni.type", mTypeId);
			params.add("ni.title", title);
			params.add("ni.content", content);
			// The image is optional. Without a photo, only the text fields are posted.
			if (!StringUtil.isEmpty(mTakePhotoPath)) {
				params.addFile("image", mTakePhotoPath);
			}
			aht.asyncHttpPostMultipartTask("https://server.example:8888/diandian2/mobile!publishNewsflash.action", params, mPublishListener);
		}
	}
	
	/**
	 * On success, either button of the confirmation dialog closes the activity. On failure the
	 * form stays filled so the user can retry.
	 */
	AsyncHttpTask.HttpGsonResponseListener mPublishListener = new AsyncHttpTask.HttpGsonResponseListener(){

		@Override
		public void onSucceed(Object data) {
			mProgressDialog.dismiss();
			DDdialog.getCacelableDialog(PublishNewsFlash.this, false, false, null, null, "提示", "发布成功！", new DDdialog.Btn1Btn2Listener() {
				
				@Override
				public void onBtn2Click() {
					PublishNewsFlash.this.finish();
				}
				
				@Override
				public void onBtn1Click() {
					PublishNewsFlash.this.finish();
				}
			});
		}

		@Override
		public void onFailed(int status, String message) {
			mProgressDialog.dismiss();
			DDdialog.getDialog(PublishNewsFlash.this, false, null, null, "提示", "发布失败："+message, null);
		}
		
	};

}
