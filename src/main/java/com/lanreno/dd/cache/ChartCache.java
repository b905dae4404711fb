/*
 * Holds one shopping cart as a process-wide singleton tied to an id: the goods in order, a count
 * per goods, the chosen vouchers, the store, and public buy type, sum and count fields. Asking
 * getInstance for a different id, or while the stored id is null, clears goods, counts and
 * vouchers but leaves the store, mBuyType, mSum and mCount as they were.
 */
package com.lanreno.dd.cache;

import com.lanreno.dd.bean.ExercisePrizeBean;
import com.lanreno.dd.bean.GoodsVO;
import com.lanreno.dd.bean.StoreVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 购物车列表
 */
public class ChartCache {
	
	private static ChartCache sInstance;
	private String mId;

	private ChartCache(String id) {
		mId = id;
	}

	public static ChartCache getInstance(String id) {
		if (sInstance == null) {
			sInstance = new ChartCache(id);
		} else {
			if (sInstance.mId == null || !sInstance.mId.equals(id)) {
				sInstance.mId = id;
				sInstance.clearChart();
			}
		}
		return sInstance;
	}
	
	public BuyGoodsType mBuyType = BuyGoodsType.NORMAL_GOODS;
	private List<GoodsVO> mChartGoodsList = new ArrayList<GoodsVO>();
	private Map<GoodsVO, Integer> mGoodsAndCountMap = new HashMap<GoodsVO, Integer>();
	private Set<ExercisePrizeBean> mVoucherSet = new HashSet<ExercisePrizeBean>();

	private StoreVO mStoreVo;
	public double mSum;
	public int mCount;
	
	public void setStore(StoreVO vo){
		mStoreVo = vo;
	}
	
	public StoreVO getStore(){
		return mStoreVo;
	}
	
	public Set<ExercisePrizeBean> getVouchers(){
		return mVoucherSet;
	}
	
	public void addVoucher(ExercisePrizeBean bean){
		mVoucherSet.add(bean);
	}
	
	public void removeVoucher(ExercisePrizeBean bean){
		for(ExercisePrizeBean b : mVoucherSet){
			// Vouchers are matched by getId rather than by set equality, and only the first match
			// is removed; breaking right after the removal ends the loop over the changed set.
			if(bean.getId() == b.getId()){
				mVoucherSet.remove(b);
				break;
			}
		}
	}
	
	/**
	 * 根据商品获取商品数量
	 * @param goods 商品
	 */
	public int getGoodsCount(GoodsVO goods) {
		if (goods != null && mGoodsAndCountMap.containsKey(goods))
			return mGoodsAndCountMap.get(goods);
		return 0;
	}
	
	/**
	 * 根据商品ID获取商品数量
	 * @param goodsId 商品ID
	 */
	public int getGoodsCount(int goodsId) {
		// Linear scan over the map keys that returns the count of the first goods whose getGoodsId
		// matches, or 0 when none does.
		Set<GoodsVO> set = mGoodsAndCountMap.keySet();
		Iterator<GoodsVO> it = set.iterator();
		while(it.hasNext()){
			GoodsVO goods = it.next();
			if(goods.getGoodsId() == goodsId){
				return mGoodsAndCountMap.get(goods);
			}
		}
		return 0;
	}

	/**
	 * 清空购物车
	 */
	public void clearChart() {
		mChartGoodsList.clear();
		mGoodsAndCountMap.clear();
		mVoucherSet.clear();
	}

	/**
	 * 根据商品设置商品数量
	 * @param goods 商品
	 * @param nums 商品数量
	 */
	public void setGoodsCount(GoodsVO goods, int nums) {
		// Negative counts are ignored and zero is stored; goods not yet in the list only get a map
		// entry, not a list entry.
		if (nums >= 0) {
			mGoodsAndCountMap.put(goods, Integer.valueOf(nums));
		}
	}

	/**
	 * 从缓存中获取商品列表
	 * @return 商品列表
	 */
	public List<GoodsVO> getGoodsList() {
		return mChartGoodsList;
	}

	/**
	 * 将商品添加到购物车
	 * @param goods 商品
	 * @param count 商品数量
	 */
	public void addGoods(GoodsVO goods, int count) {
		if (goods != null) {
			// The list may hold the same goods twice, while the map keeps only the latest count.
			mChartGoodsList.add(goods);
			mGoodsAndCountMap.put(goods, count);
		}
	}
	
	/**
	 * 从购物车中移除商品
	 * @param goods 商品
	 */
	public void removeGoods(GoodsVO goods) {
		if (goods != null) {
			// List.remove drops only the first equal entry, while the map entry goes entirely.
			mChartGoodsList.remove(goods);
			mGoodsAndCountMap.remove(goods);
		}
	}
	
	/**
	 * 商品购买类型
	 */
	public enum BuyGoodsType {
		NORMAL_GOODS, PROMOTION/*促销产品*/, SPECIAL/*特价产品*/, GROUP_ON/*团购产品*/
	}
}
