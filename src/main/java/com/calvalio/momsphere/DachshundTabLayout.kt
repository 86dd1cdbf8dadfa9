package com.calvalio.momsphere

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * The tab bar of the Home screen (fragment_home's tab_layout), a plain TabLayout.
 */
class DachshundTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    TabLayout(context, attrs, defStyleAttr)
