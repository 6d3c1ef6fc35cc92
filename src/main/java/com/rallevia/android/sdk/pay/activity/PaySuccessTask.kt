/*
 * Notifies the SDK's pay listener of success, using the order currently held by PayManager;
 * GoogleBillingV5Activity runs it on the UI thread.
 */
package com.rallevia.android.sdk.pay.activity

import com.rallevia.android.sdk.QuickGameSdkImpl
import com.rallevia.android.sdk.localorder.PayManager

object PaySuccessTask : Runnable {
    override fun run() {
        val orderInfo = PayManager.getInstance().orderInfo
        val sdk = QuickGameSdkImpl.getInstance()
        sdk.payListener.onPaySuccess(
            orderInfo.productOrderId,
            orderInfo.qkOrderNo,
            orderInfo.goodsId,
            orderInfo.extrasParams
        )
    }
}
