package nl.tortatia.android.utils

import android.animation.LayoutTransition
import android.app.Activity
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Lets the screen's content shrink and grow with the soft keyboard, animating the change.
 */
object FluidContentResizer {

    fun listen(activity: Activity) {
        val window = activity.window
        // The window resizes for the keyboard; the state bits of the soft input mode are kept.
        window.setSoftInputMode(window.attributes.softInputMode and
                WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST.inv() or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The content view then animates the size change of the layout inside it.
        activity.findViewById<ViewGroup>(android.R.id.content)?.layoutTransition =
                LayoutTransition().apply { enableTransitionType(LayoutTransition.CHANGING) }
    }
}
