// Stands in for the views that the kotlin-android-extensions plugin generated for
// activity_my_friend_profile: each property looks its view up by the same id on the activity.
package kotlinx.android.synthetic.main.activity_my_friend_profile

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.momsphere.R
import com.google.android.flexbox.FlexboxLayout

val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.txt_name: TextView get() = findViewById(R.id.txt_name)
val Activity.txt_user_name: TextView get() = findViewById(R.id.txt_user_name)
val Activity.txt_about: TextView get() = findViewById(R.id.txt_about)
val Activity.txt_lives_in: TextView get() = findViewById(R.id.txt_lives_in)
val Activity.txt_age: TextView get() = findViewById(R.id.txt_age)
val Activity.txt_empty_child: TextView get() = findViewById(R.id.txt_empty_child)
val Activity.profile_image: ImageView get() = findViewById(R.id.profile_image)
val Activity.flexLayout: FlexboxLayout get() = findViewById(R.id.flexLayout)
val Activity.btn_message: Button get() = findViewById(R.id.btn_message)
val Activity.btn_remove_friend: Button get() = findViewById(R.id.btn_remove_friend)
