/*
 * Shows the rating summary and a paged list of comments for one item identified by the type and
 * typeId extras. onCreate rejects missing ids before inflating the layout. initUI binds the views,
 * fires the one statistics request and attaches the adapter to the shared mCommentList. getData
 * fetches comment pages of ten, first from onResume and then from pull-down and pull-up gestures;
 * mStart is the offset for the next request, and mEnded records that the server has no more pages.
 * Each response either replaces the list (offset 0) or appends to it, then refreshes the adapter.
 */
package com.lanreno.dd.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanreno.dd.R;
import com.lanreno.dd.activity.base.BaseActivity;
import com.lanreno.dd.adapter.CommentAdapter;
import com.lanreno.dd.asynchttp.AsyncHttpTask;
import com.lanreno.dd.asynchttp.HttpNameValuePairParms;
import com.lanreno.dd.bean.CommentRatingBean;
import com.lanreno.dd.bean.ProductCommentDetailBean;
import com.lanreno.dd.util.MLog;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.MyRatingBar;
import com.lanreno.dd.widget.DDdialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductComment extends BaseActivity {

	LayoutInflater mInflater;
	// 评论对象id
	private int typeId;

	// 商品名字
	private String productName;
	// 评论类型
	private int type;
	// 分页起始值
	private int mStart;
	/**
	 * Set once a page returns fewer than ten items or a request fails; while it is true, reaching
	 * the last item no longer offers pulling from the end.
	 */
	private boolean mEnded;
	private TextView mTitle;
	private TextView mAverageMark;
	private TextView mTotalCommentNum;
	private MyRatingBar mAvgMarkRating;
	private ProgressBar mFiveProgressBar;
	private ProgressBar mFourProgressBar;
	private ProgressBar mThreeProgressBar;
	private ProgressBar mTwoProgressBar;
	private ProgressBar mOneProgressBar;
	private TextView mFiveStarNum;
	private TextView mFourStarNum;
	private TextView mThreeStarNum;
	private TextView mTwoStarNum;
	private TextView mOneStarNum;
	private PullToRefreshListView mRefreshListView = null;
	/**
	 * The adapter holds this same list instance, so the list is cleared and appended in place
	 * rather than replaced.
	 */
	private List<ProductCommentDetailBean> mCommentList = new ArrayList<ProductCommentDetailBean>();
	private CommentAdapter mAdapter;
	/**
	 * Filled by getRating's callback; fillWidgetWithData is called only after it has been checked
	 * non-null.
	 */
	private CommentRatingBean mRate;
	private View mNoRecordsView;
	private Gson mGson = new Gson();
	/** 网络请求等待对话框 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		type = getIntent().getIntExtra("type", -1);
		typeId = getIntent().getIntExtra("typeId", -1);
		// Both extras default to -1, so a missing value fails here; finish plus return stops
		// before setContentView, so no view lookups run.
		if (type<0||typeId<0) {
			showMessage("商品类型或商品id传递错误");
			finish();
			return;
		}
		
		setContentView(R.layout.product_comment);

		initUI();
	}

	private void initUI() {
		productName = getIntent().getStringExtra("productName");
		mTitle = (TextView) findViewById(R.id.tv_title);
		if (!StringUtil.isEmpty(productName)) {
			mTitle.setText(productName);
		}
		mInflater = LayoutInflater.from(this);
		mAverageMark = (TextView) findViewById(R.id.tv_avgrage_rate);
		mTotalCommentNum = (TextView) findViewById(R.id.tv_comment_num);
		mAvgMarkRating = (MyRatingBar) findViewById(R.id.ratingbar);
		mFiveProgressBar = (ProgressBar) findViewById(R.id.pb_five_star);
		mFourProgressBar = (ProgressBar) findViewById(R.id.pb_four_star);
		mThreeProgressBar = (ProgressBar) findViewById(R.id.pb_three_star);
		mTwoProgressBar = (ProgressBar) findViewById(R.id.pb_two_star);
		mOneProgressBar = (ProgressBar) findViewById(R.id.pb_one_star);
		mFiveStarNum = (TextView) findViewById(R.id.tv_five_star_comment_num);
		mFourStarNum = (TextView) findViewById(R.id.tv_four_star_comment_num);
		mThreeStarNum = (TextView) findViewById(R.id.tv_three_star_comment_num);
		mTwoStarNum = (TextView) findViewById(R.id.tv_two_star_comment_num);
		mOneStarNum = (TextView) findViewById(R.id.tv_one_star_comment_num);
		// Statistics are requested once per creation, unlike the comment list, which reloads on
		// every resume.
		getRating();
		mNoRecordsView = this.findViewById(R.id.no_record);
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		initRefreshView();
		mAdapter = new CommentAdapter(this, mCommentList);
		mRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到本界面时从第一页重新加载, 不把已加载的页再追加一次
		mStart = 0;
		mEnded = false;
		// onResume also runs right after onCreate, so this call is the first page load as well.
		getData();
	}

	private void initRefreshView() {
		mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mRefreshListView.setScrollingWhileRefreshingEnabled(false);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mStart = 0;
				mEnded = false;
				// 更新上一次刷新的时间
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						"上次刷新:" + label);
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Moves the offset by the page size sent in getData; for example, after two
				// pull-ups from the start it requests items 20 to 29.
				mStart += 10;
				getData();
			}

		});
		mRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// While more pages may remain, switching to BOTH allows the footer refresh; once
				// the list has ended, only pull-down stays available.
				if (!mEnded) {
					mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
					mRefreshListView.setFooterRefreshing();
				} else {
					mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});
	}

	private void getData() {
		
		// A new dialog is created on each call and stored in this field, which both callbacks
		// dismiss.
		mProgressDialog = DDdialog.getProgressDialog(this);
		mProgressDialog.show();
		
		AsyncHttpTask mTask = new AsyncHttpTask(
				ProductComment.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();

		httpParms.add("comment.type", type);
		httpParms.add("comment.typeId", typeId);
		httpParms.add("start", mStart);
		httpParms.add("limit", 10);
		mTask.asyncHttpPostTask("http://api.shop.example:8888/diandian2/ssl/mobile!findCommentInfo.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {
						synchronized (this) {
							mProgressDialog.dismiss();
							List<ProductCommentDetailBean> list = mGson.fromJson(data.toString(),
									new TypeToken<List<ProductCommentDetailBean>>() {}.getType());
							MLog.e("评论更新成功  " + "具体为：" + data.toString());
							/*
							 * 请求第一页返回数据为空，显示无记录
							 */
							if (mStart == 0) {
								// A zero offset means a fresh load, so the old pages are dropped
								// before the new page is added rather than kept alongside it.
								mCommentList.clear();
								if (list != null && list.size() > 0)
									mNoRecordsView.setVisibility(View.GONE);
								else
									mNoRecordsView.setVisibility(View.VISIBLE);
							}
							if (list != null) {
								mCommentList.addAll(list);
							}
							/*
							 * 请求数据数量不足10条，数据全部请求结束
							 */
							if (list == null || list.size() < 10) {
								// For example, a page of seven comments marks the end; a page of
								// exactly ten leaves mEnded false, so one more request is made,
								// and it may return an empty list.
								mEnded = true;
								mRefreshListView.onRefreshComplete();
								mRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							mAdapter.notifyDataSetChanged();

							mRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailed(int status, String message) {
						mProgressDialog.dismiss();
						MLog.e("评论更新失败  " + "具体为：" + message);
						showMessage(message);

						/*
						 * 第一页更新失败清空数据，界面显示无记录
						 */
						if (mStart == 0) {
							// Only a failed first page empties the list; a failed later page keeps
							// what is already shown but still marks the end, so no further pulls
							// are offered.
							mCommentList.clear();
							mNoRecordsView.setVisibility(View.VISIBLE);
						}
						
						mAdapter.notifyDataSetChanged();
						mEnded = true;
						mRefreshListView.onRefreshComplete();
						mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				});
	}

	private void getRating() {
		
		AsyncHttpTask mTask = new AsyncHttpTask(
				ProductComment.this);
		HttpNameValuePairParms httpParms = new HttpNameValuePairParms();

		httpParms.add("comment.type", type);
		httpParms.add("comment.typeId", typeId);
		mTask.asyncHttpPostTask("http://api.shop.example:8888/diandian2/ssl/mobile!getCommentsStatistics.action",
				httpParms, new AsyncHttpTask.HttpGsonResponseListener() {
					@Override
					public void onSucceed(Object data) {

						Type mType = new TypeToken<CommentRatingBean>() {
						}.getType();

						mRate = mGson.fromJson(data.toString(), mType);
						if (mRate != null)
							fillWidgetWithData();
						else
							showMessage("得分详情获取失败");
					}

					@Override
					public void onFailed(int status, String message) {
						showMessage(message);
					}
				});

	}

	protected void fillWidgetWithData() {
		// The average is shown unrounded in its string form, while the rating bar below gets it
		// rounded to a whole star count.
		mAverageMark.setText(mRate.getTotalScore() + "");
		mTotalCommentNum.setText(mRate.getTotalUsers() + "人评价");
		// Rounds half up for non-negative scores: 4.5 becomes 5 and 4.4 becomes 4.
		mAvgMarkRating.setScore((int) (mRate.getTotalScore() + 0.5));
		mFiveStarNum.setText(mRate.getFive() + "人");
		mFourStarNum.setText(mRate.getFour() + "人");
		mThreeStarNum.setText(mRate.getThree() + "人");
		mTwoStarNum.setText(mRate.getTwo() + "人");
		mOneStarNum.setText(mRate.getOne() + "人");

		// Each bar shows its share of all raters as a truncated percentage: 3 of 8 gives 37.5,
		// shown as 37. With zero raters and zero votes, 0.0/0 is NaN, which the int cast turns
		// into 0.
		mFiveProgressBar.setProgress((int) ((double) mRate.getFive()
				/ mRate.getTotalUsers() * 100));
		mFourProgressBar.setProgress((int) ((double) mRate.getFour()
				/ mRate.getTotalUsers() * 100));
		mThreeProgressBar.setProgress((int) ((double) mRate.getThree()
				/ mRate.getTotalUsers() * 100));
		mTwoProgressBar.setProgress((int) ((double) mRate.getTwo()
				/ mRate.getTotalUsers() * 100));
		mOneProgressBar.setProgress((int) ((double) mRate.getOne()
				/ mRate.getTotalUsers() * 100));
	}
}
