/*
 * Robolectric tests that drive PostCommentsActivity against the store that TestSupport resets,
 * writes and reads, checking the records left by commenting, replying, liking, deleting, reporting
 * and blocking. In one test the screen is reached through CreatePostActivity and FeedFragment.
 * Each test seeds users, a post and comments with the private helpers, then opens the screen
 * through open(). It acts on views, popup menus or dialogs and calls TestSupport.idle() after each
 * action. It then asserts on both the stored maps and the rows that rows() forces the lists to
 * bind. The last tests destroy a screen, close a dialog or scroll rows away, write new data, and
 * check that views and adapters keep what they showed.
 */
package com.calvalio.momsphere

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.momsphere.ui.FeedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Issue 9: comments and replies on a post: read and write (J16), reply (J17), like and likers (J18),
 *  delete mine (J19), report (J20), block the commenter (J23, comment menu). */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {
    /**
     * Application context from Robolectric, used to build intents and to reach filesDir for the
     * avatar file.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Id returned by signIn("mom-a"). setUp signs this user in last, so every test acts as a
     * unless it signs in someone else and then signs a back in.
     */
    private lateinit var a: String
    private lateinit var b: String

    /** Two friends, amy (a, signed in) and bea (b), who wrote the post p1. */
    @Before fun setUp() {
        // Reset comes before any sign-in, so each test starts from an empty store and ids from
        // earlier tests cannot leak in.
        TestSupport.reset()
        // b is signed in first, only to get its id, and a second, so a is the current user when
        // the screen opens.
        b = TestSupport.signIn("mom-b")
        a = TestSupport.signIn("mom-a")
        // Usernames feed the names shown in rows, the "Replying to" titles and the notification
        // texts.
        user(a, "amy")
        user(b, "bea")
    }

    /**
     * device_token is "token-<username>", which likesKeepTheCommentPushForThePostsAuthor compares
     * against. pic defaults to an empty string; only avatarsComeFromProfilePic passes a file uri.
     */
    private fun user(id: String, username: String, pic: String = "") = TestSupport.write("user-iOS/$id", mapOf("id" to id,
        "username" to username, "profile_pic" to pic, "device_token" to "token-$username"))

    /** Bea's post p1, stored as CreatePostActivity stores a text post. */
    private fun post() = TestSupport.write("user-post-iOS/p1", mapOf("id" to "p1", "parent_id" to b, "post_image" to "",
        "post_title" to "", "post_desc" to "Hello moms", "deleted_at" to "", "comments" to "", "likes" to "",
        "post_type" to "text", "created_at" to 1700000000L, "updated_at" to 1700000000L))

    /** A comment on p1 (or, with [main], a reply under the comment [main]) stored as the app stores it. */
    private fun comment(id: String, by: String, text: String, main: String? = null, to: String = b) {
        // main_id is added with a map plus only for replies, so a top-level comment has no main_id
        // key at all. parent_id defaults to b, the post's author; a reply's "@name" prefix comes
        // from this field.
        TestSupport.write("user-comments-iOS/$id", mapOf("id" to id, "post_id" to "p1", "comment_by" to by, "comment" to text,
            "parent_id" to to, "reply" to "", "created_at" to 1700000000L, "updated_at" to 1700000000L) +
            (if (main == null) emptyMap() else mapOf("main_id" to main)))
        // Also writes the index entry with value "1": top-level comments go under the post's
        // comments map and replies under the main comment's reply map. These are the same indexes
        // the tests expect the app to write when it sends.
        TestSupport.write(if (main == null) "user-post-iOS/p1/comments/$id" else "user-comments-iOS/$main/reply/$id", "1")
    }

    /**
     * The default intent opens post p1. The feed test passes instead the intent that the feed
     * itself started, so the post id comes from the app.
     */
    private fun open(intent: Intent = Intent(app, PostCommentsActivity::class.java).putExtra("post_id", "p1")): PostCommentsActivity {
        // setup() runs create, start and resume. The idle after it lets the post, user and comment
        // loads arrive before the caller looks at any view.
        val screen = Robolectric.buildActivity(PostCommentsActivity::class.java, intent).setup().get()
        TestSupport.idle()
        return screen
    }

    /** Types [text] in the comment box (which then has the focus, as on a device) and taps send. */
    private fun send(screen: PostCommentsActivity, text: String) {
        val box = screen.findViewById<EditText>(R.id.edt_comment)
        // The box is given the focus through the activity's shadow before typing, as the doc
        // comment requires.
        shadowOf(screen).setCurrentFocus(box)
        box.setText(text)
        screen.findViewById<View>(R.id.img_send).performClick()
        TestSupport.idle()
    }

    /** Lays the list out (binding its rows), lets the row listeners answer, and returns the shown rows. */
    private fun rows(list: RecyclerView): List<View> {
        // Measure, layout and idle are repeated three times. Rows whose data or nested reply lists
        // arrive after one bind are then measured and laid out again before the children are
        // collected.
        repeat(3) {
            // The width is exactly 1080 and the height at most 6000, so every row of these small
            // lists fits and is attached. reboundCommentRowsShowTheirOwnComment uses a fixed 300
            // instead to force recycling.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, 6000)
            TestSupport.idle()
        }
        // Only attached children are returned, in layout order, so a row scrolled off or never
        // bound is not in the list.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Works for any AppCompatActivity whose list has the id recycler_view, including the bare host
     * in the feed test.
     */
    private fun rows(screen: AppCompatActivity) = rows(screen.findViewById<RecyclerView>(R.id.recycler_view))

    /** The reply rows shown under the comment [row]. */
    private fun replies(row: View) = rows(row.findViewById<RecyclerView>(R.id.recycler_view))

    /**
     * single throws when no row or more than one row shows the text, so each lookup also checks
     * that the comment text is unique on screen.
     */
    private fun row(rows: List<View>, text: String) = rows.single { text(it, R.id.txt_comment) == text }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun text(screen: AppCompatActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Every tap is followed by idle, so store writes and the listeners they wake have landed
     * before the next assertion.
     */
    private fun click(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /**
     * Returns whichever dialog Robolectric saw open last. Callers depend on the order, for example
     * that the confirm dialog opened by a Delete pick is the latest one.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Replies [text] in the reply dialog that the row's Reply button opens; the dialog names [to]. */
    private fun reply(row: View, to: String, text: String) {
        click(row, R.id.line_reply)
        val dialog = dialog()
        // The title check catches a dialog that names the wrong person. Replying to a reply must
        // name that reply's author, not the comment's.
        assertEquals("Replying to $to", dialog.findViewById<TextView>(R.id.txt_reply_name).text.toString())
        dialog.findViewById<EditText>(R.id.edt_reply_comment).setText(text)
        dialog.findViewById<View>(R.id.img_reply_send).performClick()
        TestSupport.idle()
        // The dialog must be dismissed once the reply is stored;
        // aReplySentBeforeTheCommentIsReadWaitsForIt checks the opposite case.
        assertFalse(dialog.isShowing)
    }

    /** The titles of the popup menu that the row's options icon opens; then picks [title] (if given). */
    @Suppress("UNCHECKED_CAST")
    private fun menu(row: View, title: String? = null): List<String> {
        // In the comment and reply rows, the options icon that opens the popup menu has the id
        // img_send.
        click(row, R.id.img_send)
        // The popup's window is found among the root views that WindowManagerGlobal keeps in its
        // private mViews field. getInstance is static, so it is invoked with a null receiver.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").also { it.isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        // The list is reversed so the most recently added window is searched first. firstNotNullOf
        // throws if no window contains a ListView.
        val list = views.asReversed().firstNotNullOf { find(it) }
        // Every adapter item is cast to MenuItem, so the returned titles keep the menu's order,
        // for example Report before Block.
        val titles = (0 until list.adapter.count).map { (list.adapter.getItem(it) as MenuItem).title.toString() }
        if (title != null) {
            val at = titles.indexOf(title)
            // Clicking through performItemClick, with the view the adapter builds for that index,
            // fires the popup's item listener as a real tap would.
            list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
            TestSupport.idle()
        }
        return titles
    }

    /**
     * Depth-first search through nested ViewGroups that returns the first ListView it meets, or
     * null.
     */
    private fun find(view: View): ListView? {
        if (view is ListView) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * A missing path becomes an empty map, so .values.single() fails on "no records" rather than
     * with a null error. The cast assumes each child is a record keyed by its id.
     */
    @Suppress("UNCHECKED_CAST")
    private fun table(path: String) = (TestSupport.read(path) ?: emptyMap<String, Any>()) as Map<String, Map<String, Any?>>

    @Test fun aCommentIsStoredUnderThePostAndNotifiesItsAuthor() {
        post()
        val screen = open()
        assertEquals(listOf("bea", "Hello moms"), listOf(text(screen, R.id.txt_name), text(screen, R.id.txt_des)))
        // An empty message stores nothing: the whole comments table stays absent, not just empty.
        send(screen, "")
        assertNull(TestSupport.read("user-comments-iOS"))

        send(screen, "Lovely!")
        val c = table("user-comments-iOS").values.single()
        // parent_id of a top-level comment is the post's author b, and reply is an empty string.
        assertEquals(listOf("p1", a, "Lovely!", b, ""), listOf(c["post_id"], c["comment_by"], c["comment"], c["parent_id"], c["reply"]))
        assertEquals(mapOf(c["id"] to "1"), TestSupport.read("user-post-iOS/p1/comments"))
        // liked_by holds the actor a, user_id the recipient b, and the text is built from a's
        // username.
        val note = table("user-iOS-notification").values.single()
        assertEquals(listOf(a, b, "p1", "amy has commented on your post"),
            listOf(note["liked_by"], note["user_id"], note["post_id"], note["notification"]))
        // The recipient's counter is stored as the string "1", starting from no counter at all.
        assertEquals("1", TestSupport.read("user-iOS/$b/notification_count"))
        assertEquals(mapOf(note["id"] to "1"), TestSupport.read("user-iOS/$b/myNotificationMetaData"))
        assertEquals("", text(screen, R.id.edt_comment))

        // The new row appears without reopening the screen, with like count "0".
        val row = rows(screen).single()
        assertEquals(listOf("amy", "Lovely!", "0"), listOf(text(row, R.id.txt_name), text(row, R.id.txt_comment), text(row, R.id.txt_like_count)))
        // The push to bea's device goes to the FCM server, which cannot be reached here: the error path shows its toast.
        val deadline = System.currentTimeMillis() + 10000
        // Polls every 100 ms, idling between sleeps, until any toast appears or 10 s pass. The
        // deadline keeps the test from hanging if no toast ever comes.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) { Thread.sleep(100); TestSupport.idle() }
        assertEquals("Request error", ShadowToast.getTextOfLatestToast())
    }

    @Test fun aReplyIsStoredUnderTheCommentAndShowsUnderIt() {
        // cara is signed in only to obtain her id; a is signed back in so the screen acts as a.
        val c = TestSupport.signIn("mom-c")
        user(c, "cara")
        TestSupport.signIn("mom-a")
        post()
        comment("c1", b, "Welcome")
        comment("r1", c, "Hi all", main = "c1")
        val screen = open()
        val row = row(rows(screen), "Welcome")
        // r1's parent_id defaults to b, so the reply shows as "@bea Hi all" under the name of its
        // writer, cara.
        assertEquals(listOf("cara", "@bea Hi all"), replies(row).map { text(it, R.id.txt_name) } + text(replies(row).single(), R.id.txt_comment))

        reply(row, "bea", "Thanks")
        // Replying to cara's reply: the dialog must name cara, the reply's author, instead of bea.
        reply(replies(row).single { text(it, R.id.txt_name) == "cara" }, "cara", "Me too")
        val stored = table("user-comments-iOS")
        val toComment = stored.values.single { it["comment"] == "Thanks" }
        val toReply = stored.values.single { it["comment"] == "Me too" }
        // A reply to a comment takes the comment's author as parent_id and the comment's id as
        // main_id.
        assertEquals(listOf(a, b, "c1", "p1"), listOf(toComment["comment_by"], toComment["parent_id"], toComment["main_id"], toComment["post_id"]))
        // A reply to a reply takes that reply's author c as parent_id but keeps c1 as main_id.
        // Replies therefore stay one level deep under the top comment.
        assertEquals(listOf(a, c, "c1"), listOf(toReply["comment_by"], toReply["parent_id"], toReply["main_id"]))
        // c1's reply index holds the seeded r1 and both new ids.
        assertEquals(setOf("r1", toComment["id"], toReply["id"]), (TestSupport.read("user-comments-iOS/c1/reply") as Map<*, *>).keys)
        // The rows are fetched again, because the comment row may have been rebound since the
        // earlier lookup.
        assertEquals(setOf("@bea Hi all", "@bea Thanks", "@cara Me too"), replies(row(rows(screen), "Welcome")).map { text(it, R.id.txt_comment) }.toSet())
        val notes = table("user-iOS-notification").values
        // One notification goes to each replied person, b for the comment and c for the reply, and
        // both carry the same text.
        assertEquals(setOf(b, c), notes.map { it["user_id"] }.toSet())
        assertEquals(setOf("amy replied you in a comment"), notes.map { it["notification"] }.toSet())
        assertEquals(listOf("1", "1"), listOf(TestSupport.read("user-iOS/$b/notification_count"), TestSupport.read("user-iOS/$c/notification_count")))
    }

    @Test fun likingACommentFillsItsLikesAndTheLikersDialog() {
        post()
        comment("c1", b, "Welcome")
        val screen = open()
        val row = rows(screen).single()
        click(row, R.id.img_like)
        // Likes are a map from liker id to "1" under the comment's record.
        assertEquals(mapOf(a to "1"), TestSupport.read("user-comments-iOS/c1/likes"))
        // After liking, the count reads "1", the like icon is hidden and the unlike icon shown.
        assertEquals(listOf("1", View.GONE, View.VISIBLE), listOf(text(row, R.id.txt_like_count),
            row.findViewById<View>(R.id.img_like).visibility, row.findViewById<View>(R.id.img_like_unlike).visibility))
        // The like notification goes to the comment's author b and carries the post id p1.
        val note = table("user-iOS-notification").values.single()
        assertEquals(listOf(a, b, "p1", "amy has liked on your comment"),
            listOf(note["liked_by"], note["user_id"], note["post_id"], note["notification"]))
        assertEquals(mapOf(note["id"] to "1"), TestSupport.read("user-iOS/$b/myNotificationMetaData"))

        // Tapping the count opens the likers dialog. A comment's dialog lists likers in
        // recycler_view_likes, a reply's in rec_view.
        click(row, R.id.txt_like_count)
        val likers = dialog()
        val liker = rows(likers.findViewById<RecyclerView>(R.id.recycler_view_likes)).single()
        assertEquals("amy", text(liker, R.id.txt_name))
        // A liker row opens MyFriendProfileActivity with the liker's id and username as extras.
        liker.findViewById<View>(R.id.line_suggest).performClick()
        val profile = shadowOf(screen).nextStartedActivity
        assertEquals(listOf(MyFriendProfileActivity::class.java.name, a, "amy"),
            listOf(profile.component!!.className, profile.getStringExtra("id"), profile.getStringExtra("name")))
        likers.findViewById<View>(R.id.img_close).performClick()
        assertFalse(likers.isShowing)

        // Opened again, the comment shows as liked by me.
        assertEquals(View.VISIBLE, rows(open()).single().findViewById<View>(R.id.img_like_unlike).visibility)

        // The unlike removes the only like, so the whole likes node reads back as null and the
        // count returns to "0".
        click(row, R.id.img_like_unlike)
        assertNull(TestSupport.read("user-comments-iOS/c1/likes"))
        assertEquals(listOf("0", View.VISIBLE), listOf(text(row, R.id.txt_like_count), row.findViewById<View>(R.id.img_like).visibility))
    }

    @Test fun deletingMyCommentOrReplyRemovesIt() {
        post()
        comment("c1", a, "Mine")
        comment("c2", b, "Welcome")
        comment("r1", a, "Thanks", main = "c2")
        val screen = open()
        val reply = replies(row(rows(screen), "Welcome")).single()
        // On the signed-in user's own reply the menu offers only Delete. The confirm dialog's text
        // is checked next.
        assertEquals(listOf("Delete"), menu(reply, "Delete"))
        assertEquals("Are you sure you want to delete comment ?", dialog().findViewById<TextView>(R.id.txt_cont).text.toString())
        // Cancel leaves the reply and its index entry in place.
        dialog().findViewById<View>(R.id.btn_cancel).performClick()
        assertEquals(mapOf("r1" to "1"), TestSupport.read("user-comments-iOS/c2/reply"))
        menu(reply, "Delete")
        // btn_add_child is the dialog's confirm button here and in the block and logout tests.
        dialog().findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        assertNull(TestSupport.read("user-comments-iOS/r1"))
        // With r1 gone, c2's reply index held nothing else, so it reads back as null.
        assertNull(TestSupport.read("user-comments-iOS/c2/reply"))
        assertEquals(emptyList<View>(), replies(row(rows(screen), "Welcome")))

        assertEquals(listOf("Delete"), menu(row(rows(screen), "Mine"), "Delete"))
        assertNull(TestSupport.read("user-comments-iOS/c1"))
        // Only the deleted comment's entry leaves the post's comments index; c2 stays.
        assertEquals(mapOf("c2" to "1"), TestSupport.read("user-post-iOS/p1/comments"))
        assertEquals(listOf("Welcome"), rows(screen).map { text(it, R.id.txt_comment) })
    }

    @Test fun reportingACommentOrReplyWritesAReport() {
        post()
        comment("c1", b, "Welcome")
        comment("r1", b, "Anyone?", main = "c1")
        val screen = open()
        val row = rows(screen).single()
        // On another user's comment the menu offers Report and Block, in that order.
        assertEquals(listOf("Report", "Block"), menu(row, "Report"))
        menu(replies(row).single(), "Report")
        val reports = table("user-report-comment-iOS").values
        // One report per reported item, each holding the item id, its author and the reporter a.
        assertEquals(setOf(listOf("c1", b, a), listOf("r1", b, a)), reports.map { listOf(it["comment_id"], it["comment_user_id"], it["reported_by"]) }.toSet())
        // Each report is stored under the id it also carries in its id field.
        assertEquals(reports.map { it["id"] }.toSet(), table("user-report-comment-iOS").keys)
    }

    @Test fun blockingTheCommenterWritesMyBlockMetaData() {
        post()
        comment("c1", b, "Welcome")
        val screen = open()
        menu(rows(screen).single(), "Block")
        dialog().findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
        // Blocking records b under a's myBlockMetaData with "1".
        assertEquals(mapOf(b to "1"), TestSupport.read("user-iOS/$a/myBlockMetaData"))
        // Both friendship entries are written as "0", in each direction, even though the test
        // seeded no friendship.
        assertEquals(listOf("0", "0"), listOf(TestSupport.read("user-iOS/$a/myFriendsMetaData/$b"), TestSupport.read("user-iOS/$b/myFriendsMetaData/$a")))
    }

    /** Liking another mom's comment or reply pushes to her device and leaves the screen's device_token (the "to" of
     *  the next comment's push) the post author's. */
    @Test fun likesKeepTheCommentPushForThePostsAuthor() {
        val c = TestSupport.signIn("mom-c")
        user(c, "cara")
        TestSupport.signIn("mom-a")
        post()
        comment("c1", c, "Welcome")
        // r1's parent_id is c itself, so liking either item notifies c and never b.
        comment("r1", c, "Hi all", main = "c1", to = c)
        val screen = open()
        val row = rows(screen).single()
        click(row, R.id.img_like)
        click(replies(row).single(), R.id.img_like)
        // Both like notifications go to c, the author of the comment and of the reply.
        assertEquals(listOf(c, c), table("user-iOS-notification").values.map { it["user_id"] })
        // device_token is read straight from the activity. After the likes it must still be the
        // post author's token, which the screen uses for the next comment's push.
        assertEquals("token-bea", screen.device_token)
    }

    /** As a user would: on a friend's post from the feed, comment, reply to it, like the reply, see its likers, delete the comment. */
    @Test fun onAFriendsPostCommentReplyLikeTheReplyAndDelete() {
        // Friendship is written in both directions before b posts, so that the feed opened as a
        // includes b's post.
        TestSupport.write("user-iOS/$a/myFriendsMetaData/$b", "1")
        TestSupport.write("user-iOS/$b/myFriendsMetaData/$a", "1")
        // The post is created through CreatePostActivity while b is signed in; its generated key
        // is read back next.
        TestSupport.signIn("mom-b")
        val create = Robolectric.buildActivity(CreatePostActivity::class.java).setup().get()
        TestSupport.idle()
        create.findViewById<EditText>(R.id.edt_post).setText("Hello moms")
        create.findViewById<View>(R.id.btn_post).performClick()
        TestSupport.idle()
        val p = table("user-post-iOS").keys.single()

        // a is signed back in before the feed loads.
        TestSupport.signIn("mom-a")
        // FeedFragment is hosted in a plain AppCompatActivity, given the app theme before setup(),
        // and added to the content frame.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, FeedFragment()).commitNow()
        TestSupport.idle()
        // Only the row whose card_view is visible is tapped. Its comment icon starts
        // PostCommentsActivity, and that intent is the one opened next.
        click(rows(host).single { it.findViewById<View>(R.id.card_view).visibility == View.VISIBLE }, R.id.img_comment)
        val screen = open(shadowOf(host).nextStartedActivity)
        assertEquals("bea", text(screen, R.id.txt_name))

        send(screen, "Lovely!")
        val c = table("user-comments-iOS").keys.single()
        assertEquals(listOf("amy", "Lovely!"), rows(screen).map { text(it, R.id.txt_name) } + text(rows(screen).single(), R.id.txt_comment))
        // Replying to one's own comment names the signed-in user in the dialog.
        reply(rows(screen).single(), "amy", "Thank you")
        val r = table("user-comments-iOS").filterValues { it["comment"] == "Thank you" }.keys.single()
        assertEquals(mapOf(r to "1"), TestSupport.read("user-comments-iOS/$c/reply"))
        val replyRow = replies(rows(screen).single()).single()
        // The reply shows "@amy" because its parent_id is the comment's author, a.
        assertEquals(listOf("amy", "@amy Thank you"), listOf(text(replyRow, R.id.txt_name), text(replyRow, R.id.txt_comment)))

        click(replyRow, R.id.img_like)
        assertEquals(mapOf(a to "1"), TestSupport.read("user-comments-iOS/$r/likes"))
        assertEquals(listOf("1", View.VISIBLE), listOf(text(replyRow, R.id.txt_like_count), replyRow.findViewById<View>(R.id.img_like_unlike).visibility))
        click(replyRow, R.id.txt_like_count)
        // A reply's likers dialog uses rec_view, unlike a comment's recycler_view_likes.
        assertEquals(listOf("amy"), rows(dialog().findViewById<RecyclerView>(R.id.rec_view)).map { text(it, R.id.txt_name) })
        dialog().findViewById<View>(R.id.img_close).performClick()
        click(replyRow, R.id.img_like_unlike)
        assertNull(TestSupport.read("user-comments-iOS/$r/likes"))
        assertEquals(listOf("0", View.VISIBLE), listOf(text(replyRow, R.id.txt_like_count), replyRow.findViewById<View>(R.id.img_like).visibility))
        // The reply is liked again, so the comment deleted next still has a reply that carries a
        // like.
        click(replyRow, R.id.img_like)

        menu(rows(screen).single(), "Delete")
        // Deleting the comment removes its record, and the post's comments index, which held only
        // it, reads back as null.
        assertNull(TestSupport.read("user-comments-iOS/$c"))
        assertNull(TestSupport.read("user-post-iOS/$p/comments"))
        // With no comments left, the list is hidden and the empty label shown.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(screen.findViewById<View>(R.id.recycler_view).visibility,
            screen.findViewById<View>(R.id.txt_empty).visibility))
    }

    /** The post's author (parent_id), a commenter and a replier open their profiles from their names and avatars. */
    @Test fun namesAndAvatarsOpenTheirProfiles() {
        post()
        comment("c1", a, "Mine")
        comment("r1", b, "Yours", main = "c1", to = a)
        val screen = open()
        val row = rows(screen).single()
        val reply = replies(row).single()
        // Order of the six views: the post header's name and avatar, the comment row's name and
        // avatar, and the reply row's name and avatar.
        val opened = listOf(screen.findViewById<View>(R.id.txt_name), screen.findViewById(R.id.profile_image), row.findViewById(R.id.txt_name),
            row.findViewById(R.id.profile_image), reply.findViewById(R.id.txt_name), reply.findViewById(R.id.profile_image)).map {
            it.performClick()
            val next = shadowOf(screen).nextStartedActivity
            // Keeps the simple class name and the id and name extras of each started intent.
            // nextStartedActivity consumes the intent, so each tap is checked on its own.
            listOf(next.component!!.className.substringAfterLast('.'), next.getStringExtra("id"), next.getStringExtra("name"))
        }
        val bea = listOf("MyFriendProfileActivity", b, "bea")
        val amy = listOf("MyFriendProfileActivity", a, "amy")
        // The header shows the post's author b, the comment is a's, and the reply is b's.
        assertEquals(listOf(bea, bea, amy, amy, bea, bea), opened)
    }

    /** Avatars are read from profile_pic, the name the profile screens write: the post's author, a commenter, a replier, a liker. */
    @Test fun avatarsComeFromProfilePic() {
        val file = File(app.filesDir, "pic.png")
        // The PNG constant is Base64-decoded into pic.png, and its file uri becomes both users'
        // profile_pic.
        file.writeBytes(Base64.decode(PNG, Base64.DEFAULT))
        user(a, "amy", Uri.fromFile(file).toString())
        user(b, "bea", Uri.fromFile(file).toString())
        post()
        comment("c1", b, "Welcome")
        comment("r1", b, "Anyone?", main = "c1")
        // A like by a is written directly, so the likers dialog has exactly one row with a's
        // avatar.
        TestSupport.write("user-comments-iOS/c1/likes/$a", "1")
        val screen = open()
        val row = rows(screen).single()
        click(row, R.id.txt_like_count)
        val images = listOf(screen.findViewById<ImageView>(R.id.profile_image), row.findViewById(R.id.profile_image),
            replies(row).single().findViewById(R.id.profile_image),
            rows(dialog().findViewById<RecyclerView>(R.id.recycler_view_likes)).single().findViewById<ImageView>(R.id.profile_image))
        val deadline = System.currentTimeMillis() + 10000
        // Checks by simple class name, since Picasso's drawable class is only seen here through
        // its name.
        while (images.any { it.drawable.javaClass.simpleName != "PicassoDrawable" } && System.currentTimeMillis() < deadline) {
            // Picasso hands a fresh load over after a 200 ms batch delay: let the (paused) clock run.
            Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        // All four avatars must have been set by Picasso: the header, the comment row, the reply
        // row and the liker row.
        assertEquals(List(4) { "PicassoDrawable" }, images.map { it.drawable.javaClass.simpleName })
    }

    @Test fun aPostWithoutADescriptionOpensItsComments() {
        post()
        // Writing null removes post_desc, so the post record has no description field at all.
        TestSupport.write("user-post-iOS/p1/post_desc", null)
        val screen = open()
        assertEquals("bea", text(screen, R.id.txt_name))
        // The screen still opens with the author's name and only hides the description view.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.txt_des).visibility)
    }

    /** Send, tapped before the replied comment has been read, sends nothing and keeps the dialog; tapped again, it
     *  stores the reply with the comment's ids. */
    @Test fun aReplySentBeforeTheCommentIsReadWaitsForIt() {
        post()
        comment("c1", b, "Welcome")
        comment("r1", b, "Hi all", main = "c1")
        // The reply row is tried first, then the comment row; both replies go to records written
        // by b under c1.
        val row = rows(open()).single()
        for (target in listOf(replies(row).single(), row)) {
            // The table size taken before each round shows that the first send stores nothing.
            val count = table("user-comments-iOS").size
            target.findViewById<View>(R.id.line_reply).performClick()
            val dialog = dialog()
            dialog.findViewById<EditText>(R.id.edt_reply_comment).setText("Thanks")
            // No idle runs between opening the dialog and this first send, so the comment's read
            // has not been delivered yet.
            dialog.findViewById<View>(R.id.img_reply_send).performClick()
            assertTrue(dialog.isShowing)
            // Nothing was stored, and the dialog stays open with its text.
            assertEquals(count, table("user-comments-iOS").size)
            dialog.findViewById<View>(R.id.img_reply_send).performClick()
            TestSupport.idle()
            assertFalse(dialog.isShowing)
        }
        val stored = table("user-comments-iOS").values.filter { it["comment"] == "Thanks" }
        // Both replies get parent_id b, the author of r1 and of c1, and main_id c1.
        assertEquals(listOf(listOf(b, "c1"), listOf(b, "c1")), stored.map { listOf(it["parent_id"], it["main_id"]) })
    }

    /** Once the screen is closed, later changes to its post's author and comments leave its views as they were. */
    @Test fun aClosedCommentsScreenIsLeftAsItWas() {
        post()
        comment("c1", b, "Welcome")
        val controller = Robolectric.buildActivity(PostCommentsActivity::class.java,
            Intent(app, PostCommentsActivity::class.java).putExtra("post_id", "p1")).setup()
        TestSupport.idle()
        val screen = controller.get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        val shown = list.adapter
        // Runs pause, stop and destroy, so the screen is closed before the writes that follow.
        controller.pause().stop().destroy()
        TestSupport.write("user-iOS/$b/username", "beatrice")
        comment("c2", a, "Thanks")
        // The header keeps the old username after the author's record changes.
        assertEquals("bea", text(screen, R.id.txt_name))
        // The list keeps the same adapter instance; the new comment c2 does not rebuild it.
        assertSame(shown, list.adapter)
    }

    /** Rows scrolled out and bound again to later comments show those comments, their authors, likes and replies, also
     *  when the comment they showed before changes. */
    @Test fun reboundCommentRowsShowTheirOwnComment() {
        post()
        // Nine commenters u1 to u9, each with one comment. Only c1 gets a reply.
        for (i in 1..9) {
            user("u$i", "mom$i")
            comment("c$i", "u$i", "Comment $i")
        }
        comment("r1", b, "A reply", main = "c1")
        val list = open().findViewById<RecyclerView>(R.id.recycler_view)
        // A 300 px list shows only a few rows, so scrolling recycles holders onto later comments.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        TestSupport.idle()
        // Scrolls 50 px at a time, idling after each step, until the list cannot scroll further
        // down.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 50)
            TestSupport.idle()
        }
        val shown = (0 until list.childCount).map { list.getChildAt(it) }
        val numbers = shown.map { text(it, R.id.txt_comment).removePrefix("Comment ") }
        // The comments scrolled out change: their authors' names, a like, a reply.
        for (i in (1..9).map { "$it" } - numbers) {
            TestSupport.write("user-iOS/u$i/username", "renamed")
            TestSupport.write("user-comments-iOS/c$i/likes/$a", "1")
            comment("r$i$i", b, "Another reply", main = "c$i")
        }
        // At least one row must be shown, and c1 must have scrolled out, so its reply is not on
        // screen either.
        assertTrue(numbers.isNotEmpty() && "1" !in numbers)
        assertEquals(numbers.map { "Comment $it" }, shown.map { text(it, R.id.txt_comment) })
        assertEquals(numbers.map { "mom$it" }, shown.map { text(it, R.id.txt_name) })
        assertEquals(numbers.map { "0" }, shown.map { text(it, R.id.txt_like_count) })
        // No shown row has reply rows: a null nested adapter counts as zero.
        assertEquals(numbers.map { 0 }, shown.map { it.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount ?: 0 })
    }

    /** The likers dialogs of a comment and of a reply, once closed, are left as they were when more likes come. */
    @Test fun closedLikersDialogsAreLeftAsTheyWere() {
        post()
        comment("c1", b, "Welcome")
        comment("r1", b, "Hi all", main = "c1")
        // b likes both items, so each likers dialog opens with one row.
        TestSupport.write("user-comments-iOS/c1/likes/$b", "1")
        TestSupport.write("user-comments-iOS/r1/likes/$b", "1")
        val row = rows(open()).single()
        // Pairs each target with its dialog's list id: the comment's likers list is
        // recycler_view_likes, the reply's is rec_view.
        val closed = listOf(row to R.id.recycler_view_likes, replies(row).single() to R.id.rec_view).map { (target, id) ->
            click(target, R.id.txt_like_count)
            val likers = dialog()
            val list = likers.findViewById<RecyclerView>(id)
            assertEquals(1, rows(list).size)
            likers.findViewById<View>(R.id.img_close).performClick()
            TestSupport.idle()
            // Keeps the list together with the adapter it had when its dialog closed.
            list to list.adapter
        }
        TestSupport.write("user-comments-iOS/c1/likes/$a", "1")
        TestSupport.write("user-comments-iOS/r1/likes/$a", "1")
        // After the new likes, each closed list still holds the same adapter instance.
        assertEquals(closed.map { it.second }, closed.map { it.first.adapter })
    }

    companion object {
        /**
         * Base64 text that avatarsComeFromProfilePic decodes into pic.png for the users'
         * profile_pic.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
