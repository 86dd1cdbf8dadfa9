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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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

    /** A username the database can't key, an empty one, or a new photo whose upload fails (its file is gone): nothing is saved, the screen stays. */
    @Test fun anUnkeyableUsernameOrAFailedUploadSavesNothing() {
        val screen = edit()
        pickBirthday(screen, 20)
        val name = screen.findViewById<TextInputEditText>(R.id.edt_user_name)
        name.setText("anna.b")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("Enter User Name without . # \$ [ ]", ShadowToast.getTextOfLatestToast())
        name.setText("")
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("Enter User Name", ShadowToast.getTextOfLatestToast())
        assertEquals(mapOf("anna" to "1"), TestSupport.read("user-iOS-username"))

        name.setText("anna")
        screen.findViewById<View>(R.id.img_select_pro).performClick()
        dialog().view<View>(R.id.line_add).performClick()
        crop(screen, "me.png")
        File(screen.filePath!!.path!!).delete()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertNotEquals("Profile Updated successfully", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals(ago(30, 10), TestSupport.read("user-iOS/$uid/birthday"))
    }

    /** A record without the optional fields, and a child's birthday in another form: the form opens and saves no "null". */
    @Test fun aSparseRecordShowsAndSavesNoNullText() {
        TestSupport.write("user-iOS/$uid", mapOf("id" to uid, "name" to "Anna Smith", "username" to "anna"))
        child("c1", "Tom", "Male", "2020-02-01", "")
        val screen = edit()
        assertEquals("", screen.findViewById<TextView>(R.id.edt_about_txt).text.toString())
        assertEquals("DD/MM/YYYY", screen.findViewById<TextInputEditText>(R.id.edt_date).text.toString())
        val childRow = row(screen.findViewById(R.id.recyclerview_selected), 0)
        assertEquals(listOf("Tom", ""), listOf(R.id.txt_name, R.id.txt_age).map { childRow.findViewById<TextView>(it).text.toString() })
        screen.findViewById<View>(R.id.img_add_interest).performClick()
        TestSupport.idle()
        assertEquals("", screen.findViewById<TextView>(R.id.edt_livesin).text.toString())
        dialog().view<View>(R.id.btn_add_child).performClick()
        pickBirthday(screen, 30)
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        val user = TestSupport.read("user-iOS/$uid") as Map<*, *>
        assertEquals(listOf("", "", ""), listOf("about_me", "lives_in", "profile_pic").map { user[it] })
    }

    /** Offline, the geocoder fails: the picked city is taken as not found, and the stored place stays. */
    @Test @Config(shadows = [OfflineGeocoder::class])
    fun offlineThePickedPlaceKeepsTheStoredOne() {
        val screen = edit()
        pickBirthday(screen, 20)
        (screen.supportFragmentManager.findFragmentById(R.id.autocomplete_fragment)!!.requireView() as EditText).apply { setText("York"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        TestSupport.idle()
        screen.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("Leeds, UK", TestSupport.read("user-iOS/$uid/lives_in"))
        assertEquals(listOf(53.8, -1.55), TestSupport.read("user-iOS-location/$uid/l"))
    }

    /** The child dialog's, the rows' and the screen's listeners end with them, and write nothing into what came after. */
    @Test fun listenersEndWithTheirDialogRowAndScreen() {
        val names = listOf("Ann", "Bob", "Cal", "Dot", "Eve", "Fay", "Gus", "Hal")
        for ((i, name) in names.withIndex()) child("c$i", name, "Female", "01/02/2020", "")
        val controller = Robolectric.buildActivity(EditProfileActivity::class.java).setup()
        val screen = controller.get()
        TestSupport.idle()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_selected)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.frame_click).performClick()
        TestSupport.idle()
        dialog().view<View>(R.id.btn_cancel).performClick()
        screen.findViewById<View>(R.id.add_child).performClick()
        TestSupport.write("user-children-iOS/c0/name", "Anna")
        assertEquals("", dialog().view<EditText>(R.id.edt_child_name).text.toString())
        dialog().view<View>(R.id.btn_cancel).performClick()

        repeat(7) { list.scrollBy(list.getChildAt(0).width, 0); TestSupport.idle() }
        for (i in 0..3) TestSupport.write("user-children-iOS/c$i/name", "Old")
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.associate { list.getChildAdapterPosition(it) to it.findViewById<TextView>(R.id.txt_name).text.toString() }
        assertEquals(shown.keys.map { if (it < 4) "Old" else names[it] }, shown.values.toList())

        val last = list.getChildAt(list.childCount - 1).findViewById<TextView>(R.id.txt_name)
        controller.pause().stop().destroy()
        TestSupport.write("user-iOS/$uid/childMetaData/c9", "1")
        TestSupport.write("user-children-iOS/c7/name", "New")
        assertEquals("Hal", last.text.toString())
        assertNull(list.adapter)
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
