package com.almevia.unityadapter

import android.view.ViewGroup

object Utils {
    /** Moves every child of [from] into [to], keeping their order and layout params. */
    fun moveChildren(from: ViewGroup, to: ViewGroup) {
        while (from.childCount > 0) {
            val child = from.getChildAt(0)
            from.removeViewAt(0)
            to.addView(child, child.layoutParams)
        }
    }
}
