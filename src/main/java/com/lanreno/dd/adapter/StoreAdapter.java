/*
 * Binds a list of StoreVO items to rows showing the store image, name, distance, level, phone,
 * address and a set of badges, and opens SellerDetail with the store id when a row is tapped.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. Every field and badge is
 * set again on each call, so nothing from an earlier row stays visible. The list given to the
 * constructor is used by reference, so changes the caller makes to it appear once the ListView is
 * notified.
 */
package com.lanreno.dd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanreno.dd.R;
import com.lanreno.dd.activity.SellerDetail;
import com.lanreno.dd.bean.StoreVO;
import com.lanreno.dd.util.StringUtil;
import com.lanreno.dd.view.StoreLevelView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表适配器
 *
 */
public class StoreAdapter extends BaseAdapter {

    private Context mContext;
    private List<StoreVO> mList;

    /**
     * A null list becomes an empty ArrayList so getCount returns 0 instead of throwing.
     */
    public StoreAdapter(Context c, List<StoreVO> _list) {
        mContext = c;
        if (_list == null) {
            mList = new ArrayList<StoreVO>();
        } else {
            mList = _list;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read first because both the bindings and the click listener use it; the listener keeps
        // this final reference.
        final StoreVO storeVO = mList.get(position);
        ViewHolder holder;
        // Views are looked up only when a row is inflated. The merchant_item layout must contain
        // each id below, with store_level being a StoreLevelView.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.merchant_item, null);
            holder.shopName = (TextView) convertView
                    .findViewById(R.id.tv_shop_name);
            holder.distance = (TextView) convertView
                    .findViewById(R.id.tv_distance);
            holder.safeConduct = (ImageView) convertView
                    .findViewById(R.id.img_safe_conduct);
            holder.distribution = (ImageView) convertView
                    .findViewById(R.id.img_distribution);
            holder.levelBar = (StoreLevelView) convertView.findViewById(R.id.store_level);
            holder.shopIcon = (ImageView) convertView
                    .findViewById(R.id.img_shop_icon);
            holder.bank = (TextView) convertView.findViewById(R.id.tv_bank);
            holder.shopNew = (TextView) convertView
                    .findViewById(R.id.tv_shop_new);
            holder.hot = (TextView) convertView.findViewById(R.id.tv_hot);
            holder.localGood = (TextView) convertView
                    .findViewById(R.id.tv_local_good);
            holder.promtion = (ImageView) convertView
                    .findViewById(R.id.img_promotion);
            holder.special = (ImageView) convertView
                    .findViewById(R.id.img_special);
            holder.group = (ImageView) convertView.findViewById(R.id.img_group);
            holder.shopPhone = (TextView) convertView
                    .findViewById(R.id.tv_shop_phone);
            holder.shopAddress = (TextView) convertView
                    .findViewById(R.id.tv_shop_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(mContext).load("http://img.shop.example:8888" + storeVO.getMainImage()).fit()
                .centerCrop().into(holder.shopIcon);
        holder.shopName.setText(storeVO.getName());
        // A null distance is shown as 0 instead of throwing on unboxing; StringUtil.getDistanceStr
        // builds the text.
        Double distan = storeVO.getDistance();
        double distance = distan == null ? 0 : distan.doubleValue();
        holder.distance.setText(StringUtil.getDistanceStr(distance));
        // The grade is passed unchanged to the level view.
        holder.levelBar.setStoreLevel(storeVO.getGrade());
        holder.shopPhone.setText(storeVO.getPhone());
        holder.shopAddress.setText(storeVO.getAddress());
        // The deposit badge shows only for an amount above zero, so 0.0 or a negative amount hides
        // it. A null amount throws when doubleValue is called.
        holder.safeConduct.setVisibility(storeVO.getEarnestMoney().doubleValue() > 0.0 ? View.VISIBLE
                : View.GONE);
        // Each badge is set to VISIBLE or GONE on every bind; skipping one would leave the
        // previous store's badge on a recycled row.
        holder.distribution.setVisibility(storeVO.getIsSend() ? View.VISIBLE
                : View.GONE);
        holder.bank.setVisibility(storeVO.getIsBrank() ? View.VISIBLE
                : View.GONE);
        holder.shopNew.setVisibility(storeVO.getIsNew() ? View.VISIBLE
                : View.GONE);
        holder.localGood.setVisibility(storeVO.isHasLocalGoods() ? View.VISIBLE
                : View.GONE);
        holder.hot.setVisibility(storeVO.getIsHot() ? View.VISIBLE : View.GONE);
        holder.promtion.setVisibility(storeVO.isHasPromotion() ? View.VISIBLE
                : View.GONE);
        holder.group.setVisibility(storeVO.isHasGroupOn() ? View.VISIBLE
                : View.GONE);
        holder.special.setVisibility(storeVO.isHasSpecial() ? View.VISIBLE
                : View.GONE);
        // Replaced on each bind so a tapped row opens the store it now shows, passing its id under
        // the key id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SellerDetail.class);
                intent.putExtra("id", storeVO.getId());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Child views cached per inflated row, so later binds need no lookups.
     */
    private class ViewHolder {
        public TextView shopName;
        public TextView distance;
        public ImageView safeConduct;
        public ImageView distribution;
        public StoreLevelView levelBar;
        public ImageView shopIcon;
        public TextView bank;
        public TextView shopNew;
        public TextView hot;
        public TextView localGood;
        public ImageView promtion;
        public ImageView special;
        public ImageView group;
        public TextView shopPhone;
        public TextView shopAddress;
    }
}
