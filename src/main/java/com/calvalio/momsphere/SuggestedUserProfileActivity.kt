/*
 * Shows another user's profile, opened with an id and name passed in the intent, and lets the
 * signed-in user send that user a friend request through the Firebase Realtime Database. onCreate
 * attaches three lasting listeners on the viewed user's node under user-iOS. One fills the name,
 * about text, location, photo, interest chips and age; one turns the keys under childMetaData into
 * rows of a horizontal list; one watches requestMetaData to swap the add-friend button for the
 * request button. The add-friend handler writes a request record and registers its key under both
 * users' requestMetaData, which fires that third listener. ChildListAdaptor then reads each
 * child's gender and birthday from user-children-iOS, one row at a time.
 */
package com.calvalio.momsphere

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_suggested_user_profile.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Everything is wired up in onCreate; the class keeps only the database references, the interest
 * and child lists rebuilt by the listeners, and the id and name taken from the intent.
 */
class SuggestedUserProfileActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    /**
     * Profiles are keyed by user id under this node, and both childMetaData and requestMetaData
     * live inside each profile.
     */
    val myRef = database.getReference("user-iOS")
    /**
     * Per-child records, keyed by the keys listed under a profile's childMetaData, are read by the
     * adapter's rows.
     */
    val myRefChild = database.getReference("user-children-iOS")
    /**
     * Each friend request is pushed here under a generated key, which is then mirrored into both
     * users' requestMetaData.
     */
    val myRefRequest = database.getReference("user-request-iOS")
    /**
     * Holds the interest names of the latest profile snapshot; it is cleared before each refill,
     * so chips never accumulate across updates.
     */
    val mylist = ArrayList<String>()
    /**
     * Rebuilt as a new ArrayList on every childMetaData change, then handed to a fresh adapter.
     */
    private var list: MutableList<ChildListItem>? = null
    var childListAdaptor: ChildListAdaptor? = null
    var id: String? = null
    var name: String? = null
    // The listeners on my requests, one for each request key of the viewed user.
    private val liveRequests = ArrayList<LiveListener>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_user_profile)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        auth = Firebase.auth

        // A missing extra leaves id null, and every id.toString() below then turns it into the
        // path segment "null".
        id = intent.getStringExtra("id")
        name = intent.getStringExtra("name")
        title = name
        Log.i("test id", id.toString())

        val layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.layoutManager = layoutManager

        // This listener runs again on every change to the profile, so each field is rewritten from
        // the latest snapshot. A null field leaves the view's previous text in place.
        myRef.child(id.toString()).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                txt_name.text =
                    dataSnapshot.child("name").getValue(String::class.java).toString()

                txt_user_name.text =
                    dataSnapshot.child("username").getValue(String::class.java).toString()

                // A null about_me leaves the text untouched, while an empty one shows "-".
                if (dataSnapshot.child("about_me").getValue(String::class.java) != null
                ) {
                    if (dataSnapshot.child("about_me")
                            .getValue(String::class.java)!!.length == 0
                    ) {
                        txt_about.text = "-"

                    } else
                        txt_about.text = dataSnapshot.child("about_me")
                            .getValue(String::class.java).toString()

                }

                if (dataSnapshot.child("lives_in").getValue(String::class.java) != null
                ) {
                    if (dataSnapshot.child("lives_in")
                            .getValue(String::class.java)!!.length == 0
                    ) {
                        txt_lives_in.text = "-"

                    } else
                        txt_lives_in.text = dataSnapshot.child("lives_in")
                            .getValue(String::class.java).toString()

                }

                // The photo is loaded only for a non-empty URL, resized to 142 by 142 and shown
                // with the avatar until it arrives; otherwise the layout's own image stays.
                if (dataSnapshot.child("profile_pic")
                        .getValue(String::class.java) != null && dataSnapshot.child("profile_pic")
                        .getValue(String::class.java).toString().length != 0
                ) {
                    Picasso.get().load(
                        dataSnapshot.child("profile_pic").getValue(String::class.java).toString()
                    ).resize(142, 142).placeholder(R.drawable.avatar).into(
                        profile_image
                    )
                }

                // Interests are stored as one string shaped like an array, and "[]" counts as
                // none. Because that case is skipped, the old chips stay on screen when the list
                // becomes empty.
                if (dataSnapshot.child("interests")
                        .getValue(String::class.java) != null && dataSnapshot.child("interests")
                        .getValue(String::class.java).toString().length != 0 && dataSnapshot.child(
                        "interests"
                    ).getValue(String::class.java) != "[]"
                ) {
                    flexLayout.removeAllViews()
                    mylist.clear()
                    // Brackets and double quotes are stripped, then the string is split on commas
                    // and each piece is trimmed. For example, ["Yoga", "Books"] gives Yoga and
                    // Books.
                    val array = dataSnapshot.child("interests").getValue(String::class.java)!!.replace("[", "").replace("]", "").replace("\"", "").split(",").map { it.trim() }
                    for (item in array) {
                        mylist.add(item)
                    }


                    for (interest in mylist) {
                        // Each interest gets its own TextView inflated from cat_list_item. The
                        // throwaway LinearLayout supplies layout params without attaching the
                        // view, since addView below attaches it.
                        val tv = LayoutInflater.from(this@SuggestedUserProfileActivity)
                            .inflate(R.layout.cat_list_item,
                                LinearLayout(this@SuggestedUserProfileActivity),false
                            ) as TextView
                        tv.text = interest

                        flexLayout.addView(tv)
                    }
                }

                // show_bday is read as a Long, and the age is computed only when it equals 0. Any
                // other stored value shows "-", and a missing value leaves the age text as it was.
                if (dataSnapshot.child("show_bday")
                        .getValue(Long::class.java) != null && dataSnapshot.child("show_bday")
                        .getValue(Long::class.java).toString().length != 0
                ) {
                    if (dataSnapshot.child("show_bday").getValue(Long::class.java)
                            .toString() == "0"
                    ) {
                        // An absent birthday, an empty one, or the literal hint DD/MM/YYYY leaves
                        // the age text untouched.
                        if (dataSnapshot.child("birthday").getValue(String::class.java) != null
                            && dataSnapshot.child("birthday")
                                .getValue(String::class.java)!!.isNotEmpty() && dataSnapshot.child(
                                "birthday"
                            )
                                .getValue(String::class.java) != "DD/MM/YYYY"
                        ) {

                            var date: Date? = null
                            // The pattern expects day/month/year. Text it cannot read throws
                            // ParseException, which is only logged, leaving date null.
                            val dateformat = SimpleDateFormat("dd/MM/yyyy")
                            try {
                                date = dateformat.parse(
                                    dataSnapshot.child("birthday")
                                        .getValue(String::class.java)
                                )

                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            // A birthday that does not parse shows no age, as when none is stored.
                            if (date == null) return
                            val birthCalendar: Calendar = Calendar.getInstance()
                            val todayCalendar: Calendar = Calendar.getInstance()
                            birthCalendar.time = date
                            val dayMonthBirth: Int = birthCalendar.get(Calendar.DAY_OF_MONTH)
                            val monthBirth: Int = birthCalendar.get(Calendar.MONTH)
                            val yearBirth: Int = birthCalendar.get(Calendar.YEAR)
                            val day: Int = todayCalendar.get(Calendar.DAY_OF_MONTH)
                            val month: Int = todayCalendar.get(Calendar.MONTH)
                            // This is a plain year, month and day difference using Calendar's
                            // zero-based months. For a birth on 15/08/2020 and a today of
                            // 10/03/2024: years starts at 4, then month 2 < 7 gives years 3 and
                            // months 7, then day 10 < 15 gives months 6 and days 26, which shows
                            // "3 years".
                            var years = todayCalendar.get(Calendar.YEAR) - yearBirth
                            var months: Int
                            var days: Int
                            // When this year's month comes before the birth month, a year is
                            // borrowed and twelve months are added. For birth month 7 and today's
                            // month 2, months becomes 12 + (2 - 7) = 5.
                            months = if (month >= monthBirth) {
                                month - monthBirth
                            } else {
                                years--
                                12 + (month - monthBirth)
                            }
                            days = if (day >= dayMonthBirth) {
                                day - dayMonthBirth
                            } else {
                                // borrow a month; at month zero borrow a year instead
                                if (months == 0) {
                                    months = 11
                                    years--
                                } else {
                                    months--
                                }
                                // A borrowed month always counts as 31 days, whatever the month's
                                // real length. For a birth day of 20 and a today of 5, days
                                // becomes 31 + (5 - 20) = 16.
                                31 + (day - dayMonthBirth)
                            }

                            // Only the largest non-zero unit is shown: days under a month, months
                            // under a year, otherwise whole years. A negative years value, for
                            // example from a birthday in the future, shows "-".
                            if (days >= 0) {
                                if (months >= 0) {
                                    if (years >= 0) {
                                        if (years == 0 && months == 0) {
                                            txt_age.text = days.toString() + " days"
                                        } else if (years == 0 && months > 0) {
                                            txt_age.text = months.toString() + " months"
                                        } else if (years > 0) {
                                            txt_age.text = years.toString() + " years"
                                        }
                                    } else {
                                        txt_age.text = "-"
                                    }
                                } else {
                                    txt_age.text = "-"

                                }
                            } else {
                                txt_age.text = "-"

                            }

                        }

                    } else {
                        txt_age.text = "-"
                    }
                }


            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })

        // Only the keys under childMetaData are used here; their values are ignored. Each key
        // becomes a ChildListItem, and its row looks up the details itself under
        // user-children-iOS.
        myRef.child(id.toString()).child("childMetaData")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        txt_empty_child.visibility = View.GONE
                        recycler_view.visibility = View.VISIBLE

                        // A new list and a new adapter are built on every change, so the
                        // RecyclerView is fully rebound. The old adapter's rows are recycled,
                        // which is where onViewRecycled releases their listeners.
                        list = ArrayList()
                        for (i in dataSnapshot.children) {
                            val key = i.key.toString()
                            val item = ChildListItem()
                            item.key_id = key
                            list!!.add(
                                item
                            )

                        }
                        childListAdaptor =
                            list?.let {
                                ChildListAdaptor(
                                    this@SuggestedUserProfileActivity,
                                    it
                                )
                            }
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

        btn_add_friend.setOnClickListener {
            // push() creates a unique key on the client, so that key can be used in the record and
            // in both metadata writes before anything reaches the server.
            val keyRequest = myRefRequest.push()

            val map: MutableMap<String, Any?> = LinkedHashMap()
            map["id"] = keyRequest.key
            // currentUser!! throws if nobody is signed in when the button is tapped.
            map["fromID"] = auth.currentUser!!.uid.toString()
            map["toID"] = id.toString()
            // Every new request starts as Pending, and both timestamps are set to the tap time in
            // epoch milliseconds.
            map["status"] = "Pending"
            map["created_at"] = System.currentTimeMillis()
            map["updated_at"] = System.currentTimeMillis()

            keyRequest.setValue(map)

            val myRequestsRef = myRef.child(auth.currentUser!!.uid).child(
                "requestMetaData"
            )

            // The same key is stored with the value "1" under the sender's and the receiver's
            // requestMetaData. The write to the viewed user's node fires the listener below, which
            // is how the button swap happens.
            myRequestsRef.child(keyRequest.key!!).setValue("1")

            val theirRequestsRef = myRef.child(id.toString()).child(
                "requestMetaData"
            )

            theirRequestsRef.child(keyRequest.key!!).setValue("1")

        }

        // This runs on each change to the viewed user's requestMetaData. For each of their request
        // keys, it listens to the signed-in user's requestMetaData, looking for a key both users
        // share.
        myRef.child(id.toString()).child("requestMetaData")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The listeners of the previous call go first, so they don't pile up.
                    liveRequests.onEach { it.release() }.clear()
                    if (dataSnapshot.exists()) {
                        for (i in dataSnapshot.children) {
                            // A new listener on the current user's requests is added for every
                            // request key of the viewed user, in place of the earlier ones each
                            // time that node changes.
                            LiveListener().also { liveRequests.add(it) }.attach(myRef.child(auth.currentUser!!.uid.toString()).child("requestMetaData"),
                                object : ValueEventListener {
                                    // The loop variable i is captured, so each inner listener
                                    // checks one key of the viewed user against every key of the
                                    // signed-in user.
                                    override fun onDataChange(requestsSnapshot: DataSnapshot) {
                                        if (requestsSnapshot.exists()) {
                                            for (i2 in requestsSnapshot.children) {
                                                // A shared key means a request between the two users
                                                // exists, since the add-friend handler writes the
                                                // same key to both nodes. The buttons are only ever
                                                // switched this way, never back.
                                                if (i.key.toString() == i2.key.toString()) {
                                                    btn_add_friend.visibility = View.GONE
                                                    btn_add_request.visibility = View.VISIBLE
                                                }
                                            }
                                        }

                                    }

                                    override fun onCancelled(error: DatabaseError) {
                                        Log.e("Error", "Failed to read user", error.toException())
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


    /**
     * The adapter shows one row per child key. Each row reads its own record from
     * user-children-iOS, so the list itself carries nothing but keys.
     */
    inner class ChildListAdaptor(
        private val mContext: Context,
        private var feedItemList: List<ChildListItem>
    ) :
        RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
        /**
         * Holds the most recently inflated row view, overwritten on each onCreateViewHolder.
         */
        var view: View? = null
        /**
         * This is one field for the whole adapter, not one per row. A label uses whatever value
         * the most recent gender read left here, including one from another row when a child's
         * gender is neither Male nor Female.
         */
        var gen_str: String? = null
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): CustomViewHolder {
            // Inflating with a null parent means the row root's layout params from XML are not
            // applied.
            view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.my_child_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(
            customViewHolder: CustomViewHolder,
            i: Int
        ) {
            // The item is read by position at bind time. The key it carries picks the
            // user-children-iOS record that the row's listener watches.
            val feedItem = feedItemList[i]
            // Every bind attaches a lasting listener on this child in place of the holder's earlier
            // one, so a recycled holder shows only the child it is bound to.
            customViewHolder.live.attach(myRefChild.child(feedItem.key_id.toString()),
                object : ValueEventListener {
                    // This runs on every change to the child's record, not just once per bind. The
                    // image, age and label are set from the latest snapshot.
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.child("gender")
                                .getValue(String::class.java) == "Male"
                        ) {
                            customViewHolder.img_child.setImageDrawable(
                                resources.getDrawable(
                                    R.drawable.ic_baby_boy
                                )
                            )
                            gen_str = "Boy"
                        } else if (dataSnapshot.child("gender")
                                .getValue(String::class.java) == "Female"
                        ) {
                            customViewHolder.img_child.setImageDrawable(
                                resources.getDrawable(
                                    R.drawable.ic_baby_girl
                                )
                            )
                            gen_str = "Girl"
                        }
                        // The name view is hidden on every update, so rows show only the image and
                        // the age.
                        customViewHolder.txt_name.visibility = View.GONE
                        // The age is computed only for a stored bday that is neither empty nor the
                        // DD/MM/YYYY hint. Otherwise the age text keeps whatever a recycled holder
                        // last showed.
                        if (dataSnapshot.child("bday")
                                .getValue(String::class.java) != null && dataSnapshot.child("bday")
                                .getValue(String::class.java).toString().length != 0 && dataSnapshot.child(
                                "bday"
                            )
                                .getValue(String::class.java).toString() != "DD/MM/YYYY"
                        ) {

                            var date: Date? = null
                            val dateformat = SimpleDateFormat("dd/MM/yyyy")
                            try {
                                date = dateformat.parse(
                                    dataSnapshot.child("bday")
                                        .getValue(String::class.java)
                                )

                            } catch (e: ParseException) {
                                e.printStackTrace()
                            }
                            // A birthday that does not parse shows no age, as when none is stored.
                            if (date == null) return
                            val birthCalendar: Calendar = Calendar.getInstance()
                            val todayCalendar: Calendar = Calendar.getInstance()
                            birthCalendar.time = date
                            val dayMonthBirth: Int = birthCalendar.get(Calendar.DAY_OF_MONTH)
                            val monthBirth: Int = birthCalendar.get(Calendar.MONTH)
                            val yearBirth: Int = birthCalendar.get(Calendar.YEAR)
                            val day: Int = todayCalendar.get(Calendar.DAY_OF_MONTH)
                            val month: Int = todayCalendar.get(Calendar.MONTH)
                            // This uses the same year, month and day difference as the profile
                            // age, with a borrowed month counted as 31 days. For a birth on
                            // 20/01/2024 and a today of 05/03/2024: months is 2, then day 5 < 20
                            // gives months 1 and days 16, which shows "1m" plus the gender label.
                            var years = todayCalendar.get(Calendar.YEAR) - yearBirth
                            var months: Int
                            var days: Int
                            months = if (month >= monthBirth) {
                                month - monthBirth
                            } else {
                                years--
                                12 + (month - monthBirth)
                            }
                            days = if (day >= dayMonthBirth) {
                                day - dayMonthBirth
                            } else {
                                // borrow a month; at month zero borrow a year instead
                                if (months == 0) {
                                    months = 11
                                    years--
                                } else {
                                    months--
                                }
                                31 + (day - dayMonthBirth)
                            }

                            if (days >= 0) {
                                if (months >= 0) {
                                    if (years >= 0) {
                                        // The compact form keeps only the largest non-zero unit,
                                        // with a d, m or y suffix followed by gen_str. A negative
                                        // unit falls to the "-" branches.
                                        when {
                                            years == 0 && months == 0 -> {
                                                customViewHolder.txt_age.text =
                                                    "${days}d $gen_str"
                                            }
                                            years == 0 && months > 0 -> {
                                                customViewHolder.txt_age.text =
                                                    "${months}m $gen_str"
                                            }
                                            years > 0 -> {
                                                customViewHolder.txt_age.text =
                                                    "${years}y $gen_str"
                                            }
                                        }
                                    } else {
                                        customViewHolder.txt_age.setText("-")

                                    }
                                } else {
                                    customViewHolder.txt_age.setText("-")

                                }
                            } else {
                                customViewHolder.txt_age.setText("-")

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

        // A row put aside, or left by an adapter that a new child list replaced, stops listening.
        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
        }

        /**
         * This defers to the default, so every row uses the same view type.
         */
        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * Replaces the list with a copy of the given items and redraws every row. The copy is an
         * ArrayList, which keeps the cast in removeAt valid.
         */
        fun setFilter(countryModels: List<ChildListItem>) {
            feedItemList = ArrayList()
            (feedItemList as ArrayList<ChildListItem>).addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            /**
             * The views are looked up once per holder and reused across binds, so every bind must
             * overwrite any text or image it cares about.
             */
            var img_child = view.findViewById<View>(R.id.img_child) as ImageView
            var txt_age = view.findViewById<View>(R.id.txt_age) as TextView
            var txt_name = view.findViewById<View>(R.id.txt_name) as TextView
            // The child this row is bound to; a rebind replaces it.
            val live = LiveListener()

        }

        /**
         * The cast holds because the activity and setFilter both pass an ArrayList. Only the
         * removed row is animated out, and positions after it shift down by one.
         */
        fun removeAt(adapterPosition: Int) {
            (feedItemList as ArrayList<ChildListItem>).removeAt(
                adapterPosition
            )
            notifyItemRemoved(adapterPosition)
        }


    }
}
