/*
 * Receives a floating window's interaction events: hover, click, long click, touch and touch
 * moves, dismissal, and state changes reported with a flag, tag and view.
 */
package app.floatwindow.listener;

import android.view.MotionEvent;
import android.view.View;

/**
 * 悬浮窗行为监听器
 */


public interface FloatViewListener {

    void onHover(View view);
    void onLongClick(View view);
    void onDismiss();
    void onClick(View view);
    void onTouch(View view, MotionEvent motionEvent);
    void onTouchMove(View view, MotionEvent motionEvent);
    void onStateChanged(boolean changedUTag,String tag,View view);
}
