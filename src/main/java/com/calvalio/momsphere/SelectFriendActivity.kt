/*
 * Shows the signed-in user's friends, read live from the Realtime Database, so that one can be
 * picked to message. The activity listens to the user's myFriendsMetaData node under user-iOS and
 * turns each child key into a row. Each friend row then listens to that friend's user-iOS record
 * for a name and picture, and to its childMetaData node, whose keys feed a horizontal strip of
 * child rows. Each child row listens to its record under user-children-iOS for gender, photo and
 * birthday, and shows an age. Every listener is held by a LiveListener owned by the activity or by
 * a row, and releasing that holder on recycle or destroy is what stops it.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.calvalio.momsphere.ui.FrinedsListItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SelectFriendActivity : AppCompatActivity() {
    /**
     * Rebuilt from scratch on each friends snapshot; it stays null until the first snapshot
     * arrives.
     */
    private var feedsList: MutableList<FrinedsListItem>? = null
    lateinit var recyclerView: RecyclerView
    var friendsListAdaptor: FriendsListAdaptor? = null
    private lateinit var auth: FirebaseAuth
     /**
      * Two roots are read: user-iOS holds each user's profile, friend keys and child keys, while
      * user-children-iOS holds each child's details, keyed by the same child keys.
      */
     val database = Firebase.database
     val myRef = database.getReference("user-iOS")
    val myRefChild = database.getReference("user-children-iOS")
    // The friends list's listener, removed when the screen is destroyed.
    private val live = LiveListener()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_friend)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The bar is non-null here only because setSupportActionBar ran on the line above.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setTitle("Select Friend")

        auth = Firebase.auth

        recyclerView = findViewById(R.id.recycler_view)
        // A grid with a single span lays the rows out as one column.
        val mLayoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, HelperUtils.dpToPx(0), true))
        recyclerView.itemAnimator = DefaultItemAnimator()


        // Needs a signed-in user: currentUser is forced non-null, so opening this screen while
        // signed out throws. Only the keys of the node's children are used, and their values are
        // ignored.
        live.attach(myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData"), object :
            ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {


                // A missing node, meaning the user has no friends, hides the list and shows the
                // empty text instead.
                if (dataSnapshot.exists()) {

                    recyclerView.visibility = View.VISIBLE
                    val txt_empty = findViewById<TextView>(R.id.txt_empty)
                    txt_empty.visibility = View.GONE


                    // Each snapshot builds a new list and a new adapter. Swapping the adapter
                    // recycles the previous rows, and their onViewRecycled releases their
                    // listeners, so a friend is not followed by both old and new rows.
                    feedsList = ArrayList()
                    for (h in dataSnapshot.children) {

                        val friendKey = h.key
                        val friendsListItem = FrinedsListItem()
                        friendsListItem.key_id = friendKey
                        feedsList!!.add(friendsListItem)
                    }

                    friendsListAdaptor = FriendsListAdaptor(this@SelectFriendActivity, feedsList!!)
                    recyclerView.adapter = friendsListAdaptor
                } else {
                    recyclerView.visibility = View.GONE
                    val txt_empty = findViewById<TextView>(R.id.txt_empty)
                    txt_empty.visibility = View.VISIBLE
                }

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.e("Error", "Failed to read user", error.toException())
            }
        })


    }

    override fun onDestroy() {
        live.release()
        // Recycles the rows, which stops their listeners too.
        recyclerView.adapter = null
        super.onDestroy()
    }

    inner class FriendsListAdaptor(private val mContext: Context, private var feedItemList: MutableList<FrinedsListItem>) :
        RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder>() {
        var view: View? = null
        var list: MutableList<ChildListItem>? = null
        var childListAdaptor: ChildListAdaptor? =null
        /**
         * Rows are inflated without a parent. The shared view field keeps only the latest inflated
         * row, and the click handler below takes its context from it.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.select_friends_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {

            val friend = feedItemList[i]
            // Listens to the friend's whole user-iOS record. A null username sets empty text, and
            // a missing or empty profile_pic leaves the image untouched.
            customViewHolder.live.attach(myRef.child(friend.key_id.toString()), object :
                ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    if(dataSnapshot.exists()) {
                        customViewHolder.txt_name!!.text = dataSnapshot.child("username").getValue(String::class.java)
                        if (dataSnapshot.child("profile_pic").getValue(String::class.java)!=null&& dataSnapshot.child("profile_pic").getValue(String::class.java).toString().isNotEmpty()){
                            // Picasso scales the picture to 142 by 142 pixels and shows the avatar
                            // drawable until the load finishes.
                            Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.avatar).into(customViewHolder.profile_image)
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    // Failed to read value
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })
            // There is no exists check here, so a friend without childMetaData gets an empty list
            // and an empty strip. The list and childListAdaptor fields are shared by the whole
            // adapter and each row's callback overwrites them. The strip keeps its own adapter
            // through recycler_view.
            customViewHolder.liveChildren.attach(myRef.child(friend.key_id.toString()).child("childMetaData"), object :
                ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    list = ArrayList()
                    for (h in dataSnapshot.children) {

                        val childKey = h.key
                        val childItem = ChildListItem()
                        childItem.key_id = childKey
                        list!!.add(childItem)
                    }

                    childListAdaptor = ChildListAdaptor(mContext, list!!)
                    customViewHolder.recycler_view.adapter = childListAdaptor
                }


                override fun onCancelled(error: DatabaseError) {
                    // Failed to read value
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })

            // Tapping the row opens MessageActivity and passes the friend's key as the id extra.
            customViewHolder.line_suggest.setOnClickListener {
                val intent = Intent(view!!.context, MessageActivity::class.java)
                    intent.putExtra("id", friend.key_id)
                    startActivity(intent)

            }


        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        // A row put aside, or left by an adapter that a new list replaced, stops listening, and
        // recycles its strip's rows, which stop theirs.
        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
            holder.liveChildren.release()
            holder.recycler_view.adapter = null
        }

        /**
         * Copies the given items into a fresh list and redraws every row, so later changes to the
         * caller's list are not shown.
         */
        fun setFilter(countryModels: List<FrinedsListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var txt_name: TextView = view.findViewById(R.id.txt_name)
            var profile_image: ImageView = view.findViewById(R.id.profile_image)
            var recycler_view:RecyclerView = view.findViewById(R.id.recycler_view)
            var line_suggest:LinearLayout = view.findViewById(R.id.line_suggest)
            // The bound friend's record and child list; a rebind replaces them.
            val live = LiveListener()
            val liveChildren = LiveListener()
            init {
                // Each friend row scrolls its children sideways in a single line.
                recycler_view.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)

            }
        }
        inner class ChildListAdaptor(private val mContext: Context, private var feedItemList: MutableList<ChildListItem>) :
            RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
            var view: View? = null
            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.friends_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val cChild = feedItemList[i]

                // Reads the child's record under user-children-iOS by the key taken from the
                // friend's childMetaData.
                customViewHolder.live.attach(myRefChild.child(cChild.key_id.toString() ), object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Gender is compared case-sensitively against Male and Female. A null or
                        // any other value matches neither and leaves the current icon.
                        if(dataSnapshot.child("gender").getValue(String::class.java).equals("Male",false)){
                            customViewHolder.img_child!!.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_boy))
                        }else if(dataSnapshot.child("gender").getValue(String::class.java).equals("Female",false)){
                            customViewHolder.img_child!!.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_girl))
                        }
                        // A non-empty photo replaces the gender icon, with the boy icon shown
                        // while it loads.
                        if(dataSnapshot.child("photo").getValue(String::class.java)?.isNotEmpty() == true){
                            if (dataSnapshot.child("photo").getValue(String::class.java)!=null&& dataSnapshot.child("photo").getValue(String::class.java).toString().isNotEmpty()){
                                Picasso.get().load(dataSnapshot.child("photo").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.ic_baby_boy).into(customViewHolder.img_child)
                            }
                        }
                        // An age is worked out only for a non-empty birthday that is not the
                        // literal DD/MM/YYYY. Otherwise txt_age is left as it was.
                        if(dataSnapshot.child("bday").getValue(String::class.java)!=null && dataSnapshot.child("bday").getValue(String::class.java).toString().isNotEmpty()&& !dataSnapshot.child("bday").getValue(String::class.java).toString().equals("DD/MM/YYYY")){
                            var date: Date? = null
                            // The pattern reads day, then month, then year. SimpleDateFormat is
                            // lenient by default, so a value such as 32/01/2020 rolls over to a
                            // later date instead of failing.
                            val dfDate = SimpleDateFormat("dd/MM/yyyy")
                            try {
                                date = dfDate.parse(dataSnapshot.child("bday").getValue(String::class.java)!!)
                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            // A birthday that does not parse shows no age, as when none is stored.
                            if (date == null) return

                            val dob = Calendar.getInstance()
                            val today = Calendar.getInstance()

                            dob.time = date


                            val birthDay = dob.get(Calendar.DAY_OF_MONTH)
                            val birthMonth = dob.get(Calendar.MONTH)
                            val birthYear = dob.get(Calendar.YEAR)

                            val todayDay = today.get(Calendar.DAY_OF_MONTH)
                            val todayMonth = today.get(Calendar.MONTH)
                            val todayYear = today.get(Calendar.YEAR)

                            // Worked example, taking today as 10 March 2024 and a birthday of 20
                            // May 2022: ageYear starts at 2. March (index 2) comes before May
                            // (index 4), so ageMonth is 12+2-4 = 10 and ageYear drops to 1. Day 10
                            // comes before day 20, so ageDay is 31+10-20 = 21 and ageMonth drops
                            // to 9. The row shows 1y.
                            var ageYear = todayYear - birthYear
                            var ageMonth: Int
                            var ageDay: Int

                            if (todayMonth >= birthMonth) {
                                ageMonth = todayMonth - birthMonth
                            } else { // birth month not reached yet this year: borrow a year
                                ageMonth = 12 + todayMonth - birthMonth
                                ageYear--
                            }

                            if (todayDay >= birthDay) {
                                ageDay = todayDay - birthDay
                            } else { // birth day not reached yet this month: borrow a month of 31 days
                                // Every month is borrowed as 31 days whatever its real length.
                                // This does not matter for the display, because ageDay only feeds
                                // the check below and is never shown.
                                ageDay = 31 + todayDay - birthDay
                                if (ageMonth == 0) {
                                    ageMonth = 11
                                    ageYear--
                                } else {
                                    ageMonth--
                                }
                            }
                            // After the borrows ageMonth stays within 0 to 11 and ageDay is at
                            // least 0, so in practice only a negative year shows a dash. For
                            // example, a birthday tomorrow in the same month gives ageYear 0 and
                            // ageMonth 0. The day borrow then turns these into 11 months and -1
                            // years.
                            if (ageDay < 0 || ageMonth < 0 || ageYear < 0) {
                                customViewHolder.txt_age!!.text = "-"
                            } else if (ageYear == 0) {
                                customViewHolder.txt_age!!.text = ageMonth.toString() + "m"
                            } else if (ageYear > 0) {
                                customViewHolder.txt_age!!.text = ageYear.toString() + "y"
                            }
                        }
                    }
                    override fun onCancelled(error: DatabaseError) {
                        // Failed to read value
                        Log.e("Error", "Failed to read user", error.toException())
                    }
                })


            }

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            /**
             * Releases only this row's listener, since a child row holds no nested list.
             */
            override fun onViewRecycled(holder: CustomViewHolder) {
                holder.live.release()
            }

            /**
             * Returns the default type, so every child row shares one layout and one holder pool.
             */
            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }

            /**
             * Replaces the list with a copy of the given items and rebinds every visible row.
             */
            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = ArrayList<ChildListItem>()
                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }


            /**
             * adapterPosition must lie within the list, otherwise removeAt throws. The underlying
             * list is the one this adapter was built with, so the caller's list loses the item
             * too. notifyItemRemoved animates only that row out.
             */
            fun removeAt(adapterPosition: Int) {
                feedItemList.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
            }

            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                /**
                 * Both views are looked up once per holder and reused each time the holder is
                 * bound to another child.
                 */
                var txt_age: TextView = view.findViewById<View>(R.id.txt_age) as TextView
                var img_child: ImageView = view.findViewById<View>(R.id.img_child) as ImageView
                // The child this row is bound to; a rebind replaces it.
                val live = LiveListener()
            }
        }
    }
}
