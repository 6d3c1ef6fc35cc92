/*
 * Wraps the Play Billing product API as separate callback-driven steps. checkSupport chooses this
 * path, and startPurchaseFlow caches a product's details in a map keyed by product id. createOrder
 * launches the purchase from that cache, acknowledgePurchase consumes or acknowledges after
 * delivery, and OrderChecker replays undelivered in-app purchases. startPurchaseFlow must succeed
 * for a product before createOrder is called for it. A purchase is tied to its back-end order by
 * the order number placed in its profile id.
 */
package com.rallevia.android.sdk.localorder

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.rallevia.android.sdk.QuickGameSdkImpl
import com.rallevia.android.sdk.api.QGHttpUtils
import com.rallevia.android.sdk.localorder.presenter.GooglePayPresenter

/**
 * Google Play billing through the product API (GoogleBillingV5Activity and the order check). Each
 * call connects its own client and ends the connection once it has its answer; answers come on
 * the main thread.
 */
object GoogleBillingHelper {
    private const val TAG = "QGGoogleBillingHelper"

    /** The products startPurchaseFlow found, for createOrder to buy. */
    private val productDetails = HashMap<String, ProductDetails>()

    /**
     * How createOrder reports its outcome: the purchase, the store's error text, or a cancel by
     * the user.
     */
    interface OrderListener {
        fun onPurchaseSuccess(purchase: Purchase)
        fun onOrderError(error: String)
        fun onOrderCancel()
    }

    /** Connects a new client and hands it to block, or null with the store's message. */
    internal fun connect(
        context: Context,
        updated: PurchasesUpdatedListener = PurchasesUpdatedListener { result, _ -> Log.d(TAG, "purchases updated ${result.responseCode}") },
        block: (BillingClient?, String) -> Unit
    ) {
        // Each call builds its own client with its own purchases listener, which lets createOrder
        // pass the one that receives its flow's result; the default listener only logs.
        val client = BillingClient.newBuilder(context).setListener(updated).enablePendingPurchases().build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // On failure the client is ended here, so block never ends a null client; on
                // success, block owns the client and must end it.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    block(client, "")
                } else {
                    client.endConnection()
                    block(null, billingResult.debugMessage)
                }
            }

            // A disconnect is only logged, and nothing reconnects.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "billing disconnected")
            }
        })
    }

    /**
     * true maps to INAPP and false to SUBS.
     */
    private fun productType(inApp: Boolean) = if (inApp) BillingClient.ProductType.INAPP else BillingClient.ProductType.SUBS

    /** The purchases the user owns of in-app products (inApp) or subscriptions. */
    fun queryPurchases(context: Context, inApp: Boolean, callback: (Boolean, List<Purchase>, String) -> Unit) {
        connect(context) { client, error ->
            if (client == null) {
                callback(false, emptyList(), error)
                return@connect
            }
            val params = QueryPurchasesParams.newBuilder().setProductType(productType(inApp)).build()
            client.queryPurchasesAsync(params) { result, purchases ->
                client.endConnection()
                // The connection is ended before reporting; success means an OK code, and the list
                // is passed on whatever the code.
                callback(result.responseCode == BillingClient.BillingResponseCode.OK, purchases, result.debugMessage)
            }
        }
    }

    /** Whether the store answers the product API; false sends the payment to the SKU API (V4). */
    fun checkSupport(context: Context, callback: (Boolean) -> Unit) {
        // A failed connection counts as unsupported, and its error text is dropped.
        connect(context) { client, _ ->
            val supported = client != null && client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                .responseCode == BillingClient.BillingResponseCode.OK
            client?.endConnection()
            callback(supported)
        }
    }

    /** Finds the product in the store, ready for createOrder. */
    fun startPurchaseFlow(activity: Activity, productId: String, inApp: Boolean, callback: (Boolean, ProductDetails?, String) -> Unit) {
        connect(activity) { client, error ->
            if (client == null) {
                callback(false, null, error)
                return@connect
            }
            val product = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(productType(inApp)).build()
            val params = QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
            client.queryProductDetailsAsync(params) { result, detailsList ->
                client.endConnection()
                // Picks the detail whose id matches rather than the first returned, and caches it
                // only on an OK answer, so a failed query leaves any earlier cached entry in
                // place.
                val details = detailsList.firstOrNull { it.productId == productId }
                if (result.responseCode == BillingClient.BillingResponseCode.OK && details != null) {
                    productDetails[productId] = details
                    callback(true, details, "")
                } else {
                    callback(false, null, "query product failed, check $productId in google play ${result.debugMessage}")
                }
            }
        }
    }

    /**
     * Opens the store's purchase for the product startPurchaseFlow found. The purchase carries the
     * user (account id) and the back end's order number (profile id).
     */
    fun createOrder(activity: Activity, productId: String, uid: String, qkOrderNo: String, listener: OrderListener) {
        // Reads only the cache filled by startPurchaseFlow; an uncached product fails at once,
        // before any connection is made.
        val details = productDetails[productId]
        if (details == null) {
            listener.onOrderError("no product details for $productId")
            return
        }
        // The listener is built before a client exists, so it reads the client through this
        // variable, which is set once the connection is up.
        var flowClient: BillingClient? = null
        val updated = PurchasesUpdatedListener { result, purchases ->
            flowClient?.endConnection()
            // Only the first purchase of an update is reported; an OK code with no purchase goes
            // to onOrderError with the store's text.
            val purchase = purchases?.firstOrNull()
            when {
                result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null -> listener.onPurchaseSuccess(purchase)
                result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> listener.onOrderCancel()
                else -> listener.onOrderError(result.debugMessage)
            }
        }
        connect(activity, updated) { client, error ->
            if (client == null) {
                listener.onOrderError(error)
                return@connect
            }
            flowClient = client
            val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
            // For a subscription the first offer's token is used; in-app products have no offers,
            // so none is set.
            details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
            // The uid goes in the account id and the back-end order number in the profile id,
            // which OrderChecker reads back to find the stored order.
            val flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams.build()))
                .setObfuscatedAccountId(uid)
                .setObfuscatedProfileId(qkOrderNo)
                .build()
            val launched = client.launchBillingFlow(activity, flowParams)
            // A flow that fails to open is reported here; once it opens, the result arrives at
            // updated instead, which ends the client.
            if (launched.responseCode != BillingClient.BillingResponseCode.OK) {
                client.endConnection()
                listener.onOrderError(launched.debugMessage)
            }
        }
    }

    /**
     * Acknowledges a delivered purchase; with consume (an in-app product) it is consumed instead,
     * which also acknowledges it, so that the product can be bought again.
     */
    fun acknowledgePurchase(context: Context, purchase: Purchase, consume: Boolean = false, callback: (Boolean, String) -> Unit) {
        connect(context) { client, error ->
            if (client == null) {
                callback(false, error)
                return@connect
            }
            // Both branches share this completion, which ends the client before reporting; success
            // means an OK code.
            val done = { result: BillingResult ->
                client.endConnection()
                callback(result.responseCode == BillingClient.BillingResponseCode.OK, result.debugMessage)
            }
            if (consume) {
                // OrderChecker passes consume as true, since it handles only in-app purchases.
                client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ -> done(result) }
            } else {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result -> done(result) }
            }
        }
    }

    /** The back end refused the purchase with this error id. */
    fun reportVerifyError(activity: Activity, purchase: Purchase, errorId: Int) {
        // Only logs the refusal with the order id, product ids and error id; nothing is sent or
        // changed.
        Log.w(TAG, "purchase ${purchase.orderId} of ${purchase.products} refused by the back end: error $errorId")
    }

    /**
     * Re-checks the purchases the user owns but that were not delivered: each one whose order is
     * still stored (PayManager) is verified with the back end and consumed, and the game hears
     * of it through the callback set by setPaymentCallback.
     */
    object OrderChecker {
        fun checkOrders(context: Context) {
            // Queries only in-app purchases, so subscriptions are not re-checked here.
            queryPurchases(context, true) { success, purchases, errorMsg ->
                if (!success) {
                    Log.w(TAG, "check orders: $errorMsg")
                    return@queryPurchases
                }
                for (purchase in purchases) {
                    val qkOrderNo = purchase.accountIdentifiers?.obfuscatedProfileId
                    // For example, a purchase that is PURCHASED, not acknowledged and has profile
                    // id "Q1" goes on; the same purchase already acknowledged, or still pending,
                    // is skipped.
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged || qkOrderNo.isNullOrEmpty()) {
                        continue
                    }
                    // A purchase whose order is no longer stored is skipped, so orders removed
                    // after delivery are not replayed.
                    val orderInfo = PayManager.getInstance().getLocalOrderInfo(qkOrderNo) ?: continue
                    // Verification blocks on the network, so each purchase gets its own background
                    // thread, and several purchases are verified at the same time.
                    Thread {
                        // The order's stored Google price and currency go to the back end with the
                        // purchase.
                        val result = GooglePayPresenter.verify(context, qkOrderNo, purchase, "SIGNATURE-V3",
                            orderInfo.googlePrice, orderInfo.googleCurrency)
                        // A false or missing result leaves the purchase unconsumed and its order
                        // stored, so the next check finds it again.
                        if (!result.optBoolean("result")) {
                            Log.w(TAG, "order $qkOrderNo not verified: ${QGHttpUtils.getErrorMsg(result)}")
                            return@Thread
                        }
                        // Consumed only after the back end confirms the purchase.
                        acknowledgePurchase(context, purchase, true) { acknowledged, error ->
                            if (!acknowledged) {
                                Log.w(TAG, "order $qkOrderNo not acknowledged: $error")
                                return@acknowledgePurchase
                            }
                            // The order is removed and the game told only once consumption
                            // succeeds; if consumption fails, both stay for the next check.
                            PayManager.getInstance().removeOrderInfo(qkOrderNo)
                            // With no payment callback set, the delivery still completes without
                            // telling the game.
                            QuickGameSdkImpl.getInstance().paymentCallback?.onPaySuccess(
                                orderInfo.productOrderId, qkOrderNo, orderInfo.goodsId, orderInfo.extrasParams
                            )
                        }
                    }.start()
                }
            }
        }
    }
}
