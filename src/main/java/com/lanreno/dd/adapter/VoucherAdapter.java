/*
 * Backs a list of voucher rows and tracks which rows the user has picked for the current cart.
 * Picks are stored as list positions in a set. A click toggles a position and mirrors the change
 * into the ChartCache through addVoucher or removeVoucher, while updateSeletedFromChart rebuilds
 * positions from vouchers the cache already holds. getView reads the set to check each row's
 * toggle, and add applies store, combination, minimum-spend, goods, count and total-value rules
 * before accepting a pick. After each toggle the adapter refreshes and tells the Voucher activity
 * whether to show its confirm button.
 */
package com.lanreno.dd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.Voucher;
import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.cache.ChartCache;
import com.lanreno.dd.widget.DDdialog;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VoucherAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	/**
	 * Holds indexes into mList rather than voucher ids, so the set stays correct only while mList
	 * keeps its order.
	 */
	private Set<Integer> mSeclectedPositions = new HashSet<Integer>();
	private List<ExercisePrizeBean> mList;
	private Voucher mActivity;
	private ChartCache mChart; 

	public VoucherAdapter(Voucher activity, List<ExercisePrizeBean> list, ChartCache chart) {
		super();
		this.mList = list;
		this.mActivity = activity;
		this.mChart = chart;
	}


	public void clearSelectedItems() {
		this.mSeclectedPositions.clear();
	}
	
	/**
	 * Only adds: every list row whose id equals a cached voucher's id is marked, so call
	 * clearSelectedItems first for an exact rebuild.
	 */
	public void updateSeletedFromChart() {
		System.out.println("mChart.getVouchers() = " + mChart.getVouchers().size() + ", mList = " + mList.size());
		for(ExercisePrizeBean e : mChart.getVouchers()) {
			for(ExercisePrizeBean e2 : mList) {
				System.out.println("e.getId() == e2.getId()" + e.getId() + " = " + e2.getId());
				if(e.getId() == e2.getId()) {
					this.mSeclectedPositions.add(mList.indexOf(e2));
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are built only when no recycled row is passed in; the Holder stored as the tag
		// spares repeated findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.voucher_choose_item, null);
			Holder h = new Holder();
			h.rootView = convertView;
			h.v_icon = (ImageView) convertView.findViewById(R.id.v_icon);
			h.v_name = (TextView) convertView.findViewById(R.id.v_name);
			h.v_value = (TextView) convertView.findViewById(R.id.v_value);
			h.v_source = (TextView) convertView.findViewById(R.id.v_source);
			h.v_type = (TextView) convertView.findViewById(R.id.v_type);
			h.v_valide_date = (TextView) convertView.findViewById(R.id.v_valide_date);
			h.v_invalide_sign = (ImageView) convertView.findViewById(R.id.v_invalide_sign);
			h.v_checkBox_d = (ToggleButton) convertView.findViewById(R.id.v_checkBox_d);
			h.v_checkBox_d.setChecked(isSelected(position));
			convertView.setTag(h);
		}
		Holder h = (Holder) convertView.getTag();

		ExercisePrizeBean data = mList.get(position);
		
		// The bean's image path is appended to a fixed server base; Picasso shows the placeholder
		// until loading finishes and scales the result to 200 by 200.
		Picasso.with(mActivity).load("http://www.images-server.example:8888" + data.getImage())
		.placeholder(R.drawable.dd_default_image)
		.resize(200,200)
		.into(h.v_icon);
		h.v_name.setText(data.getName());
		h.v_value.setText(data.getValue() + "");
		h.v_source.setText(data.getActivityName());
		h.v_type.setText(data.getTypeName());
		h.v_valide_date.setText(data.getEndTimeText());
		
		setColors(h, data.getStatus());
		// Must run on every bind, because a recycled view still carries the checked state of the
		// row it last showed.
		h.v_checkBox_d.setChecked(isSelected(position));

		return convertView;
	}
	
	/**
	 * Linear scan of the set, unboxing each Integer to compare with the position.
	 */
	private boolean isSelected(int position) {
		System.out.println("isSelected position = " + position);
		for(Integer i : mSeclectedPositions) {
			if(i == position) return true;
		}
		return false;
	}
	
	/**
	 * Status 0 is a usable voucher with the normal background and a hidden invalid sign; any other
	 * status gives the invalid background and shows the sign.
	 */
	private void setColors(Holder h, int status) {
		if(status == 0) {
			h.rootView.setBackgroundResource(R.drawable.home_icon_bg_selector);
			h.v_invalide_sign.setVisibility(View.INVISIBLE);
		}else {
			h.rootView.setBackgroundResource(R.color.invalide_ticket_bg);
			h.v_invalide_sign.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Shifts the clicked position down by one, clamped at zero: position 3 picks index 2, and
		// positions 0 and 1 both pick index 0.
		int index = ((position-1) < 0 ) ? 0 : position-1;
		// Rows with a nonzero status ignore clicks.
		if(mList.get(index).getStatus() == 0) {
			boolean existed = false;
			for(int i : mSeclectedPositions) {
				if(i == index) {
					// The break right after removal matters, since continuing a for-each over the
					// modified HashSet would throw ConcurrentModificationException.
					mSeclectedPositions.remove(i);//remove selected if exist
					ExercisePrizeBean data = mList.get(index);
					mChart.removeVoucher(data);
					existed = true;
					break;
				}
			}
			if(!existed) {//if not selected ,add.
				add(index);
			}
			this.notifyDataSetChanged();
			mActivity.showConfirmButton(mSeclectedPositions.size() > 0 ? true : false);
		}
	}
	
	/**
	 * Checks run in order; the first that fails shows its dialog and returns without selecting
	 * anything.
	 */
	private void add(int index) {
		ExercisePrizeBean data = mList.get(index);
		
		// Only vouchers issued by the cart's store are accepted.
		if(data.getStoreId() == mChart.getStore().getId().intValue()) {
			int count = 0;
			double ticketsValueSum = 0;
			// One pass over current picks counts those sharing this ticket id, sums their values,
			// and refuses mixing with a single-use voucher of a different ticket id.
			for(int selected : mSeclectedPositions) {
				ExercisePrizeBean selectedData = mList.get(selected);
				if(selectedData.getTicketId() != data.getTicketId()) {
					if(selectedData.isSingle() == 1) {
						DDdialog.getDialog(mActivity, false, null, null, "提示", "已选择的代金券不能与其他券一起使用。", null);
						return;
					}
					if(data.isSingle() == 1) {
						DDdialog.getDialog(mActivity, false, null, null, "提示", "此代金券不能与其他券一起使用。", null);
						return;
					}
				}
				if(selectedData.getTicketId() == data.getTicketId()) {
					count ++;
				}
				ticketsValueSum += selectedData.getValue();
			}
			// With mSum 80 and getMinMoney 100, the pick is refused.
			if(mChart.mSum < data.getMinMoney()) {
				DDdialog.getDialog(mActivity, false, null, null, "提示", "此券要求最低消费"+data.getMinMoney()+"元才能使用。", null);
				return;
			}
			// A positive goods id ties the voucher to one product that must be in the cart.
			if(data.getGoodsId() > 0) {//have restrict goods
				int goodsCount = mChart.getGoodsCount(data.getGoodsId());
				if( goodsCount <= 0) {
					DDdialog.getDialog(mActivity, false, null, null, "提示", 
							"此券只限于商品‘" + data.getGoodsName() + "’才能使用。", null);
					return;
				}
			}
			// A maxCount of 0 or less means no limit; with maxCount 2 and two same-ticket picks
			// already made, a third is refused.
			if(data.getMaxCount() > 0 && count >= data.getMaxCount()) {
				DDdialog.getDialog(mActivity, false, null, null, "提示", 
						"此券一次只能使用" + data.getMaxCount() + "张。", null);
				return;
			}
			// The already selected vouchers and this one together may not pass the cart total.
			if(ticketsValueSum + data.getValue() > mChart.mSum) {
				DDdialog.getDialog(mActivity, false, null, null, "提示", 
						"代金券总价不能超过商品总价。", null);
				return;
			}
			// The set and the ChartCache are updated together so they stay in step.
			mSeclectedPositions.add(index);
			mChart.addVoucher(data);
		}else {
			DDdialog.getDialog(mActivity, false, null, null, "提示", "此券不是该店铺发行的，不能使用。", null);
		}
	}

	private static class Holder {
		private View rootView;
		public ImageView v_icon;
		public TextView v_name;
		public TextView v_value;
		public TextView v_source;
		public TextView v_type;
		public TextView v_valide_date;
		public ImageView v_invalide_sign;
		
		public ToggleButton v_checkBox_d;
		public TextView v_number;
	}

}
