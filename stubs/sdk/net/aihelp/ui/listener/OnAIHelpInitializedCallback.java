/*
 * Stand-in for the AIHelp SDK's OnAIHelpInitializedCallback (AIHelp is not served here): told
 * when AIHelpSupport.init has finished.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized(boolean isSuccess, String message);
}
