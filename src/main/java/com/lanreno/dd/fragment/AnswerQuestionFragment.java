/*
 * Shows one quiz question inside a RaceAnswerMainAnswer activity and submits the chosen answer.
 * The question id and record id travel in the fragment arguments. Every resume fetches the
 * question again with the cached user's id and token, then fills in the title, reward, remaining
 * count, optional image and options. A submit posts the selected option, marks the question
 * answered in the activity, and shows a dialog whose button moves the activity on, passing the
 * reward for a correct answer and 0 otherwise. Both requests share one progress dialog, created on
 * first use and shown again after that.
 */
package com.lanreno.dd.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.RaceAnswerMainAnswer;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.Question;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.AnswerRadioGroup;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class AnswerQuestionFragment extends Fragment implements View.OnClickListener {
	
	private static final int RESULT_WRONG = 0;
	private static final int RESULT_CORRECT = 1;
	
	private RaceAnswerMainAnswer mActivity;

	private TextView mTitleTv;
	private TextView mRewardTv;
	private TextView mCountTv;
	private ImageView mImageView;
	private TextView mContentTv;
	private AnswerRadioGroup mAnswerOption;
	private Button mSumbitBtn;
	
	private int mQuestionId;
	private int mRecordId;
	private Question mQuestion;
	
	private Dialog mProgressDialog;
	private Gson mGson = new Gson();
	
	/**
	 * The ids go into the arguments Bundle because, unlike fields set in a constructor, it is
	 * restored when the system recreates the fragment.
	 */
	public static AnswerQuestionFragment newInstance(int id, int recordId){
		AnswerQuestionFragment f = new AnswerQuestionFragment();
		Bundle args = new Bundle();
		args.putInt("id", id);
		args.putInt("recordId", recordId);
		f.setArguments(args);
		return f;
	}
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
    	Bundle b = getArguments();
    	mQuestionId = b.getInt("id");
    	mRecordId = b.getInt("recordId");
    
    	// The cast ties this fragment to that activity, and attaching it to any other host throws
    	// ClassCastException.
    	mActivity = (RaceAnswerMainAnswer) getActivity();
    }  
     
    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        // Inflating with a null parent means root layout attributes that depend on the container
        // are not applied.
        View v = inflater.inflate(R.layout.race_anwer_question_fragment, null);
        mTitleTv = (TextView) v.findViewById(R.id.question_title);
        mRewardTv = (TextView) v.findViewById(R.id.current_question_reward_tv);
        mCountTv = (TextView)  v.findViewById(R.id.current_question_count_tv);
        mImageView = (ImageView) v.findViewById(R.id.current_question_image);
        mContentTv = (TextView) v.findViewById(R.id.current_question_content_tv);
        mAnswerOption = (AnswerRadioGroup) v.findViewById(R.id.answer_options);
        mSumbitBtn = (Button) v.findViewById(R.id.answer_btn);
        mSumbitBtn.setOnClickListener(this);
        return v;  
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// The question is fetched on every resume, so coming back to the fragment reloads the
		// server's current reward and remaining count.
		getQuestion();
	}

	private void getQuestion() {
		// The first call creates the dialog through DDdialog, and later calls show that same
		// instance again.
		if (mProgressDialog != null) {
			mProgressDialog.show();
		} else {
			mProgressDialog =  DDdialog.getProgressDialog(getActivity());
		}
	
		AsyncHttpTask aht = new AsyncHttpTask(getActivity());
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		// This needs a logged-in user: mUser must be non-null, or the lookup throws.
		params.add("qi.userId", mActivity.mUserCache.mUser.id);
		params.add("qi.token", mActivity.mUserCache.mUser.token);
		params.add("qi.id", mQuestionId);
		aht.asyncHttpPostTask("https://www.quizapp.example:8888/diandian2/mobile!getQuestionInfoById.action",	params, mQueryListener);
	}

    AsyncHttpTask.HttpGsonResponseListener mQueryListener = new AsyncHttpTask.HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			synchronized (data) {
				// The server reply is used for display only, and the id is overwritten with
				// mQuestionId because submit and the answered check rely on it.
				mQuestion = mGson.fromJson(data.toString(), new TypeToken<Question<Question.Option>>() {}.getType());
				if (mQuestion != null) {
					mQuestion.setId(mQuestionId);
					mTitleTv.setText(mQuestion.getTitle());
					mRewardTv.setText(getString(
							R.string.current_question_reward,
							mQuestion.getReward()));
					
					mCountTv.setText(getString(R.string.current_question_count, mQuestion.getRemainCount()));
					if (!StringUtil.isEmpty(mQuestion.getImage())) { 
						// The image path from the server is relative and gets the server host
						// prefixed; fit and centerCrop scale it to fill the view bounds.
						Picasso.with(mActivity)
								.load("http://www.quizapp.example:8888" + mQuestion.getImage()).fit()
								.centerCrop().into(mImageView);	
					}
					mContentTv.setText(mQuestion.getContent());
					
					mAnswerOption.setOptions(mQuestion.getOptions());
				}
			}
			// The dialog is dismissed whether or not parsing produced a question.
			mProgressDialog.dismiss();
			System.out.println(data);
		}

		@Override
		public void onFailed(int resultcode, String message) {
			// On failure nothing new is displayed, so the views keep their previous contents.
			mProgressDialog.dismiss();
		}
	};
    
    @Override
	public void onClick(View v) {
		if (v.getId() == R.id.answer_btn) {
			submit();
		}
	}

	private void submit() {
		// Clicks do nothing until a question has loaded and an option has been picked.
		if (mQuestion == null || mAnswerOption.getAnswer() == null) {
			return;
		}
		// The activity keeps track of answered question ids, which stops the same question being
		// submitted twice.
		if(mActivity.isQuestionAnswered(mQuestion.getId())){
			mActivity.showMessage("此题已经答过了！");
			return;
		}
			
		if (mProgressDialog != null) {
			mProgressDialog.show();
		} else {
			mProgressDialog = DDdialog.getProgressDialog(getActivity());
		}

		AsyncHttpTask aht = new AsyncHttpTask(getActivity());
		HttpNameValuePairParms params = new HttpNameValuePairParms();
		params.add("qa.userId",
				mActivity.mUserCache.mUser.id);
		params.add("qa.questionId", mQuestion.getId());
		params.add("qa.questionRecordId", mRecordId);
		params.add("qa.answer", mAnswerOption.getAnswer().valueString());
		aht.asyncHttpPostTask("https://www.quizapp.example:8888/diandian2/mobile!answerQuestion.action", params,
				mAnswerListener);
	}
	
	AsyncHttpTask.HttpGsonResponseListener mAnswerListener = new AsyncHttpTask.HttpGsonResponseListener() {

		@Override
		public void onSucceed(Object data) {
			synchronized (this) {
				if (data == null)
					return;
				try {
					JSONObject jo = new JSONObject(data.toString());
					// Only 0 counts as wrong, and every other value takes the correct branch.
					int result = jo.getInt("result");
					String message = getString(R.string.answer_incorrect_tip);

					// The question is marked answered before either dialog is shown, whatever the
					// result, so later submits are refused at the check above.
					mActivity.updateQuestionStatusToAnswered(mQuestion.getId());
					if (result == RESULT_WRONG) {
						DDdialog.getCacelableDialog(mActivity, false, false,
								"下一题", null, "提示", message, new DDdialog.Btn1Btn2Listener(){

									@Override
									public void onBtn1Click() {
										// A wrong answer moves on with a reward of 0.
										mActivity.nextQuestion(0);
									}

									@Override
									public void onBtn2Click() {}
								});
					} else {
						message = getString(
								R.string.answer_correct_tip,
								mQuestion.getReward());
						DDdialog.getCacelableDialog(mActivity, false, false,
								"下一题", null, "提示", message, new DDdialog.Btn1Btn2Listener(){

									@Override
									public void onBtn1Click() {
										// A correct answer passes the question's reward, the same
										// figure shown in the correct-answer tip.
										mActivity.nextQuestion(mQuestion.getReward());
									}

									@Override
									public void onBtn2Click() {}
								});
					}

				} catch (Exception e) {
					// A missing or non-integer "result" throws before the question is marked
					// answered, so the user can submit again.
					mActivity.showMessage("提交失败，请重试！");
				}
			}
			mProgressDialog.dismiss();
		}

		@Override
		public void onFailed(int resultcode, String message) {
			mProgressDialog.dismiss();
			// A transport or server failure shows the server's message, and the question stays
			// unanswered.
			mActivity.showMessage(message);
		}
	};
}
