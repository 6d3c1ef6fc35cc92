package com.uu.sdk.service.ui;

import android.net.Uri;

/**
 * The FAQ page, opened with the player's ids like the customer-service page.
 */
public class UUFAQService extends UUService {

    @Override
    protected String pageKey() {
        return "SDK_FAQ_URL";
    }

    /**
     * ServiceIml.SDKFAQ puts the role and server names in as they are.
     */
    @Override
    protected String queryValue(String extra) {
        // Encodes each value, so spaces or "&" in a name cannot break the query.
        return Uri.encode(extra);
    }
}
