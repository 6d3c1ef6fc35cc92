/*
 * Sends share, claim, activity-init, like and invite events for the logged-in user to the SDK's
 * server API, and reports each outcome as a broadcast from the owning QuickGameSdkService. Every
 * public method captures its arguments, builds a parameter map that includes the current uid from
 * UserSession, passes it through RequestBuilder.build and calls one ApiEndpoints method inside a
 * Runnable handed to service.runAsync. The caller therefore returns at once and learns the result
 * only from the broadcast. Each method uses one action string for both outcomes: the boolean flag
 * tells them apart, and the payload is the server's data array on success or its error object on
 * failure. Any exception inside the task becomes a failure broadcast carrying a fixed error object
 * with id 0 and an empty message.
 */
package com.rallevia.android.sdk.service.binder;

import android.os.Binder;

import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.service.QuickGameSdkService;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The binder holds no per-call state; its only field is the service, which builds, runs and
 * broadcasts every request, so concurrent calls run independently of each other.
 */
public class FacebookBinder extends Binder {
    /**
     * Must be non-null before any method is called, since every method and task dereferences it
     * for RequestBuilder.build, runAsync and broadcastResult.
     */
    public QuickGameSdkService service;

    public FacebookBinder(QuickGameSdkService service) {
        this.service = service;
    }

    /**
     * Reports a share and its status for the current user; the result arrives as an FB_SHARE_EVENT
     * broadcast with the data array on success or the server's error object on failure.
     */
    public void fbShareEvent(final String serverInfo, final String roleInfo,final String fbUrl,final String shareStatus){
        Runnable task = new Runnable(){
            @Override
            public void run() {
                try{
                    HashMap<String, Object> params = new HashMap<>();
                    // The uid is read inside the task, so the session is checked when the task
                    // runs, not when the method is called; with no login the null login info
                    // throws here and the catch sends the generic failure instead of a request.
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    // The server key is lower-case fburl, unlike the parameter name, and must stay
                    // spelled this way.
                    params.put("fburl", fbUrl);
                    params.put("shareStatus", shareStatus);
                    JSONObject fbShareResult = ApiEndpoints.fbShareEvent(RequestBuilder.build(service, params));
                    // getBoolean throws when result is missing or cannot be read as a boolean,
                    // which also lands in the catch below.
                    boolean isSuccess = fbShareResult.getBoolean("result");
                    QGLog.d("QG.facebookshare.binder","QGHttpHelper.fbShareEvent isSuccess = "+isSuccess);
                    if(isSuccess){
                        // getJSONArray requires data to be an array; an object or absent data
                        // throws, and the listener gets the generic failure even though the server
                        // reported success.
                        service.broadcastResult("com.rallevia.android.sdk.FB_SHARE_EVENT", true,fbShareResult.getJSONArray("data").toString());
                    }else{
                        service.broadcastResult("com.rallevia.android.sdk.FB_SHARE_EVENT",false,fbShareResult.getJSONObject("error").toString());
                    }
                }catch (Exception exception){
                    // Fallback payload shaped like a server error object, id 0 and an empty
                    // message, so listeners can parse every failure the same way whatever went
                    // wrong.
                    JSONObject jsonError = new JSONObject();
                    // JSONObject.put declares JSONException, hence this inner try; if it or the
                    // broadcast fails, the exception is only printed and no broadcast reaches the
                    // listener.
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.FB_SHARE_EVENT",false,jsonError.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        // Only queues the task; the method returns before any network call or broadcast happens.
        service.runAsync(task);
    }

    /**
     * Reports a claim for activity actId with claimStatus, following the same flow and payload
     * rules as fbShareEvent under the FB_USER_CLAIM_EVENT action.
     */
    public void fbUserClaimEvent(final String serverInfo, final String roleInfo,final String actId,final String claimStatus){
        Runnable task=new Runnable(){
            @Override
            public void run() {
                try{
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("actId", actId);
                    params.put("claimStatus", claimStatus);
                    JSONObject claimEventResult=ApiEndpoints.fbUserClaimEvent(RequestBuilder.build(service, params));
                    boolean isSuccess=claimEventResult.getBoolean("result");
                    QGLog.d("QG.facebookshare.binder","QGHttpHelper.fbUserClaimEvent isSuccess = "+isSuccess);
                    if (isSuccess){
                        service.broadcastResult("com.rallevia.android.sdk.FB_USER_CLAIM_EVENT",true,claimEventResult.getJSONArray("data").toString());
                    }else {
                        // A false result with no error object makes getJSONObject throw, so the
                        // listener receives the generic id 0 failure instead.
                        service.broadcastResult("com.rallevia.android.sdk.FB_USER_CLAIM_EVENT",false,claimEventResult.getJSONObject("error").toString());
                    }
                }catch (Exception exception){
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.FB_USER_CLAIM_EVENT",false,jsonError.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        };
        service.runAsync(task);
    }


    /**
     * Asks the server for the activity state of this server and role; only these two values plus
     * uid are sent, and the result is broadcast as FB_ACT_INIT.
     */
    public void fbActInit(final String serverInfo, final String roleInfo) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try{
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    // uid is added after the role values here, which changes nothing because
                    // HashMap keeps no insertion order; a missing session still throws at this
                    // point and leads to the generic failure.
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    JSONObject actInitResult = ApiEndpoints.fbActInit(RequestBuilder.build(service, params));
                    boolean isSuccess = actInitResult.getBoolean("result");
                    QGLog.d("QG.facebookshare.binder","QGHttpHelper.fbActInit isSuccess = "+isSuccess);
                    if(isSuccess){
                        service.broadcastResult("com.rallevia.android.sdk.FB_ACT_INIT", true,actInitResult.getJSONArray("data").toString());
                    }else {
                        service.broadcastResult("com.rallevia.android.sdk.FB_ACT_INIT",false,actInitResult.getJSONObject("error").toString());
                    }
                }catch (Exception exception){
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.FB_ACT_INIT",false,jsonError.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * Reports a like on fbUrl with edgeType; the result is broadcast as FB_LIKE_EVENT under the
     * same success and failure rules as the other methods.
     */
    public void fbLikeEvent(final String serverInfo, final String roleInfo,final String edgeType,final String fbUrl){
        Runnable task=new Runnable(){
            @Override
            public void run() {
                try{
                    HashMap<String, Object> params=new HashMap<>();
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("edgeType", edgeType);
                    params.put("fburl", fbUrl);
                    JSONObject likeEventResult=ApiEndpoints.fbLikeEvent(RequestBuilder.build(service, params));
                    boolean isSuccess=likeEventResult.getBoolean("result");
                    QGLog.d("QG.facebookshare.binder","QGHttpHelper.fbLikeEvent isSuccess = "+isSuccess);
                    if(isSuccess){
                        service.broadcastResult("com.rallevia.android.sdk.FB_LIKE_EVENT",true,likeEventResult.getJSONArray("data").toString());
                    }else {
                        service.broadcastResult("com.rallevia.android.sdk.FB_LIKE_EVENT",false,likeEventResult.getJSONObject("error").toString());
                    }
                }catch (Exception exception){
                    JSONObject jsonError = new JSONObject();
                    try {
                        jsonError.put("id", 0);
                        jsonError.put("message", "");
                        service.broadcastResult("com.rallevia.android.sdk.FB_LIKE_EVENT",false,jsonError.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        service.runAsync(task);
    }

    /**
     * Reports an invite count for the role; totalUser arrives as text and is sent exactly as
     * given, and the result is broadcast as FB_INVITE_EVENT.
     */
    public void fbInviteEvent(final String serverInfo, final String roleInfo,final String totalUser){
        Runnable task=new Runnable(){
            @Override
            public void run() {
                try{
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("uid", UserSession.getInstance().getLoginInfo().getUserData().getUid());
                    params.put("serverInfo",serverInfo);
                    params.put("roleInfo",roleInfo);
                    params.put("totalUser",totalUser);
                    JSONObject inviteEventResult=ApiEndpoints.fbInviteEvent(RequestBuilder.build(service,params));
                    boolean isSuccess=inviteEventResult.getBoolean("result");
                    QGLog.d("QG.facebookshare.binder","QGHttpHelper.fbInviteEvent isSuccess = "+isSuccess);
                    if(isSuccess){
                        service.broadcastResult("com.rallevia.android.sdk.FB_INVITE_EVENT",true,inviteEventResult.getJSONArray("data").toString());
                    }else {
                        service.broadcastResult("com.rallevia.android.sdk.FB_INVITE_EVENT",false,inviteEventResult.getJSONObject("error").toString());
                    }
                }catch (Exception e){
                    // Here the outer exception is named e and the inner one exception, the reverse
                    // of the other methods; the behaviour is the same generic failure broadcast.
                    JSONObject jsonError=new JSONObject();
                    try {
                        jsonError.put("id",0);
                        jsonError.put("message","");
                        service.broadcastResult("com.rallevia.android.sdk.FB_INVITE_EVENT",false,jsonError.toString());
                    }catch (Exception exception){
                        exception.printStackTrace();
                    }
                }
            }
        };
        service.runAsync(task);
    }
}
