/*
 * Shows a searchable list of the other users stored under user-iOS and lets the signed-in user
 * narrow it by city or by distance, then send them requests. onCreate fills feedsList from a
 * lasting listener held in live and reads the user's own GeoFire location once. The filter panel's
 * buttons then swap the list's source: the city button runs a one-time lives_in query, the miles
 * button starts a GeoFire query kept in nearby, and the remove buttons stop nearby and attach the
 * full lasting list again. The toolbar SearchView narrows whatever feedsList holds by name through
 * filter() and the adapter's setFilter. FriendsListAdaptor keeps lasting per-row listeners for
 * profile, children, requests and friends, and its nested ChildListAdaptor shows each child's
 * gender icon and age.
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
import com.calvalio.momsphere.ui.ListItemNameListener
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SearchScreenActivity : AppCompatActivity() {
    /**
     * All references below come from this one database instance; user-iOS holds each user's
     * profile and the childMetaData, requestMetaData and myFriendsMetaData maps the rows read.
     */
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefLocation = database.getReference("user-iOS-location")
    val myRefChild = database.getReference("user-children-iOS")
    /**
     * New request records are pushed here when a row's add icon is tapped, each under a fresh push
     * key.
     */
    val myRefRequest = database.getReference("user-request-iOS")
    lateinit var recyclerView: RecyclerView
    /**
     * Rebuilt and swapped in each time a source delivers a list, so it stays null until the first
     * data arrives.
     */
    var friendsListAdaptor: FriendsListAdaptor? = null
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * The full list of the current source; the first adapter built from it holds the same list
     * object, and setFilter later gives that adapter its own copy, so this list keeps every row
     * for the next search.
     */
    private var feedsList: MutableList<FrinedsListItem>? = null
    private var feedsListCount: List<FrinedsListItem>? = null
    /**
     * Scratch list shared by all rows: each row's interests update clears and refills it, so it
     * only holds the most recent row's values.
     */
    val mylist = ArrayList<String?>()
    private lateinit var auth: FirebaseAuth
    /**
     * Last slider value in miles, 0.0 until the slider reports a change; read only when the miles
     * filter is applied.
     */
    var miles = 0.0
    /**
     * GeoFire reads its keys and coordinates from user-iOS-location, the same node read for
     * myLocation below.
     */
    var geoFire = GeoFire(myRefLocation)
    /** The list's one lasting listener: a filter or leaving the screen removes it. */
    val live = LiveListener()
    /** The nearby filter's query, stopped when another list replaces its results and at destroy. */
    var nearby: GeoQuery? = null
    /** The signed-in user's stored location, the centre of the nearby filter. */
    var myLocation: GeoLocation? = null


    /**
     * Set in onCreateOptionsMenu when the menu item carries a SearchView action view.
     */
    private var searchView: SearchView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_screen)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)
        // The !! holds because setSupportActionBar has just installed the toolbar as the action
        // bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        // The toolbar's back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        auth = Firebase.auth
        title = "Search"
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        // A span count of 1 makes the grid a single column of rows.
        val mLayoutManager = GridLayoutManager(this, 1)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(
            HelperUtils.GridSpacingItemDecoration(
                1,
                HelperUtils.dpToPx(0),
                true
            )
        )
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Suggestions come from the Languages string array; whatever text the field holds is later
        // matched verbatim against lives_in by the city filter.
        val editText = findViewById<AutoCompleteTextView>(R.id.edt_livesin)
        val languages = resources.getStringArray(R.array.Languages)
        val adapter: ArrayAdapter<String> =
            ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, languages)
        editText.setAdapter(adapter)


        // Rebuilds the whole list from every child of user-iOS except the signed-in user; for
        // users A, B and the current user, feedsList becomes [A, B].
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                feedsList = ArrayList<FrinedsListItem>()
                for (ds in dataSnapshot.children) {
                    // Requires a signed-in user; with none, currentUser!! throws inside the
                    // callback.
                    if (ds.key != auth.currentUser!!.uid) {
                        val item = FrinedsListItem()
                        item.key_id = ds.key
                        // The name is known before the row is bound, so search finds every user.
                        item.name = ds.child("username").getValue(String::class.java)
                        feedsList!!.add(item)
                    }
                }
                // A new adapter is built from the full list rather than updating the old one, so
                // any search text is applied again only on the next query text change.
                friendsListAdaptor = FriendsListAdaptor(
                    this@SearchScreenActivity,
                    feedsList!!
                )
                recyclerView.adapter = friendsListAdaptor
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException());
            }
        }
        // It keeps firing on every change under user-iOS, not just once, until a filter replaces it.
        live.attach(myRef, postListener)
        // GeoFire stores the user's location as l = [latitude, longitude].
        myRefLocation.child(auth.currentUser!!.uid).child("l").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(l: DataSnapshot) {
                // Read once; when the user has no stored location, myLocation stays null and the
                // miles filter returns without changing the list. Both coordinates must be numbers
                // for the casts to succeed.
                if (l.exists()) myLocation = GeoLocation((l.child("0").value as Number).toDouble(), (l.child("1").value as Number).toDouble())
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException());
            }
        })

        findViewById<Slider>(R.id.vpIntroSlider).addOnSliderTouchListener(object : Slider.OnSliderTouchListener{
            override fun onStartTrackingTouch(slider: Slider) {

            }
            override fun onStopTrackingTouch(slider: Slider) {

            }
        })

        // The label shows the truncated whole number while miles keeps the exact value, so 12.5
        // shows "12 miles" but queries 12.5 miles.
        findViewById<Slider>(R.id.vpIntroSlider).addOnChangeListener(object : Slider.OnChangeListener{
            override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
                findViewById<TextView>(R.id.txt_miles).text = slider.value.toInt().toString() + " miles"
                miles = slider.value.toDouble()
            }
        })

        // Switches the panel to the distance view; the city and distance views are shown one at a
        // time.
        findViewById<LinearLayout>(R.id.line_click_nearby).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.line_city).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_nearby).visibility = View.VISIBLE
                findViewById<View>(R.id.view_city).visibility = View.GONE
                findViewById<View>(R.id.view_miles).visibility = View.VISIBLE
            }
        })

        // The reverse of the tab above: shows the city field and its indicator and hides the
        // distance controls.
        findViewById<LinearLayout>(R.id.line_click_city).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.line_city).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.line_nearby).visibility = View.GONE
                findViewById<View>(R.id.view_city).visibility = View.VISIBLE
                findViewById<View>(R.id.view_miles).visibility = View.GONE
            }
        })

        // Replaces the list with the users whose lives_in equals the typed text, read once rather
        // than kept live.
        findViewById<MaterialButton>(R.id.btn_add_filter).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.line_filter).visibility = View.GONE
                // equalTo matches the whole stored value exactly, so "Paris" does not match
                // "paris" or "Paris, France".
                val cityQuery = database.getReference().child("user-iOS").orderByChild("lives_in").equalTo(findViewById<AutoCompleteTextView>(R.id.edt_livesin).text.toString())
                cityQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // An empty result leaves everything as it was: the previous list, adapter
                        // and listeners stay in place.
                        if (dataSnapshot.exists()) {
                            // Both older sources are stopped before the list is rebuilt, otherwise
                            // a later change under user-iOS or a user entering the radius would
                            // overwrite the city result.
                            live.release()
                            nearby?.removeAllListeners()
                            feedsList = ArrayList<FrinedsListItem>()
                            for (ds in dataSnapshot.children) {
                                if (ds.key != auth.currentUser!!.uid) {
                                    val item = FrinedsListItem()
                                    item.key_id = ds.key
                                    item.name = ds.child("username").getValue(String::class.java)
                                    feedsList!!.add(item)
                                }
                            }
                            friendsListAdaptor = FriendsListAdaptor(
                                this@SearchScreenActivity,
                                feedsList!!
                            )
                            recyclerView.adapter = friendsListAdaptor
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                })

            }
        })

        // Clears any filter by listening to all of user-iOS again, with the same rebuild as the
        // listener attached in onCreate.
        findViewById<MaterialButton>(R.id.btn_remove).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.line_filter).visibility = View.GONE
                val postListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        feedsList = ArrayList<FrinedsListItem>()
                        for (ds in dataSnapshot.children) {
                            if (ds.key != auth.currentUser!!.uid) {
                                val item = FrinedsListItem()
                                item.key_id = ds.key
                                item.name = ds.child("username").getValue(String::class.java)
                                feedsList!!.add(item)
                            }
                        }
                        friendsListAdaptor = FriendsListAdaptor(
                            this@SearchScreenActivity,
                            feedsList!!
                        )
                        recyclerView.adapter = friendsListAdaptor
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.e("Error", "Failed to read user", databaseError.toException());
                    }
                }
                // The distance query is stopped first so its entries cannot be added to the list
                // this listener is about to rebuild.
                nearby?.removeAllListeners()
                live.attach(myRef, postListener)
            }
        })

        // Replaces the list with users whose stored location lies within the slider distance of
        // the signed-in user.
        findViewById<MaterialButton>(R.id.btn_add_filter_mile).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.line_filter).visibility = View.GONE

                // miles holds the last slider value; GeoFire's radius is in km (1 mile is 1.609344 km).
                // The query results are read from user-iOS-location through geoFire.
                val geoQuery = geoFire.queryAtLocation(myLocation ?: return, miles * 1.609344)
                // The previous distance query is stopped before the new one is stored in nearby,
                // so onDestroy and the other filters always stop the latest one.
                live.release()
                nearby?.removeAllListeners()
                nearby = geoQuery
                // Every user that enters the area joins one list.
                feedsList = ArrayList<FrinedsListItem>()
                geoQuery.addGeoQueryDataEventListener(object : GeoQueryDataEventListener {

                    // Called once for each key inside the radius when the query starts, and again
                    // whenever a key enters it later.
                    override fun onDataEntered(dataSnapshot: DataSnapshot?, location: GeoLocation?) {
                        if (dataSnapshot!!.exists()) {
                            if (dataSnapshot.key != auth.currentUser!!.uid) {
                                val item = FrinedsListItem()
                                item.key_id = dataSnapshot.key
                                // The location entry holds no name: it is read from the user, so search finds rows not yet shown.
                                myRef.child(dataSnapshot.key!!).addListenerForSingleValueEvent(ListItemNameListener(item))
                                // The item joins the list at once with no name; the single read
                                // above fills the name in when it arrives.
                                feedsList!!.add(item)
                            }
                            // Each entry builds a new adapter over the same growing list: after
                            // three users enter, the third adapter shows all three, minus the
                            // signed-in user's own entry, which is skipped.
                            friendsListAdaptor = FriendsListAdaptor(
                                this@SearchScreenActivity,
                                feedsList!!
                            )
                            recyclerView.adapter = friendsListAdaptor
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
        })

        // Same restore as the city panel's remove button: stops the distance query and attaches
        // the full lasting list again.
        findViewById<MaterialButton>(R.id.btn_remove_mile).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                findViewById<LinearLayout>(R.id.line_filter).visibility = View.GONE
                val postListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        feedsList = ArrayList<FrinedsListItem>()
                        for (ds in dataSnapshot.children) {
                            if (ds.key != auth.currentUser!!.uid) {
                                val item = FrinedsListItem()
                                item.key_id = ds.key
                                item.name = ds.child("username").getValue(String::class.java)
                                feedsList!!.add(item)
                            }
                        }
                        friendsListAdaptor = FriendsListAdaptor(
                            this@SearchScreenActivity,
                            feedsList!!
                        )
                        recyclerView.adapter = friendsListAdaptor
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.e("Error", "Failed to read user", databaseError.toException());
                    }
                }
                nearby?.removeAllListeners()
                live.attach(myRef, postListener)
            }
        })
    }

    /**
     * Both list sources are stopped before the activity goes so no callback touches its views
     * afterwards.
     */
    override fun onDestroy() {
        live.release()
        nearby?.removeAllListeners()
        super.onDestroy()
    }

    /**
     * Restyles the SearchView's internal text field and icons, then hooks query changes to filter
     * the list.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.friend_search, menu)
        val searchItem = menu.findItem(R.id.action_settings)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
        }
        if (searchView != null) {
            // Uses the searchable configuration the manifest declares for this activity, if any.
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
            // These ids name views inside the androidx SearchView layout; each cast expects that
            // view type.
            val searchPlate = searchView!!.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
            searchPlate.setHintTextColor(Color.GRAY)
            searchPlate.setTextColor(Color.BLACK)
            val searchClose = searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
            searchClose.setImageResource(R.drawable.ic_close_cancel)
            val go = searchView!!.findViewById<View>(R.id.search_go_btn) as ImageView
            go.setImageResource(R.drawable.ic_search)
            val voice = searchView!!.findViewById<View>(R.id.search_voice_btn) as ImageView
            voice.setImageResource(R.drawable.ic_search)
            val mag = searchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView
            mag.setImageResource(R.drawable.ic_search)
            queryTextListener = object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    try {
                        // filter() is given feedsList, the full unfiltered list, and the adapter
                        // gets a copy. An empty query matches every name, which brings all rows
                        // back. An item whose name has not loaded matches only the empty
                        // query.
                        val filteredModelList = filter(feedsList!!, newText)
                        // Before the first list loads, feedsList and friendsListAdaptor are null;
                        // the !! throws and the catch skips filtering for that keystroke.
                        friendsListAdaptor!!.setFilter(filteredModelList as MutableList<FrinedsListItem>)
                    } catch (e: Exception) {
                    }
                    if (newText == "") {
                    }
                    // Reports the change as handled only for non-empty text, so clearing the field
                    // returns false to the SearchView.
                    return newText != ""
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    // Returning true keeps SearchView from running its default search action on
                    // submit.
                    return true
                }
            }
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        return true
    }

    /**
     * The filter menu item toggles the filter panel; every item then goes on to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        if (item!!.itemId == R.id.action_filter) {
            // isShown also checks ancestors, so a visible panel inside a hidden parent counts as
            // hidden and is made visible.
            if(findViewById<LinearLayout>(R.id.line_filter).isShown()){
                findViewById<LinearLayout>(R.id.line_filter).visibility = View.GONE
            }
            else{
                findViewById<LinearLayout>(R.id.line_filter).visibility = View.VISIBLE
            }
        }
        return super.onOptionsItemSelected(item)
    }
   private fun filter(models: List<FrinedsListItem>?, query: String): List<FrinedsListItem> {
        var query = query
        // Both sides are lowercased with the default locale, so the query "Ann" becomes "ann" and
        // matches "Joanna".
        query = query.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<FrinedsListItem> =
            java.util.ArrayList<FrinedsListItem>()
        for (model in models!!) {
            // A name still null reads as an empty string here, so the item is kept only for the
            // empty query.
            val text = model.name.orEmpty().lowercase(Locale.getDefault())
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }
    /**
     * Inner class, so it reads the activity's database references, auth and shared mylist
     * directly; each row gets its data from lasting listeners rather than from the list item.
     */
    inner class FriendsListAdaptor(
        private val mContext: Context,
        private var feedItemList: MutableList<FrinedsListItem>
    ) :
        RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder>() {
        /**
         * The view most recently inflated by this adapter; its context is used later to inflate
         * interest chips and to start the profile screen.
         */
        var view: View? = null
        /**
         * Overwritten by every row that receives children data, so it holds only the last one
         * built.
         */
        var childListAdaptor: ChildListAdaptor? = null
        private var list: MutableList<ChildListItem>? = null
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.suggestions_item_view, null)
            return CustomViewHolder(view!!)
        }
        override fun onBindViewHolder(
            customViewHolder: CustomViewHolder,
            i: Int
        ) {
            // Every listener and click handler set up below captures this item and this holder.
            val feedItem = feedItemList[i]

            // One lasting listener per row, replaced on each bind. Each change to the user node re-runs
            // this body against the holder captured here.
            customViewHolder.live.attach(myRef.child("" + feedItem.key_id), object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException());
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Rows without a username keep whatever text the name view already holds.
                        if (dataSnapshot.child("username").getValue(String::class.java) != null) {
                            customViewHolder.txt_name.text =
                                dataSnapshot.child("username").getValue(String::class.java)!!
                            // Copying the name into the item is what makes search work. filter()
                            // reads a name that has not loaded as empty, matching only the empty
                            // query.
                            feedItem.name = dataSnapshot.child("username").getValue(String::class.java)
                        }

                        if(dataSnapshot.child("lives_in").getValue(String::class.java) != null){
                            customViewHolder.txt_location.text = dataSnapshot.child("lives_in").getValue(String::class.java)!!
                        }
                        if (!dataSnapshot.child("profile_pic").getValue(String::class.java).isNullOrEmpty()) {
                            // Loads at 142x142 px and shows the avatar drawable until the image
                            // arrives. Nothing is loaded when profile_pic is absent or empty.
                            Picasso.get()
                                .load("" + dataSnapshot.child("profile_pic").getValue(String::class.java))
                                .resize(142, 142).placeholder(R.drawable.avatar)
                                .into(customViewHolder.profile_image)
                        }


                        // Interests are stored as one string; "[Yoga, Books]" loses its brackets,
                        // splits on commas and trims to "Yoga" and "Books", one chip each.
                        val interests = dataSnapshot.child("interests").getValue(String::class.java)
                        if (interests != null) {
                            customViewHolder.flexLayout.removeAllViews()
                            mylist.clear()
                            // Chips are cleared above before they are added, so repeated updates
                            // of the same user replace the chips instead of duplicating them.
                            val items = interests.replace("[", "").replace("]", "").split(",")
                            val results = mutableListOf<String>()
                            for (i in items.indices) {
                                results.add(items[i].trim())
                            }

                            for (i2 in results.indices) {
                                mylist.add(results[i2])
                            }
                            for (interest in mylist) {
                                if (interest != null) {
                                    // A throwaway LinearLayout parent with attachToRoot false lets
                                    // the chip layout's layout_ attributes produce LayoutParams
                                    // without attaching the chip there.
                                    val t = LayoutInflater.from(view!!.context).inflate(R.layout.cat_list_item , LinearLayout(view!!.context),false) as TextView
                                    t.text = interest.toString()
                                    customViewHolder.flexLayout.addView(t)
                                }
                            }
                        }

                    }
                }
            })


            // The keys under childMetaData are child ids; each change builds a new
            // ChildListAdaptor for the row's horizontal list, which looks each id up under
            // user-children-iOS.
            customViewHolder.liveChildren.attach(myRef.child("" + feedItem.key_id).child("childMetaData"), object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException());
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The list is built fresh on each change, so a user with no children gets an
                    // empty adapter.
                    list = ArrayList<ChildListItem>()
                    for (ds in dataSnapshot.children) {
                        val childItem = ChildListItem()
                        childItem.key_id = ds.key
                        list!!.add(childItem)
                    }
                    childListAdaptor = ChildListAdaptor(
                        mContext,
                        list!!
                    )
                    customViewHolder.recycler_view.adapter = childListAdaptor
                }
            })

            // Each key under the row user's requestMetaData is a request id; when the signed-in
            // user's own requestMetaData holds the same key, a request links the two and the row
            // shows the requested icon.
            customViewHolder.liveRequests.attach(myRef.child(""+feedItem.key_id).child("requestMetaData"), object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException());
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        for (ds in dataSnapshot.children) {
                            ds.key
                            // One single read of the signed-in user's requests is started for each
                            // of the row user's request keys.
                            myRef.child(auth.currentUser!!.uid.toString()).child("requestMetaData").addListenerForSingleValueEvent(object : ValueEventListener{
                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.e("Error", "Failed to read user", databaseError.toException());
                                }

                                override fun onDataChange(requestsSnapshot: DataSnapshot) {
                                    if (requestsSnapshot.exists()) {
                                        for (myRequest in requestsSnapshot.children){
                                            myRequest.key
                                            // The add handler writes one push key under both
                                            // users, which is why matching keys mark a shared
                                            // request.
                                            if(""+ds.key == ""+myRequest.key){
                                                customViewHolder.img_add.visibility = View.GONE
                                                customViewHolder.img_requested.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    }
                    else{
                        // A user with no requests at all always shows the suggestion line.
                        customViewHolder.line_suggest.visibility = View.VISIBLE
                    }
                }
            })

            // Listens to the signed-in user's friends map, one listener per row, to hide the
            // suggestion line when the row user is already a friend.
            customViewHolder.liveFriends.attach(myRef.child(auth.currentUser!!.uid).child("myFriendsMetaData"), object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException());
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // Ends with the line hidden exactly when the row user's id is a key: for
                        // friends [A, B] and row B, A makes it visible, then B hides it and the
                        // loop stops.
                        for (ds in dataSnapshot.children) {
                            if(ds.key == feedItem.key_id){
                                customViewHolder.line_suggest.visibility = View.GONE
                                break
                            }
                            else{
                                customViewHolder.line_suggest.visibility = View.VISIBLE
                            }
                        }
                    }
                    else{
                        customViewHolder.line_suggest.visibility = View.VISIBLE
                    }
                }
            })
            // Creates a Pending request from the signed-in user to the row user and marks it under
            // both users' requestMetaData.
            customViewHolder.img_add.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // push() makes the unique key that serves as the request id, the record's id
                    // field and the key in both metadata maps.
                    val postRef = myRefRequest.push()
                    val map = mutableMapOf<String, Any?>()
                    map["id"] = postRef.key
                    map["fromID"] = auth.currentUser!!.uid.toString()
                    map["toID"] = "" + feedItem.key_id
                    map["status"] = "Pending"
                    // Both timestamps are epoch milliseconds read separately, so they can differ
                    // by a millisecond.
                    map["created_at"] = System.currentTimeMillis()
                    map["updated_at"] = System.currentTimeMillis()

                    postRef.setValue(map)
                    // Writing the same key under both users is what lets the request listener
                    // above detect the pair and switch icons.
                    myRef.child(auth.currentUser!!.uid).child("requestMetaData").child(postRef.key!!).setValue("1")
                    myRef.child("" + feedItem.key_id).child("requestMetaData").child(postRef.key!!).setValue("1")
                }
            })
            // Opens the profile screen for the row user, passing the id and the name currently
            // shown.
            customViewHolder.line_suggest.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    val intent = Intent(view!!.context, SuggestedUserProfileActivity::class.java)
                    intent.putExtra("id", feedItem.key_id )
                    // Passes the text on screen, which is empty if the username has not loaded
                    // yet.
                    intent.putExtra("name", customViewHolder.txt_name.text)
                    view!!.context.startActivity(intent)
                }
            })
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }
        /**
         * Replaces the shown list with a copy, so the list passed at construction, which can be
         * feedsList itself, keeps every row for later searches.
         */
        fun setFilter(countryModels: MutableList<FrinedsListItem>) {
            feedItemList = java.util.ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }


        /**
         * Looks each row view up once; the children list scrolls horizontally inside the row.
         */
        inner class CustomViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {

            var line_suggest: LinearLayout
            var profile_image: ImageView
            var img_add: ImageView
            var img_requested: ImageView
            var txt_name: TextView
            var txt_location: TextView
            var recycler_view: RecyclerView
            var flexLayout: FlexboxLayout
            // One lasting listener for each place the row listens to, replaced on each bind.
            val live = LiveListener()
            val liveChildren = LiveListener()
            val liveRequests = LiveListener()
            val liveFriends = LiveListener()

           init {
                line_suggest = view.findViewById<View>(R.id.line_suggest) as LinearLayout
                profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                img_add = view.findViewById<View>(R.id.img_add) as ImageView
                img_requested = view.findViewById<View>(R.id.img_requested) as ImageView
                txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                txt_location = view.findViewById<View>(R.id.txt_location) as TextView
                recycler_view = view.findViewById<View>(R.id.recycler_view) as RecyclerView
                flexLayout = view.findViewById<View>(R.id.flexLayout) as FlexboxLayout
                recycler_view.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            }
        }

        /**
         * Shows one icon and age per child id from a user's childMetaData, each loaded from
         * user-children-iOS.
         */
        inner class ChildListAdaptor(
            private val mContext: Context,
            private var feedItemList: MutableList<ChildListItem>
        ) :
            RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
            /**
             * The view most recently inflated here, kept the same way as in the outer adapter.
             */
            var view: View? = null
            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
                view =
                    LayoutInflater.from(viewGroup.context).inflate(R.layout.suggestions_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(
                customViewHolder: CustomViewHolder,
                i: Int
            ) {
                val feedItem = feedItemList[i]
                // One lasting listener per child holder, so a child's record changing updates its
                // icon and age.
                customViewHolder.live.attach(myRefChild.child("" + feedItem.key_id), object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.e("Error", "Failed to read user", databaseError.toException());
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // Only "Male" and "Female" set an icon; any other value sets none.
                            val gender = dataSnapshot.child("gender").getValue(String::class.java)
                            if(gender == "Male"){
                                customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_boy))
                            }
                            else if(dataSnapshot.child("gender").getValue(String::class.java) == "Female") {
                                customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_girl))
                            }

                            val bday = dataSnapshot.child("bday").getValue(String::class.java);
                            // A null, empty or placeholder "DD/MM/YYYY" birthday skips the age
                            // entirely.
                            if (bday != null && !"${dataSnapshot.child("bday").getValue(String::class.java)}".isEmpty() && "${dataSnapshot.child("bday").getValue(String::class.java)}" != "DD/MM/YYYY") {
                                var birthday : Date? = null
                                // SimpleDateFormat is lenient by default, so "31/02/2020" parses
                                // as 2 March 2020 instead of failing.
                                val format = SimpleDateFormat("dd/MM/yyyy")
                                try {
                                    birthday =
                                        format.parse(dataSnapshot.child("bday")
                                            .getValue(String::class.java))
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                                // A birthday that does not parse shows no age, as a missing one.
                                if (birthday == null) return

                                val birthCalendar: Calendar = Calendar.getInstance()
                                val nowCalendar: Calendar = Calendar.getInstance()

                                birthCalendar.setTime(birthday)
                                val birthDay: Int = birthCalendar.get(Calendar.DAY_OF_MONTH)
                                val birthMonth: Int = birthCalendar.get(Calendar.MONTH)
                                val birthYear: Int = birthCalendar.get(Calendar.YEAR)

                                val nowDay: Int = nowCalendar.get(Calendar.DAY_OF_MONTH)
                                val nowMonth: Int = nowCalendar.get(Calendar.MONTH)
                                val nowYear: Int = nowCalendar.get(Calendar.YEAR)

                                // Born 20/05/2021 and now 10/03/2024: 2024 − 2021 = 3 years, then
                                // the month and day borrows below reduce it.
                                var yearAge : Int = nowYear - birthYear
                                var monthAge : Int = 0
                                var dayAge : Int = 0

                                // Calendar months are 0-based on both sides, so the difference is
                                // unaffected; in the example, March (2) < May (4) gives 2 years
                                // and 12 + 2 − 4 = 10 months.
                                if(nowMonth >= birthMonth){
                                    monthAge = nowMonth - birthMonth
                                } else {
                                    yearAge--
                                    monthAge = 12 + nowMonth - birthMonth
                                }
                                // In the example, day 10 < 20 gives 31 + 10 − 20 = 21 days and
                                // lowers the 10 months to 9, ending at 2 years 9 months; born
                                // 20/03/2023 ends at 0 years 11 months.
                                if(nowDay >= birthDay){
                                    dayAge = nowDay - birthDay
                                } else {
                                    dayAge = 31 + nowDay - birthDay
                                    // borrowing a month from a whole year wraps to 11 months
                                    if (monthAge == 0) {
                                        yearAge--
                                        monthAge = 11
                                    } else {
                                        monthAge--
                                    }
                                }
                                // A birthday in the future makes yearAge negative, for example −1
                                // for next year, and shows "-".
                                if(dayAge < 0 || monthAge < 0 || yearAge < 0){
                                    customViewHolder.txt_age.text = "-"
                                }
                                else if(yearAge == 0){
                                    // Under one year shows months, such as "11m"; a year or more
                                    // shows whole years only, such as "2y".
                                    customViewHolder.txt_age.text = "" + monthAge + "m"
                                }
                                else if(yearAge > 0){
                                    customViewHolder.txt_age.text = yearAge.toString() + "y"
                                }
                            }


                        }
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
             * Copies the given items into a new list before showing them, matching the outer
             * adapter's setFilter.
             */
            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = java.util.ArrayList()
                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }

            /**
             * Removes one child and animates just that row; the position must be inside the
             * current list.
             */
            fun removeAt(adapterPosition: Int) {
                feedItemList.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
            }

            /**
             * Holds the child icon, the age text and the child's own lasting listener.
             */
            inner class CustomViewHolder(view: View) :
                RecyclerView.ViewHolder(view) {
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
}
