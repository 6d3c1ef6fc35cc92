/*
 * Drives one Google Play purchase for the order and role held by the pay manager. It first checks
 * for an owned purchase of the same product. If none is found, it looks up the product's price,
 * asks the presenter to create a server order, opens the billing flow, has the presenter verify
 * the purchase, then consumes or acknowledges it. The presenter answers through the PayView
 * callbacks, which carry the chain forward while orderInfo, roleInfo, pubKey, signature and the
 * mode flags are shared across steps. Most exits go through finishActivity, which saves order
 * state, and most error exits use finishWithError so the pay listener hears of the failure.
 */
package com.rallevia.android.sdk.pay.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.rallevia.android.sdk.QuickGameSdkImpl as QuickGameSDKImpl
import com.rallevia.android.sdk.R
import com.rallevia.android.sdk.api.QGHttpUtils
import com.rallevia.android.sdk.bean.QGOrderInfo
import com.rallevia.android.sdk.bean.QGRoleInfo
import com.rallevia.android.sdk.tracking.AdjustTracker
import com.rallevia.android.sdk.device.ValidationUtils
import com.rallevia.android.sdk.localorder.GooglePlayBilling
import com.rallevia.android.sdk.localorder.LocalOrderStore
import com.rallevia.android.sdk.localorder.PayManager as OrderManager
import com.rallevia.android.sdk.presenter.PayPresenter
import com.rallevia.android.sdk.mvp.BaseMvpActivity
import com.rallevia.android.sdk.service.UserSession as DataManager
import com.google.gson.Gson
import java.math.BigDecimal
import org.json.JSONObject

class GoogleBillingV4Activity : BaseMvpActivity<PayPresenter>(), PayPresenter.PayView {

    /**
     * Opens the activity from any Activity. If the launch throws, the failure is only logged and
     * shown as a toast, so no pay listener callback fires.
     */
    companion object Launcher {
        fun startActivity(activity: Activity) {
            try {
                activity.startActivity(Intent(activity, GoogleBillingV4Activity::class.java))
            } catch (e: Exception) {
                Log.w("QGBillingV4Activity", e.message.toString())
                ValidationUtils.showResToast(R.string.sdk_pay_error)
            }
        }
    }

    /**
     * Key from the order-creation response, set in onCreateOrderSuccess. When it is non-empty,
     * reportPurchase passes it with the purchase to AdjustTracker.
     */
    private var pubKey = ""
    /**
     * Passed to verifyPurchase. onCreate overrides it first for subscriptions and then for
     * single-player sessions, so single-player wins: a subs order in a single-player session ends
     * with SINGLEPLAYERGAME-V3.
     */
    private var signature = "SIGNATURE-V3"
    private var singlePlayer = false
    /**
     * True unless the order's skuType is subs. It selects which purchases are queried, and whether
     * handlePurchases verifies an owned purchase at once or only when it is unacknowledged.
     */
    private var inAppMode = true
    private var orderInfo: QGOrderInfo? = null
    private var roleInfo: QGRoleInfo? = null
    /**
     * Reads the pending order and role from the pay manager and requires user info before anything
     * else; a missing user ends the activity at once with a failure.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_googleplay)
        orderInfo = OrderManager.getInstance().orderInfo
        roleInfo = OrderManager.getInstance().roleInfo
        val userInfo = DataManager.getInstance().getUserInfo()
        if(userInfo != null){
            singlePlayer = userInfo.productConfig.isSinglePlayer()
        }else {
            finishWithError("please restart game")
            return
        }
        if("subs" == orderInfo?.skuType){
            signature = "SUBSCRIPTIONS-V3"
            inAppMode = false
        }

        if(singlePlayer){
            signature = "SINGLEPLAYERGAME-V3"
        }


        when {
            // Missing order, role or login data fails the payment immediately. orderInfo may be
            // null here, hence the safe call for the order id.
            orderInfo == null || roleInfo == null || DataManager.getInstance().loginInfo == null || DataManager.getInstance().loginInfo.userData == null -> {
                QuickGameSDKImpl.getInstance().getPayListener()
                    ?.onPayFailed(orderInfo?.productOrderId, "", "orderInfo,roleInfo or userinfo is null")
                finish()
            }
            // report test: skip Google Play billing and report success directly
            DataManager.getInstance().getUserInfo()?.productConfig?.isReportEnabled() == true -> {
                Log.d("QGBillingV4Activity","pay report test $orderInfo")
                // No billing call is made on this path. reportPurchase gets a null purchase and,
                // since pubKey is still empty, uses the tracking call without purchase data.
                reportPurchase(null)
                QuickGameSDKImpl.getInstance().getPayListener()?.onPaySuccess(orderInfo!!.productOrderId, orderInfo!!.qkOrderNo, orderInfo!!.goodsId, orderInfo!!.extrasParams)
                finish()
            }
            else -> {
                orderInfo!!.changeType(30)
                hideLoading()

                // Existing purchases are checked first so that an owned but unfinished purchase of
                // this product is completed instead of being bought again.
                GooglePlayBilling.queryPurchases(this, inAppMode, object :
                    GooglePlayBilling.BillingCallback<List<Purchase>?> {
                    override fun onSuccess(purchases: List<Purchase>?) {
                        handlePurchases(purchases)
                    }

                    override fun onError(error: String) {
                        saveOrderError(error)
                        finishWithError(error)
                    }

                })

            }
        }

    }

    /**
     * Looks for a purchased entry whose first sku equals the order's goodsId; other skus of a
     * purchase are not compared. A null or empty list, no match, or a matching subscription that
     * is already acknowledged all fall through to querySkuDetails and a new purchase.
     */
    private fun handlePurchases(purchases: List<Purchase?>?) {
        if(!(purchases == null || purchases.isEmpty())){
            for (purchase in purchases){
                if(orderInfo!!.goodsId == purchase!!.skus[0] && Purchase.PurchaseState.PURCHASED == purchase.purchaseState){
                    var orderInfo1 : QGOrderInfo? = null
                    // Order data for the owned purchase is recovered from the quickOrder
                    // preferences, keyed by the purchase's profile id. A stored value of 10
                    // characters or fewer is not parsed; instead the current order object itself
                    // is reused and its qkOrderNo is overwritten with that id.
                    purchase.accountIdentifiers?.run {
                        if (!TextUtils.isEmpty(obfuscatedProfileId)) {
                            // 若有accountId信息，尝试查询本地save的orderInfo(查询不到便使用本地orderInfo)
                            val orderStr = getSharedPreferences("quickOrder", Context.MODE_PRIVATE).getString(obfuscatedProfileId, "")
                            Log.d("QGBillingV4Activity","OrderStr $orderStr")
                            if (!TextUtils.isEmpty(orderStr) && orderStr != null && orderStr.length > 10) {
                                orderInfo1 = Gson().fromJson(orderStr, QGOrderInfo::class.java)
                            } else {
                                orderInfo1 = orderInfo
                                orderInfo1?.qkOrderNo = obfuscatedProfileId
                            }
                        }
                    }
                    // With local order saving on, the recovered order is written to
                    // LocalOrderStore on a background thread, but only when both its product order
                    // id and its extras are non-empty.
                    if(QuickGameSDKImpl.saveOrderLocally){
                        val orderId = orderInfo1?.productOrderId
                        val extra = orderInfo1?.extrasParams
                        if(!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(extra)){
                            Thread(PurchaseReportTask(orderId!!, extra!!, purchase)).start()
                        }

                    }
                    // An owned in-app purchase is always sent for verification, and the scan ends.
                    // The result arrives in onPurchaseVerified or onVerifyPurchaseFail.
                    if(inAppMode){
                        presenter?.verifyPurchase(orderInfo1!!, purchase, signature, orderInfo1!!.googlePrice, orderInfo1!!.googleCurrency)
                        return
                    }else{
                        purchase.run {
                            // For subscriptions only unacknowledged purchases are handled.
                            // Acknowledged ones are skipped, so the loop goes on.
                            if(!isAcknowledged){
                                // Without a profile id there is no order to verify against. The
                                // purchase is just acknowledged, the SDK callback is told the user
                                // already holds the subscription, and the activity closes with an
                                // error.
                                if(accountIdentifiers == null || TextUtils.isEmpty(accountIdentifiers?.obfuscatedProfileId)){
                                    GooglePlayBilling.acknowledgePurchase(this@GoogleBillingV4Activity, purchase, null)
                                    QuickGameSDKImpl.getInstance().sdkCallback?.onGooglePlaySub(purchase.skus[0], "", purchase.isAutoRenewing, true)
                                    finishWithError("you already had the sku")
                                    return
                                }else{
                                    presenter?.verifyPurchase(orderInfo1!!, purchase, signature, orderInfo1!!.googlePrice, orderInfo1!!.googleCurrency)
                                    return
                                }

                            }
                        }


                    }



                }


            }


        }

        querySkuDetails()

    }


    /**
     * Fetches product details to set the order's Google price and currency before the server order
     * is created. The in-app flag here is true only when skuType equals inapp, while inAppMode is
     * true for any type other than subs.
     */
    private fun querySkuDetails() {
        val goodsId = orderInfo!!.goodsId
        GooglePlayBilling.querySkuDetails(this, goodsId, orderInfo!!.skuType.equals("inapp"),
            object : GooglePlayBilling.BillingCallback<SkuDetails?> {
                override fun onSuccess(skuDetails: SkuDetails?) {
                    skuDetails?.let {
                        if(it.sku != orderInfo!!.goodsId){
                            finishWithError("query sku failed, check ${orderInfo!!.goodsId} in google play")
                        } else {
                            orderInfo!!.googleCurrency = it.priceCurrencyCode
                            // Micros are turned into units with four decimals, rounding half up:
                            // 4990000 micros becomes 4.99.
                            orderInfo!!.googlePrice = BigDecimal(it.priceAmountMicros)
                                .divide(BigDecimal(1000000), 4, BigDecimal.ROUND_HALF_UP).toDouble()
                            // createOrder answers through onCreateOrderSuccess or
                            // onCreateOrderFailed.
                            presenter?.createOrder(orderInfo!!, roleInfo!!)
                        }
                    } ?: finishWithError("query sku failed, check ${orderInfo!!.goodsId} in google play")

                }

                override fun onError(error: String) {
                    saveOrderError(error)
                    finishWithError(error)

                }
            })

    }

    override fun createPresenter(): PayPresenter {
        return PayPresenter(this)
    }


    /**
     * 创建订单成功
     */
    override fun onCreateOrderSuccess(goodsId: String, quickOrderId: String, pubKey: String) {
        // Keeps the server order number and key, saves state and caches the order in the
        // quickOrder preferences, the same store handlePurchases reads, before billing opens.
        Log.d("QGBillingV4Activity","create order success $quickOrderId")
        orderInfo!!.qkOrderNo = quickOrderId
        this.pubKey = pubKey
        saveOrderState()
        saveOrderToPrefs(quickOrderId)
        // The user's uid and the server order number are handed to the billing flow; the callbacks
        // below continue or end the payment.
        GooglePlayBilling.startPurchase(this, goodsId, DataManager.getInstance().loginInfo.userData.uid, quickOrderId, object :
            GooglePlayBilling.OrderCallback {
            override fun onPurchased(purchase: Purchase, orderNum: String) {
                hideLoading()
                // 将QGOrderInfo保存值本地
                saveOrderToPrefs(orderNum)
                // The order is also written to LocalOrderStore off the main thread when local
                // saving is on.
                if(QuickGameSDKImpl.saveOrderLocally){
                    Thread {
                        LocalOrderStore.getInstance().saveOrder(orderInfo!!.productOrderId, orderInfo!!.extrasParams, orderInfo!!.goodsId, DataManager.getInstance().loginInfo.userData.uid)
                    }.start()
                }
                // Single-player sessions report success to tracking and the game right after
                // purchase, before verification runs.
                if(singlePlayer){
                    reportPurchase(purchase)
                    QuickGameSDKImpl.getInstance().callbackOrder(orderInfo)
                    Log.d("QGBillingV4Activity","singlePlay, callback app")
                    QuickGameSDKImpl.getInstance().getPayListener()?.onPaySuccess(orderInfo!!.productOrderId,orderInfo!!.qkOrderNo, orderInfo!!.goodsId, orderInfo!!.extrasParams)
                }
                // Verification still runs for every completed purchase, whether single-player or
                // not.
                presenter?.verifyPurchase(orderInfo, purchase, signature, orderInfo!!.googlePrice, orderInfo!!.googleCurrency)
            }

            override fun onError(message: String) {
                Log.w("QGBillingV4Activity","onPayFailed $message")
                finishWithError(message)
            }

            override fun onCancel() {
                cancelPay()
            }

        })
    }

    /**
     * Stores the current order's string form under the given id in the quickOrder preferences; an
     * empty or null id is ignored. handlePurchases reads these entries back with Gson.
     */
    private fun saveOrderToPrefs(cpOrderId: String?) {
        if(TextUtils.isEmpty(cpOrderId))return
        Log.d("QGBillingV4Activity","save sp orderInfo $orderInfo")
        getSharedPreferences("quickOrder", Context.MODE_PRIVATE).edit().putString(cpOrderId, orderInfo.toString()).apply()

    }

    override fun onCreateOrderFailed(msg: String) {
        saveOrderError(msg)
        Log.w("QGBillingV4Activity","create order failed $msg")
        finishWithError(msg)
    }

    /**
     * Consumable purchases are consumed and all others acknowledged. Both paths then report
     * success for non-single-player sessions and finish, and an error from either call ends with a
     * payment failure.
     */
    override fun onPurchaseVerified(purchase: Purchase, orderInfo: QGOrderInfo?) {
        if(GooglePlayBilling.isConsumable(purchase)){
            GooglePlayBilling.consumePurchase(this@GoogleBillingV4Activity, purchase, object :
                GooglePlayBilling.BillingCallback<Any?> {
                fun handleResult(consumed: Boolean){
                    // In the new-purchase flow single-player success is already reported in
                    // onPurchased, so only other sessions report here.
                    if (!singlePlayer) {
                        reportPurchase(purchase)
                        QuickGameSDKImpl.getInstance().callbackOrder(orderInfo)
                        QuickGameSDKImpl.getInstance().getPayListener()?.onPaySuccess(orderInfo?.productOrderId,orderInfo?.qkOrderNo, orderInfo?.goodsId, orderInfo?.extrasParams)
                    }
                    finishActivity()
                }
                override fun onSuccess(result: Any?) {
                    handleResult(result as Boolean)
                }

                override fun onError(error: String) {
                    finishWithError(error)
                }
            })
        }else{
            GooglePlayBilling.acknowledgePurchase(this@GoogleBillingV4Activity, purchase, object :
                GooglePlayBilling.BillingCallback<Any?> {
                fun handleResult(consumed: Boolean){
                    if (!singlePlayer) {
                        reportPurchase(purchase)
                        QuickGameSDKImpl.getInstance().callbackOrder(orderInfo)
                        QuickGameSDKImpl.getInstance().getPayListener()?.onPaySuccess(orderInfo?.productOrderId,orderInfo?.qkOrderNo, orderInfo?.goodsId, orderInfo?.extrasParams)
                    }
                    finishActivity()
                }
                override fun onSuccess(result: Any?) {
                    handleResult(result as Boolean)
                }

                override fun onError(error: String) {
                    finishWithError(error)
                }
            })
        }
    }

    final override fun onVerifyPurchaseFail(
        purchase: Purchase,
        result: JSONObject
    ) {
        // When the result has an error object, its id goes to handleVerifyError with the purchase.
        // A JSON exception is only logged, so the failure is still saved and reported below.
        try {
            if (result.optJSONObject("error") != null) {
                val errorCodeStr =
                    result.getJSONObject("error").optInt("id")
                GooglePlayBilling
                    .handleVerifyError(this, purchase, errorCodeStr)
            }
        } catch (e: Exception) {
            Log.w(
                "QGBillingV4Activity",
                "onVerifyPurchaseFail exception " + e.message
            )
        }
        val errorMsg = QGHttpUtils.getErrorMsg(result)
        saveOrderError(errorMsg)
        finishWithError(errorMsg)
    }

    /**
     * Reports a cancel to the pay listener and closes; orderInfo must be set by this point.
     */
    fun cancelPay() {
        QuickGameSDKImpl.getInstance().getPayListener()
            ?.onPayCancel(orderInfo!!.productOrderId, orderInfo!!.qkOrderNo, "1")
        finishActivity()
    }

    /**
     * Tells the pay listener about the failure using null-safe order ids, since orderInfo may be
     * missing, then closes through finishActivity.
     */
    private fun finishWithError(errorMsg: String?) {
        Log.d("QGBillingV4Activity", "finishActivityForError: $errorMsg")
        QuickGameSDKImpl.getInstance().getPayListener()
            ?.onPayFailed(orderInfo?.productOrderId, orderInfo?.qkOrderNo, errorMsg)
        finishActivity()
    }

    /**
     * A failure in saveOrderState is printed and swallowed so that the activity always finishes.
     */
    private fun finishActivity() {
        try {
            saveOrderState()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        finish()
    }

    /**
     * Sends the purchase to AdjustTracker, including the purchase and key only when pubKey is set,
     * then reports the purchase token event. Any exception, including one from a missing
     * orderInfo, is printed and ignored so the payment flow continues.
     */
    private fun reportPurchase(purchase: Purchase?) {
        try {
             if(!TextUtils.isEmpty(pubKey)){
                 AdjustTracker.getInstance().trackPurchase(orderInfo!!.amount.toString(), orderInfo!!.productOrderId, orderInfo!!.goodsId, orderInfo!!.orderSubject, orderInfo!!.suggestCurrency, purchase, pubKey)
             } else {
                 AdjustTracker.getInstance().trackPurchase(orderInfo!!.amount.toString(), orderInfo!!.productOrderId, orderInfo!!.goodsId, orderInfo!!.orderSubject, orderInfo!!.suggestCurrency)
             }
            QuickGameSDKImpl.getInstance().trackPurchaseToken("adj_purchase_token", orderInfo!!.productOrderId, orderInfo!!.amount.toString(), orderInfo!!.orderSubject, orderInfo!!.goodsId, orderInfo!!.suggestCurrency)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Saves one order to LocalOrderStore using the purchase's first sku and the current uid.
     * handlePurchases runs it on its own Thread.
     */
    class PurchaseReportTask(val productOrderId: String, val extrasParams: String, val purchase: Purchase): Runnable{
        override fun run() {
            LocalOrderStore.getInstance().saveOrder(productOrderId, extrasParams, purchase.skus[0], DataManager.getInstance().loginInfo.userData.uid)
        }

    }
}
