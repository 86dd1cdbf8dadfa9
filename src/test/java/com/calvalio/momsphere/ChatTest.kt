/*
 * Drives the chat screens under Robolectric against a database that TestSupport resets, writes and
 * reads by slash-separated paths. Each test begins with two moms who are friends both ways, and
 * TestSupport.signIn chooses which of them the screens act for, so tests sign in as Beth before
 * opening her side. Screens are built with chat or SelectFriendActivity and brought to rest with
 * TestSupport.idle, and their rows are read back as short strings by bubbles and conversations.
 * The tall h2000dp qualifier lets whole lists lay out at once. The last tests check that scrolled
 * rows and destroyed screens stop reacting to later database writes.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.text.format.DateFormat
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.calvalio.momsphere.ui.ChatFragment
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Issue 12: chat. My conversations (ui/ChatFragment), starting a chat (SelectFriendActivity), messages (MessageActivity). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ChatTest {
    /**
     * Ids returned by TestSupport.signIn. Beth is created first, so Anna, created last, is the
     * signed-in mom when each test starts, as the fromId check in the first test expects.
     */
    private lateinit var a: String
    private lateinit var b: String

    @Before fun setUp() {
        TestSupport.reset()
        b = mom("mom-b", "Beth Jones", "beth")
        a = mom("mom-a", "Anna Smith", "anna")
        // Friendship is the value "1" under each mom's myFriendsMetaData. The block test later
        // expects both entries turned to "0".
        TestSupport.write("user-iOS/$a/myFriendsMetaData/$b", "1")
        TestSupport.write("user-iOS/$b/myFriendsMetaData/$a", "1")
    }

    /** Signs in as [token] and stores its profile as the first-time form saves it. */
    private fun mom(token: String, name: String, username: String): String {
        // The mom stays signed in after this, so creating a third mom, as the search test does,
        // must be followed by signing back in.
        val uid = TestSupport.signIn(token)
        // OnlineStatus starts as "Online". The header test later replaces it with a time in
        // seconds.
        TestSupport.write("user-iOS/$uid", mapOf("id" to uid, "name" to name, "username" to username, "profile_pic" to "",
            "device_token" to "device-$token", "OnlineStatus" to "Online"))
        return uid
    }

    private fun chat(other: String): ActivityController<MessageActivity> {
        // setup runs create, start and resume. The controller is returned so tests can pause, stop
        // and destroy the screen themselves.
        val screen = Robolectric.buildActivity(MessageActivity::class.java, Intent().putExtra("id", other)).setup()
        TestSupport.idle()
        return screen
    }

    private fun send(screen: MessageActivity, vararg texts: String) {
        // Each text is typed, sent and settled before the next one is typed.
        for (text in texts) {
            screen.findViewById<EditText>(R.id.edt_msg).setText(text)
            screen.findViewById<View>(R.id.img_send).performClick()
            TestSupport.idle()
        }
    }

    /** The rows of [recycler] after a layout, in adapter order (the screen is tall enough for all of them). */
    private fun rows(recycler: RecyclerView): List<View> {
        // Laying out and idling can make the screen swap in a new adapter. The loop repeats until
        // a pass ends with the same adapter, so the rows belong to the current one.
        do {
            val adapter = recycler.adapter
            // measure(0, 0) leaves the size unbounded, and a 5000-pixel-high layout lays out every
            // row. A row left unbound would fail the !! below.
            recycler.measure(0, 0); recycler.layout(0, 0, 1000, 5000)
            TestSupport.idle()
        } while (adapter !== recycler.adapter)
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /** Each bubble as "me: text (tick)" or "friend: text". */
    private fun bubbles(screen: MessageActivity): List<String> = rows(screen.recyclerview).map {
        // A bubble is the signed-in mom's own when its line_user part is visible. Its text then
        // comes from textContentUser, otherwise from textContentFriend.
        val mine = it.findViewById<View>(R.id.line_user).visibility == View.VISIBLE
        val text = it.findViewById<TextView>(if (mine) R.id.textContentUser else R.id.textContentFriend).text.toString().trim()
        // The tick is matched by the resource the icon was created from: ic_double_tick reads as
        // "read", ic_read as "delivered", and any other icon as "?".
        if (!mine) "friend: $text" else "me: $text (" + when (shadowOf(it.findViewById<ImageView>(R.id.img_status).drawable).createdFromResId) {
            R.drawable.ic_double_tick -> "read"; R.drawable.ic_read -> "delivered"; else -> "?" } + ")"
    }

    private fun chatList(): Pair<AppCompatActivity, RecyclerView> {
        val fragment = ChatFragment()
        // The host call is the left side of the pair, so it runs before the fragment's
        // recyclerView is read.
        return TestSupport.host(fragment) to fragment.recyclerView
    }

    /** Each conversation row as "name: last message [badge]". */
    private fun conversations(recycler: RecyclerView): List<String> = rows(recycler).map {
        // The badge part is added only while the badge is visible. So "Anna Smith: Yes!" means no
        // unread count is shown.
        val badge = it.findViewById<TextView>(R.id.txt_badge)
        it.findViewById<TextView>(R.id.txt_name).text.toString() + ": " + it.findViewById<TextView>(R.id.txt_msg).text +
            (if (badge.visibility == View.VISIBLE) " [" + badge.text + "]" else "")
    }

    @Test fun sendStoresTheMessageWithBothMetadataAndShowsIt() {
        val screen = chat(b).get()
        send(screen, "Hi Beth")
        // single fails unless exactly one message was stored for the one send.
        val id = (TestSupport.read("user-iOS-messages") as Map<*, *>).keys.single() as String
        val message = TestSupport.read("user-iOS-messages/$id") as Map<*, *>
        assertEquals(mapOf("fromId" to a, "messageUID" to id, "seen" to false, "status" to "Delivered", "text" to "Hi Beth", "told" to b),
            message - "timestamp")
        // The timestamp is left out of the map above and is checked here in seconds: now / 1000
        // minus it must be 0 to 5.
        assertTrue(System.currentTimeMillis() / 1000 - (message["timestamp"] as Long) in 0..5)
        // The sender's metaData has badge 0 and the receiver's has badge 1. chatID names the other
        // mom, and groupChat is the string "false".
        assertEquals(mapOf("badge" to 0L, "chatID" to b, "groupChat" to "false", "lastMessageID" to id), TestSupport.read("user-iOS-user-messages/$a/$b/metaData"))
        assertEquals(mapOf("badge" to 1L, "chatID" to a, "groupChat" to "false", "lastMessageID" to id), TestSupport.read("user-iOS-user-messages/$b/$a/metaData"))
        assertEquals(mapOf(id to "1"), TestSupport.read("user-iOS-user-messages/$a/$b/userMessages"))
        assertEquals(mapOf(id to "1"), TestSupport.read("user-iOS-user-messages/$b/$a/userMessages"))
        // A new message shows the ic_read icon, which bubbles reports as delivered. The header
        // shows the username rather than the full name, and the input is cleared.
        assertEquals(listOf("me: Hi Beth (delivered)"), bubbles(screen))
        assertEquals("beth", screen.findViewById<TextView>(R.id.txt_name).text.toString())
        assertEquals("", screen.findViewById<EditText>(R.id.edt_msg).text.toString())
    }

    @Test fun theOtherSidesChatListShowsTheConversation() {
        send(chat(b).get(), "Hi Beth", "Are you free?")
        TestSupport.signIn("mom-b")
        val (host, list) = chatList()
        // Beth's list shows Anna by full name, with the later of the two texts and 2 unread.
        assertEquals(listOf("Anna Smith: Are you free? [2]"), conversations(list))
        rows(list)[0].performClick()
        val next = shadowOf(host).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, next.component!!.className)
        assertEquals(a, next.getStringExtra("id"))
    }

    @Test fun openingTheConversationMarksTheMessageRead() {
        send(chat(b).get(), "Hi Beth")
        TestSupport.signIn("mom-b")
        // Opening the chat as Beth sets status Read and seen true, and sets her badge back to 0.
        val screen = chat(a).get()
        assertEquals(listOf("friend: Hi Beth"), bubbles(screen))
        val id = (TestSupport.read("user-iOS-messages") as Map<*, *>).keys.single() as String
        assertEquals("Read", TestSupport.read("user-iOS-messages/$id/status"))
        assertEquals(true, TestSupport.read("user-iOS-messages/$id/seen"))
        assertEquals(0L, TestSupport.read("user-iOS-user-messages/$b/$a/metaData/badge"))
        assertEquals("Online", screen.findViewById<TextView>(R.id.txt_status).text.toString())
    }

    @Test fun selectFriendListsMyFriendsAndOpensTheChat() {
        val screen = Robolectric.buildActivity(SelectFriendActivity::class.java).setup().get()
        TestSupport.idle()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val friends = rows(list)
        // The friend list shows usernames, not full names.
        assertEquals(listOf("beth"), friends.map { it.findViewById<TextView>(R.id.txt_name).text.toString() })
        friends[0].performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, next.component!!.className)
        assertEquals(b, next.getStringExtra("id"))
    }

    @Test fun twoFriendsExchangeTwoMessagesEachWay() {
        chat(b).also { send(it.get(), "Hi Beth", "Are you free?") }.pause().stop().destroy()
        TestSupport.signIn("mom-b")
        assertEquals(listOf("Anna Smith: Are you free? [2]"), conversations(chatList().second))
        chat(a).also { send(it.get(), "Hello Anna", "Yes!") }.pause().stop().destroy()
        TestSupport.signIn("mom-a")
        assertEquals(listOf("Beth Jones: Yes! [2]"), conversations(chatList().second))
        val screen = chat(b).get()
        // Anna's own messages show as read because Beth opened the chat. The badge of 2 on Anna's
        // list counted Beth's two replies.
        assertEquals(listOf("me: Hi Beth (read)", "me: Are you free? (read)", "friend: Hello Anna", "friend: Yes!"), bubbles(screen))
        TestSupport.signIn("mom-b")
        // No badge on Beth's side: the last two messages were her own.
        assertEquals(listOf("Anna Smith: Yes!"), conversations(chatList().second))
        assertEquals(listOf("friend: Hi Beth", "friend: Are you free?", "me: Hello Anna (read)", "me: Yes! (read)"), bubbles(chat(a).get()))
    }

    @Test fun searchFiltersTheConversationsByName() {
        // mom leaves Carla signed in, so Anna signs back in before sending.
        val c = mom("mom-c", "Carla Diaz", "carla")
        TestSupport.signIn("mom-a")
        send(chat(b).get(), "Hi Beth")
        send(chat(c).get(), "Hi Carla")
        val (host, list) = chatList()
        assertEquals(2, conversations(list).size)
        val menu = MenuBuilder(host)
        // The options menu is built into a MenuBuilder through the host. The query "CAR" in
        // capitals still matches "Carla Diaz", so the filter ignores case.
        host.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
        (menu.findItem(R.id.action_settings).actionView as SearchView).setQuery("CAR", false)
        assertEquals(listOf("Carla Diaz: Hi Carla"), conversations(list))
    }

    @Test fun headerShowsTypingThenLastSeen() {
        TestSupport.signIn("mom-b")
        // Typing one letter as Beth stores "true" under her id at typingIndicator in Anna's path
        // for this chat.
        chat(a).also { it.get().findViewById<EditText>(R.id.edt_msg).setText("H"); TestSupport.idle() }.pause().stop().destroy()
        assertEquals(mapOf(b to "true"), TestSupport.read("user-iOS-user-messages/$a/$b/typingIndicator"))
        TestSupport.signIn("mom-a")
        // With nothing sent, the row shows an empty last message and no badge.
        assertEquals(listOf("Beth Jones: "), conversations(chatList().second))
        val status = chat(b).get().findViewById<TextView>(R.id.txt_status)
        assertEquals("Typing...", status.text.toString())
        // Removing the indicator brings the header back to the OnlineStatus value while the screen
        // stays open.
        TestSupport.write("user-iOS-user-messages/$a/$b/typingIndicator", null)
        assertEquals("Online", status.text.toString())
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -1) }
        // OnlineStatus may also be epoch seconds as text. One day back shows as "Yesterday" plus
        // the clock time; two years back shows the month name, day and year.
        TestSupport.write("user-iOS/$b/OnlineStatus", (yesterday.timeInMillis / 1000).toString())
        assertEquals("Yesterday " + DateFormat.format("h:mm aa", yesterday), status.text.toString())
        val seen = Calendar.getInstance().apply { add(Calendar.YEAR, -2) }
        TestSupport.write("user-iOS/$b/OnlineStatus", (seen.timeInMillis / 1000).toString())
        assertEquals(DateFormat.format("MMMM dd yyyy, h:mm aa", seen).toString(), status.text.toString())
    }

    @Test fun reportAndBlockFromTheMenu() {
        val screen = chat(b).get()
        shadowOf(screen).clickMenuItem(R.id.action_report)
        // The report dialog uses the edt_msg and btn_add_child ids for its reason field and send
        // button.
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.edt_msg).setText("Spam") }.findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        // The report sits under a generated key, so only its four known fields are compared.
        val report = (TestSupport.read("user-report-user-iOS") as Map<*, *>).values.single() as Map<*, *>
        assertEquals(mapOf("user_id" to a, "post_user_id" to b, "reason" to "Spam", "reported_by" to a), report.filterKeys { it in setOf("user_id", "post_user_id", "reason", "reported_by") })
        assertEquals("Thank you we've received your report and we will act accordingly after reviewing", ShadowToast.getTextOfLatestToast())
        shadowOf(screen).clickMenuItem(R.id.action_block)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        // Blocking stores "1" under myBlockMetaData and sets the friendship to "0" on both sides
        // rather than removing it. Then the chat screen finishes.
        assertEquals("1", TestSupport.read("user-iOS/$a/myBlockMetaData/$b"))
        assertEquals("0", TestSupport.read("user-iOS/$a/myFriendsMetaData/$b"))
        assertEquals("0", TestSupport.read("user-iOS/$b/myFriendsMetaData/$a"))
        assertTrue(screen.isFinishing)
    }

    /** Stores [texts] as messages from [from] to [to] with keys m00, m01 ..., at the given times (seconds), and lists them in both chats. */
    private fun messages(from: String, to: String, texts: List<String>, at: (Int) -> Long) {
        for ((i, text) in texts.withIndex()) {
            // Two-digit keys sort as text in the order of the texts for up to 100 messages: i = 3
            // gives "m03", which comes after "m02".
            val id = "m%02d".format(i)
            TestSupport.write("user-iOS-messages/$id", mapOf("fromId" to from, "messageUID" to id, "seen" to false, "status" to "Delivered",
                "text" to text, "timestamp" to at(i), "told" to to))
            // The id is listed under both moms' userMessages so the message shows in either mom's
            // chat.
            TestSupport.write("user-iOS-user-messages/$from/$to/userMessages/$id", "1")
            TestSupport.write("user-iOS-user-messages/$to/$from/userMessages/$id", "1")
        }
    }

    @Test fun dateHeadersMarkEachNewDay() {
        // Seconds for 10:00 on the chosen day. Calendar.set leaves the milliseconds as they were,
        // and the division drops them.
        val day = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 3, 10, 0, 0) }.timeInMillis / 1000
        // Offsets 0 and 3600 fall on the same day, and 86400 and 90000 fall on the next. So only
        // rows 0 and 2 show a date header.
        messages(b, a, listOf("Morning", "Later that day", "Next day", "Same next day")) { day + listOf(0L, 3600L, 86400L, 90000L)[it] }
        val rows = rows(chat(b).get().recyclerview)
        TestSupport.idle()
        assertEquals(listOf("Tue, Mar 3, 2026", "", "Wed, Mar 4, 2026", ""),
            rows.map { it.findViewById<TextView>(R.id.date_try).let { d -> if (d.visibility == View.VISIBLE) d.text.toString() else "" } })
    }

    @Test fun scrolledRowsShowOnlyTheirOwnMessage() {
        // Timestamps one second apart keep adapter position p on "Message p".
        messages(a, b, (0 until 30).map { "Message $it" }) { 1700000000L + it }
        val screen = chat(b).get()
        // The positions scrollAcross returns are taken as the rows on screen. Every other message
        // is then marked Read, and each on-screen row must still show only its own text.
        val shown = TestSupport.scrollAcross(screen.recyclerview)
        // Beth reads the messages that are not on screen now
        for (i in (0 until 30) - shown.toSet()) TestSupport.write("user-iOS-messages/m%02d/status".format(i), "Read")
        for (p in shown) {
            val row = screen.recyclerview.findViewHolderForAdapterPosition(p)!!.itemView
            assertEquals("Message $p", row.findViewById<TextView>(R.id.textContentUser).text.toString().trim())
        }
    }

    @Test fun closingTheChatEndsItsListenersAndItsRequestQueue() {
        // Volley request queues run NetworkDispatcher threads, so the live ones show whether the
        // chat's queue is still running.
        fun dispatchers() = Thread.getAllStackTraces().keys.filter { it is NetworkDispatcher && it.isAlive }.toSet()
        val before = dispatchers()
        val screen = chat(b)
        send(screen.get(), "Hi Beth")
        // The first send starts the chat's queue. The later sends must reuse it, which leaves the
        // set of new dispatchers unchanged.
        val queue = dispatchers() - before
        send(screen.get(), "Are you free?", "Call me")
        assertEquals(queue, dispatchers() - before)
        val status = screen.get().findViewById<TextView>(R.id.txt_status)
        val row = rows(screen.get().recyclerview)[0]
        screen.pause().stop().destroy()
        // Each dispatcher gets up to 5 seconds to end after the screen is destroyed.
        queue.forEach { it.join(5000) }
        assertTrue(queue.none { it.isAlive })
        // Beth's status, her typing and the first message change after the chat closed: the closed screen shows none of it
        TestSupport.write("user-iOS/$b/OnlineStatus", "1700000000")
        TestSupport.write("user-iOS-user-messages/$a/$b/typingIndicator", mapOf(b to "true"))
        val first = (TestSupport.read("user-iOS-messages") as Map<*, *>).entries.single { (it.value as Map<*, *>)["text"] == "Hi Beth" }.key as String
        TestSupport.write("user-iOS-messages/$first/text", "Edited")
        assertEquals("Online", status.text.toString())
        assertEquals("Hi Beth", row.findViewById<TextView>(R.id.textContentUser).text.toString().trim())
    }

    // Issue 20: SelectFriendActivity with unusual records, scrolled rows, and leaving it.

    private fun ages(rows: Collection<View>) = rows.map { it.findViewById<TextView>(R.id.txt_age).text.toString() }

    /** A child without a photo field or with a bday in another form shows no age; scrolled rows keep to their own friend and child; the list stops with the screen. */
    @Test fun selectFriendRowsKeepToTheirFriendAndChildAndStopWithTheScreen() {
        // Birthdays are in dd/MM/yyyy, the given number of years plus one month back, so 3 shows
        // as "3y".
        fun bday(years: Int) = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            .format(Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.MONTH, -1) }.time)
        // c10 has no photo field and a bday in yyyy-MM-dd form, so its age shows empty.
        TestSupport.write("user-children-iOS/c10", mapOf("id" to "c10", "gender" to "Female", "bday" to "2021-05-01"))
        for (i in 11..29) TestSupport.write("user-children-iOS/c$i", mapOf("id" to "c$i", "gender" to "Male", "photo" to "", "bday" to bday(3)))
        TestSupport.write("user-iOS/$b/childMetaData", (10..29).associate { "c$it" to "1" })
        val screen = Robolectric.buildActivity(SelectFriendActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.recycler_view)
        val children = rows(list).single().findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(listOf("", "3y"), ages((0..1).map { children.findViewHolderForAdapterPosition(it)!!.itemView }))
        // The row from reusedFirstRow must keep its child's "3y" after c10's birthday changes to a
        // one-year one.
        val child = TestSupport.reusedFirstRow(children, 20, 0)
        TestSupport.write("user-children-iOS/c10/bday", bday(1))
        assertEquals("3y", ages(listOf(child)).single())

        for (i in 10..69) TestSupport.write("user-iOS/f$i", mapOf("id" to "f$i", "username" to "f$i"))
        // Sixty friends f10 to f69 plus Beth. The test reads the adapter order as the keys sorted
        // as text.
        TestSupport.write("user-iOS/$a/myFriendsMetaData", ((10..69).map { "f$it" } + b).associateWith { "1" })
        val keys = (TestSupport.read("user-iOS/$a/myFriendsMetaData") as Map<*, *>).keys.map { it.toString() }.sorted()
        val friend = TestSupport.reusedFirstRow(list, 0, 30)
        val shows = keys[list.getChildAdapterPosition(friend)]
        TestSupport.write("user-iOS/${keys[0]}/username", "renamed")
        // The row must show its own friend: "beth" for Beth, otherwise the username, which equals
        // the key.
        assertEquals(if (shows == b) "beth" else shows, friend.findViewById<TextView>(R.id.txt_name).text.toString())

        val adapter = screen.get().friendsListAdaptor
        val name = friend.findViewById<TextView>(R.id.txt_name).text.toString()
        screen.pause().stop().destroy()
        // After destroy, unfriending f10 must not replace the adapter.
        TestSupport.write("user-iOS/$a/myFriendsMetaData/f10", "0")
        assertSame(adapter, screen.get().friendsListAdaptor)
        // The rows stop with the screen: a friend's new name or child changes none of them.
        TestSupport.write("user-iOS/$shows/username", "renamed")
        TestSupport.write("user-iOS/$shows/childMetaData/c11", "1")
        assertEquals(name, friend.findViewById<TextView>(R.id.txt_name).text.toString())
        // Once the screen is destroyed, the nested children list has no adapter.
        assertNull(friend.findViewById<RecyclerView>(R.id.recycler_view).adapter)
    }
}
