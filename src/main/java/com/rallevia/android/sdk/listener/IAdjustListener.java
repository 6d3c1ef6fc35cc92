/*
 * Callback that receives the Adjust SDK's AdjustAttribution object when attribution changes.
 */
package com.rallevia.android.sdk.listener;

import com.adjust.sdk.AdjustAttribution;

public interface IAdjustListener {
    void onAttributionChanged(AdjustAttribution adjustAttribution);
}
