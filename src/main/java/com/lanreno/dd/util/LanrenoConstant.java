/*
 * Holds app-wide constants: preference keys, external storage paths, length and size limits, and
 * integer codes for item, ticket, order, delivery and payout kinds. The path fields are static but
 * not final, and each is built from SDCARD_PATH when the class initializes. Assigning SDCARD_PATH
 * later therefore does not move the derived subdirectories. Several code groups number similar
 * kinds differently, so a value from one group must not be used where another group is expected.
 */
package com.lanreno.dd.util;

import android.os.Environment;

/**
 * 常量类
 */
public class LanrenoConstant {

	/**
	 * 400热线
	 */
	public static final String HOTLINE = "4001234567";

	/**
	 * 用户首次完善个人信息
	 */
	public static final String SH_COMPLETE_USER_INFO = "COMPLENTE USER INFO";

	/**
	 * 个人设置中声音
	 */
	public static final String SH_SETTINGS_SOUND = "SETTINGS SOUND";

	/**
	 * 个人设置中震动
	 */
	public static final String SH_SETTINGS_VIBRATE = "SETTINGS VIBRATE";

	/**
	 * 个人设置中声音类型uri
	 */
	public static final String SH_SETTINGS_SOUND_URI = "SETTINGS SOUND URI";

	/**
	 * 个人设置中默认声音类型uri
	 */
	public static final String SH_SETTINGS_SOUND_DEFUALT_URI = "SETTINGS SOUND DEFAULT URI";

	/**
	 * 如果是临时资源文件的分享所在的位置,或者说是 分享资源的位置
	 */
	public static final String SH_SETTINGS_SHARE_POSITION = "SETTINGS SHARE POSITON";

	/**
	 * Root folder for the app's files on external storage; AppVersionChecker creates it if needed
	 * and saves update packages directly in it.
	 */
	public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/dd";


	public static String SDCARD_PATH_SOURCE = SDCARD_PATH + "/source/";

	public static String SDCARD_PATH_PHOTO = SDCARD_PATH + "/photo/";

	public static String SDCARD_PATH_CACHE = SDCARD_PATH + "/cache/";

	/**
	 * Nested under the cache path, so it ends in /cache/question/ below the root.
	 */
	public static String SDCARD_PATH_QUESTION_CACHE = SDCARD_PATH
			+ "/cache/question/";

	public static String GOOGLE_CACHE_DIR = "thumbs";

	public static String GOOGLE_CACHE_PRODUCT_DIR = "product";

	public static int GOOGLE_CACHE_THUMBSIZE = 100;

	public static final int ACCOUNT_MIN_LENGTH = 6;

	public static final int ACCOUNT_MAX_LENGTH = 16;
	
	public static final int PAGE_DATA_COUNT = 10;
	
	/**
	 * 20秒获取一次地理位置
	 */
	public static final int UPDATE_LOCATION_TIME = 20 * 1000;
	
	/**
	 * 意见反馈最大字数
	 */
	public static final int FEEDBACK_TEXT_MAX_NUMBER = 140;
	
	/**
	 * 重发短信倒计时时间
	 */
	public static final int DELAY_TIME = 60;
	
	/**
	 * 上传图片的最大高度或者宽度
	 */
	public static final int MAX_UPLOAD_IMAGE_SIZE = 800;

	/**
	 * Gender is sent as a single-letter string, not as an integer code.
	 */
	public interface GENDER {
		public static final String MALE = "m";
		public static final String FEMALE = "w";
	}

	/**
	 * Reasons a phone verification code is requested, numbered 1 to 5.
	 */
	public interface PhoneCodeType {
		public static final int REGISTER = 1;
		public static final int FIND_USER_PASSWORD = 2;
		public static final int FIND_TRANACTION_PASSWORD = 3;
		public static final int BIND_MOBILE = 4;
		public static final int CHANGE_PHONE = 5;
	}

	public interface STORE_LIST_TYPE {
		/**
		 * 附近
		 */
		public static final int NEARBY = 1;
		/**
		 * 所在地
		 */
		public static final int LOCAL = 2;
		/**
		 * 店铺关注列表
		 */
		public static final int FOCUS = 3;
	}

	/**
	 * The numbering is shifted by one from GOODS_TYPE: a group-on item is 2 here but 1 there, and
	 * a special item is 3 here but 2 there. NEWS_FLASH stands apart from the 0 to 4 sequence.
	 */
	public interface SHARE_COLLECTION_TYPE {
		/**
		 * 店铺
		 */
		public static final int STORE = 0;
		/**
		 * 普通单品
		 */
		public static final int NORMAL_GOODS = 1;
		/**
		 * 团购单品
		 */
		public static final int GROUP_ON_GOODS = 2;
		/**
		 * 特价单品
		 */
		public static final int SPECIAL_GOODS = 3;
		/**
		 * 优惠活动促销单品
		 */
		public static final int PROMOTION_GOODS = 4;

		public static final int NEWS_FLASH = 99;

	}

	public interface TICKETS_TYPE {
		/**
		 * 代金券
		 */
		public static final int VOUCHERS = 1;
		/**
		 * 商品券
		 */
		public static final int GOODS = 2;
	}

	/**
	 * Order kinds share the values 0 to 2 with GOODS_TYPE, but they name orders rather than items.
	 */
	public interface DEAL_TYPE {
		/**
		 * 非团购特价订单
		 */
		public static final int NORMAL = 0;

		/**
		 * 团购订单
		 */
		public static final int GROUP_ON = 1;

		/**
		 * 特价单品
		 */
		public static final int SPECIAL_GOODS = 2;
	}

	public interface GOODS_TYPE {
		/**
		 * 非团购单品
		 */
		public static final int NORMAL_GOODS = 0;
		/**
		 * 团购单品
		 */
		public static final int GROUP_ON_GOODS = 1;
		/**
		 * 特价单品
		 */
		public static final int SPECIAL_GOODS = 2;
		/**
		 * 评论的店铺商品
		 */
		public static final int COMMENTS_STORE = 3;

		/**
		 * 促销商品
		 */
		public static final int PROMOTION_GOODS = 4;
	}

	public interface SEND_WAY {
		/**
		 * 派送
		 */
		public static final int SEND = 0;
		/**
		 * 自取
		 */
		public static final int FETCH_SELF = 1;
	}

	public enum BuyWays {
		/**
		 * 团购购买
		 */
		GROUP_ON,
		SPECIAL,
		/**
		 * 活动购买
		 */
		PROMOTION
	}

	public interface DRAW_CASH_WAYS {
		/**
		 * 支付宝提现
		 */
		public final static int TYPE_APLIPAY = 1;
		/**
		 * 银行提现
		 */
		public final static int TYPE_BANK = 2;
	}

}
