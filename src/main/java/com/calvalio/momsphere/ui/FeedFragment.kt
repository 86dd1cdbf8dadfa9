/*
 * Shows the signed-in user's feed from the Firebase Realtime Database in a RecyclerView.
 * onCreateView subscribes to the user's postMetaData node, turns each child key into a
 * PostListItem and builds a new PostListAdaptor on each change. A second subscription keeps myName
 * current for notification text. Each row attaches LiveListener-held subscriptions to its post,
 * likes and comments nodes and sets click listeners from separate classes; LikeClickListener,
 * UnlikeClickListener, ShowLikesClickListener and OpenCommentsClickListener reach back through
 * adaptor.fragment for auth, the references, myName and sendNotification. PostBinder fills in the
 * preview and the overflow menu, whose report and block actions write straight to the database.
 */
package com.calvalio.momsphere.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.skyhope.showmoretextview.ShowMoreTextView
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R
import org.json.JSONObject

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FeedFragment : Fragment() {
    /**
     * Set in onCreate from the arguments bundle. Both stay null when the fragment is created
     * without one, as with a plain constructor call instead of newInstance.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Assigned in onCreateView before the postMetaData listener is added, because that listener's
     * callback toggles its visibility and sets its adapter.
     */
    lateinit var recyclerView: RecyclerView
    /**
     * Replaced by a new adaptor on every postMetaData change, so a reference held elsewhere may
     * point at one that is no longer shown.
     */
    var postListAdaptor: PostListAdaptor? = null
    /**
     * Set in onCreateView, and reading it earlier throws UninitializedPropertyAccessException. The
     * click listeners read it through adaptor.fragment, and rows only exist after onCreateView has
     * run.
     */
    lateinit var auth: FirebaseAuth
    /**
     * Created with the fragment, so the references below exist before onCreateView. getReference
     * only builds a path and reads nothing.
     */
    val database = Firebase.database
    /**
     * User nodes keyed by uid. Code here and in the listeners reads username, postMetaData and
     * device_token under a user, and writes myLikes, myBlockMetaData, myFriendsMetaData,
     * notification_count and myNotificationMetaData.
     */
    val myRef = database.getReference("user-iOS")
    /**
     * Post nodes keyed by post key. Their children include post_image, post_type, parent_id (the
     * author's uid), likes keyed by the liker's uid, and comments.
     */
    val myRefPost = database.getReference("user-post-iOS")
    val myRefComments = database.getReference("user-comments-iOS")
    /**
     * Each report sent from the overflow menu is pushed here under a new key.
     */
    val myRefReport = database.getReference("user-report-post-iOS")
    /**
     * LikeClickListener pushes one record here for each like of a Feed post whose author node
     * exists.
     */
    val myRefNotification = database.getReference("user-iOS-notification")
    /**
     * Rebuilt from scratch on every postMetaData change, with only key_id filled in on each item.
     */
    private var feedsList: MutableList<PostListItem>? = null
    internal var feedsListLikes: List<LikesListItem>? = null
    /**
     * Filled by the username listener in onCreateView and read by LikeClickListener for the
     * notification text. Until the first read arrives it is null, and string concatenation then
     * gives "null has liked on your post".
     */
    var myName:String?=null
    /**
     * Shown in place of the list while the postMetaData node does not exist.
     */
    lateinit var txt_empty: TextView

    /**
     * Endpoint that sendNotification passes to NotificationRequest as the request URL.
     */
    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    /**
     * When NotificationRequest is built from this fragment, its getHeaders sends this value as the
     * Authorization header.
     */
    internal val serverKey =
        "key=" + "YOUR_FCM_SERVER_KEY"
    /**
     * Sent as the Content-Type header next to serverKey.
     */
    internal val contentType = "application/json"

    /**
     * Only copies the two arguments. All view and database setup happens in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_feed, container, false)
        // Assigned before the listeners below, which read auth.currentUser with !!. Creating the
        // view with no signed-in user therefore throws.
        auth = Firebase.auth
        txt_empty=root.findViewById(R.id.txt_empty)
        recyclerView = root.findViewById(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(root.context)
        // Together, reverseLayout and stackFromEnd put the adapter's last item at the top. With
        // keys a, b and c in that order, c is shown first and a last.
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        recyclerView.layoutManager = linearLayoutManager
        // orderByKey delivers the children in ascending key order. addValueEventListener fires
        // once with the current data and again after every change under postMetaData, and each
        // call rebuilds the whole list.
        myRef.child(auth.currentUser!!.uid).child("postMetaData").orderByKey()
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {

                }

                // Firebase delivers this callback on the main thread, so it can change the views
                // directly.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A node with no children does not exist in the Realtime Database, so removing
                    // the last entry lands in the else branch.
                    if (dataSnapshot.exists()) {
                        recyclerView.visibility=View.VISIBLE
                        txt_empty.visibility=View.GONE
                        feedsList = mutableListOf<PostListItem>()
                        // Only the keys are taken here. Each row loads the post itself through
                        // PostBinder in onBindViewHolder.
                        for (snaps in dataSnapshot.children) {
                            val key = snaps.key
                            val data = PostListItem()
                            data.key_id = key
                            feedsList!!.add(data)
                        }
                        // The cast holds because mutableListOf returns a java.util.ArrayList on
                        // the JVM. A fresh adaptor replaces the old one, so every visible row is
                        // bound again.
                        postListAdaptor = PostListAdaptor(root.context, feedsList as ArrayList<PostListItem>)
                        recyclerView.adapter = postListAdaptor
                    }else       {
                        recyclerView.visibility=View.GONE
                        txt_empty.visibility=View.VISIBLE
                    }
                }

            })

        //GET NAME
        myRef.child(auth.currentUser!!.uid.toString()).addValueEventListener(object : ValueEventListener{
            // A failed read is only logged, and myName keeps its last value.
            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if(dataSnapshot.exists()){
                    // The !! throws when the user node exists but has no username child.
                    myName=dataSnapshot.child("username").getValue(String::class.java)!!
                }
            }
        })

        return root
    }
     /**
      * Builds one NotificationRequest with the given JSON as its POST body and queues it. A new
      * Volley request queue is created on every call. An error shows a toast and is logged; a
      * success goes to NotificationResponseListener.
      */
     internal fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = NotificationRequest(
            this,
            notification,
            FCM_API,
            notification,
            NotificationResponseListener,
            Response.ErrorListener {
                Toast.makeText(context, "Request error", Toast.LENGTH_LONG).show()
                Log.i("TAG", "onErrorResponse: Didn't work")
            })
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(jsonObjectRequest)
    }

    /**
     * Each row stands for one postMetaData key. Binding a row attaches database listeners for that
     * key and sets the row's click handlers. As an inner class, the adaptor reads the fragment's
     * auth and references directly.
     */
    inner class PostListAdaptor(
        internal val mContext: Context,
        private var feedItemList: MutableList<PostListItem>
    ) :
        RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        /**
         * Holds the row view inflated most recently. Other classes use adaptor.view!!.context for
         * Glide, dialogs and intents, so it must be non-null when they run, which holds once any
         * row has been created.
         */
        var view: View? = null
        /**
         * Set by ShowLikesClickListener to the adaptor of the likes dialog that is open.
         */
        var likesListAdaptor:LikesListAdaptor?=null
        /**
         * Likers of the post whose likes dialog is open. ShowLikesClickListener rebuilds it on
         * each change.
         */
        internal var list:MutableList<LikesListItem>?=null
        var u_name:String?=null
        /**
         * LikeClickListener stores the author's device_token here before it builds the
         * notification. It is null when that child is missing.
         */
        var device_token:String?=null
        // The fragment, as the row listeners read it.
        val fragment get() = this@FeedFragment
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): PostListAdaptor.CustomViewHolder {
            // Inflated without a parent. The view is also kept in the view field for the classes
            // above.
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.post_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem: PostListItem = feedItemList[i]
            // Made visible on every bind, before the listeners below are attached.
            customViewHolder.card_view.visibility = View.VISIBLE
            // Watches the current user's postMetaData entry for this post. key_id becomes a path
            // segment through toString, so a null key becomes "null".
            customViewHolder.liveExists.attach(myRef.child(auth.currentUser!!.uid.toString()).child("postMetaData").child(feedItem.key_id.toString()),
                PostExistsListener(this, feedItem, customViewHolder))

            // The post node itself. PostBinder fills in the preview, the author and the menu from
            // it.
            customViewHolder.livePost.attach(myRefPost.child(feedItem.key_id.toString()), PostBinder(this, customViewHolder, feedItem))

            //likes
            customViewHolder.liveLikeCount.attach(myRefPost.child(feedItem.key_id.toString()).child("likes"),
                LikeCountListener(this, customViewHolder))

            // The same likes node gets a second listener: the one above handles the count, this
            // one the current user's like state.
            customViewHolder.liveLikeStatus.attach(myRefPost.child(feedItem.key_id.toString()).child("likes"),
                LikeStatusListener(this, customViewHolder))

            //comments
            customViewHolder.liveComments.attach(myRefPost.child(feedItem.key_id.toString()).child("comments"),
                CommentCountListener(this, customViewHolder))

            //like
            customViewHolder.img_like.setOnClickListener(LikeClickListener(this, customViewHolder, feedItem))
            //unlike
            customViewHolder.img_like_unlike.setOnClickListener(UnlikeClickListener(this, customViewHolder, feedItem))

            //likes count
            customViewHolder.txt_like_count.setOnClickListener(ShowLikesClickListener(this, feedItem))

            //comments
            customViewHolder.img_comment.setOnClickListener(OpenCommentsClickListener(this, feedItem))

            //play
            customViewHolder.img_play.setOnClickListener(PostVideoClickListener(this, feedItem))
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        /**
         * Replaces the rows with a copy of the given list, so later changes to the caller's list
         * do not reach the adaptor. notifyDataSetChanged then rebinds every visible row.
         */
        fun setFilter(countryModels: List<PostListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        /**
         * Finds the row's views once, when the holder is created. Every later bind reuses them
         * together with the LiveListener fields below.
         */
        inner class CustomViewHolder (view: View) : RecyclerView.ViewHolder(view){
            lateinit var profile_image: ImageView
            lateinit var img_menu: ImageView
            lateinit var img_post: ImageView
            lateinit var img_play: ImageView
            lateinit var img_like: ImageView
            lateinit var img_like_unlike: ImageView
            lateinit var img_comment: LinearLayout
            lateinit var txt_name: TextView
            lateinit var txt_date: TextView
            lateinit var txt_des: ShowMoreTextView
            lateinit var txt_like_count: TextView
            lateinit var txt_com_count: TextView
            lateinit var card_view: CardView
            // The post check PostExistsListener adds: each replaces the row's previous one.
            val liveParentCheck = LiveListener()
            // The bound post's listeners; binding the row to another post replaces them.
            val liveExists = LiveListener()
            val livePost = LiveListener()
            val liveLikeCount = LiveListener()
            val liveLikeStatus = LiveListener()
            val liveComments = LiveListener()

            init {
                profile_image = view.findViewById(R.id.profile_image)
                img_menu=view.findViewById(R.id.img_menu)
                img_post=view.findViewById(R.id.img_post)
                img_play=view.findViewById(R.id.img_play)
                img_like=view.findViewById(R.id.img_like)
                img_like_unlike=view.findViewById(R.id.img_like_unlike)
                img_comment=view.findViewById(R.id.img_comment)
                txt_name=view.findViewById(R.id.txt_username)
                txt_date=view.findViewById(R.id.txt_date)
                txt_des=view.findViewById(R.id.txt_description)
                txt_like_count=view.findViewById(R.id.txt_like_count)
                txt_com_count=view.findViewById(R.id.txt_com_count)
                card_view=view.findViewById(R.id.card_view)
            }
        }

        /**
         * Binds one post's snapshot onto a recycled holder: the image or video preview, the author lookup
         * and the overflow menu, which differs for the post's owner.
         */
        inner class PostBinder(private val adaptor: PostListAdaptor, private val holder: PostListAdaptor.CustomViewHolder, val feedItem: PostListItem) : ValueEventListener {
            // The names PostMenuClickListener, PostSnapshotListener and the author name and avatar click listeners read.
            val adapter get() = adaptor
            val customViewHolder get() = holder
            /**
             * Runs for each snapshot of the post node that this binder receives.
             */
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                            // When the post node is missing, nothing is changed and the holder keeps
                            // whatever it showed before.
                            if (dataSnapshot.exists()) {



                                // Only an exact empty string hides the image. A missing child reads as
                                // null, which is not equal to "", so it takes the visible branch.
                                if (dataSnapshot.child("post_image").getValue(String::class.java) == "") {
                                   holder.img_post.visibility=View.GONE
                                } else {
                                    holder.img_post.visibility=View.VISIBLE

                                    // Any other post_type, including a missing one, shows the play overlay
                                    // and opens no full-screen dialog.
                                    if (dataSnapshot.child("post_type").getValue(String::class.java) == "image") {
                                        // Image posts hide the play overlay and open a full-screen
                                        // viewer when tapped.
                                        holder.img_play.visibility=View.GONE
                                        // This throws if adaptor.view is null when the snapshot arrives.
                                        Glide.with(adaptor.view!!.context).load(dataSnapshot.child("post_image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(holder.img_post)
                                        // Only image posts get a tap handler on the preview; the
                                        // else branch clears it.
                                        holder.img_post.setOnClickListener(object : View.OnClickListener {
                                            override fun onClick(v: View?) {
                                                // A new dialog is built on every tap, so each tap inflates
                                                // a fresh layout.
                                                val builder = AlertDialog.Builder(adaptor.view!!.context)

                                                // The fragment's inflater is used because the dialog
                                                // layout is built before the dialog exists.
                                                val inflater=adaptor.fragment.getLayoutInflater()
                                                val dialogLayout = inflater.inflate(R.layout.image_dialog,  null);


                                                builder.setView(dialogLayout)

                                                val alertDialog = builder.create()

                                                // The current window attributes are copied first, so only
                                                // the width, height and gravity set below differ.
                                                val wmlp = WindowManager.LayoutParams()

                                                // The transparent background leaves only the image_dialog
                                                // layout visible around the picture.
                                                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                                wmlp.copyFrom(alertDialog.window!!.getAttributes());
                                                wmlp.width = MATCH_PARENT;
                                                wmlp.height = MATCH_PARENT;
                                                wmlp.gravity = Gravity.CENTER;
                                                // Both ids must exist in image_dialog, because
                                                // casting a null result with "as ImageView" throws.
                                                val full_img=dialogLayout.findViewById(R.id.full_img) as ImageView
                                                val img_close=dialogLayout.findViewById(R.id.img_close) as ImageView

                                                // This uses the URL captured in this snapshot, not any
                                                // value that arrived later.
                                                Glide.with(adaptor.view!!.context).load(dataSnapshot.child("post_image").getValue(String::class.java)).into(full_img)

                                                img_close.setOnClickListener(CloseDialogClickListener(alertDialog))

                                                alertDialog.show()
                                                // This is applied after show(), so the full-screen size
                                                // and centre gravity are written to the shown window.
                                                alertDialog.window!!.setAttributes(wmlp)
                                            }
                                        })
                                    }else{
                                        // Any post_type other than "image" shows the play overlay.
                                        // Taps then go to img_play's handler, which is set in
                                        // onBindViewHolder.
                                        holder.img_play.visibility=View.VISIBLE
                                        // A recycled row drops the full-screen handler of the image post it showed.
                                        holder.img_post.setOnClickListener(null)
                                        // Glide loads post_image as the preview here too, with the
                                        // same placeholder shown while it loads.
                                        Glide.with(adaptor.view!!.context).load(dataSnapshot.child("post_image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(holder.img_post)
                                    }
                                }


                                // This listener stays attached and fires on every change of the author
                                // node. Each onDataChange adds one more. A missing parent_id becomes the
                                // key "null" through toString().
                                adaptor.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java).toString()).addValueEventListener(PostSnapshotListener(this, dataSnapshot))


                                // This requires a signed-in user and throws otherwise. The author gets
                                // PostMenuClickListener; everyone else gets report and block.
                                if(adaptor.fragment.auth.currentUser!!.uid.equals(dataSnapshot.child("parent_id").getValue(String::class.java).toString())){
                                    holder.img_menu.setOnClickListener(PostMenuClickListener(this))

                                }else{
                                    // Users other than the author get a popup with report and
                                    // block actions. A new PopupMenu is built on each tap.
                                    holder.img_menu.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View) {


                                            // Anchored to the menu icon and placed at its end
                                            // edge.
                                            var popup = androidx.appcompat.widget.PopupMenu(adaptor.mContext, holder.img_menu)
                                            popup.inflate(R.menu.options_menu_post)
                                            popup.setGravity(Gravity.END)

                                            // One object implements both PopupMenu listener interfaces, so
                                            // it fits either menu class.
                                            popup.setOnMenuItemClickListener(object: androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener,
                                                android.widget.PopupMenu.OnMenuItemClickListener {
                                                override fun onMenuItemClick(item: MenuItem): Boolean {

                                                    // menu1 opens the report dialog and menu2 the block
                                                    // dialog. Any other id does nothing.
                                                    when (item.getItemId()) {
                                                        R.id.menu1 -> {

                                                            // requireContext throws IllegalStateException if the
                                                            // fragment is no longer attached when the item is
                                                            // tapped.
                                                            val builder = AlertDialog.Builder(adaptor.fragment.requireContext())
                                                            val inflater=adaptor.fragment.getLayoutInflater()
                                                            val dialogLayout = inflater.inflate(R.layout.report_post_dialog,  null);

                                                            builder.setView(dialogLayout)

                                                            val alertDialog = builder.create()

                                                            // In both dialogs, btn_add_child confirms and
                                                            // btn_cancel closes.
                                                            val btn_add_child=dialogLayout.findViewById(R.id.btn_add_child) as Button
                                                            val btn_cancel=dialogLayout.findViewById(R.id.btn_cancel) as Button
                                                            btn_add_child.setOnClickListener(object : View.OnClickListener {
                                                                override fun onClick(v: View?) {
                                                                    // The dialog closes before the write is sent; the
                                                                    // result of setValue is not observed.
                                                                    alertDialog.dismiss()

                                                                    // push() creates a new unique key, stored both as
                                                                    // the node key and as "id".
                                                                    val reportRef = adaptor.fragment.myRefReport.push()
                                                                    // Holds id, post_id, post_user_id, reported_by and
                                                                    // two timestamps in milliseconds, unlike the seconds
                                                                    // LikeClickListener stores for notifications.
                                                                    val report = LinkedHashMap<String, Any?>()
                                                                    report["id"] = reportRef.key
                                                                    // The "" + prefix turns a null key_id into text
                                                                    // instead of failing.
                                                                    report["post_id"] ="" + feedItem.key_id
                                                                    // The author's uid comes from the snapshot this
                                                                    // binder received, and toString turns a missing
                                                                    // parent_id into "null".
                                                                    report["post_user_id"] = dataSnapshot!!.child("parent_id").getValue(String::class.java).toString()
                                                                    report["reported_by"] = adaptor.fragment.auth.currentUser!!.uid.toString()
                                                                    // The two clock reads are separate calls, so
                                                                    // created_at and updated_at may differ by a
                                                                    // millisecond.
                                                                    report["created_at"] = System.currentTimeMillis()
                                                                    report["updated_at"] = System.currentTimeMillis()
                                                                    reportRef.setValue(report)

                                                                }
                                                            })


                                                            btn_cancel.setOnClickListener(CancelDialogClickListener(alertDialog))

                                                            alertDialog.show()
                                                        }
                                                        // Blocking writes to both users' nodes, with each
                                                        // user keyed by the other's uid.
                                                        R.id.menu2 ->{


                                                            // Follows the same steps as the report: the
                                                            // fragment's inflater, a custom layout, and a
                                                            // confirm button that dismisses the dialog first.
                                                            val builder = AlertDialog.Builder(adaptor.fragment.requireContext())


                                                            val inflater=adaptor.fragment.getLayoutInflater()
                                                            val dialogLayout = inflater.inflate(R.layout.block_dialog,  null);

                                                            builder.setView(dialogLayout)

                                                            val alertDialog = builder.create()

                                                            val txt_cont=dialogLayout.findViewById(R.id.txt_cont) as TextView

                                                            // The name is taken from what the holder currently
                                                            // displays, not from the snapshot.
                                                            txt_cont.setText("Are you sure you want to block "+holder.txt_name.text+
                                                                    " ,"+holder.txt_name.text+
                                                                    " will no longer be able to, see your profile or posts," +
                                                                            " add you as friend, chat with you, If your're friends then it will also unfriend him/her.")
                                                            val btn_add_child=dialogLayout.findViewById(R.id.btn_add_child) as Button
                                                            val btn_cancel=dialogLayout.findViewById(R.id.btn_cancel) as Button
                                                            btn_add_child.setOnClickListener(object : View.OnClickListener {
                                                                override fun onClick(v: View?) {
                                                                    // The dialog closes before any of the three writes
                                                                    // below is sent.
                                                                    alertDialog.dismiss()
                                                                    // These are three independent writes, not one atomic
                                                                    // update. The block flag is set to "1" under the
                                                                    // current user, and the friendship is set to "0" on
                                                                    // both sides.
                                                                    adaptor.fragment.myRef
                                                                        .child("" + adaptor.fragment.auth.currentUser!!.uid)
                                                                        .child("myBlockMetaData").
                                                                        child(""+dataSnapshot!!.child("parent_id").getValue(String::class.java)).setValue("1")


                                                                    // The "" + prefix turns a missing parent_id into the
                                                                    // path segment "null", both here and in the write
                                                                    // above.
                                                                    adaptor.fragment.myRef
                                                                        .child("" + dataSnapshot!!.child("parent_id").getValue(String::class.java))
                                                                        .child("myFriendsMetaData").
                                                                        child(""+adaptor.fragment.auth.currentUser!!.uid).setValue("0")

                                                                    adaptor.fragment.myRef
                                                                        .child("" + adaptor.fragment.auth.currentUser!!.uid)
                                                                        .child("myFriendsMetaData")
                                                                        .child(""+dataSnapshot!!.child("parent_id").getValue(String::class.java))
                                                                        .setValue("0")

                                                                }
                                                            })

                                                            btn_cancel.setOnClickListener(DismissDialogClickListener(alertDialog))

                                                            alertDialog.show()




                                                        }
                                                    }
                                                    // Returning false reports the item click as not
                                                    // consumed.
                                                    return false
                                                }
                                            })

                                            popup.show()//showing popup menu

                                        }
                                    })
                                    }

                            }
            }

            /**
             * Read failures are only logged; the holder keeps its previous content.
             */
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }

        }

        /**
         * Rows for the users listed under a post's likes. Each item's key_id is a liker's uid set
         * by ShowLikesClickListener, and it is looked up under the user nodes.
         */
        inner class LikesListAdaptor (
            private val mContext: Context,
            private var feedItemList:List<LikesListItem>)
            : RecyclerView.Adapter<LikesListAdaptor.CustomViewHolder>() {
            /**
             * Holds the row view inflated most recently, like the outer adaptor's view field.
             */
            var view: View? = null

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): LikesListAdaptor.CustomViewHolder {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.likes_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(customViewHolder: LikesListAdaptor.CustomViewHolder, i: Int) {
                val feedItem = feedItemList[i]
                // Attaches to the liker's user node, and LikesUserValueListener fills the row from
                // it.
                customViewHolder.live.attach(myRef.child(feedItem.key_id.toString()), LikesUserValueListener(customViewHolder))

                // Row taps go to LikesItemClickListener along with the liker item and the holder.
                customViewHolder.line_suggest.setOnClickListener(LikesItemClickListener(this, feedItem, customViewHolder))
            }

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            /**
             * Delegates to the default, which returns 0 for every position, so all rows share one
             * view type.
             */
            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }


            inner class CustomViewHolder (view: View) : RecyclerView.ViewHolder(view){
                lateinit var profile_image: ImageView
                lateinit var txt_name: TextView
                lateinit var line_suggest: LinearLayout
                // The liker's listener: binding the row to another liker removes it.
                val live = LiveListener()

                init {
                    profile_image = view.findViewById(R.id.profile_image)
                    txt_name=view.findViewById(R.id.txt_username)
                    line_suggest=view.findViewById(R.id.line_suggest)
                }
            }

        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment FeedFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FeedFragment().apply {
                // The arguments have to be in place before the fragment is attached, because
                // onCreate reads them back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
