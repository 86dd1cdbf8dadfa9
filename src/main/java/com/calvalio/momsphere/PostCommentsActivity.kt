/*
 * Shows one post's comment thread from Firebase Realtime Database and lets the signed-in user add
 * a comment. onCreate reads post_id first, then attaches lasting listeners for the user's name,
 * the post and the post's "comments" index, plus a one-time read of the post for the device token;
 * onDestroy releases those four LiveListener slots. The index holds only comment keys, so each row
 * of FriendsListAdaptor listens on the full comment record, its "likes" and its "reply" children,
 * and a nested ReplyCommentsListAdaptor lists the replies the same way. Sending a comment writes
 * the record, indexes it under the post, sends a Cloud Messaging request through Volley and writes
 * an in-app notification record for the post owner.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

import org.json.JSONException
import org.json.JSONObject

class PostCommentsActivity : AppCompatActivity() {
    /**
     * Replaced by a new instance each time the comments index changes, so it never outlives one
     * snapshot.
     */
    var friendsListAdaptor: FriendsListAdaptor? = null
    lateinit var recyclerView: RecyclerView
    lateinit var auth: FirebaseAuth
    var post_id: String? = null
    /**
     * Rebuilt from scratch on every index change; each item carries only key_id, the comment's
     * push key.
     */
    private var feedsList: MutableList<CommentsListItem>? = null
    internal var feedsListLikes: List<LikesListItem>? = null
    /**
     * Stays null until the first user snapshot arrives; the send handler concatenates it as it
     * stands, and string concatenation writes a null as the text "null".
     */
    var myName: String? = null
    /**
     * The post owner's user id: the send handler uses it as the recipient of the notification
     * record and count, and the name and avatar clicks pass it to the profile screen.
     */
    var parent_id: String? = null
    /**
     * Goes into the "to" field of the Cloud Messaging payload.
     */
    var device_token: String? = null
    /**
     * Endpoint handed to NotificationRequest for each send.
     */
    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    internal val serverKey = "key=" + "YOUR_FCM_SERVER_KEY"
    internal val contentType = "application/json"
    /**
     * Default database instance; the references below are top-level nodes under it.
     */
    val database = Firebase.database


     /**
      * User records keyed by uid: read here for "username" and written by the send handler for
      * "notification_count" and "myNotificationMetaData".
      */
     val myRef = database.getReference("user-iOS")

     /**
      * Post records keyed by post id; each has a "comments" child whose keys point into
      * myRefComments.
      */
     val myRefPost = database.getReference("user-post-iOS")
     /**
      * Comment and reply records keyed by push id, each with its own "likes" and "reply" children.
      */
     val myRefComments = database.getReference("user-comments-iOS")
     val myRefReport = database.getReference("user-report-comment-iOS")
     /**
      * One pushed record per notification; the recipient finds it through their
      * "myNotificationMetaData" index.
      */
     val myRefNotification = database.getReference("user-iOS-notification")
    // The screen's lasting listeners, removed in onDestroy.
    private val liveUser = LiveListener()
    private val livePost = LiveListener()
    val livePostAuthor = LiveListener()
    private val liveComments = LiveListener()


    /**
     * post_id must be read before any listener attaches, because every post and comment path below
     * is built from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_comments)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        this.setSupportActionBar(toolbar)
        // setSupportActionBar just above is what makes supportActionBar non-null here; without it
        // these `!!` calls throw.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        title = getString(R.string.comments)

        auth = Firebase.auth

        val intent = intent
        // If the extra is missing, post_id is null and toString() turns it into "null", so every
        // path below then points at a child literally named "null".
        post_id = intent.getStringExtra("post_id")

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // A span count of 1 lays the comments out as a single vertical column.
        val mLayoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, HelperUtils.dpToPx(0), true))
        recyclerView.itemAnimator = DefaultItemAnimator()

        val currentUser = auth.currentUser

        // Requires a signed-in user: with none, `!!` throws before any listener is attached. The
        // name is re-read whenever the user node changes.
        liveUser.attach(myRef.child(currentUser!!.uid.toString()), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // An existing user node without "username" makes this `!!` throw inside the
                    // callback.
                    myName = dataSnapshot.child("username").getValue(String::class.java)!!
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

        })

        // Post owner, shown above the comments
        livePost.attach(myRefPost.child(post_id.toString()), PostParentListener(this))

        // Each change to the index rebuilds the whole list and sets a fresh adapter, so the scroll
        // position resets and every visible row binds again and re-attaches its listeners.
        liveComments.attach(myRefPost.child(post_id.toString()).child("comments"), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    recyclerView.visibility = View.VISIBLE
                    val txt_empty = findViewById<View>(R.id.txt_empty) as TextView
                    txt_empty.visibility = View.GONE
                    // A new list rather than clear(), so the adapter being replaced keeps the list
                    // it was built with.
                    feedsList = ArrayList()

                    // Children come in key order; push keys sort by creation time, so comments
                    // show oldest first.
                    for (child in dataSnapshot.children) {
                        val key_id = child.key
                        val feedItem = CommentsListItem()
                        // Only the key is set here; the row's listeners load author, text and date
                        // from the comment record.
                        feedItem.key_id = key_id

                        feedsList!!.add(feedItem)
                    }

                    // The cast holds because feedsList was assigned an ArrayList a few lines
                    // above.
                    friendsListAdaptor = FriendsListAdaptor(this@PostCommentsActivity, feedsList as ArrayList<CommentsListItem>)
                    recyclerView.adapter = friendsListAdaptor

                } else {
                    // A missing or empty "comments" node hides the list and shows the empty-state
                    // text instead.
                    recyclerView.visibility = View.GONE
                    val txt_empty = findViewById<View>(R.id.txt_empty) as TextView
                    txt_empty.visibility = View.VISIBLE

                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

        })

        // Device token of the post owner
        myRefPost.child(post_id.toString()).addListenerForSingleValueEvent(DeviceTokenListener(this))

        // Only the length is checked: empty input does nothing, but whitespace-only text is still
        // sent.
        findViewById<View>(R.id.img_send).setOnClickListener {
            val edt_comment = findViewById<View>(R.id.edt_comment) as EditText
            if (edt_comment.text.length > 0) {

                // push() makes the key on the client before any write, so the same key names the
                // record, its entry in the post's index and the "id" field.
                val newPost = myRefComments.push()
                val postValues = mutableMapOf<String, Any?>()
                postValues["id"] = newPost.key
                postValues["post_id"] = post_id.toString()
                val currentUser = auth.currentUser
                postValues["comment_by"] = currentUser!!.uid.toString()
                val edt_comment = findViewById<View>(R.id.edt_comment) as EditText
                postValues["comment"] = edt_comment.text.toString()
                // Stored through toString(), so a null parent_id is written as the text "null".
                postValues["parent_id"] = parent_id.toString()
                postValues["reply"] = ""
                // Seconds, not milliseconds: for example 12_345_678 ms divided by 1000 gives
                // 12_345.
                postValues["created_at"] = (System.currentTimeMillis() / 1000)
                postValues["updated_at"] = (System.currentTimeMillis() / 1000)
                newPost.setValue(postValues)

                // The value "1" only marks presence; writing it fires the comments listener above,
                // which rebuilds the list with the new key.
                myRefPost.child(post_id.toString()).child("comments").child(newPost.key!!).setValue("1")

                // Create notification
                val notification = JSONObject()
                val notificationBody = JSONObject()
                // If a put fails, the message is logged and the partly built object is still sent
                // below.
                try {

                    notificationBody.put("title", myName + " has commented on your post")
                    notificationBody.put("message", " ")
                    notification.put("to", device_token)
                    notification.put("sound", "default")
                    notification.put("data", notificationBody)
                    Log.e("TAG", "try")
                } catch (e: JSONException) {
                    Log.e("TAG", "onCreate: " + e.message)
                }

                // Sent whether or not the owner's device token has arrived yet.
                sendNotification(notification)

                // In-app copy of the notification; "liked_by" holds the commenter's uid and
                // "user_id" the post owner's.
                val newPostNotification = myRefNotification.push()
                val postValuesNotification = HashMap<String, Any?>()
                postValuesNotification["created_at"] = System.currentTimeMillis() / 1000
                postValuesNotification["id"] = newPostNotification.key
                postValuesNotification["liked_by"] = currentUser!!.uid.toString()
                postValuesNotification["notification"] = myName + " has commented on your post"
                postValuesNotification["post_id"] = post_id.toString()
                postValuesNotification["user_id"] = parent_id.toString()
                newPostNotification.setValue(postValuesNotification)

                val countUpdate: MutableMap<String, Any> = mutableMapOf()
                // Set to the string "1" rather than incremented, so any number of comments leaves
                // it at "1".
                countUpdate["notification_count"] = "1"
                myRef.child(parent_id.toString()).updateChildren(countUpdate)


                // Indexes the new notification under the recipient, the same key-only pattern as
                // the post's comments index.
                myRef.child(parent_id.toString()).child("myNotificationMetaData").child(newPostNotification.key!!).setValue("1")
                edt_comment.setText(null)
                val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // currentFocus!! throws if no view holds focus at this moment.
                inputManager.hideSoftInputFromWindow(this@PostCommentsActivity.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        // The name and the avatar both open the post owner's profile, passing parent_id and the
        // name currently shown.
        findViewById<View>(R.id.txt_name).setOnClickListener {
            val intent = Intent(this@PostCommentsActivity, MyFriendProfileActivity::class.java)
            intent.putExtra("id", parent_id)
            intent.putExtra("name", (findViewById<View>(R.id.txt_name) as TextView).text)
            startActivity(intent)
        }

        findViewById<View>(R.id.profile_image).setOnClickListener {
            val intent = Intent(this@PostCommentsActivity, MyFriendProfileActivity::class.java)
            intent.putExtra("id", parent_id)
            intent.putExtra("name", (findViewById<View>(R.id.txt_name) as TextView).text)
            startActivity(intent)
        }

    }

    /**
     * Releases the screen's listeners before super.onDestroy(), so their callbacks stop reaching
     * this activity's views once it is destroyed.
     */
    override fun onDestroy() {
        liveUser.release()
        livePost.release()
        livePostAuthor.release()
        liveComments.release()
        super.onDestroy()
    }


    /**
     * Builds the request with NotificationResponseListener for success; an error shows a toast and
     * writes a log entry.
     */
    fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = NotificationRequest(this, notification, FCM_API, notification,
                NotificationResponseListener,
                Response.ErrorListener {
                    Toast.makeText(this@PostCommentsActivity, "Request error", Toast.LENGTH_LONG).show()
                    Log.i("TAG", "onErrorResponse: Didn't work")
                })
        // Each call creates and starts a new RequestQueue rather than reusing one.
        Volley.newRequestQueue(this).add(jsonObjectRequest)
    }

    //////
    //////////  Comments list
    /////
    inner class FriendsListAdaptor(internal val mContext: Context, private var feedItemList: MutableList<CommentsListItem>) : RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder>() {
        /**
         * Holds only the most recently inflated row; rows are reached through their holders.
         */
        var view: View? = null
        var childListAdaptor: ReplyCommentsListAdaptor? = null
        internal var list: MutableList<LikesListItem>? = null
        internal var replyList: MutableList<CommentsListItem>? = null
        // The activity, as the comment-row listeners name it.
        val activity get() = this@PostCommentsActivity
        val outer get() = this@PostCommentsActivity
        var likesListAdaptor: LikesListAdaptor? = null

        /**
         * Read-only view of the live item list; setFilter swaps the list this property returns.
         */
        val dataSub: List<CommentsListItem>
            get() = feedItemList

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {

            val inflater = LayoutInflater.from(viewGroup.context)
            // Inflating with a null parent means the layout_ attributes on the row's root element
            // are not applied.
            view = inflater.inflate(R.layout.comments_item_view, null)
            val viewHolder = CustomViewHolder(view!!)

            return viewHolder
        }

        /**
         * Each bind attaches five lasting listeners keyed by this comment's id; because they go
         * into the holder's LiveListener slots, a recycled row stops following the comment it
         * showed before.
         */
        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {

            val feedItem = feedItemList[i]

            customViewHolder.liveComment.attach(myRefComments.child(feedItem.key_id.toString()), CommentUserListener(this, customViewHolder, feedItem))

            // Both this listener and the next watch the same "likes" child, but they use separate
            // slots so each is replaced on its own when the row is rebound.
            customViewHolder.liveLikedBy.attach(myRefComments.child(feedItem.key_id.toString()).child("likes"), LikedByCheckListener(this, customViewHolder))

            customViewHolder.liveLikeCount.attach(myRefComments.child(feedItem.key_id.toString()).child("likes"), LikesCountListener(this, customViewHolder))

            // Add Replays child view
            customViewHolder.liveReplies.attach(myRefComments.child(feedItem.key_id.toString()).child("reply"), RepliesListener(this, customViewHolder))

            // Click listeners are created anew on every bind, so each one refers to the comment
            // currently shown in the row.
            customViewHolder.img_like.setOnClickListener(LikeClickListener(this, customViewHolder, feedItem))

            customViewHolder.img_like_unlike.setOnClickListener(UnlikeClickListener(this, customViewHolder, feedItem))

            customViewHolder.txt_like_count.setOnClickListener(ShowLikesClickListener(this, feedItem))

            customViewHolder.line_reply.setOnClickListener(ReplyDialogClickListener(this, customViewHolder, feedItem))


        }


        /**
         * Copies the given items into a new list and redraws every row; later changes to the
         * argument do not reach the adapter.
         */
        fun setFilter(countryModels: List<CommentsListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }


        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var profile_image: ImageView
            var txt_name: TextView
            var txt_comment: TextView
            var txt_date: TextView
            var txt_like_count: TextView
            var img_send: ImageView
            var img_like: ImageView
            var line_reply: LinearLayout
            var recycler_view: RecyclerView
            var img_like_unlike: ImageView
            // The row's lasting listeners: binding it to another comment removes the ones it held.
            val liveComment = LiveListener()
            val liveAuthor = LiveListener()
            val liveLikedBy = LiveListener()
            val liveLikeCount = LiveListener()
            val liveReplies = LiveListener()

            init {

                profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                txt_comment = view.findViewById<View>(R.id.txt_comment) as TextView
                txt_date = view.findViewById<View>(R.id.txt_date) as TextView
                txt_like_count = view.findViewById<View>(R.id.txt_like_count) as TextView
                img_send = view.findViewById<View>(R.id.img_send) as ImageView
                img_like = view.findViewById<View>(R.id.img_like) as ImageView
                line_reply = view.findViewById<View>(R.id.line_reply) as LinearLayout
                img_like_unlike = view.findViewById<View>(R.id.img_like_unlike) as ImageView

                // The nested reply list is set up once per holder, not per bind, so a rebound row
                // keeps its layout manager and decoration.
                recycler_view = view.findViewById(R.id.recycler_view) as RecyclerView
                val mLayoutManager = GridLayoutManager(view.context, 1)
                recycler_view.layoutManager = mLayoutManager
                recycler_view.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, HelperUtils.dpToPx(0), true))
                recycler_view.itemAnimator = DefaultItemAnimator()

            }

        }

        //////
        ////////  Likes list
        //////
        inner class LikesListAdaptor(private val mContext: Context, private var feedItemList: List<LikesListItem>) : RecyclerView.Adapter<LikesListAdaptor.CustomViewHolder>() {

            /**
             * Holds only the last inflated row.
             */
            var view: View? = null

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            /**
             * Returning super's value, which is 0, gives every liker row the same view type.
             */
            override fun getItemViewType(position: Int): Int {

                return super.getItemViewType(position)
            }

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {

                val inflater = LayoutInflater.from(viewGroup.context)
                view = inflater.inflate(R.layout.likes_child_item_view, null)
                val viewHolder = CustomViewHolder(view!!)

                return viewHolder
            }


            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                // Here key_id is a user id, not a comment id, so the row listens on that user's
                // record under myRef.
                val feedItem = feedItemList[i]


                customViewHolder.liveUser.attach(myRef.child(feedItem.key_id.toString()), LikesUserValueListener(customViewHolder))

                // The click listener is rebuilt on every bind so it refers to the liker now shown
                // in the row.
                customViewHolder.line_suggest.setOnClickListener(LikesItemClickListener(this, feedItem, customViewHolder))

            }

            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                var profile_image: ImageView
                var txt_name: TextView
                var line_suggest: LinearLayout
                // The liker's listener: binding the row to another liker removes it.
                val liveUser = LiveListener()

                init {

                    profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                    txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                    line_suggest = view.findViewById<View>(R.id.line_suggest) as LinearLayout
                }
            }
        }


        /**
         * Lists the replies to one comment; each item key points into myRefComments, so a reply is
         * stored as an ordinary comment record with its own "likes".
         */
        inner class ReplyCommentsListAdaptor(internal val mContext: Context, private var feedItemList: MutableList<CommentsListItem>) : RecyclerView.Adapter<ReplyCommentsListAdaptor.CustomViewHolder>() {
            var view: View? = null
            var likesListAdaptor: LikesListAdaptor? = null
            internal var list: MutableList<LikesListItem>? = null
            // The comments adaptor, as the reply-row listeners name it.
            val outer get() = this@FriendsListAdaptor
            val friendsAdaptor get() = this@FriendsListAdaptor
            val friendsListAdaptor get() = this@FriendsListAdaptor

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            /**
             * Same rule as the outer setFilter: copies the items and redraws the whole list.
             */
            fun setFilter(countryModels: List<CommentsListItem>) {
                feedItemList = ArrayList()
                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }


            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {

                val inflater = LayoutInflater.from(viewGroup.context)
                // Inflated without a parent, like the outer rows, so the root's layout_ attributes
                // are not applied.
                view = inflater.inflate(R.layout.reply_comments_item_view, null)
                val viewHolder = CustomViewHolder(view!!)

                return viewHolder
            }


            /**
             * Four lasting listeners per reply: two on the reply record itself and two on its
             * "likes", each in its own holder slot and replaced when the row is rebound.
             */
            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val feedItem = feedItemList[i]

                customViewHolder.liveReply.attach(myRefComments.child(feedItem.key_id.toString()), ReplyParentListener(this, customViewHolder))

                customViewHolder.liveOwner.attach(myRefComments.child(feedItem.key_id.toString()), CommentOwnerListener(this, customViewHolder, feedItem))

                customViewHolder.liveLikedBy.attach(myRefComments.child(feedItem.key_id.toString()).child("likes"), CurrentUserLikeChecker(this, customViewHolder))

                //  Comment Likes list and Like Count
                customViewHolder.liveLikeCount.attach(myRefComments.child(feedItem.key_id.toString()).child("likes"), LikesCountListener(this, customViewHolder))

                // As in the outer rows, click listeners are rebuilt per bind for the reply now
                // shown.
                customViewHolder.img_like.setOnClickListener(LikeClickListener(this, customViewHolder, feedItem))

                customViewHolder.img_like_unlike.setOnClickListener(UnlikeClickListener(this, customViewHolder, feedItem))

                customViewHolder.txt_like_count.setOnClickListener(ShowLikesClickListener(this, feedItem))

                // Uses ReplyButtonClickListener, not the outer ReplyDialogClickListener.
                customViewHolder.line_reply.setOnClickListener(ReplyButtonClickListener(this, customViewHolder, feedItem))

            }


            /**
             * Shadows the outer LikesListAdaptor: inside ReplyCommentsListAdaptor, that name
             * refers to this class.
             */
            inner class LikesListAdaptor(private val mContext: Context, private var feedItemList: List<LikesListItem>) : RecyclerView.Adapter<LikesListAdaptor.CustomViewHolder>() {

                var view: View? = null

                override fun getItemCount(): Int {
                    return feedItemList.size
                }

                /**
                 * Returns super's value, so all rows share one view type.
                 */
                override fun getItemViewType(position: Int): Int {

                    return super.getItemViewType(position)
                }

                override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {

                    val inflater = LayoutInflater.from(viewGroup.context)
                    view = inflater.inflate(R.layout.likes_child_item_view, null)
                    val viewHolder = CustomViewHolder(view!!)

                    return viewHolder
                }


                override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                    // key_id is the liker's uid; the row is filled from that user's record.
                    val feedItem = feedItemList[i]


                    // Uses ReplyLikesUserValueListener in place of the outer
                    // LikesUserValueListener.
                    customViewHolder.liveUser.attach(myRef.child(feedItem.key_id.toString()), ReplyLikesUserValueListener(customViewHolder))

                    customViewHolder.line_suggest.setOnClickListener(ReplyLikesItemClickListener(this, feedItem, customViewHolder))

                }

                inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                    var profile_image: ImageView
                    var txt_name: TextView
                    var line_suggest: LinearLayout
                    // The liker's listener: binding the row to another liker removes it.
                    val liveUser = LiveListener()

                    init {

                        profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                        txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                        line_suggest = view.findViewById<View>(R.id.line_suggest) as LinearLayout

                    }
                }
            }

            /**
             * Unlike the outer comment holder, this one has no nested RecyclerView, so replies do
             * not nest any deeper.
             */
            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                var profile_image: ImageView
                var txt_name: TextView
                var txt_comment: TextView
                var txt_date: TextView
                var txt_like_count: TextView
                var img_send: ImageView
                var img_like: ImageView
                var line_reply: LinearLayout
                var img_like_unlike: ImageView
                // The lasting listeners CommentOwnerListener adds: each replaces the row's previous one.
                val liveAuthor = LiveListener()
                val liveMainId = LiveListener()
                // The bound reply's listeners; binding the row to another reply replaces them.
                val liveReply = LiveListener()
                val liveOwner = LiveListener()
                val liveLikedBy = LiveListener()
                val liveLikeCount = LiveListener()

                init {

                    profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                    txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                    txt_comment = view.findViewById<View>(R.id.txt_comment) as TextView
                    txt_date = view.findViewById<View>(R.id.txt_date) as TextView
                    txt_like_count = view.findViewById<View>(R.id.txt_like_count) as TextView
                    img_send = view.findViewById<View>(R.id.img_send) as ImageView
                    line_reply = view.findViewById<View>(R.id.line_reply) as LinearLayout
                    img_like = view.findViewById<View>(R.id.img_like) as ImageView
                    img_like_unlike = view.findViewById<View>(R.id.img_like_unlike) as ImageView

                }
            }
        }

    }


}
