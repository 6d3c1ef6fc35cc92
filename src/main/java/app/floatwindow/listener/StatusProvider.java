/*
 * Supplies an int status for a floating window, given a context.
 */
package app.floatwindow.listener;

import android.content.Context;

/** 悬浮窗状态提供接口 */
public interface StatusProvider{
    int getStatus(Context context);
}
