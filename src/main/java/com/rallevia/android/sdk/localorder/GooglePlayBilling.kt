package com.rallevia.android.sdk.localorder

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Google Play billing through the SKU API (GoogleBillingV4Activity). Each call connects its own
 * client and ends the connection once it has its answer; answers come on the main thread.
 */
object GooglePlayBilling {
    /**
     * The tag under which this object logs.
     */
    private const val TAG = "QGGooglePlayBilling"

    /** The products querySkuDetails found, for startPurchase to buy. */
    private val skuDetails = HashMap<String, SkuDetails>()

    /** Products seen as subscriptions, which are acknowledged rather than consumed. */
    private val subscriptions = HashSet<String>()

    interface BillingCallback<T> {
        fun onSuccess(result: T)
        fun onError(error: String)
    }

    interface OrderCallback {
        fun onPurchased(purchase: Purchase, orderNum: String)
        fun onError(message: String)
        fun onCancel()
    }

    /**
     * true maps to INAPP and false to SUBS. The same flag decides whether a product found by
     * querySkuDetails is recorded as a subscription.
     */
    private fun skuType(inApp: Boolean) = if (inApp) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS

    fun queryPurchases(activity: Activity, inApp: Boolean, callback: BillingCallback<List<Purchase>?>) {
        GoogleBillingHelper.queryPurchases(activity, inApp) { success, purchases, errorMsg ->
            if (!success) {
                callback.onError(errorMsg)
                return@queryPurchases
            }
            // Only subscription queries record their products. An in-app query adds nothing, so
            // isConsumable depends on which queries have already run in this process.
            if (!inApp) {
                purchases.forEach { subscriptions.addAll(it.products) }
            }
            callback.onSuccess(purchases)
        }
    }

    /** The product's details, or null when the store does not sell it as that type. */
    fun querySkuDetails(activity: Activity, sku: String, isInapp: Boolean, callback: BillingCallback<SkuDetails?>) {
        GoogleBillingHelper.connect(activity) { client, error ->
            if (client == null) {
                callback.onError(error)
                return@connect
            }
            val params = SkuDetailsParams.newBuilder().setSkusList(listOf(sku)).setType(skuType(isInapp)).build()
            client.querySkuDetailsAsync(params) { result, detailsList ->
                client.endConnection()
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    callback.onError(result.debugMessage)
                    return@querySkuDetailsAsync
                }
                // The store may return other products or none. Only an exact match is kept, and no
                // match gives onSuccess(null), not onError.
                val details = detailsList?.firstOrNull { it.sku == sku }
                if (details != null) {
                    skuDetails[sku] = details
                    if (!isInapp) {
                        subscriptions.add(sku)
                    }
                }
                callback.onSuccess(details)
            }
        }
    }

    /**
     * Opens the store's purchase for the product querySkuDetails found. The purchase carries the
     * user (account id) and the back end's order number (profile id), which comes back as orderNum.
     */
    fun startPurchase(activity: Activity, sku: String, uid: String, qkOrderNo: String, callback: OrderCallback) {
        val details = skuDetails[sku]
        if (details == null) {
            callback.onError("no sku details for $sku")
            return
        }
        // Set only once connect hands back a client. The listener has to exist before that because
        // connect takes it, and it reads this later to end the connection.
        var flowClient: BillingClient? = null
        val updated = PurchasesUpdatedListener { result, purchases ->
            flowClient?.endConnection()
            val purchase = purchases?.firstOrNull()
            when {
                result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null ->
                    callback.onPurchased(purchase, purchase.accountIdentifiers?.obfuscatedProfileId ?: qkOrderNo)
                result.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> callback.onCancel()
                else -> callback.onError(result.debugMessage)
            }
        }
        GoogleBillingHelper.connect(activity, updated) { client, error ->
            if (client == null) {
                callback.onError(error)
                return@connect
            }
            flowClient = client
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(uid)
                .setObfuscatedProfileId(qkOrderNo)
                .build()
            val launched = client.launchBillingFlow(activity, flowParams)
            // A flow that fails to open is reported as an error, and its connection is ended here.
            if (launched.responseCode != BillingClient.BillingResponseCode.OK) {
                client.endConnection()
                callback.onError(launched.debugMessage)
            }
        }
    }

    /** In-app products are consumed, so that they can be bought again; subscriptions are not. */
    fun isConsumable(purchase: Purchase): Boolean {
        // Only products recorded by querySkuDetails or queryPurchases in this process count as
        // subscriptions. Any other product is consumable, and so is a purchase with no products.
        return purchase.products.none { it in subscriptions }
    }

    /**
     * The callback may be null; the result is then dropped.
     */
    fun consumePurchase(activity: Activity, purchase: Purchase, callback: BillingCallback<Any?>?) {
        GoogleBillingHelper.acknowledgePurchase(activity, purchase, true) { success, errorMsg ->
            if (success) {
                callback?.onSuccess(true)
            } else {
                callback?.onError(errorMsg)
            }
        }
    }

    fun acknowledgePurchase(activity: Activity, purchase: Purchase, callback: BillingCallback<Any?>?) {
        GoogleBillingHelper.acknowledgePurchase(activity, purchase) { success, errorMsg ->
            if (success) {
                callback?.onSuccess(true)
            } else {
                callback?.onError(errorMsg)
            }
        }
    }

    /** The back end refused the purchase with this error id. */
    fun handleVerifyError(activity: Activity, purchase: Purchase, errorId: Int) {
        // This only logs. The purchase is neither consumed nor acknowledged here.
        Log.w(TAG, "purchase ${purchase.orderId} of ${purchase.products} refused by the back end: error $errorId")
    }
}
