/*
 * Implements both slider touch callbacks with empty bodies, so touching the slider does nothing
 * here.
 */
package com.calvalio.momsphere.ui

import com.google.android.material.slider.Slider

class SliderTouchListener : Slider.OnSliderTouchListener {
    override fun onStartTrackingTouch(slider: Slider) {

    }

    override fun onStopTrackingTouch(slider: Slider) {

    }
}
