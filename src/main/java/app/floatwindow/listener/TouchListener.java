/*
 * Receives the raw MotionEvent of a floating window touch.
 */
package app.floatwindow.listener;

import android.view.MotionEvent;

/**
 * 悬浮窗touch事件监听器
 */
public interface TouchListener{
    void onTouch(MotionEvent event);
}
