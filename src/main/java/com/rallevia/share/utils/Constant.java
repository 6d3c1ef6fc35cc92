/*
 * Shared log tag and the request code for the share chooser.
 */
package com.rallevia.share.utils;

public class Constant {

    public static final String TAG="UUSDK_Share";
    public static final int SHARE_REQUEST_CODE = 1001;

}
