/*
 * Build the dots with setIndicatorCount before calling selectCurrentPosition. A position outside 0
 * until count leaves every dot unselected.
 */
package com.calvalio.momsphere

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * The intro page indicator: a row of one dot a page, the current page's dot selected.
 */
class IndicatorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setIndicatorCount(count: Int) {
        // Clears earlier dots, so a second call replaces them instead of appending.
        removeAllViews()
        val size = HelperUtils.dpToPx(8)
        for (i in 0 until count) {
            val dot = View(context)
            dot.setBackgroundResource(R.drawable.indicator_dot)
            val params = LayoutParams(size, size)
            // Each side gets half a dot's width, so neighbouring dots sit one dot width apart.
            params.setMargins(size / 2, 0, size / 2, 0)
            addView(dot, params)
        }
    }

    fun selectCurrentPosition(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
        }
    }
}
