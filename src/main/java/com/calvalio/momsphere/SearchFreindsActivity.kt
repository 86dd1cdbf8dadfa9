/*
 * Lists the signed-in user's friends and lets the list be narrowed by the lives_in field of user
 * records, by distance from the user's stored GeoFire location, or by a name typed into the
 * toolbar search. Each filter fills a fresh feedsList from the database and sets a new
 * FriendsListAdaptor over it on recyclerView. Before starting, a filter stops the nearby query's
 * listeners so the two sources never write into the list together. Each row listens to its own
 * user record for the name and picture, and to that user's childMetaData. Each child then reads
 * its record for gender, photo and birthday and shows an age.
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
import androidx.appcompat.widget.SearchView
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
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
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

class SearchFreindsActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    /**
     * The list that the active filter fills and that the search box filters; the adapter is built
     * over this same list, so names loaded by rows are visible to the filter.
     */
    private var feedsList: MutableList<FrinedsListItem>? = null
    private var feedsListCount: List<FrinedsListItem>? = null
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    private var searchView: SearchView? = null

    private lateinit var auth: FirebaseAuth
    /**
     * Paths used here: user-iOS holds user records keyed by user id, user-iOS-location holds
     * GeoFire entries keyed by user id, and user-children-iOS holds child records keyed by the ids
     * listed under each user's childMetaData.
     */
    val database = Firebase.database
    val myRef: DatabaseReference = database.getReference("user-iOS")
    val myRefLocation: DatabaseReference = database.getReference("user-iOS-location")
    val myRefChild: DatabaseReference = database.getReference("user-children-iOS")
    val mylist: ArrayList<String> = ArrayList()
    /**
     * Whichever adapter was last set on recyclerView; the search box calls setFilter on it.
     */
    var friendsListAdaptor: FriendsListAdaptor? = null
    /**
     * Distance chosen on the slider, in miles, with its fraction kept; read only when the nearby
     * filter is applied.
     */
    var miles: Double = 0.0
    /**
     * Runs radius queries over the user-iOS-location entries.
     */
    var geoFire: GeoFire = GeoFire(myRefLocation)
    /** The list's one lasting listener, replaced by each filter and removed at destroy. */
    val live = LiveListener()
    /** The nearby filter's query, stopped when another list replaces its results and at destroy. */
    var nearby: GeoQuery? = null
    /** The signed-in user's stored location, the centre of the nearby filter. */
    var myLocation: GeoLocation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_freinds)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        toolbar.setNavigationIcon(R.drawable.ic_back_blue)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                onBackPressed()
            }
        })
        auth = Firebase.auth
        title = getString(R.string.search)
        recyclerView = findViewById(R.id.recycler_view)




        // A grid with one span lays rows out as a single column.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this, 1)
        recyclerView.setLayoutManager(mLayoutManager)
        var spanCount = 1
        var spacing = HelperUtils.dpToPx(0)
        var includeEdge = true
        // With spacing 0 the decoration adds no gap between rows.
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        val autocompleteTV = findViewById<AutoCompleteTextView>(R.id.edt_livesin)
        // The city box suggests entries from R.array.Languages, but the city filter uses whatever
        // text is in the box, chosen or typed.
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, resources.getStringArray(R.array.Languages))
        autocompleteTV.setAdapter(adapter)
        // Initial list: every key under the user's myFriendsMetaData. Each change to that node
        // rebuilds the whole list.
        live.attach(myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData"), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                feedsList = ArrayList()

                for (data in dataSnapshot.children) {

                    val key_id = data.key

                    // The user's own id is skipped if it appears among the friend keys.
                    if (data.key != auth.currentUser!!.uid) {
                        val item: FrinedsListItem = FrinedsListItem()
                        item.setKey_id(key_id)
                        feedsList!!.add(item)

                    }
                }


                // A fresh adapter replaces the old one on each change, so every visible row is
                // bound again and attaches its listeners anew.
                friendsListAdaptor = FriendsListAdaptor(this@SearchFreindsActivity, feedsList!!)
                recyclerView.setAdapter(friendsListAdaptor)


            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
        // GeoFire stores the user's location as l = [latitude, longitude].
        myRefLocation.child(auth.currentUser!!.uid).child("l").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(l: DataSnapshot) {
                // Values are read as Number so both Long and Double work. If the node is missing,
                // myLocation stays null and the nearby filter does nothing; the location is read
                // once, so later moves are not seen.
                if (l.exists()) myLocation = GeoLocation((l.child("0").value as Number).toDouble(), (l.child("1").value as Number).toDouble())
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })

        val slider = findViewById<Slider>(R.id.vpIntroSlider)
        slider.addOnSliderTouchListener(object : Slider.OnSliderTouchListener {
            override fun onStartTrackingTouch(slider: Slider) {
                // Responds to when slider's touch event is being started
            }

            override fun onStopTrackingTouch(slider: Slider) {
                // Responds to when slider's touch event is being stopped

            }
        })
        // The label shows the whole miles, while miles keeps the fraction: at 12.7 the label reads
        // "12 miles" and the query uses 12.7.
        slider.addOnChangeListener { slider, value, fromUser ->
            // Responds to when slider's value is changed
            val counter = findViewById<TextView>(R.id.txt_miles)
            counter.setText(slider.value.toInt().toString() + " miles")
            miles = slider.value.toDouble()
        }
        // Switches the filter panel to the distance controls. Only visibility changes; each apply
        // button reads its own inputs, whatever mode is shown.
        findViewById<LinearLayout>(R.id.line_click_nearby).setOnClickListener {

            val lineCity = findViewById<LinearLayout>(R.id.line_city)
            lineCity.visibility = View.GONE
            val lineNearby = findViewById<LinearLayout>(R.id.line_nearby)
            lineNearby.visibility = View.VISIBLE
            val view_city = findViewById<View>(R.id.view_city)
            view_city.visibility = View.GONE
            val view_miles = findViewById<View>(R.id.view_miles)
            view_miles.visibility = View.VISIBLE
        }
        // Switches the filter panel back to the city controls.
        findViewById<LinearLayout>(R.id.line_click_city).setOnClickListener {

            val lineCity = findViewById<LinearLayout>(R.id.line_city)
            lineCity.visibility = View.VISIBLE
            val lineNearby = findViewById<LinearLayout>(R.id.line_nearby)
            lineNearby.visibility = View.GONE

            val view_city = findViewById<View>(R.id.view_city)
            view_city.visibility = View.VISIBLE
            val view_miles = findViewById<View>(R.id.view_miles)
            view_miles.visibility = View.GONE
        }
        // City filter: lists the friends whose user record has lives_in exactly equal to the box
        // text. Matching is case-sensitive and an empty box matches only an empty lives_in.
        findViewById<MaterialButton>(R.id.btn_add_filter).setOnClickListener {
            val lineFilter = findViewById<LinearLayout>(R.id.line_filter)
            lineFilter.visibility = View.GONE
            // Stops the nearby query's callbacks so they no longer add users to the list.
            nearby?.removeAllListeners()
            live.attach(database.getReference().child("user-iOS").orderByChild("lives_in").equalTo(findViewById<AutoCompleteTextView
            >(R.id.edt_livesin).text.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // When no user matches, feedsList is left as it was, so the previous results
                    // stay on screen.
                    if (dataSnapshot.exists()) {
                        feedsList = ArrayList()
                        for (data in dataSnapshot.children) {

                            val key_id = data.key

                            // The current user is never listed, even if their own lives_in
                            // matches.
                            if (key_id != auth.currentUser!!.uid) {

                                // Each matching user gets its own friends-metadata read. Every
                                // callback adds key_id to the city's list if key_id is among the
                                // current user's friends, then replaces the adapter.
                                myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData").addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                                        for (data in dataSnapshot.children) {

                                            val key = data.key

                                            // Only a friend key equal to the matching user's id is
                                            // added, so a matching user who is not a friend adds
                                            // nothing.
                                            if (key == key_id) {
                                                val item: FrinedsListItem = FrinedsListItem()
                                                item.setKey_id(key)
                                                feedsList!!.add(item)
                                            }
                                        }


                                        // The adapter is rebuilt after each matching user's check,
                                        // so the list grows one check at a time. With three
                                        // matching users, it is set three times.
                                        friendsListAdaptor = FriendsListAdaptor(this@SearchFreindsActivity, feedsList!!)
                                        recyclerView.setAdapter(friendsListAdaptor)


                                    }

                                    override fun onCancelled(error: DatabaseError) {
                                        Log.e("Error", "Failed to read user", error.toException())
                                    }
                                })
                            }
                        }

                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })


        }
        // Clears any filter by going back to the full friends list, with the same steps as the
        // initial load.
        findViewById<MaterialButton>(R.id.btn_remove).setOnClickListener {
            val lineFilter = findViewById<LinearLayout>(R.id.line_filter)
            lineFilter.visibility = View.GONE



            nearby?.removeAllListeners()
            live.attach(myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData"), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    feedsList = ArrayList()

                    for (data in dataSnapshot.children) {

                        val key_id = data.key

                        if (data.key != auth.currentUser!!.uid) {
                            val item: FrinedsListItem = FrinedsListItem()
                            item.setKey_id(key_id)
                            feedsList!!.add(item)

                        }
                    }


                    friendsListAdaptor = FriendsListAdaptor(this@SearchFreindsActivity, feedsList!!)
                    recyclerView.setAdapter(friendsListAdaptor)


                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })


        }
        // Nearby filter: lists every user whose GeoFire entry lies within the slider's distance of
        // the signed-in user.
        findViewById<MaterialButton>(R.id.btn_add_filter_mile).setOnClickListener {
            val lineFilter = findViewById<LinearLayout>(R.id.line_filter)
            lineFilter.visibility = View.GONE
            // The query centre is the signed-in user's stored location; nothing is searched
            // before it has loaded.
            val center = myLocation ?: return@setOnClickListener


            // miles holds the last slider value and stays 0.0 until the slider is moved.
            // GeoFire's radius is in km (1 mile is 1.609344 km).
            val geoQuery: GeoQuery = geoFire.queryAtLocation(center, miles * 1.609344)
            // The friends or city listener is released so that no further data from it replaces
            // the nearby results.
            live.release()
            nearby?.removeAllListeners()
            nearby = geoQuery
            // These callbacks only log; the list is built by the data listener below.
            geoQuery.addGeoQueryEventListener(object : GeoQueryEventListener {
                override fun onKeyEntered(key: String, location: GeoLocation) {
                    System.out.println(String.format("Key %s entered the search area at [%f,%f]", key, location.latitude, location.longitude))
                    Log.e("TAG", key + location.latitude + location.longitude)
                }

                override fun onKeyExited(key: String?) {
                    System.out.println(String.format("Key %s is no longer in the search area", key))
                }

                override fun onKeyMoved(key: String, location: GeoLocation) {
                    System.out.println(String.format("Key %s moved within the search area to [%f,%f]", key, location.latitude, location.longitude))
                    Log.e("TAG", key + location.latitude + location.longitude)
                }

                override fun onGeoQueryReady() {
                    System.out.println("All initial data has been loaded and events have been fired!")
                }

                override fun onGeoQueryError(error: DatabaseError) {
                    System.err.println("There was an error with this query: $error")
                }
            })
            // Every user that enters the area joins one list.
            feedsList = ArrayList()
            geoQuery.addGeoQueryDataEventListener(object : GeoQueryDataEventListener {
                override fun onDataEntered(dataSnapshot: DataSnapshot?, location: GeoLocation?) {



                    // In GeoFire's data listener the snapshot is the location entry, so its key is
                    // the user id.
                    if (dataSnapshot!!.exists()) {
                        val key_id = dataSnapshot.key

                        // The signed-in user's own entry is always inside the area and is skipped
                        // here.
                        if (key_id != auth.currentUser!!.uid) {
                            val item: FrinedsListItem = FrinedsListItem()
                            item.setKey_id(key_id)
                            feedsList!!.add(item)

                        }


                        // One adapter is built for each user entering the area. With five users
                        // found, the list is set five times, ending with all five.
                        friendsListAdaptor = FriendsListAdaptor(this@SearchFreindsActivity, feedsList!!)
                        recyclerView.setAdapter(friendsListAdaptor)
                    }
                }

                override fun onDataExited(dataSnapshot: DataSnapshot?) {
                }

                override fun onDataMoved(dataSnapshot: DataSnapshot?, location: GeoLocation?) {
                }

                override fun onDataChanged(dataSnapshot: DataSnapshot?, location: GeoLocation?) {
                }

                override fun onGeoQueryReady() {
                }

                override fun onGeoQueryError(error: DatabaseError?) {
                }
            })
        }
        // Here the reset attaches to the whole user-iOS node, so every user but the signed-in one
        // is listed, not only friends. Any change anywhere under user-iOS rebuilds the list.
        findViewById<MaterialButton>(R.id.btn_remove_mile).setOnClickListener {
            val lineFilter = findViewById<LinearLayout>(R.id.line_filter)
            lineFilter.visibility = View.GONE

            nearby?.removeAllListeners()
            live.attach(myRef, object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    feedsList = ArrayList()

                    for (data in dataSnapshot.children) {

                        val key_id = data.key

                        // Each top-level key under user-iOS is a user id; only the signed-in
                        // user's own is dropped.
                        if (data.key != auth.currentUser!!.uid) {
                            val item: FrinedsListItem = FrinedsListItem()
                            item.setKey_id(key_id)
                            feedsList!!.add(item)

                        }
                    }


                    friendsListAdaptor = FriendsListAdaptor(this@SearchFreindsActivity, feedsList!!)
                    recyclerView.setAdapter(friendsListAdaptor)


                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })
        }
    }

    /**
     * Both list sources are stopped before the activity goes, so no callback touches its views
     * afterwards.
     */
    override fun onDestroy() {
        live.release()
        nearby?.removeAllListeners()
        super.onDestroy()
    }

    /**
     * Sets up the toolbar search view: black text and hint, swapped icons, and a listener that
     * filters the list by name as the user types.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.friend_search, menu)
        // The search view sits in the menu item with id action_settings; if that item is missing,
        // searchView stays null and no search listener is set.
        val searchItem: MenuItem? = menu.findItem(R.id.action_settings)
        val searchManager: SearchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
        }
        if (searchView != null) {
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // The inner views are looked up by the AppCompat SearchView's own ids to restyle them.
            val searchEditText = searchView!!.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
            searchEditText.setHintTextColor(Color.BLACK)
            searchEditText.setTextColor(Color.BLACK)
            val closeButton = searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
            closeButton.setImageResource(R.drawable.ic_close_cancel)
            val searchButton = searchView!!.findViewById<View>(R.id.search_go_btn) as ImageView
            searchButton.setImageResource(R.drawable.ic_search)
            val searchMicButton = searchView!!.findViewById<View>(R.id.search_voice_btn) as ImageView
            searchMicButton.setImageResource(R.drawable.ic_search)
            val searchMagButton = searchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView
            searchMagButton.setImageResource(R.drawable.ic_search)



            // Each text change filters the current feedsList, not the adapter's already filtered
            // rows, so deleting characters widens the results again.
            queryTextListener = object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {

                  try {
                      // A row's name is filled only after its user record loads in
                      // onBindViewHolder; until then it matches only the empty query. If the
                      // list is still null, filter throws and the displayed list stays.
                      val countryModels = filter(feedsList!!, newText)

                      // setFilter copies the matches into the adapter, leaving feedsList whole for
                      // the next keystroke.
                      friendsListAdaptor!!.setFilter(countryModels)

                  }catch (e: Exception){}
                    if (newText == "") {


                    } else {

                    }
                    // Reports the change as handled only when the query has text.
                    return newText != ""
                }

                // Returning true tells SearchView the submit is handled, so it starts no search of
                // its own; results already follow each keystroke.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return true
                }
            }
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        return true
    }

    /**
     * The filter item shows or hides the filter panel; every item then goes on to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.action_filter -> {

                val lineFilter = findViewById<LinearLayout>(R.id.line_filter)
                // isShown is also false when an ancestor is hidden, in which case the panel is set
                // visible.
                if (lineFilter.isShown) {
                    lineFilter.visibility = View.GONE

                } else {
                    lineFilter.visibility = View.VISIBLE

                }

            }

        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps the items whose lowercased name contains the lowercased query. An empty query keeps
     * every item, and a null name counts as empty. Example: "an" keeps "Anna" and "Joanne" but not
     * "Mia".
     */
    private fun filter(models: List<FrinedsListItem>?, query: String): List<FrinedsListItem> {
        // Both sides use the default locale, so case folding follows the device's language rules.
        val lowercaseQuery = query.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<FrinedsListItem> = ArrayList()
        for (model in models!!) {
            val text: String = model.name.orEmpty().lowercase(Locale.getDefault())
            if (text.contains(lowercaseQuery)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }


    /**
     * Rows of the friend list. Each row shows a user's name, picture and a horizontal list of that
     * user's children, and opens the friend's profile on tap.
     */
    inner class FriendsListAdaptor(private val mContext: Context, private var feedItemList: MutableList<FrinedsListItem>) :
        RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder?>() {
        /**
         * list and childListAdaptor are shared by all rows and hold whichever row's children
         * loaded last; each row keeps its own adapter once it is set.
         */
        var list: MutableList<ChildListItem>? = null
        var childListAdaptor: ChildListAdaptor? = null
        /**
         * The most recently inflated row view; the tap handler uses it only to get a context.
         */
        var view: View? = null

        /**
         * Holds one row's views and the two listeners that keep it in sync with the database.
         */
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var profile_image: ImageView = view.findViewById<View>(R.id.profile_image) as ImageView
            var txt_name: TextView = view.findViewById<View>(R.id.txt_name) as TextView
            var recycler_view: RecyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView
            var line_suggest: LinearLayout = view.findViewById<View>(R.id.line_suggest) as LinearLayout
            // One lasting listener for each place the row listens to, replaced on each bind.
            val live = LiveListener()
            val liveChildren = LiveListener()
init {

    // The children of each row scroll horizontally.
    recycler_view.setLayoutManager(LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false))



}

        }

        /**
         * Replaces the shown items with a copy of the given ones and redraws every row.
         */
        fun setFilter(countryModels: List<FrinedsListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        /**
         * Rows are inflated without a parent, and each is also stored in the view field.
         */
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friends_item_view, null)


            return CustomViewHolder(view!!)
        }

        /**
         * Binds a row to the user id of its item. The listeners replace those left from the row's
         * previous item, so a recycled row stops following its old user.
         */
        override fun onBindViewHolder(
            customViewHolder: CustomViewHolder,
            i: Int
        ) {
            val item = feedItemList[i]


            // Follows the user's record so the name and picture update live.
            customViewHolder.live.attach(myRef.child(item.key_id.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    if (dataSnapshot.exists()) {
                        // A record that exists must have a username, or this line throws.
                        customViewHolder.txt_name.text = dataSnapshot.child("username").getValue(String::class.java)!!
                        // The name is stored on the item too, as this is the only place the search
                        // filter gets names from.
                        item.name = dataSnapshot.child("username").getValue(String::class.java)
                        if (!dataSnapshot.child("profile_pic").getValue(String::class.java).isNullOrEmpty()) {
                            // Pictures are loaded at 142 by 142 with the avatar shown until
                            // loading ends. A user without a picture keeps whatever image the row
                            // showed before.
                            Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142)
                                .placeholder(R.drawable.avatar).into(customViewHolder.profile_image)
                        }
                    }


                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })
            // Follows the user's childMetaData; each key there is a child id into
            // user-children-iOS.
            customViewHolder.liveChildren.attach(myRef.child(item.key_id.toString()).child("childMetaData"), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    list = ArrayList()

                    for (data in dataSnapshot.children) {

                        val key_id = data.key
                        val item = ChildListItem()
                        item.key_id = key_id
                        list!!.add(item)

                    }

                    // A new child adapter is built on every change to the children, and the row
                    // shows it at once.
                    childListAdaptor = ChildListAdaptor(mContext, list!!)
                    customViewHolder.recycler_view.setAdapter(childListAdaptor)


                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })
            // Opens the friend's profile with the user id and the name shown in the row, which is
            // still empty if the record has not loaded yet.
            customViewHolder.line_suggest.setOnClickListener {
                val i = Intent(view!!.context, MyFriendProfileActivity::class.java)
                i.putExtra("id", item.key_id)
                i.putExtra("name", customViewHolder.txt_name.text)
                view!!.context.startActivity(i)
            }
        }

        override fun getItemCount(): Int {
            return (if (null != feedItemList) feedItemList!!.size else 0)
        }

        /**
         * Rows of a user's children, each showing a gender icon or photo and an age built from the
         * birthday.
         */
        inner class ChildListAdaptor(
            private val mContext: Context,
            private var feedItemList: MutableList<ChildListItem>
        ) :
            RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder?>() {

            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                var img_child: ImageView = view.findViewById<View>(R.id.img_child) as ImageView
                var txt_age: TextView = view.findViewById<View>(R.id.txt_age) as TextView
                val live = LiveListener()


            }

            /**
             * Replaces the child items with a copy of the given ones and redraws every row.
             */
            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = ArrayList()
                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }

            /**
             * Removes one child row and animates only that removal; the position must be within
             * the list.
             */
            fun removeAt(adapterPosition: Int) {
                feedItemList.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
            }
            var view: View? = null
            override fun onCreateViewHolder(
                viewGroup: ViewGroup,
                i: Int
            ): CustomViewHolder {
                view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.friends_child_item_view, null)

                return CustomViewHolder(view!!)
            }

            /**
             * Binds a child row to one child record and keeps it in sync through the row's
             * listener.
             */
            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val item = feedItemList[i]

                customViewHolder.live.attach(myRefChild.child(item.key_id.toString()), object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // Genders other than Male and Female leave the image as it was.
                        if (dataSnapshot.child("gender").getValue(String::class.java) == "Male") {
                            customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_boy))
                        } else if (dataSnapshot.child("gender").getValue(String::class.java) == "Female") {
                            customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_girl))
                        }


                        // The record must have a photo field: a missing one throws here, and an
                        // empty one keeps the gender icon.
                        if (dataSnapshot.child("photo").getValue(String::class.java)!!.isNotEmpty()) {
                            Picasso.get().load(dataSnapshot.child("photo").getValue(String::class.java).toString()).resize(142, 142)
                                .placeholder(R.drawable.ic_baby_boy).into(customViewHolder.img_child)
                        }


                        // A birthday that is missing, empty or still the "DD/MM/YYYY" placeholder
                        // shows no age.
                        if (dataSnapshot.child("bday").getValue(String::class.java) != null) {

                            if (dataSnapshot.child("bday").getValue(String::class.java).toString().isNotEmpty() &&
                                dataSnapshot.child("bday").getValue(String::class.java)
                                    .toString() != "DD/MM/YYYY"
                            ) {
                                var date: Date? = null
                                // SimpleDateFormat is lenient by default, so an out-of-range date
                                // such as 32/01/2020 rolls over to 01/02/2020 instead of failing.
                                val sdf = SimpleDateFormat("dd/MM/yyyy")
                                try {
                                    date = sdf.parse(dataSnapshot.child("bday").getValue(String::class.java))
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                                // A birthday that does not parse shows no age, as a missing one.
                                if (date == null) return

                                // birth holds the parsed birth date and now the current time; now is
                                // never changed.
                                val birth = Calendar.getInstance() // dob
                                val now = Calendar.getInstance()

                                birth.time = date

                                // Months are zero-based in Calendar, which does not matter here as
                                // only differences are used.
                                val dob_day = birth[Calendar.DAY_OF_MONTH]
                                val dob_month = birth[Calendar.MONTH]
                                val dob_year = birth[Calendar.YEAR]

                                val day = now[Calendar.DAY_OF_MONTH]
                                val month = now[Calendar.MONTH]
                                // The age is built as whole years, months and days, borrowing from
                                // the year when the month is not reached and from the month when
                                // the day is not reached.
                                var age = now[Calendar.YEAR] - dob_year
                                var month_res: Int
                                // Example: born 15/08/2022, today 10/03/2024. The age starts at 2;
                                // March is before August, so month_res = 2 - 7 + 12 = 7 and the
                                // age becomes 1.
                                if (month >= dob_month) {
                                    month_res = month - dob_month
                                } else {
                                    month_res = month - dob_month + 12
                                    age--
                                }
                                val day_res: Int
                                // Continuing the example: day 10 is before 15, so day_res = 10 -
                                // 15 + 31 = 26 and month_res drops to 6. The row shows "1y".
                                if (day >= dob_day) {
                                    day_res = day - dob_day
                                } else {
                                    // Borrow a month when the birthday's day has not come yet
                                    day_res = day - dob_day + 31
                                    if (month_res == 0) {
                                        month_res = 11
                                        age--
                                    } else {
                                        month_res--
                                    }
                                }
                                // A birthday in the future leaves age negative and shows "-". For
                                // example, born 20/11/2023 and today 05/03/2024 gives age 0 and
                                // month_res 3, shown as "3m".
                                if (day_res >= 0 && month_res >= 0 && age >= 0) {

                                    // Age in months under one year, otherwise in years
                                    if (age == 0) {
                                        customViewHolder.txt_age.setText("${month_res}m")
                                    } else if (age > 0) {
                                        customViewHolder.txt_age.setText("${age}y")
                                    }

                                } else {

                                    customViewHolder.txt_age.setText("-")
                                }


                            }
                        }


                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Error", "Failed to read user", error.toException())
                    }
                })
            }

            /**
             * Every child row uses the same view type.
             */
            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }

            override fun getItemCount(): Int {
                // The number of children for this row.
                return feedItemList!!.size
            }
        }
    }
}
