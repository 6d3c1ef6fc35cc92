/*
 * Callback invoked with the view of a floating window that was clicked.
 */
package app.floatwindow.listener;

import android.view.View;

/**
 * 悬浮窗点击监听接口
 */
public interface ClickListener {
    void onClick(View view);
}
