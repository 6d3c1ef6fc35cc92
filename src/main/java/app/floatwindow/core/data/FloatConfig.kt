package app.floatwindow.core.data

import app.floatwindow.listener.FloatViewListener
import app.floatwindow.mode.AnimationConfig

/**
 * How one float window shows: its tag (one window per tag), the side it sits on, whether it takes
 * the back key (it then hides on back), and who hears that it went away. isDragging is true while
 * the user moves it.
 */
class FloatConfig @JvmOverloads constructor(
    var tag: String? = null,
    var side: AnimationConfig = AnimationConfig.LEFT,
    var interceptBackKey: Boolean = false,
    var dismissListener: FloatViewListener? = null
) {
    /**
     * Set by the window's drag listener; false again on ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
     */
    var isDragging: Boolean = false
    /**
     * FloatWindowManager.show sets this, replacing any callbacks set before.
     */
    var callbacks: FloatCallbacks? = null
}

/**
 * Callbacks the float window manager registers on a window's config.
 */
class FloatCallbacks(var builder: Builder? = null) {
    class Builder(var onDismiss: (() -> Unit)? = null)
}
