/*
 * Lets the user rate a purchase, write a comment and attach up to four photos, then posts
 * everything as one multipart request. Each of the four slots pairs a picture view, a delete view,
 * a camera request code, a gallery request code and a path field. Tapping a picture opens a camera
 * or gallery menu, getPhotoFile fixes the destination file for that slot, and onActivityResult
 * scales the image into that file and shows it. The paths are saved across recreation because this
 * activity may be destroyed while the camera runs. comment() sends only the slots whose file has
 * nonzero length.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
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
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.MyRatingBar;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.io.File;

public class Comment extends BaseActivity implements View.OnClickListener {

	/**
	 * Camera request codes for slots 1 to 4; onActivityResult maps each one back to its path field
	 * and views.
	 */
	protected static final int PHOTO_REQUEST_TAKEPHOTO1 = 55;
	protected static final int PHOTO_REQUEST_TAKEPHOTO2 = 57;
	protected static final int PHOTO_REQUEST_TAKEPHOTO3 = 59;
	protected static final int PHOTO_REQUEST_TAKEPHOTO4 = 61;

	/**
	 * Gallery request codes for slots 1 to 4. They differ from the camera codes, so the two flows
	 * can be told apart in onActivityResult.
	 */
	protected static final int PHOTO_REQUEST_GALLERY1 = 63;
	protected static final int PHOTO_REQUEST_GALLERY2 = 65;
	protected static final int PHOTO_REQUEST_GALLERY3 = 67;
	protected static final int PHOTO_REQUEST_GALLERY4 = 69;

	private MyRatingBar ratingbar;
	private EditText et_comment;
	private ImageView pic1,pic2,pic3,pic4;
	private ImageView delete1,delete2,delete3,delete4;
	private Button btn_comment;
	/**
	 * Id of the purchase record being commented on, read from the intent; a value of zero or below
	 * closes the screen.
	 */
	private int payRecordId;
	/**
	 * Set while a submission is in flight, so a second tap does not start a second upload; both
	 * response callbacks clear it.
	 */
	private boolean mUploading;
	

	// Photo
		private String mTakePhotoPath1,mTakePhotoPath2,mTakePhotoPath3,mTakePhotoPath4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		initUI();
		if (savedInstanceState != null) {// 拍照时本界面被回收, 恢复照片的路径
			// onSaveInstanceState always writes four entries, and any of them may be null for an
			// empty slot.
			String[] paths = savedInstanceState.getStringArray("photoPaths");
			mTakePhotoPath1 = paths[0];
			mTakePhotoPath2 = paths[1];
			mTakePhotoPath3 = paths[2];
			mTakePhotoPath4 = paths[3];
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves all four paths, nulls included, so the file chosen before launching the camera can
		// still be found in onActivityResult after recreation.
		outState.putStringArray("photoPaths", new String[] { mTakePhotoPath1, mTakePhotoPath2, mTakePhotoPath3, mTakePhotoPath4 });
	}
     
	private void initUI(){
		payRecordId=getIntent().getIntExtra("payRecordId", -1);
		// finish() does not stop the rest of initUI, so the views are still looked up and their
		// listeners attached before the screen closes.
		if(payRecordId<=0){
			showMessage("参数传递错误，请重试");
			finish();
		}
		
		ratingbar=(MyRatingBar) findViewById(R.id.ratingbar);
		ratingbar.setTouchAble(true);
		// Starts at 5 and accepts touch, so the submit check for a score of zero or below passes
		// unless the user lowers the score.
		ratingbar.setScore(5);
		
		et_comment=(EditText) findViewById(R.id.et_comment);
		
		pic1=(ImageView) findViewById(R.id.pic1);
		delete1=(ImageView) findViewById(R.id.delete1);
		
		pic2=(ImageView) findViewById(R.id.pic2);
		delete2=(ImageView) findViewById(R.id.delete2);
		
		pic3=(ImageView) findViewById(R.id.pic3);
		delete3=(ImageView) findViewById(R.id.delete3);
		
		pic4=(ImageView) findViewById(R.id.pic4);
		delete4=(ImageView) findViewById(R.id.delete4);
		
		btn_comment=(Button) findViewById(R.id.btn_comment);
		
		// All nine views share this activity as click listener, and onClick dispatches on the view
		// id.
		pic1.setOnClickListener(this);
		delete1.setOnClickListener(this);
		pic2.setOnClickListener(this);
		delete2.setOnClickListener(this);
		pic3.setOnClickListener(this);
		delete3.setOnClickListener(this);
		pic4.setOnClickListener(this);
		delete4.setOnClickListener(this);
		btn_comment.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic1:
			// Menu item one captures with the camera and item two picks from the gallery; the
			// third callback does nothing.
			DDdialog.createBottomMenu(this, new String[] {
					getString(R.string.tack_pic),
					getString(R.string.pick_pic) }, false,
					new DDdialog.BottomMenuClickListener() {

						@Override
						public void onMenuTwo() {
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									null);
							pickIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(pickIntent,
									PHOTO_REQUEST_GALLERY1);
						}

						@Override
						public void onMenuThree() {
						}

						@Override
						public void onMenuOne() {
							// Camera capture needs external storage: if the card is unavailable or
							// full, an error dialog is shown and nothing is launched.
							if (!DDUtils.isSDcardAvailable()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡不可用，请检测SD卡！", null);
								return;
							} else if (DDUtils.isSDcardFull()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡已满，请清理SD卡！", null);
								return;
							}
							Intent takeIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Fixes the output file before launching, so the camera writes
							// straight into this slot's path. A null result means the folder or
							// file could not be prepared.
							File temp = getPhotoFile(R.id.pic1);
							MLog.e("pic1   启动拍照之前  mTakePhotoPath1:" +mTakePhotoPath1);
							if (temp == null) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"无法创建文件！", null);
								return;
							} else {
								System.out.println("onMenuOne "+mTakePhotoPath1);
								takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(temp));
								startActivityForResult(takeIntent,
										PHOTO_REQUEST_TAKEPHOTO1);
							}
						}
					});
			break;
		case R.id.delete1:
			// Clearing the path leaves the slot out of the upload and makes the next getPhotoFile
			// call create a new timestamped file.
			mTakePhotoPath1 = null;
			Picasso.with(this).load(R.drawable.add_picture).into(pic1);
			delete1.setVisibility(View.INVISIBLE);
			break;
		// Slots 2 to 4 repeat slot 1's flow, each with its own request codes, path field and
		// views.
		case R.id.pic2:
			DDdialog.createBottomMenu(this, new String[] {
					getString(R.string.tack_pic),
					getString(R.string.pick_pic) }, false,
					new DDdialog.BottomMenuClickListener() {

						@Override
						public void onMenuTwo() {
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									null);
							pickIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(pickIntent,
									PHOTO_REQUEST_GALLERY2);
						}

						@Override
						public void onMenuThree() {
						}

						@Override
						public void onMenuOne() {
							if (!DDUtils.isSDcardAvailable()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡不可用，请检测SD卡！", null);
								return;
							} else if (DDUtils.isSDcardFull()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡已满，请清理SD卡！", null);
								return;
							}
							Intent takeIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File temp = getPhotoFile(R.id.pic2);
							if (temp == null) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"无法创建文件！", null);
								return;
							} else {
								takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(temp));
								startActivityForResult(takeIntent,
										PHOTO_REQUEST_TAKEPHOTO2);
							}
						}
					});
			break;
		case R.id.delete2:
			mTakePhotoPath2 = null;
			Picasso.with(this).load(R.drawable.add_picture).into(pic2);
			delete2.setVisibility(View.INVISIBLE);
			break;
		case R.id.pic3:
			DDdialog.createBottomMenu(this, new String[] {
					getString(R.string.tack_pic),
					getString(R.string.pick_pic) }, false,
					new DDdialog.BottomMenuClickListener() {

						@Override
						public void onMenuTwo() {
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									null);
							pickIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(pickIntent,
									PHOTO_REQUEST_GALLERY3);
						}

						@Override
						public void onMenuThree() {
						}

						@Override
						public void onMenuOne() {
							if (!DDUtils.isSDcardAvailable()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡不可用，请检测SD卡！", null);
								return;
							} else if (DDUtils.isSDcardFull()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡已满，请清理SD卡！", null);
								return;
							}
							Intent takeIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File temp = getPhotoFile(R.id.pic3);
							if (temp == null) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"无法创建文件！", null);
								return;
							} else {
								takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(temp));
								startActivityForResult(takeIntent,
										PHOTO_REQUEST_TAKEPHOTO3);
							}
						}
					});
			break;
		case R.id.delete3:
			mTakePhotoPath3 = null;
			Picasso.with(this).load(R.drawable.add_picture).into(pic3);
			delete3.setVisibility(View.INVISIBLE);
			break;	
		case R.id.pic4:
			DDdialog.createBottomMenu(this, new String[] {
					getString(R.string.tack_pic),
					getString(R.string.pick_pic) }, false,
					new DDdialog.BottomMenuClickListener() {

						@Override
						public void onMenuTwo() {
							Intent pickIntent = new Intent(Intent.ACTION_PICK,
									null);
							pickIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(pickIntent,
									PHOTO_REQUEST_GALLERY4);
						}

						@Override
						public void onMenuThree() {
						}

						@Override
						public void onMenuOne() {
							if (!DDUtils.isSDcardAvailable()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡不可用，请检测SD卡！", null);
								return;
							} else if (DDUtils.isSDcardFull()) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"SD卡已满，请清理SD卡！", null);
								return;
							}
							Intent takeIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							File temp = getPhotoFile(R.id.pic4);
							if (temp == null) {
								DDdialog.getErrorDialog(Comment.this, false, null, null, null,
										"无法创建文件！", null);
								return;
							} else {
								takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(temp));
								startActivityForResult(takeIntent,
										PHOTO_REQUEST_TAKEPHOTO4);
							}
						}
					});
			break;
		case R.id.delete4:
			mTakePhotoPath4 = null;
			Picasso.with(this).load(R.drawable.add_picture).into(pic4);
			delete4.setVisibility(View.INVISIBLE);
			break;
		case R.id.btn_comment:
			// Validation order: empty trimmed text is rejected first, then a score of zero or
			// below. Each case shows a message and leaves the form unchanged.
			if(StringUtil.isEmpty(et_comment.getText().toString().trim())){
				showMessage("请输入评论内容");
				break;
			}
			if(ratingbar.getScore()<=0){
				showMessage("请给本商品打分");
				break;
			}
			comment(ratingbar.getScore(),et_comment.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the form from the cached user's id and token plus the record id, grade and text, then
	 * adds each photo under image1 to image4.
	 */
	private void comment(int rating,String content){
		if (!mUploading) {
	    	// The progress dialog is created before the flag is set and is dismissed in both
	    	// callbacks.
	    	final Dialog d=DDdialog.getCancelableProgressDialog(this, true);
			mUploading = true;
			AsyncHttpTask mTask = new AsyncHttpTask(this);
			HttpMultipartEntity httpParms=new HttpMultipartEntity();
			httpParms.add("comment.userId", UserCache.getInstance(this).mUser.id);
			httpParms.add("comment.token", UserCache.getInstance(this).mUser.token);
			httpParms.add("comment.payRecordId", payRecordId);
			httpParms.add("comment.grade",rating);
			httpParms.add("comment.commentContent", content);
			if (!StringUtil.isEmpty(mTakePhotoPath1) && new File(mTakePhotoPath1).length() > 0) {// 取消拍照时照片文件没有写出, 或是空的
				httpParms.addFile("image1", mTakePhotoPath1);
			}
			// The same check runs for each slot, so a cleared slot or an empty file is left out,
			// and the field numbers can have gaps, for example only image1 and image3.
			if (!StringUtil.isEmpty(mTakePhotoPath2) && new File(mTakePhotoPath2).length() > 0) {
				httpParms.addFile("image2", mTakePhotoPath2);
			}
			if (!StringUtil.isEmpty(mTakePhotoPath3) && new File(mTakePhotoPath3).length() > 0) {
				httpParms.addFile("image3", mTakePhotoPath3);
			}
			if (!StringUtil.isEmpty(mTakePhotoPath4) && new File(mTakePhotoPath4).length() > 0) {
				httpParms.addFile("image4", mTakePhotoPath4);
			}
			mTask.asyncHttpPostMultipartTask("https://www.shop.example:8888/diandian2/ssl/mobile!creatComment.action", httpParms,
					new AsyncHttpTask.HttpGsonResponseListener() {

						@Override
						public void onSucceed(Object data) {
							showMessage("评论成功!");
							mUploading = false;
							d.dismiss();
							// Only success closes the screen. On failure the server's message is
							// shown and the form stays open for another try.
							finish();
						}

						@Override
						public void onFailed(int status, String message) {
							showMessage(message);
							mUploading = false;
							d.dismiss();
						}
					});
		}

	}
	
	private File getPhotoFile(int imageId) {// 在SD卡目录创建照片的存放文件夹
		try {
			File f = new File(LanrenoConstant.SDCARD_PATH_PHOTO);
			if (!f.exists()) {
				f.mkdirs();
			}
			// A slot with no path gets a new file named by the current millisecond time plus .png.
			// The field is set before the file exists so onActivityResult can read it later.
			if (imageId == R.id.pic1 && StringUtil.isEmpty(mTakePhotoPath1)) {
				mTakePhotoPath1 = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";
				return new File(mTakePhotoPath1);
			} else if (imageId == R.id.pic2
					&& StringUtil.isEmpty(mTakePhotoPath2)) {
				mTakePhotoPath2 = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";
				return new File(mTakePhotoPath2);
			} else if (imageId == R.id.pic3
					&& StringUtil.isEmpty(mTakePhotoPath3)) {
				mTakePhotoPath3 = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";
				return new File(mTakePhotoPath3);
			} else if (imageId == R.id.pic4
					&& StringUtil.isEmpty(mTakePhotoPath4)) {
				mTakePhotoPath4 = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";
				return new File(mTakePhotoPath4);
			}
			// 已有路径的位置(重拍或重选)用原来的文件, 并清掉 Picasso 缓存的旧图
			File old = new File(imageId == R.id.pic1 ? mTakePhotoPath1 : imageId == R.id.pic2 ? mTakePhotoPath2
					: imageId == R.id.pic3 ? mTakePhotoPath3 : mTakePhotoPath4);
			// In the ternary above, any id other than pic1 to pic3 falls through to slot 4's path,
			// so a retake or reselect overwrites the slot's existing file.
			Picasso.with(this).invalidate(old);
			return old;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when something above threw; every camera caller then shows a
		// could-not-create-file dialog.
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, leaving the slot's path as it was. For a cancelled
		// capture the file may be missing or empty, which comment() checks by length.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO1:
				System.out.println("拍照 返回来后 mTakePhotoPath1  ----"+mTakePhotoPath1);
				MLog.e("拍照 返回来后 mTakePhotoPath1  ----"+mTakePhotoPath1);
				// The captured photo is scaled with the same path as source and destination, using
				// 800 by 800 as the size arguments, before it is displayed and uploaded.
				DDUtils.scaleImage(mTakePhotoPath1, mTakePhotoPath1, 800, 800);
				Picasso.with(this).load(new File(mTakePhotoPath1)).fit()
						.into(pic1);
				delete1.setVisibility(View.VISIBLE);
				break;
			case PHOTO_REQUEST_TAKEPHOTO2:
				DDUtils.scaleImage(mTakePhotoPath2, mTakePhotoPath2, 800, 800);
				Picasso.with(this).load(new File(mTakePhotoPath2)).fit()
						.into(pic2);
				delete2.setVisibility(View.VISIBLE);
				break;
			case PHOTO_REQUEST_TAKEPHOTO3:
				DDUtils.scaleImage(mTakePhotoPath3, mTakePhotoPath3, 800, 800);
				Picasso.with(this).load(new File(mTakePhotoPath3)).fit()
						.into(pic3);
				delete3.setVisibility(View.VISIBLE);
				break;
			case PHOTO_REQUEST_TAKEPHOTO4:
				DDUtils.scaleImage(mTakePhotoPath4, mTakePhotoPath4, 800, 800);
				Picasso.with(this).load(new File(mTakePhotoPath4)).fit()
						.into(pic4);
				delete4.setVisibility(View.VISIBLE);
				break;
			case PHOTO_REQUEST_GALLERY1:// 选择照片返回
				try {
					// Resolves the picked content URI to a file path through the DATA column, then
					// writes a scaled copy into the slot's own file instead of using the gallery
					// file directly.
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(data.getData(),
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					// Called only for its side effect: it gives the slot a path if it has none,
					// and the scaled copy is written to that path.
					getPhotoFile(R.id.pic1);
					System.out.println("img_path = "+img_path);
					System.out.println("mTakePhotoPath1 = "+mTakePhotoPath1);
					boolean b = DDUtils.scaleImage(img_path, mTakePhotoPath1, 800,
							800);
					System.out.println(b);
					Picasso.with(this).load(new File(mTakePhotoPath1)).fit()
							.into(pic1);
					delete1.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// Any failure here is only printed, so the view and delete button are not
					// updated for this pick.
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_GALLERY2:// 选择照片返回
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(data.getData(),
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					getPhotoFile(R.id.pic2);
					DDUtils.scaleImage(img_path, mTakePhotoPath2, 800, 800);
					Picasso.with(this).load(new File(mTakePhotoPath2)).fit()
							.into(pic2);
					delete2.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_GALLERY3:// 选择照片返回
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(data.getData(),
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					getPhotoFile(R.id.pic3);
					DDUtils.scaleImage(img_path, mTakePhotoPath3, 800, 800);
					Picasso.with(this).load(new File(mTakePhotoPath3)).fit()
							.into(pic3);
					delete3.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PHOTO_REQUEST_GALLERY4:// 选择照片返回
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(data.getData(),
							proj, null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					getPhotoFile(R.id.pic4);
					DDUtils.scaleImage(img_path, mTakePhotoPath4, 800, 800);
					Picasso.with(this).load(new File(mTakePhotoPath4)).fit()
							.into(pic4);
					delete4.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}

		// The superclass is called for every result, after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
