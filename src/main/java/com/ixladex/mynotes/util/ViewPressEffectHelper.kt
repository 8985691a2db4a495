package com.ixladex.mynotes.util

import android.view.MotionEvent
import android.view.View

object ViewPressEffectHelper {

    /**
     * Dims the view while it is touched; the listener returns false, so clicks still reach it.
     */
    fun attach(view: View?) {
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
    }
}
