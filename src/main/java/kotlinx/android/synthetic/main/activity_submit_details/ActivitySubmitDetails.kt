// Stands in for the views that the kotlin-android-extensions plugin generated for
// activity_submit_details: each property looks its view up by the same id on the activity.
package kotlinx.android.synthetic.main.activity_submit_details

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.momsphere.R

val Activity.edt_user_name: EditText get() = findViewById(R.id.edt_user_name)
val Activity.edt_date: EditText get() = findViewById(R.id.edt_date)
val Activity.edt_about_txt: TextView get() = findViewById(R.id.edt_about_txt)
val Activity.txt_empty_ins: TextView get() = findViewById(R.id.txt_empty_ins)
val Activity.img_add_interest: ImageView get() = findViewById(R.id.img_add_interest)
val Activity.add_child: ImageView get() = findViewById(R.id.add_child)
val Activity.btn_submit: Button get() = findViewById(R.id.btn_submit)
val Activity.recyclerview_selected: RecyclerView get() = findViewById(R.id.recyclerview_selected)
