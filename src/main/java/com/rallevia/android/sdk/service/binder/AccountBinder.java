/*
 * Account operations for the SDK service are exposed as a Binder whose methods mostly wrap one
 * server call each in a Runnable handed to service.runAsync, so callers return at once and learn
 * the outcome only through a broadcast on a fixed action string. Each task builds a parameter map,
 * passes it with the service to RequestBuilder.build, calls an ApiEndpoints function and reads the
 * boolean "result" field of the reply. Login-style flows parse the reply's "data" into an
 * AuthToken, store it in the UserSession singleton, call service.handleLogin with a numeric code
 * and then broadcast success. Failures go through sendFailure, which turns the server's error JSON
 * into a message and falls back to a string resource when there is none. getSavedAccounts is the
 * one purely synchronous call.
 */
package com.rallevia.android.sdk.service.binder;

import android.os.Binder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.account.SavedAccounts;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.QGHttpUtils;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.tracking.LoginTracker;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * QG 账号管理 Binder．
 */

public class AccountBinder extends Binder{

    /**
     * Set once by the constructor and used by every method: as the Context for RequestBuilder, to
     * run tasks, to send broadcasts and to read string resources, so it must be non-null before
     * any call.
     */
    public QuickGameSdkService service;

    public AccountBinder(QuickGameSdkService service) {
        this.service = service;
    }

    //重置密码
    public void resetPassword(final String email,final String code,final String newPassword) {
        // The whole request runs inside this task. Every outcome, including an exception, ends in
        // a broadcast on the RESET_PASSWORD action, with no return value to the caller.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("email", email);
                    params.put("code", code);
                    // Only the SdkUtils.md5 result of the new password is put into the request;
                    // the plaintext argument itself is not added to params.
                    params.put("newPassword", SdkUtils.md5(newPassword));

                    JSONObject data = ApiEndpoints.findPassByEmail(RequestBuilder.build(service, params));
                    // getBoolean throws a JSONException when "result" is absent or not a boolean,
                    // which lands in the catch below and reports the generic failure with null
                    // errors.
                    boolean isSuccess = data.getBoolean("result");
                    if(isSuccess){
                        // A null token after a reported success is still treated as failure; with
                        // null errors, sendFailure falls back to the qg_err_connect_service
                        // message.
                        AuthToken newAuthToken = AuthToken.parse(data.getString("data"));
                        if(newAuthToken == null){
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.RESET_PASSWORD", null);
                            return;
                        }

                        // The session is replaced before handleLogin and the success broadcast, so
                        // anything reacting to the broadcast already finds the new token in
                        // UserSession.
                        UserSession.getInstance().setLoginInfo(newAuthToken);
                        // Code 12 is also passed by bindGuestEmailChecked; registration, account
                        // login and third-party login pass 13, guest and cdkey login pass 14, and
                        // both auto-login flows pass 11.
                        service.handleLogin(12);
                        service.broadcastFlag("com.rallevia.android.sdk.RESET_PASSWORD", true);
                    } else {
                        // The whole response is handed over, and sendFailure pulls the message out
                        // of it through QGHttpUtils.getErrorMsg.
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.RESET_PASSWORD", data);
                    }

                } catch (Exception e) {
                    // Network, JSON and parsing errors all collapse into the same failure,
                    // reported with null errors and thus the generic message.
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.RESET_PASSWORD", null);
                }
            }
        };

        service.runAsync(runnable);
    }

    //注册普通账号
    public void registerAccount(final String username,final String password,final String vcode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    // The vcode key is left out entirely when no code was given, rather than sent
                    // with a null value.
                    if (vcode != null)
                        params.put("vcode", vcode);
                    params.put("username", username);
                    params.put("password", SdkUtils.md5(password));
                    // When SdkUtils.isPreRegistration reports true for this service, "prereg" is
                    // sent as "1"; loginWithAccount, loginWithThirdParty and loginAsGuest add the
                    // same flag under the same check.
                    if(SdkUtils.isPreRegistration(service)){
                        params.put("prereg", "1");
                    }

                    JSONObject data = ApiEndpoints.registerUser(RequestBuilder.build(service, params));
                    boolean isSuccess = data.getBoolean("result");
                    if (isSuccess) {
                        AuthToken newAuthToken = AuthToken.parse(data.getString("data"));
                        if (newAuthToken == null) {
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.ACCOUNT_REGIST", null);
                            return;
                        }

                        //tracker LoginUiEnd_004
                        LoginTracker.logLoginUiEnd004();

                        //发送广播
                        UserSession.getInstance().setLoginInfo(newAuthToken);
                        service.handleLogin(13);
                        // Success and failure share the ACCOUNT_REGIST action: success goes out
                        // through broadcastFlag with true, failure through sendFailure and
                        // broadcastError.
                        service.broadcastFlag("com.rallevia.android.sdk.ACCOUNT_REGIST", true);
                    } else {
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.ACCOUNT_REGIST", data);
                    }
                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.ACCOUNT_REGIST", null);
                }
            }
        };

        service.runAsync(runnable);
    }
    
    //绑定游客或者正式账号邮箱
    public void bindGuestEmail(final String email,final String code,final String password) {
        //判断是否登入
        AuthToken loginAuthToken=UserSession.getInstance().getLoginInfo();
        // The caller must already be logged in, with a non-empty auth token and a non-empty uid;
        // otherwise the method fails at once on the caller's thread and no request is made.
        if(loginAuthToken == null || TextUtils.isEmpty(loginAuthToken.getAuthToken()) || loginAuthToken.getUserData()==null||TextUtils.isEmpty(loginAuthToken.getUserData().getUid())) {
            // This failure is reported through broadcastResult with false and the JSON
            // {"id":0,"message":""}, the same form as in the catch block below, rather than
            // through sendFailure as bindGuestEmailChecked does.
            JSONObject json = new JSONObject();
            try {
                json.put("id", 0);
                json.put("message", "");
                service.broadcastResult("com.rallevia.android.sdk.GUEST_REGIST_EMAIL", false, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        Runnable runnable=new Runnable() {

            @Override
            public void run() {
                try {
                    // The session is read again when the task runs, so the uid sent is whatever
                    // UserSession holds at that moment, not the token checked before queuing.
                    QGUserData userData=UserSession.getInstance().getLoginInfo().getUserData();
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("uid", userData.getUid());
                    params.put("email", email);
                    params.put("code", code);
                    params.put("password", SdkUtils.md5(password));

                    JSONObject data = ApiEndpoints.bindMail(RequestBuilder.build(service, params));
                    boolean isSuccess = data.getBoolean("result");
                    if(isSuccess){
                        // On success only the reply's "data" object is forwarded as a string;
                        // unlike bindGuestEmailChecked, the session is not updated and handleLogin
                        // is not called.
                        service.broadcastResult("com.rallevia.android.sdk.GUEST_REGIST_EMAIL", isSuccess, data.getJSONObject("data").toString());//返回成功只是需要data数据

                    } else {
                        // On failure the server's "error" object is forwarded unchanged; if it is
                        // missing, getJSONObject throws and the catch block sends the
                        // {"id":0,"message":""} fallback instead.
                        service.broadcastResult("com.rallevia.android.sdk.GUEST_REGIST_EMAIL", isSuccess, data.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    //服务器无返回
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", 0);
                        json.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.GUEST_REGIST_EMAIL", false, json.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        };
        service.runAsync(runnable);

    }

    //登录普通账号
    public void loginWithAccount(final String username,final String password) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The current session is cleared before the request, so a rejected login, a null
                // token or an exception leaves UserSession with no login at all.
                UserSession.getInstance().setLoginInfo(null);

                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("username", username);
                    params.put("password", SdkUtils.md5(password));
                    if(SdkUtils.isPreRegistration(service)){
                        params.put("prereg", "1");
                    }
                    JSONObject data =ApiEndpoints.loginByName(RequestBuilder.build(service,params));
                    boolean isSuccess = data.getBoolean("result");
                    if(isSuccess){
                        AuthToken newAuthToken= AuthToken.parse(data.getString("data"));
                        if(newAuthToken==null){
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN",null);
                            return;
                        }

                        //Tracker LoginUiEnd_004
                        LoginTracker.logLoginUiEnd004();
                        UserSession.getInstance().setLoginInfo(newAuthToken);
                        service.handleLogin(13);
                        service.broadcastFlag("com.rallevia.android.sdk.LOGIN",true);
                    }else{
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN",data);
                    }
                } catch (Exception e) {
                    // The exception text is logged before the generic LOGIN failure, which carries
                    // no server errors.
                    Log.d("QGAccountBinder",e.toString());
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN",null);
                }
            }
        };
        service.runAsync(runnable);
    }

    //兑换码方式登录
    public void loginByCdkey(final String cdkey){
        // Cdkey login shares the LOGIN_RAND action and handleLogin code 14 with loginAsGuest, so a
        // listener cannot tell the two apart by action.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("cdkey", cdkey);

                    JSONObject data = ApiEndpoints.actCdKey(RequestBuilder.build(service, params));
                    // opt returns null instead of throwing when "error" is absent, so this log
                    // line runs for successful and failed replies alike.
                    Log.d("QGAccountBinder","loginBykey error="+data.opt("error"));
                    boolean isSuccess = data.getBoolean("result");
                    if(isSuccess){

                        AuthToken newAuthToken = AuthToken.parse(data.getString("data"));
                        if(newAuthToken == null){
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN_RAND", null);
                            return;
                        }

                        UserSession.getInstance().setLoginInfo(newAuthToken);
                        service.handleLogin(14);
                        service.broadcastFlag("com.rallevia.android.sdk.LOGIN_RAND", true);

                    } else {
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN_RAND", data);
                    }
                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN_RAND", null);
                }
            }
        };

        service.runAsync(runnable);
    }

    //兑换码 check and 获取需要的数据
    public void checkRegVisitor(final String cdkey){
        Runnable runnable=new Runnable(){
            @Override
            public void run() {
                try {
                    // The request is built with null params, so the cdkey argument is not sent to
                    // the server; it is only copied into the reply below.
                    JSONObject data=ApiEndpoints.checkRegVisitor(RequestBuilder.build(service,null));
                    Log.d("QGAccountBinder", "checkVistor===" + data.toString());
                    boolean isSuccess = data.getBoolean("result");
                    if(isSuccess){
                        JSONObject cdkeyInfo=data.getJSONObject("data");
                        // The server's "data" object is extended with the caller's cdkey before
                        // broadcasting; for example a data object {"a":1} with cdkey "K" is sent
                        // as {"a":1,"cdkey":"K"}.
                        cdkeyInfo.put("cdkey", cdkey);
                        Log.d("QGAccountBinder", "final data===" + cdkeyInfo.toString());
                        // Success is sent through broadcastResult with the JSON text, while
                        // failure uses sendFailure on the same CHECK_REG_VISITOR action.
                        service.broadcastResult("com.rallevia.android.sdk.CHECK_REG_VISITOR", true,cdkeyInfo.toString());
                    }else{
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.CHECK_REG_VISITOR", data);
                    }

                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.CHECK_REG_VISITOR", null);
                }

            }
        };
        service.runAsync(runnable);
    }

    //第三方登陆
    public void loginWithThirdParty(final String openType,final String userOpenId,final String accessToken,final String appToken){
        Runnable runnable=new Runnable() {

            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("openType", openType);
                    params.put("userOpenId", userOpenId);
                    params.put("access_token", accessToken);
                    params.put("appToken", appToken);
                    if(SdkUtils.isPreRegistration(service)){
                        params.put("prereg", "1");
                    }

                    // The session is cleared only after the parameters are built and just before
                    // the request; any failure after this point leaves UserSession empty.
                    UserSession.getInstance().setLoginInfo(null);

                    Log.d("logindebug","openType:"+openType);
                    Log.d("logindebug","userOpenId:"+userOpenId);

                    JSONObject data = ApiEndpoints.userLoginByOtherSdk(RequestBuilder.build(service, params));
                    boolean isSuccess = data.getBoolean("result");
                    Log.d("onThirdLoginSuccess","isSuccess:"+isSuccess);
                    Log.d("onThirdLoginSuccess","error:"+data.opt("error"));
                    if(isSuccess){

                        AuthToken newAuthToken = AuthToken.parse(data.getString("data"));
                        if(newAuthToken == null){
                            Log.d("onThirdLoginSuccess","newAuthToken == null");
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN", null);
                            return;
                        }

                        // The tracker receives the openType given by the caller, whereas the
                        // account and guest flows call fixed LoginTracker methods.
                        LoginTracker.onLoginCode(openType);
                        UserSession.getInstance().setLoginInfo(newAuthToken);
                        Log.d("onThirdLoginSuccess","ThirdLogin success....");
                        service.handleLogin(13);
                        service.broadcastFlag("com.rallevia.android.sdk.LOGIN", true);
                    } else {
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN", data);
                    }
                } catch (Exception e) {
                    Log.d("test",e.toString());
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN", null);
                }
            }
        };
        service.runAsync(runnable);
    }

    //发送邮箱验证码
    public void sendEmailVerifyCode(final String email,final String sendType){
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("email", email);
                    params.put("sendType", sendType);

                    // The same endpoint as sendEmailVerifyRaw, but this version builds its own
                    // answer object instead of forwarding the server's JSON.
                    JSONObject result=ApiEndpoints.sendCodeByEmail(RequestBuilder.build(service, params));
                    Boolean isSuccess=result.getBoolean("result");
                    // Every answer carries result, sms_type and email, plus either error on
                    // failure or valid_time on success, and is sent with broadcastData on
                    // EMAIL_VERIFY.
                    JSONObject answer=new JSONObject();
                    if(isSuccess){
                        // getString returns the text form of "data", so an empty value counts as
                        // failure; a missing "data" key throws and the outer catch sends the
                        // generic error.
                        if(TextUtils.isEmpty(result.getString("data"))){
                            answer.put("result",false);
                            answer.put("error",service.getString(R.string.qg_err_connect_service));
                            // sendType must be a decimal integer string, for example "2" becomes
                            // 2. A non-numeric value throws here and again in the outer catch,
                            // where that second exception is only printed, so no EMAIL_VERIFY
                            // broadcast is sent.
                            answer.put("sms_type",Integer.valueOf(sendType));
                            answer.put("email",email);
                            service.broadcastData("com.rallevia.android.sdk.EMAIL_VERIFY", answer.toString());
                        }else{
                            // getString converts a numeric expires_in to text, so a value of 300
                            // is sent on as valid_time "300".
                            String expiredTime=result.getJSONObject("data").getString("expires_in");
                            if(TextUtils.isEmpty(expiredTime)){
                                answer.put("result",false);
                                answer.put("error","server error, no return a valid time");
                                answer.put("sms_type",Integer.valueOf(sendType));
                                answer.put("email",email);
                                service.broadcastData("com.rallevia.android.sdk.EMAIL_VERIFY", answer.toString());
                            }else{
                                answer.put("result",true);
                                answer.put("sms_type",Integer.valueOf(sendType));
                                answer.put("valid_time",expiredTime);
                                answer.put("email",email);
                                service.broadcastData("com.rallevia.android.sdk.EMAIL_VERIFY", answer.toString());
                            }
                        }
                    }else{
                        answer.put("result",false);
                        try {
                            // The server's error message is used when both the "error" object and
                            // its "message" are present; otherwise the inner catch substitutes the
                            // qg_err_connect_service string.
                            JSONObject error = result.getJSONObject("error");
                            answer.put("error", error.getString("message"));
                        }catch(Exception e)
                        {
                            answer.put("error",service.getString(R.string.qg_err_connect_service));
                        }
                        answer.put("sms_type",Integer.valueOf(sendType));
                        answer.put("email",email);

                        service.broadcastData("com.rallevia.android.sdk.EMAIL_VERIFY", answer.toString());
                    }
                } catch (Exception e) {
                    try {
                        JSONObject answer=new JSONObject();
                        answer.put("result",false);
                        answer.put("error",service.getString(R.string.qg_err_connect_service));
                        answer.put("sms_type",Integer.valueOf(sendType));
                        answer.put("email",email);
                        service.broadcastData("com.rallevia.android.sdk.EMAIL_VERIFY", answer.toString());
                    }catch(Exception e2)
                    {
                        e2.printStackTrace();
                    }
                }
            }
        };

        service.runAsync(runnable);

    }

    //发送邮箱验证码，返回服务器原始数据
    public void sendEmailVerifyRaw(final String email,final String sendType)
    {
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("email", email);
                    params.put("sendType", sendType);

                    // The server's "data" or "error" object is forwarded unchanged through
                    // broadcastResult, so the receiver must parse the server's own format.
                    JSONObject result=ApiEndpoints.sendCodeByEmail(RequestBuilder.build(service, params));
                    Boolean isSuccess=result.getBoolean("result");
                    if(isSuccess){
                        service.broadcastResult("com.rallevia.android.sdk.EMAIL_VERIFY",isSuccess, result.getJSONObject("data").toString());
                    }
                    else
                    {
                        service.broadcastResult("com.rallevia.android.sdk.EMAIL_VERIFY",isSuccess, result.getJSONObject("error").toString());
                    }
                } catch (Exception e) {
                    // The fallback uses the same {"id":0,"message":""} shape as bindGuestEmail, so
                    // receivers can read a failure the same way whether or not the server
                    // answered.
                    JSONObject jsonError=new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.EMAIL_VERIFY",false, jsonError.toString());
                    } catch (Exception e1) {
                       e1.printStackTrace();
                    }
                }
            }
        };

        service.runAsync(runnable);
    }

    //无界面自动登录
    public void autoLoginWithoutView(final String savedAuthToken){
        Runnable runnable=new Runnable() {

            @Override
            public void run() {
                // A null saved token makes the task do nothing: no request is made and no
                // AUTO_LOGIN_WITHOUT_VIEW broadcast is sent.
                if(savedAuthToken!=null){
                    // The Message acts only as an out-parameter: after fetchLoginInfo returns
                    // null, a non-null obj is cast to JSONObject and passed on as the server
                    // errors.
                    Message result=new Message();
                    AuthToken newAuthToken= service.fetchLoginInfo(savedAuthToken,result);
                    if (newAuthToken==null){
                        try {
                            if(result.obj!=null){
                                JSONObject errors=(JSONObject)result.obj;
                                sendResult(AccountBinder.this, "com.rallevia.android.sdk.AUTO_LOGIN_WITHOUT_VIEW",errors);
                            } else {
                                sendResult(AccountBinder.this, "com.rallevia.android.sdk.AUTO_LOGIN_WITHOUT_VIEW",null);
                            }
                        } catch (Exception e) {
                            // If obj is not a JSONObject, the ClassCastException ends up here and
                            // is only logged, so no failure broadcast is sent.
                            QGLog.LogException(e);
                        }
                        return;
                    }

                    UserSession.getInstance().setLoginInfo(newAuthToken);
                    // The same code 11 is used by autoLogin, which differs from this method only
                    // in its AUTO_LOGIN action string.
                    service.handleLogin(11);
                    service.broadcastFlag("com.rallevia.android.sdk.AUTO_LOGIN_WITHOUT_VIEW", true);
                }
            }
        };
        
        service.runAsync(runnable);
    }

    /**
     * Creates a visitor account through registerVisitor with no user credentials, adding only the
     * pre-registration flag, and reports on LOGIN_RAND.
     */
    public void loginAsGuest(){
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    if(SdkUtils.isPreRegistration(service)){
                        params.put("prereg", "1");
                    }
                    JSONObject data = ApiEndpoints.registerVisitor(RequestBuilder.build(service, params));
                    boolean isSuccess = data.getBoolean("result");
                    if(isSuccess){

                        AuthToken newAuthToken = AuthToken.parse(data.getString("data"));
                        if(newAuthToken == null){
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN_RAND", null);
                            return;
                        }
                        
                        //Tracker LoginUiEnd_001
                        LoginTracker.logLoginUiEnd001();
                        
                        UserSession.getInstance().setLoginInfo(newAuthToken);
                        service.handleLogin(14);
                        service.broadcastFlag("com.rallevia.android.sdk.LOGIN_RAND", true);

                    } else {
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN_RAND", data);
                    }
                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.LOGIN_RAND", null);
                }
            }
        };

        service.runAsync(runnable);
    }

    /**
     * Follows the same flow as autoLoginWithoutView, including the silent return on a null token,
     * but broadcasts on the AUTO_LOGIN action.
     */
    public void autoLogin(final String savedAuthToken){
        Runnable runnable=new Runnable() {

            @Override
            public void run() {
                if(savedAuthToken!=null){
                    Message result = new Message();
                    AuthToken newAuthToken=service.fetchLoginInfo(savedAuthToken,result);
                    if(newAuthToken==null){
                        try {
                            if(result.obj!=null){
                                JSONObject errors=(JSONObject)result.obj;
                                sendResult(AccountBinder.this, "com.rallevia.android.sdk.AUTO_LOGIN",errors);
                            }else{
                                sendResult(AccountBinder.this, "com.rallevia.android.sdk.AUTO_LOGIN",null);
                            }
                        } catch (Exception e) {
                            QGLog.LogException(e);
                        }
                        return;
                    }

                    UserSession.getInstance().setLoginInfo(newAuthToken);
                    service.handleLogin(11);
                    service.broadcastFlag("com.rallevia.android.sdk.AUTO_LOGIN",true);
                }

            }
        };
        service.runAsync(runnable);
    }

    public void getUserAgreement(){
        
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                try {
                    JSONObject data=ApiEndpoints.getAgreement(RequestBuilder.build(service, null));
                    boolean isSuccess= data.getBoolean("result");
                    if(isSuccess){
                        // Only the "agreement" string inside "data" is broadcast; if either key is
                        // missing, the exception path reports a generic failure instead.
                        String agreement=data.getJSONObject("data").getString("agreement");
                        service.broadcastData("com.rallevia.android.sdk.USER_AGREEMENT",agreement);
                    }else{
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.USER_AGREEMENT", data);
                    }
                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.USER_AGREEMENT", null);
                }
            }
        };

        service.runAsync(runnable);
    }

    //使用缓存数据
    public void sendCachedUserAgreement() {
        // Reads the static QuickGameSdkImpl.agreementUrl when the task runs. It broadcasts on the
        // same USER_AGREEMENT action as getUserAgreement, so a listener cannot tell cached data
        // from fetched data.
        Runnable runnable=new Runnable(){

            @Override
            public void run() {
                try {
                    String agreement = QuickGameSdkImpl.agreementUrl;
                    if(agreement != null){
                        service.broadcastData("com.rallevia.android.sdk.USER_AGREEMENT",agreement);
                    }else{
                        // With no cached value, the failure has null errors, so the message comes
                        // from qg_err_connect_service.
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.USER_AGREEMENT", null);
                    }
                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.USER_AGREEMENT", null);
                }
            }
        };

        service.runAsync(runnable);
    }
    
    /**
     * Runs on the caller's thread and returns whatever the service holds, with no request or
     * broadcast.
     */
    public SavedAccounts getSavedAccounts(){
        return service.getSavedAccounts();
    }

    //邮箱验证码验证
    public void bindGuestEmailChecked(final String email,final String code,final String password) {
        //判断是否登入
        AuthToken loginAuthToken = UserSession.getInstance().getLoginInfo();
        // This is the same login check as bindGuestEmail, but failure here goes through
        // sendFailure, a broadcastError with the generic message, instead of a JSON result.
        if (loginAuthToken == null || TextUtils.isEmpty(loginAuthToken.getAuthToken()) || loginAuthToken.getUserData() == null || TextUtils.isEmpty(loginAuthToken.getUserData().getUid())) {
            sendFailure("com.rallevia.android.sdk.GUEST_REGIST_EMAIL", null);
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    QGUserData userData = UserSession.getInstance().getLoginInfo().getUserData();
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", userData.getUid());
                    params.put("email", email);
                    params.put("code", code);
                    params.put("password", SdkUtils.md5(password));

                    JSONObject data = ApiEndpoints.bindMail(RequestBuilder.build(service, params));
                    boolean isSuccess = data.getBoolean("result");
                    if (isSuccess) {
                        // Unlike bindGuestEmail, the reply's "data" must hold a new token, which
                        // replaces the session and triggers handleLogin with code 12.
                        AuthToken newAuthToken = AuthToken.parse(data.getString("data"));
                        if (newAuthToken == null) {
                            sendResult(AccountBinder.this, "com.rallevia.android.sdk.GUEST_REGIST_EMAIL", null);
                            return;
                        }

                        UserSession.getInstance().setLoginInfo(newAuthToken);

                        service.handleLogin(12);
                        service.broadcastFlag("com.rallevia.android.sdk.GUEST_REGIST_EMAIL", true);
                    } else {
                        sendResult(AccountBinder.this, "com.rallevia.android.sdk.GUEST_REGIST_EMAIL", data);
                    }
                } catch (Exception e) {
                    sendResult(AccountBinder.this, "com.rallevia.android.sdk.GUEST_REGIST_EMAIL", null);
                }
            }
        };
        service.runAsync(runnable);

    }

    //发送错误消息
    public final void sendFailure(String action, JSONObject errors) {
        // Callers pass null errors when there was no usable server reply; whatever getErrorMsg
        // returns, a null or empty message is replaced by the qg_err_connect_service string.
        String error = QGHttpUtils.getErrorMsg(errors);
        if (TextUtils.isEmpty(error)) {
            error = service.getString(R.string.qg_err_connect_service);
        }
        service.broadcastError(action, error);
    }

    /**
     * The static form lets the anonymous tasks report failure through AccountBinder.this; it
     * behaves exactly like calling sendFailure on that instance.
     */
    public static void sendResult(AccountBinder accountBinder, String action, JSONObject error){
        accountBinder.sendFailure(action,error);
    }
}
