/*
 * Shows the race-answer category grid with the user's coin and points, and starts an answer round
 * for a tapped category. Each resume posts a category query with the user's id and district code.
 * mQueryListener parses the reply into mTypeList, then installs the grid adapter and a click
 * handler that checks stock and points. A tap that passes goes to startAnswer, whose reply in
 * mAnswerListener carries a record id and question ids; these are handed to RaceAnswerMainAnswer
 * together with mSelectedTypeName. The user cache calls back into afterUpdate to redraw the
 * balance labels.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.RaceAnswerAdapterMain;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.AsyncHttpTask.HttpGsonResponseListener;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.QuestionType;
import com.lanreno.dd.cache.UserCache.UpdateUserCallback;
import com.lanreno.dd.widget.DDdialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaceAnswerMain extends BaseActivity implements OnClickListener,
		UpdateUserCallback {

	private GridView mGridView = null;
	private TextView mMoneyTextView;
	private TextView mPointsTextView;
	/**
	 * Replaced as a whole by each successful category query. The click handler looks entries up by
	 * grid position, so this must stay the same list the adapter was built from.
	 */
	private List<QuestionType> mTypeList = new ArrayList<QuestionType>();
	private Gson mGson = new Gson();
	private View mNoRecordsView;
	/**
	 * Shared by both requests: getQuestionTypesInfo replaces it each time, and startAnswer reuses
	 * it if one exists.
	 */
	private Dialog mProgressDialog;
	/**
	 * Set in startAnswer and read by mAnswerListener to title the answer screen, so it names the
	 * category of the latest start request.
	 */
	private String mSelectedTypeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in user there is no mUserCache.mUser to read ids, coin or points from,
		// so the screen closes before any layout is set.
		boolean isUserLogined = super.checkUserLogin(true, true);
		if (!isUserLogined) {
			finish();
		} else {
			mUserCache.addupdateUserCallback(this);
			setContentView(R.layout.race_answer_main);
			initUI();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so coming back from an answer round or the
		// publish screen reloads category stock and costs.
		getQuestionTypesInfo();
		mUserCache.addupdateUserCallback(this);
		// Asks the cache to refresh the user; the registered callback lands in afterUpdate, which
		// redraws the coin and points labels.
		mUserCache.updateUserInfo();
	}

	private void initUI() {
		mNoRecordsView = findViewById(R.id.is_empty);
		ImageView imageView = (ImageView) mNoRecordsView
				.findViewById(R.id.no_record_img);
		imageView.setImageResource(R.drawable.no_record_race_answer);

		mMoneyTextView = (TextView) findViewById(R.id.my_money);
		mPointsTextView = (TextView) findViewById(R.id.my_points);
		mMoneyTextView.setText(mUserCache.mUser.coin + "元");
		mPointsTextView.setText(mUserCache.mUser.integral + "积分");
		findViewById(R.id.publish_btn).setOnClickListener(this);
        
		mGridView = (GridView) findViewById(R.id.race_answers);
		mGridView.setSelector(android.R.color.transparent); 
		
	}

	private void getQuestionTypesInfo() {
		mProgressDialog = DDdialog.getProgressDialog(this);
		AsyncHttpTask aht = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("qt.userId", mUserCache.mUser.id);
		params.add("qt.districtCode", mUserCache.mUser.districtCode);
		aht.asyncHttpPostTask("https://www.quizapp.example:8888/app2/"
				+ "mobile!getQuestionCategory.action", params, mQueryListener);
	}

	HttpGsonResponseListener mQueryListener = new HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object successMsg) {
			mProgressDialog.dismiss();
			synchronized (mTypeList) {
				// Gson turns the response text into a list of QuestionType. A JSON null gives a
				// null list, which the next check treats like an empty one.
				mTypeList = mGson
						.fromJson(
								successMsg.toString(),
								new TypeToken<List<QuestionType>>() {
								}.getType());
				if (mTypeList != null && mTypeList.size() > 0) {
					mGridView.setAdapter(new RaceAnswerAdapterMain(
							RaceAnswerMain.this, mTypeList));
					mGridView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// position comes from the adapter built on this same list, so it is in
							// range as long as mTypeList is not swapped between drawing and
							// tapping.
							QuestionType qt = mTypeList.get(position);
							// Three checks run in order. A null entry means the category was
							// withdrawn, a total of zero or less means no questions remain, and
							// fewer points than the category's integral cost blocks the start. For
							// example, a user with 50 points tapping a category costing 100 sees
							// the not-enough-points dialog. Only when all three pass does
							// startAnswer run.
							if (qt == null) {
								DDdialog.getDialog(RaceAnswerMain.this, false,
										null, null, "提示", "所选答题已经下架，请刷新！", null);
							} else if (qt.getTotal() <= 0) {
								DDdialog.getDialog(RaceAnswerMain.this, false,
										null, null, "提示", "所选答题已经答完了，下次抓紧机会哦！", null);
							} else if (mUserCache.mUser.integral < qt
									.getIntegral()) {
								DDdialog.getDialog(RaceAnswerMain.this, false,
										null, null, "提示",
										"你的积分不足，请先消费获取或购买积分。", null);
							} else {
								startAnswer(qt.getId(), qt.getName());
							}
						}
					});
				} else {
					mNoRecordsView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFailed(int statusCode, String failedMsg) {
			mProgressDialog.dismiss();
			mNoRecordsView.setVisibility(View.VISIBLE);
			showMessage(failedMsg);
		}

	};

	private void startAnswer(int type, String typeName) {
		// Reuses the dialog from the category query when there is one; otherwise a new one is
		// requested from DDdialog.
		if (mProgressDialog != null) {
			mProgressDialog.show();
		} else {
			mProgressDialog = DDdialog.getProgressDialog(this);
		}
		AsyncHttpTask aht = new AsyncHttpTask(this);
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("qi.userId", mUserCache.mUser.id);
		params.add("qi.token", mUserCache.mUser.token);
		params.add("qi.districtCode", mUserCache.mUser.districtCode);
		// type is the QuestionType id chosen in the grid; the token is sent here but not in the
		// category query.
		params.add("qi.type", type);
		aht.asyncHttpPostTask("https://www.quizapp.example:8888/app2/"
				+ "mobile!getQuestionStart.action", params, mAnswerListener);
		mSelectedTypeName = typeName;
	}

	HttpGsonResponseListener mAnswerListener = new HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object successMsg) {
			try {
				mProgressDialog.dismiss();
				JSONObject json = new JSONObject(successMsg.toString());
				System.out.println(json.toString());
				// getInt and getJSONArray throw if a key is absent, and the Integer cast below
				// throws for non-integer elements. All of these land in the catch and fall through
				// to the refresh path.
				int recordId = json.getInt("questionRecordId");
				JSONArray jarray = json.getJSONArray("questionId");
				int[] questionIds = new int[jarray.length()];
				for (int i = 0; i < jarray.length(); i++) {
					questionIds[i] = (Integer) jarray.get(i);
				}
				// A negative record id or an empty question list is treated like a changed
				// question set: no answer screen opens, a message is shown and the categories are
				// reloaded.
				if (recordId >= 0 && questionIds != null
						&& questionIds.length > 0) {
					Intent intent = new Intent(RaceAnswerMain.this,
							RaceAnswerMainAnswer.class);
					intent.putExtra("recordId", recordId);
					intent.putExtra("questionIds", questionIds);
					intent.putExtra("typeName", mSelectedTypeName);
					startActivity(intent);
					// Returning here skips the refresh path below, which is reached only when
					// parsing failed or the reply was unusable.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			showMessage("题目有更新，请重新答题。");
			getQuestionTypesInfo();
		}

		@Override
		public void onFailed(int statusCode, String failedMsg) {
			mProgressDialog.dismiss();
			showMessage(failedMsg);
		}
	};

	@Override
	public void onClick(View v) {
		// Only the publish button is wired to this listener; any other id passes through the
		// switch untouched.
		switch (v.getId()) {
		case R.id.publish_btn:
			startActivity(new Intent(this, PublishRaceAnswer.class));
			break;
		}
	}

	@Override
	public void afterUpdate(String msg, int status) {
		// Ignores msg and status and redraws from mUserCache.mUser, so the labels show whatever
		// the cache holds after any update attempt.
		mMoneyTextView.setText(mUserCache.mUser.coin + "元");
		mPointsTextView.setText(mUserCache.mUser.integral + "积分");
	}
}
