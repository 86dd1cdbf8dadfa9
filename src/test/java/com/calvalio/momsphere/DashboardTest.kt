/*
 * Robolectric tests for DashBoardActivity and the screens it reaches: bottom tabs, drawer items,
 * presence, the notification bell and list, Home's articles, contact form, terms, privacy, FAQ and
 * block list. setUp resets the store, signs in, and writes the user record that the header, the
 * contact form and the badge read. Each test acts through views, menus or activity results, calls
 * TestSupport.idle(), then checks store paths or the intents that shadowOf recorded. Several tests
 * destroy a screen or hide a tab, write to the store, and check that the old views do not change.
 * MediaStoreStandIn answers gallery lookups under the "media" authority.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.calvalio.momsphere.ui.ChatFragment
import com.calvalio.momsphere.ui.FriendsFragment
import com.calvalio.momsphere.ui.ProfileFragment
import com.calvalio.momsphere.ui.home.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 7: the dashboard (tabs, drawer, presence), Home's articles and bell, notifications, and the drawer's screens. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Id returned by signIn("token-a") and used in every store path of the signed-in user.
     */
    private lateinit var uid: String

    @Before fun setUp() {
        TestSupport.reset()
        uid = TestSupport.signIn("token-a")
        // name fills the drawer header's nav_one and username its nav_six. email shows on the
        // contact form, and notification_count starts as the string "0".
        TestSupport.write("user-iOS/$uid", mapOf("id" to uid, "name" to "Ann Lee", "username" to "ann", "email" to "ann@example.com",
            "about_me" to "Mum of two", "interests" to "[Cooking]", "birthday" to "01/02/1990", "lives_in" to "Leeds", "profile_pic" to "",
            "show_bday" to 1, "status" to 1, "role" to "user", "notification_count" to "0"))
    }

    private fun dashboard(): DashBoardActivity {
        // setup() runs create, start and resume. The idle lets the presence write and the header
        // load finish before assertions.
        val dash = Robolectric.buildActivity(DashBoardActivity::class.java).setup().get()
        TestSupport.idle()
        return dash
    }

    private fun drawer(dash: DashBoardActivity, item: Int): Intent? {
        // performIdentifierAction runs the drawer item's handler as a tap would.
        dash.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        TestSupport.idle()
        // Returns the next started intent, or null if none. Each call consumes one intent, so the
        // loop checks each item's own screen.
        return shadowOf(dash).nextStartedActivity
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs of size 0. The 1000x2000 layout then binds holders,
     * and !! throws if position i was not laid out.
     */
    private fun RecyclerView.row(i: Int): View { measure(0, 0); layout(0, 0, 1000, 2000); return findViewHolderForAdapterPosition(i)!!.itemView }

    @Test fun startShowsHomeOnlineAndTheHeader() {
        val dash = dashboard()
        // Opening the dashboard writes "Online" as the user's presence.
        assertEquals("Online", TestSupport.read("user-iOS/$uid/OnlineStatus"))
        assertTrue(dash.supportFragmentManager.findFragmentById(R.id.container) is HomeFragment)
        val header = dash.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("Ann Lee", header.findViewById<TextView>(R.id.nav_one).text.toString())
        assertEquals("ann", header.findViewById<TextView>(R.id.nav_six).text.toString())
        assertEquals("v 1.0", dash.findViewById<TextView>(R.id.txt_version).text.toString())
    }

    @Test fun bottomTabsSwapOrOpenTheirScreens() {
        val dash = dashboard()
        val bar = dash.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        for ((tab, screen) in listOf(R.id.navigation_two to ChatFragment::class.java, R.id.navigation_four to FriendsFragment::class.java,
                R.id.navigation_five to ProfileFragment::class.java, R.id.navigation_one to HomeFragment::class.java)) {
            // Each tab swaps the fragment in the container. The loop ends on navigation_one, so
            // Home is back before the middle tab is tried.
            bar.selectedItemId = tab
            TestSupport.idle()
            assertEquals(screen, dash.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
        }
        // The middle tab starts CreatePostActivity instead of swapping a fragment, and the bar
        // keeps navigation_one selected.
        bar.selectedItemId = R.id.navigation_three
        assertEquals(CreatePostActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        assertEquals(R.id.navigation_one, bar.selectedItemId)
    }

    @Test fun doubleBackStoresLastSeenAndExits() {
        val dash = dashboard()
        // The first back press only warns with a toast; presence stays "Online".
        dash.onBackPressed()
        TestSupport.idle()
        assertEquals("Press once again to exit.", ShadowToast.getTextOfLatestToast())
        assertEquals("Online", TestSupport.read("user-iOS/$uid/OnlineStatus"))
        // Bounds in whole seconds, since OnlineStatus stores the last-seen time as seconds,
        // divided the same way.
        val before = System.currentTimeMillis() / 1000
        dash.onBackPressed()
        TestSupport.idle()
        val seen = (TestSupport.read("user-iOS/$uid/OnlineStatus") as String).toLong()
        assertTrue(seen >= before && seen <= System.currentTimeMillis() / 1000)
        // The second back press sends the user to the home screen through a CATEGORY_HOME intent
        // and finishes the dashboard.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(dash).nextStartedActivity.categories.single())
        assertTrue(dash.isFinishing)
    }

    @Test fun drawerItemsOpenTheirScreens() {
        val dash = dashboard()
        for ((item, screen) in listOf(R.id.nav_contact to ContactUsActivity::class.java, R.id.nav_terms to TermsActivity::class.java,
                R.id.nav_privacy to PrivacyPolicyActivity::class.java, R.id.nav_faq to FaqActivity::class.java,
                R.id.nav_block to ManageBlockActivity::class.java)) {
            val next = drawer(dash, item)!!
            assertEquals(screen.name, next.component!!.className)
            // Building each started screen from its intent checks that it sets up without failing.
            Robolectric.buildActivity(screen, next).setup()
        }
        val invite = drawer(dash, R.id.nav_invite)!!
        // Invite wraps a send intent in a chooser; its EXTRA_TEXT carries the app's store link.
        assertEquals(Intent.ACTION_CHOOSER, invite.action)
        val text = invite.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.calvalio.momsphere"))
    }

    @Test fun rateOpensTheStoreElseTheWebPage() {
        val dash = dashboard()
        // With no activity check, the first intent started is the store app's market uri.
        assertEquals("market://details?id=com.calvalio.momsphere", drawer(dash, R.id.nav_rate)!!.dataString)
        // No store app on this device: only a browser answers.
        shadowOf(app as android.app.Application).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.calvalio.momsphere")),
            android.content.pm.ResolveInfo().apply { activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        assertEquals("http://play.google.com/store/apps/details?id=com.calvalio.momsphere", drawer(dash, R.id.nav_rate)!!.dataString)
    }

    @Test fun logoutSignsOutClearsAndOpensLogin() {
        // Both keys are seeded so the test can show that logout rewrites loggedin to false and
        // removes tnc.
        app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit().putBoolean("loggedin", true).putBoolean("tnc", true).apply()
        val dash = dashboard()
        drawer(dash, R.id.nav_logout)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        // Confirming signs out of FirebaseAuth, leaving no current user.
        assertNull(FirebaseAuth.getInstance().currentUser)
        val prefs = app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
        assertEquals(false, prefs.getBoolean("loggedin", true))
        assertEquals(false, prefs.contains("tnc"))
        // Logout opens LoginActivity and finishes the dashboard.
        assertEquals(LoginActivity::class.java.name, shadowOf(dash).nextStartedActivity.component!!.className)
        assertTrue(dash.isFinishing)
    }

    @Test fun contactUsWritesTheEnquiry() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        TestSupport.idle()
        // The form shows the user's email in txt_name.
        assertEquals("ann@example.com", contact.findViewById<TextView>(R.id.txt_name).text.toString())
        contact.findViewById<View>(R.id.btn_send).performClick()
        // Sending with an empty message writes no enquiry at all.
        assertEquals(null, TestSupport.read("enquiry"))
        contact.findViewById<EditText>(R.id.edt_msg).setText("Hello team")
        contact.findViewById<View>(R.id.btn_send).performClick()
        TestSupport.idle()
        // The enquiry is stored under a generated key; single checks that exactly one was written.
        val enquiry = (TestSupport.read("enquiry") as Map<*, *>).values.single() as Map<*, *>
        // Name and email come from the user record, and platform is always "Android".
        assertEquals(listOf("Ann Lee", "ann@example.com", "Hello team", "Android"), listOf(enquiry["name"], enquiry["email"], enquiry["message"], enquiry["platform"]))
        assertTrue(contact.isFinishing)
    }

    @Test fun contactUsSendsACameraPhoto() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        TestSupport.idle()
        contact.findViewById<View>(R.id.select_img).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        val camera = shadowOf(contact).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The camera writes its photo into the file behind the given uri, which the device then serves.
        val out = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The app created exactly one file in its external Pictures folder before starting the
        // camera; the test writes a 4x4 PNG into it.
        val photo = contact.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single()
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The content resolver answers reads of the output uri with that file's bytes, as a device
        // would.
        shadowOf(contact.contentResolver).registerInputStreamSupplier(out) { photo.inputStream() }
        // RESULT_OK with null data, since the photo reaches the app through the output uri rather
        // than the result intent.
        shadowOf(contact).receiveResult(camera.intent, Activity.RESULT_OK, null)
        // The preview is decoded from the copy that IOUtils.copy made of the camera's file.
        assertEquals(4, (contact.findViewById<ImageView>(R.id.post_image).drawable as BitmapDrawable).bitmap.width)
        // That copy is not left behind, neither in the shared storage root nor in the app's cache
        assertEquals(false, File(Environment.getExternalStorageDirectory(), photo.name).exists())
        assertEquals(false, File(contact.cacheDir, photo.name).exists())
        contact.findViewById<EditText>(R.id.edt_msg).setText("See photo")
        contact.findViewById<View>(R.id.btn_send).performClick()
        TestSupport.idle()
        val enquiry = (TestSupport.read("enquiry") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("See photo", enquiry["message"])
        // post_image is a file uri whose file has the photo's length.
        assertEquals(photo.length(), File(Uri.parse(enquiry["post_image"] as String).path!!).length())
        assertTrue(contact.isFinishing)
    }

    @Test fun termsAndPrivacyShowTheirPages() {
        // Both pages are stored as HTML under cmspages.
        TestSupport.write("cmspages", mapOf("terms" to "<b>Our terms</b>", "privacy" to "<p>Our privacy</p>"))
        val terms = Robolectric.buildActivity(TermsActivity::class.java).setup().get()
        val privacy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java).setup().get()
        TestSupport.idle()
        assertEquals("Our terms", terms.findViewById<TextView>(R.id.txt_data).text.toString())
        // The tags are rendered away. The privacy text is trimmed because its paragraph markup
        // leaves whitespace around the text.
        assertEquals("Our privacy", privacy.findViewById<TextView>(R.id.txt_data).text.toString().trim())
    }

    @Test fun faqRowShowsItsAnswer() {
        TestSupport.write("faq/q1", mapOf("question" to "How do I post?", "answer" to "Tap the plus."))
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup().get()
        TestSupport.idle()
        val row = faq.findViewById<RecyclerView>(R.id.recycler_view).row(0)
        assertEquals("How do I post?", row.findViewById<TextView>(R.id.txt_que).text.toString())
        // The answer starts hidden; tapping line_click shows it with the stored text.
        assertEquals(View.GONE, row.findViewById<TextView>(R.id.txt_ans).visibility)
        row.findViewById<View>(R.id.line_click).performClick()
        assertEquals(View.VISIBLE, row.findViewById<TextView>(R.id.txt_ans).visibility)
        assertEquals("Tap the plus.", row.findViewById<TextView>(R.id.txt_ans).text.toString())
    }

    @Test fun unblockRemovesBothEntries() {
        // bea's own record lists the signed-in user as a friend with "0", which unblocking must
        // also remove.
        TestSupport.write("user-iOS/bea", mapOf("id" to "bea", "name" to "Bea", "myFriendsMetaData" to mapOf(uid to "0")))
        TestSupport.write("user-iOS/$uid/myBlockMetaData/bea", "1")
        TestSupport.write("user-iOS/$uid/myFriendsMetaData/bea", "0")
        val block = Robolectric.buildActivity(ManageBlockActivity::class.java).setup().get()
        TestSupport.idle()
        val row = block.findViewById<RecyclerView>(R.id.recycler_view).row(0)
        assertEquals("Bea", row.findViewById<TextView>(R.id.txt_name).text.toString())
        row.findViewById<View>(R.id.btn_unblock).performClick()
        TestSupport.idle()
        // Unblocking the only blocked user leaves no myBlockMetaData node at all.
        assertNull(TestSupport.read("user-iOS/$uid/myBlockMetaData"))
        assertNull(TestSupport.read("user-iOS/$uid/myFriendsMetaData/bea"))
        // Friendship entries are removed in both directions.
        assertNull(TestSupport.read("user-iOS/bea/myFriendsMetaData/$uid"))
        // With the list empty, the empty label is shown.
        assertEquals(View.VISIBLE, block.findViewById<TextView>(R.id.txt_empty).visibility)
    }

    @Test fun notificationRowsOpenCommentsOrTheArticle() {
        TestSupport.write("user-iOS/$uid/notification_count", "2")
        // Two notification ids, n1 and n2, are listed for the user.
        TestSupport.write("user-iOS/$uid/myNotificationMetaData", mapOf("n1" to "1", "n2" to "1"))
        TestSupport.write("user-iOS-notification/n1", mapOf("notification" to "Bea has commented on your post", "post_id" to "p1",
            "created_at" to System.currentTimeMillis() / 1000))
        // n2 has type "1" and opens an article, while n1, with no type, opens a post's comments.
        TestSupport.write("user-iOS-notification/n2", mapOf("notification" to "New article", "post_id" to "a1", "type" to "1",
            "created_at" to System.currentTimeMillis() / 1000))
        val list = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        TestSupport.idle()
        // Opening the list resets the counter to "0".
        assertEquals("0", TestSupport.read("user-iOS/$uid/notification_count"))
        val rows = list.findViewById<RecyclerView>(R.id.recycler_view)
        val comment = rows.row(0)
        assertEquals("Bea has commented on your post", comment.findViewById<TextView>(R.id.txt_msg).text.toString())
        comment.findViewById<View>(R.id.line_click).performClick()
        val next = shadowOf(list).nextStartedActivity
        assertEquals(PostCommentsActivity::class.java.name, next.component!!.className)
        assertEquals("p1", next.getStringExtra("post_id"))
        rows.row(1).findViewById<View>(R.id.line_click).performClick()
        // Row 1 is n2, the typed notification, which opens ArticleDetailsActivity.
        assertEquals(ArticleDetailsActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test fun articlesListOpensTheArticle() {
        TestSupport.write("articles/a1", mapOf("title" to "Sleep tips", "desc" to "Keep a routine.", "created_at" to "12 Dec 2026", "image" to ""))
        val dash = dashboard()
        val pager = dash.findViewById<ViewPager>(R.id.view_pager)
        // Page 1 of Home's pager holds ArticlesFragment, found among Home's child fragments.
        pager.currentItem = 1
        TestSupport.idle()
        val home = dash.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        val articles = home.childFragmentManager.fragments.first { it is com.calvalio.momsphere.ui.ArticlesFragment }
        val row = articles.requireView().findViewById<RecyclerView>(R.id.recycler_view).row(0)
        assertEquals("Sleep tips", row.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("12 Dec 2026", row.findViewById<TextView>(R.id.txt_date).text.toString())
        // An article with an empty image hides img_post.
        assertEquals(View.GONE, row.findViewById<ImageView>(R.id.img_post).visibility)
        row.findViewById<View>(R.id.card_view).performClick()
        val next = shadowOf(dash).nextStartedActivity
        // Tapping the card starts the details screen with the article key as post_id, and the
        // details screen then loads title and description.
        assertEquals("a1", next.getStringExtra("post_id"))
        val detail = Robolectric.buildActivity(ArticleDetailsActivity::class.java, next).setup().get()
        TestSupport.idle()
        assertEquals("Sleep tips", detail.findViewById<TextView>(R.id.txt_title).text.toString())
        assertEquals("Keep a routine.", detail.findViewById<TextView>(R.id.txt_des).text.toString())
    }

    /** Whether the bell icon in the dashboard's toolbar shows the red badge (bg_badge) at its top right. */
    private fun badgeShown(dash: DashBoardActivity): Boolean {
        // Lets 100 ms of main-looper work run, so the icon is redrawn before sampling.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // The bell's icon must be a BitmapDrawable; the cast throws otherwise.
        val icon = (dash.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).icon as BitmapDrawable).bitmap
        // Samples the pixel at 5/32 of the size in from the top right. For a 96 px icon that is x
        // = 96 - 15 = 81 and y = 15.
        val pixel = icon.getPixel(icon.width - icon.width * 5 / 32, icon.height * 5 / 32)
        // A pixel with red above 0xC0 and green below 0x60 counts as the red badge.
        return android.graphics.Color.red(pixel) > 0xC0 && android.graphics.Color.green(pixel) < 0x60
    }

    /**
     * NATIVE graphics mode, so drawing the icon produces real pixels to sample.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bellShowsTheBadgeWhileCountIsNotZero() {
        TestSupport.write("user-iOS/$uid/notification_count", "1")
        val dash = dashboard()
        assertTrue(badgeShown(dash))
        // The bell opens NotificationActivity. Setting it up zeroes the counter, so the
        // dashboard's badge must then go.
        dash.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        val next = shadowOf(dash).nextStartedActivity
        assertEquals(NotificationActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(NotificationActivity::class.java, next).setup()
        TestSupport.idle()
        assertEquals(false, badgeShown(dash))
    }

    @Test fun closedDashboardNoLongerFollowsTheRecord() {
        val dash = Robolectric.buildActivity(DashBoardActivity::class.java).setup()
        TestSupport.idle()
        val name = dash.get().findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<TextView>(R.id.nav_one)
        // Destroys the dashboard before the name changes in the store.
        dash.pause().stop().destroy()
        TestSupport.write("user-iOS/$uid/name", "Ann Brown")
        // The header keeps the old name, so the closed dashboard no longer updates from the user
        // record.
        assertEquals("Ann Lee", name.text.toString())
    }

    @Test fun closedFaqIsNotRebuilt() {
        TestSupport.write("faq/q1", mapOf("question" to "How do I post?", "answer" to "Tap the plus."))
        val faq = Robolectric.buildActivity(FaqActivity::class.java).setup()
        TestSupport.idle()
        val list = faq.get().findViewById<RecyclerView>(R.id.recycler_view)
        val adapter = list.adapter
        faq.pause().stop().destroy()
        // q2 is written after the screen was destroyed.
        TestSupport.write("faq/q2", mapOf("question" to "New", "answer" to "Entry"))
        // The closed screen's list got no new adapter (closing only let go of the one it had)
        assertTrue(list.adapter === adapter || list.adapter == null)
    }

    @Test fun notificationRowsFollowTheirOwnNotificationWhileTheScreenLives() {
        for (i in 0 until 30) {
            // Thirty ids n00 to n29. The %02d format keeps the keys in numeric order when sorted
            // as strings.
            TestSupport.write("user-iOS/$uid/myNotificationMetaData/n%02d".format(i), "1")
            TestSupport.write("user-iOS-notification/n%02d".format(i), mapOf("notification" to "Note $i", "post_id" to "p$i", "created_at" to 1700000000L))
        }
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup()
        TestSupport.idle()
        val list = screen.get().findViewById<RecyclerView>(R.id.recycler_view)
        // Returns adapter positions that are on screen after scrolling. The test then treats
        // position p as showing notification p.
        val shown = TestSupport.scrollAcross(list)
        // Notifications that are not shown are edited, so any row that once showed them and still
        // followed them would change its text.
        for (i in (0 until 30) - shown.toSet()) TestSupport.write("user-iOS-notification/n%02d/notification".format(i), "Edited $i")
        for (p in shown) {
            val row = list.findViewHolderForAdapterPosition(p)!!.itemView
            assertEquals("Note $p", row.findViewById<TextView>(R.id.txt_msg).text.toString())
            row.findViewById<View>(R.id.line_click).performClick()
            // Each shown row keeps its own text, and its tap opens its own post id.
            assertEquals("p$p", shadowOf(screen.get()).nextStartedActivity.getStringExtra("post_id"))
        }
        screen.pause().stop().destroy()
        // After the screen is destroyed, removing every notification id must not show the empty
        // label.
        TestSupport.write("user-iOS/$uid/myNotificationMetaData", null)
        assertEquals(View.GONE, screen.get().findViewById<TextView>(R.id.txt_empty).visibility)
    }

    @Test fun articlesStopFollowingTheFeedWhenTheirTabGoes() {
        TestSupport.write("articles/a1", mapOf("title" to "Sleep tips", "desc" to "Keep a routine.", "created_at" to "12 Dec 2026", "image" to ""))
        val dash = dashboard()
        dash.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        TestSupport.idle()
        val home = dash.supportFragmentManager.findFragmentById(R.id.container) as HomeFragment
        val articles = home.childFragmentManager.fragments.first { it is com.calvalio.momsphere.ui.ArticlesFragment }
        val empty = articles.requireView().findViewById<TextView>(R.id.txt_empty)
        assertEquals(View.GONE, empty.visibility)
        // Another tab replaces Home, whose pages' views go
        dash.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_two
        TestSupport.idle()
        TestSupport.write("articles", null)
        // Clearing all articles after that leaves the old empty label hidden.
        assertEquals(View.GONE, empty.visibility)
    }

    @Test fun contactUsTakesAGalleryVideoAndSkipsAnItemWithoutAFile() {
        // 1000 bytes whose values are each index truncated to a byte, so content is compared byte
        // for byte.
        val video = File(app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(1000) { it.toByte() }) }
        // Item 7 has a row but a null path. Item 6 is absent from paths, so the provider returns
        // no row for it.
        MediaStoreStandIn.paths[Uri.parse("content://media/external/images/media/7")] = null
        MediaStoreStandIn.paths[Uri.parse("content://media/external/video/media/8")] = video.path
        Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup()
        TestSupport.idle()
        // A gallery item the media store has no row for, one without a file path, then a video
        for ((option, picked) in listOf(1 to "content://media/external/images/media/6", 1 to "content://media/external/images/media/7",
                2 to "content://media/external/video/media/8")) {
            contact.get().findViewById<View>(R.id.select_img).performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, option, option.toLong())
            val gallery = shadowOf(contact.get()).nextStartedActivityForResult
            // The picked uri comes back as the result's data, the way a gallery returns it.
            shadowOf(contact.get()).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse(picked)))
        }
        contact.get().findViewById<EditText>(R.id.edt_msg).setText("See video")
        contact.get().findViewById<View>(R.id.btn_send).performClick()
        TestSupport.idle()
        val enquiry = (TestSupport.read("enquiry") as Map<*, *>).values.single() as Map<*, *>
        assertEquals("See video", enquiry["message"])
        // The enquiry's file holds the video's bytes; the two earlier picks left no file that
        // replaced it.
        assertTrue(video.readBytes().contentEquals(File(Uri.parse(enquiry["post_image"] as String).path!!).readBytes()))
        assertTrue(contact.get().isFinishing)
        contact.pause().stop().destroy()
        TestSupport.write("user-iOS/$uid/email", "ann@example.org")
        // After destroy, a changed email does not reach the contact form.
        assertEquals("ann@example.com", contact.get().findViewById<TextView>(R.id.txt_name).text.toString())
    }
}

/** The device's media store for the tests: a picked item's row gives its file path (null for an item without a file); unknown items have no row. */
class MediaStoreStandIn : ContentProvider() {
    /**
     * Shared across instances, so a test fills it before the provider is created. HashMap allows
     * null values, which separates "row with no path" from "no row".
     */
    companion object { val paths = HashMap<Uri, String?>() }
    override fun onCreate() = true
    /**
     * Returns a cursor with the requested columns and one row holding the path for a known uri. An
     * unknown uri gets an empty cursor.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor =
        MatrixCursor(projection).apply { if (uri in paths) addRow(arrayOf(paths[uri])) }
    /**
     * The remaining operations do nothing: no type, no inserted uri, and zero rows changed.
     */
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}
