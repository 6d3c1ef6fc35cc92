/*
 * Sends named login UI milestones to AdjustTracker, gated by a static enabled flag that starts
 * false, so nothing is logged or sent until setEnabled(true). Each numbered start or end method
 * just passes a fixed event name to logEvent.
 */
package com.rallevia.android.sdk.tracking;

import android.util.Log;

import com.rallevia.android.sdk.tracking.AdjustTracker;

public class LoginTracker {

  public static boolean enabled = false;

  public static void logLoginUiStart001() {
    logEvent("login_ui_start_001");
  }

  public static void logLoginUiEnd001() {
    logEvent("login_ui_end_001");
  }

  public static void logLoginUiStart002() {
    logEvent("login_ui_start_002");
  }

  public static void logLoginUiEnd002() {
    logEvent("login_ui_end_002");
  }

  public static void logLoginUiStart003() {
    logEvent("login_ui_start_003");
  }

  public static void logLoginUiEnd003() {
    logEvent("login_ui_end_003");
  }

  public static void logLoginUiStart004() {
    logEvent("login_ui_start_004");
  }

  public static void logLoginUiEnd004() {
    logEvent("login_ui_end_004");
  }

  public static void logEvent(String name) {
    if (enabled) {
      Log.d("LoginEvent", name);
      AdjustTracker.getInstance().track(name, null);
    }
  }

  public static void onLoginCode(String code) {
    // Only codes "6" and "8" map to events, "6" to login_ui_end_003 and "8" to login_ui_end_002;
    // any other code, including null, logs nothing.
    if ("6".equals(code)) {
      logLoginUiEnd003();
    } else if ("8".equals(code)) {
      logLoginUiEnd002();
    }
  }

  public static void setEnabled(boolean enabled) {
    LoginTracker.enabled = enabled;
  }
}
