/*
 * Maps each SDK action to a server path by handing the caller's parameter map and a fixed path
 * string to ApiClient.request and returning its JSONObject unchanged. The class keeps no state of
 * its own, so this layer imposes no call order (for example, it does not require init to come
 * first). Every method takes a Map<String, String>, so callers must turn numbers or nested values
 * into strings before calling.
 */
package com.rallevia.android.sdk.api;

import java.util.Map;

import org.json.JSONObject;

/**
 * Each method posts its map to one fixed path through ApiClient.request and returns that call's
 * JSON result; the paths group into /v1/user, /v1/auth, /v1/system and /v1/pay. Method names do
 * not always match the path, so check the literal before renaming either side.
 */
public class ApiEndpoints {
    /**
     * Login through another SDK lives under /v1/user, while the matching bind call,
     * userBindOtherSdk, lives under /v1/auth.
     */
    public static JSONObject userLoginByOtherSdk(Map<String, String> map) {
        return ApiClient.request("/v1/user/userLoginByOtherSdk", map);
    }

    /**
     * The path segment cUserTrash is used verbatim, and the method keeps that same name.
     */
    public static JSONObject cUserTrash(Map<String, String> map) {
        return ApiClient.request("/v1/auth/cUserTrash", map);
    }

    public static JSONObject changePassword(Map<String, String> map) {
        return ApiClient.request("/v1/auth/changePassword", map);
    }

    /**
     * The method name reads checkRegVisitor but the literal is ckRegVistor. Renaming the method
     * leaves the request unchanged, while editing the literal changes which path is called.
     */
    public static JSONObject checkRegVisitor(Map<String, String> map) {
        return ApiClient.request("/v1/user/ckRegVistor", map);
    }

    /**
     * dmsg is one of five /v1/system paths, with getNotice, getAgreement, init and onNewToken.
     */
    public static JSONObject dmsg(Map<String, String> map) {
        return ApiClient.request("/v1/system/dmsg", map);
    }

    /**
     * The five fb* methods all sit under /v1/auth and share the same map-in, JSON-out shape. Each
     * one is a separate path, not a parameterised variant of the others.
     */
    public static JSONObject fbActInit(Map<String, String> map) {
        return ApiClient.request("/v1/auth/fbActInit", map);
    }

    public static JSONObject fbInviteEvent(Map<String, String> map) {
        return ApiClient.request("/v1/auth/fbInviteEvent", map);
    }

    public static JSONObject fbLikeEvent(Map<String, String> map) {
        return ApiClient.request("/v1/auth/fbLikeEvent", map);
    }

    public static JSONObject fbShareEvent(Map<String, String> map) {
        return ApiClient.request("/v1/auth/fbShareEvent", map);
    }

    public static JSONObject fbUserClaimEvent(Map<String, String> map) {
        return ApiClient.request("/v1/auth/fbUserClaimEvent", map);
    }

    public static JSONObject onNewToken(Map<String, String> map) {
        return ApiClient.request("/v1/system/onNewToken", map);
    }

    public static JSONObject viewMigCode(Map<String, String> map) {
        return ApiClient.request("/v1/auth/viewMigCode", map);
    }

    /**
     * Both email-code and password-recovery calls use /v1/user rather than /v1/auth.
     */
    public static JSONObject sendCodeByEmail(Map<String, String> map) {
        return ApiClient.request("/v1/user/sendCodeByEmail", map);
    }

    public static JSONObject getNotice(Map<String, String> map) {
        return ApiClient.request("/v1/system/getNotice", map);
    }

    /**
     * getServerAgreement and getAgreement are distinct paths (/v1/user and /v1/system), not
     * aliases of one another.
     */
    public static JSONObject getServerAgreement(Map<String, String> map) {
        return ApiClient.request("/v1/user/getServerAgreement", map);
    }

    /**
     * getUserInfo is under /v1/auth, unlike the login and register calls under /v1/user.
     */
    public static JSONObject getUserInfo(Map<String, String> map) {
        return ApiClient.request("/v1/auth/getUserInfo", map);
    }

    public static JSONObject bindMail(Map<String, String> map) {
        return ApiClient.request("/v1/auth/bindMail", map);
    }

    public static JSONObject registerVisitor(Map<String, String> map) {
        return ApiClient.request("/v1/user/registerVisitor", map);
    }

    public static JSONObject autoLogin(Map<String, String> map) {
        return ApiClient.request("/v1/user/autoLogin", map);
    }

    public static JSONObject init(Map<String, String> map) {
        return ApiClient.request("/v1/system/init", map);
    }

    public static JSONObject findPassByEmail(Map<String, String> map) {
        return ApiClient.request("/v1/user/findPassByEmail", map);
    }

    public static JSONObject setGameRoleInfo(Map<String, String> map) {
        return ApiClient.request("/v1/auth/setGameRoleInfo", map);
    }

    public static JSONObject unBindOtherInfo(Map<String, String> map) {
        return ApiClient.request("/v1/auth/unBindOtherInfo", map);
    }

    public static JSONObject getAgreement(Map<String, String> map) {
        return ApiClient.request("/v1/system/getAgreement", map);
    }

    public static JSONObject userBindOtherSdk(Map<String, String> map) {
        return ApiClient.request("/v1/auth/userBindOtherSdk", map);
    }

    /**
     * actCdKey is routed under /v1/user rather than /v1/auth.
     */
    public static JSONObject actCdKey(Map<String, String> map) {
        return ApiClient.request("/v1/user/actCdKey", map);
    }

    public static JSONObject loginByName(Map<String, String> map) {
        return ApiClient.request("/v1/user/loginByName", map);
    }

    public static JSONObject registerUser(Map<String, String> map) {
        return ApiClient.request("/v1/user/registerUser", map);
    }

    /**
     * Both payment calls share the /v1/pay prefix. Nothing here carries data from a createOrder
     * result into verifyPurchase, so callers pass any order fields themselves.
     */
    public static JSONObject createOrder(Map<String, String> map) {
        return ApiClient.request("/v1/pay/createOrder", map);
    }

    public static JSONObject verifyPurchase(Map<String, String> map) {
        return ApiClient.request("/v1/pay/verifyPurchase", map);
    }
}
