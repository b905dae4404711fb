/*
 * Holds every server address the app requests as static final strings, each built by appending an
 * action path to SERVER_IP. Because every value is a constant expression, the compiler inlines it
 * into any class that reads it, so after editing a value every class using it must be recompiled.
 * Most endpoints follow the form "mobile!<action>.action". Some put an "ssl/" segment in front of
 * that and some do not, and each constant must keep exactly the form it has. Changing SERVER_IMG
 * moves every endpoint to a new host at once.
 */
package com.lanreno.dd.asynchttp;

/**
 * The class has only static final fields and no methods, so nothing ever needs an instance of it.
 */
public class UrlConstant {
	// 服务器地址
	public static final String SERVER_IMG = "https://www.shop-server.example:8888";
	/**
	 * OUT_SERVER is only an alias of SERVER_IMG, so images and API calls always share one host;
	 * the trailing comment marks this as the external-network address.
	 */
	private static final String OUT_SERVER = SERVER_IMG; // 外网
	/**
	 * SERVER_IP ends with a slash, so the constants below append paths without a leading one. For
	 * example, adding "mobile!getAllCity.action" yields the host followed by
	 * "/diandian2/mobile!getAllCity.action".
	 */
	public static final String SERVER_IP = OUT_SERVER + "/diandian2/";

	/** 东东分享默认图片地址 */
	public static final String SHARE_DEFAULT_IMG=SERVER_IP+"images/share.png";
	/**
	 * The "ssl/" segment sits between SERVER_IP and "mobile!" here. Copying this pattern to
	 * another endpoint changes its path, so add the segment only where the server action lives
	 * under it.
	 */
	public static final String getNewVersion = SERVER_IP + "ssl/mobile!getNewVersion.action";// 获取是否有新版本
	/**
	 * The download link goes to the "user!" controller instead of "mobile!", unlike almost all the
	 * endpoints in this class.
	 */
	public static final String DOWNLOAD_URL = SERVER_IP
			+ "user!uploadAppByUserAgent.action";// 新版本下载路径
	/**
	 * This points to a static HTML page rather than to an action, so it returns a page and not the
	 * JSON reply the other endpoints give.
	 */
	public static final String HELP_URL = SERVER_IP
			+ "/help/" + "help.html";// 帮助信息路径
	/**
	 * Login is reached under "ssl/" while registration just below is not, so the two cannot share
	 * one prefix.
	 */
	public static final String userLogin = SERVER_IP
			+ "ssl/" + "mobile!userLogin.action";// 用户登录
	public static final String userRegister = SERVER_IP
			+ "mobile!userRegister.action";// 用户注册
	public static final String getPhoneValidateCode = SERVER_IP
			+ "mobile!" + "getPhoneValidateCode.action";// 获取短信验证码值
	/**
	 * checkValidateCode further down builds exactly the same string, so both constants reach the
	 * same server action.
	 */
	public static final String checkPhoneValidateCode = SERVER_IP
			+ "mobile!" + "checkPhoneValidateCode.action";// 检查短信验证码
	public static final String newLoginPassword = SERVER_IP
			+ "mobile!" + "newLoginPassword.action";// 重置或找回密码
	public static final String userUpdatePushInfo = SERVER_IP + "ssl/"
			+ "mobile!userUpdatePushInfo.action";// 用户更新手机标识（别名、标签）

	/**
	 * 首页
	 */
	public static final String getHomePageGroupOn = SERVER_IP
			+ "mobile!getHomePageGroupOn.action";// 首页--团购展示
	public static final String getHomePageLocalGoods = SERVER_IP
			+ "mobile!getHomePageLocalGoods.action";// 首页--本地商品展示(特色推荐)
	public static final String getHomePageSpecailGoods = SERVER_IP
			+ "mobile!getHomePageSpecailGoods.action";// 首页--特卖商品展示
	public static final String getHomePagePromotion = SERVER_IP
			+ "mobile!getHomePagePromotion.action";// 首页--滚动图片展示
	public static final String getAllCity = SERVER_IP + "mobile!getAllCity.action";// 获取所有城市
	public static final String getAllCountyInCity = SERVER_IP
			+ "mobile!getAllCountyInCity.action";// 获取某城市下的所有区县
	public static final String getQuestionInfoById = SERVER_IP
			+ "mobile!getQuestionInfoById.action";// 获取竞猜作答信息
	public static final String getNewsflashes = SERVER_IP
			+ "mobile!getNewsflashes.action";// 获取新闻快递
	public static final String getQuestionCategory = SERVER_IP
			+ "mobile!getQuestionCategory.action";// 获取竞猜分类
	public static final String publishNewsflash = SERVER_IP
			+ "mobile!publishNewsflash.action";// 新闻快递 >> 发布新闻
	public static final String publishYYYWinners = SERVER_IP
			+ "mobile!publishYYYWinners.action";// 摇一摇 >> 发布中奖信息
	

	public static final String getNewsflashCategory = SERVER_IP
			+ "mobile!getNewsflashCategory.action"; // ****新闻分类
	/**
	 * 团购
	 */
	public static final String getGroupOnDetail = SERVER_IP
			+ "mobile!getGroupOnDetail.action";// 获取团购详情
	public static final String getGroupOnList = SERVER_IP
			+ "mobile!getGroupOnList.action";// 获取团购列表
	public static final String getStoreProducts = SERVER_IP
			+ "mobile!getStoreProducts.action";// 获取适用门店

	/**
	 * 验证码
	 */
	public static final String checkValidateCode = SERVER_IP
			+ "mobile!" + "checkPhoneValidateCode.action";// 验证验证码
	/**
	 * The constant name and the action name differ here (grantUser), so search by the action text
	 * when matching this against the server.
	 */
	public static final String authorizeUser = SERVER_IP + "ssl/"
			+ "mobile!grantUser.action";// 授权用户

	/**
	 * 竞赛
	 */
	public static final String getQuestionStart = SERVER_IP
			+ "mobile!getQuestionStart.action";// 是否可以参加答题
	public static final String answerQuestion = SERVER_IP
			+ "mobile!answerQuestion.action";// 答题
	public static final String publishQuestion = SERVER_IP
			+ "mobile!publishQuestion.action";// 新增答题
	/**
	 * The action behind this constant is getMyQuestion. The server matches the path string, never
	 * the Java name.
	 */
	public static final String myRaceAnswerList = SERVER_IP
			+ "mobile!getMyQuestion.action";// 我的擂台题列表

	/**
	 * 新闻
	 */
	public static final String queryMyDispatch = SERVER_IP + "mobile!"
			+ "getMyNewsflashes.action";// 查询我发布的新闻
	/**
	 * The action here is getMyNews under "ssl/", while the dispatch list just above uses
	 * getMyNewsflashes without it.
	 */
	public static final String queryMyInfo = SERVER_IP + "ssl/"
			+ "mobile!getMyNews.action";// 查询我的消息

	/**
	 * Search uses the globalSearch action, one endpoint for all content types.
	 */
	public static final String search = SERVER_IP + "mobile!"
			+ "globalSearch.action";// 搜索

	/**
	 * 优惠券
	 */
	public static final String getPromotionList = SERVER_IP
			+ "mobile!getPromotionList.action";// 获取优惠券列表
	public static final String getPromotionDetail = SERVER_IP
			+ "mobile!getPromotionDetail.action";// 获取优惠券详情（含适用门店）

	/**
	 * 个人中心/我的宝贝
	 */
	/**
	 * 修改真实姓名
	 */
	public static final String userRename = SERVER_IP + "ssl/"
			+ "mobile!userUpdateName.action";

	/**
	 * From this group on, most user-account actions are under "ssl/", while feedback and
	 * customer-service lookups stay outside it.
	 */
	public static final String refreshUserInfo = SERVER_IP + "ssl/"
			+ "mobile!refreshUserInfo.action";// 刷新用户信息

	public static final String updateDistrict = SERVER_IP
			+ "ssl/" + "mobile!userUpdateDistrict.action";// 用户设置/更新城市、县区
	public static final String updateBirthday = SERVER_IP
			+ "ssl/" + "mobile!userUpdateBirthday.action";// 用户设置/更新生日信息
	public static final String adviceFeedback = SERVER_IP
			+ "mobile!feedback.action";// 意见反馈
	/**
	 * The action behind this constant is userUpdatePayPassword, and it serves both creating and
	 * changing the pay password.
	 */
	public static final String createPayPwd = SERVER_IP + "ssl/"
			+ "mobile!userUpdatePayPassword.action";// 更新/创建支付密码
	public static final String getSubmitOrder = SERVER_IP + "ssl/"
			+ "mobile!getSubmitOrder.action";// 获取提交订单信息
	public static final String getCustomerService = SERVER_IP
			+ "mobile!findCustomer.action";// 获取客服信息
	public static final String changeLoginPwd = SERVER_IP + "ssl/"
			+ "mobile!userUpdatePassword.action";// 用户更新登录密码
	public static final String getPaymentRecords = SERVER_IP + "ssl/"
			+ "mobile!getPaymentRecords.action";// 获取支付记录列表
	public static final String getPaymentRecordDetail = SERVER_IP
			+ "ssl/" + "mobile!getPaymentRecordDetail.action";// 获取支付记录详情
	public static final String updatePaymentRecord=SERVER_IP+"ssl//"+"mobile!updatePaymentRecord.action";//更新充值结果
	/**
	 * The card top-up action is getRechangeByCard. The path text must match the server letter for
	 * letter, so it is kept exactly as written.
	 */
	public static final String rechangeByCard = SERVER_IP+"ssl/mobile!getRechangeByCard.action";//充值卡充值
	/**
	 * 收藏
	 */
	public static final String addOrRemoveFavorites = SERVER_IP
			+ "mobile!addOrRemoveFavorites.action";// 添加或取消收藏
	/**
	 * Unlike most personal data, the favorites endpoints are not under "ssl/".
	 */
	public static final String getFavorites = SERVER_IP
			+ "mobile!getFavorites.action";// 获取收藏列表
	public static final String getCollectByTypeId = SERVER_IP
			+ "mobile!getCollectByTypeId.action";// 按类型获取收藏
	/**
	 * 门店相关
	 */
	public static final String getStoreList = SERVER_IP
			+ "mobile!getStoreList.action";// 获取门店列表
	public static final String getAllCategory = SERVER_IP
			+ "mobile!getAllCategory.action";// 获取所有分类
	public static final String getStoreDetail = SERVER_IP
			+ "mobile!getStoreDetail.action";// 获取门店详情
	public static final String getStoreTypeHome = SERVER_IP
			+ "mobile!getStoreTypeHome.action";// 获取二级门店类型
	public static final String getCommentsStatistics = SERVER_IP
			+ "ssl/mobile!getCommentsStatistics.action";// 配合门店详情获取的评论
	public static final String getGrantUserList = SERVER_IP
			+ "ssl/mobile!getGrantUserList.action";// 获取授权用户列表
	/**
	 * inqueryAllShop further down builds this same getMyStores path, so both names reach one
	 * action.
	 */
	public static final String getMyStores = SERVER_IP
			+ "ssl/mobile!getMyStores.action";// 获取被我关注的门店
	public static final String getUserInfoByPhone = SERVER_IP
			+ "mobile!getUserInfoByPhone.action";// 根据手机号获取用户基本信息（昵称、头像）
	public static final String uploadIconImage = SERVER_IP
			+ "ssl/mobile!userUpdateHeadImage.action";// 上传图片
	/**
	 * The visit and share counters sit outside "ssl/", so they can be called without going through
	 * the ssl/ path.
	 */
	public static final String addVisitCount = SERVER_IP
			+ "mobile!addVisitCount.action";// 充实门店浏览次数
	public static final String addShareCount = SERVER_IP
			+ "mobile!addShareCount.action";// 充实门店分享次数
	/**
	 * Store applications use the newStore action under "ssl/".
	 */
	public static final String newStore = SERVER_IP + "ssl/mobile!newStore.action";// 入店申请
	public static final String getPayRecords = SERVER_IP +
			"ssl/mobile!getPayRecords.action"; // 消费记录
	public static final String getPayRecordDetail = SERVER_IP +
			"ssl/mobile!getPayRecordDetail.action"; // 消费记录详情
	/**
	 * 我的订单
	 */
	public static final String getUnresovledPayment =SERVER_IP+"ssl/mobile!getUnresovledPayment.action";//获取未处理订单
	//支付宝充值请求
	public static final String getRechangeByAlipay = SERVER_IP+"ssl/mobile!getRechangeByAlipay.action";
	
	/**
	 * 特色商品
	 */
	public static final String getGoodsDetail = SERVER_IP
			+ "mobile!getGoodsDetail.action";// 获取特色商品详情
	public static final String getGoodsList = SERVER_IP
			+ "mobile!getGoodsList.action";// 获取特色商品列表
	/**
	 * 特卖商品
	 */
	public static final String getSpecailGoodsDetail = SERVER_IP
			+ "mobile!getSpecailGoodsDetail.action";// 获取特卖商品详情
	public static final String getSpecailGoodsList = SERVER_IP
			+ "mobile!getSpecailGoodsList.action";// 获取特卖商品列表
	/**
	 * The action text creatComment must stay exactly as written, because the server matches the
	 * path and not the constant name.
	 */
	public static final String comment = SERVER_IP+"ssl/mobile!creatComment.action";			//创建评论
	public static final String findCommentInfo = SERVER_IP+"ssl/mobile!findCommentInfo.action";			//查询评论
	/**
	 * The promotional-page lookup is one of the few entries in this group without "ssl/".
	 */
	public static final String getAdmentInfo = SERVER_IP+"mobile!getAdmentInfo.action";			//查询宣传页信息
	public static final String verifySpecialGoodsPayment=SERVER_IP+"ssl/mobile!verifySpecialGoodsPayment.action";
	public static final String getSendAlert = SERVER_IP+"ssl/mobile!getSendAlert.action";
	/**
 * 自助结账点支付
 */
	public static final String getBulkGoodsEndPay=SERVER_IP+"ssl/mobile!getBulkGoodsEndPay.action";//获取待支付订单
	/**
	 * 店主的自助点支付
	 */
	public static final String validatePayPassword=SERVER_IP+"ssl/mobile!validatePayPassword.action";//验证支付密码
	/********************************************提现相关************************************************/	
	public static final String userWithdrawInfo=SERVER_IP+"ssl/mobile!userWithdrawInfo.action";//查询提现相关基本信息
	public static final String userWithdrawRecords=SERVER_IP+"ssl/mobile!userWithdrawRecords.action";//获取提现记录列表
	/**
	 * withdrawCash maps to the userWithdraw action, not to a name that matches the constant.
	 */
	public static final String withdrawCash = SERVER_IP+"ssl/mobile!userWithdraw.action";//提现
	public static final String withdrawSaveOrUpdate=SERVER_IP+"ssl/mobile!withdrawSaveOrUpdate.action";//更新提现账户信息
	/*********************************************同意用户授权相关请求*****************************************/
	public static final String cancelAuthorization = SERVER_IP+"ssl/mobile!cancelStoreGrant.action";//取消授权
	/*************************************收货地址*******************************************************/
	public static final String addDeliveryAddress = SERVER_IP+"ssl/mobile!saveReciveAddress.action";
	/**
	 * The action names here (saveReciveAddress, updateReciveAddress, getReciveAddress) differ from
	 * the constant names and must be kept as written.
	 */
	public static final String updateDeliveryAddress = SERVER_IP+"ssl/mobile!updateReciveAddress.action";
	public static final String getReciveAddress = SERVER_IP+"ssl/mobile!getReciveAddress.action";
	/**
	 * 用户关联手机号
	 */
	public static final String bindPhone=SERVER_IP+"ssl/mobile!userUpdatePhone.action";
	/**
	 * faceToFacePay, faceToFaceCreat and faceToFaceGet are three separate actions, each under
	 * "ssl/".
	 */
	public static final String faceToFacePay = SERVER_IP+"ssl/mobile!faceToFacePay.action";
	/*************************************摇一摇***************************************/
	public static final String hasShakeInfo = SERVER_IP +"mobile!allowYaoyiyao.action"; //是否能摇一摇
	/**
	 * The shake check and the shake itself are outside "ssl/", while the ticket lookups after them
	 * are under it.
	 */
	public static final String shaking = SERVER_IP+"mobile!yaoyiyao.action"; //摇一摇获取勾兑券
	public static final String queryExercisePrize = SERVER_IP+"ssl/mobile!getUserTickets.action"; //查询我的勾兑券
	public static final String inqueryRechargeRecord = SERVER_IP+"ssl/mobile!getRechangeRecords.action"; //查询充值记录
	public static final String goodsYouLike = SERVER_IP+"ssl/mobile!goodsYouLike.action";							//猜你喜欢
	public static final String storeYouLike = SERVER_IP+"ssl/mobile!storeYouLike.action"; 
	/**
	 * This builds the same string as getMyStores above.
	 */
	public static final String inqueryAllShop = SERVER_IP+"ssl/mobile!getMyStores.action";
	public static final String inquiryPrizeInThisShop = SERVER_IP+"ssl/mobile!getTicketsInfo.action";
	public static final String inqueryExercisePrizeDetail = SERVER_IP+"ssl/mobile!getUserTicketInfoById.action";
	public static final String prizeVerify = SERVER_IP+"ssl/mobile!verifyUserTicket.action";
	public static final String inqueryReceiveCoinRecord = SERVER_IP+"ssl/mobile!findGotCoinList.action";
	public static final String inquiryAuthorizedShop = SERVER_IP+"ssl/mobile!getGrantStore.action";
	/**
	 * presentDDCoin maps to the giveMoneyToFriend action.
	 */
	public static final String presentDDCoin = SERVER_IP+"ssl/mobile!giveMoneyToFriend.action";
	public static final String inqueryGiveCoinRecord = SERVER_IP+"ssl/mobile!findGivenCoinList.action";
	public static final String faceToFaceCreat = SERVER_IP+"ssl/mobile!faceToFaceCreat.action";	
	public static final String faceToFaceGet = SERVER_IP+"ssl/mobile!faceToFaceGet.action";	
	/**
	 * buyMarkRecord and buyMark map to the buyPointsList and buyPoints actions.
	 */
	public static final String buyMarkRecord = SERVER_IP+"ssl/mobile!buyPointsList.action"; // 购买注单记录
	public static final String buyMark = SERVER_IP + "ssl/mobile!buyPoints.action";   //购买注单
	/**
	 * This path goes to the "alipay!" controller instead of "mobile!", so it follows neither the
	 * "ssl/" nor the plain "mobile!" form.
	 */
	public static final String alipayNotify = SERVER_IP + "alipay!alipayNotify.action"; //支付宝支付回调地址
}
