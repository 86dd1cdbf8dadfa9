package com.calvalio.momsphere

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.calvalio.momsphere.ui.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Issue 11: my profile (ui/ProfileFragment) and editing it (EditProfileActivity), with children. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private lateinit var uid: String

    @Before fun setUp() {
        TestSupport.reset()
        uid = TestSupport.signIn("mom-a")
        TestSupport.write("user-iOS/$uid", mapOf("id" to uid, "name" to "Anna Smith", "username" to "anna", "about_me" to "Hi",
            "interests" to "[Yoga, Books]", "birthday" to ago(30, 10), "lives_in" to "Leeds, UK", "profile_pic" to "",
            "show_bday" to 0, "status" to 1, "role" to "user"))
        TestSupport.write("user-iOS-username/anna", "1")
        TestSupport.write("user-iOS-location/$uid", mapOf("g" to "gcwcn", "l" to mapOf("0" to 53.8, "1" to -1.55)))
    }

    /** dd/MM/yyyy of the day [years] years and [days] days ago. */
    private fun ago(years: Int, days: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.YEAR, -years)
        c.add(Calendar.DAY_OF_MONTH, -days)
        return SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.time)
    }

    private fun child(id: String, name: String, gender: String, bday: String, photo: String) {
        TestSupport.write("user-children-iOS/$id", mapOf("id" to id, "parent_id" to uid, "name" to name, "gender" to gender,
            "bday" to bday, "photo" to photo, "created_at" to 1L, "updated_at" to 1L))
        TestSupport.write("user-iOS/$uid/childMetaData/$id", "1")
    }

    private fun profile(): Pair<AppCompatActivity, ProfileFragment> {
        val fragment = ProfileFragment()
        return TestSupport.host(fragment) to fragment
    }

    private fun edit(intent: Intent? = null): EditProfileActivity {
        val screen = Robolectric.buildActivity(EditProfileActivity::class.java, intent).setup().get()
        TestSupport.idle()
        return screen
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun <T : View> Dialog.view(id: Int): T = findViewById<T>(id)

    /** Answers the crop screen that [activity] started with a small image file, as the cropper would. */
    private fun crop(activity: Activity, name: String) {
        val file = File(app.cacheDir, name).apply { writeBytes(ByteArray(64) { it.toByte() }) }
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        TestSupport.idle()
    }

    private fun row(recycler: RecyclerView, position: Int): View {
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 1000)
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test fun profileShowsWhatUserNodeHolds() {
        child("c1", "Tom", "Male", ago(2, 10), "")
        val (host, fragment) = profile()
        val v = fragment.requireView()
        assertEquals("Anna Smith", v.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("anna", v.findViewById<TextView>(R.id.txt_user_name).text.toString())
        assertEquals("Hi", v.findViewById<TextView>(R.id.txt_about).text.toString())
        assertEquals("Leeds, UK", v.findViewById<TextView>(R.id.txt_lives_in).text.toString())
        assertEquals("30 years", v.findViewById<TextView>(R.id.txt_age).text.toString())
        val chips = v.findViewById<FlexboxLayout>(R.id.flexLayout)
        assertEquals(listOf("Yoga", "Books"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        val childRow = row(v.findViewById(R.id.recycler_view), 0)
        assertEquals("Tom", childRow.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("2y Boy", childRow.findViewById<TextView>(R.id.txt_age).text.toString())
        shadowOf(host).clickMenuItem(R.id.action_settings)
        assertEquals(EditProfileActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    /** The run: from the Profile tab edit about me, add an interest and a child with a photo, save, see them. */
    @Test fun editedProfileShowsOnProfile() {
        val (host, fragment) = profile()
        shadowOf(host).clickMenuItem(R.id.action_settings)
        val screen = edit(shadowOf(host).nextStartedActivity)
        assertEquals("anna", screen.findViewById<TextInputEditText>(R.id.edt_user_name).text.toString())

        screen.findViewById<View>(R.id.edt_about_txt).performClick()
        dialog().view<EditText>(R.id.edt_about_type).setText("Mum of two")
        dialog().view<View>(R.id.img_save).performClick()

        screen.findViewById<View>(R.id.img_add_interest).performClick()
        TestSupport.idle()
        val interests = dialog()
        interests.view<EditText>(R.id.edt_interest).setText("Baking")
        interests.view<View>(R.id.btn_add).performClick()
        interests.view<View>(R.id.btn_add_child).performClick()
        assertEquals(3, screen.findViewById<ChipGroup>(R.id.chipsPrograms1).childCount)

        screen.findViewById<View>(R.id.add_child).performClick()
        val form = dialog()
        form.view<EditText>(R.id.edt_child_name).setText("Lily")
        form.view<View>(R.id.edt_date_child).performClick()
        (dialog() as DatePickerDialog).apply { updateDate(2022, 4, 20); getButton(DatePickerDialog.BUTTON_POSITIVE).performClick() }
        TestSupport.idle()
        form.view<View>(R.id.radioButton2).performClick()
        form.view<View>(R.id.add_child).performClick()
        crop(screen, "lily.png")
        form.view<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        assertEquals("Child added successfully", ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertTrue(screen.isFinishing)
        assertEquals("Profile Updated successfully", ShadowToast.getTextOfLatestToast())

        val user = TestSupport.read("user-iOS/$uid") as Map<*, *>
        assertEquals("Mum of two", user["about_me"])
        assertEquals("[Yoga, Books, Baking]", user["interests"])
        val childId = (user["childMetaData"] as Map<*, *>).keys.single() as String
        val stored = TestSupport.read("user-children-iOS/$childId") as Map<*, *>
        assertEquals(listOf("Lily", "Female", "20/05/2022"), listOf(stored["name"], stored["gender"], stored["bday"]))
        assertTrue(stored["photo"].toString(), stored["photo"].toString().startsWith("file:") && stored["photo"].toString().contains("childProfilePics"))
        assertEquals(listOf(53.8, -1.55), TestSupport.read("user-iOS-location/$uid/l"))

        val v = fragment.requireView()
        assertEquals("Mum of two", v.findViewById<TextView>(R.id.txt_about).text.toString())
        val chips = v.findViewById<FlexboxLayout>(R.id.flexLayout)
        assertEquals("Baking", (chips.getChildAt(2) as TextView).text.toString())
        assertEquals("Lily", row(v.findViewById(R.id.recycler_view), 0).findViewById<TextView>(R.id.txt_name).text.toString())
    }

    private fun pickBirthday(screen: EditProfileActivity, years: Int) {
        screen.findViewById<View>(R.id.edt_date).performClick()
        val c = Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, -1) }
        (dialog() as DatePickerDialog).apply { updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]); getButton(DatePickerDialog.BUTTON_POSITIVE).performClick() }
        TestSupport.idle()
    }

    @Test @Config(shadows = [CityGeocoder::class])
    fun saveNeedsEighteenThenUploadsTheNewPhotoAndPlace() {
        val screen = edit()
        pickBirthday(screen, 17)
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("Minimum age required is 18+", ShadowToast.getTextOfLatestToast())
        assertTrue(!screen.isFinishing)
        assertEquals(ago(30, 10), TestSupport.read("user-iOS/$uid/birthday"))

        pickBirthday(screen, 20)
        (screen.supportFragmentManager.findFragmentById(R.id.autocomplete_fragment)!!.requireView() as EditText).apply { setText("York"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        TestSupport.idle()
        screen.findViewById<View>(R.id.img_select_pro).performClick()
        dialog().view<View>(R.id.line_add).performClick()
        crop(screen, "me.png")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertTrue(screen.isFinishing)
        val pic = TestSupport.read("user-iOS/$uid/profile_pic").toString()
        assertTrue(pic, pic.startsWith("file:") && pic.contains("profilePics"))
        assertEquals(screen.findViewById<TextInputEditText>(R.id.edt_date).text.toString(), TestSupport.read("user-iOS/$uid/birthday"))
        assertEquals("York, UK", TestSupport.read("user-iOS/$uid/lives_in"))
        assertEquals(listOf(53.96, -1.08), TestSupport.read("user-iOS-location/$uid/l"))
    }

    @Test fun interestsStopAtFiveAndRemovalsAreSaved() {
        TestSupport.write("user-iOS/$uid/profile_pic", "file:/old.png")
        val screen = edit()
        screen.findViewById<View>(R.id.img_add_interest).performClick()
        TestSupport.idle()
        val interests = dialog()
        for (name in listOf("Baking", "Music", "Art", "Dogs")) {
            interests.view<EditText>(R.id.edt_interest).setText(name)
            interests.view<View>(R.id.btn_add).performClick()
        }
        assertEquals(View.VISIBLE, interests.view<View>(R.id.txt_5).visibility)
        assertEquals(5, interests.view<ChipGroup>(R.id.chipsPrograms).childCount)
        interests.view<View>(R.id.btn_add_child).performClick()
        val chips = screen.findViewById<ChipGroup>(R.id.chipsPrograms1)
        (chips.getChildAt(0) as Chip).performCloseIconClick()
        screen.findViewById<View>(R.id.img_select_pro).performClick()
        dialog().view<View>(R.id.line_remove).performClick()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("[Books, Baking, Music, Art]", TestSupport.read("user-iOS/$uid/interests"))
        assertEquals("", TestSupport.read("user-iOS/$uid/profile_pic"))
    }

    @Test fun takenUsernameIsMarked() {
        TestSupport.write("user-iOS-username/bella", "1")
        val screen = edit()
        val field = screen.findViewById<TextInputEditText>(R.id.edt_user_name)
        field.setText("bella")
        TestSupport.idle()
        assertEquals(R.drawable.ic_taken, shadowOf(field.compoundDrawables[2]).createdFromResId)
        field.setText("bella2")
        TestSupport.idle()
        assertEquals(R.drawable.ic_available, shadowOf(field.compoundDrawables[2]).createdFromResId)
    }

    @Test fun editAndDeleteChild() {
        child("c1", "Tom", "Male", "01/02/2020", "")
        val screen = edit()
        val recycler = screen.findViewById<RecyclerView>(R.id.recyclerview_selected)
        row(recycler, 0).findViewById<View>(R.id.frame_click).performClick()
        TestSupport.idle()
        val form = dialog()
        assertEquals("01/02/2020", form.view<EditText>(R.id.edt_date_child).text.toString())
        form.view<EditText>(R.id.edt_child_name).setText("Thomas")
        form.view<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        val stored = TestSupport.read("user-children-iOS/c1") as Map<*, *>
        assertEquals(listOf("Thomas", "Male", "01/02/2020", ""), listOf(stored["name"], stored["gender"], stored["bday"], stored["photo"]))

        row(recycler, 0).findViewById<View>(R.id.img_close).performClick()
        dialog().view<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        assertNull(TestSupport.read("user-children-iOS/c1"))
        assertNull(TestSupport.read("user-iOS/$uid/childMetaData"))
    }
}
