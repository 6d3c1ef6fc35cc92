package app.floatwindow.core

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import app.floatwindow.core.data.FloatCallbacks
import app.floatwindow.core.data.FloatConfig
import app.floatwindow.listener.TouchListener
import app.floatwindow.mode.AnimationConfig
import com.qg.easyfloat.widget.ParentFrameLayout
import kotlin.math.abs

/**
 * Shows views in float windows over the current activity (a window of the activity's own, above
 * its content), one window per tag; the user can drag a window about.
 */
object FloatWindowManager {
    private const val DEFAULT_TAG = "default"
    /**
     * An entry is put just before addView and goes on dismiss or through the window's dismiss
     * callback.
     */
    private val windows = HashMap<String, ParentFrameLayout>()

    /**
     * A null tag takes the "default" slot, so only one untagged window can show at a time.
     */
    private fun key(tag: String?) = tag ?: DEFAULT_TAG

    /** Shows content over the activity; false when a window with this tag is already shown. */
    @JvmStatic
    fun show(activity: Activity, config: FloatConfig, content: View): Boolean {
        val tag = key(config.tag)
        if (windows.containsKey(tag)) {
            return false
        }
        val layout = ParentFrameLayout(activity, config)
        layout.addView(content)
        val params = WindowManager.LayoutParams().apply {
            type = WindowManager.LayoutParams.TYPE_APPLICATION
            format = PixelFormat.RGBA_8888
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                    // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the activity; the
                    // window takes focus, and with it the back key, only when interceptBackKey is
                    // set.
                    if (config.interceptBackKey) 0 else WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            // With RIGHT the gravity is END, so x counts in from the right edge and the drag code
            // flips dx to match.
            gravity = Gravity.TOP or if (config.side == AnimationConfig.RIGHT) Gravity.END else Gravity.START
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            // Starts a third of the way down; on a screen 2400 pixels high, y is 800.
            y = activity.resources.displayMetrics.heightPixels / 3
        }
        layout.touchListener = DragListener(layout, params, activity.windowManager, config)
        // A window the system takes away with its activity is forgotten too.
        config.callbacks = FloatCallbacks(FloatCallbacks.Builder {
            // Compared by identity, so an older window's callback cannot remove a newer window
            // shown under the same tag.
            if (windows[tag] === layout) {
                windows.remove(tag)
            }
        })
        windows[tag] = layout
        activity.windowManager.addView(layout, params)
        return true
    }

    /** Removes the window shown under this tag, if any. */
    @JvmStatic
    fun dismiss(tag: String?) {
        // A tag with no window is ignored.
        val layout = windows.remove(key(tag)) ?: return
        // The window manager is the layout's parent while the window is shown.
        if (layout.parent != null) {
            (layout.context as Activity).windowManager.removeViewImmediate(layout)
        }
    }

    /** The window shown under this tag, or null. */
    @JvmStatic
    fun getView(tag: String?): View? = windows[key(tag)]

    /** Moves the window with the finger once it has gone past the touch slop. */
    private class DragListener(
        private val layout: View,
        private val params: WindowManager.LayoutParams,
        private val windowManager: WindowManager,
        private val config: FloatConfig
    ) : TouchListener {
        /**
         * Distance in pixels a finger must travel before the touch counts as a drag, so the small
         * jitter of a tap leaves the window in place.
         */
        private val slop = ViewConfiguration.get(layout.context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f
        private var lastX = 0f
        private var lastY = 0f

        override fun onTouch(event: MotionEvent) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.rawX
                    downY = event.rawY
                    lastX = downX
                    lastY = downY
                    // isDragging lives on the config, so anything holding the config sees the drag
                    // state.
                    config.isDragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Slop is checked per axis from the down point; with a slop of 16, a move of
                    // 10 across and 20 down starts the drag.
                    if (!config.isDragging && (abs(event.rawX - downX) > slop || abs(event.rawY - downY) > slop)) {
                        config.isDragging = true
                    }
                    if (config.isDragging) {
                        val dx = (event.rawX - lastX).toInt()
                        // With END gravity x grows leftward, so a move to the right must shrink
                        // it.
                        params.x += if (config.side == AnimationConfig.RIGHT) -dx else dx
                        params.y += (event.rawY - lastY).toInt()
                        windowManager.updateViewLayout(layout, params)
                    }
                    // Updated on every move, drag or not, so the first drag step covers only the
                    // motion since the previous event.
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> config.isDragging = false
            }
        }
    }
}
