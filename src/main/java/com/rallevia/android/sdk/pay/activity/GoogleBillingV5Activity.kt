/*
 * Runs a Google Play purchase screen. On creation it picks a pay type for the presenter, then
 * looks for an already purchased matching product before it opens a new billing flow. New
 * purchases start with presenter.startPay. The PayView callbacks here (order created or failed,
 * purchase verified or not) carry the flow on through acknowledgement, pay info upload and the
 * SDK's pay listener. Order data is shared through the PayManager singleton, whose orderInfo is
 * read and updated at each step rather than passed along. The failure, cancel and success paths
 * all end in finishWithCleanup.
 */
package com.rallevia.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.Purchase
import com.rallevia.android.sdk.QuickGameSdkImpl as QuickGameSDKImpl
import com.rallevia.android.sdk.R
import com.rallevia.android.sdk.account.bindemail.WaitingDialog
import com.rallevia.android.sdk.api.QGHttpUtils
import com.rallevia.android.sdk.tracking.PurchaseReporter
import com.rallevia.android.sdk.localorder.GoogleBillingHelper
import com.rallevia.android.sdk.localorder.LocalOrderStore
import com.rallevia.android.sdk.localorder.PayManager
import com.rallevia.android.sdk.localorder.presenter.GooglePayPresenter
import com.rallevia.android.sdk.mvp.BaseMvpActivity
import com.rallevia.android.sdk.service.UserSession as DataManager
import org.json.JSONObject

/**
 * Runs one Google Play billing payment for the order held in PayManager and reports exactly one
 * outcome to payListener before finishing.
 */
class GoogleBillingV5Activity : BaseMvpActivity<GooglePayPresenter>(), GooglePayPresenter.PayView, WaitingDialog.WaitingBackListener {
    
    /**
     * True for one-time products and false when the order's skuType is "subs"; it selects which
     * purchases are queried and acknowledged, and which branch processPurchase takes.
     */
    private var inAppPurchase = true
    /**
     * Cleared in onCreateOrderSuccess once the Google Play order has been created, so that backing
     * out of the waiting dialog no longer reports a cancel after that point.
     */
    private var cancelable = true
    
    companion object {
        const val TAG = "QGGoogleBillingV5Act"
        
        /**
         * Starts the activity without extras; everything is read from PayManager and the user
         * session, so the order must be stored there before this is called.
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, GoogleBillingV5Activity::class.java)
            activity.startActivity(intent)
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContentView(R.layout.qg_activity_main)
        
        hideLoading()
        
        PayManager.getInstance().orderInfo.changeType(30)
        
        // Any skuType other than "subs", null included, is treated as an in-app product.
        inAppPurchase = PayManager.getInstance().orderInfo.skuType != "subs"
        
        if (inAppPurchase) {
            presenter?.setPayType("SIGNATURE-V3")
        } else {
            presenter?.setPayType("SUBSCRIPTIONS-V3")
        }
        
        // A single-player configuration overrides the pay type chosen above, for subscriptions as
        // well.
        val productConfig = DataManager.getInstance().userInfo.productConfig
        if (productConfig.isSinglePlayer()) {
            presenter?.setPayType("SINGLEPLAYERGAME-V3")
        }
        
        // Before buying, looks for an existing purchase of the same goodsId that is already
        // PURCHASED, such as one paid earlier but never delivered. Only the first match is
        // processed; if none matches, a new billing flow starts, and a failed query reports the
        // failure.
        GoogleBillingHelper.queryPurchases(this, inAppPurchase) { success, purchases, errorMsg ->
            if (success) {
                var isFound = false
                for (purchase in purchases) {
                    val purchaseSku = purchase.products[0]
                    if (purchaseSku == PayManager.getInstance().orderInfo.goodsId) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            processPurchase(purchase)
                            isFound = true
                            break
                        }
                    }
                }
                if (!isFound) {
                    startBillingFlow()
                }
            } else {
                reportPayFailed(errorMsg)
            }
        }
    }
    
    private fun startBillingFlow() {
        // Without product detail support, GoogleBillingV4Activity takes over the order, and this
        // activity finishes without reporting a result itself.
        GoogleBillingHelper.checkSupport(this) { isSupport ->
            if (!isSupport) {
                Log.w(TAG, "not support ProductDetail")
                GoogleBillingV4Activity.startActivity(this)
                finishWithCleanup()
                return@checkSupport
            }
            
            val goodsId = PayManager.getInstance().orderInfo.goodsId
            // On success the presenter starts the payment with the current order and its extras;
            // failures are shown and reported inside runOnUiThread.
            GoogleBillingHelper.startPurchaseFlow(this, goodsId, inAppPurchase) { success, productDetails, errorMsg ->
                if (success) {
                    presenter?.startPay(PayManager.getInstance().orderInfo, PayManager.getInstance().orderExtras)
                } else {
                    runOnUiThread {
                        showMessage(errorMsg)
                        reportPayFailed(errorMsg)
                    }
                }
            }
        }
    }
    
    override fun createPresenter(): GooglePayPresenter {
        return GooglePayPresenter(this)
    }
    
    /**
     * The order state is saved before finishing; any exception from the save is only printed, so
     * the activity still finishes.
     */
    private fun finishWithCleanup() {
        try {
            saveOrderState()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }
    
    /**
     * Reports the failure with productOrderId and qkOrderNo from PayManager's current order, then
     * finishes.
     */
    private fun reportPayFailed(msg: String) {
        Log.d(TAG, "finishActivityForError: $msg")
        QuickGameSDKImpl.getInstance().payListener.onPayFailed(
            PayManager.getInstance().orderInfo.productOrderId,
            PayManager.getInstance().orderInfo.qkOrderNo,
            msg
        )
        finishWithCleanup()
    }
    
    private fun handlePurchase(purchase: Purchase) {
        val obfuscatedProfileId = purchase.accountIdentifiers?.obfuscatedProfileId
        if (obfuscatedProfileId == null) {
            reportPayFailed("purchase obfuscatedProfileId is null")
            return
        }
        
        PayManager.getInstance().setCurrentOrderId(obfuscatedProfileId)
        
        // ReportCurrentOrderTask reads PayManager's orderInfo on its own thread when it runs, not
        // at this point.
        if (QuickGameSDKImpl.saveOrderLocally) {
            Thread(ReportCurrentOrderTask).start()
        }
        
        // Without a presenter the purchase cannot be verified, so the payment fails
        presenter?.verifyPurchase(purchase) ?: reportPayFailed("purchase obfuscatedProfileId is null")
    }
    
    private fun processPurchase(purchase: Purchase) {
        val obfuscatedProfileId = purchase.accountIdentifiers?.obfuscatedProfileId
        if (!obfuscatedProfileId.isNullOrEmpty()) {
            val orderInfo = PayManager.getInstance().getLocalOrderInfo(obfuscatedProfileId)
            if (orderInfo != null) {
                PayManager.getInstance().saveOrderInfo(orderInfo)
                
                if (QuickGameSDKImpl.saveOrderLocally) {
                    val productOrderId = orderInfo.productOrderId
                    val extrasParams = orderInfo.extrasParams
                    // The local store save needs both productOrderId and extrasParams to be
                    // non-empty, and the write runs on a background thread.
                    if (!TextUtils.isEmpty(productOrderId) && !TextUtils.isEmpty(extrasParams)) {
                        Thread {
                            LocalOrderStore.getInstance().saveOrder(
                                productOrderId,
                                extrasParams,
                                purchase.skus[0],
                                DataManager.getInstance().loginInfo.userData.uid
                            )
                        }.start()
                    }
                }
            }
        }
        
        // In-app purchases are always sent for verification. An unacknowledged subscription
        // without a profile id is acknowledged and reported through onGooglePlaySub, and the
        // payment fails as already owned; one with an id is verified. An acknowledged subscription
        // starts a new billing flow.
        if (inAppPurchase) {
            presenter?.verifyPurchase(purchase)
        } else if (!purchase.isAcknowledged) {
            if (purchase.accountIdentifiers?.obfuscatedProfileId.isNullOrEmpty()) {
                GoogleBillingHelper.acknowledgePurchase(this, purchase) { success, errorMsg ->
                    QuickGameSDKImpl.getInstance().sdkCallback.onGooglePlaySub(
                        purchase.products[0],
                        purchase.accountIdentifiers!!.obfuscatedProfileId,
                        purchase.isAutoRenewing,
                        success
                    )
                }
                // This runs right away and does not wait for the acknowledge callback above.
                reportPayFailed("you already had the sku")
            } else {
                presenter?.verifyPurchase(purchase)
            }
        } else {
            startBillingFlow()
        }
    }
    
    /**
     * Stores quickOrderId as qkOrderNo, saves the state and makes it the current order id, then
     * opens the Google Play purchase for goodsId. The listener routes the purchase, an error or a
     * cancel to the matching handler.
     */
    override fun onCreateOrderSuccess(goodsId: String, quickOrderId: String) {
        PayManager.getInstance().orderInfo.qkOrderNo = quickOrderId
        
        saveOrderState()
        
        PayManager.getInstance().setCurrentOrderId(quickOrderId)
        
        GoogleBillingHelper.createOrder(
            this,
            goodsId,
            DataManager.getInstance().loginInfo.userData?.uid ?: "",
            quickOrderId,
            object : GoogleBillingHelper.OrderListener {
                override fun onPurchaseSuccess(purchase: Purchase) {
                    hideLoading()
                    handlePurchase(purchase)
                }
                
                override fun onOrderError(error: String) {
                    reportPayFailed(error)
                }
                
                override fun onOrderCancel() {
                    cancelPay()
                }
            }
        )
        
        // From here on, onWaitingBack no longer cancels the payment.
        cancelable = false
    }
    
    override fun onCreateOrderFailed(msg: String) {
        showMessage(msg)
        Log.w(TAG, "create order failed $msg")
        reportPayFailed(msg)
    }
    
    /**
     * Acknowledges a verified purchase. Single-player games count as paid even when
     * acknowledgement fails, while other games need it to succeed. On success, pay info is
     * uploaded, PaySuccessTask runs on the UI thread and the activity finishes.
     */
    override fun onPurchase(purchase: Purchase) {
        GoogleBillingHelper.acknowledgePurchase(this, purchase, inAppPurchase) { success, errorMsg ->
            val productConfig = DataManager.getInstance().userInfo.productConfig
            if (productConfig.isSinglePlayer()) {
                uploadPayInfo(purchase)
                Log.d(TAG, "singlePlay, callback app")
                runOnUiThread(PaySuccessTask)
                finishWithCleanup()
            } else if (success) {
                uploadPayInfo(purchase)
                runOnUiThread(PaySuccessTask)
                finishWithCleanup()
            } else {
                reportPayFailed(errorMsg)
            }
        }
    }
    
    override fun onVerifyPurchaseFail(purchase: Purchase, error: JSONObject) {
        try {
            // A positive id under the "error" object is reported for this purchase; a missing
            // "error" object throws, is only logged, and the failure is still reported below.
            val errorId = error.getJSONObject("error").optInt("id")
            if (errorId > 0) {
                GoogleBillingHelper.reportVerifyError(this, purchase, errorId)
            }
        } catch (e: Exception) {
            Log.w(TAG, "onVerifyPurchaseFail getErrorId exception ${e.message}")
        }
        
        val errorMsg = QGHttpUtils.getErrorMsg(error)
        showMessage(errorMsg)
        Log.w(TAG, "verify purchase failed $errorMsg")
        
        reportPayFailed(errorMsg)
    }
    
    private fun cancelPay() {
        val sdk = QuickGameSDKImpl.getInstance()
        sdk.payListener.onPayCancel(
            PayManager.getInstance().orderInfo.productOrderId,
            PayManager.getInstance().orderInfo.qkOrderNo,
            "cancel"
        )
        finishWithCleanup()
    }
    
    private fun uploadPayInfo(purchase: Purchase) {
        Log.d(TAG, "uploadPayInfo")
        val obfuscatedProfileId = purchase.accountIdentifiers?.obfuscatedProfileId
        if (!obfuscatedProfileId.isNullOrEmpty()) {
            try {
                val orderInfo = PayManager.getInstance().orderInfo
                val localOrderInfo = if (orderInfo.qkOrderNo == obfuscatedProfileId) {
                    orderInfo
                } else {
                    PayManager.getInstance().getLocalOrderInfo(obfuscatedProfileId)
                }
                
                val productOrderId = localOrderInfo?.productOrderId ?: orderInfo.productOrderId
                PurchaseReporter.reportPurchase(
                    orderInfo.amount.toString(),
                    productOrderId,
                    orderInfo.goodsId,
                    orderInfo.orderSubject,
                    orderInfo.suggestCurrency,
                    purchase
                )
            } catch (e: Exception) {
                Log.e(TAG, "uploadPayInfo exception: ${e.message}")
            } finally {
                PayManager.getInstance().removeOrderInfo(obfuscatedProfileId)
                Log.d(TAG, "remove sp orderInfo $obfuscatedProfileId")
            }
        }
    }
    
    /**
     * Back from the waiting dialog cancels the payment only while cancelable is still true.
     */
    override fun onWaitingBack() {
        if (cancelable) {
            cancelPay()
        }
    }
}
