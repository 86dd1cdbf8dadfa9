/*
 * Robolectric tests that drive the post screens and check both what they show and what they write
 * to the store that TestSupport resets, seeds and reads. setUp signs in two users who are each
 * other's friends; the second user signed in is the current user until a test calls signIn again.
 * Posts come either from CreatePostActivity (postText) or from direct writes (stored). Rows are
 * bound by measuring and laying out the RecyclerView by hand, and each click, popup item or dialog
 * confirm is followed by TestSupport.idle before the test reads views or store paths. Picture
 * loads run on Picasso's own threads, so loaded and one test poll for them.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import com.calvalio.momsphere.ui.FeedFragment
import com.calvalio.momsphere.ui.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/** Issue 8: posts: create (J10), feed (J9), edit (J11), delete (J12), like (J13), likers (J14), media (J15),
 *  report (J21), block (J23), and the post rows of my profile (J7) and of a friend's profile (J31). */
@RunWith(RobolectricTestRunner::class)
class PostsTest {
    /**
     * The application context, used for filesDir in png and as the context for the Intents built
     * by hand.
     */
    private val app: Context = RuntimeEnvironment.getApplication()
    /**
     * Ids returned by TestSupport.signIn in setUp, set again before every test; a is the author
     * and b the friend in most tests.
     */
    private lateinit var a: String
    private lateinit var b: String

    /** Two friends, anna (a) and bella (b), each with a photo and a device token; anna is signed in. */
    @Before fun setUp() {
        // Reset runs before the sign-ins, so each test starts from a store holding only what setUp
        // writes.
        TestSupport.reset()
        // b is signed in before a, so a, signed in last, is the current user when each test
        // starts.
        b = TestSupport.signIn("mom-b")
        a = TestSupport.signIn("mom-a")
        // Each record names the other user in myFriendsMetaData with "1"; the block test checks
        // that both entries become "0".
        user(a, "anna", b)
        user(b, "bella", a)
    }

    /**
     * The stored name is the username in upper case ("bella" becomes "BELLA"), which the
     * friend-profile likers dialog shows. profile_pic holds the file: Uri string of a freshly
     * written PNG.
     */
    private fun user(id: String, username: String, friend: String) = TestSupport.write("user-iOS/$id", mapOf("id" to id,
        "name" to username.uppercase(), "username" to username, "profile_pic" to png("$username.png").toString(),
        "device_token" to "token-$username", "birthday" to "01/02/1990", "about_me" to "Hi", "lives_in" to "Leeds, UK",
        "interests" to "[]", "show_bday" to 0, "myFriendsMetaData" to mapOf(friend to "1")))

    /** A 1x1 PNG written to a file: Uri. */
    private fun png(name: String): Uri {
        // The file is named after [name] and rewritten on each call, so two calls with the same
        // name give the same Uri string, which the video test relies on.
        val file = File(app.filesDir, name)
        file.writeBytes(Base64.decode(PNG, Base64.DEFAULT))
        return Uri.fromFile(file)
    }

    private fun create(text: String): CreatePostActivity {
        // setup() takes the activity through create, start and resume before the text box is
        // filled.
        val screen = Robolectric.buildActivity(CreatePostActivity::class.java).setup().get()
        TestSupport.idle()
        screen.findViewById<EditText>(R.id.edt_post).setText(text)
        return screen
    }

    private fun post(screen: CreatePostActivity) {
        // The caller sets the text first; the click stores whatever the box holds.
        screen.findViewById<View>(R.id.btn_post).performClick()
        TestSupport.idle()
    }

    /** The signed-in user posts [text] through the create screen and gets the new post's key. */
    private fun postText(text: String): String {
        post(create(text))
        // The new key is found by its post_desc; single() throws if no post or more than one post
        // has that text, so each test gives its posts different texts.
        return posts().filterValues { it["post_desc"] == text }.keys.single()
    }

    /**
     * Returns an empty map while the posts node is missing; the cast is unchecked and assumes each
     * child is a field map.
     */
    @Suppress("UNCHECKED_CAST")
    private fun posts() = (TestSupport.read("user-post-iOS") ?: emptyMap<String, Any>()) as Map<String, Map<String, Any?>>

    /** Lays the list out (binding its rows), lets the row listeners answer, and returns the shown rows. */
    private fun rows(list: RecyclerView): List<View> {
        // The first pass binds the rows and starts their listeners, idle lets those answer, and
        // the second pass lays the list out again with the answered data. The exact 1080x6000 size
        // lays out more rows than a screen-high list would.
        repeat(2) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 6000)
            TestSupport.idle()
        }
        // Rows whose card_view is GONE are hidden posts and are dropped. Rows with no card_view
        // give null, which is not GONE, so likers-dialog rows are kept.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.card_view)?.visibility != View.GONE }
    }

    private fun feedRows(host: Activity) = rows(host.findViewById(R.id.recycler_view))

    /**
     * Matches by substring of txt_description and throws unless exactly one row matches.
     */
    private fun row(rows: List<View>, text: String) =
        rows.single { it.findViewById<TextView>(R.id.txt_description).text.toString().contains(text) }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun click(row: View, id: Int) {
        row.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /** Clicks the item [title] of the popup menu that is showing. */
    @Suppress("UNCHECKED_CAST")
    private fun popup(title: String) {
        TestSupport.idle()
        // A popup menu opens in its own window outside the activity's view tree, so the window
        // views are read through reflection on WindowManagerGlobal's private mViews list.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").also { it.isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<View>
        // The list is reversed so the most recently added window that contains a ListView, the
        // open popup, is searched first.
        val list = views.asReversed().firstNotNullOf { find(it, ListView::class.java) }
        // Throws NoSuchElementException if no item has this exact title.
        val at = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).title == title }
        // A row view is built from the adapter so the click carries the same position and id that
        // a tap would.
        list.performItemClick(list.adapter.getView(at, null, list), at, list.adapter.getItemId(at))
        TestSupport.idle()
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Waits for Picasso (which loads on its own threads) to put a fetched picture into [image]. */
    private fun loaded(image: ImageView): Boolean {
        // At most 50 rounds of 100 ms, about five seconds. A drawable whose class is named
        // PicassoDrawable marks a picture that Picasso has set, and idling each round lets
        // main-thread deliveries run.
        repeat(50) {
            if (image.drawable?.javaClass?.simpleName == "PicassoDrawable") return true
            Thread.sleep(100)
            TestSupport.idle()
        }
        return false
    }

    /**
     * The latest dialog may be one left from an earlier step, so it is read only right after the
     * action that opens the wanted dialog.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    private fun confirm() {
        // The delete, report and block confirmations tested here are all accepted through the
        // btn_add_child button.
        dialog().findViewById<View>(R.id.btn_add_child).performClick()
        TestSupport.idle()
    }

    /**
     * The feed is hosted before any post exists, so txt_empty must be visible.
     */
    @Test fun createTextAndPhotoPostsShowInTheFriendsFeed() {
        val empty = TestSupport.host(FeedFragment())
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.txt_empty).visibility)

        val textScreen = create("Hello moms")
        post(textScreen)
        assertEquals("Post successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(DashBoardActivity::class.java.name, shadowOf(textScreen).nextStartedActivity.component!!.className)

        // A photo from the gallery: the picker hands back a media-store row whose file the post uploads.
        val photoScreen = create("Our garden")
        // select_img opens an AlertDialog; item 1 is the choice that starts the ACTION_PICK
        // gallery intent checked below.
        photoScreen.findViewById<View>(R.id.select_img).performClick()
        (dialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1)
        val gallery = shadowOf(photoScreen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // path must be set before the picker result arrives, because the Gallery provider answers
        // every query with it.
        Gallery.path = File(png("garden.png").path!!).absolutePath
        Robolectric.setupContentProvider(Gallery::class.java, "media")
        shadowOf(photoScreen).receiveResult(gallery.intent, Activity.RESULT_OK,
            Intent().setData(Uri.parse("content://media/external/images/media/7")))
        post(photoScreen)

        // The text post stores "" as post_image, and the author's postMetaData marks each post "1"
        // while the friend's marks it "0".
        val stored = posts().values
        val text = stored.single { it["post_type"] == "text" }
        val photo = stored.single { it["post_type"] == "image" }
        assertEquals(listOf(a, a, "Hello moms", "Our garden", ""), listOf(text["parent_id"], photo["parent_id"],
            text["post_desc"], photo["post_desc"], text["post_image"]))
        val media = File(Uri.parse(photo["post_image"] as String).path!!)
        // The picked picture is copied into a folder named postPics, not referenced at its gallery
        // path.
        assertTrue(media.exists() && media.parentFile!!.name == "postPics")
        assertEquals(mapOf(text["id"] to "1", photo["id"] to "1"), TestSupport.read("user-iOS/$a/postMetaData"))
        assertEquals(mapOf(text["id"] to "0", photo["id"] to "0"), TestSupport.read("user-iOS/$b/postMetaData"))

        // Switching to the friend shows the author's posts in the friend's feed.
        TestSupport.signIn("mom-b")
        val feed = TestSupport.host(FeedFragment())
        val rows = feedRows(feed)
        assertEquals(2, rows.size)
        val textRow = row(rows, "Hello moms")
        val photoRow = row(rows, "Our garden")
        assertEquals(listOf("anna", "anna", "0", "0"), listOf(text(textRow, R.id.txt_username), text(photoRow, R.id.txt_username),
            text(photoRow, R.id.txt_like_count), text(photoRow, R.id.txt_com_count)))
        assertEquals(View.GONE, textRow.findViewById<View>(R.id.img_post).visibility)
        assertEquals(View.VISIBLE, photoRow.findViewById<View>(R.id.img_post).visibility)
        assertEquals(View.GONE, photoRow.findViewById<View>(R.id.img_play).visibility)
        // The newest post must be laid out above the older one.
        assertTrue("newest first", photoRow.top < textRow.top)
        assertTrue("author's photo", loaded(photoRow.findViewById(R.id.profile_image)))
        // Tapping the author's name starts an activity whose "id" extra is the author's id.
        click(photoRow, R.id.txt_username)
        assertEquals(a, shadowOf(feed).nextStartedActivity.getStringExtra("id"))
        assertEquals(View.GONE, feed.findViewById<View>(R.id.txt_empty).visibility)
    }

    /**
     * Liking writes the liker under the post's likes and under the liker's myLikes. It also writes
     * one notification to the author and raises the author's notification_count to "1".
     */
    @Test fun likeThenUnlikeChangesTheCountAndNotifiesTheAuthor() {
        val id = postText("Hello moms")
        TestSupport.signIn("mom-b")
        val feed = TestSupport.host(FeedFragment())
        val row = feedRows(feed).single()
        click(row, R.id.img_like)
        assertEquals("1", text(row, R.id.txt_like_count))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.img_like_unlike).visibility)
        assertEquals(mapOf(b to "1"), TestSupport.read("user-post-iOS/$id/likes"))
        assertEquals("1", TestSupport.read("user-iOS/$b/myLikes/$id"))
        @Suppress("UNCHECKED_CAST")
        val note = (TestSupport.read("user-iOS-notification") as Map<String, Map<String, Any?>>).values.single()
        assertEquals(listOf(b, a, id, "bella has liked on your post"),
            listOf(note["liked_by"], note["user_id"], note["post_id"], note["notification"]))
        assertEquals("1", TestSupport.read("user-iOS/$a/notification_count"))
        assertEquals(mapOf(note["id"] to "1"), TestSupport.read("user-iOS/$a/myNotificationMetaData"))

        // After the only like is undone, the likes node and the myLikes entry are both gone (read
        // as null), and the count shows "0".
        click(row, R.id.img_like_unlike)
        assertEquals("0", text(row, R.id.txt_like_count))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.img_like).visibility)
        assertNull(TestSupport.read("user-post-iOS/$id/likes"))
        assertNull(TestSupport.read("user-iOS/$b/myLikes/$id"))
    }

    /**
     * The likers dialog list has the id recyclerview here; the profile screens below use other ids
     * for their likers lists.
     */
    @Test fun likersDialogListsTheLikerAndOpensTheirProfileAndCommentsOpen() {
        val id = postText("Hello moms")
        TestSupport.signIn("mom-b")
        val feed = TestSupport.host(FeedFragment())
        val row = feedRows(feed).single()
        click(row, R.id.img_like)
        click(row, R.id.txt_like_count)
        val likers = rows(dialog().findViewById(R.id.recyclerview))
        assertEquals("bella", text(likers.single(), R.id.txt_username))
        // Tapping a liker's row opens MyFriendProfileActivity with that liker's id and username.
        likers.single().findViewById<View>(R.id.line_suggest).performClick()
        val profile = shadowOf(feed).nextStartedActivity
        assertEquals(MyFriendProfileActivity::class.java.name, profile.component!!.className)
        assertEquals(listOf(b, "bella"), listOf(profile.getStringExtra("id"), profile.getStringExtra("name")))

        click(row, R.id.img_comment)
        val comments = shadowOf(feed).nextStartedActivity
        assertEquals(PostCommentsActivity::class.java.name, comments.component!!.className)
        assertEquals(id, comments.getStringExtra("post_id"))
        // The comments screen is built from the started intent only to show that it sets up with
        // this post_id.
        Robolectric.buildActivity(PostCommentsActivity::class.java, comments).setup()
        TestSupport.idle()
    }

    @Test fun deletingMyPostRemovesItsCommentsAndMetadata() {
        val id = postText("Hello moms")
        // The comment is seeded with a reply and linked from the post's comments node, so deletion
        // must remove the comment record as well as the post.
        TestSupport.write("user-comments-iOS/c1", mapOf("id" to "c1", "post_id" to id, "comment_by" to b, "comment" to "Hi",
            "parent_id" to a, "reply" to mapOf("r1" to "1")))
        TestSupport.write("user-post-iOS/$id/comments/c1", "1")
        val feed = TestSupport.host(FeedFragment())
        val row = feedRows(feed).single()
        assertEquals("1", text(row, R.id.txt_com_count))
        click(row, R.id.img_menu)
        popup("Delete")
        confirm()
        // The toast text includes the surrounding spaces.
        assertEquals(" Post Deleted ", ShadowToast.getTextOfLatestToast())
        assertNull(TestSupport.read("user-post-iOS/$id"))
        assertNull(TestSupport.read("user-comments-iOS/c1"))
        assertNull(TestSupport.read("user-iOS/$a/postMetaData/$id"))
        // Deletion also removes the post from the friend's postMetaData, not only from the
        // author's.
        assertNull(TestSupport.read("user-iOS/$b/postMetaData/$id"))
    }

    @Test fun editChangesMyPostText() {
        val id = postText("Hello moms")
        val feed = TestSupport.host(FeedFragment())
        click(feedRows(feed).single(), R.id.img_menu)
        popup("Edit")
        val intent = shadowOf(feed).nextStartedActivity
        assertEquals(id, intent.getStringExtra("post_id"))
        // The edit screen is started from the intent the Edit item launched, so it loads the same
        // post_id.
        val edit = Robolectric.buildActivity(EditPostActivity::class.java, intent).setup().get()
        TestSupport.idle()
        val box = edit.findViewById<EditText>(R.id.edt_post)
        assertEquals("Hello moms", box.text.toString())
        box.setText("Hello again")
        edit.findViewById<View>(R.id.btn_post).performClick()
        TestSupport.idle()
        assertEquals("Post updated", ShadowToast.getTextOfLatestToast())
        assertEquals("Hello again", TestSupport.read("user-post-iOS/$id/post_desc"))
        assertEquals(DashBoardActivity::class.java.name, shadowOf(edit).nextStartedActivity.component!!.className)
    }

    /**
     * The friend reports the author's post; the report is stored under a generated key, so it is
     * read as the single child.
     */
    @Test fun reportWritesTheReport() {
        val id = postText("Hello moms")
        TestSupport.signIn("mom-b")
        val feed = TestSupport.host(FeedFragment())
        click(feedRows(feed).single(), R.id.img_menu)
        popup("Report")
        confirm()
        @Suppress("UNCHECKED_CAST")
        val report = (TestSupport.read("user-report-post-iOS") as Map<String, Map<String, Any?>>).values.single()
        assertEquals(listOf(id, a, b), listOf(report["post_id"], report["post_user_id"], report["reported_by"]))
    }

    /**
     * Blocking asks for confirmation naming the author, sets the author to "1" in myBlockMetaData
     * and sets both friendship entries to "0". The feed then shows no rows.
     */
    @Test fun blockingTheAuthorHidesTheirPosts() {
        postText("Hello moms")
        TestSupport.signIn("mom-b")
        val feed = TestSupport.host(FeedFragment())
        click(feedRows(feed).single(), R.id.img_menu)
        popup("Block")
        assertTrue(dialog().findViewById<TextView>(R.id.txt_cont).text.startsWith("Are you sure you want to block anna"))
        confirm()
        assertEquals("1", TestSupport.read("user-iOS/$b/myBlockMetaData/$a"))
        assertEquals(listOf("0", "0"), listOf(TestSupport.read("user-iOS/$b/myFriendsMetaData/$a"), TestSupport.read("user-iOS/$a/myFriendsMetaData/$b")))
        assertEquals(0, feedRows(feed).size)
    }

    @Test fun photoOpensFullScreenAndVideoPlays() {
        // p1 is an image post and p2 a video post, both written directly with the author's
        // metadata entry.
        for ((id, type) in listOf("p1" to "image", "p2" to "video")) {
            TestSupport.write("user-post-iOS/$id", mapOf("id" to id, "parent_id" to a, "post_image" to png("$id.png").toString(),
                "post_desc" to "Post $id", "post_type" to type, "created_at" to 1700000000L, "likes" to "", "comments" to ""))
            TestSupport.write("user-iOS/$a/postMetaData/$id", "1")
        }
        val feed = TestSupport.host(FeedFragment())
        val rows = feedRows(feed)
        // Tapping an image post opens a dialog with a full-screen ImageView.
        click(row(rows, "Post p1"), R.id.img_post)
        assertNotNull(dialog().findViewById<ImageView>(R.id.full_img))
        val video = row(rows, "Post p2")
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.img_play).visibility)
        click(video, R.id.img_play)
        val intent = shadowOf(feed).nextStartedActivity
        assertEquals("p2", intent.getStringExtra("post_id"))
        val player = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        TestSupport.idle()
        // png rewrites p2.png and returns the same Uri string, which must equal the path the
        // player was given from post_image.
        assertEquals(png("p2.png").toString(), shadowOf(player.findViewById<VideoView>(R.id.videoView)).videoPath)
    }

    /**
     * The profile lists only the current user's post even though the friend has also posted. Its
     * likers dialog list has the id recyclerView.
     */
    @Test fun myProfileShowsOnlyMyPostsToLikeAndDelete() {
        val mine = postText("Hello moms")
        TestSupport.write("user-comments-iOS/c1", mapOf("id" to "c1", "post_id" to mine, "comment_by" to b, "comment" to "Hi"))
        TestSupport.write("user-post-iOS/$mine/comments/c1", "1")
        TestSupport.signIn("mom-b")
        postText("From bella")
        TestSupport.signIn("mom-a")
        val profile = TestSupport.host(ProfileFragment())
        val row = rows(profile.findViewById(R.id.recycler_view_post)).single()
        assertEquals(listOf("anna", "Hello moms", "1"), listOf(text(row, R.id.txt_name), text(row, R.id.txt_des), text(row, R.id.txt_com_count)))
        click(row, R.id.img_like)
        assertEquals("1", text(row, R.id.txt_like_count))
        assertEquals(mapOf(a to "1"), TestSupport.read("user-post-iOS/$mine/likes"))
        click(row, R.id.txt_like_count)
        assertEquals("anna", text(rows(dialog().findViewById(R.id.recyclerView)).single(), R.id.txt_name))

        click(row, R.id.img_menu)
        popup("Delete")
        confirm()
        assertNull(TestSupport.read("user-post-iOS/$mine"))
        assertNull(TestSupport.read("user-comments-iOS/c1"))
        assertNull(TestSupport.read("user-iOS/$a/postMetaData/$mine"))
        assertNull(TestSupport.read("user-iOS/$b/postMetaData/$mine"))
    }

    /** With no photo, stored as "" (as Edit profile saves a record without one), my image post and its likers show. */
    @Test fun myProfileWithoutAPhotoShowsMyImagePostAndItsLikers() {
        // The photo field is stored as an empty string, not removed.
        TestSupport.write("user-iOS/$a/profile_pic", "")
        stored("p1", a, "image")
        // The current user has already liked p1, so the likers dialog has one row.
        TestSupport.write("user-post-iOS/p1/likes/$a", "1")
        val row = rows(TestSupport.host(ProfileFragment()).findViewById(R.id.recycler_view_post)).single()
        assertEquals("anna", text(row, R.id.txt_name))
        click(row, R.id.txt_like_count)
        assertEquals("anna", text(rows(dialog().findViewById(R.id.recyclerView)).single(), R.id.txt_name))
    }

    /**
     * The friend opens the author's profile and sees only the author's post, not their own. The
     * likers dialog (rv_babies) shows the stored name, so "BELLA" rather than the username.
     */
    @Test fun friendsProfileShowsTheirPostsToLikeAndReport() {
        val id = postText("Hello moms")
        TestSupport.signIn("mom-b")
        postText("From bella")
        val screen = Robolectric.buildActivity(MyFriendProfileActivity::class.java,
            Intent(app, MyFriendProfileActivity::class.java).putExtra("id", a).putExtra("name", "anna")).setup().get()
        TestSupport.idle()
        val rows = rows(screen.findViewById(R.id.recycler_view_post))
        assertEquals(listOf("anna"), rows.map { text(it, R.id.txt_name) })
        click(rows.single(), R.id.img_like)
        assertEquals("1", text(rows.single(), R.id.txt_like_count))
        assertEquals(mapOf(b to "1"), TestSupport.read("user-post-iOS/$id/likes"))
        click(rows.single(), R.id.txt_like_count)
        assertEquals("BELLA", text(rows(dialog().findViewById(R.id.rv_babies)).single(), R.id.txt_name))
        click(rows.single(), R.id.img_menu)
        popup("Report")
        confirm()
        @Suppress("UNCHECKED_CAST")
        val report = (TestSupport.read("user-report-post-iOS") as Map<String, Map<String, Any?>>).values.single()
        assertEquals(listOf(id, a, b), listOf(report["post_id"], report["post_user_id"], report["reported_by"]))
    }

    /** A post of [by] stored as the create screen stores it, less the fields in [without], and listed in [by]'s and
     *  [friend]'s postMetaData. */
    private fun stored(id: String, by: String, type: String, friend: String = b, vararg without: String) {
        // The minus operator drops the keys named in [without] from the record; text posts store
        // "" as post_image. Because [friend] comes before the vararg, callers that drop fields
        // must pass the friend as well.
        TestSupport.write("user-post-iOS/$id", mapOf("id" to id, "parent_id" to by, "post_image" to (if (type == "text") "" else png("$id.png").toString()),
            "post_title" to "", "post_desc" to "Post $id", "deleted_at" to "", "comments" to "", "likes" to "", "post_type" to type,
            "created_at" to 1700000000L, "updated_at" to 1700000000L) - without.toSet())
        // The author's metadata entry is "1" and the friend's "0", as postText's posts have.
        TestSupport.write("user-iOS/$by/postMetaData/$id", "1")
        TestSupport.write("user-iOS/$friend/postMetaData/$id", "0")
    }

    /** Shows [list] [height] px tall and scrolls it to its far end, binding the rows scrolled out again to later
     *  posts, while the row listeners answer; returns the rows then shown. */
    private fun scrolled(list: RecyclerView, height: Int = 500): List<View> {
        // The list is given a short exact height (500 px by default) so it holds fewer rows than
        // there are posts and must recycle rows while scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
        TestSupport.idle()
        // A list that can scroll down is scrolled down; otherwise it is scrolled up, so a list
        // that opens at either end reaches the other one.
        val way = if (list.canScrollVertically(1)) 1 else -1
        while (list.canScrollVertically(way)) {
            // Scrolls 100 px per step and idles after each step, so rebound rows' listeners answer
            // before the next step.
            list.scrollBy(0, 100 * way)
            TestSupport.idle()
        }
        // Unlike rows, the card_view filter is not applied here.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test fun postsWithoutADescriptionShowWithoutOne() {
        // The vararg "post_desc" drops the description from both posts; the friend b is passed
        // only so the vararg can follow it.
        stored("p1", a, "image", b, "post_desc")
        stored("p2", a, "text", b, "post_desc")
        val feed = feedRows(TestSupport.host(FeedFragment()))
        assertEquals(listOf("anna", "anna"), feed.map { text(it, R.id.txt_username) })
        assertEquals(listOf(View.GONE, View.GONE), feed.map { it.findViewById<View>(R.id.txt_description).visibility })
        val mine = rows(TestSupport.host(ProfileFragment()).findViewById(R.id.recycler_view_post))
        assertEquals(listOf(View.GONE, View.GONE), mine.map { it.findViewById<View>(R.id.txt_des).visibility })
        val edit = Robolectric.buildActivity(EditPostActivity::class.java,
            Intent(app, EditPostActivity::class.java).putExtra("post_id", "p2")).setup().get()
        TestSupport.idle()
        // The edit box shows "" for a post with no description.
        assertEquals("", edit.findViewById<EditText>(R.id.edt_post).text.toString())
        TestSupport.signIn("mom-b")
        val screen = Robolectric.buildActivity(MyFriendProfileActivity::class.java,
            Intent(app, MyFriendProfileActivity::class.java).putExtra("id", a).putExtra("name", "anna")).setup().get()
        TestSupport.idle()
        val friends = rows(screen.findViewById(R.id.recycler_view_post))
        assertEquals(listOf("anna", "anna"), friends.map { text(it, R.id.txt_name) })
        assertEquals(listOf(View.GONE, View.GONE), friends.map { it.findViewById<View>(R.id.txt_des).visibility })
    }

    @Test fun aVideoWithoutAFileDoesNotPlayAndAClosedPlayerStaysPaused() {
        // p1 has no post_image, so its player must not start; p2 keeps its file.
        stored("p1", a, "video", b, "post_image")
        stored("p2", a, "video")
        fun player(id: String) = Robolectric.buildActivity(VideoActivity::class.java,
            Intent(app, VideoActivity::class.java).putExtra("post_id", id)).setup().also { TestSupport.idle() }
        assertFalse(player("p1").get().findViewById<VideoView>(R.id.videoView).isPlaying)

        val screen = player("p2")
        val video = screen.get().findViewById<VideoView>(R.id.videoView)
        assertTrue(video.isPlaying)
        // The write to p2 after pause, stop and destroy changes the post under the closed player's
        // listener, which must not start playback again.
        video.pause()
        screen.pause().stop().destroy()
        TestSupport.write("user-post-iOS/p2/likes/$b", "1")
        assertFalse(video.isPlaying)
    }

    @Test fun editingKeepsMyTextWhenThePostIsLikedMeanwhile() {
        val id = postText("Hello moms")
        val edit = Robolectric.buildActivity(EditPostActivity::class.java,
            Intent(app, EditPostActivity::class.java).putExtra("post_id", id)).setup().get()
        TestSupport.idle()
        val box = edit.findViewById<EditText>(R.id.edt_post)
        assertEquals("Hello moms", box.text.toString())
        box.setText("Hello again")
        // A like written while the edit screen is open changes the post record, and the text the
        // user typed must stay in the box and be saved.
        TestSupport.write("user-post-iOS/$id/likes/$b", "1")
        assertEquals("Hello again", box.text.toString())
        edit.findViewById<View>(R.id.btn_post).performClick()
        TestSupport.idle()
        assertEquals("Hello again", TestSupport.read("user-post-iOS/$id/post_desc"))
    }

    @Test fun aClosedLikersDialogIsLeftAsItWas() {
        postText("Hello moms")
        TestSupport.signIn("mom-b")
        val row = feedRows(TestSupport.host(FeedFragment())).single()
        click(row, R.id.img_like)
        click(row, R.id.txt_like_count)
        val likers = dialog()
        val list = likers.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(1, rows(list).size)
        // After the close button, a change to the post's likes must not give the closed dialog's
        // list a new adapter.
        likers.findViewById<View>(R.id.img_close).performClick()
        TestSupport.idle()
        val shown = list.adapter
        TestSupport.write("user-post-iOS/${posts().keys.single()}/likes/$a", "1")
        assertSame(shown, list.adapter)
    }

    /** Rows that showed image posts, bound again to video posts as the list scrolls, open no full-screen image
     *  (my profile shows the first posts first, the feed the last). */
    @Test fun myProfileAndFeedRowsReboundToVideosOpenNoImage() {
        // My profile lists the earliest posts first and the feed the latest first, so images sit
        // at p01..p04 for the profile and p05..p08 for the feed. Either way the rows first bound
        // to images are rebound to videos by scrolling.
        for ((images, list) in listOf<Pair<IntRange, () -> RecyclerView>>(
                1..4 to { TestSupport.host(ProfileFragment()).findViewById(R.id.recycler_view_post) },
                5..8 to { TestSupport.host(FeedFragment()).findViewById(R.id.recycler_view) })) {
            // The posts from the first round stay in the store, and the second round writes the
            // same keys again with the other image range.
            for (i in 1..8) stored("p0$i", a, if (i in images) "image" else "video")
            val videos = scrolled(list()).filter { it.findViewById<View>(R.id.img_play).visibility == View.VISIBLE }
            assertTrue(videos.isNotEmpty())
            val before = ShadowDialog.getLatestDialog()
            // No click may open a dialog, so the latest dialog must still be the one from before
            // the clicks.
            for (row in videos) click(row, R.id.img_post)
            assertSame(before, ShadowDialog.getLatestDialog())
        }
    }

    /** Feed rows bound again to other posts as they scroll count the likes of their own post only. */
    @Test fun reboundFeedRowsCountOnlyTheirOwnLikes() {
        // Twenty text posts, more than the 500 px list shows at once, so scrolling rebinds rows.
        for (i in 10..29) stored("p$i", a, "text")
        val rows = scrolled(TestSupport.host(FeedFragment()).findViewById(R.id.recycler_view))
        val shown = rows.map { text(it, R.id.txt_description) }
        // Only posts not on screen at the end get a like; any row still counting another post's
        // likes would show "1".
        for (i in 10..29) if ("Post p$i" !in shown) TestSupport.write("user-post-iOS/p$i/likes/$b", "1")
        assertEquals(listOf("0"), rows.map { text(it, R.id.txt_like_count) }.distinct())
    }

    /** Feed rows that showed anna's posts with her photo, bound again to posts of cara, who has none, show the default avatar. */
    @Test fun feedRowsReboundToAPosterWithoutAPhotoShowNoOtherPhoto() {
        // Signing in the third user only yields an id; its record has an empty profile_pic and
        // lists b as a friend.
        val c = TestSupport.signIn("mom-c")
        TestSupport.write("user-iOS/$c", mapOf("id" to c, "username" to "cara", "profile_pic" to "", "myFriendsMetaData" to mapOf(b to "1")))
        // The posts go into b's postMetaData through stored's default friend, so they reach b's
        // feed.
        for (i in 1..5) stored("p0$i", c, "text")
        for (i in 6..9) stored("p0$i", a, "text")
        TestSupport.signIn("mom-b")
        val list = TestSupport.host(FeedFragment()).findViewById<RecyclerView>(R.id.recycler_view)
        // A 500 px list lays out only the first rows, which the assertion requires to be the
        // author's posts.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 500)
        TestSupport.idle()
        val first = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("anna", "anna"), first.map { text(it, R.id.txt_username) })
        val annas = first.map { it.findViewById<ImageView>(R.id.profile_image) }
        // Polls for up to ten seconds until both of the author's photos have been set by Picasso.
        val deadline = System.currentTimeMillis() + 10000
        while (annas.any { it.drawable.javaClass.simpleName != "PicassoDrawable" } && System.currentTimeMillis() < deadline) {
            // Picasso hands a load that joined another over after a 200 ms batch delay: let the (paused) clock run.
            Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        assertTrue(annas.all { it.drawable.javaClass.simpleName == "PicassoDrawable" })
        // After scrolling, the rows rebound to the photo-less poster must not keep the author's
        // Picasso drawable.
        val caras = scrolled(list).filter { text(it, R.id.txt_username) == "cara" }
        assertTrue(caras.isNotEmpty())
        assertTrue(caras.none { it.findViewById<ImageView>(R.id.profile_image).drawable.javaClass.simpleName == "PicassoDrawable" })
    }

    /** The device's media store as the gallery pick reads it: one row whose DATA column is a file path. */
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.MediaColumns.DATA)).apply { addRow(arrayOf(path)) }
        /**
         * The remaining provider calls do nothing: no type, no inserted Uri, and zero rows
         * changed.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
        /**
         * Shared by every Gallery instance; the test sets it before the picker result is
         * delivered.
         */
        companion object { var path = "" }
    }

    private companion object {
        /**
         * Decoded by png with Base64.DEFAULT; every picture file these tests write holds these
         * bytes.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="
    }
}
