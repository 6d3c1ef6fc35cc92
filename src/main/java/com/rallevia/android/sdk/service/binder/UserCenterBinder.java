/*
 * Runs account actions for the logged-in user against the SDK's server API: fetching the profile,
 * binding and unbinding a third-party login, changing the password and fetching a code through
 * viewMigCode. Each public method reads the current AuthToken from UserSession and builds a
 * parameter map with its uid. It passes that map through RequestBuilder.build to one ApiEndpoints
 * call inside a Runnable given to service.runAsync, and reports the outcome by broadcast rather
 * than by return value. getUserInfo and getCdkey check the session on the calling thread before
 * queuing; the others check it inside the task. Failures go out either as a fixed error object
 * with id 0 and an empty message through broadcastResult, or as a plain text message through
 * broadcastError, which falls back to a string resource.
 */
package com.rallevia.android.sdk.service.binder;

import android.os.Binder;
import android.text.TextUtils;
import android.util.Log;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.QGHttpUtils;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.callback.FacebookLogin;
import com.rallevia.android.sdk.callback.GoogleLogin;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Keeps no state of its own beyond the service; the login lives in the UserSession singleton,
 * which getUserInfo and thirdLoginBind also write to.
 */
public class UserCenterBinder extends Binder {
    /**
     * Builds requests, schedules tasks, sends broadcasts and loads the fallback error string, so
     * it must be set before any call.
     */
    public QuickGameSdkService service;

    public UserCenterBinder(QuickGameSdkService service) {
        this.service = service;
    }

    /**
     * Fetches the profile and stores it in the session; the GET_USERINFO broadcast carries no
     * payload, so listeners read the refreshed data from UserSession.
     */
    public void getUserInfo() {
        AuthToken token = UserSession.getInstance().getLoginInfo();
        // Checked on the caller's thread, so with no login the error broadcast is sent
        // synchronously and no request is queued.
        if (token == null || token.getUserData() == null) {
            broadcastError("com.rallevia.android.sdk.GET_USERINFO_ERROR", null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    // The session is read again when the task runs; if it was cleared in between,
                    // the null dereference throws and the catch reports GET_USERINFO_ERROR.
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    JSONObject result = ApiEndpoints.getUserInfo(RequestBuilder.build(service, params));
                    Log.d("QGUserCenterBinder", "userInfoResult======" + result.toString());
                    boolean isSuccess = result.getBoolean("result");
                    if (isSuccess) {
                        JSONObject userDataJson = result.getJSONObject("data");
                        // updateUserInfo returns false when it cannot take the data; that case is
                        // logged and reported with a null result, leaving the text to getErrorMsg
                        // and the resource fallback.
                        boolean parsed = UserSession.getInstance().updateUserInfo(userDataJson);
                        if (parsed) {
                            service.broadcastResult("com.rallevia.android.sdk.GET_USERINFO", true, null);
                        } else {
                            QGLog.e("QGUserCenterBinder", "Parse User Info Error");
                            broadcastError("com.rallevia.android.sdk.GET_USERINFO_ERROR", null);
                        }
                    } else {
                        // Passing the whole response lets QGHttpUtils.getErrorMsg take the message
                        // from the server's answer.
                        broadcastError("com.rallevia.android.sdk.GET_USERINFO_ERROR", result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastError("com.rallevia.android.sdk.GET_USERINFO_ERROR", null);
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * Links a third-party account to the current user. On success the returned token replaces the
     * session login; on failure the error is broadcast and, for loginType "8" or "6", a
     * GoogleLogin or FacebookLogin is logged out.
     */
    public void thirdLoginBind(final String userOpenId, final String userName, final String loginType, final String accessToken, final String appToken) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                QGUserData userData = null;
                // Both null checks give the same generic failure and run inside the task, so the
                // caller never gets an immediate error from this method.
                if (UserSession.getInstance().getLoginInfo() == null) {
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_BIND", false, jsonError.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (UserSession.getInstance().getLoginInfo().getUserData() == null) {
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_BIND", false, jsonError.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    userData = UserSession.getInstance().getLoginInfo().getUserData();
                }
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userData.getUid());
                    params.put("userOpenId", userOpenId);
                    params.put("otherAccountName", userName);
                    params.put("openType", loginType);
                    params.put("access_token", accessToken);
                    params.put("appToken", appToken);
                    JSONObject result = ApiEndpoints.userBindOtherSdk(RequestBuilder.build(service, params));
                    boolean isSuccess = result.getBoolean("result");
                    // opt returns null when there is no error key, so this logs "error:null" on
                    // success instead of throwing.
                    Log.d("QGUserCenterBinder", "error:" + result.opt("error"));
                    if (isSuccess) {
                        // data is read twice, as text for AuthToken.parse and as an object for the
                        // broadcast, so it must be a JSON object or the second read throws into
                        // the generic failure.
                        AuthToken token = AuthToken.parse(result.getString("data"));
                        // The session is replaced before broadcasting, so listeners reading
                        // UserSession on THIRD_LOGIN_BIND already see the new token; if the next
                        // read throws, the new token stays while the broadcast reports failure.
                        UserSession.getInstance().setLoginInfo(token);
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_BIND", isSuccess, result.getJSONObject("data").toString());
                    } else {
                        // The failure broadcast goes out first; the logout below runs afterwards
                        // on the same task and its callback only logs.
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_BIND", isSuccess, result.getJSONObject("error").toString());
                        if ("8".equals(loginType)) {
                            Log.d("QGUserCenterBinder", "绑定Google失败");
                            // A fresh GoogleLogin is created only to call logout and is not kept
                            // afterwards.
                            GoogleLogin googleLogin=new GoogleLogin();
                            googleLogin.setCallback(new ThirdPartyLoginCallback() {
                                @Override
                                public void onLogout() {
                                    Log.e("QGUserCenterBinder", "google logout");
                                }
                            });
                            googleLogin.logout();
                        }
                        if ("6".equals(loginType)) {
                            Log.d("QGUserCenterBinder", "绑定facebook失败");
                            FacebookLogin facebookLogin=new FacebookLogin();
                            facebookLogin.setCallback(new ThirdPartyLoginCallback() {
                                @Override
                                public void onLogout() {
                                    Log.e("QGUserCenterBinder", "facebook logout");
                                }
                            });
                            facebookLogin.logout();

                        }
                    }
                } catch (Exception e) {
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_BIND", false, jsonError.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * Changes the password for the current user; on success the payload is the authToken from
     * data, or an empty string when none is sent, and the session itself is not updated here.
     */
    public void changePassword(final String oldPassword, final String newPassword) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (UserSession.getInstance().getLoginInfo() == null) {
                    broadcastError("com.rallevia.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }
                QGUserData data = UserSession.getInstance().getLoginInfo().getUserData();
                if (data == null) {
                    broadcastError("com.rallevia.android.sdk.MODIYF_PASSWORD", null);
                    return;
                }
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", data.getUid());
                    // Both passwords go through SdkUtils.md5 first, so what is sent is the digest,
                    // not the caller's text.
                    params.put("oldPassword", SdkUtils.md5(oldPassword));
                    params.put("newPassword", SdkUtils.md5(newPassword));
                    JSONObject result = ApiEndpoints.changePassword(RequestBuilder.build(service, params));
                    boolean isSuccess = result.getBoolean("result");
                    if (isSuccess) {
                        String authToken = "";
                        // These has checks let a success with no data or no authToken still
                        // broadcast success, with an empty payload.
                        if (result.has("data")) {
                            JSONObject resultData = result.getJSONObject("data");
                            if (resultData.has("authToken")) {
                                authToken = resultData.getString("authToken");
                            }
                        }
                        service.broadcastResult("com.rallevia.android.sdk.MODIYF_PASSWORD", true, authToken);
                    } else {
                        broadcastError("com.rallevia.android.sdk.MODIYF_PASSWORD", result);
                    }
                } catch (Exception e) {
                    // This catch prints nothing; any exception becomes a broadcastError with a
                    // null result and so the getErrorMsg or resource message.
                    broadcastError("com.rallevia.android.sdk.MODIYF_PASSWORD", null);
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * Removes a third-party link; it mirrors thirdLoginBind's checks and payloads under
     * THIRD_LOGIN_UNBIND but leaves the session and any third-party login untouched.
     */
    public void unBindThirdLogin(final String userOpenId, final String loginType) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Log.d("QGUserCenterBinder", "unBindThirdLogin");
                QGUserData userData = null;
                if (UserSession.getInstance().getLoginInfo() == null) {
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND", false, jsonError.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else if (UserSession.getInstance().getLoginInfo().getUserData() == null) {
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND", false, jsonError.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    userData = UserSession.getInstance().getLoginInfo().getUserData();
                }
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", userData.getUid());
                    params.put("userOpenId", userOpenId);
                    params.put("openType", loginType);
                    JSONObject result = ApiEndpoints.unBindOtherInfo(RequestBuilder.build(service, params));
                    boolean unbindIsSuccess = result.getBoolean("result");
                    if (unbindIsSuccess) {
                        // getJSONObject requires data to be an object; otherwise the catch sends
                        // the generic failure.
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND", unbindIsSuccess, result.getJSONObject("data").toString());
                    } else {
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND", unbindIsSuccess, result.getJSONObject("error").toString());
                    }

                } catch (Exception e) {
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.THIRD_LOGIN_UNBIND", false, jsonError.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * On failure this broadcasts GET_CDKEY_FAIL with the server error; an exception inside the
     * task (no answer, no data or error in it) broadcasts GET_CDKEY_FAIL with the generic error.
     */
    public void getCdkey() {
        // As in getUserInfo, a missing login is reported at once on the caller's thread and
        // nothing is queued.
        AuthToken token = UserSession.getInstance().getLoginInfo();
        if (token == null || token.getUserData() == null) {
            broadcastError("com.rallevia.android.sdk.GET_CDKEY_FAIL", null);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    JSONObject result = ApiEndpoints.viewMigCode(RequestBuilder.build(service, params));
                    Log.d("QGUserCenterBinder", "cdkeyResult=" + result.toString());
                    boolean isSuccess = result.getBoolean("result");
                    if (isSuccess) {
                        // Success and failure use different actions here, GET_CDKEY_SUCCESS and
                        // GET_CDKEY_FAIL, so a listener may register for either; the flag is still
                        // passed along.
                        service.broadcastResult("com.rallevia.android.sdk.GET_CDKEY_SUCCESS", isSuccess, result.getJSONObject("data").toString());
                    } else {
                        service.broadcastResult("com.rallevia.android.sdk.GET_CDKEY_FAIL", isSuccess, result.getJSONObject("error").toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastError("com.rallevia.android.sdk.GET_CDKEY_FAIL", null);
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * Shared error path. result may be null, in which case the message is whatever
     * QGHttpUtils.getErrorMsg gives for null, and an empty message is replaced by the
     * qg_err_connect_service string. It sends only text, unlike broadcastResult's flag and
     * payload.
     */
    public final void broadcastError(String action, JSONObject result) {
        String message = QGHttpUtils.getErrorMsg(result);
        if (TextUtils.isEmpty(message)) {
            message = service.getString(R.string.qg_err_connect_service);
        }
        service.broadcastError(action, message);

    }
}
