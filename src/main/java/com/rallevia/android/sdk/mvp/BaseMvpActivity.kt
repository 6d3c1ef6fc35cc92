package com.rallevia.android.sdk.mvp

import android.os.Bundle
import com.rallevia.android.sdk.base.BaseActivity
import com.rallevia.android.sdk.account.bindemail.WaitingDialog
import com.rallevia.android.sdk.holder.ValueHolder
import com.rallevia.android.sdk.holder.ValueProvider

abstract class BaseMvpActivity<T : ValueHolder<*>> : BaseActivity(), ValueProvider<T> {

    private var loadingDialog: WaitingDialog? = null
    var presenter: T? = null

    fun hideLoading() {
        val loadingDialog = loadingDialog
        if (loadingDialog != null) {
            // showLoading adds the fragment at once, so an added one is dismissed even before its
            // dialog shows. Allowing state loss avoids an exception when this runs after the
            // activity state has been saved.
            if (loadingDialog.isAdded) {
                loadingDialog.dismissAllowingStateLoss()
            }
        }
    }

    fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = WaitingDialog.newInstance()
        }

        val loadingDialog = loadingDialog
        if (loadingDialog != null) {
            // Queued adds and removes run before the check and the add runs at once, so showing
            // only when the fragment is not added keeps repeated calls from adding it twice.
            supportFragmentManager.executePendingTransactions()
            if (!loadingDialog.isAdded) {
                loadingDialog.show(supportFragmentManager, "")
                supportFragmentManager.executePendingTransactions()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast to T is unchecked because of type erasure, so a presenter of the wrong type
        // fails only later, where it is used as T.
        presenter = createPresenter() as T

        if (loadingDialog == null) {
            loadingDialog = WaitingDialog.newInstance()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.clear()
    }

}
