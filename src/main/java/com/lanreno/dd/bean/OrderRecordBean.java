/*
 * Models one order record and the fixed codes that describe it: STATUS lists delivery and payment
 * states, DEAL_TYPE lists order kinds, and three static lookups turn those codes into display
 * text. Instances carry order amounts, buyer details, the store, the goods list and the message
 * trail. All of these are set and read through plain accessors, with no checks between fields. The
 * record is Serializable, so serializing it also walks the two lists, and their elements must be
 * serializable too.
 */
package com.lanreno.dd.bean;

import android.content.Context;

import com.lanreno.dd.R;

import java.io.Serializable;
import java.util.List;

public class OrderRecordBean implements Serializable {

	/**
	 * Fixed so that serialized records still match after compatible edits to the class; changing
	 * it makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = 2351023093347855073L;

	/**
	 * 订单运送状态
	 *
	 */
	public static interface STATUS{
		/**
		 * -1 lies outside the 1 to 12 range of the real states, and both label lookups give it its
		 * own text.
		 */
		int ALL = -1;//全部
		int NOT_SEND = 1;//未发货
		int SENT = 2;//已发货
		int USER_REQUEST_CANCEL = 3;//用户取消申请
		int ORDER_CANCELED = 4;//订单已取消
		int USER_CONFIRMED = 5;//用户确认收货
		int USER_REQUEST_RETURN = 6;//用户申请退货
		int RETURN_SUCCESSFUL = 7;//退货成功
		int GROUP_ON_DEPOSIT_SUCCESSFUL = 8;//团购订金支付完成
		int SPECIAL_PAY_SUCCESSFUL = 9;//特惠，促销支付完成
		int GROUP_ON_BALANCE_PAY_SUCCESSFUL = 10;//团购支付尾款完成
		int USER_REQUEST_RETURN_REJECTED = 11;//不同意退货
		int FACE_TO_FACE_CREATE = 12;//当面支付-创建订单

	}
	/**
	 * 订单类型
	 *
	 */
	public static interface DEAL_TYPE{
		int NORAML =0; //普通订单
		int GROUP_ON = 1;//团购
		int SPECIAL = 2;//特惠
		int FACE_TO_FACE = 3;//当面支付
	}
	
	private int payRecordId;//支付记录id
	
	private int userId;//用户id
	
	private String storeName;//附近店铺名称
	
	/**
	 * Defaults to NORAML (0), so a record whose type is never set reads as a normal order.
	 */
	private int dealType=DEAL_TYPE.NORAML;//订单类型
	private int beforeStatus;	//支付订单之前的状态
	/**
	 * Starts at 0, which matches no STATUS constant, so getStatusName and getStatusMessageName
	 * return an empty string until a status is set.
	 */
	private int status;//订单运送状态
	
	private String dealNumber;//订单编号
	
	private String time;//下单时间
	private double sendMoney;//配送费
	private double money;//订单费用
	private double payValue;//支付价格
	private double couponValue;//优惠券价格
	private double getIntegral;//本单获得积分
	private int[] ticketIds;//线上支付-网上支付直接付余额（抵扣）
	
	private String storeConfirmCode;//商家确认码
	private boolean storeConfirmed;//商家是否已确认
	
	private boolean isComment = false;//是否评论
	private List<OrderItemBean> orderGoodsList;//订单中商品
	private List<OrderRecordMessage> messages;//客服留言
	
	private int isSendAlert;//是否自提
	
	private String buyerName;	//买家名字
	private String buyerPhone;	//联系电话
	private String buyerHeader;	//头像
	
	/**
	 * Only 1 (delivery) and 0 (self-pickup) are described; nothing here rejects other values.
	 */
	private int isSend;//是否外卖 1外卖  0自提
	
	private int storeId;//店铺id
	
	/**
	 * Resolves a deal type to a string resource through the given Context. Any type other than the
	 * four DEAL_TYPE codes falls through the switch and yields an empty string.
	 */
	public static String getTypeName(Context context,int type){
		String name = "";
		switch(type){
		case DEAL_TYPE.NORAML:
			name = context.getString(R.string.normal_order);
			break;
		case DEAL_TYPE.GROUP_ON:
			name = context.getString(R.string.group_buy_order);
			break;
		case DEAL_TYPE.SPECIAL:
			name = context.getString(R.string.bargin_order);
			break;
		case DEAL_TYPE.FACE_TO_FACE:
			name= context.getString(R.string.pay_in_face);
			break;
		}
		return name;
	}
	
	
	/**
	 * Maps a STATUS code to a fixed Chinese label. identityType changes the wording only for the
	 * two user-initiated requests: 0 gives the short form, and any other value adds the 用户 prefix.
	 * For example, status 3 with identityType 0 gives 申请取消, and with identityType 2 gives 用户申请取消.
	 * Unknown codes return an empty string.
	 */
	public static String getStatusName(Context context,int status,int identityType){
		String name = "";
		switch(status){
		case STATUS.ALL:
			name = "全部";
			break;
		case STATUS.GROUP_ON_BALANCE_PAY_SUCCESSFUL:
			name = "支付尾款完成";
			break;
		case STATUS.GROUP_ON_DEPOSIT_SUCCESSFUL:
			name = "定金支付完成";
			break;
		case STATUS.NOT_SEND:
			name = "未发货";
			break;
		case STATUS.ORDER_CANCELED:
			name = "订单取消";
			break;
		case STATUS.RETURN_SUCCESSFUL:
			name = "退货成功";
			break;
		case STATUS.SENT:
			name = "已发货";
			break;
		case STATUS.SPECIAL_PAY_SUCCESSFUL:
			name = "支付完成";
			break;
		case STATUS.USER_CONFIRMED:
			name = "确认收货";
			break;
		case STATUS.USER_REQUEST_CANCEL:
			name = identityType ==0 ? "申请取消": "用户申请取消";
			break;
		case STATUS.USER_REQUEST_RETURN:
			name = identityType ==0 ? "申请退货": "用户申请退货";
			break;
		case STATUS.USER_REQUEST_RETURN_REJECTED:
			name = "不同意退货";
			break;
		case STATUS.FACE_TO_FACE_CREATE:
			name = "当面支付创建";
			break;
		}
		return name;
	}
	
	/**
	 * Builds the speaker prefix for a message line. Each label names the writer, user or merchant,
	 * puts the triggering state in brackets and ends with a colon, so text can follow directly.
	 * ALL becomes the wildcard *: and unknown codes give an empty prefix.
	 */
	public static String getStatusMessageName(Context context,int status){
		String name = "";
		switch(status){
		case STATUS.ALL:
			name = "*:";
			break;
		case STATUS.GROUP_ON_BALANCE_PAY_SUCCESSFUL:
			name = "用户(支付尾款完成):";
			break;
		case STATUS.GROUP_ON_DEPOSIT_SUCCESSFUL:
			name = "用户(定金支付完成):";
			break;
		case STATUS.NOT_SEND:
			name = "用户(订单留言):";
			break;
		case STATUS.ORDER_CANCELED:
			name = "商家(订单取消):";
			break;
		case STATUS.RETURN_SUCCESSFUL:
			name = "商家(退货成功):";
			break;
		case STATUS.SENT:
			name = "商家(已发货):";
			break;
		case STATUS.SPECIAL_PAY_SUCCESSFUL:
			name = "用户(支付完成):";
			break;
		case STATUS.USER_CONFIRMED:
			name = "用户(确认收货):";
			break;
		case STATUS.USER_REQUEST_CANCEL:
			name = "用户(申请取消):";
			break;
		case STATUS.USER_REQUEST_RETURN:
			name ="用户(申请退货):";
			break;
		case STATUS.USER_REQUEST_RETURN_REJECTED:
			name = "商家(不同意退货):";
			break;
		case STATUS.FACE_TO_FACE_CREATE:
			// This creation state is labelled as a merchant remark, while the other payment states
			// are attributed to the user.
			name = "商家(备注):";
			break;
		}
		return name;
	}


	public int getIsSendAlert() {
		return isSendAlert;
	}


	public void setIsSendAlert(int isSendAlert) {
		this.isSendAlert = isSendAlert;
	}


	public int getUserId() {
		return userId;
	}


	public void setUserId(int userId) {
		this.userId = userId;
	}


	public int getIsSend() {
		return isSend;
	}


	public void setIsSend(int isSend) {
		this.isSend = isSend;
	}

	public double getSendMoney() {
		return sendMoney;
	}


	public void setSendMoney(double sendMoney) {
		this.sendMoney = sendMoney;
	}


	public boolean isComment() {
		return isComment;
	}


	public void setComment(boolean isComment) {
		this.isComment = isComment;
	}


	/**
	 * Returns the held list itself, so a caller's changes show up in this record; it is null until
	 * set.
	 */
	public List<OrderItemBean> getOrderGoodsList() {
		return orderGoodsList;
	}


	public void setOrderGoodsList(List<OrderItemBean> orderGoodsList) {
		this.orderGoodsList = orderGoodsList;
	}
	
	public int getPayRecordId() {
		return payRecordId;
	}


	public void setPayRecordId(int payRecordId) {
		this.payRecordId = payRecordId;
	}


	public String getStoreName() {
		return storeName;
	}


	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}


	public int getDealType() {
		return dealType;
	}


	public void setDealType(int dealType) {
		this.dealType = dealType;
	}


	public String getDealNumber() {
		return dealNumber;
	}


	public void setDealNumber(String dealNumber) {
		this.dealNumber = dealNumber;
	}


	public String getTime() {
		return time;
	}


	public void setTime(String time) {
		this.time = time;
	}


	public double getMoney() {
		return money;
	}
 

	public void setMoney(double money) {
		this.money = money;
	}


	public int getStatus() {
		return status;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public double getGetIntegral() {
		return getIntegral;
	}


	public void setGetIntegral(double getIntegral) {
		this.getIntegral = getIntegral;
	}

	public int getBeforeStatus() {
		return beforeStatus;
	}

	public void setBeforeStatus(int beforeStatus) {
		this.beforeStatus = beforeStatus;
	}

	public double getPayValue() {
		return payValue;
	}


	public void setPayValue(double payValue) {
		this.payValue = payValue;
	}


	public double getCouponValue() {
		return couponValue;
	}


	public void setCouponValue(double couponValue) {
		this.couponValue = couponValue;
	}


	/**
	 * Returns the stored array reference, not a copy, so writes into it change this record.
	 */
	public int[] getTicketIds() {
		return ticketIds;
	}


	public void setTicketIds(int[] ticketIds) {
		this.ticketIds = ticketIds;
	}


	public String getStoreConfirmCode() {
		return storeConfirmCode;
	}


	public void setStoreConfirmCode(String storeConfirmCode) {
		this.storeConfirmCode = storeConfirmCode;
	}


	public boolean isStoreConfirmed() {
		return storeConfirmed;
	}


	public void setStoreConfirmed(boolean storeConfirmed) {
		this.storeConfirmed = storeConfirmed;
	}


	/**
	 * Null until setMessages is called.
	 */
	public List<OrderRecordMessage> getMessages() {
		return messages;
	}


	public void setMessages(List<OrderRecordMessage> messages) {
		this.messages = messages;
	}


	public String getBuyerName() {
		return buyerName;
	}


	public void setBuyerName(String buyerName) {
		this.buyerName = buyerName;
	}


	public String getBuyerPhone() {
		return buyerPhone;
	}


	public void setBuyerPhone(String buyerPhone) {
		this.buyerPhone = buyerPhone;
	}


	public String getBuyerHeader() {
		return buyerHeader;
	}


	public void setBuyerHeader(String buyerHeader) {
		this.buyerHeader = buyerHeader;
	}


	public int getStoreId() {
		return storeId;
	}


	public void setStoreId(int storeId) {
		this.storeId = storeId;
	}
	
}
