/*
 * Shows other app users as a list of rows, each of which becomes a pending friend request card
 * when that user has sent the signed-in user a request. onCreate fills the list from every key
 * under user-iOS through a lasting listener. The city filter, the radius filter built on GeoFire
 * and the two remove buttons each swap that source, writing feedsList and a new
 * FriendsListAdaptor. Each row binding looks up the request, the sender's profile and the sender's
 * children, and the nested ChildListAdaptor turns each child's birthday into an age. The toolbar
 * search view narrows the current adapter by the names that bound rows have written back into
 * feedsList items.
 */
package com.calvalio.momsphere

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.GeoQuery
import com.firebase.geofire.GeoQueryDataEventListener
import com.firebase.geofire.GeoQueryEventListener
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.ui.FrinedsListItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SearchRequestedActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    lateinit var recyclerView: RecyclerView
    /**
     * Replaced by a new instance each time a source rebuilds the list; the search box filters
     * whichever instance is current.
     */
    var friendsListAdaptor: FriendsListAdaptor? = null
    /**
     * The full list for the current source. Search filters a copy without changing it, and row
     * bindings set names on these same item objects.
     */
    var feedsList: MutableList<FrinedsListItem>? = null
    private var searchView: androidx.appcompat.widget.SearchView? = null
    private var feedsListCount: List<FrinedsListItem>? = null
    private var queryTextListener: androidx.appcompat.widget.SearchView.OnQueryTextListener? = null
    val database = Firebase.database
    /**
     * Four nodes are read: user records keyed by user id, GeoFire locations, children keyed by
     * child id, and requests carrying fromID and toID.
     */
    val myRef = database.getReference("user-iOS")
    val myRefLocation = database.getReference("user-iOS-location")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefRequest = database.getReference("user-request-iOS")
    /**
     * Scratch list for one user's interests. It is cleared and refilled inside each user-record
     * callback, so it holds only the most recently refreshed row's interests.
     */
    val mylist = java.util.ArrayList<String>()
    /**
     * Reads and queries the locations stored under user-iOS-location.
     */
    var geoFire = GeoFire(myRefLocation)
    /**
     * Slider value in miles. It stays 0.0 until the slider reports a change, which makes the
     * radius query 0 km.
     */
    var miles:Double =0.0
    /** The list's one lasting listener: a filter or leaving the screen removes it. */
    val live = LiveListener()
    /** The nearby filter's query, stopped when another list replaces its results and at destroy. */
    var nearby: GeoQuery? = null
    /** The signed-in user's stored location, the centre of the nearby filter. */
    var myLocation: GeoLocation? = null
    /**
     * Wires the list, the filter panel and its buttons. The list starts with every other user, and
     * its source changes only through the filter buttons.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_requested)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
        auth = Firebase.auth
        setTitle("Search")

        recyclerView = findViewById(R.id.recycler_view)
        // A grid of one column lays the rows out as a single vertical list.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this@SearchRequestedActivity, 1)
        recyclerView.setLayoutManager(mLayoutManager)
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, HelperUtils.dpToPx(0), true))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        val textView: AutoCompleteTextView = findViewById(R.id.edt_language)
        val language = resources.getStringArray(R.array.Languages)
        // Suggestions for the language field come from the Languages string array.
        val arrayAdapter: ArrayAdapter<String> = ArrayAdapter<String>(this@SearchRequestedActivity, android.R.layout.simple_list_item_1, language)
        textView.setAdapter(arrayAdapter)
        // Until a filter replaces it, every change under user-iOS rebuilds the full list and replaces
        // the adapter.
        live.attach(myRef, object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A new list on every change, so users removed from the node drop out instead of
                // piling up. Items carry only a key here; rows fill in the rest when bound.
                feedsList = ArrayList()
                for (dataSnapshot in dataSnapshot.children) {
                    // get user id
                    val user_id = dataSnapshot.key
                    // Leaves out the signed-in user. currentUser!! means this screen expects a
                    // signed-in user.
                    if (!user_id.equals(auth!!.currentUser!!.uid, ignoreCase = false)) {
                        val feeds = FrinedsListItem()
                        feeds.setKey_id(user_id)
                        feedsList!!.add(feeds)
                    }
                }
                friendsListAdaptor = FriendsListAdaptor(this@SearchRequestedActivity, feedsList!!)
                recyclerView!!.setAdapter(friendsListAdaptor)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Failed to read value
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })
        // GeoFire stores the user's location as l = [latitude, longitude].
        myRefLocation.child(auth.currentUser!!.uid).child("l").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(l: DataSnapshot) {
                // Until this read succeeds, myLocation stays null and the radius filter does
                // nothing. Values are read as Number because the database may return a whole
                // coordinate as Long and others as Double; index 0 is latitude and 1 is longitude.
                if (l.exists()) myLocation = GeoLocation((l.child("0").value as Number).toDouble(), (l.child("1").value as Number).toDouble())
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })
        val slider = findViewById<Slider>(R.id.vpIntroSlider)
        slider.addOnSliderTouchListener(object :Slider.OnSliderTouchListener{
            override fun onStartTrackingTouch(slider: Slider) {
            }
            override fun onStopTrackingTouch(slider: Slider) {
            }
        })


        slider.addOnChangeListener(object :Slider.OnChangeListener{
            // Runs for every value change, from touch or code alike, keeping the label and miles
            // in step; a value of 12.0 shows "12 miles".
            override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
                val textView: TextView = findViewById(R.id.txt_miles)
                textView.setText(slider.value.toInt().toString()+" miles")
                miles=slider.value.toDouble()
            }


        })
        // The two tabs only switch which filter panel and underline are visible; no query runs
        // until an add-filter button is tapped.
        findViewById<LinearLayout>(R.id.line_click_nearby).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.line_city).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.line_nearby).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.view_city).setVisibility(View.GONE)
                findViewById<View>(R.id.view_miles).setVisibility(View.VISIBLE)

            }
        })
        findViewById<LinearLayout>(R.id.line_click_city).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.line_city).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.line_nearby).setVisibility(View.GONE)
                findViewById<View>(R.id.view_city).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.view_miles).setVisibility(View.GONE)

            }
        })

        findViewById<MaterialButton>(R.id.btn_add_filter).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.line_filter).setVisibility(View.GONE)

                // equalTo matches lives_in exactly as stored, so case and extra spaces in the
                // typed text change the result. The text is read at tap time.
                val cityQuery: com.google.firebase.database.Query = database.getReference().child("user-iOS").orderByChild("lives_in").equalTo(findViewById<AutoCompleteTextView>(R.id.edt_livesin).getText().toString())
                // A one-time read: city results do not update if users change later.
                cityQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // With no match, nothing is released and the previous list stays on screen
                        // with its listener still attached.
                        if(dataSnapshot.exists()){
                            // The full-list listener is released and any geo query stopped before
                            // the list is rebuilt, so their later callbacks do not write into the
                            // city list.
                            live.release()
                            nearby?.removeAllListeners()
                            feedsList = ArrayList()
                            for (dataSnapshot in dataSnapshot.children) {
                                // get user id
                                val user_id = dataSnapshot.key
                                if (!user_id.equals(auth!!.currentUser!!.uid, ignoreCase = false)) {
                                    val feeds = FrinedsListItem()
                                    feeds.setKey_id(user_id)
                                    feedsList!!.add(feeds)
                                }
                            }
                            friendsListAdaptor = FriendsListAdaptor(this@SearchRequestedActivity, feedsList!!)
                            recyclerView!!.setAdapter(friendsListAdaptor)
                        }
                    }
                    override fun onCancelled(databaseError: DatabaseError) {}
                }) }})

        findViewById<MaterialButton>(R.id.btn_remove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.line_filter).setVisibility(View.GONE)

                // This listener stays attached after the tap. Later changes under user-iOS rebuild
                // the unfiltered list, until a filter replaces this listener.
                nearby?.removeAllListeners()
                live.attach(myRef, object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        feedsList = ArrayList()
                        for (dataSnapshot in dataSnapshot.children) {
                            // get user id
                            val user_id = dataSnapshot.key
                            if (!user_id.equals(auth!!.currentUser!!.uid, ignoreCase = false)) {
                                val feeds = FrinedsListItem()
                                feeds.setKey_id(user_id)
                                feedsList!!.add(feeds)
                            }
                        }
                        friendsListAdaptor = FriendsListAdaptor(this@SearchRequestedActivity, feedsList!!)
                        recyclerView!!.setAdapter(friendsListAdaptor)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // Failed to read value
                        Log.e("Error", "Failed to read user", databaseError.toException())
                    }
                })



            }
        })


        findViewById<MaterialButton>(R.id.btn_add_filter_mile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.line_filter).setVisibility(View.GONE)
                // The radius is the slider's last value, miles turned into GeoFire's km (1 mile is 1.609344 km).
                // The center is the signed-in user's stored location.
                val geoQuery = geoFire.queryAtLocation(myLocation ?: return, miles * 1.609344)
                // The old sources stop before the new query is kept in nearby, so onDestroy and
                // the other buttons can stop it later.
                live.release()
                nearby?.removeAllListeners()
                nearby = geoQuery
                // This listener only logs key events; the list is built by the data listener
                // below.
                geoQuery.addGeoQueryEventListener(object : GeoQueryEventListener {
                    override fun onKeyEntered(key: String, location: GeoLocation) {
                        println(java.lang.String.format("Key %s entered the search area at [%f,%f]", key, location.latitude, location.longitude))
                        Log.e("TAG", key+location.latitude+location.longitude)

                    }

                    override fun onKeyExited(key: String?) {
                        println(java.lang.String.format("Key %s is no longer in the search area", key))
                    }

                    override fun onKeyMoved(key: String, location: GeoLocation) {
                        println(java.lang.String.format("Key %s moved within the search area to [%f,%f]", key, location.latitude, location.longitude));
                        Log.e("TAG", key+location.latitude+location.longitude)

                    }

                    override fun onGeoQueryReady() {
                        println("All initial data has been loaded and events have been fired!");
                    }

                    override fun onGeoQueryError(error: DatabaseError) {
                        System.err.println("There was an error with this query: " + error);
                    }
                })
                // Every user that enters the area joins one list.
                feedsList = ArrayList()
                geoQuery.addGeoQueryDataEventListener(object : GeoQueryDataEventListener{
                    // The snapshot's key is the user id under user-iOS-location. Each entering
                    // user other than the signed-in one is appended and a new adapter is set, so
                    // ten entering users replace the adapter ten times.
                    override fun onDataEntered(dataSnapshot: DataSnapshot, location: GeoLocation) {

                        if(dataSnapshot.exists()){
                            val user_id = dataSnapshot.key
                            if (!user_id.equals(auth!!.currentUser!!.uid, ignoreCase = false)) {
                                val feeds = FrinedsListItem()
                                feeds.setKey_id(user_id)
                                feedsList!!.add(feeds)
                            }
                            friendsListAdaptor = FriendsListAdaptor(this@SearchRequestedActivity, feedsList!!)
                            recyclerView!!.setAdapter(friendsListAdaptor)
                        }



                    }

                    override fun onDataExited(dataSnapshot: DataSnapshot) {

                    }

                    override fun onDataMoved(dataSnapshot: DataSnapshot, location: GeoLocation) {

                    }

                    override fun onDataChanged(dataSnapshot: DataSnapshot, location: GeoLocation) {

                    }

                    override fun onGeoQueryReady() {

                    }

                    override fun onGeoQueryError(error: DatabaseError) {

                    }

                })
            }
        })
        findViewById<MaterialButton>(R.id.btn_remove_mile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<LinearLayout>(R.id.line_filter).setVisibility(View.GONE)

                // Same switch back as btn_remove: stop the geo query, then listen to the full user
                // node again.
                nearby?.removeAllListeners()
                live.attach(myRef, object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        feedsList = ArrayList()
                        for (dataSnapshot in dataSnapshot.children) {
                            // get user id
                            val user_id = dataSnapshot.key
                            if (!user_id.equals(auth!!.currentUser!!.uid, ignoreCase = false)) {
                                val feeds = FrinedsListItem()
                                feeds.setKey_id(user_id)
                                feedsList!!.add(feeds)
                            }
                        }
                        friendsListAdaptor = FriendsListAdaptor(this@SearchRequestedActivity, feedsList!!)
                        recyclerView!!.setAdapter(friendsListAdaptor)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // Failed to read value
                        Log.e("Error", "Failed to read user", databaseError.toException())
                    }
                })
            }
        })
    }
    override fun onDestroy() {
        // Releases the screen-level listener and removes the geo query's listeners when the screen
        // goes away.
        live.release()
        nearby?.removeAllListeners()
        super.onDestroy()
    }
    /**
     * An inner class, so bindings can reach the activity's database references, auth and mylist.
     * Each row is keyed by a user id and shows that user's request card only if they sent the
     * signed-in user a request.
     */
    inner class FriendsListAdaptor(
        private val mContext: Context,
        private var feedItemList: List<FrinedsListItem>
    ) : RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder>() {
        /**
         * Holds the most recently inflated row. Its context is used for inflating interest chips
         * and for starting the profile screen.
         */
        var view: View? = null
        /**
         * Shared by every row: each children callback overwrites them and then hands the new list
         * to its own row's recycler.
         */
        var list: MutableList<ChildListItem>? = null
        var childListAdaptor: ChildListAdaptor? = null
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            // Inflated with no parent, so the layout root's size attributes are not resolved
            // against a parent here.
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.request_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem = feedItemList[i]
            // The row's key is a user id: its request is the one that user sent me. The listener
            // stays attached, so accept, reject or remote changes re-run this block for the row.
            customViewHolder.live.attach(myRefRequest.orderByChild("fromID").equalTo(feedItem!!.getKey_id().toString()), object : ValueEventListener {
                override fun onDataChange(requests: DataSnapshot) {
                    // Of the requests this row's user sent, the first one addressed to the
                    // signed-in user is used. When none is, requests.child("none") is read; unless
                    // a request key is literally none, it does not exist, and the row is hidden
                    // below.
                    val dataSnapshot = requests.children.firstOrNull { it.child("toID").getValue(String::class.java) == auth.currentUser!!.uid } ?: requests.child("none")

                    if (dataSnapshot.exists()) {

                        if(auth!!.currentUser!!.uid.equals(dataSnapshot.child("fromID").getValue(String::class.java)!!)){

                            customViewHolder.line_suggest.setVisibility(View.GONE)
                        }else{
                            customViewHolder.line_suggest.setVisibility(View.VISIBLE)

                            // Listens to the sender's childMetaData. Each change lists its child
                            // keys and gives this row's nested recycler a new ChildListAdaptor.
                            customViewHolder.liveChildren.attach(myRef.child(dataSnapshot.child("fromID").getValue(String::class.java)!!).child("childMetaData"),
                                object : ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                                        list = java.util.ArrayList()
                                        for (dataSnapshot in dataSnapshot.children) {
                                            val key_id = dataSnapshot.key
                                            val listItem =
                                                ChildListItem()
                                            listItem.key_id = key_id
                                            list!!.add(listItem)
                                        }
                                        childListAdaptor =
                                            ChildListAdaptor(mContext, list!!)
                                        customViewHolder.recycler_view!!.setAdapter(childListAdaptor)
                                    }

                                    override fun onCancelled(databaseError: DatabaseError) {
                                        // Failed to read value
                                        Log.e("Error", "Failed to read user", databaseError.toException())
                                    }
                                })



                                    // Listens to the sender's user record and refreshes the card's
                                    // name, location, photo and interests on each change. The name
                                    // written into feedItem is what the toolbar search matches on.
                                    customViewHolder.liveUser.attach(myRef.child(dataSnapshot.child("fromID").getValue(String::class.java)!!), object : ValueEventListener {
                                        override fun onDataChange(userSnapshot: DataSnapshot) {

                                            customViewHolder.txt_name.setText(
                                                userSnapshot.child("username").getValue(
                                                    String::class.java
                                                )!!
                                            )
                                            customViewHolder.txt_location.setText(
                                                userSnapshot.child("lives_in").getValue(
                                                    String::class.java
                                                )!!)
                                            // the name is read from the sender's record
                                            feedItem!!.setName(
                                                userSnapshot.child("username").getValue(
                                                    String::class.java
                                                )
                                            )

                                            // Loads the photo only when profile_pic is a non-empty
                                            // string, resized to 142 by 142 with the avatar
                                            // drawable shown while loading; otherwise the image
                                            // view is left as it is.
                                            if(!userSnapshot.child("profile_pic").getValue(String::class.java ).isNullOrEmpty()){
                                                Picasso.get()
                                                    .load(userSnapshot.child("profile_pic").getValue(String::class.java).toString())
                                                    .resize(142, 142)
                                                    .placeholder(R.drawable.avatar)
                                                    .into(customViewHolder.profile_image)
                                            }
                                            // interests is one string in list form. For example,
                                            // "[Yoga, Books]" loses its brackets, is split on
                                            // commas and trimmed to Yoga and Books, and each
                                            // becomes a chip.
                                            if(userSnapshot.child("interests").getValue(String::class.java )!=null){
                                                // The old chips and the shared list are cleared
                                                // first, so each change replaces the interests
                                                // instead of appending to them.
                                                customViewHolder.flexLayout.removeAllViews()
                                                mylist.clear()
                                                val trimmed = userSnapshot.child("interests").getValue(String::class.java )!!.replace("[", "").replace("]", "")
                                                val listItems = trimmed.split(",")
                                                val trimmedItems: MutableList<String> = ArrayList()
                                                for (s in listItems) {
                                                    trimmedItems.add(s.trim())}
                                                for (interest in trimmedItems) {

                                                    mylist.add(interest)
                                                }
                                                if (mylist != null) {

                                                    for (results in mylist) {
                                                        if (results != null) {
                                                            val inflater =
                                                                LayoutInflater.from(view!!.context)

                                                            // A throwaway LinearLayout parent lets the chip's
                                                            // layout parameters be read without attaching it;
                                                            // the flexbox adds it next.
                                                            val textView =
                                                                inflater.inflate(R.layout.cat_list_item, LinearLayout(view!!.context), false) as TextView?

                                                            textView!!.setText(results.toString())
                                                            customViewHolder.flexLayout.addView(textView)

                                                        }

                                                    }
                                                }

                                            }

                                        }

                                        override fun onCancelled(databaseError: DatabaseError) {
                                            // Failed to read value
                                            Log.e("Error", "Failed to read user", databaseError.toException())
                                        }
                                    })



                            // Accepting adds each user to the other's myFriendsMetaData with value
                            // "1". It then removes the request's key from both users'
                            // requestMetaData and deletes the request record. That deletion
                            // re-runs the request listener above, which finds no matching request
                            // and hides the row.
                            customViewHolder.img_add.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {

                                    myRef.child(auth.currentUser!!.uid).child("myFriendsMetaData").child(dataSnapshot.child("fromID").getValue(String::class.java)!!).setValue("1")

                                    myRef.child(dataSnapshot.child("fromID").getValue(String::class.java)!!).child("myFriendsMetaData").child(auth.currentUser!!.uid).setValue("1")

                                    myRef.child(auth.currentUser!!.uid).child("requestMetaData").child(dataSnapshot.key.toString()).removeValue()
                                    myRef.child(dataSnapshot.child("fromID").getValue(String::class.java)!!).child("requestMetaData").child(dataSnapshot.key.toString()).removeValue()
                                    myRefRequest.child(dataSnapshot.key.toString()).removeValue()


                                }
                            })
                            // Rejecting removes the same three request entries without adding a
                            // friendship, so the row hides the same way.
                            customViewHolder.img_reject.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {

                                    myRef.child(auth.currentUser!!.uid).child("requestMetaData").child(dataSnapshot.key.toString()).removeValue()
                                    myRef.child(dataSnapshot.child("fromID").getValue(String::class.java)!!).child("requestMetaData").child(dataSnapshot.key.toString()).removeValue()
                                    myRefRequest.child(dataSnapshot.key.toString()).removeValue()

                                }
                            })
                            }

                    }else{
                        // No request from this user to the signed-in user, so the row's card stays
                        // hidden.
                        customViewHolder.line_suggest.setVisibility(View.GONE)
                    }


                }

                override fun onCancelled(databaseError: DatabaseError) {
                    // Failed to read value
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })
            // Opens the suggested user's profile. The click listener is set again on every bind,
            // so it uses the current row's item.
            customViewHolder.line_suggest.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    val intent = Intent(this@FriendsListAdaptor.view!!.context, SuggestedUserProfileActivity::class.java)
                    // The user id is passed as "id", along with the name currently shown on
                    // the row.
                    intent.putExtra("id", feedItem!!.getKey_id())
                    intent.putExtra("name", customViewHolder.txt_name.getText())
                    this@FriendsListAdaptor.view!!.context.startActivity(intent)


                }
            })
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }
        /**
         * Copies the given items into a new list and redraws all rows. The activity's feedsList is
         * not changed, so a later query still filters the full list.
         */
        fun setFilter(countryModels: List<FrinedsListItem>) {
            feedItemList = java.util.ArrayList()
            (feedItemList as java.util.ArrayList<FrinedsListItem>).addAll(countryModels)
            notifyDataSetChanged()
        }
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var line_suggest: LinearLayout
            var profile_image: ImageView
            var img_add: ImageView
            var img_reject: ImageView
            var txt_name: TextView
            var txt_location: TextView
            var recycler_view: RecyclerView

            var flexLayout : FlexboxLayout
            // One lasting listener for each place the row listens to, replaced on each bind.
            val live = LiveListener()
            val liveChildren = LiveListener()
            val liveUser = LiveListener()

            init {
                line_suggest = view.findViewById<View>(R.id.line_suggest) as LinearLayout
                txt_location = view.findViewById<View>(R.id.txt_location) as TextView
                profile_image = view.findViewById<View>(R.id.img_profile_image) as ImageView
                img_add = view.findViewById<View>(R.id.img_add) as ImageView
                img_reject = view.findViewById<View>(R.id.img_reject) as ImageView
                txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                recycler_view = view.findViewById<View>(R.id.recycler_view) as RecyclerView
                flexLayout= view.findViewById<View>(R.id.flexLayout) as FlexboxLayout
                // Set once per holder, so every child adapter given to this recycler later scrolls
                // sideways.
                recycler_view!!.setLayoutManager(LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false))

            }
        }
        /**
         * Lists a user's children as icons with ages; each item's key_id is a child id under
         * user-children-iOS.
         */
        inner class ChildListAdaptor(private val mContext: Context, private var feedItemList : MutableList<ChildListItem>) : RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
            var view: View? = null

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggestions_child_item_view, null)
                return CustomViewHolder(view!!)    }

            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val feedItem = feedItemList[i]

                // Listens to that child's record, so gender and birthday are re-read on each
                // change.
                customViewHolder.live.attach(myRefChild.child(feedItem!!.key_id.toString()), object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        val gender =  dataSnapshot.child("gender").getValue(String::class.java )

                        // Gender must be exactly Male or Female, case included; any other value
                        // leaves whatever image the view already had.
                        if (gender.equals("Male", ignoreCase = false)) {

                            customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_boy))
                        }else {

                            if (  dataSnapshot.child("gender").getValue(String::class.java ).equals("Female", ignoreCase = false)) {


                                customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_girl))

                            }

                        }
                        // An age is shown only for a bday that is non-null, non-empty and not the
                        // literal DD/MM/YYYY text.
                        if(dataSnapshot.child("bday").getValue(String::class.java )!=null){
                            if(!dataSnapshot.child("bday").getValue(String::class.java ).toString().isEmpty()){
                                if(!dataSnapshot.child("bday").getValue(String::class.java ).toString().equals("DD/MM/YYYY")){
                                    var date: Date?=null
                                    // The pattern uses the default locale and SimpleDateFormat's
                                    // lenient parsing, so an out-of-range value such as day 32 of
                                    // month 1 rolls over to day 1 of month 2 instead of failing.
                                    val formatter = SimpleDateFormat("dd/MM/yyyy")
                                    try {
                                        date = formatter.parse(dataSnapshot.child("bday").getValue(String::class.java ))
                                    } catch (e: ParseException) {
                                        e.printStackTrace()
                                    }
                                    // A birthday that does not parse shows no age, as a missing one.
                                    if (date == null) return


                                    val birth = Calendar.getInstance()
                                    val now = Calendar.getInstance()
                                    birth.time = date
                                    val birthDay = birth[Calendar.DAY_OF_MONTH]
                                    val birthMonth = birth[Calendar.MONTH]
                                    val birthYear = birth[Calendar.YEAR]
                                    val currentDay = now[Calendar.DAY_OF_MONTH]
                                    val currentMonth = now[Calendar.MONTH]
                                    val currentYear = now[Calendar.YEAR]
                                    // Each field is subtracted and borrowed like written
                                    // subtraction: a month borrows 12 and a day borrows a fixed
                                    // 31, whatever the month's length. Birth month 8 day 15, now
                                    // month 3 day 10 two years on: ageYear 2, ageMonth -5 becomes
                                    // 7 with ageYear 1; then day 10 < 15 makes ageDay 26 and
                                    // ageMonth 6, shown as 1y.
                                    var ageYear = currentYear - birthYear
                                    var ageMonth = currentMonth - birthMonth
                                    var ageDay = currentDay - birthDay
                                    if (currentMonth <birthMonth) {
                                        ageMonth = currentMonth - birthMonth + 12
                                        ageYear--
                                    }
                                    if (currentDay <birthDay) {
                                        ageDay = currentDay - birthDay + 31
                                        // When the month difference is exactly 0, borrowing a day
                                        // costs a whole year: same month with an earlier day gives
                                        // 11 months and one year less.
                                        if (ageMonth == 0) {
                                            ageMonth = 11
                                            ageYear--
                                        } else {
                                            ageMonth--
                                        }
                                    }
                                    // A birthday after today leaves a negative field, and the age
                                    // shows "-".
                                    if(ageDay < 0 || ageMonth < 0 || ageYear < 0){
                                        customViewHolder.txt_age.setText("-")
                                    }else{
                                        // Under one year, the age shows in months. A birth on day
                                        // 20 two months ago, with today on day 10, gives ageMonth
                                        // 1 and shows 1m. From one year on, only whole years show.
                                        if(ageYear == 0){
                                            customViewHolder.txt_age.setText(ageMonth.toString()+"m")
                                        }else if(ageYear >0){
                                            customViewHolder.txt_age.setText(ageYear.toString()+"y")
                                        }
                                    }
                                }
                            }
                        }

                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // Failed to read value
                        Log.e("Error", "Failed to read user", databaseError.toException())
                    }
                })




            }

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }
            /**
             * Replaces the list with a copy of the given children and redraws every row.
             */
            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = java.util.ArrayList<ChildListItem>()

                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }

            /**
             * Removes one child row and animates only that removal; the position must lie inside
             * the list.
             */
            fun removeAt(adapterPosition: Int) {
                // Remove the item from the dataset.
                feedItemList.removeAt(adapterPosition)
                // Notify the adapter.
                notifyItemRemoved(adapterPosition)

            }

            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {

                var img_child: ImageView
                var txt_age: TextView
                val live = LiveListener()

                init {
                    img_child = view.findViewById<View>(R.id.img_child) as ImageView
                    txt_age = view.findViewById<View>(R.id.txt_age) as TextView
                }
            }
        }
    }
    /**
     * Sets up the toolbar search view, whose typing narrows the friends list by name.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.friend_search, menu)
        val menuItem = menu.findItem(R.id.action_settings)
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        if (menuItem != null) {
            // The search view is the action view of the action_settings item; without that item,
            // nothing below runs.
            searchView = menuItem.actionView as androidx.appcompat.widget.SearchView
        }
        if (searchView != null) {

            // Ties the view to this activity's searchable configuration, taken from the system
            // SearchManager.
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))

            // Recolors the query text and hint to black and swaps the close, go, voice and
            // magnifier icons; go, voice and magnifier all get ic_search.
            val searchPlate : androidx.appcompat.widget.SearchView.SearchAutoComplete = searchView!!.findViewById(R.id.search_src_text)
            searchPlate.setHintTextColor(Color.BLACK)
            searchPlate.setTextColor(Color.BLACK)
            val imageView = searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
            imageView.setImageResource(R.drawable.ic_close_cancel)
            val search_go_btn = searchView!!.findViewById<View>(R.id.search_go_btn) as ImageView
            search_go_btn.setImageResource(R.drawable.ic_search)
            val search_voice_btn = searchView!!.findViewById<View>(R.id.search_voice_btn) as ImageView
            search_voice_btn.setImageResource(R.drawable.ic_search)
            val search_mag_icon = searchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView
            search_mag_icon.setImageResource(R.drawable.ic_search)
            queryTextListener = object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                // Runs on every keystroke. An empty query matches every item, so clearing the box
                // shows the whole list again.
                override fun onQueryTextChange(newText: String): Boolean {

                    try {
                        // Items get a name only once their row has bound a request. An item
                        // without one matches only the empty query; before the list loads, the
                        // catch keeps the current list on screen.
                        val filteredModelList: List<FrinedsListItem> = filter(feedsList!!, newText)
                        friendsListAdaptor?.setFilter(filteredModelList)
                    } catch (e: Exception) {

                    }

                    if (newText != "") {

                    } else {

                    }
                    // Reports the change as handled only when the query is non-empty.
                    return newText != ""
                }

                // Returning true marks the submit as handled, so the view does not launch a search
                // intent.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return true
                }
            }
            searchView?.setOnQueryTextListener(queryTextListener)
        }


        // Return true to display menu
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.itemId == R.id.action_filter) {
            // isShown is true only when the panel and all its ancestors are visible, so the filter
            // action toggles the panel between shown and gone.
            if(findViewById<LinearLayout>(R.id.line_filter).isShown()){
                findViewById<LinearLayout>(R.id.line_filter).setVisibility(View.GONE)
            }else{
                findViewById<LinearLayout>(R.id.line_filter).setVisibility(View.VISIBLE)
            }

        }
        // Falls through to the default handling for every item, including the filter action.
        return super.onOptionsItemSelected(item)
    }
    /**
     * Keeps, in their original order, the items whose name contains the query, both sides
     * lowercased with the default locale. The query "an" matches the name Anna.
     */
    private fun filter(models: List<FrinedsListItem>, query: String): List<FrinedsListItem> {
        var query = query
        query = query.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<FrinedsListItem> = ArrayList()
        for (model in models) {
            // Users who sent no request keep no name.
            val text = model.getName().orEmpty().lowercase(Locale.getDefault())
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }}
