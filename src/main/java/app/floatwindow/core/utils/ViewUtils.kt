package app.floatwindow.core.utils

import android.view.View
import app.floatwindow.core.FloatWindowManager

object ViewUtils {
    /** Hides the float window shown under this tag; it stays in place until dismissed. */
    @JvmStatic
    fun hide(tag: String?) {
        // Does nothing when no window is shown under the tag.
        FloatWindowManager.getView(tag)?.visibility = View.GONE
    }
}
