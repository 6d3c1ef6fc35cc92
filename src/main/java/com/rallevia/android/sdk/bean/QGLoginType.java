package com.rallevia.android.sdk.bean;

/**
 * Login type codes run from 11 to 17; the three auto types replay the last phone, account or guest
 * login.
 */
public class QGLoginType {
	/**
	 * 鉴权登录
	 */
	public static final int LOGIN_TYPE_AUTH = 11;
	
	/**
	 * 手机 + 验证码 登录
	 */
	public static final int LOGIN_TYPE_PHONE = 12;
	
	/**
	 * 账号 + 密码 登录
	 */
	public static final int LOGIN_TYPE_ACCOUNT = 13;
	
	/**
	 * 游客登录
	 */
	public static final int LOGIN_TYPE_GUEST = 14;
	
	/**
	 * 自动登录上次的手机
	 */
	public static final int LOGIN_TYPE_AUTO_PHONE = 15;
	
	/**
	 * 自动登录上次的账号
	 */
	public static final int LOGIN_TYPE_AUTO_ACCOUNT = 16;
	
	/**
	 * 自动游客登录
	 */
	public static final int LOGIN_TYPE_AUTO_GUEST = 17;
}
