/*
 * Shows another user's profile, chosen by the "id" extra, and keeps it live from the Realtime
 * Database. The user record fills the name, username, about text, place, photo, interest tags and
 * age. The childMetaData and postMetaData key sets feed two RecyclerViews. Each adapter holds only
 * keys, and its rows attach their own listeners to the child, post, likes and comments nodes as
 * they bind, so data flows from key list to adapter to per-row lookup. The toolbar menu blocks the
 * user (writing block and friendship flags, then closing) or files a report under a pushed key. A
 * button opens a chat with the user.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.CircularProgressDrawable

import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.skyhope.showmoretextview.ShowMoreTextView
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_my_friend_profile.*

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class MyFriendProfileActivity : AppCompatActivity() {

    /**
     * The shown reads and writes all go through one of these fixed top-level paths plus child
     * keys, mostly a user id or a post or child key.
     */
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefUserReport = database.getReference("user-report-user-iOS")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefPost = database.getReference("user-post-iOS")
    val myRefReport = database.getReference("user-report-post-iOS")

    lateinit var auth: FirebaseAuth
    /**
     * Reused for every user snapshot: it is cleared before the parsed interests are added, so tags
     * do not pile up across updates.
     */
    val mylist = ArrayList<String>()
    /**
     * Rebuilt as a new list on every childMetaData change and handed to a new ChildListAdaptor, so
     * it never mixes keys from two snapshots.
     */
    private var list: MutableList<ChildListItem>? = null
    var childListAdaptor: ChildListAdaptor? = null
    /**
     * Rebuilt on every postMetaData change that finds the node, then handed to a new
     * PostListAdaptor.
     */
    private var feedsList: MutableList<PostListItem>? = null
    var feedsListLikes: List<LikesListItem>? = null

    var postListAdaptor: PostListAdaptor? = null
    /**
     * Set once in onCreate from the "id" extra and used as the shown user's key in every path
     * below; it is null when the extra is absent.
     */
    var friendId:String? = null
    var name:String? = null
    lateinit var recyclerViewPost: RecyclerView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_friend_profile)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })

        // Both menu actions read auth.currentUser with !!, so they throw if no user is signed in.
        auth = Firebase.auth
        friendId = intent.getStringExtra("id")
        name = intent.getStringExtra("name")
        // The bar shows the "name" extra at once, before the user record has loaded.
        title = name

        // The children row scrolls sideways; each item is one child looked up by key.
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewPost = findViewById<RecyclerView>(R.id.recycler_view_post)
        // A one-column grid lays the posts out as a vertical list, with a spacing of dpToPx(0).
        recyclerViewPost.layoutManager = GridLayoutManager(this, 1)
        recyclerViewPost.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, HelperUtils.dpToPx(0), true));
        recyclerViewPost.itemAnimator = DefaultItemAnimator()

        // A missing "id" extra makes friendId.toString() the text "null", and that becomes the path
        // segment read here.
        myRef.child(friendId.toString()).addValueEventListener(object : ValueEventListener {
            // This runs once with the current record and again on every change. A missing text
            // field shows as "null" because toString() is called on a null String.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                txt_name.text = dataSnapshot.child("name").getValue(String::class.java).toString()
                txt_user_name.text = dataSnapshot.child("username").getValue(String::class.java).toString()
                txt_about.text = dataSnapshot.child("about_me").getValue(String::class.java).toString()
                txt_lives_in.text = dataSnapshot.child("lives_in").getValue(String::class.java).toString()

                // Only a non-empty URL is loaded, resized to 142 by 142 pixels with the avatar as
                // placeholder; otherwise profile_image keeps its previous picture.
                if (dataSnapshot.child("profile_pic").getValue(String::class.java)!=null && dataSnapshot.child("profile_pic").getValue(String::class.java)!!.isNotEmpty()) {
                    Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java))
                            .resize(142, 142)
                            .placeholder(R.drawable.avatar)
                            .into(profile_image)
                }
                //INTERESTS OF THE USER
                if (dataSnapshot.child("interests").getValue(String::class.java)!=null && dataSnapshot.child("interests").getValue(String::class.java)!!.isNotEmpty() && !dataSnapshot.child("interests").getValue(String::class.java).equals("[]")) {
                    // Old tags are removed first, so each update redraws the full set rather than
                    // adding to it.
                    flexLayout.removeAllViews()

                    mylist.clear()
                    val interests = dataSnapshot.child("interests").getValue(String::class.java)
                    // Interests are stored as one string shaped like an array: ["Yoga", "Books"]
                    // loses its brackets and quotes to become Yoga, Books, and splitting on commas
                    // and trimming then gives the tags Yoga and Books.
                    val str = interests!!.replace("[", "").replace("]", "")
                            .replace("\"", "")
                    val items: List<String> =
                            str.split(",").map { it.trim() }

                    for (item in items) {
                        mylist.add(item);
                    }

                    if (mylist !=null) {
                        for (name in mylist) {
                            if (name!=null) {
                                // Each tag is a new TextView from cat_list_item. The throwaway
                                // LinearLayout parent only supplies layout params, and
                                // attachToRoot false leaves the view unattached until addView.
                                val rowView: TextView = LayoutInflater.from(this@MyFriendProfileActivity).inflate(R.layout.cat_list_item, LinearLayout(this@MyFriendProfileActivity), false) as TextView
                                // show the interest as a tag
                                rowView.text = name.toString()
                                // add the textview to the flexbox layout
                                flexLayout.addView(rowView)
                            }
                        }
                    }
                }

                // show_bday must be present. A value of 0 shows the age, any other number writes
                // "-", and a missing value leaves txt_age as it was.
                if (dataSnapshot.child("show_bday").getValue(Long::class.java)!=null
                        && dataSnapshot.child("show_bday").getValue(Long::class.java).toString().isNotEmpty()) {

                    if (dataSnapshot.child("show_bday").getValue(Long::class.java).toString() == "0") {
                        // Null, empty and the placeholder text DD/MM/YYYY all count as no
                        // birthday, and txt_age is then left unchanged.
                        if (dataSnapshot.child("birthday").getValue(String::class.java) != null
                                && dataSnapshot.child("birthday").getValue(String::class.java)!!.isNotEmpty()
                                && !dataSnapshot.child("birthday").getValue(String::class.java).equals("DD/MM/YYYY")) {

                            // The pattern is day/month/year, so 05/03/2020 is read as 5 March
                            // 2020.
                            val dateTimeFormatter = SimpleDateFormat("dd/MM/yyyy")
                            var birthDay1: Date? = null
                            try {
                                birthDay1 = dateTimeFormatter.parse(dataSnapshot.child("birthday").getValue(String::class.java))
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            // A birthday that does not parse shows no age, as when none is stored.
                            if (birthDay1 == null) return

                            // age from the stored birthday in days, months or years
                            val today = Calendar.getInstance()
                            val dob = Calendar.getInstance()

                            dob.time = birthDay1
                            val birthDay = dob[Calendar.DATE]
                            val birthMonth = dob[Calendar.MONTH]
                            val birthYear = dob[Calendar.YEAR]
                            val todayDay = today[Calendar.DATE]
                            val todayMonth = today[Calendar.MONTH]
                            val todayYear = today[Calendar.YEAR]
                            // Year, month and day differences are taken separately and borrowed
                            // downward: a negative month borrows 12 months from the year, and a
                            // negative day borrows a fixed 31 days from the month.
                            var age_y = todayYear - birthYear
                            var age_m: Int
                            var age_d: Int

                            if (todayMonth >= birthMonth) {
                                age_m = todayMonth - birthMonth
                            } else {
                                age_y--
                                age_m = 12 + todayMonth - birthMonth
                            }

                            // For example, born 20 January and today 10 March of the same year:
                            // age_y is 0 and age_m is 2; then 10 < 20 gives age_d = 31 + 10 − 20 =
                            // 21 and age_m 1, so "1 months" is shown.
                            if (todayDay >= birthDay) {
                                age_d = todayDay - birthDay
                            } else {
                                age_d = 31 + todayDay - birthDay
                                // With no month left to borrow from, the day borrow takes a year.
                                // Born 25 May 2020, today 10 May 2023 gives age_y 3 and age_m 0,
                                // then age_d 16, age_m 11 and age_y 2, so "2 years" is shown.
                                if (age_m == 0) {
                                    age_m = 11
                                    age_y -= 1
                                } else {
                                    age_m -= 1
                                }
                            }
                            // A birthday after today drives age_y below zero, which shows "-".
                            // Otherwise only the largest nonzero unit is shown: years, else
                            // months, else days. Someone born today shows "0 days".
                            if (age_d < 0 || age_m < 0 || age_y < 0) {
                                txt_age.text = "-"
                            } else {
                                if (age_y == 0 && age_m == 0) {
                                    txt_age.text = age_d.toString() + " days"
                                } else if (age_y == 0 && age_m > 0) {
                                    txt_age.text = age_m.toString() + " months"
                                } else if (age_y > 0) {
                                    txt_age.text = age_y.toString() + " years"
                                }
                            }
                        }
                    } else {
                        txt_age.text = "-"
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Read failures are only logged; the views keep whatever they showed before.
                Log.e("Error", "Failed to read user", error.toException())
            }

        })

        // Only the keys under childMetaData are used, not their values. Each change rebuilds the
        // list and installs a new ChildListAdaptor, while an absent node hides the list and shows
        // the empty-state text.
        myRef.child(friendId.toString()).child("childMetaData").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {
                    txt_empty_child.visibility = View.GONE
                    recycler_view.visibility = View.VISIBLE
                    list = ArrayList()
                    for (snapshot in dataSnapshot.children) {
                        val key: String? = snapshot.key
                        val feedsListItem = ChildListItem()
                        feedsListItem.key_id = key
                        list!!.add(feedsListItem)
                    }
                    childListAdaptor = ChildListAdaptor(this@MyFriendProfileActivity, list!!)
                    recycler_view.adapter = childListAdaptor
                } else {
                    txt_empty_child.visibility = View.VISIBLE
                    recycler_view.visibility = View.GONE
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

        })
        // This follows the same key-only pattern for posts, except that an absent node leaves any
        // earlier adapter and its rows in place.
        myRef.child(friendId.toString()).child("postMetaData").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    feedsList = ArrayList()
                    for (snapshot in dataSnapshot.children) {
                        val key: String? = snapshot.key
                        val feedsListItem = PostListItem()
                        feedsListItem.key_id = key
                        feedsList!!.add(feedsListItem)
                    }
                    postListAdaptor = PostListAdaptor(this@MyFriendProfileActivity, feedsList!!)
                    recyclerViewPost.adapter = postListAdaptor
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

        })


        // The friend id goes under the same "id" extra key that this activity reads.
        btn_message.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(this@MyFriendProfileActivity, MessageActivity::class.java)
                intent.putExtra("id",friendId)
                startActivity(intent)
            }
        })

        // Unfriending asks first; ConfirmUnfriendClickListener removes the friendship on both users.
        btn_remove_friend.setOnClickListener(UnfriendClickListener(this))
    }

    /**
     * Holds only child keys. Each row looks up its own record under myRefChild when bound, so the
     * list can appear before any child data has loaded.
     */
    inner class ChildListAdaptor(private val mContext: Context, private var feedItemList: MutableList<ChildListItem>) :
        RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
        var view: View? = null
        var gen_str: String? = null
        val activity get() = this@MyFriendProfileActivity
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var img_child: ImageView = view.findViewById(R.id.img_child)
            var txt_name: TextView = view.findViewById(R.id.txt_name)
            var txt_age: TextView = view.findViewById(R.id.txt_age)
            // The child this row is bound to; a rebind replaces it.
            val live = LiveListener()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            // Inflated with a null parent, so the row root's XML layout params are not applied;
            // view only ever holds the most recently inflated row.
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.my_child_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedsListItem = feedItemList[i]

            // The listener gets this adapter and the holder. attach runs on every bind, including
            // when a recycled holder is rebound to a different key.
            customViewHolder.live.attach(myRefChild.child(feedsListItem.key_id.toString()), ChildValueListener(this, customViewHolder))
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * Replaces the list with a fresh copy of countryModels, so later changes to the caller's
         * list do not reach the adapter, and then redraws every row.
         */
        fun setFilter(countryModels: MutableList<ChildListItem>) {
            feedItemList = mutableListOf();
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }
        /**
         * Removes by adapter position and animates only that row. The position must be in range,
         * or removeAt throws IndexOutOfBoundsException.
         */
        fun removeAt(adapterPosition: Int) {
            feedItemList.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
        }
    }

    /**
     * Holds only post keys. Each bound row listens to its post's record, its likes node twice and
     * its comments node, and wires its buttons to that post.
     */
    inner class PostListAdaptor(val mContext: Context, private var feedItemList: MutableList<PostListItem>) :
            RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        var view: View? = null
        var list:MutableList<LikesListItem>? = null
        var likesListAdaptor: LikesListAdaptor? = null
        val activity get() = this@MyFriendProfileActivity

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

            var profile_image: ImageView = view.findViewById(R.id.profile_image)
            var img_menu: ImageView = view.findViewById(R.id.img_menu)
            var img_post: ImageView = view.findViewById(R.id.img_post)
            var img_play: ImageView = view.findViewById(R.id.img_play)
            var img_like: ImageView = view.findViewById(R.id.img_like)
            var img_like_unlike: ImageView = view.findViewById(R.id.img_like_unlike)
            var img_comment: LinearLayout = view.findViewById(R.id.img_comment)
            var txt_name: TextView = view.findViewById(R.id.txt_name)
            var txt_date: TextView = view.findViewById(R.id.txt_date)
            var txt_des: ShowMoreTextView = view.findViewById(R.id.txt_des)
            var txt_like_count: TextView = view.findViewById(R.id.txt_like_count)
            var txt_com_count: TextView = view.findViewById(R.id.txt_com_count)
            var card_view:CardView = view.findViewById(R.id.card_view)
            // The bound post's record, likes (count and my like) and comments; a rebind replaces them.
            val livePost = LiveListener()
            val liveLikeCount = LiveListener()
            val liveLikeStatus = LiveListener()
            val liveComments = LiveListener()
            // The poster lookup PostDataListener adds: each replaces the row's previous one.
            val liveAuthor = LiveListener()
        }
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.post_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedsListItem = feedItemList[i]

            // Reset on every bind, because holders are recycled and keep whatever visibility the
            // row they last showed had.
            customViewHolder.card_view.visibility = View.VISIBLE
            // Four listeners are attached per bind: the post record at its key, two on the same
            // likes node, and one on comments.
            customViewHolder.livePost.attach(myRefPost.child(feedsListItem.key_id.toString()), PostDataListener(this, customViewHolder, feedsListItem))

            customViewHolder.liveLikeCount.attach(myRefPost.child(feedsListItem.key_id.toString()).child("likes"), LikeCountListener(this, customViewHolder))
            customViewHolder.liveLikeStatus.attach(myRefPost.child(feedsListItem.key_id.toString()).child("likes"), LikeStatusListener(this, customViewHolder))
            customViewHolder.liveComments.attach(myRefPost.child(feedsListItem.key_id.toString()).child("comments"), CommentCountListener(this, customViewHolder))

            // A like is stored as "1" under the user's uid, and unliking removes that node.
            customViewHolder.img_like.setOnClickListener(LikeClickListener(this, customViewHolder, feedsListItem))
            customViewHolder.img_like_unlike.setOnClickListener(UnlikeClickListener(this, customViewHolder, feedsListItem))
            // shows the users who liked the post
            customViewHolder.txt_like_count.setOnClickListener(LikesClickListener(this, feedsListItem))
            // Click listeners are replaced on every bind, so a recycled row acts on its new post
            // rather than the one it showed before.
            customViewHolder.img_comment.setOnClickListener(OpenCommentsClickListener(this, feedsListItem))
            customViewHolder.img_play.setOnClickListener(OpenVideoClickListener(this, feedsListItem))
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        fun setFilter(countryModels: MutableList<PostListItem>) {
            feedItemList = mutableListOf();
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        /**
         * Lists users by key, with each row loading that user's record from myRef for the name and
         * photo. As an inner class of PostListAdaptor, it can only be created through a
         * PostListAdaptor instance.
         */
        inner class LikesListAdaptor(private val mContext: Context, private var feedItemList:MutableList<LikesListItem>) :
                RecyclerView.Adapter<LikesListAdaptor.CustomViewHolder>() {
            var view: View? = null

            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                var profile_image: ImageView = view.findViewById(R.id.profile_image)
                var txt_name: TextView = view.findViewById(R.id.txt_name)
                // The liker this row is bound to; a rebind replaces it.
                val live = LiveListener()
            }
            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.likes_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val feedsListItem = feedItemList[i]

                // Listens to the whole user record, so the row updates whenever the liker's name
                // or photo changes.
                customViewHolder.live.attach(myRef.child(feedsListItem.key_id.toString()), object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A missing name passes null, which TextView shows as empty text.
                        customViewHolder.txt_name.text = dataSnapshot.child("name").getValue(String::class.java)

                        if (dataSnapshot.child("profile_pic").getValue(String::class.java)!=null
                                && dataSnapshot.child("profile_pic").getValue(String::class.java)!!.isNotEmpty()) {
                            // A spinning progress drawable with a 5 pixel stroke and a 30 pixel
                            // radius stands in while Glide loads. It is built per load, so each
                            // row animates its own.
                            val circularProgressDrawable = CircularProgressDrawable(customViewHolder.itemView.context)
                            circularProgressDrawable.strokeWidth = 5f
                            circularProgressDrawable.centerRadius = 30f
                            circularProgressDrawable.start()
                            // Glide is tied to the row's context and center-crops into
                            // profile_image. When profile_pic is absent or empty, no load starts
                            // and profile_image is not touched.
                            Glide.with(customViewHolder.itemView.context)
                                    .load(dataSnapshot.child("profile_pic").value.toString())
                                    .centerCrop()
                                    .placeholder(circularProgressDrawable)
                                    .into(customViewHolder.profile_image)
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Error", "Failed to read user", error.toException())
                    }

                })
            }

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }

        }
    }

    /**
     * Returning true makes the items from message_menu appear in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.message_menu, menu)
        return true
    }

    /**
     * Block and report each open a custom dialog, and every item, handled or not, ends by
     * returning the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle action bar item clicks here.
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_block) {
            val dialogBuilder = AlertDialog.Builder(this)
            //This will inflate the layout and inserted into alert dialog.
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.block_dialog, null)

            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.create()
            // The prompt uses the username as currently shown, so it reads whatever the last user
            // snapshot set.
            dialogView.findViewById<TextView>(R.id.txt_cont).text="Are you sure you want to block "+txt_user_name.text+" ,"+txt_user_name.text+" will no longer be able to, see your profile or posts, add you as friend, chat with you, If your're friends then it will also unfriend him/her."

            // Blocking writes three flags in order: "1" for the friend under the current user's
            // myBlockMetaData, then "0" for each side's entry in myFriendsMetaData. The writes are
            // not awaited before finish() closes the screen.
            dialogView.findViewById<Button>(R.id.btn_add_child).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    alertDialog.dismiss()
                        myRef.child(auth.currentUser!!.uid.toString()).child("myBlockMetaData").child(friendId.toString()).setValue("1")
                        myRef.child(friendId.toString()).child("myFriendsMetaData").child(auth.currentUser!!.uid.toString()).setValue("0")
                        myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData").child(friendId.toString()).setValue("0")

                    finish()

                }
            })

            // Cancelling only dismisses the dialog; nothing is written.
            dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { alertDialog.dismiss() }

            alertDialog.show()
        } else if(id == R.id.action_report) {
            val dialogBuilder = AlertDialog.Builder(this)
            //This will inflate the layout and inserted into alert dialog.
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.report_user_dialog, null)

            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.create()

            // The report prompt names the user by txt_name, unlike the block prompt, which uses
            // the username.
            dialogView.findViewById<TextView>(R.id.txt_cont).text="Are you sure you want to report "+txt_name.text +" ?"

            dialogView.findViewById<Button>(R.id.btn_add_child).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    alertDialog.dismiss()

                    // push() makes a new unique key on the device. That key is also stored inside
                    // the report as "id", so the record carries its own key.
                    val reportRef = myRefUserReport.push()
                    val map: MutableMap<String, Any?> = LinkedHashMap()
                    map["id"] = reportRef.key
                    map["user_id"] = auth.currentUser!!.uid.toString()
                    map["post_user_id"] = friendId.toString()
                    // The reason is whatever was typed, and may be empty.
                    map["reason"] = dialogView.findViewById<EditText>(R.id.edt_msg).text.toString()
                    map["reported_by"] = auth.currentUser!!.uid.toString()
                    // Both timestamps are Unix seconds from integer division, so 1700000000123 ms
                    // becomes 1700000000.
                    map["created_at"] = System.currentTimeMillis() / 1000
                    map["updated_at"] = System.currentTimeMillis() / 1000
                    reportRef.setValue(map)

                    // The toast appears as soon as setValue is called, without waiting for the
                    // write's result.
                    Toast.makeText(applicationContext,"Thank you we've received your report and we will act accordingly after reviewing", Toast.LENGTH_LONG).show()
                }
            })

            dialogView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { alertDialog.dismiss() }

            alertDialog.show()
        }

        return super.onOptionsItemSelected(item)
    }
}
