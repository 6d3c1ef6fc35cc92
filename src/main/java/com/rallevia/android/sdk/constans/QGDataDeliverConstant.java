/*
 * Defines integer event codes for the init, login, logout and pay stages, numbered consecutively
 * from 17210001 to 17210012 in that order. Every stage except logout has a start code followed by
 * its outcome codes.
 */
package com.rallevia.android.sdk.constans;

public class QGDataDeliverConstant {
  // 初始化
  public final static int QUICK_INIT_ST = 17210001;
  public final static int QUICK_INIT_SUCCESS = 17210002;
  public final static int QUICK_INIT_FAILED = 17210003;
  // 登录
  public final static int QUICK_LOGIN_ST = 17210004;
  public final static int QUICK_LOGIN_SUCCESS = 17210005;
  public final static int QUICK_LOGIN_CANCEL = 17210006;
  public final static int QUICK_LOGIN_FAILED = 17210007;
  // 登出
  public final static int QUICK__LOGOUT = 17210008;
  // 支付
  public final static int QUICK_PAY_ST = 17210009;
  public final static int QUICK_PAY_SUCCESS = 17210010;
  public final static int QUICK_PAY_CANCEL = 17210011;
  public final static int QUICK_PAY_FAILED = 17210012;
}
