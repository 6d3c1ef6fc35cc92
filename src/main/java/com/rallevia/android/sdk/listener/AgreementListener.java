/*
 * Callback that receives a single boolean agree flag through onDismiss.
 */
package com.rallevia.android.sdk.listener;

public interface AgreementListener {
    void onDismiss(boolean agree);
}
