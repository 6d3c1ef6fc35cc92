package com.uu.sdk.service.ui;

/**
 * The FAQ page, opened with the player's ids like the customer-service page.
 */
public class UUFAQService extends UUService {

    @Override
    protected String pageKey() {
        return "SDK_FAQ_URL";
    }
}
