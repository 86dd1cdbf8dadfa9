/*
 * Lists the users that the signed-in user has blocked and lets them unblock each one. onCreate
 * listens to the block metadata under the current user's node in user-iOS. Each change rebuilds
 * the list of keys and installs a fresh PostListAdaptor, or shows the empty text when nothing is
 * stored. Each bound row reads that key's own user record for its name and picture and sets up the
 * unblock button. The button's deletions fire the top-level listener again, which redraws the
 * list.
 */
package com.calvalio.momsphere

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso

class ManageBlockActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    private var feedsList: MutableList<PostListItem>? = null
    var postListAdaptor: PostListAdaptor? = null

    val database: FirebaseDatabase = Firebase.database
    /**
     * User records are children of user-iOS keyed by user id; both the block list and each row's
     * details are read from here.
     */
    val myRef: DatabaseReference = database.getReference("user-iOS")
    private lateinit var auth: FirebaseAuth
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_block)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The assertions hold because setSupportActionBar installed the toolbar just above.
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setTitle(getString(R.string.manage_blocked_users))
        auth = Firebase.auth

        recyclerView = findViewById(R.id.recycler_view)
        // A span count of one turns the grid into a single-column list.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 1)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.addItemDecoration(
            HelperUtils.GridSpacingItemDecoration(
                1,
                HelperUtils.dpToPx(0),
                true
            )
        )
        recyclerView.setItemAnimator(DefaultItemAnimator())

        // currentUser!! requires a signed-in user and throws otherwise. The listener fires once
        // with the current data and again on every change below myBlockMetaData.
        myRef.child(auth.currentUser!!.uid.toString()).child("myBlockMetaData").addValueEventListener(object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    recyclerView.visibility = View.VISIBLE
                    val txtEmpty = findViewById<TextView>(R.id.txt_empty)
                    txtEmpty.visibility = View.GONE

                    //fetch data
                    feedsList = ArrayList()
                    // Only child keys are kept; the values stored under each blocked id are not
                    // read.
                    for (data in dataSnapshot.children) {
                        val key_id = data.key
                        val model = PostListItem()
                        model.key_id = key_id
                        feedsList!!.add(model)
                    }
                    // A new adapter is built for every snapshot, so removed ids disappear. For
                    // example, with ids a and b stored, unblocking a fires this again with only b,
                    // and one row remains.
                    postListAdaptor = PostListAdaptor(this@ManageBlockActivity, feedsList!!)
                    recyclerView.setAdapter(postListAdaptor)
                } else {
                    // Reached when myBlockMetaData is absent, including right after the last
                    // blocked user is removed.
                    recyclerView.visibility = View.GONE
                    val txtEmpty = findViewById<TextView>(R.id.txt_empty)
                    txtEmpty.visibility = View.VISIBLE
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // On failure the list is left as it was and only a log entry is written.
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
    }

    inner class PostListAdaptor(private val mContext: Context, private var feedItemList: MutableList<PostListItem>) :
        RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        var view: View? = null
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            val viewitem = LayoutInflater.from(viewGroup.context).inflate(
                R.layout.my_block_item_view, null)
            view = viewitem
            return CustomViewHolder(viewitem)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem: PostListItem = feedItemList[i]

            // The row's id names the user-iOS child whose record fills it; the listener is handed
            // to the holder's live object rather than added directly.
            customViewHolder.live.attach(myRef.child(feedItem.key_id.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // If the blocked user's record is missing, nothing in the row is filled, and
                    // the button gets no handler.
                    if (dataSnapshot.exists()) {
                            // A record without "name" shows an empty name.
                            customViewHolder.txt_name.setText(
                                dataSnapshot.child("name").getValue<String>(String::class.java)
                            )
                            // A picture load starts only when profile_pic is present and
                            // non-empty.
                            if (dataSnapshot.child("profile_pic").getValue<String>(String::class.java) != null) {
                                if (dataSnapshot.child("profile_pic").getValue<String>(String::class.java)!!
                                        .isNotEmpty()
                                ) {
                                    // Picasso shows the avatar drawable while the 142 by 142
                                    // resized image loads.
                                    Picasso.get()
                                        .load(dataSnapshot.child("profile_pic").getValue<String>(
                                            String::class.java).toString()).resize(142, 142)
                                        .placeholder(R.drawable.avatar)
                                        .into(customViewHolder.profile_image)
                                }
                            }

                            // Unblocking deletes three entries: the id from the current user's
                            // block list, the id from the current user's friends, and the current
                            // user from the other user's friends. The first deletion makes the
                            // activity's listener rebuild the list without this row.
                            customViewHolder.btn_unblock.setOnClickListener {
                                myRef.child(auth.currentUser!!.uid.toString()).child("myBlockMetaData")
                                    .child(feedItem.key_id.toString()).removeValue()
                                myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData")
                                    .child(feedItem.key_id.toString()).removeValue()
                                myRef.child(feedItem.key_id.toString()).child("myFriendsMetaData")
                                    .child(auth.currentUser!!.uid.toString()).removeValue()
                            }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    // Read failures for one row are only logged, and the row keeps whatever it
                    // showed.
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })

        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        //Custom Filter method
        fun setFilter(countryModels: MutableList<PostListItem>) {
            // Copies the argument into a fresh list so later changes to the caller's list don't
            // alter the rows, then redraws every row.
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var txt_name: TextView
            var btn_unblock: Button
            var profile_image: ImageView
            // The bound user's record; a rebind replaces it.
            val live = LiveListener()

            /**
             * Views are looked up once per holder, so each rebind reuses them.
             */
            init {
                txt_name = view.findViewById(R.id.txt_name)
                btn_unblock = view.findViewById(R.id.btn_unblock)
                profile_image = view.findViewById(R.id.profile_image)
            }
        }
    }
}
