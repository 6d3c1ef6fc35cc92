/*
 * Saves the current PayManager order's product order id, extras and goodsId, with the logged-in
 * uid, to the local order store; GoogleBillingV5Activity starts it on its own Thread.
 */
package com.rallevia.android.sdk.pay.activity

import com.rallevia.android.sdk.localorder.LocalOrderStore
import com.rallevia.android.sdk.localorder.PayManager
import com.rallevia.android.sdk.service.UserSession

object ReportCurrentOrderTask : Runnable {
    override fun run() {
        LocalOrderStore.getInstance().saveOrder(
            PayManager.getInstance().orderInfo.productOrderId,
            PayManager.getInstance().orderInfo.extrasParams,
            PayManager.getInstance().orderInfo.goodsId,
            UserSession.getInstance().loginInfo.userData.uid
        )
    }
}
