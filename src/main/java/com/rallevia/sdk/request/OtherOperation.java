/*
 * Runs the purchase flow: startPay stores the listener, reports a pre-pay, then asks the server to
 * create an order on the UI thread. The order response supplies a store product id, an order id
 * and an amount. These go into the static productId and amount, and later callbacks read them
 * back. A store price query then reports a pre-order, and QuickGameManager.pay runs the payment
 * itself. Each payment outcome is reported to the trackers and passed to the caller's
 * SDKPayListener as result JSON built by FTSDKUtils.
 */
package com.rallevia.sdk.request;

import analytics.FacebookEvents;
import analytics.GameReporter;
import analytics.ServerReporter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.SkuDetails;
import com.rallevia.android.sdk.QuickGameManager;
import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.bean.QGRoleInfo;
import com.rallevia.android.sdk.listener.QueryGoogleSkuListener;
import com.rallevia.sdk.listener.SDKPayListener;
import com.rallevia.sdk.utils.FTSDKUtils;
import com.uu.fcm.SDKUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OtherOperation {

    /**
     * The store product id from the latest server order. Inside startPay's callbacks a bare
     * productId means the game's product id parameter, which hides this field.
     */
    public static String productId = "";

    /**
     * Amount text from the latest server order; startPay parses it as a double for the store
     * order.
     */
    public static String amount = "0";

    public static String getProductId() {
        return productId;
    }

    public static String getAmount() {
        return amount;
    }

    /**
     * Returns the value just assigned.
     */
    public static String setProductId(String id) {
        return productId = id;
    }

    public static String setAmount(String payAmount) {
        return amount = payAmount;
    }

    /**
     * Set by startPay; the callbacks inside startPay use the parameter of the same name, which
     * hides this field.
     */
    public static SDKPayListener payListener;

    public static void payWithSku(final Activity activity, final String realProductId, final String uuId, final String uuServerId, final String uuRoleId,
                                  final String productName, final String productDesc, final String strOption) {
        queryPriceAndPay(activity, realProductId, uuId, uuServerId, uuRoleId, productName, productDesc, strOption);
    }


    /**
     * Looks up the store price for one product and reports a pre-order with it; it does not start
     * a payment.
     */
    public static void queryPriceAndPay(final Activity activity, final String realProductId, final String uuId, final String uuServerId, final String uuRoleId,
                                        final String productName, final String productDesc, final String strOption) {
        List<String> skuList = new ArrayList<>();
        skuList.add(realProductId);
        QuickGameManager.getInstance().queryGoogleSku(skuList, new QueryGoogleSkuListener() {
            @Override
            public void onResult(List<SkuDetails> skuDetailsList) {
                // If no sku comes back, the product description stays as the amount and the
                // currency stays "USD".
                String payAmount = productDesc;
                String currencyCode = "USD";
                for (SkuDetails skuDetails : skuDetailsList) {
                    currencyCode = skuDetails.getPriceCurrencyCode();
                    SDKUtils.SDKLog("queryGoogleSku getPriceCurrencyCode:" + skuDetails.getPriceCurrencyCode());
                    DecimalFormat df = new DecimalFormat("#.00");
                    // Converts micros to units with the pattern "#.00": 4990000 gives "4.99" and
                    // 500000 gives ".50". With several skus, the last one wins.
                    payAmount = df.format(skuDetails.getOriginalPriceAmountMicros() / 1000000.0D);
                    SDKUtils.SDKLog("queryGoogleSku payAmount:" + payAmount);
                }
                ServerReporter.getInstance().collectPreOrder(activity, uuId, uuRoleId, uuServerId, realProductId, productName, productDesc, payAmount, currencyCode, strOption);
            }
        });
    }

    /**
     * Entry point for a game purchase; each outcome reaches the supplied listener.
     */
    public static void startPay(final Activity activity, final String uuRoleId, final String uuRoleName, final String level, final String uuServerName, final String uuVipLevel, final String uid, final String area, final String uuServerId, final String productId, final String strOption, final String productDesc, final String price, final String gameId, final String productName, final String payWay, final SDKPayListener payListener) {

        OtherOperation.payListener = payListener;
        try {
            // Kept in its own try, so a GameReporter failure does not stop the order request.
            GameReporter.getInstance().prePay(activity, productId, productDesc, strOption);
        } catch (Exception e) {
            e.printStackTrace();
        }

        DataCollect.trackCustomEvent(activity, "sdk_prepay", "");

        // The order request and all the callbacks nested in it are started from the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FTSDKUtils.logDebug("sdkImplement sdk pay");
                SDKRequest.requestPayOrder(activity, uid, uuServerId, productId, productName, productDesc, strOption, new SDKPayListener() {
                    @Override
                    public void payCancel() {
                        FTSDKUtils.logDebug("payCancel");
                        payListener.payCancel();
                    }

                    @Override
                    public void payFail(String message) {
                        FTSDKUtils.logDebug("payFail:" + message);
                        if (payListener != null) {
                            payListener.payFail(FTSDKUtils.buildPayResultJson(-1, "fail", "", ""));
                        }
                    }

                    @Override
                    public void paySuccess(String result) {

                        String orderId = "";
                        try {
                            // The server result must contain productId, orderId and amount. If one
                            // is missing, getString throws and orderId stays empty, so the check
                            // below reports failure.
                            JSONObject jsonobj = new JSONObject(result);
                            setProductId(jsonobj.getString("productId"));
                            orderId = jsonobj.getString("orderId");
                            setAmount(jsonobj.getString("amount"));
                            // Maps the game's product id to the store id, so a later store result
                            // can be turned back into the game's id.
                            FTSDKUtils.saveProductMapping(activity.getApplicationContext(), productId, getProductId());
                            String realProductId = getProductId();
                            // Reports the priced pre-order asynchronously while the store payment
                            // below goes ahead.
                            payWithSku(activity, realProductId, uid, uuServerId, uuRoleId, productName, productDesc, strOption);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(getProductId())) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("resultCode", -1);
                                jsonObject.put("message", "fail");
                                payListener.payFail(jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        FTSDKUtils.logDebug("realProductId:" + getProductId());
                        FTSDKUtils.logDebug("orderId:" + orderId);


                        String currency = FTSDKUtils.getMetaData(activity, "UUCurrency");
                        QGOrderInfo qgOrderInfo = new QGOrderInfo();
                        qgOrderInfo.setOrderSubject(productName);//商品名称
                        qgOrderInfo.setProductOrderId(orderId);//商品订单号
                        qgOrderInfo.setExtrasParams(strOption);//自定义的信息
                        qgOrderInfo.setGoodsId(getProductId());//设置商品ID [productID]
                        qgOrderInfo.setAmount(Double.valueOf(getAmount()));//amount
                        qgOrderInfo.setSuggestCurrency(currency);
                        // A product id containing "subscribe" marks the order as a subscription
                        // ("subs"); other ids keep QuickGameManager's default type.
                        if (getProductId().contains("subscribe")) {
                            qgOrderInfo.setSkuType("subs");
                        }
                        QGRoleInfo roleInfo = new QGRoleInfo();
                        roleInfo.setRoleId(uuRoleId);
                        roleInfo.setRoleName(uuRoleName);
                        roleInfo.setRoleLevel(level);
                        roleInfo.setServerName(uuServerName);
                        roleInfo.setVipLevel(uuVipLevel);
                        QuickGameManager.getInstance().pay(activity, qgOrderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
                            @Override
                            public void onPaySuccess(String orderId, String outOrderId, String payProductId, String token) {
                                // Turns the store product id back into the game's id, so the
                                // listener's JSON carries the id the game knows.
                                final String realProductId = FTSDKUtils.getGameProductId(activity, payProductId);
                                FTSDKUtils.saveOrderHistory(activity.getApplicationContext(), uid, payProductId, token);
                                if (payListener != null) {
                                    payListener.paySuccess(FTSDKUtils.buildPayResultJson(1, "success", realProductId, token));
                                }

                                try {
                                    JSONObject transForm = new JSONObject();
                                    // Here productId is the game's id and amount the server
                                    // amount, so event extras mix the two id spaces.
                                    transForm.put("productId", productId);
                                    transForm.put("uid", uid);
                                    transForm.put("serverId", uuServerId);
                                    transForm.put("roleId", uuRoleId);
                                    transForm.put("amount", getAmount());
                                    FTSDKUtils.recordPurchase(activity, transForm.toString());
                                    if (getProductId().contains("subscribe")) {
                                        DataCollect.trackCustomEvent(activity, "subscribe_purchase", transForm.toString());
                                    }

                                    // A substring test on the metadata text decides whether this
                                    // product gets its own event named after its id.
                                    if (FTSDKUtils.getMetaData(activity, "ProductIdCollect").contains(productId)) {
                                        DataCollect.trackCustomEvent(activity, productId, transForm.toString());
                                    }

                                    if (FTSDKUtils.getMetaData(activity, "ProductMonthCollect").contains(productId)) {
                                        DataCollect.trackCustomEvent(activity, "monthly_card_recharge", transForm.toString());
                                    }


                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", getProductId());
                                    bundle.putString("uid", uid);
                                    bundle.putString("roleId", uuRoleId);
                                    bundle.putString("roleLevel", level);
                                    FacebookEvents.INSTANCE.logPurchase(activity, getAmount(), bundle);

                                    JSONObject object = new JSONObject();
                                    object.put("amount", getAmount());
                                    object.put("productId", getProductId());
                                    // The store product id goes into pay_success, unlike the game
                                    // id used in the events above.
                                    DataCollect.trackCustomEvent(activity, "pay_success", object.toString());
                                    // orderId here is the callback's parameter, which hides the
                                    // server order id captured earlier.
                                    ServerReporter.getInstance().collectOrder(activity, uid, uuRoleId, uuServerId, productId, productName, getAmount(), strOption, orderId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onPayFailed(String orderId, String outOrderId, String productId) {
                                if (payListener != null) {
                                    payListener.payFail(FTSDKUtils.buildPayResultJson(-1, "fail", "", ""));
                                }
                            }

                            @Override
                            public void onPayCancel(String orderId, String outOrderId, String productId) {
                                if (payListener != null) {
                                    payListener.payCancel();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
