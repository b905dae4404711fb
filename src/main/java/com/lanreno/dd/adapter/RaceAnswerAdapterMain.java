/*
 * Shows one row per question type, with its name, question count, reward amount and points cost,
 * each behind a fixed label. Row views are inflated once and reused through a Holder stored in the
 * view tag.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.bean.QuestionType;

import java.util.List;

public class RaceAnswerAdapterMain extends BaseAdapter {
	private Context mContext;
	List<QuestionType> mTypeList;

	public RaceAnswerAdapterMain(Context c, List<QuestionType> list) {
		mContext = c;
		mTypeList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows, so getItem and getView are not asked for any position.
		return mTypeList != null ? mTypeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// The Holder is made only on first inflation. The code below reads it from the tag for
		// both new and recycled rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.race_answer_main_item, null);
			h = new Holder();
			h.typeName = (TextView) convertView.findViewById(R.id.typeName);
			h.typeQuestionCount = (TextView) convertView.findViewById(R.id.typeQuestionCount);
			h.typeReward = (TextView) convertView.findViewById(R.id.typeReward);
			h.typeConsume = (TextView) convertView.findViewById(R.id.typeConsume);
			convertView.setTag(h);
		}
		
		QuestionType t = mTypeList.get(position);
		h = (Holder) convertView.getTag();
		h.typeName.setText(t.getName());
		// Each value is joined to a fixed label before display, so all four fields are refreshed
		// on every bind.
		h.typeQuestionCount.setText("题数：" + t.getTotal());
		h.typeReward.setText("金额：" + t.getReward());
		h.typeConsume.setText("消耗积分：" + t.getIntegral());

		return convertView;
	}

	private static class Holder {
		TextView typeName;
		TextView typeQuestionCount;
		TextView typeReward;
		TextView typeConsume;
	}
}
