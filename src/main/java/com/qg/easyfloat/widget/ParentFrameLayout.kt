/*
 * Hosts a floating window's content and passes every touch event it sees to touchListener, letting
 * an active drag (config.isDragging) take events from child views. It reports the first layout
 * pass once through layoutListener. When back-key interception is on, it hides the window by its
 * tag. When detached, it fires the config's dismiss callbacks.
 */
package com.qg.easyfloat.widget

import app.floatwindow.core.data.FloatConfig
import app.floatwindow.core.utils.ViewUtils
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.FrameLayout
import app.floatwindow.listener.TouchListener

internal class ParentFrameLayout @JvmOverloads constructor(
    context: Context,
    val config: FloatConfig,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Keeps onLayoutReady to the first layout only; later relayouts do not call it again.
     */
    private var hasLaidOut = false
    var layoutListener: LayoutListener? = null
    var touchListener: TouchListener? = null

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        if (config.interceptBackKey && event?.keyCode == KeyEvent.KEYCODE_BACK
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            // Runs on key down only, and the event still goes on to super.
            ViewUtils.hide(config.tag)
        }
        return super.dispatchKeyEventPreIme(event)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        config.dismissListener?.onDismiss()
        config.callbacks?.builder?.onDismiss?.invoke()
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        event?.let { touchListener?.onTouch(it) }
        // Returning true while dragging takes the gesture from child views, so later events come
        // to onTouchEvent instead.
        return config.isDragging || super.onInterceptTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!hasLaidOut) {
            hasLaidOut = true
            layoutListener?.onLayoutReady()
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let { touchListener?.onTouch(it) }
        // Consumes events while dragging so the gesture keeps arriving here even when super would
        // not handle it.
        return config.isDragging || super.onTouchEvent(event)
    }

    /**
     * 首次布局完成时的监听
     */
    internal interface LayoutListener {
        fun onLayoutReady()
    }
}
