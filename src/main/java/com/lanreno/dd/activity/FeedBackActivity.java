/*
 * Lets the user type feedback, shows a live count of characters left out of 140, and posts the
 * text with the user id when the commit button is tapped. onClick ignores empty text.
 * commitMyFeedback checks login again and closes the screen if it fails; otherwise it shows a
 * progress dialog for the request and dismisses it in either callback before showing a message.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.MessageJson;
import com.lanreno.dd.cache.UserCache;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.widget.DDdialog;

public class FeedBackActivity extends BaseActivity implements OnClickListener {
	/**
	 * Message codes for handler. Every code dismisses mProgressDialog if it is showing; only
	 * HTTPREQUEST_SUCCESS also shows a toast and closes the activity.
	 */
	private static final int HTTPREQUEST_INTERNET_ERROR = 1;
	private static final int HTTPREQUEST_MSG_ERROR = 2;
	private static final int HTTPREQUEST_SUCCESS = 3;
	private Dialog mProgressDialog;
	private UserCache mUserCache;
	private MessageJson msgJson;
	private EditText feedbackEditText;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTPREQUEST_INTERNET_ERROR:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case HTTPREQUEST_MSG_ERROR:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;

			case HTTPREQUEST_SUCCESS:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(FeedBackActivity.this, R.string.feedback_commit_success, Toast.LENGTH_LONG).show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_screen);
		final TextView feedbackTextNumber = (TextView)findViewById(R.id.feedback_text_number);
		feedbackEditText = (EditText)findViewById(R.id.feedback_text);
		feedbackEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				MLog.d("s:"+s.length()+" start:"+start+" before:"+before+" count:"+count);
				// The count is clamped at zero but does not stop typing. For example, 150
				// characters gives -10, which is shown as 0.
				int leftNum = 140 - s.length();
				if (leftNum < 0) {
					leftNum = 0;
				}
				feedbackTextNumber.setText("("+ leftNum + "字)");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		findViewById(R.id.feedback_commit).setOnClickListener(this);

	}

	private void commitMyFeedback(String feedback){
		// The cached user is fetched before the login check, but mUser.id is read only in the
		// branch where the check passed.
		mUserCache = UserCache.getInstance( this );

		if (!checkUserLogin( true,true )){
			finish();
		} else {
			// A local dialog, separate from mProgressDialog. Both response callbacks dismiss it
			// before showing their message.
			final Dialog dialog = DDdialog.getProgressDialog(this);
			dialog.show();
			AsyncHttpTask mTask = new AsyncHttpTask(this);
			HttpNameValuePairParms httpParms = new HttpNameValuePairParms();
			httpParms.add("fb.userId", mUserCache.mUser.id );
			httpParms.add("fb.opinion", feedback);
			
			mTask.asyncHttpPostTask("https://www.shop.example:8888/diandian2/mobile!feedback.action", httpParms, new HttpGsonResponseListener() {
				
				@Override
				public void onSucceed(Object data) {
					dialog.dismiss();
					showMessage( "感谢您对我们提出意见，我们已经收到" );
					
				}
				
				@Override
				public void onFailed(int status, String message) {
					dialog.dismiss();
					// Status -1 gets its own message; every other failure status shows the generic
					// unknown-error text.
					if(status==-1){
						showMessage( getResources().getString(R.string.status_minus1) );
					}else{
						showMessage(getResources().getString(R.string.unknown_error));
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.feedback_commit:
			final String feedback = feedbackEditText.getText().toString();
			// Empty text sends nothing and shows no message.
			if (!TextUtils.isEmpty(feedback)) {
				commitMyFeedback(feedback);
			}
			break;
		}
	}
}
