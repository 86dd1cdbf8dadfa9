// Stands in for the views that the kotlin-android-extensions plugin generated for
// activity_contact_us: each property looks its view up by the same id on the activity.
package kotlinx.android.synthetic.main.activity_contact_us

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvalio.momsphere.R

val Activity.select_img: View get() = findViewById(R.id.select_img)
val Activity.txt_name: TextView get() = findViewById(R.id.txt_name)
val Activity.btn_send: Button get() = findViewById(R.id.btn_send)
val Activity.post_image: ImageView get() = findViewById(R.id.post_image)
val Activity.rel_prog: RelativeLayout get() = findViewById(R.id.rel_prog)
val Activity.edt_msg: EditText get() = findViewById(R.id.edt_msg)
