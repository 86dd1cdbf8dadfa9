// Stands in for the views that the kotlin-android-extensions plugin generated for
// activity_intro: each property looks its view up by the same id on the activity.
package kotlinx.android.synthetic.main.activity_intro

import android.app.Activity
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.calvalio.momsphere.IndicatorLayout
import com.calvalio.momsphere.R

val Activity.vpIntroSlider: ViewPager2 get() = findViewById(R.id.vpIntroSlider)
val Activity.indicatorLayout: IndicatorLayout get() = findViewById(R.id.indicatorLayout)
val Activity.btn_getStart: Button get() = findViewById(R.id.btn_getStart)
val Activity.txt_content: TextView get() = findViewById(R.id.txt_content)
val Activity.txt_content1: TextView get() = findViewById(R.id.txt_content1)
