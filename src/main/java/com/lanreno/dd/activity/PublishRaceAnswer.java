/*
 * Lets a logged-in user compose and publish a quiz question with a category, title, participant
 * limit, per-person reward, content, four answer options with one marked correct, and an optional
 * image. onCreate fetches the category list, and mQueryListener fills the spinner from it and sets
 * mTypeId. A text watcher keeps the total cost label current, and the bottom menu chooses camera
 * or gallery, with both paths leaving the image at mTakePhotoPath. submit runs checkAll and then
 * posts a multipart request whose outcome reaches mPublishListener; back navigation always asks
 * for confirmation first.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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
import com.lanreno.dd.bean.Question;
import com.lanreno.dd.bean.QuestionType;
import com.lanreno.dd.util.DDUtils;
import com.lanreno.dd.util.LanrenoConstant;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.AnswerRadioGroup;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PublishRaceAnswer extends BaseActivity implements View.OnClickListener,
		DDdialog.BottomMenuClickListener {

	/**
	 * Request codes let onActivityResult tell a gallery pick from a camera capture.
	 */
	private static final int REQUEST_CODE_PICK = 100;
	private static final int REQUEST_CODE_TAKE = 101;
	/**
	 * Path of the image to upload; getPhotoFile sets it, it is cleared when the camera is
	 * cancelled, and submit attaches a file only when it is non-empty.
	 */
	private String mTakePhotoPath;

	private Spinner mTypeSpinner;
	private AnswerRadioGroup mAnsersOptions;
	private ImageView mAddImage;
	private EditText mTitleEt;
	private EditText mCountEt;
	private EditText mRewardEt;
	private EditText mContentEt;
	private TextView mSumTv;
	private Button mSubmit;

	private Dialog mProgressDialog;
	/**
	 * Replaced wholesale by the parsed server response; spinner positions index straight into it
	 * because it is the adapter's backing list.
	 */
	private List<QuestionType> mTypeList = new ArrayList<QuestionType>();
	private Gson mGson = new Gson();
	/**
	 * -1 means no category, which checkAll rejects; it is set to the first entry on load and on
	 * every spinner selection.
	 */
	private int mTypeId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isUserLogined = super.checkUserLogin(true, true);
		// Without a login the activity finishes before any layout is built or request is sent.
		if (!isUserLogined) {
			finish();
		} else {
			setContentView(R.layout.publish_race_answer);
			initUI();
			getQuestionTypesInfo();
		}
	}

	/**
	 * Recomputes count times reward on every edit to either field, treating unparsable text as 0;
	 * for example count "5" and reward "1.5" show 7.50.
	 */
	private TextWatcher mComputeSumTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int questionCount = StringUtil.strToInteger(mCountEt.getText()
					.toString().trim(), 0);
			DecimalFormat df = new DecimalFormat("0.00");
			double reward = StringUtil.strToDouble(mRewardEt.getText()
					.toString().trim(), 0);
			String sum = df.format(questionCount * reward);
			mSumTv.setText("总共消耗余额" + sum + "元");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void initUI() {
		mTypeSpinner = (Spinner) findViewById(R.id.q_type_spinner);
		mAnsersOptions = (AnswerRadioGroup) findViewById(R.id.q_options);
		// Four blank options make the group show exactly A to D, matching the four descriptions
		// sent in submit.
		List<Question.Option> list = new ArrayList<Question.Option>();
		for (int i = 0; i < 4; i++) {
			Question.Option o = new Question.Option();
			o.description = "";
			list.add(o);
		}
		mAnsersOptions.setOptions(list);

		mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps to mTypeList because that list backs the spinner adapter.
				mTypeId = mTypeList.get(position).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mAddImage = (ImageView) findViewById(R.id.q_image);
		mTitleEt = (EditText) findViewById(R.id.q_title);
		mCountEt = (EditText) findViewById(R.id.q_count);
		mRewardEt = (EditText) findViewById(R.id.q_reward);
		mContentEt = (EditText) findViewById(R.id.q_content);
		mSumTv = (TextView) findViewById(R.id.q_sum);
		mSubmit = (Button) findViewById(R.id.q_submit);

		// Registered on both fields so changing either one refreshes the total.
		mRewardEt.addTextChangedListener(mComputeSumTextWatcher);
		mCountEt.addTextChangedListener(mComputeSumTextWatcher);

		mAddImage.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	/**
	 * 获取当前用户所在地区的抢答类型列表
	 */
	private void getQuestionTypesInfo() {
		// The progress dialog stays up until one of mQueryListener's callbacks dismisses it.
		mProgressDialog = DDdialog.getProgressDialog(this);

		AsyncHttpTask aht = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		// 用户登陆成功后的ID
		params.add("qt.userId", mUserCache.mUser.id);
		// 所在城市的编码
		params.add("qt.districtCode", mUserCache.mUser.districtCode);
		// The category list arrives asynchronously in mQueryListener.
		aht.asyncHttpPostTask(
				"https://api.server.example:8888/diandian2/mobile!getQuestionCategory.action",
				params, mQueryListener);
	}

	/**
	 * Confirmation before leaving: button one finishes the activity, and button two does nothing,
	 * so the draft stays open.
	 */
	private void exitPublish() {
		DDdialog.getDialog(PublishRaceAnswer.this, true, "退出", "继续发布",
				"提示", "你的抢答还没有发布，确定退出吗？", new DDdialog.Btn1Btn2Listener() {
					@Override
					public void onBtn2Click() {

					}

					@Override
					public void onBtn1Click() {
						finish();
					}
				});
	}

	@Override
	public void Back(View v) {
		// Only the back button id leads to the confirmation; other views passed here are ignored.
		if (v.getId() == R.id.btn_back) {
			exitPublish();
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the system back key cannot finish the activity without
		// confirmation.
		exitPublish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.q_image) {
			// Two entries, camera and gallery, handled by onMenuOne and onMenuTwo; onMenuThree is
			// left empty.
			DDdialog.createBottomMenu(this, new String[] {
					getString(R.string.tack_pic),
					getString(R.string.pick_pic)
					}, false, this);
		} else if (v.getId() == R.id.q_submit) {
			submit();
		}
	}

	@Override
	public void onMenuOne() {
		// Storage is checked first because the camera output goes to a file under the SD card
		// photo directory.
		if (!DDUtils.isSDcardAvailable()) {
			DDdialog.getErrorDialog(this, false, null, null, null,
					"SD卡不可用，请检测SD卡！", null);
		} else if (DDUtils.isSDcardFull()) {
			DDdialog.getErrorDialog(this, false, null, null, null,
					"SD卡已满，请清理SD卡！", null);
		} else {
			Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File temp = getPhotoFile(R.id.q_image);
			if (temp == null) {
				DDdialog.getErrorDialog(this, false, null, null, null,
						"无法创建文件！", null);
			} else {
				// With EXTRA_OUTPUT the camera writes into this file, so the result handler loads
				// mTakePhotoPath rather than reading the returned intent.
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
				startActivityForResult(takeIntent, REQUEST_CODE_TAKE);
			}
		}
	}

	@Override
	public void onMenuTwo() {
		// The picker is restricted to external image media.
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(pickIntent, REQUEST_CODE_PICK);
	}

	@Override
	public void onMenuThree() {
	}

	/**
	 * Creates the photo directory if needed, then stores a new timestamped .png path in
	 * mTakePhotoPath as a side effect. It returns null for any id other than q_image or when an
	 * exception is thrown.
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
		// A cancelled or failed result skips loading and keeps any image chosen earlier, except
		// for the camera case below.
		if (resultCode == RESULT_OK) {
			String img_path;
			switch (requestCode) {
			case REQUEST_CODE_PICK:
				MLog.i("onActivityResult data.getData() = " + data.getData());
				String[] proj = {
					MediaStore.Images.Media.DATA
				};
				// The picked content URI is resolved to a file path by querying its DATA column.
				Cursor actualimagecursor = managedQuery(data.getData(), proj,
						null, null, null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				img_path = actualimagecursor
						.getString(actual_image_column_index);
				MLog.i("onActivityResult img_path = " + img_path);
				// Called only for its side effect: it assigns a fresh mTakePhotoPath, and a copy
				// scaled with the 800, 800 bounds is written there, so the upload uses that copy
				// rather than the gallery original.
				getPhotoFile(R.id.q_image);
				DDUtils.scaleImage(img_path, mTakePhotoPath, 800, 800);
				Picasso.with(this).load(new File(mTakePhotoPath)).fit()
						.into(mAddImage);
				break;
			case REQUEST_CODE_TAKE:
				// The camera has already written the full image to mTakePhotoPath.
				Picasso.with(this).load(new File(mTakePhotoPath)).fit()
						.into(mAddImage);
				break;
			}
		} else if (requestCode == REQUEST_CODE_TAKE) {
			// A cancelled capture clears the path so submit does not attach a file the camera
			// never wrote.
			mTakePhotoPath = null;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks title, type, count, reward, content, option texts and the marked answer, in that
	 * order. It shows a dialog for the first failure, focuses that field where one applies, and
	 * returns true only when everything passes.
	 */
	private boolean checkAll() {
		boolean result = false;
		String title = mTitleEt.getText().toString().trim();
		if (StringUtil.isEmpty(title)) {
			DDdialog.getDialog(this, false, null, null, "错误", "标题不能为空", null);
			mTitleEt.requestFocus();
		} else if (mTypeId < 0) {
			DDdialog.getDialog(this, false, null, null, "错误", "请选择类型", null);
		} else {
			int count = StringUtil.strToInteger(mCountEt.getText().toString()
					.trim(), 0);
			if (count <= 0) {
				DDdialog.getDialog(this, false, null, null, "错误", "限制人数要大于0",
						null);
				mCountEt.requestFocus();
			} else {
				DecimalFormat df = new DecimalFormat("0.00");
				double reward = StringUtil.strToDouble(mRewardEt.getText()
						.toString().trim(), 0);
				// Rounds to two decimals and writes the result back, so the watcher refreshes the
				// total and submit reads the rounded value; "2.456" becomes "2.46", and "3" is
				// shown as "3.0" because a double is concatenated.
				reward = Double.valueOf(df.format(reward));
				mRewardEt.setText(reward + "");
				if (reward <= 0) {
					DDdialog.getDialog(this, false, null, null, "错误", "赏金要大于0",
							null);
					mRewardEt.requestFocus();
				} else {
					String content = mContentEt.getText().toString().trim();
					if (StringUtil.isEmpty(content)) {
						DDdialog.getDialog(this, false, null, null, "错误", "内容不能为空",
								null);
						mContentEt.requestFocus();
					} else {
						if (!mAnsersOptions.validOptions()) {
							DDdialog.getDialog(this, false, null, null, "错误",
									"亲，答案没填完整哦！", null);
						} else {
							if (mAnsersOptions.getAnswer() == null) {
								DDdialog.getDialog(this, false, null, null,
										"错误", "亲，请标记一个正确答案！", null);
							} else {
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 发布抢答
	 */
	private void submit() {
		// Values are read again after checkAll, so the rounded reward text is what gets sent.
		if (checkAll()) {
			mProgressDialog = DDdialog.getProgressDialog(this);

			AsyncHttpTask aht = new AsyncHttpTask(this);
			String title = mTitleEt.getText().toString().trim();
			int count = StringUtil.strToInteger(mCountEt.getText().toString()
					.trim(), 0);
			DecimalFormat df = new DecimalFormat("0.00");
			double reward = StringUtil.strToDouble(mRewardEt.getText()
					.toString().trim(), 0);
			String content = mContentEt.getText().toString().trim();
			// Never null here because checkAll has just required a marked answer.
			String answer = mAnsersOptions.getAnswer().valueString();

			HttpMultipartEntity params = new HttpMultipartEntity();
			// 用户登陆成功后的ID
			params.add("qi.userId", mUserCache.mUser.id);
			params.add("qi.token", mUserCache.mUser.token);
			// 抢答类型ID
			params.add("qi.type", mTypeId);
			// 抢答的标题
			params.add("qi.title", title);
			// 可抢答人数的限制
			params.add("qi.totalCount", count);
			// 抢答赏金
			params.add("qi.reward", reward);
			// 抢答的题目
			params.add("qi.content", content);
			// 正确答案[A-D]
			params.add("qi.answer", answer);
			// 描述
			params.add("description",
					mAnsersOptions.getOptionDescription(AnswerRadioGroup.Answer.A));
			// The same key is added once per option, from A to D, so the order of these calls
			// decides which text is paired with which answer letter.
			params.add("description",
					mAnsersOptions.getOptionDescription(AnswerRadioGroup.Answer.B));
			params.add("description",
					mAnsersOptions.getOptionDescription(AnswerRadioGroup.Answer.C));
			params.add("description",
					mAnsersOptions.getOptionDescription(AnswerRadioGroup.Answer.D));
			// The image part is added only when a camera or gallery image was set.
			if (!StringUtil.isEmpty(mTakePhotoPath)) {
				params.addFile("image", mTakePhotoPath);
			}
			// The outcome is delivered to mPublishListener.
			aht.asyncHttpPostMultipartTask(
					"https://api.server.example:8888/diandian2/mobile!publishQuestion.action",
					params, mPublishListener);
		}
	}

	/**
	 * AsyncHttpTask.HttpGsonResponseListener mQueryListener 获取抢答类型列表。
	 */
	AsyncHttpTask.HttpGsonResponseListener mQueryListener = new AsyncHttpTask.HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			// Closes the dialog opened in getQuestionTypesInfo.
			mProgressDialog.dismiss();
			synchronized (mTypeList) {
				// The response's string form is parsed as a JSON array and replaces the current
				// list.
				mTypeList = mGson.fromJson(data.toString(),
						new TypeToken<List<QuestionType>>() {
						}.getType());
				// With a null or empty list the spinner gets no adapter and mTypeId stays -1, so
				// checkAll blocks submission.
				if (mTypeList != null && mTypeList.size() > 0) {
					// Set to the first entry because the spinner initially shows position 0.
					mTypeId = mTypeList.get(0).getId();
					ArrayAdapter<QuestionType> adapter = new ArrayAdapter<QuestionType>(
							PublishRaceAnswer.this,
							android.R.layout.simple_spinner_item, mTypeList);
					adapter.setDropDownViewResource(R.layout.drop_down_item);
					mTypeSpinner.setAdapter(adapter);
				}
			}
		}

		@Override
		public void onFailed(int status, String message) {
			mProgressDialog.dismiss();
			// The form stays empty of categories, and the server message is shown.
			showMessage(message);
		}

	};

	/**
	 * AsyncHttpTask.HttpGsonResponseListener mPublishListener 发布抢答。
	 */
	AsyncHttpTask.HttpGsonResponseListener mPublishListener = new AsyncHttpTask.HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			mProgressDialog.dismiss();
			// Either button closes the screen once publishing succeeds.
			DDdialog.getCacelableDialog(PublishRaceAnswer.this, false, false,
					null, null, "提示", "发布成功！", new DDdialog.Btn1Btn2Listener() {

						@Override
						public void onBtn2Click() {
							finish();
						}

						@Override
						public void onBtn1Click() {
							finish();
						}
					});
		}

		@Override
		public void onFailed(int status, String message) {
			// The form is kept intact so the user can correct it and submit again.
			mProgressDialog.dismiss();
			DDdialog.getDialog(PublishRaceAnswer.this, false, null, null, "提示",
					"发布失败：" + message, null);
		}

	};
}
