/*
 * Network helpers: the network type comes from SdkUtils, and the operator name from the telephony
 * service.
 */
package com.rallevia.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.rallevia.android.sdk.device.SdkUtils;

public class NetUtils {

    public static int getNetworkType(Context context) {
        return SdkUtils.getNetworkType(context);
    }

    /**
     * The SIM operator's name, "" when there is none.
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives a null manager, which, like a null name, ends up as
        // "".
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }
}
