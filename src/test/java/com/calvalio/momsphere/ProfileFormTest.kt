/*
 * Drives the first-time profile form through Robolectric: each test builds the form, fills it by
 * clicks and typed text, then idles the main looper so database, sign-in and geocoder callbacks
 * run. After that it reads back the database paths the form wrote and the activity it started. The
 * helpers share one order: formController signs in and builds the form with intent extras, fill
 * sets username, birthday and city, addChild and pickPhoto drive the child dialog and the cropper,
 * and dialog() always returns the most recently shown dialog, so each step must act on the dialog
 * it just opened. CityGeocoder, set by the class's @Config, answers the city lookups, and one test
 * swaps in OfflineGeocoder, whose reverse lookup throws.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Address
import android.location.Geocoder
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.theartofdev.edmodo.cropper.CropImageActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

/** J5, J6 and the form's sign-out: the first-time profile form (SubmitDetailsActivity) and its children. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CityGeocoder::class])
class ProfileFormTest {
    /**
     * The application context, used to read the "myloginapp" shared preferences the screens write
     * and to hold the test photo files.
     */
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so that database writes and the signed-in user of one test don't carry
     * into the next.
     */
    @Before fun setUp() = TestSupport.reset()

    /**
     * Covers the whole path from the login screen, so the form gets the name, email and gateway
     * extras that login puts on its intent.
     */
    @Test fun newGoogleUserCompletesTheProfile() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.btn_google).performClick()
        // receiveResult delivers the account to the exact intent login started, as if the picker
        // returned RESULT_OK.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            SignInTest.googleAccount("ann-sub", "Ann Lee", "ann@example.com"))
        // Sign-in and the user lookup finish on the looper; idling lets login decide that the user
        // is new and start the form.
        TestSupport.idle()
        // The form is built from the intent login started, so it receives the same extras a real
        // launch would.
        val form = Robolectric.buildActivity(SubmitDetailsActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        fill(form, "ann", 1990)
        form.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // The about field opens a dialog, which dialog() returns because it is the latest one
        // shown.
        form.findViewById<View>(R.id.edt_about_txt).performClick()
        dialog().findViewById<EditText>(R.id.edt_about_type).setText("Mum of one")
        dialog().findViewById<View>(R.id.img_save).performClick()
        form.findViewById<View>(R.id.img_add_interest).performClick()
        // Both interests are typed into the same dialog, which stays the latest shown between
        // adds; they read back below as "[Yoga, Books]" in this order.
        for (interest in listOf("Yoga", "Books")) {
            dialog().findViewById<EditText>(R.id.edt_interest).setText(interest)
            dialog().findViewById<View>(R.id.btn_add).performClick()
        }
        dialog().findViewById<View>(R.id.btn_add_child).performClick()
        // With photo = false the child is stored with an empty photo string, which is checked at
        // the end.
        addChild(form, "Mia", 2021, female = true, photo = false)
        form.findViewById<View>(R.id.img_select_pro).performClick()
        // The cropped picture goes back to the form, which uploads it on submit; the stored URL
        // must then match the profilePics pattern.
        pickPhoto(form)
        form.findViewById<View>(R.id.btn_submit).performClick()
        // Submit writes the user, the username index and the location asynchronously, so idling
        // lets every write land before the reads.
        TestSupport.idle()

        assertEquals(DashBoardActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
        assertTrue(app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getBoolean("loggedin", false))
        val user = TestSupport.read("user-iOS/$uid") as Map<*, *>
        // fill picked 15 June 1990 and Pune, so birthday reads "15/06/1990" and lives_in "Pune,
        // India" from CityGeocoder's entry. show_bday is 1 because the checkbox was ticked, and
        // name and email come from the Google account.
        assertEquals(listOf("ann", "Ann Lee", "ann@example.com", "Mum of one", "[Yoga, Books]", "15/06/1990", "Pune, India", 1L, "google"),
            listOf("username", "name", "email", "about_me", "interests", "birthday", "lives_in", "show_bday", "gateway").map { user[it] })
        assertTrue(user["profile_pic"].toString(), user["profile_pic"].toString().matches(Regex("file:.*/profilePics/\\d+\\.jpg")))
        // The username index maps the chosen name to "1" under user-iOS-username.
        assertEquals("1", TestSupport.read("user-iOS-username/ann"))
        // The location node keeps Pune's coordinates from CityGeocoder, 18.52 and 73.85, as a
        // two-item list under l.
        assertEquals(listOf(18.52, 73.85), TestSupport.read("user-iOS-location/$uid/l"))
        // single() fails unless exactly one child is linked to the user under childMetaData.
        val childId = (user["childMetaData"] as Map<*, *>).keys.single()
        val child = TestSupport.read("user-children-iOS/$childId") as Map<*, *>
        // The child's record repeats its own key as id and points back to the user through
        // parent_id.
        assertEquals(listOf(childId, uid, "Mia", "Female", "15/06/2021", ""),
            listOf("id", "parent_id", "name", "gender", "bday", "photo").map { child[it] })
    }

    /**
     * form() passes profile_pic "file:/photos/bea.png" as an extra, and with no new photo picked
     * that value is stored as it is.
     */
    @Test fun withoutANewPhotoTheProfileKeepsTheAccountPhoto() {
        val form = form()
        fill(form, "bea", 1991)
        // A child's photo is uploaded too, and must stay the child's (and not pass to the next child).
        addChild(form, "Leo", 2022, female = false, photo = true)
        addChild(form, "Mia", 2023, female = true, photo = false)
        form.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()

        val user = TestSupport.read("user-iOS/${FirebaseAuth.getInstance().currentUser!!.uid}") as Map<*, *>
        // No interests were added and the checkbox was left unticked, so interests is "[]" and
        // show_bday is 0.
        assertEquals(listOf("bea", "file:/photos/bea.png", "[]", 0L), listOf("username", "profile_pic", "interests", "show_bday").map { user[it] })
        // Maps each stored child's name to its photo so that Leo and Mia can be checked
        // separately.
        val photos = (TestSupport.read("user-children-iOS") as Map<*, *>).values.associate { (it as Map<*, *>)["name"] to it["photo"].toString() }
        assertTrue(photos["Leo"]!!, photos["Leo"]!!.matches(Regex("file:.*/childProfilePics/\\d+\\.jpg")))
        assertEquals("", photos["Mia"])
        assertEquals(DashBoardActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    /**
     * Two names are written as taken first, and the username field checks them as its text
     * changes.
     */
    @Test fun aTakenUsernameShowsTaken() {
        TestSupport.write("user-iOS-username", mapOf("ann" to "1", "zoe" to "1"))
        val name = form().findViewById<EditText>(R.id.edt_user_name)
        name.setText("ann")
        TestSupport.idle()
        // compoundDrawables[2] is the field's end drawable, and its resource id tells which icon
        // is shown.
        assertEquals(R.drawable.ic_taken, shadowOf(name.compoundDrawables[2]).createdFromResId)
        name.setText("bob")
        TestSupport.idle()
        assertEquals(R.drawable.ic_available, shadowOf(name.compoundDrawables[2]).createdFromResId)
    }

    @Test fun underEighteenIsRefused() {
        val form = form()
        // 15 June of the current year minus 10 gives an age of 9 or 10, which is under 18 either
        // way.
        fill(form, "cat", Calendar.getInstance().get(Calendar.YEAR) - 10)
        form.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("Minimum age required is 18+", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
        // When the age check fails, nothing is written under the user.
        assertNull(TestSupport.read("user-iOS/${FirebaseAuth.getInstance().currentUser!!.uid}/username"))
    }

    /**
     * Adding a child writes it at once, before any submit, and the id read from childMetaData is
     * used to check the edit and the deletion.
     */
    @Test fun aChildIsAddedEditedAndDeleted() {
        val form = form()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        addChild(form, "Mia", Calendar.getInstance().get(Calendar.YEAR) - 3, female = true, photo = false)
        val id = (TestSupport.read("user-iOS/$uid/childMetaData") as Map<*, *>).keys.single()
        assertEquals("Mia", row(form).findViewById<TextView>(R.id.txt_name).text.toString())
        // Born 15 June three years before the current year, the child is 2 or 3 depending on
        // whether that date has passed, hence the [23]y match.
        assertTrue(row(form).findViewById<TextView>(R.id.txt_age).text.toString(), row(form).findViewById<TextView>(R.id.txt_age).text.matches(Regex("[23]y Girl")))

        // Clicking the row opens the edit dialog, filled from the stored child.
        row(form).findViewById<View>(R.id.frame_click).performClick()
        TestSupport.idle()
        assertEquals("Mia", dialog().findViewById<EditText>(R.id.edt_child_name).text.toString())
        dialog().findViewById<EditText>(R.id.edt_child_name).setText("Mila")
        // radioButton1 stands for male, just as addChild clicks radioButton2 for female.
        dialog().findViewById<View>(R.id.radioButton1).performClick()
        dialog().findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        assertEquals(listOf("Mila", "Male", ""), listOf("name", "gender", "photo").map { TestSupport.read("user-children-iOS/$id/$it") })
        assertEquals("Mila", row(form).findViewById<TextView>(R.id.txt_name).text.toString())

        // img_close opens a confirm dialog, and its btn_add_child confirms the deletion.
        row(form).findViewById<View>(R.id.img_close).performClick()
        dialog().findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        // Deletion removes both the child's record and the user's childMetaData link, leaving the
        // adapter with no rows.
        assertNull(TestSupport.read("user-children-iOS/$id"))
        assertNull(TestSupport.read("user-iOS/$uid/childMetaData"))
        assertEquals(0, form.findViewById<RecyclerView>(R.id.recyclerview_selected).adapter!!.itemCount)
    }

    @Test fun backTwiceSignsOut() {
        val form = form()
        // tnc is written so that sign-out can be seen clearing it: after the second back press
        // only loggedin = false remains.
        app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit().putBoolean("tnc", true).apply()
        // The first back press only warns, and the second signs out and returns to login.
        form.onBackPressed()
        assertEquals("Kindly fill up profile details before exiting..", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
        form.onBackPressed()
        TestSupport.idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(mapOf("loggedin" to false), app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).all)
        assertEquals(LoginActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    /** A photo whose upload fails (its file is gone) shows no success and leaves the dialog or the form open. */
    @Test fun aFailedPhotoUploadShowsNoSuccess() {
        val form = form()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        addChild(form, "Mia", 2021, female = true, photo = false)
        val id = (TestSupport.read("user-iOS/$uid/childMetaData") as Map<*, *>).keys.single()
        // The edit dialog is kept in a variable so that it can be checked after the cropper has
        // run.
        row(form).findViewById<View>(R.id.frame_click).performClick()
        TestSupport.idle()
        val edit = dialog()
        edit.findViewById<EditText>(R.id.edt_child_name).setText("Mila")
        edit.findViewById<View>(R.id.add_child).performClick()
        pickPhoto(form)
        // Deleting the cropped file before saving makes the child's photo upload fail, so the name
        // change must not be stored.
        File(form.childFilePath!!.path!!).delete()
        edit.findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        // After the failed upload the dialog stays open and the stored name is still "Mia".
        assertTrue(edit.isShowing)
        assertNotEquals("Child updated successfully", ShadowToast.getTextOfLatestToast())
        assertEquals("Mia", TestSupport.read("user-children-iOS/$id/name"))
        // Cancel closes the edit dialog so that the form's own photo can be tried next.
        edit.findViewById<View>(R.id.btn_cancel).performClick()

        fill(form, "bea", 1991)
        form.findViewById<View>(R.id.img_select_pro).performClick()
        pickPhoto(form)
        // The same failure applies to the profile photo: form.filePath points at the cropped file,
        // which is deleted before submit.
        File(form.filePath!!.path!!).delete()
        form.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertNotEquals("Profile setup successfully", ShadowToast.getTextOfLatestToast())
        // The form isn't finishing, loggedin stays false and no username is stored.
        assertFalse(form.isFinishing)
        assertFalse(app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getBoolean("loggedin", false))
        assertNull(TestSupport.read("user-iOS/$uid/username"))
    }

    @Test fun aUsernameWithADotIsRefusedBeforeAnythingIsWritten() {
        val form = form()
        fill(form, "ann.lee", 1990)
        form.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        // "\$" escapes Kotlin's string template, so the toast text holds a literal dollar sign.
        assertEquals("Enter User Name without . # \$ [ ]", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
        // The dot check runs before any write, so neither the user tree nor the location tree
        // exists afterwards.
        assertNull(TestSupport.read("user-iOS"))
        assertNull(TestSupport.read("user-iOS-location"))
    }

    /** Offline, the geocoder fails: the place stays unpicked, as when it finds no address. */
    @Test @Config(shadows = [OfflineGeocoder::class])
    fun offlineThePlaceStaysUnpicked() {
        // Under OfflineGeocoder the name lookup still finds Pune but the reverse lookup throws, so
        // submit stops at "Enter Lives In".
        val form = form()
        fill(form, "bea", 1991)
        form.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.idle()
        assertEquals("Enter Lives In", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(form).nextStartedActivity)
    }

    /** The child dialog's, the rows' and the screen's listeners end with them, and write nothing into what came after. */
    @Test fun listenersEndWithTheirDialogRowAndScreen() {
        // The controller is kept so that the screen can be taken through pause, stop and destroy
        // at the end.
        val screen = formController()
        val form = screen.get()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val names = listOf("Ann", "Bob", "Cal", "Dot", "Eve", "Fay", "Gus", "Hal")
        // Eight children are written straight into the database, each as a record plus a
        // childMetaData link, and the form fills its list from these.
        for ((i, name) in names.withIndex()) {
            TestSupport.write("user-children-iOS/c$i", mapOf("id" to "c$i", "name" to name, "gender" to "Female", "bday" to "01/02/2020", "photo" to ""))
            TestSupport.write("user-iOS/$uid/childMetaData/c$i", "1")
        }
        // A closed child dialog no longer fills the add dialog opened after it.
        val list = form.findViewById<RecyclerView>(R.id.recyclerview_selected)
        // Opens and cancels the edit dialog of the first child, so a later change to c0 must not
        // reach the add dialog opened after it.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.frame_click).performClick()
        TestSupport.idle()
        dialog().findViewById<View>(R.id.btn_cancel).performClick()
        form.findViewById<View>(R.id.add_child).performClick()
        // Written while the add dialog is open: if the closed edit dialog still listened, "Anna"
        // would appear in the name field.
        TestSupport.write("user-children-iOS/c0/name", "Anna")
        assertEquals("", dialog().findViewById<EditText>(R.id.edt_child_name).text.toString())
        dialog().findViewById<View>(R.id.btn_cancel).performClick()

        // Rows scrolled into other children's places show only those children.
        repeat(7) { list.scrollBy(list.getChildAt(0).width, 0); TestSupport.idle() }
        // Renames c0 to c3 after the scroll, and rows now bound to later positions must keep their
        // own children's names.
        for (i in 0..3) TestSupport.write("user-children-iOS/c$i/name", "Old")
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.associate { list.getChildAdapterPosition(it) to it.findViewById<TextView>(R.id.txt_name).text.toString() }
        // A shown position below 4 must read "Old", and any other position must read its original
        // name from names.
        assertEquals(shown.keys.map { if (it < 4) "Old" else names[it] }, shown.values.toList())

        // A closed screen, and its rows, no longer listen.
        val last = list.getChildAt(list.childCount - 1).findViewById<TextView>(R.id.txt_name)
        screen.pause().stop().destroy()
        // These writes come after destroy, so they must change neither that row's text nor the
        // list.
        TestSupport.write("user-iOS/$uid/childMetaData/c9", "1")
        TestSupport.write("user-children-iOS/c7/name", "New")
        assertEquals("Hal", last.text.toString())
        assertNull(list.adapter)
    }

    /**
     * Signs in a new Google user and builds the form with the extras login would pass; setup()
     * takes the activity through create, start and resume.
     */
    private fun formController(): ActivityController<SubmitDetailsActivity> {
        TestSupport.signIn("new-user")
        val intent = Intent(app, SubmitDetailsActivity::class.java).putExtra("name", "Bea").putExtra("email", "bea@example.com")
            .putExtra("profile_pic", "file:/photos/bea.png").putExtra("gateway", "google")
        return Robolectric.buildActivity(SubmitDetailsActivity::class.java, intent).setup()
    }

    /** The form as LoginActivity opens it for a new Google user. */
    private fun form(): SubmitDetailsActivity = formController().get()

    /** Types the username, picks a birthday on 15 June [year] and the city Pune. */
    private fun fill(form: SubmitDetailsActivity, username: String, year: Int) {
        // Setting the text starts the username availability check.
        form.findViewById<EditText>(R.id.edt_user_name).setText(username)
        pickDate(form.findViewById(R.id.edt_date), year)
        // The stand-in's field, renamed to the fragment's id by the <fragment> tag while the stand-in's root is the field itself.
        val place = form.findViewById<EditText>(R.id.places_autocomplete_search_input) ?: form.findViewById(R.id.autocomplete_fragment)
        // Typing Pune and sending DONE runs the place search through the configured geocoder, and
        // idling lets its callback pick the place.
        place.setText("Pune")
        place.onEditorAction(EditorInfo.IME_ACTION_DONE)
        TestSupport.idle()
    }

    /**
     * The field opens a DatePickerDialog, which is set to 15 June of year and confirmed with its
     * positive button, so the field reads e.g. "15/06/1990".
     */
    private fun pickDate(field: View, year: Int) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, Calendar.JUNE, 15)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    /**
     * Adds one child: it opens the add dialog, sets the name, the birthday on 15 June of year and
     * the gender, optionally a photo, then saves.
     */
    private fun addChild(form: SubmitDetailsActivity, name: String, year: Int, female: Boolean, photo: Boolean) {
        form.findViewById<View>(R.id.add_child).performClick()
        val dialog = dialog()
        dialog.findViewById<EditText>(R.id.edt_child_name).setText(name)
        pickDate(dialog.findViewById(R.id.edt_date_child), year)
        dialog.findViewById<View>(if (female) R.id.radioButton2 else R.id.radioButton1).performClick()
        if (photo) {
            // The dialog's add_child starts the cropper from the form, so the crop result goes
            // back to the form activity.
            dialog.findViewById<View>(R.id.add_child).performClick()
            pickPhoto(form)
        }
        dialog.findViewById<View>(R.id.btn_add_child).performClick()
        // Saving writes the child, and any photo, asynchronously, and idling completes both before
        // the next step.
        TestSupport.idle()
    }

    /** Runs the cropper the form started; the device's gallery is not here, so it is handed a small PNG. */
    private fun pickPhoto(form: Activity) {
        // The intent the form started for the cropper, which is reused below so the result matches
        // that request.
        val toCrop = shadowOf(form).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, toCrop).setup().get()
        // nanoTime keeps each picked file's name distinct, so deleting one file leaves the others
        // in place.
        val png = File(app.filesDir, "photo${System.nanoTime()}.png")
        FileOutputStream(png).use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The cropper starts its own picker, and handing that picker the PNG's file URI lets the
        // cropper finish with a result.
        shadowOf(crop).receiveResult(shadowOf(crop).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        // The cropper's result code and intent are returned to the form as the answer to its
        // request.
        shadowOf(form).receiveResult(toCrop, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
    }

    /**
     * Callers rely on the dialog they just opened being the most recently shown one.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The first child row of the form, laid out. */
    private fun row(form: SubmitDetailsActivity): View {
        val list = form.findViewById<RecyclerView>(R.id.recyclerview_selected)
        // Measuring and laying out at 1000 by 400 px makes the list create its holders, so
        // position 0 can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 400)
        TestSupport.idle()
        // The !! fails the test if no row is bound at position 0.
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }
}

/** The geocoder of a device gone offline: the typed city is still found by name, its address lookup fails. */
@Implements(Geocoder::class)
class OfflineGeocoder {
    /**
     * Delegates to CityGeocoder, so the typed city is still found by name.
     */
    @Implementation fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        CityGeocoder().getFromLocationName(name, max, listener)

    /**
     * Every reverse lookup throws an IOException, whatever the coordinates.
     */
    @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> = throw IOException("grpc failed")
}
