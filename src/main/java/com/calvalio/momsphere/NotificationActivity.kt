package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

/**
 * Shows the signed-in user's notifications, one row per key under myNotificationMetaData, and sets
 * notification_count to zero on opening. Needs a signed-in user, since currentUser is dereferenced
 * with !!.
 */
class NotificationActivity : AppCompatActivity() {

    val database = Firebase.database
    private lateinit var auth: FirebaseAuth
    val myRef = database.getReference("user-iOS")
    val myRefNotification = database.getReference("user-iOS-notification")
    private var feedsList: List<PostListItem>? = null
    var postListAdaptor: PostListAdaptor? = null
    lateinit var recyclerView: RecyclerView
    // The list's listener, removed in onDestroy
    private val notificationsLive = LiveListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)

        var toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue);
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        title = getString(R.string.notifications)

        auth = Firebase.auth

        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        val mLinearLayoutManager =
            LinearLayoutManager(this)
        // With reverseLayout and stackFromEnd together, the last child in key order sits at the
        // top and the list is anchored to the top edge.
        mLinearLayoutManager.reverseLayout = true
        mLinearLayoutManager.stackFromEnd = true
        recyclerView.layoutManager = mLinearLayoutManager

        // This listener keeps firing on every change under the node, so the list and adapter are
        // rebuilt from scratch each time.
        notificationsLive.attach(myRef.child(auth.currentUser!!.uid).child("myNotificationMetaData"),
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A missing or empty node hides the list and shows the empty message instead.
                    if (dataSnapshot.exists()) {
                        recyclerView.visibility = View.VISIBLE
                        var txt_empty = findViewById(R.id.txt_empty) as TextView
                        txt_empty.visibility = View.GONE

                        // Only keys are kept here; each row loads its own text and time from
                        // user-iOS-notification when bound.
                        feedsList = ArrayList()
                        for (notification in dataSnapshot.children) {
                            var key_id = notification.key
                            val item = PostListItem()
                            item.key_id = key_id
                            (feedsList as ArrayList<PostListItem>).add(item)
                        }
                        postListAdaptor =
                            PostListAdaptor(this@NotificationActivity, feedsList!!)
                        recyclerView.adapter = postListAdaptor
                    } else {
                        recyclerView.visibility = View.GONE
                        var txt_empty = findViewById(R.id.txt_empty) as TextView
                        txt_empty.visibility = View.VISIBLE
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    // Failed to read value
                    Log.e("Error", "Failed to read user", error.toException())
                }

            })

        // updateChildren writes only notification_count and leaves the user's other fields alone.
        // The count is stored as the string "0", not a number. This runs once per onCreate,
        // separately from the listener above.
        val updates: MutableMap<String, Any> = LinkedHashMap()
        updates["notification_count"] = "0"
        myRef.child(auth.currentUser!!.uid).updateChildren(updates)

    }

    override fun onDestroy() {
        notificationsLive.release()
        // Recycles the rows, which removes their listeners
        recyclerView.adapter = null
        super.onDestroy()
    }

    inner class PostListAdaptor(
        private val mContext: Context, private var feedItemList: List<PostListItem>
    ) : RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            val v1 = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.notification_item_view, null)
            // Holds the most recently inflated row; the click handlers use it only for a Context
            // to build Intents.
            view = v1
            val viewHolder: CustomViewHolder = CustomViewHolder(v1)
            return viewHolder
        }

        var view: View? = null

        inner class CustomViewHolder(v1: View) : RecyclerView.ViewHolder(
            v1
        ) {
            var txt_msg: TextView
            var txt_date: TextView
            var line_click: LinearLayout
            val live = LiveListener()

            init {
                this.txt_msg = v1.findViewById(R.id.txt_msg) as TextView
                this.txt_date = v1.findViewById(R.id.txt_date) as TextView
                this.line_click = v1.findViewById(R.id.line_click) as LinearLayout
            }
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem = feedItemList[i]

            // A lasting listener is added on every bind, so a row is filled once its data arrives
            // and refilled when that node changes.
            // It replaces the holder's previous one, and recycling the holder removes it.
            customViewHolder.live.attach(myRefNotification.child(feedItem.key_id.toString()),
                object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A null or empty notification leaves the row with whatever it showed
                        // before, and no click handler is set.
                        if (dataSnapshot.child("notification")
                                .getValue(String::class.java) != null
                        ) {
                            if (dataSnapshot.child("notification")
                                    .getValue(String::class.java)!!.length != 0
                            ) {
                                customViewHolder.txt_msg.setText(
                                    dataSnapshot.child("notification")
                                        .getValue(String::class.java)!!
                                )
                                // created_at is read as seconds and TimeAgo takes milliseconds,
                                // e.g. 60 becomes 60000. A missing created_at throws here.
                                customViewHolder.txt_date.setText(
                                    TimeAgo.using(
                                        dataSnapshot.child("created_at").getValue(Long::class.java)!! * 1000
                                    )
                                )
                                customViewHolder.line_click.setOnClickListener(object :
                                    View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        // Routing: a type of "1" opens ArticleDetailsActivity. Any
                                        // other non-empty type opens PostCommentsActivity, and so
                                        // does a missing type. An empty type does nothing.
                                        if (dataSnapshot.child("type")
                                                .getValue(String::class.java) != null
                                        ) {
                                            if (dataSnapshot.child("type")
                                                    .getValue(String::class.java)!!.length != 0
                                            ) {
                                                if (dataSnapshot.child("type")
                                                        .getValue(String::class.java) == "1"
                                                ) {
                                                    var intent = Intent(
                                                        view!!.context,
                                                        ArticleDetailsActivity::class.java
                                                    )
                                                    // post_id must be present, because the !! throws on
                                                    // a missing value.
                                                    intent.putExtra(
                                                        "post_id",
                                                        dataSnapshot.child("post_id")
                                                            .getValue(String::class.java)!!
                                                    )
                                                    startActivity(intent)
                                                } else {
                                                    var intent = Intent(
                                                        view!!.context,
                                                        PostCommentsActivity::class.java
                                                    )
                                                    intent.putExtra(
                                                        "post_id",
                                                        dataSnapshot.child("post_id")
                                                            .getValue(String::class.java)!!
                                                    )
                                                    startActivity(intent)
                                                }
                                            }
                                        } else {
                                            var intent = Intent(
                                                view!!.context,
                                                PostCommentsActivity::class.java
                                            )
                                            intent.putExtra(
                                                "post_id",
                                                dataSnapshot.child("post_id")
                                                    .getValue(String::class.java)!!
                                            )
                                            startActivity(intent)
                                        }
                                    }
                                })
                            }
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

        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
        }

        /**
         * Copies into a new list so later changes to the caller's list don't reach the adapter,
         * then rebinds every row.
         */
        fun setFilter(countryModels: List<PostListItem>) {
            feedItemList = ArrayList()
            (feedItemList as ArrayList<PostListItem>).addAll(countryModels)
            notifyDataSetChanged()
        }

    }
}
