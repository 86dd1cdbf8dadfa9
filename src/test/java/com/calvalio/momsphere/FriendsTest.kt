/*
 * Exercises the app's Friends features under Robolectric against data written through TestSupport:
 * suggestions with city and radius filters, friend requests, the my-friends list, the three search
 * screens, profiles, unfriending, reporting, blocking and the blocked list. Every test starts from
 * setUp, which resets the store and creates ann, cat and bea, each with a profile record and a
 * GeoFire location. A test then signs in as the user whose view it checks and builds the screen.
 * Screens are driven through real views and clicks, and settle() idles the main looper between
 * steps. rows() and names() read back the visible rows of a RecyclerView, and assertions check
 * both the shown text and the records the app writes or deletes.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.momsphere.ui.FriendsFragment
import com.calvalio.momsphere.ui.MyFriendsFragment
import com.calvalio.momsphere.ui.ProfileFragment
import com.calvalio.momsphere.ui.RequestsFragment
import com.calvalio.momsphere.ui.SuggestionsFragment
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.slider.Slider
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** Issue 10: the Friends tab: suggestions and their filter, requests, my friends, the search screens, profiles, unfriend, report, block. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CityGeocoder::class])
class FriendsTest {
    /**
     * User ids returned by user() in setUp. The tests refer to accounts through these ids and use
     * the tokens only to sign in again.
     */
    private lateinit var ann: String
    private lateinit var bea: String
    private lateinit var cat: String
    /**
     * Being a getter, each access builds a new GeoFire over the user-iOS-location node of the
     * database instance in use at that moment. setLocation through it moves a user for the radius
     * filters.
     */
    private val locations get() = GeoFire(FirebaseDatabase.getInstance().getReference("user-iOS-location"))

    /**
     * Creation order matters for sign-in: bea is created last, so she is signed in when a test
     * starts. Every test that needs another viewer calls signIn first.
     */
    @Before fun setUp() {
        TestSupport.reset()
        ann = user("token-ann", "ann", "Paris, France", GeoLocation(48.8566, 2.3522))
        cat = user("token-cat", "cat", "Lyon, France", GeoLocation(45.764, 4.8357))
        bea = user("token-bea", "bea", "Paris, France", GeoLocation(48.8606, 2.3376))
    }

    /**
     * Signs in with the token to learn the uid, writes the profile under that uid, then stores the
     * location, so the account can be both listed and placed by radius. The birthday uses
     * day/month/year, the form the age tests treat as readable.
     */
    private fun user(token: String, username: String, city: String, at: GeoLocation): String {
        val uid = TestSupport.signIn(token)
        TestSupport.write("user-iOS/$uid", mapOf("id" to uid, "name" to "$username Name", "username" to username, "lives_in" to city,
            "interests" to "[Yoga, Books]", "profile_pic" to "", "about_me" to "Hi", "birthday" to "01/01/1990", "show_bday" to 0L))
        locations.setLocation(uid, at)
        return uid
    }

    /**
     * Runs main-looper tasks that fall due within the next 100 ms of the paused clock, so posted
     * work lands before the assertions.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** The rows of [list] that show, once laid out and bound. */
    private fun rows(list: RecyclerView): List<View> {
        // Runs two rounds of idle, measure and layout: rows bound in the first round can receive
        // data on the looper and are laid out again in the second. measure(0, 0) passes
        // unspecified specs. The 4000-pixel height lays out far more rows than a small window
        // shows.
        repeat(2) { settle(); list.measure(0, 0); list.layout(0, 0, 1000, 4000) }
        settle()
        // Rows a search set to GONE or INVISIBLE are dropped, so names() reports what a user sees
        // rather than what the adapter holds.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
    }

    /**
     * Names come in layout order; tests sort them wherever that order is not part of the check.
     */
    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.txt_name).text.toString() }

    private fun friendsTab(): Pair<DashBoardActivity, FriendsFragment> {
        val dash = Robolectric.buildActivity(DashBoardActivity::class.java).setup().get()
        dash.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_four
        settle()
        // single() fails the test if the dashboard holds no FriendsFragment or more than one.
        return dash to dash.supportFragmentManager.fragments.filterIsInstance<FriendsFragment>().single()
    }

    /**
     * Pages as the tests use them: 0 is my friends, 1 is requests, 2 is suggestions. The pager
     * must have created the page's fragment by the end of the settle, or single() fails.
     */
    private fun <T : Fragment> FriendsFragment.tab(i: Int, type: Class<T>): T {
        viewPager.currentItem = i
        settle()
        return childFragmentManager.fragments.filterIsInstance(type).single()
    }

    /**
     * Returns the same instance, so callers can reach its views after the looper has run.
     */
    private fun <T : Fragment> hosted(fragment: T): T {
        TestSupport.host(fragment)
        settle()
        return fragment
    }

    /**
     * Writes the request plus a requestMetaData key under both users with the same id. A test with
     * several requests must pass distinct ids, because a repeated id overwrites the same record.
     */
    private fun request(from: String, to: String, id: String = "req1") {
        TestSupport.write("user-request-iOS/$id", mapOf("id" to id, "fromID" to from, "toID" to to, "status" to "Pending"))
        TestSupport.write("user-iOS/$from/requestMetaData/$id", "1")
        TestSupport.write("user-iOS/$to/requestMetaData/$id", "1")
    }

    /** Bea's daughter Mia, three years and a month old, as the child form stores her. */
    private fun beasDaughter() {
        // The extra month keeps the whole-year age at 3 rather than on the birthday boundary, so
        // the rows read 3y.
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -3); add(Calendar.MONTH, -1) }
        TestSupport.write("user-children-iOS/c1", mapOf("id" to "c1", "parent_id" to bea, "name" to "Mia", "gender" to "Female", "photo" to "",
            "bday" to SimpleDateFormat("dd/MM/yyyy", Locale.US).format(born.time)))
        // Links the child to bea through her childMetaData as well as the child record, the same
        // pairing the other child tests write.
        TestSupport.write("user-iOS/$bea/childMetaData/c1", "1")
    }

    /**
     * A friendship is two mirrored entries with value "1"; the accept, unfriend and block tests
     * check these same paths.
     */
    private fun befriend() {
        TestSupport.write("user-iOS/$ann/myFriendsMetaData/$bea", "1")
        TestSupport.write("user-iOS/$bea/myFriendsMetaData/$ann", "1")
    }

    private fun filterDialog(dash: DashBoardActivity): android.app.Dialog {
        // Fires the toolbar's filter item as if tapped. The filter sheet is then the newest
        // dialog, which is what getLatestDialog returns.
        dash.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_filter, 0)
        settle()
        return ShadowDialog.getLatestDialog()
    }

    /** The issue's "done": Ann finds Bea in Suggestions filtered by city and sends a request; Bea accepts it; both see each other. */
    @Test fun findRequestAcceptAndSeeEachOther() {
        beasDaughter()
        TestSupport.signIn("token-ann")
        val (dash, friends) = friendsTab()
        val suggestions = friends.tab(2, SuggestionsFragment::class.java)
        // Before any filter, suggestions list both other users but never ann herself. The list is
        // sorted because row order is not asserted.
        assertEquals(listOf("bea", "cat"), names(suggestions.recyclerView).sorted())

        val dialog = filterDialog(dash)
        dialog.findViewById<View>(R.id.line_click_city).performClick()
        // The place field (the <fragment> tag gives the stand-in's EditText its own id).
        val place = dialog.findViewById<EditText>(R.id.autocomplete_fragment)
        place.setText("Paris")
        // Pressing done on the field commits the place. The check below expects the full "Paris,
        // France" form that the profiles store, not the typed "Paris".
        place.onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()
        assertEquals("Paris, France", suggestions.lives_in_str)
        // Applying the city filter leaves one row, because bea lives in Paris and cat in Lyon.
        dialog.findViewById<Button>(R.id.btn_add_filter).performClick()
        val row = rows(suggestions.recyclerView).single()
        assertEquals("bea", row.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("Paris, France", row.findViewById<TextView>(R.id.txt_location).text.toString())
        // Each suggestion row holds its own RecyclerView of children; bea's one child, born three
        // years and a month ago, shows 3y.
        val child = rows(row.findViewById(R.id.recycler_view)).single()
        assertEquals("3y", child.findViewById<TextView>(R.id.txt_age).text.toString())
        // img_add on a suggestion row sends a request. The record's key is made by the app, so the
        // test reads the whole node and takes its single value.
        row.findViewById<View>(R.id.img_add).performClick()
        settle()
        @Suppress("UNCHECKED_CAST") val sent = (TestSupport.read("user-request-iOS") as Map<String, Map<String, Any>>).values.single()
        assertEquals(listOf(ann, bea, "Pending"), listOf(sent["fromID"], sent["toID"], sent["status"]))

        // A new dashboard is built after signing in as bea, so her tabs load her data.
        TestSupport.signIn("token-bea")
        val (beaDash, beaFriends) = friendsTab()
        val requests = beaFriends.tab(1, RequestsFragment::class.java)
        val asked = rows(requests.recyclerView).single()
        assertEquals("ann", asked.findViewById<TextView>(R.id.txt_name).text.toString())
        // Accepting writes the friendship both ways and deletes the request with its
        // requestMetaData entries. Ann's metadata node disappears entirely because it held only
        // this request.
        asked.findViewById<View>(R.id.img_add).performClick()
        settle()
        assertEquals("1", TestSupport.read("user-iOS/$bea/myFriendsMetaData/$ann"))
        assertEquals("1", TestSupport.read("user-iOS/$ann/myFriendsMetaData/$bea"))
        assertNull(TestSupport.read("user-request-iOS"))
        assertNull(TestSupport.read("user-iOS/$ann/requestMetaData"))

        // Each side must see the other both in my friends and in the friend search. Bea's
        // dashboard is reused, while ann's tab is rebuilt after she signs in again.
        for ((token, me, other) in listOf(Triple("token-bea", beaDash, "ann"), Triple("token-ann", dash, "bea"))) {
            TestSupport.signIn(token)
            val mine = if (me === beaDash) beaFriends else friendsTab().second
            assertEquals(listOf(other), names(mine.tab(0, MyFriendsFragment::class.java).recyclerView))
            // The tab's search icon starts SearchFreindsActivity. The test catches that intent and
            // builds the activity from it, so any extras the tab passes reach the screen.
            mine.view!!.findViewById<View>(R.id.img_search).performClick()
            val next = shadowOf(mine.requireActivity()).nextStartedActivity
            assertEquals(SearchFreindsActivity::class.java.name, next.component!!.className)
            val search = Robolectric.buildActivity(SearchFreindsActivity::class.java, next).setup().get()
            val list = search.findViewById<RecyclerView>(R.id.recycler_view)
            assertEquals(listOf(other), names(list))
            (search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView as SearchView).setQuery(other.take(2), false)
            assertEquals(listOf(other), names(list))
            (search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView as SearchView).setQuery("zz", false)
            assertEquals(emptyList<String>(), names(list))
        }
    }

    /**
     * Ann and bea are about 1.2 km apart, and cat in Lyon is roughly 390 km away. A 50 mile
     * radius, about 80 km, therefore keeps bea alone.
     */
    @Test fun nearbyKeepsOnlyUsersWithinTheRadius() {
        TestSupport.signIn("token-ann")
        val (dash, friends) = friendsTab()
        val suggestions = friends.tab(2, SuggestionsFragment::class.java)
        val dialog = filterDialog(dash)
        dialog.findViewById<Slider>(R.id.vpIntroSlider).value = 50f
        dialog.findViewById<Button>(R.id.btn_add_filter_mile).performClick()
        assertEquals(listOf("bea"), names(suggestions.recyclerView))
    }

    /**
     * Sending a request from a suggested profile must create the same request that
     * RequestsFragment lists for the receiver.
     */
    @Test fun requestFromAProfileAppearsInTheOtherUsersRequests() {
        beasDaughter()
        TestSupport.signIn("token-ann")
        val profile = Robolectric.buildActivity(SuggestedUserProfileActivity::class.java,
            Intent().putExtra("id", bea).putExtra("name", "bea")).setup().get()
        settle()
        assertEquals("bea", profile.findViewById<TextView>(R.id.txt_user_name).text.toString())
        assertEquals("Paris, France", profile.findViewById<TextView>(R.id.txt_lives_in).text.toString())
        // This screen writes age and gender together, with the female gender shown as Girl.
        assertEquals("3y Girl", rows(profile.findViewById(R.id.recycler_view)).single().findViewById<TextView>(R.id.txt_age).text.toString())
        profile.findViewById<View>(R.id.btn_add_friend).performClick()
        settle()
        // After sending, the screen shows btn_add_request as the sent state.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.btn_add_request).visibility)
        TestSupport.signIn("token-bea")
        // hosted() lets the test check bea's request list without a dashboard.
        assertEquals(listOf("ann"), names(hosted(RequestsFragment()).recyclerView))
    }

    /**
     * Rejecting deletes the request and both metadata entries and must not create a friendship,
     * hence the last check.
     */
    @Test fun declineRemovesTheRequest() {
        request(ann, bea)
        TestSupport.signIn("token-bea")
        val requests = hosted(RequestsFragment())
        rows(requests.recyclerView).single().findViewById<View>(R.id.img_reject).performClick()
        settle()
        assertNull(TestSupport.read("user-request-iOS/req1"))
        assertNull(TestSupport.read("user-iOS/$ann/requestMetaData"))
        assertNull(TestSupport.read("user-iOS/$bea/requestMetaData"))
        assertNull(TestSupport.read("user-iOS/$bea/myFriendsMetaData"))
    }

    @Test fun searchRequestedListsSendersByUserAndAccepts() {
        request(ann, bea)
        TestSupport.signIn("token-bea")
        val search = Robolectric.buildActivity(SearchRequestedActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("ann"), names(list))
        val query = search.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView as SearchView
        query.setQuery("zz", false)
        assertEquals(emptyList<String>(), names(list))
        query.setQuery("an", false)
        assertEquals(listOf("ann"), names(list))
        // Tapping the row itself, not its button, opens the sender's profile; the started intent
        // carries ann's uid as id.
        rows(list).single().performClick()
        assertEquals(ann, shadowOf(search).nextStartedActivity.getStringExtra("id"))
        // Accepting from the search row has the same effect as accepting from the requests tab.
        rows(list).single().findViewById<View>(R.id.img_add).performClick()
        settle()
        assertEquals("1", TestSupport.read("user-iOS/$bea/myFriendsMetaData/$ann"))
        assertEquals("1", TestSupport.read("user-iOS/$ann/myFriendsMetaData/$bea"))
        assertNull(TestSupport.read("user-request-iOS"))
    }

    /**
     * After the move, a 20 mile radius (about 32 km) around ann keeps bea, about 0.7 km away, and
     * cat, about 1.7 km away. The Lyon filter still picks cat because it matches her stored
     * lives_in text, not her location.
     */
    @Test fun searchScreenKeepsTheTypedCityOrTheRadius() {
        // The search screens' radius is around the user's own location: Ann, Bea and Cat live near (22.3039, 70.8022), Dan in Paris.
        locations.setLocation(ann, GeoLocation(22.3039, 70.8022))
        locations.setLocation(bea, GeoLocation(22.31, 70.80))
        locations.setLocation(cat, GeoLocation(22.29, 70.81))
        user("token-dan", "dan", "Paris, France", GeoLocation(48.85, 2.35))
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchScreenActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        // Unfiltered, the screen lists every other user, including dan, who is far from ann.
        assertEquals(listOf("bea", "cat", "dan"), names(list).sorted())
        search.findViewById<EditText>(R.id.edt_livesin).setText("Lyon, France")
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        assertEquals(listOf("cat"), names(list))
        // Bea appears here although her lives_in is Paris, so the radius result replaces the Lyon
        // filter rather than being combined with it.
        search.findViewById<Slider>(R.id.vpIntroSlider).value = 20f
        search.findViewById<View>(R.id.btn_add_filter_mile).performClick()
        assertEquals(listOf("bea", "cat"), names(list).sorted())
    }

    /**
     * Eve lives in Paris but is no friend, so the Paris filter must draw from ann's friends only
     * and return bea and dan.
     */
    @Test fun searchFriendsByCityListsEveryFriendThere() {
        val dan = user("token-dan", "dan", "Paris, France", GeoLocation(48.85, 2.35))
        user("token-eve", "eve", "Paris, France", GeoLocation(48.85, 2.36))
        befriend()
        // Mirrored entries for ann with dan and with cat, alongside befriend() for bea.
        for ((a, b) in listOf(ann to dan, ann to cat, dan to ann, cat to ann)) TestSupport.write("user-iOS/$a/myFriendsMetaData/$b", "1")
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchFreindsActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("bea", "cat", "dan"), names(list).sorted())
        search.findViewById<EditText>(R.id.edt_livesin).setText("Paris, France")
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        assertEquals(listOf("bea", "dan"), names(list).sorted())
    }

    /**
     * Shared setup for the friend-profile tests: ann views bea's profile as her friend.
     */
    private fun friendProfile(): MyFriendProfileActivity {
        befriend()
        TestSupport.signIn("token-ann")
        val profile = Robolectric.buildActivity(MyFriendProfileActivity::class.java,
            Intent().putExtra("id", bea).putExtra("name", "bea")).setup().get()
        settle()
        return profile
    }

    @Test fun unfriendRemovesTheFriendshipBothWays() {
        beasDaughter()
        val profile = friendProfile()
        assertEquals("bea", profile.findViewById<TextView>(R.id.txt_user_name).text.toString())
        val child = rows(profile.findViewById(R.id.recycler_view)).single()
        // This profile formats age and gender as 3 yGirl, unlike the 3y Girl of the suggested
        // profile; the assertion fixes that exact text.
        assertEquals(listOf("Mia", "3 yGirl"), listOf(R.id.txt_name, R.id.txt_age).map { child.findViewById<TextView>(it).text.toString() })
        profile.findViewById<View>(R.id.btn_remove_friend).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to un-friend bea ?", dialog.findViewById<TextView>(R.id.txt_cont).text.toString())
        // btn_add_child is the confirm button of this dialog, as it is in the report and block
        // dialogs below.
        dialog.findViewById<Button>(R.id.btn_add_child).performClick()
        settle()
        // Unfriending deletes both entries, and with no other friends both myFriendsMetaData nodes
        // vanish. The profile then finishes.
        assertNull(TestSupport.read("user-iOS/$ann/myFriendsMetaData"))
        assertNull(TestSupport.read("user-iOS/$bea/myFriendsMetaData"))
        assertTrue(profile.isFinishing)
    }

    @Test fun reportWritesAUserReport() {
        val profile = friendProfile()
        // The report is reached from the options menu, and its dialog takes the reason text.
        shadowOf(profile).clickMenuItem(R.id.action_report)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edt_msg).setText("spam")
        dialog.findViewById<Button>(R.id.btn_add_child).performClick()
        settle()
        // The key is generated by the app, so the node's single value is read. user_id and
        // reported_by both hold the reporter.
        @Suppress("UNCHECKED_CAST") val report = (TestSupport.read("user-report-user-iOS") as Map<String, Map<String, Any>>).values.single()
        assertEquals(listOf(ann, bea, "spam", ann), listOf(report["user_id"], report["post_user_id"], report["reason"], report["reported_by"]))
    }

    /**
     * Blocking marks bea in ann's myBlockMetaData and sets both friendship entries to "0" instead
     * of deleting them as unfriending does. It then finishes the profile.
     */
    @Test fun blockWritesMyBlockMetaDataAndEndsTheFriendship() {
        val profile = friendProfile()
        shadowOf(profile).clickMenuItem(R.id.action_block)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_add_child).performClick()
        settle()
        assertEquals("1", TestSupport.read("user-iOS/$ann/myBlockMetaData/$bea"))
        assertEquals("0", TestSupport.read("user-iOS/$ann/myFriendsMetaData/$bea"))
        assertEquals("0", TestSupport.read("user-iOS/$bea/myFriendsMetaData/$ann"))
        assertTrue(profile.isFinishing)
    }

    // Issue 19: the search screens (SearchScreenActivity, SearchFreindsActivity, SearchRequestedActivity).

    private fun searchView(screen: android.app.Activity) =
        screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView as SearchView

    /** Dan lives 25 km north of Ann: inside 20 miles (32 km), outside 20 km. */
    private fun dan() = user("token-dan", "dan", "Paris, France", GeoLocation(49.08, 2.3522))

    /**
     * Runs all three search screens with a child birthday in year-month-day form: bea's row still
     * shows the child, with an empty age. Bea is befriended only before the friend search, because
     * the first screen leaves friends out. request() makes her a sender for the requested screen.
     */
    @Test fun searchScreensShowAChildWhoseBirthdayDoesNotParse() {
        TestSupport.write("user-children-iOS/c1", mapOf("id" to "c1", "parent_id" to bea, "name" to "Mia", "gender" to "Female", "photo" to "", "bday" to "2020-08-15"))
        TestSupport.write("user-iOS/$bea/childMetaData/c1", "1")
        request(bea, ann)
        TestSupport.signIn("token-ann")
        for (screen in listOf(SearchScreenActivity::class.java, SearchRequestedActivity::class.java, SearchFreindsActivity::class.java)) {
            if (screen == SearchFreindsActivity::class.java) befriend()
            val list = Robolectric.buildActivity(screen).setup().get().findViewById<RecyclerView>(R.id.recycler_view)
            // The predicate picks bea's row among the others each screen lists.
            val row = rows(list).single { it.findViewById<TextView>(R.id.txt_name).text.toString() == "bea" }
            assertEquals("", rows(row.findViewById(R.id.recycler_view)).single().findViewById<TextView>(R.id.txt_age).text.toString())
        }
    }

    /**
     * Dan is about 25 km north of ann, so 20 miles keeps bea and dan but not cat in Lyon.
     */
    @Test fun searchScreenSearchesAroundTheUserKeepsItsFilterAndLeavesOutFriends() {
        dan()
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchScreenActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("bea", "cat", "dan"), names(list).sorted())
        search.findViewById<Slider>(R.id.vpIntroSlider).value = 20f
        search.findViewById<View>(R.id.btn_add_filter_mile).performClick()
        assertEquals(listOf("bea", "dan"), names(list).sorted())
        search.findViewById<EditText>(R.id.edt_livesin).setText("Lyon, France")
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        assertEquals(listOf("cat"), names(list))
        // Cat moves next to Ann and Bea edits her profile: the city's list stays.
        locations.setLocation(cat, GeoLocation(48.86, 2.35))
        TestSupport.write("user-iOS/$bea/about_me", "Hello")
        assertEquals(listOf("cat"), names(list))
        // Clearing the city filter and then making bea and cat friends through ann's entries alone
        // leaves dan, so friends drop out of this screen while it is open.
        search.findViewById<View>(R.id.btn_remove).performClick()
        for (friend in listOf(bea, cat)) TestSupport.write("user-iOS/$ann/myFriendsMetaData/$friend", "1")
        assertEquals(listOf("dan"), names(list))
    }

    /** A screen where only the first row fits. */
    @Config(qualifiers = "w320dp-h120dp")
    @Test fun searchScreenFindsRowsNotYetShownAndRowsShowTheirOwnUser() {
        // With the small window only the first row is laid out at first. rows() then lays the list
        // out 4000 pixels tall, so later reads see every matching row.
        val dan = dan()
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchScreenActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        settle()
        // Only the first row fits, so the others have not loaded their users.
        searchView(search).setQuery("ca", false)
        assertEquals(listOf("cat"), names(list))
        // A row bound again to another user keeps showing that user when the one it showed before changes.
        searchView(search).setQuery("", false)
        search.findViewById<EditText>(R.id.edt_livesin).setText("Paris, France")
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        // Ann is left out as the viewer, leaving bea and dan from Paris. Their order is not fixed,
        // so the test names them first and second by position.
        val (first, second) = names(list)
        assertEquals(listOf("bea", "dan"), listOf(first, second).sorted())
        // The second user's row is now the first one's, bound again.
        searchView(search).setQuery(second, false)
        assertEquals(listOf(second), names(list))
        // Renaming the user the reused row first showed must not change that row, which now shows
        // the other user.
        TestSupport.write("user-iOS/${if (first == "bea") bea else dan}/username", "renamed")
        assertEquals(listOf(second), names(list))
        // The nearby list finds its rows not yet shown too.
        searchView(search).setQuery("", false)
        search.findViewById<Slider>(R.id.vpIntroSlider).value = 20f
        // A 20 mile radius around ann keeps bea and dan, who is about 25 km away. Both queries
        // then match, and the renamed user is found under her new username.
        search.findViewById<View>(R.id.btn_add_filter_mile).performClick()
        settle()
        for (name in listOf(second, "renamed")) {
            searchView(search).setQuery(name, false)
            assertEquals(listOf(name), names(list))
        }
    }

    /**
     * Eve in Lille is about 200 km from ann, outside every radius here, and is not yet a friend.
     */
    @Test fun searchFriendsAroundTheUserKeepsItsFilter() {
        val dan = dan()
        val eve = user("token-eve", "eve", "Lille, France", GeoLocation(50.63, 3.06))
        // Friendships are written both ways for bea, cat and dan.
        for (friend in listOf(bea, cat, dan)) {
            TestSupport.write("user-iOS/$ann/myFriendsMetaData/$friend", "1")
            TestSupport.write("user-iOS/$friend/myFriendsMetaData/$ann", "1")
        }
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchFreindsActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("bea", "cat", "dan"), names(list).sorted())
        search.findViewById<Slider>(R.id.vpIntroSlider).value = 20f
        search.findViewById<View>(R.id.btn_add_filter_mile).performClick()
        assertEquals(listOf("bea", "dan"), names(list).sorted())
        search.findViewById<EditText>(R.id.edt_livesin).setText("Lyon, France")
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        assertEquals(listOf("cat"), names(list))
        // Eve becomes Ann's friend and moves next to her: the city's list stays.
        TestSupport.write("user-iOS/$ann/myFriendsMetaData/$eve", "1")
        locations.setLocation(eve, GeoLocation(48.86, 2.35))
        assertEquals(listOf("cat"), names(list))
        // Two clicks on btn_remove bring back the full list. It now includes eve, because ann's
        // own entry makes her a friend.
        repeat(2) { search.findViewById<View>(R.id.btn_remove).performClick() }
        assertEquals(listOf("bea", "cat", "dan", "eve"), names(list).sorted())
        // Applying the city filter again without retyping gives cat alone, so the field still
        // holds Lyon, France.
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        assertEquals(listOf("cat"), names(list))
        // Writing null removes eve's entry, and the city list stays as it was.
        TestSupport.write("user-iOS/$ann/myFriendsMetaData/$eve", null)
        assertEquals(listOf("cat"), names(list))
    }

    /** A screen where only the first row fits. */
    @Config(qualifiers = "w320dp-h120dp")
    @Test fun searchFriendsFindsALoadedFriendAndRowsShowTheirOwnFriend() {
        // Ann's side of each friendship is enough for both friends to appear in her friend search.
        for (friend in listOf(bea, cat)) TestSupport.write("user-iOS/$ann/myFriendsMetaData/$friend", "1")
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchFreindsActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        settle()
        // Only the first row fits, so only it loads its friend's name.
        val first = list.getChildAt(0).findViewById<TextView>(R.id.txt_name).text.toString()
        searchView(search).setQuery(first, false)
        assertEquals(listOf(first), names(list))
        // A row bound again to another friend shows only that friend.
        searchView(search).setQuery("", false)
        // rows() lays out the whole list, so index 1 is the second friend, whose row is bound
        // again once the query below leaves one match.
        val second = names(list)[1]
        searchView(search).setQuery(second, false)
        assertEquals(listOf(second), names(list))
        // The rename targets the friend whose row was reused; the row must keep showing the friend
        // it is bound to now.
        TestSupport.write("user-iOS/${if (first == "bea") bea else cat}/username", "renamed")
        assertEquals(listOf(second), names(list))
    }

    /**
     * Same pattern on the requested screen with three senders under distinct ids: 20 miles keeps
     * bea and dan, and Lyon keeps cat. Moving cat or editing bea then leaves the city list
     * unchanged.
     */
    @Test fun searchRequestedSearchesAroundTheUserAndKeepsItsFilter() {
        val dan = dan()
        request(bea, ann)
        request(cat, ann, "req2")
        request(dan, ann, "req3")
        TestSupport.signIn("token-ann")
        val search = Robolectric.buildActivity(SearchRequestedActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("bea", "cat", "dan"), names(list).sorted())
        search.findViewById<Slider>(R.id.vpIntroSlider).value = 20f
        search.findViewById<View>(R.id.btn_add_filter_mile).performClick()
        assertEquals(listOf("bea", "dan"), names(list).sorted())
        search.findViewById<EditText>(R.id.edt_livesin).setText("Lyon, France")
        search.findViewById<View>(R.id.btn_add_filter).performClick()
        assertEquals(listOf("cat"), names(list))
        locations.setLocation(cat, GeoLocation(48.86, 2.35))
        TestSupport.write("user-iOS/$bea/about_me", "Hello")
        assertEquals(listOf("cat"), names(list))
    }

    /** A child's birthday stored in another form shows the child without an age. */
    @Test fun aBirthdayInAnotherFormShowsNoAge() {
        // A year-month-day bday does not fit day/month/year, so the friend profile shows Mia with
        // an empty age.
        TestSupport.write("user-children-iOS/c1", mapOf("id" to "c1", "parent_id" to bea, "name" to "Mia", "gender" to "Female", "photo" to "",
            "bday" to "2021-05-03"))
        TestSupport.write("user-iOS/$bea/childMetaData/c1", "1")
        val child = rows(friendProfile().findViewById(R.id.recycler_view)).single()
        assertEquals(listOf("Mia", ""), listOf(R.id.txt_name, R.id.txt_age).map { child.findViewById<TextView>(it).text.toString() })
    }

    // Issue 20: birthdays that don't parse, and rows and screens that keep to their own listeners.

    /** The first-time form's date form, [years] and a month ago. */
    private fun bday(years: Int) = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        .format(Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.MONTH, -1) }.time)

    /**
     * Overload for the dashboard, whose toolbar holds the search the friends tab uses. Kotlin
     * picks it over the Activity version when the argument is a DashBoardActivity.
     */
    private fun searchView(dash: DashBoardActivity) =
        dash.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_settings).actionView as SearchView

    /** A birthday or a child's bday stored in another form than day/month/year shows no age, as a record without one does. */
    @Test fun unreadableBirthdaysShowNoAge() {
        // Cat's own birthday is in year-month-day form. The two-way friendship lets her profile
        // also open as a friend profile.
        TestSupport.write("user-iOS/$cat/birthday", "1990-01-01")
        for ((a, b) in listOf(ann to cat, cat to ann)) TestSupport.write("user-iOS/$a/myFriendsMetaData/$b", "1")
        TestSupport.write("user-children-iOS/c1", mapOf("id" to "c1", "parent_id" to bea, "name" to "Mia", "gender" to "Female", "photo" to "", "bday" to "2021-05-01"))
        TestSupport.write("user-iOS/$bea/childMetaData/c1", "1")
        TestSupport.signIn("token-ann")
        // Both profile kinds must show cat's name with an empty age field.
        for (screen in listOf(MyFriendProfileActivity::class.java, SuggestedUserProfileActivity::class.java)) {
            val profile = Robolectric.buildActivity(screen, Intent().putExtra("id", cat).putExtra("name", "cat")).setup().get()
            settle()
            assertEquals(listOf("cat", ""), listOf(R.id.txt_user_name, R.id.txt_age).map { profile.findViewById<TextView>(it).text.toString() })
        }
        val beas = Robolectric.buildActivity(SuggestedUserProfileActivity::class.java, Intent().putExtra("id", bea).putExtra("name", "bea")).setup().get()
        // Bea's child with the unreadable bday must show an empty age on the suggested profile, in
        // her suggestion row, and on bea's own profile below.
        assertEquals("", rows(beas.findViewById(R.id.recycler_view)).single().findViewById<TextView>(R.id.txt_age).text.toString())
        val suggestion = rows(hosted(SuggestionsFragment()).recyclerView).single { it.findViewById<TextView>(R.id.txt_name).text.toString() == "bea" }
        assertEquals("", rows(suggestion.findViewById(R.id.recycler_view)).single().findViewById<TextView>(R.id.txt_age).text.toString())
        TestSupport.signIn("token-bea")
        val child = rows(hosted(ProfileFragment()).requireView().findViewById(R.id.recycler_view)).single()
        assertEquals(listOf("Mia", ""), listOf(R.id.txt_name, R.id.txt_age).map { child.findViewById<TextView>(it).text.toString() })
    }

    /** My friends: a searched row shows only its own friend, a friend without a username shows an empty name, and the tab's list stops with its view. */
    @Test fun myFriendsRowsKeepToTheirFriendAndStopWithTheView() {
        // Ann has two friends, bea and cat, each written both ways.
        befriend()
        for ((a, b) in listOf(ann to cat, cat to ann)) TestSupport.write("user-iOS/$a/myFriendsMetaData/$b", "1")
        TestSupport.signIn("token-ann")
        val (dash, friends) = friendsTab()
        val mine = friends.tab(0, MyFriendsFragment::class.java)
        val all = names(mine.recyclerView)
        assertEquals(listOf("bea", "cat"), all.sorted())
        // first is the uid behind the row at index 0. Its rename must not reach the row now bound
        // to the other friend.
        val first = if (all[0] == "bea") bea else cat
        searchView(dash).setQuery(all[1], false)
        assertEquals(listOf(all[1]), names(mine.recyclerView))
        TestSupport.write("user-iOS/$first/username", "renamed")
        assertEquals(listOf(all[1]), names(mine.recyclerView))
        searchView(dash).setQuery("", false)
        // Deleting the username leaves that friend's row with an empty name, still in the same
        // position ahead of the other friend.
        TestSupport.write("user-iOS/$first/username", null)
        assertEquals(listOf("", all[1]), names(mine.recyclerView))

        val list = mine.recyclerView
        val row = list.getChildAt(1).findViewById<TextView>(R.id.txt_name)
        // Leaving the tab destroys its view. Afterwards, neither a friendship change nor a rename
        // may reach the list, whose adapter is cleared, or the old row's text.
        dash.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_one
        settle()
        TestSupport.write("user-iOS/$ann/myFriendsMetaData/$cat", "0")
        TestSupport.write("user-iOS/${if (first == bea) cat else bea}/username", "renamed")
        assertNull(list.adapter)
        assertEquals(all[1], row.text.toString())
    }

    /** Suggestions: the list that clearing either filter shows stops with the tab's view. */
    @Test fun clearedSuggestionsFilterStopsWithTheView() {
        // Clearing the city filter, then the radius filter, each from a new dialog, restores the
        // unfiltered suggestions.
        TestSupport.signIn("token-ann")
        val (dash, friends) = friendsTab()
        val suggestions = friends.tab(2, SuggestionsFragment::class.java)
        for (remove in listOf(R.id.btn_remove, R.id.btn_remove_mile)) {
            filterDialog(dash).findViewById<Button>(remove).performClick()
            settle()
        }
        assertEquals(listOf("bea", "cat"), names(suggestions.recyclerView).sorted())
        val list = suggestions.recyclerView
        val adapter = list.adapter
        // After the tab is left, a new user record must not give the destroyed list a new adapter.
        dash.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_one
        settle()
        TestSupport.write("user-iOS/dan", mapOf("id" to "dan", "username" to "dan"))
        assertSame(adapter, list.adapter)
    }

    /** Scrolled profile child rows keep each child's own age when a child scrolled out of view changes. */
    @Test fun suggestedProfileChildRowsKeepToTheirChild() {
        // Writes twenty children, c10 to c29, each three years and a month old, so every row reads
        // 3y Girl.
        for (i in 10..29) {
            TestSupport.write("user-children-iOS/c$i", mapOf("id" to "c$i", "parent_id" to bea, "gender" to "Female", "photo" to "", "bday" to bday(3)))
            TestSupport.write("user-iOS/$bea/childMetaData/c$i", "1")
        }
        TestSupport.signIn("token-ann")
        val profile = Robolectric.buildActivity(SuggestedUserProfileActivity::class.java, Intent().putExtra("id", bea).putExtra("name", "bea")).setup().get()
        // The returned row has been scrolled and bound again, so a change to c10 must not reach
        // it.
        val row = TestSupport.reusedFirstRow(profile.findViewById(R.id.recycler_view), 40, 0)
        TestSupport.write("user-children-iOS/c10/bday", bday(1))
        assertEquals("3y Girl", row.findViewById<TextView>(R.id.txt_age).text.toString())
        // A new child list leaves the old rows behind, and they stop listening.
        val shows = profile.findViewById<RecyclerView>(R.id.recycler_view).getChildAdapterPosition(row)
        // Adding c30 to the metadata gives a new child list. The old row must then ignore a change
        // to the child it showed.
        TestSupport.write("user-iOS/$bea/childMetaData/c30", "1")
        TestSupport.write("user-children-iOS/c${10 + shows}/bday", bday(1))
        assertEquals("3y Girl", row.findViewById<TextView>(R.id.txt_age).text.toString())
    }

    /** Scrolled blocked-user rows keep their own name and unblock target when a user scrolled out of view changes. */
    @Test fun blockedRowsKeepToTheirUser() {
        // Thirty blocked users, u10 to u39, are enough to scroll rows out of view and reuse them.
        val blocked = (10..39).map { "u$it" }
        for (u in blocked) TestSupport.write("user-iOS/$u", mapOf("id" to u, "name" to "Name $u"))
        TestSupport.write("user-iOS/$ann/myBlockMetaData", blocked.associateWith { "1" })
        TestSupport.signIn("token-ann")
        val block = Robolectric.buildActivity(ManageBlockActivity::class.java).setup().get()
        val list = block.findViewById<RecyclerView>(R.id.recycler_view)
        val row = TestSupport.reusedFirstRow(list, 0, 40)
        // The user the reused row is bound to, found by its adapter position.
        val shows = blocked[list.getChildAdapterPosition(row)]
        TestSupport.write("user-iOS/u10/name", "Renamed")
        assertEquals("Name $shows", row.findViewById<TextView>(R.id.txt_name).text.toString())
        // Unblock on the reused row must remove the user it shows and leave u10 blocked.
        row.findViewById<View>(R.id.btn_unblock).performClick()
        settle()
        assertEquals("1", TestSupport.read("user-iOS/$ann/myBlockMetaData/u10"))
        assertNull(TestSupport.read("user-iOS/$ann/myBlockMetaData/$shows"))
    }
}
