/*
 * Runs one answer round. The question ids and record id come in the starting intent, and each
 * question is shown as a fragment in a pager that cannot be swiped. Fragments call nextQuestion
 * with the reward just earned, which adds it to mRewardSum, refreshes the header and moves the
 * pager. They use updateQuestionStatusToAnswered and isQuestionAnswered to record and check
 * answers by question id. Back presses and the back button go through exitAnswer, which asks for
 * confirmation before abandoning an unfinished round.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseFragmentActivity;
import com.lanreno.dd.fragment.AnswerQuestionFragment;
import com.lanreno.dd.view.DDViewPager;
import com.lanreno.dd.widget.DDdialog;
import com.lanreno.dd.widget.DDdialog.Btn1Btn2Listener;

public class RaceAnswerMainAnswer extends BaseFragmentActivity {

	private static final int QUESTION_STATUS_NEW = 0;
	private static final int QUESTION_STATUS_ANSWERED = QUESTION_STATUS_NEW + 1;

	private int mRecordId;
	private int[] mQuestionIds;
	private String mTypeName;
	private TextView mCurrentIndexTv;
	private TextView mCurrentRewardTv;
	private double mRewardSum;
	private Dialog mProgressDialog;
	private DDViewPager mPager;
	private int mIndex;
	private QuestionPageAdapter mAdapter;

	/**
	 * Maps question id to status. Every id from the intent starts as QUESTION_STATUS_NEW, and
	 * SparseIntArray returns 0 for missing keys, so unknown ids also read as new.
	 */
	private SparseIntArray mQuestionStatus = new SparseIntArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isUserLogined = super.checkUserLogin(true, true);
		if (!isUserLogined) {
			finish();
		} else {
			Intent intent = getIntent();
			mTypeName = intent.getStringExtra("typeName");
			// -1 is the fallback when no record id was passed, so it fails the check below and the
			// activity closes.
			mRecordId = intent.getIntExtra("recordId", -1);
			mQuestionIds = intent.getIntArrayExtra("questionIds");
			if (mRecordId >= 0 && mQuestionIds.length > 0) {
				for (int id : mQuestionIds) {
					mQuestionStatus.put(id, QUESTION_STATUS_NEW);
				}
				setContentView(R.layout.race_answer_main_answer);
				initUi();
			} else {
				finish();
			}
		}
	}
	
	public void nextQuestion(double preQuesionReward) {
		// The header is refreshed before the index moves, so the new reward total shows even after
		// the last question.
		mRewardSum += preQuesionReward;
		updateResultInfo();
		mIndex++;
		// With 5 ids, the call made on index 4 moves mIndex to 5 and shows the completion dialog;
		// only its first button closes the activity.
		if (mIndex >= mQuestionIds.length) {
			DDdialog.getCacelableDialog(this, false, false, null, null,
					"提示", "题目答完了", new Btn1Btn2Listener() {
						@Override
						public void onBtn2Click() {
						}

						@Override
						public void onBtn1Click() {
							finish();
						}
					});
		} else {
			mPager.setCurrentItem(mIndex);
			updateResultInfo();
		}
	}

	public void updateQuestionStatusToAnswered(int id) {
		mQuestionStatus.put(id, QUESTION_STATUS_ANSWERED);
	}

	public boolean isQuestionAnswered(int id) {
		return mQuestionStatus.get(id) == QUESTION_STATUS_ANSWERED;
	}
	
	private void updateResultInfo() {
		// mIndex is zero-based, so the first of 5 questions shows as 1/5.
		mCurrentIndexTv.setText(getString(R.string.current_index, (mIndex+1) + "/" + mQuestionIds.length));
		mCurrentRewardTv.setText(getString(R.string.current_reward, mRewardSum));
	}

	private void initUi() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mTypeName);
		mCurrentIndexTv = (TextView) findViewById(R.id.current_index_tv);
		mCurrentRewardTv = (TextView) findViewById(R.id.current_reward_tv);
		updateResultInfo();
		mPager = (DDViewPager) findViewById(R.id.pager);
		// Swiping is off, so pages change only through nextQuestion.
		mPager.setScrollable(false);
		mAdapter = new QuestionPageAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
	}

	private void exitAnswer() {
		// Once mIndex has passed the last question, back does nothing here and the completion
		// dialog handles leaving.
		if (mIndex < mQuestionIds.length) {
			// Leaving on the last question after it is answered needs no confirmation; every other
			// case asks first with answer_exit_tip.
			if (mIndex == mQuestionIds.length - 1
					&& mQuestionStatus.get(mQuestionIds[mIndex]) == QUESTION_STATUS_ANSWERED) {
				finish();
			} else {
				DDdialog.getDialog(this, true, null, null, "提示",
						getString(R.string.answer_exit_tip),
						new Btn1Btn2Listener() {
							@Override
							public void onBtn2Click() {

							}

							@Override
							public void onBtn1Click() {
								finish();
							}
						});
			}
		}
	}

	@Override
	public void Back(View v) {
		if (v.getId() == R.id.btn_back) {
			exitAnswer();
		}
	}

	@Override
	public void onBackPressed() {
		exitAnswer();
	}

	private class QuestionPageAdapter extends FragmentStatePagerAdapter {

		public QuestionPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a fresh fragment built from its question id and the shared record id.
			// A state pager adapter may drop and recreate pages, so fragments depend on these
			// arguments and on the activity's status map.
			return AnswerQuestionFragment.newInstance(
					mQuestionIds[position], mRecordId);
		}

		@Override
		public int getCount() {
			return mQuestionIds.length;
		}

	}
}
