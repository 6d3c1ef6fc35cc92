/*
 * Turns the server's init reply into a ProductInfo that holds per-instance payment data: pay
 * types, product config, wallet and version. The same parse also writes login, server-list and
 * display switches into static fields shared by the whole process. fetchProductInfo gathers device
 * fields on a new thread, calls ApiEndpoints.init and passes the reply's "data" string to parse.
 * It reports the result through ProductInfoCallback on that thread. Because the statics are
 * overwritten on each parse and are left alone when a key is missing, they carry the latest values
 * seen so far. loadAgreement and loadNoticeMessage each make one blocking call and store what they
 * get in QuickGameSdkImpl statics.
 */
package com.rallevia.android.sdk.account;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGPayType;
import com.rallevia.android.sdk.bean.QGWalletInfo;
import com.rallevia.android.sdk.config.LoginModeConfig;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.utils.log.QGLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductInfo implements Parcelable {
    public String productId;
    public ProductConfig productConfig;
    public QGWalletInfo walletInfo;
    /**
     * Starts as an empty string and stays empty when the reply has no "otherpayType" key, so
     * readers never see null from a parsed or unparcelled instance.
     */
    public String otherPayType = "";
    public String payFast = "";

    /**
     * parse returns null when the reply lacks "payTypes", so every instance it returns has a
     * non-null list, though the list may be empty.
     */
    public ArrayList<QGPayType> payTypes;
    public VersionInfo versionInfo;
    //共享属性：开关
    public static boolean debugMode = false;
    /**
     * Raw "isNotGift" value; it keeps its previous value when a reply omits the key.
     */
    public static int notGift = 0;
    /**
     * Replaced by each response that carries loginTypes; a response without them keeps the
     * earlier codes.
     */
    public static List<String> loginTypes = new ArrayList<String>();
    /**
     * Reset to 0 on each reply that has "loginTypes", then raised by one for each third-party
     * login whose checks pass: naver, facebook, google, play games, twitter, line and vk, so at
     * most 7. Codes "1" and "12" are not counted. For example, ["1","8","10"] with Play services
     * available and the twitter class present gives 2.
     */
    public static int availableLoginCount = 0;
    /**
     * True only when the latest loginTypes list contains "1".
     */
    public static boolean defaultLoginEnabled = false;
    public static boolean facebookLogin = false;
    public static boolean googleLogin = false;
    public static boolean naverLogin = false;
    public static boolean playGamesLogin = false;
    public static boolean twitterLogin = false;
    public static boolean lineLogin = false;
    public static boolean vkLogin = false;
    /**
     * Set from code "12"; when it is true, removeEmail is also forced to true.
     */
    public static boolean loginType12Enabled = false;
    /**
     * Written in three steps whose order matters: from nodes.removeEmail (1 means true), then
     * forced true by code "12", then forced false when loginTypes is empty.
     */
    public static boolean removeEmail = false;
    public static int showShare = 0;
    public static int showDiscount = 0;
    /**
     * Replaced only when nodes.serverInfo is 1, and null until then. Each entry holds "id", "name"
     * (copied from the JSON "title") and "boolean" set to true.
     */
    public static List<HashMap<String, Object>> serverInfoList;
    /**
     * Holds the last nodes.serverInfo value; when it is anything other than 1, serverInfoList
     * keeps whatever it held before.
     */
    public static int serverInfoFlag = 0;
    public static String webUrl = "";
    public static String requestIp = "";

    /**
     * Used by parse, which fills the fields itself.
     */
    public ProductInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes: productId, versionInfo, productConfig,
     * then the pay type array. walletInfo is not carried, so it is null here, while otherPayType
     * and payFast fall back to their empty defaults.
     */
    protected ProductInfo(Parcel in) {
        this.productId = in.readString();
        this.versionInfo = in.readParcelable(VersionInfo.class.getClassLoader());
        this.productConfig = in.readParcelable(ProductConfig.class.getClassLoader());
        this.payTypes = new ArrayList<QGPayType>();
        // readParcelableArray yields Parcelable[], so each element is cast back to QGPayType.
        for (Parcelable p : in.readParcelableArray(QGPayType.class.getClassLoader())) {
            payTypes.add((QGPayType) p);
        }
    }

    /**
     * Android uses this to rebuild an instance from a parcel; createFromParcel hands off to the
     * protected constructor.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeParcelable(versionInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(productConfig, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        // writeParcelableArray takes an array, so the list is copied into one of the same size.
        QGPayType[] array = new QGPayType[payTypes.size()];
        for (int i = 0; i < payTypes.size(); i++) {
            array[i] = payTypes.get(i);
        }
        dest.writeParcelableArray(array, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }

    /**
     * Returns null for empty input, a missing "payTypes" key, or any JSONException in the outer
     * try. Static switches written before that point stay changed even when null is returned.
     */
    public static ProductInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ProductInfo info = new ProductInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            QGLog.d("QGProductInfo", "dataJson===" + jsonObject.toString());
            // 拿到服务器分区的数据
            if (jsonObject.has("nodes")) {
                Log.d("QGProductInfo", "serverInfo data");
                JSONObject nodes = jsonObject.getJSONObject("nodes");
                Log.d("QGProductInfo", "nodes.length====" + nodes.length());
                if (nodes.has("serverInfo")) {
                    serverInfoFlag = nodes.getInt("serverInfo");
                    //如果是有分区则继续
                    if (serverInfoFlag == 1) {
                        // A new list is created even when "serverInfoData" is missing or empty, so
                        // an enabled flag with no data leaves an empty list rather than the old
                        // one.
                        serverInfoList = new ArrayList<HashMap<String, Object>>();
                        if (nodes.has("serverInfoData")) {
                            JSONArray arrSeverInfoData = nodes.getJSONArray("serverInfoData");
                            Log.d("QGProductInfo", "serverInfoData.length==" + arrSeverInfoData.length());
                            if (arrSeverInfoData.length() > 0) {
                                Log.d("QGProductInfo", "serverInfoData==" + arrSeverInfoData.toString());
                                for (int k = 0; k < arrSeverInfoData.length(); k++) {
                                    HashMap<String, Object> server = new HashMap<>();
                                    JSONObject serverJson = (JSONObject) arrSeverInfoData.get(k);
                                    Log.d("QGProductInfo", "one===" + serverJson.toString());
                                    // getString throws JSONException when "id" or "title" is
                                    // missing, which ends the whole parse with null.
                                    Log.d("QGProductInfo", "one id===" + serverJson.getString("id"));
                                    Log.d("QGProductInfo", "one title===" + serverJson.getString("title"));
                                    server.put("id", serverJson.getString("id"));
                                    server.put("name", serverJson.getString("title"));
                                    server.put("boolean", true);
                                    serverInfoList.add(server);
                                }
                                Log.d("QGProductInfo", "final list : " + serverInfoList.toString());
                            }
                        }
                    }
                }
                if (nodes.has("deleteAccount")) {
                    int deleteAccount = nodes.getInt("deleteAccount");
                    Log.d("QGProductInfo", "deleteAccount==" + deleteAccount);
                    info.setDeleteAccount(deleteAccount);
                }
                if (nodes.has("removeEmail")) {
                    removeEmail = nodes.getInt("removeEmail") == 1;
                    Log.d("QGProductInfo", "removeEmail==" + removeEmail);
                }
            }
            if (jsonObject.has("loginTypes")) {
                // Cleared before rebuilding, so flags from codes no longer in the list are not
                // counted twice.
                availableLoginCount = 0;
                JSONArray array = jsonObject.getJSONArray("loginTypes");
                // The same list object is cleared and refilled, so any holder of the reference
                // sees the new codes. Items are stored via toString, so a numeric 8 and the string
                // "8" both match "8".
                loginTypes.clear();
                for (int i = 0; i < array.length(); i++) {
                    loginTypes.add(array.get(i).toString());
                }
                Log.d("QGProductInfo", "loginTypes===" + loginTypes);
                if (!loginTypes.contains("12")) {
                    loginType12Enabled = false;
                } else {
                    loginType12Enabled = true;
                    removeEmail = true;
                }

                // naver登录：需要集成对应的SDK
                if (!loginTypes.contains("9")) {
                    naverLogin = false;
                } else {
                    try {
                        // The login is offered only if this class is on the classpath; otherwise
                        // the flag and the count are left untouched.
                        Class.forName("com.nhn.android.naverlogin.OAuthLogin");
                        availableLoginCount++;
                        naverLogin = true;
                    } catch (ClassNotFoundException e) {
                        Log.d("QGProductInfo", "not add naver sdk in gradle dependencies");
                    }
                }

                //facebook
                if (!loginTypes.contains("6")) {
                    facebookLogin = false;
                } else {
                    // Facebook also needs LoginModeConfig to report support; there is no classpath
                    // probe for it.
                    if (LoginModeConfig.getInstance().loginType6Supported) {
                        availableLoginCount++;
                        facebookLogin = true;
                    }
                }
                //google
                if (!loginTypes.contains("8")) {
                    googleLogin = false;
                } else {
                    if (!LoginModeConfig.getInstance().googleSupported) {
                        Log.e("QGProductInfo", "不支持google，不显示Google");
                        googleLogin = false;
                    } else {
                        // Play services status is checked with the context held by
                        // QuickGameSdkImpl, not with a parameter, so that context has to be set
                        // before parse runs.
                        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(QuickGameSdkImpl.getInstance().getContext());
                        if (status == ConnectionResult.SUCCESS) {
                            Log.d("QGProductInfo", "support google");
                            googleLogin = true;
                            availableLoginCount++;
                        } else {
                            Log.e("QGProductInfo", "不支持google，不显示Google");
                            googleLogin = false;
                        }
                    }
                }
                //play游戏登录
                if (!loginTypes.contains("17")) {
                    playGamesLogin = false;
                } else {
                    if (!LoginModeConfig.getInstance().googleSupported) {
                        Log.e("QGProductInfo", "不支持google,不显示Play游戏");
                        playGamesLogin = false;
                    } else {
                        // Play games needs three things in turn: google support in
                        // LoginModeConfig, Play services SUCCESS, and the Games class on the
                        // classpath.
                        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(QuickGameSdkImpl.getInstance().getContext());
                        if (status == ConnectionResult.SUCCESS) {
                            Log.e("QGProductInfo", "支持google");
                            try {
                                Class.forName("com.google.android.gms.games.Games");
                                availableLoginCount++;
                                playGamesLogin = true;
                            } catch (ClassNotFoundException e) {
                                playGamesLogin = false;
                                Log.d("QGProductInfo", "not add play game sdk in gradle dependencies");
                            }
                        } else {
                            Log.e("QGProductInfo", "不支持google,不显示Play游戏");
                            playGamesLogin = false;
                        }
                    }
                }
                defaultLoginEnabled = loginTypes.contains("1") ? true : false;
                if (!loginTypes.contains("10")) {
                    twitterLogin = false;
                } else {
                    try {
                        Class.forName("com.twitter.sdk.android.core.Twitter");
                        availableLoginCount++;
                        twitterLogin = true;
                    } catch (ClassNotFoundException e) {
                        Log.d("QGProductInfo", "not add twitter sdk in gradle dependencies");
                    }
                }
                if (!loginTypes.contains("11")) {
                    lineLogin = false;
                } else {
                    try {
                        Class.forName("com.linecorp.linesdk.auth.LineLoginApi");
                        availableLoginCount++;
                        lineLogin = true;
                    } catch (ClassNotFoundException e) {
                        Log.d("QGProductInfo", "not add line sdk in gradle dependencies");
                    }
                }
                if (!loginTypes.contains("14")) {
                    vkLogin = false;
                } else {
                    try {
                        Class.forName("com.vk.api.sdk.VK");
                        availableLoginCount++;
                        vkLogin = true;
                    } catch (ClassNotFoundException e) {
                        Log.d("QGProductInfo", "not add vk sdk in gradle dependencies");
                    }
                }
            }
            // Runs after the block above even when "loginTypes" is absent, so it fires when the
            // latest list is empty or no response has carried one.
            if (loginTypes == null || loginTypes.isEmpty()) {
                Log.d("QGProductInfo", "missing loginTypes，only show default login");
                removeEmail = false;
            }
            // The ints and strings below keep their previous static values whenever a reply omits
            // their key.
            if (jsonObject.has("isNotGift")) {
                notGift = jsonObject.getInt("isNotGift");
            }
            if (jsonObject.has("showShare")) {
                showShare = jsonObject.getInt("showShare");
            }
            if (jsonObject.has("showDiscount")) {
                showDiscount = jsonObject.getInt("showDiscount");
            }
            if (jsonObject.has("webUrl")) {
                if (jsonObject.getString("webUrl") != null) {
                    webUrl = jsonObject.getString("webUrl");
                    Log.d("QGProductInfo", "webUrl=" + webUrl);
                }
            }
            if (jsonObject.has("requestIp")) {
                requestIp = jsonObject.getString("requestIp");
            }

            // Entries for which QGPayType.parse returns null are dropped. An empty result is only
            // logged, and the instance is still returned.
            if (jsonObject.has("payTypes")) {
                JSONArray payTypes = jsonObject.getJSONArray("payTypes");
                Log.d("QGProductInfo", "payTypes length = " + payTypes.length());
                info.payTypes = new ArrayList<QGPayType>();
                for (int i = 0; i < payTypes.length(); i++) {
                    QGPayType payType = QGPayType.parse(payTypes.getJSONObject(i));
                    if (payType != null) {
                        info.payTypes.add(payType);
                        Log.d("QGProductInfo", "QGPayType " + payType.getType() + ", " + payType.getTypeName() + ", " + payType.getTypeDescription());
                    }
                }
                if (info.payTypes.size() == 0) {
                    QGLog.e("QGProductInfo", "pay type is null");
                }
            } else {
                QGLog.e("QGProductInfo", "pay type no key");
                return null;
            }

            // productConfig stays null when the key is absent.
            if (jsonObject.has("productConfig")) {
                Log.d("QGProductInfo", "productConfig");
                info.productConfig = ProductConfig.parse(jsonObject.getJSONObject("productConfig"));
            }

            if (jsonObject.has("otherpayType")) {
                info.otherPayType = jsonObject.getString("otherpayType");
                Log.d("QGProductInfo", "otherpayType payWay = " + info.otherPayType);
            }
            if (jsonObject.has("payFast")) {
                info.payFast = jsonObject.getString("payFast");
                Log.d("QGProductInfo", "payFast = " + info.payFast);
            }

            // Any "lightPackage" object turns the wallet on. mustUpdate is true only for the exact
            // string "1", and versionNum is read as a string and then converted with
            // Integer.parseInt.
            if (jsonObject.has("lightPackage")) {
                Log.d("QGProductInfo", "lightPackage");
                JSONObject lightPackage = jsonObject.getJSONObject("lightPackage");
                info.walletInfo = new QGWalletInfo();
                info.walletInfo.setMustUpdate("1".equals(lightPackage.optString("mustUpdate")));
                info.walletInfo.setOpenWallet(true);
                info.walletInfo.setPackName(lightPackage.optString("packageName"));
                info.walletInfo.setVersionCode(Integer.parseInt(lightPackage.optString("versionNum")));
                info.walletInfo.setApkUniqueValue(lightPackage.optString("signKey"));
                if (lightPackage.has("downloadUrl")) {
                    Log.d("QGProductInfo", "lightPackage has downloadUrl");
                    info.walletInfo.setDownloadUrl(lightPackage.optString("downloadUrl"));
                }
            }

            // Kept in its own try so that a missing or malformed "version" object leaves
            // versionInfo null without failing the rest of the parse.
            try {
                VersionInfo versionInfo = VersionInfo.parse(jsonObject.getJSONObject("version"));
                if (versionInfo == null) {
                    QGLog.e("version", "version is null");
                }
                info.versionInfo = versionInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return info;
        } catch (JSONException e) {
            QGLog.LogException(e);
            e.printStackTrace();
        }
        return null;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public ProductConfig getProductConfig() {
        return productConfig;
    }

    public void setDeleteAccount(int deleteAccount) {
        // 不做处理
    }

    /**
     * Both methods are called from the worker thread started by fetchProductInfo, so any UI work
     * has to be posted to the main thread.
     */
    public interface ProductInfoCallback {
        void onSuccess(ProductInfo productInfo);

        void onFailure();
    }

    /**
     * Returns at once; each call starts a new thread that performs the request and then invokes
     * the callback.
     */
    public static void fetchProductInfo(final Context context, final ProductInfoCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("deviceName", Build.MODEL);
                    // "ismobiledevice" is 1 when the advertising id is non-empty and 0 otherwise.
                    // The id is also sent as "gaid", and getAdId is called again for "adId".
                    String gaid = SdkUtils.getAdId(context);
                    if (TextUtils.isEmpty(gaid)) {
                        map.put("ismobiledevice", 0);
                    } else {
                        map.put("ismobiledevice", 1);
                    }
                    map.put("isjailbroken", 0);
                    map.put("pushToken", "");
                    map.put("gaid", gaid);
                    map.put("flashversion", "");
                    map.put("countryCode", SdkUtils.getSimCountryIso(context));
                    map.put("bluetoothMac", "");
                    map.put("osVersion", Build.VERSION.SDK_INT);
                    map.put("javasupport", 1);
                    map.put("osName", "android");
                    map.put("defaultbrowser", "");
                    map.put("osLanguage", SdkUtils.getLanguage());
                    // The array is read as width at index 0, height at index 1 and dpi at index 2.
                    int[] screenSize = SdkUtils.getScreenSize(context);
                    map.put("screenWidth", screenSize[0]);
                    map.put("screenHeight", screenSize[1]);
                    map.put("dpi", screenSize[2]);
                    map.put("imsi", SdkUtils.getChannel(context));
                    map.put("netType", SdkUtils.getNetworkType(context));
                    map.put("longitude", 0);
                    map.put("latitude", 0);
                    map.put("imei", SdkUtils.getAndroidId(context));
                    map.put("androidId", SdkUtils.getAndroidId(context));
                    map.put("adId", SdkUtils.getAdId(context));
                    JSONObject resultObj = ApiEndpoints.init(RequestBuilder.build(context, map));
                    QGLog.d("QGProductInfo", "result " + resultObj.toString());
                    // A false result goes straight to onFailure. A true result parses the "data"
                    // string, and a null ProductInfo from parse also goes to onFailure.
                    boolean result = resultObj.getBoolean("result");
                    Log.d("qk.init", resultObj.toString());
                    if (result) {
                        String data = resultObj.getString("data");
                        Log.d("wallet.json", data);
                        ProductInfo productInfo = parse(data);
                        if (productInfo != null) {
                            callback.onSuccess(productInfo);
                        } else {
                            QGLog.e("quickgame", "------------productInfo null-----");
                            callback.onFailure();
                        }
                    } else {
                        callback.onFailure();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    QGLog.LogException(e);
                    callback.onFailure();
                }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread and sends no extra parameters. On success it needs both
     * "agreement" and "privacy"; agreementUrl is assigned first, so a missing "privacy" key leaves
     * agreementUrl updated and privacyUrl unchanged.
     */
    public static void loadAgreement(final Context context) {
        try {
            JSONObject responseJsonObj = ApiEndpoints.getAgreement(RequestBuilder.build(context, null));
            Log.d("QGProductInfo", "agreement=" + responseJsonObj.toString());
            boolean result = responseJsonObj.getBoolean("result");
            if (result) {
                JSONObject dataJson = responseJsonObj.getJSONObject("data");
                QuickGameSdkImpl.agreementUrl = dataJson.getString("agreement");
                QuickGameSdkImpl.privacyUrl = dataJson.getString("privacy");
            } else {
                Log.d("QGProductInfo", "user agreement link error.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            QGLog.LogException(e);
        }
    }

    /**
     * Runs on the caller's thread; failures are only logged, and the notice statics keep their
     * earlier values.
     */
    public static void loadNoticeMessage(final Context context) {
        try {
            JSONObject responseJsonObj = ApiEndpoints.getNotice(RequestBuilder.build(context, null));
            Log.d("QGProductInfo", "noticeMessage:" + responseJsonObj.toString());
            boolean result = responseJsonObj.getBoolean("result");
            // "data" is first read as a string. An empty object "{}" has length 2 and is skipped,
            // and only longer values are parsed as an object. A longer string that is not an
            // object throws and lands in the catch.
            if (result && responseJsonObj.getString("data").length() > 2) {
                JSONObject data = responseJsonObj.getJSONObject("data");
                // content is assigned before showNode, so a missing "showNode" leaves the new
                // content paired with the old showNode.
                QuickGameSdkImpl.noticeContent = data.getString("content");
                QuickGameSdkImpl.noticeShowNode = data.getInt("showNode");
            }
        } catch (Exception e) {
            e.printStackTrace();
            QGLog.LogException(e);
        }
    }
}
