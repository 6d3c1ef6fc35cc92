/*
 * Notified when a question view is shown and again when it is dismissed.
 */
package com.rallevia.sdk.listener;

public interface GetQuestionStateListener {
    public void questionStateShow();
    public void questionStateDismiss();
}
