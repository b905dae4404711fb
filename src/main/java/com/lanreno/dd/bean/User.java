package com.lanreno.dd.bean;

import android.graphics.Bitmap;

public class User {

	public static final int USER_TYPE_USER = 1;
	public static final int USER_TYPE_STORE = 2;
	public static final int MALE = 0;
	public static final int FEMALE = 1;
	
	/**
	 * String flags matching payPassword, which holds "0" when no payment password is set.
	 */
	public static final String PASSWORD_SETTED = "1";
	public static final String PASSWORD_NOT_SETTED = "0";
	public static final int USER_STATUS_AUDITING = 0;//审核
	public static final int USER_STATUS_AUDITED = 1;//审核通过
	public String username;// username
	public String password;//password
	public String token;// 用户序列
	public String payPassword;// 支付密码 0表示未设置 其他表示1加密密码
	public int type; // 用户身份【普通用户：1，商户：2】
	public String phone; // 绑定的手机号
	public String email; // 绑定的邮箱
	public String birthday;// 生日
	public int sex = MALE;// 1 female 0 male
	public double coin; // 虚拟币/默认为0
	public double integral; // 虚拟积分/默认为0
	public double grade;//用户评分
	public int id;// user id
	/**
	 * -1 marks that no store id has been set.
	 */
	public int storeId = -1;
	/**
	 * The bitmap is held directly, so it stays in memory as long as this User does.
	 */
	public Bitmap userIcon;
	public String headImage; // 用户头像
	public String usercardId;// 用户身份证号
	public String districtCode;// 县区或旗运
	public String districtName;// 县區或旗运名称
	public int isGrant;//是否允许授权 1是  0不是
	/**
	 * Defaults to 0, which equals USER_STATUS_AUDITING.
	 */
	public int status;
	
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setPhone(String phone){
		this.phone = phone;
	}
}
