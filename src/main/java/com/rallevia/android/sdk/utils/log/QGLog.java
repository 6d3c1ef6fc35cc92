/*
 * Thin static wrappers over Android's Log; LogException writes a throwable's full stack trace at
 * error level under the tag "QGLog".
 */
package com.rallevia.android.sdk.utils.log;

import android.util.Log;

public class QGLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void LogException(Throwable e) {
        Log.e("QGLog", Log.getStackTraceString(e));
    }
}
