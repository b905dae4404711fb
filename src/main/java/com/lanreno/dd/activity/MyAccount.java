/*
 * Shows and edits the signed-in user's account screen: balance, points, level badges, name,
 * birthday, district, masked phone and avatar, all read from the shared user cache.
 * Pull-to-refresh, returning to the screen and most sub-screen results ask the cache to reload
 * from the server, with this activity registered as its callback; afterUpdate then repaints the
 * views and ends the refresh spinner. Birthday, district and avatar changes are posted straight to
 * the server here. A new avatar runs through camera or gallery, then the system crop screen, then
 * a rounded PNG saved to one reused file, which is uploaded as multipart data.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpMultipartEntity;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.CityBean;
import com.lanreno.dd.bean.DeliveryAddress;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.SharedPreUtil;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

public class MyAccount extends BaseActivity implements View.OnClickListener,DDdialog.BottomMenuClickListener,UserCache.UpdateUserCallback{

	private LinearLayout ll_name,ll_birth_time,ll_address,ll_login_pwd,ll_present_coin,ll_give_present_record,
	ll_delivery_address,ll_pay_pwd,ll_bind_phone;
	private Button logout;
	private ImageView iv_icon;
	private TextView coin,integral,my_name,birth_time,districtName,mobile_number,charge,buy_mark;
	private ImageView current_level,next_level;
	private ProgressBar mLevelProgress;
	
	/**
	 * Lazily set once by getPhotoFile and never reset, so the camera output, the saved cropped PNG
	 * and the uploaded file all share this single path.
	 */
	private String mTakePhotoPath;
	/**
	 * Rounded-corner copy of the cropped bitmap; it is written to mTakePhotoPath before the upload
	 * starts.
	 */
	private Bitmap nNewRoundPhoto;
	
	private PullToRefreshScrollView mRefreshScrollView;
	
	/**
	 * Request codes for startActivityForResult; they must stay distinct from the three photo codes
	 * below because onActivityResult tells results apart only by this value.
	 */
	private static final int CHANGE_CITY = 8,NEED_TO_UPDATE_USERINFO=15;
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1; 
    private static final int PHOTO_REQUEST_GALLERY = 2;  
    private static final int PHOTO_REQUEST_CUT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		// If the login check fails, the activity finishes before initUI runs, so no view fields
		// are bound; a finish from onCreate skips onResume, so the unbound views are never
		// touched.
		if(!checkUserLogin(true, true)){
			finish();
		}else initUI();
	}
	
	private void initUI(){
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollview);
		initRefreshView();
		
		ll_name =(LinearLayout) findViewById(R.id.ll_name);
		ll_birth_time =(LinearLayout) findViewById(R.id.ll_birth_time);
		ll_address =(LinearLayout) findViewById(R.id.ll_address);
		ll_delivery_address =(LinearLayout) findViewById(R.id.ll_delivery_address);
		ll_login_pwd =(LinearLayout) findViewById(R.id.ll_login_pwd);
		ll_pay_pwd =(LinearLayout) findViewById(R.id.ll_pay_pwd);
		ll_bind_phone =(LinearLayout) findViewById(R.id.ll_bind_phone);
		ll_present_coin =(LinearLayout) findViewById(R.id.ll_present_coin);
		ll_give_present_record =(LinearLayout) findViewById(R.id.ll_give_present_record);
		charge =(TextView) findViewById(R.id.charge);
		buy_mark =(TextView) findViewById(R.id.buy_mark);
		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_birth_time.setOnClickListener(this);
		ll_address.setOnClickListener(this);
		ll_delivery_address.setOnClickListener(this);
		ll_login_pwd.setOnClickListener(this);
		ll_pay_pwd.setOnClickListener(this);
		ll_bind_phone.setOnClickListener(this);
		ll_present_coin.setOnClickListener(this);
		ll_give_present_record.setOnClickListener(this);
		charge.setOnClickListener(this);
		buy_mark.setOnClickListener(this);
		findViewById(R.id.notice).setOnClickListener(this);
		
		iv_icon =(ImageView) findViewById(R.id.iv_icon);
		iv_icon.setOnClickListener(this);
		
		coin = (TextView) findViewById(R.id.coin);
		integral = (TextView) findViewById(R.id.integral);
		
		current_level = (ImageView) findViewById(R.id.current_level);
		next_level = (ImageView) findViewById(R.id.next_level);
		int[] imgs = new int[]{R.drawable.grade1,R.drawable.grade2,R.drawable.grade3,R.drawable.grade4,R.drawable.grade5
				,R.drawable.grade6,R.drawable.grade7,R.drawable.grade8,R.drawable.grade9,R.drawable.grade10};
		double grade = mUserCache.mUser.grade;
		MLog.e("************************"+grade);
		// A grade of 0 is treated as level 1 so the index below is not -1; for example grade 0
		// gives current badge imgs[0] and next badge imgs[1].
		if(grade==0)grade+=1;
		// The integer part of grade selects the badge, e.g. grade 3.5 gives imgs[2], the third
		// badge.
		current_level.setImageResource(imgs[(int) (grade-1)]);
		// the highest level has no next level, keep showing the last badge
		next_level.setImageResource(imgs[Math.min((int) (grade), imgs.length-1)]);
		
		my_name = (TextView) findViewById(R.id.my_name);
		birth_time = (TextView) findViewById(R.id.birth_time);
		districtName = (TextView) findViewById(R.id.districtName);
		mobile_number = (TextView) findViewById(R.id.mobile_number);
		
		mLevelProgress = (ProgressBar) findViewById(R.id.pb_level);
		// progress towards the next level is the fractional part of the grade
		mLevelProgress.setProgress((int) (mUserCache.mUser.grade*100%100));
	}
	
	private void initRefreshView() {
		// Only pulling down from the top starts a refresh, which is why onPullUpToRefresh is left
		// empty; scrolling is blocked until onRefreshComplete is called in afterUpdate.
		mRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshScrollView.setScrollingWhileRefreshingEnabled(false);
		mRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("上次刷新:"+label);
						
						// The callback is registered before the reload so that afterUpdate runs,
						// repaints and stops the spinner when the server answer arrives.
						mUserCache.addupdateUserCallback(MyAccount.this);
						mUserCache.updateUserInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
				});
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		// Starts a server reload and also paints at once from whatever the cache already holds, so
		// the screen is filled before the reload's afterUpdate repaints it.
		mUserCache.addupdateUserCallback(this);
		mUserCache.updateUserInfo();
		updateUserInfoUI();
	}
	
	private void updateUserInfoUI(){
		coin.setText("余额:"+mUserCache.mUser.coin);
		integral.setText("积分:"+mUserCache.mUser.integral);
		
		// Name falls back to the phone number, then to an empty string, when no username is
		// stored.
		if(StringUtil.isEmpty(mUserCache.mUser.username)){
			if(!StringUtil.isEmpty(mUserCache.mUser.phone))my_name.setText(mUserCache.mUser.phone);
			else my_name.setText("");
		}else{
			my_name.setText(mUserCache.mUser.username);
		}
		
		// An empty birthday leaves the view's current text untouched rather than clearing it.
		if(!StringUtil.isEmpty(mUserCache.mUser.birthday)){
			birth_time.setText(mUserCache.mUser.birthday);
		}
		if(StringUtil.isEmpty(mUserCache.mUser.districtName)){
			districtName.setText(getResources().getString(R.string.china));
		}else{
			districtName.setText(mUserCache.mUser.districtName);
		}
		if(StringUtil.isEmpty(mUserCache.mUser.phone)){
			mobile_number.setText("请绑定手机号");
		}else{
			// Keeps the first three and last four digits, e.g. "12345678901" becomes
			// "123****8901".
			String phoneStr = mUserCache.mUser.phone.substring(0, 3)+"****"+mUserCache.mUser.phone.substring(mUserCache.mUser.phone.length()-4,
					mUserCache.mUser.phone.length());
			mobile_number.setText(phoneStr);
		}
		
		// headImage is appended to the server base address; Picasso shows the portait drawable if
		// loading fails.
		Picasso.with(this).load("http://www.shop.example:8888"+mUserCache.mUser.headImage).error(R.drawable.portait).into(iv_icon);
		
		mLevelProgress.setProgress((int) (mUserCache.mUser.grade*100%100));
	}

	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.notice:
			Intent helpIntent=new Intent(this,Help.class);
			helpIntent.putExtra("segment", "user_level");
			startActivity(helpIntent);
			break;
		case R.id.iv_icon:
			// Bottom menu with two entries: the first is handled by onMenuOne (camera) and the
			// second by onMenuTwo (gallery).
			DDdialog.createBottomMenu(this, new String[]{
					getString(R.string.tack_pic),getString(R.string.pick_pic)}
			, false, this);
			break;
		case R.id.buy_mark:
			Intent buyIntent = new Intent(this,BuyPoints.class);
			// Sub-screens started with NEED_TO_UPDATE_USERINFO make onActivityResult reload the
			// user after they return with RESULT_OK.
			startActivityForResult(buyIntent, NEED_TO_UPDATE_USERINFO);
			break;
		case R.id.charge:
			Intent rechargeIntent = new Intent(this,Recharge.class);
			startActivityForResult(rechargeIntent, NEED_TO_UPDATE_USERINFO);
			break;
		case R.id.ll_name:
			Intent renameIntent = new Intent(this,Rename.class);
			startActivity(renameIntent);
			break;
		case R.id.ll_birth_time:
			Dialog dialog = DDdialog.createBottomDatePicker(this, new DDdialog.DatePickerListener() {
				
				@Override
				public void onDatePicker(int year, int month, int day) {
					// The picked values are zero-padded into year-month-day form, e.g. 1990, 3, 7
					// becomes "1990-03-07", and that string is both posted and shown.
					DecimalFormat d_year=new DecimalFormat("0000");
					DecimalFormat d_mont=new DecimalFormat("00");
					final String strYear = d_year.format(year);
					String strMonth = d_mont.format(month);
					String strDay = d_mont.format(day);
					final String date = strYear+"-"+strMonth+"-"+strDay;
					
					MLog.e("********************date=-----------------:"+date);
					AsyncHttpTask mTask = new AsyncHttpTask(MyAccount.this);
					HttpNameValuePairParms 	httpParms=new HttpNameValuePairParms();
					
					httpParms.add("userInfo.id",mUserCache.mUser.id);
					httpParms.add("userInfo.birthday", date);
					httpParms.add("userInfo.token", mUserCache.mUser.token);
					
					mTask.asyncHttpPostTask("https://www.shop.example:8888/app/ssl/mobile!userUpdateBirthday.action",
							httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

						@Override
						public void onSucceed(Object data) {
							showMessage("用户生日修改成功");
							
							// The birthday text is set locally right away; the cache reload then
							// refreshes the rest of the screen through afterUpdate.
							MyAccount.this.mUserCache.addupdateUserCallback(MyAccount.this);
							MyAccount.this.mUserCache.updateUserInfo();
							birth_time.setText(date);
						}

						@Override
						public void onFailed(int status, String message) {
							// Status -1 and unknown codes show generic messages; status 1 closes
							// this screen and opens the login screen with CLEAR_TOP; status 2
							// reports an invalid date.
							if(status==-1)showMessage(getResources().getString(R.string.status_minus1));
							else if (status==1) {
								showMessage(getResources().getString(R.string.status1));
								finish();
								Intent intent = new Intent(MyAccount.this,
										LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}else if (status==2) {
								showMessage("日期不合法，请重新输入");
							}else showMessage(getResources().getString(R.string.unknown_error));
						}
					});
				
				}
			});
			dialog.show();	
			break;
		case R.id.ll_address:
			// Changing the city needs at least 2 points here; the server can still refuse with
			// status 2 in updateDistrict.
			if(mUserCache.mUser.integral<2){
				showMessage("积分不足，无法修改城市");
				break;
			}
			
			intent =new Intent(this,CityChooser.class);
			intent.putExtra("back", true);
			startActivityForResult(intent, CHANGE_CITY);
			break;
		case R.id.ll_delivery_address:
			
			queryDeliveryAddress();
			break;
		case R.id.ll_login_pwd:
			Intent loginPwdIntent = new Intent(this,ChangeLoginPwd.class);
			startActivity(loginPwdIntent);
			break;
		case R.id.ll_pay_pwd:
			// A payPassword of "0" sends the user to set a payment password first, with a reload
			// on return; any other value opens the change-or-recover screen.
			if(mUserCache.mUser.payPassword.equals("0")){
				Intent payPwdIntent = new Intent(this,SetPayPwd1.class);
				startActivityForResult(payPwdIntent, NEED_TO_UPDATE_USERINFO);
			}else{
				Intent changeFindpwdIntent = new Intent(this,ChangeOrFindPayPwd.class);
				startActivity(changeFindpwdIntent);
			}
			break;
		case R.id.ll_bind_phone:
			Intent bindIntent = new Intent(this,BindPhone.class);
			startActivityForResult(bindIntent, NEED_TO_UPDATE_USERINFO);
			break;
		case R.id.ll_present_coin:
			Intent presentIntent  = new Intent(this,PresentDDCoin.class);
			startActivityForResult(presentIntent, NEED_TO_UPDATE_USERINFO);
			break;
		case R.id.ll_give_present_record:
			Intent pecordIntent = new Intent(this,GiveReceiveRecord.class);
			startActivity(pecordIntent);
			break;
		case R.id.logout:
			// Clears the cached login and closes the screen without opening another activity.
			mUserCache.logout();
			finish();
			break;
		default:
			break;
		}
	}
	
	private void queryDeliveryAddress(){
		// The progress dialog is dismissed in both callbacks, so it closes whichever way the
		// request ends.
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms 	httpParms=new HttpNameValuePairParms();
		httpParms.add("ura.userId", mUserCache.mUser.id);
		httpParms.add("ura.token", mUserCache.mUser.token);
		mTask.asyncHttpPostTask("https://www.shop.example:8888/app/ssl/mobile!getReciveAddress.action", httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

			@Override
			public void onSucceed(Object data) {
				dialog.dismiss();
				DeliveryAddress deliveryAddress = new DeliveryAddress();
				Gson gson = new Gson();
				// The JSON text of the response is parsed into a DeliveryAddress and passed as an
				// extra to the edit screen.
				deliveryAddress = gson.fromJson(data.toString(), DeliveryAddress.class);

				Intent intent = new Intent(MyAccount.this,ChangeDeliveryAddress.class);
				intent.putExtra("DeliveryAddress", deliveryAddress);
				startActivity(intent);
			}

			@Override
			public void onFailed(int status, String message) {
				dialog.dismiss();
				
				if(status==-1)showMessage(getResources().getString(R.string.status_minus1));
				else if (status==1) {
					showMessage(getResources().getString(R.string.status1));
					finish();
					Intent intent = new Intent(MyAccount.this,
							LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if (status==2) {
					// Status 2 from this request opens the screen for adding a new delivery
					// address instead of an error message.
					Intent Addintent = new Intent(MyAccount.this,AddDeliveryAddress.class);
					startActivity(Addintent);
				}else showMessage(getResources().getString(R.string.unknown_error));
				
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MLog.e("---requestCode:: "+requestCode);
		MLog.e("---resultCode:: "+resultCode);
		
		// Results other than RESULT_OK are dropped entirely, so cancelling the camera, gallery,
		// crop or a sub-screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The camera wrote its image to the file passed as EXTRA_OUTPUT in onMenuOne, so
				// the same path is rebuilt here and handed to the crop screen.
				File temp = getPhotoFile();
				if(temp==null){
					DDdialog.getErrorDialog(this,false,null,null,null,"找不到文件！",null);
					return;
				}
				startPhotoZoom(Uri.fromFile(temp));  
				break;
			case PHOTO_REQUEST_GALLERY: 
				// The gallery returns the chosen image's content URI in the result data, which
				// goes straight to cropping.
				startPhotoZoom(data.getData());  
				break;
			case PHOTO_REQUEST_CUT:  
				if (data != null)
					setPicToView(data);  
				break;
			case CHANGE_CITY:
				CityBean city = data.getParcelableExtra("cb");
				// Posts the new district code; the cache reload that follows repaints the district
				// name through afterUpdate.
				updateDistrict(city.getCode(), city.getName());
				
				mUserCache.addupdateUserCallback(this);
				mUserCache.updateUserInfo();
				break;
			case NEED_TO_UPDATE_USERINFO:
				mUserCache.addupdateUserCallback(this);
				mUserCache.updateUserInfo();
				break;
			default:
				break;
			}
			
			super.onActivityResult(requestCode, resultCode, data); 
		}
	}
	/**
	 * 用户从相册获取图片或拍照后,对图片进行裁剪
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 150 by 150 image returned as a bitmap under
		// the "data" extra, which setPicToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * 保存裁剪之后的图片数据，并上传
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = (Bitmap) extras.getParcelable("data");
			if (photo != null) {

				// The rounded copy is kept in a field and written as PNG at quality 100 to the
				// shared photo file.
				nNewRoundPhoto = DDUtils.getRoundedCornerBitmap(photo);

				File file = getPhotoFile();
				if (file == null)
					DDdialog.getErrorDialog(this, false, null, null, null,
							"找不到文件！", null);
				else {
					try {
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						nNewRoundPhoto.compress(Bitmap.CompressFormat.PNG, 100,
								bos);
						// The stream is flushed and closed before uploading because
						// uploadIconImage reads the file from disk by path.
						bos.flush();
						bos.close();

						uploadIconImage();
					} catch (Exception e) {
						e.printStackTrace();
						// Any write failure stops the flow here, so no upload is started.
						DDdialog.getErrorDialog(this,false,null,null,null,"无法创建文件！",null);
					}
				}

			} else {
				DDdialog.getErrorDialog(this, false, null, null, null,
						"找不到文件！", null);
			}
		}
	}

	private void uploadIconImage() {

		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpMultipartEntity httpParms = new HttpMultipartEntity();
		httpParms.add("userInfo.id", mUserCache.mUser.id);
		// The multipart file part is read from mTakePhotoPath, the same file setPicToView just
		// wrote.
		httpParms.addFile("image", mTakePhotoPath); 
		httpParms.add("userInfo.token", mUserCache.mUser.token);
		
		mTask.asyncHttpPostMultipartTask("https://www.shop.example:8888/app/ssl/mobile!userUpdateHeadImage.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						MyAccount.this.mUserCache.addupdateUserCallback(MyAccount.this);
						MyAccount.this.mUserCache.updateUserInfo();
						// On success the cache reload brings back the new headImage, and
						// afterUpdate reloads the avatar through Picasso.
						showMessage("图像上传成功");
						dialog.dismiss();
					}

					@Override
					public void onFailed(int status, String message) {
						MLog.e("上传用户icon的message为:"+message);
						// Server failure messages are shown as they are, without the status checks
						// used by the other requests.
						showMessage(message);
						dialog.dismiss();
					}
				});

	}
	
	private void updateDistrict(final String code,final String name){
		final Dialog dialog = DDdialog.getProgressDialog(this);
		dialog.show();
		
		AsyncHttpTask mTask = new AsyncHttpTask(this);
		HttpNameValuePairParms 	httpParms=new HttpNameValuePairParms();
		httpParms.add("userInfo.id", mUserCache.mUser.id);
		httpParms.add("userInfo.districtCode", code);
		httpParms.add("userInfo.token", mUserCache.mUser.token);
		
		mTask.asyncHttpPostTask("https://www.shop.example:8888/app/ssl/mobile!userUpdateDistrict.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {

					@Override
					public void onSucceed(Object data) {
						dialog.dismiss();
						// On success the cached district name and the saved city code and name are
						// updated, so other screens reading SharedPreUtil see the new city.
						mUserCache.mUser.districtName = name;
						
						SharedPreUtil.setCityCode(MyAccount.this, code);
						SharedPreUtil.setCityName(MyAccount.this, name);
						
						showMessage("用户注册地区修改成功");
					}

					@Override
					public void onFailed(int status, String message) {
						dialog.dismiss();
						if(status==-1)showMessage(getResources().getString(R.string.status_minus1));
						else if (status==1) {
							showMessage(getResources().getString(R.string.status1));
							finish();
							Intent intent = new Intent(MyAccount.this,
									LoginActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}else if(status==2)showMessage("积分不足，无法进行此操作");
						else showMessage(getResources().getString(R.string.unknown_error));
					}
				});
	}
	
	@Override
	public void onMenuOne() {
		// The camera is only started when the SD card is available and not full, because the photo
		// file lives under the SD card photo directory.
		if (!DDUtils.isSDcardAvailable())
			DDdialog.getErrorDialog(this, false, null, null, null,
					"SD卡不可用，请检测SD卡！", null);
		else if (DDUtils.isSDcardFull())
			DDdialog.getErrorDialog(this, false, null, null, null,
					"SD卡已满，请清理SD卡！", null);
		else {
			Intent takeIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File temp = getPhotoFile();
			if (temp == null)
				DDdialog.getErrorDialog(this, false, null, null, null,
						"无法创建文件！", null);
			else {
				// Passing a file URI makes the camera write the full image to disk instead of
				// returning a thumbnail, and onActivityResult reads it back from this path.
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(temp));
				startActivityForResult(takeIntent,
						PHOTO_REQUEST_TAKEPHOTO);
			}
		}
	}

	@Override
	public void onMenuTwo() {
		// Picks any image from external media; the result comes back to onActivityResult as
		// PHOTO_REQUEST_GALLERY.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");// 图片；
		startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * The bottom menu here is built with two entries only, so there is no third choice to handle.
	 */
	@Override
	public void onMenuThree() {
		
	}
	
	/**
	 * 得到文件存储路径
	 */
	private File getPhotoFile() {

		File file = null;

		try {

			// The timestamped name is chosen on the first call only, so later calls in the same
			// session return the same file.
			if (mTakePhotoPath == null)
				mTakePhotoPath = LanrenoConstant.SDCARD_PATH_PHOTO
						+ System.currentTimeMillis() + ".png";

			File dir = new File(LanrenoConstant.SDCARD_PATH_PHOTO);
			if (!dir.exists()) {
				// The photo directory is created on demand; the file itself is not created here,
				// only its File object.
				dir.mkdirs();
			}

			file = new File(mTakePhotoPath);
		} catch (Exception e) {
			// On an exception the method returns null, which every caller checks and reports with
			// an error dialog.
			e.printStackTrace();
			
		}

		return file;

	}

	@Override
	public void afterUpdate(String msg, int status) {
		updateUserInfoUI();
		mRefreshScrollView.onRefreshComplete();
	}
}
