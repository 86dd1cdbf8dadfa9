/*
 * Lists other users from the user-iOS node in a one-column RecyclerView, narrowed by name from the
 * toolbar search and by city or distance from a filter dialog. onCreateView copies the signed-in
 * user's stored location into lat_dou and lang_dou and builds feedsList and FriendsListAdaptor
 * from every user key except the user's own. The dialog's four buttons get listener objects
 * holding this fragment, which read and replace its public fields such as feedsList, recyclerView,
 * mOptionsMenu and liveFilter. Each row attaches its own listeners for the shown user's data, and
 * onDestroyView releases the fragment's three.
 */
package com.calvalio.momsphere.ui

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.firebase.geofire.GeoFire
import com.google.android.flexbox.FlexboxLayout
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.material.slider.Slider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.calvalio.momsphere.ChildListItem
import com.calvalio.momsphere.HelperUtils
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.R
import java.util.Locale
import org.json.JSONObject

/**
 * These are Bundle keys shared by newInstance, which writes the two strings, and onCreate, which
 * reads them back into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class SuggestionsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * This is the list last built for display. The user listener, FriendsValueEventListener and
     * NearbyFilterClickListener each assign a new list instead of clearing this one, so an adapter
     * built earlier keeps its old list. It is null until the first build; typing in the search
     * before then throws inside onQueryTextChange's try, and the list does not change.
     */
    var feedsList: MutableList<FrinedsListItem>? = null
    /**
     * This is the adapter currently on recyclerView, and search calls its setFilter with the
     * matches from feedsList.
     */
    var friendsListAdaptor: FriendsListAdaptor? = null
    lateinit var txt_empty: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var auth: FirebaseAuth
    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * NearbyFilterClickListener hands this radius to geoFire.queryAtLocation. Only the slider's
     * change listener sets it, so a dialog applied without moving the slider uses the previous
     * value, or 0.0 the first time.
     */
    var miles: Double = 0.0
    /**
     * This is the signed-in user's stored position, copied from index 0 and index 1 of the l list
     * under user-iOS-location. NearbyFilterClickListener passes the two values to GeoLocation as
     * latitude and longitude and needs them non-null.
     */
    var lat_dou: Double? = null
    var lang_dou: Double? = null
    var lives_in_str: String? = null
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * onCreateOptionsMenu captures this menu. The filter click listeners change the icon of item 1
     * through it with !!, which works because the dialog can only be opened from this menu.
     */
    var mOptionsMenu: Menu? = null
    private var searchView: SearchView? = null
    private var feedsListCount: List<FrinedsListItem>? = null
    /**
     * These are views of the filter dialog, rebound each time action_filter builds a new dialog.
     * They are lateinit, so reading one before the dialog is first opened throws.
     */
    lateinit var line_filter: LinearLayout
    lateinit var line_click_nearby: LinearLayout
    lateinit var line_click_city: LinearLayout
    lateinit var line_nearby: LinearLayout
    lateinit var line_city: LinearLayout
    lateinit var txt_miles: TextView
    lateinit var txtNear: TextView
    lateinit var txtCity: TextView
    lateinit var vpIntroSlider: Slider
    lateinit var view_miles: View
    lateinit var view_city: View
    lateinit var btn_remove: Button
    lateinit var btn_add_filter: Button
    lateinit var btn_remove_mile: Button
    lateinit var btn_add_filter_mile: Button

    /**
     * sendNotification hands this endpoint to NotificationRequest.
     */
    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    internal val serverKey =
        "key=" + "YOUR_FCM_SERVER_KEY"
    internal val contentType = "application/json"

    /**
     * These are references into the Realtime Database, created along with the fragment: user
     * records, user locations, children and requests.
     */
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")

    val myRefLocation = database.getReference("user-iOS-location")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefRequest = database.getReference("user-request-iOS")
    val mylist = ArrayList<String>()
    /**
     * GeoFire works over the same location node that the location listener reads, so the nearby
     * query searches the positions stored for all users.
     */
    var geoFire: GeoFire = GeoFire(myRefLocation)
    // The view's lasting listeners: my location, the user list, and the list a cleared filter
    // shows. They are removed with the view they fill.
    val liveLocation = LiveListener()
    val liveUsers = LiveListener()
    val liveFilter = LiveListener()

    /**
     * The two arguments are optional. setHasOptionsMenu(true) is what makes onCreateOptionsMenu
     * run, and that call sets mOptionsMenu and the search listener.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        setHasOptionsMenu(true);
    }

    companion object {
        /**
         * The signed-in user's auth, for the row listeners.
         */
        fun getAuth(fragment: SuggestionsFragment): FirebaseAuth = fragment.auth

        /**
         * The factory stores both strings as fragment arguments, so they survive the system
         * recreating the fragment, and onCreate reads them back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            SuggestionsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(com.calvalio.momsphere.R.layout.fragment_suggestions, container, false)
        // auth is set before anything else reads it. The listeners below use
        // auth.currentUser!!.uid, so the view cannot be created without a signed-in user.
        auth = Firebase.auth
        txt_empty = root.findViewById(R.id.txt_empty)
        recyclerView = root.findViewById(R.id.recycler_view)
        // A span count of 1 makes the grid a single column. The decoration below gets the same
        // span count and a spacing of dpToPx(0).
        val mLayoutManager: RecyclerView.LayoutManager =
            GridLayoutManager(root.context, 1)
        recyclerView.setLayoutManager(mLayoutManager)
        val spanCount = 1
        val spacing = HelperUtils.dpToPx(0)
        val includeEdge = true
        recyclerView.addItemDecoration(
            HelperUtils.GridSpacingItemDecoration(
                spanCount,
                spacing,
                includeEdge
            )
        )
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // Reads the user's GeoFire entry, whose l list holds the two coordinates at index 0 and
        // index 1. A missing entry leaves both fields null. Each delivery overwrites both values,
        // so the next nearby query uses the latest ones.
        liveLocation.attach(myRefLocation.child(auth.currentUser!!.uid), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                lat_dou = dataSnapshot.child("l").child("0").value as Double?
                lang_dou = dataSnapshot.child("l").child("1").value as Double?
            }
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())

            }
        })
        liveUsers.attach(myRef, object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // An absent or empty user node hides the list and shows txt_empty. Otherwise the
                // list is rebuilt from scratch and a new adapter is set, which also drops any
                // search filter in effect.
                if (dataSnapshot.exists()) {

                    recyclerView.visibility = View.VISIBLE
                    txt_empty.visibility = View.GONE
                    feedsList = ArrayList()
                    for (snapshot in dataSnapshot.children) {
                        val key_id = snapshot.key
                        // Every child key except the signed-in user's becomes a row. For example,
                        // keys a, b and me with uid me give rows a and b.
                        if (!key_id.equals(auth.currentUser!!.uid)) {
                            val friendsListItem = FrinedsListItem()
                            friendsListItem.key_id = key_id
                            var userRef= myRef.child(key_id.toString())
                            // A one-time read of that user's record goes to ListItemNameListener
                            // with the item. The item is added to the list and the adapter before
                            // that read returns.
                            userRef.addListenerForSingleValueEvent(ListItemNameListener(friendsListItem))

                            feedsList!!.add(friendsListItem)
                        }
                    }
                    friendsListAdaptor = FriendsListAdaptor(root.context, feedsList!!)
                    recyclerView.setAdapter(friendsListAdaptor)

                }else{
                    recyclerView.visibility = View.GONE
                    txt_empty.visibility = View.VISIBLE

                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())

            }
        })


        // Places must be initialized before the filter dialog calls Places.createClient and uses
        // the autocomplete fragment.
        Places.initialize(requireContext(), getString(R.string.api_key))
        return root
    }
    override fun onDestroyView() {
        liveLocation.release()
        liveUsers.release()
        liveFilter.release()
        super.onDestroyView()
    }
    /**
     * Keeps the items whose name contains the query, ignoring case; both are lowercased with
     * Locale.ROOT so the result does not depend on the device language. A query of Ann keeps
     * Joanna and Annie. An empty query keeps every item, since every string contains the empty
     * string. A null list or a null name throws, and onQueryTextChange catches that.
     */
    private fun filter(
        models: List<FrinedsListItem>?,
        queryText: String
    ): List<FrinedsListItem>? {
        val query = queryText.lowercase(Locale.ROOT)
        val filteredModelList: MutableList<FrinedsListItem> =
            ArrayList()
        for (model in models!!) {
            val text: String =
                model.name!!.lowercase(Locale.ROOT)
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }


    /**
     * Stores the menu for the filter listeners and restyles the SearchView by looking up its
     * internal views through the appcompat ids. The voice, go and magnifier buttons all get
     * ic_search.
     */
    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        inflater.inflate(R.menu.friend_search, menu)
        mOptionsMenu = menu
        val searchItem = menu.findItem(R.id.action_settings)
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // A menu without action_settings leaves searchView null, which skips all of the styling
        // and the query listener.
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
        }
        if (searchView != null) {
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            val editText =
                searchView!!.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete
            editText.setHintTextColor(Color.GRAY)
            editText.setTextColor(Color.BLACK)
            val closeButton =
                searchView!!.findViewById<View>(R.id.search_close_btn) as ImageView
            closeButton.setImageResource(R.drawable.ic_close_cancel)
            val searchButton =
                searchView!!.findViewById<View>(R.id.search_go_btn) as ImageView
            searchButton.setImageResource(R.drawable.ic_search)
            val voiceButton =
                searchView!!.findViewById<View>(R.id.search_voice_btn) as ImageView
            voiceButton.setImageResource(R.drawable.ic_search)
            val searchIcon =
                searchView!!.findViewById<View>(R.id.search_mag_icon) as ImageView
            searchIcon.setImageResource(R.drawable.ic_search)
            queryTextListener =
                object : SearchView.OnQueryTextListener {
                    // Each keystroke filters the whole feedsList, so deleting characters widens
                    // the results again. Any exception from a missing list, adapter or name is
                    // caught and ignored. Returning false for empty text leaves that case to the
                    // SearchView's default handling.
                    override fun onQueryTextChange(newText: String): Boolean {
                        Log.i("onQueryTextChange", newText)
                       try {
                           val filterModels = filter(
                               feedsList!!,
                               newText
                           )
                           friendsListAdaptor!!.setFilter(filterModels!!)

                       }catch (e: Exception){
                       }
                        if (newText == ""){
                        }
                        return newText != ""
                    }

                    // Returning true marks the submit as handled, so the SearchView takes no
                    // default submit action; the list was already filtered while typing.
                    override fun onQueryTextSubmit(query: String): Boolean {
                        Log.i("onQueryTextSubmit", query)
                        return true
                    }
                }
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }
    /**
     * action_filter builds a new dialog each time. It rebinds the dialog view fields, sets up the
     * city autocomplete, the distance slider and the two tabs, and gives each of the four buttons
     * its own listener object. Every item, handled or not, falls through to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_filter -> {

                // context!! throws if the fragment is not attached.
                val builder = AlertDialog.Builder(context!!)
                val inflaterFilter = this.layoutInflater
                val dialogView = inflaterFilter.inflate(R.layout.filter_dialog, null)
                builder.setView(dialogView)
                val dialogFilter = builder.create()
                line_filter = dialogView.findViewById(R.id.line_filter)
                line_click_nearby = dialogView.findViewById(R.id.line_click_nearby)
                line_click_city = dialogView.findViewById(R.id.line_click_city)
                line_nearby = dialogView.findViewById(R.id.line_nearby)
                line_city = dialogView.findViewById(R.id.line_city)
                txt_miles = dialogView.findViewById(R.id.txt_miles)
                txtNear = dialogView.findViewById(R.id.txtNear)
                txtCity = dialogView.findViewById(R.id.txtCity)
                view_miles = dialogView.findViewById(R.id.view_miles)
                view_city = dialogView.findViewById(R.id.view_city)
                vpIntroSlider = dialogView.findViewById(R.id.vpIntroSlider)
                btn_remove_mile = dialogView.findViewById(R.id.btn_remove_mile)
                btn_add_filter_mile = dialogView.findViewById(R.id.btn_add_filter_mile)
                btn_remove = dialogView.findViewById(R.id.btn_remove)
                btn_add_filter = dialogView.findViewById(R.id.btn_add_filter)


                val languages =
                    resources.getStringArray(R.array.Languages)
                val actvLanguage =
                    dialogView.findViewById<AutoCompleteTextView>(R.id.actvLanguage)
                val adapter = ArrayAdapter(
                    dialogView.context,
                    android.R.layout.simple_list_item_1,
                    languages
                )
                actvLanguage.setAdapter(adapter)

                // Each dialog gets its own Places client, which is handed to
                // AutocompletePlaceListener together with this fragment and the autocomplete
                // fragment.
                val placesClient = Places.createClient(requireContext()) //instantiate here

                val fragmentManager = childFragmentManager

                // The autocomplete fragment is looked up in childFragmentManager, and the cast
                // throws if no fragment with that id is there. FriendsFilterClickListener and
                // NearbyFilterClickListener remove it again when the dialog is closed through
                // them.
                val autocompleteFragment =
                    fragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment


                // Only the ID and NAME of a chosen place are requested, and suggestions are
                // limited to cities.
                autocompleteFragment.setPlaceFields(
                    listOf(
                        Place.Field.ID,
                        Place.Field.NAME
                    )
                )
                autocompleteFragment.setTypeFilter(TypeFilter.CITIES)
                autocompleteFragment.setOnPlaceSelectedListener(AutocompletePlaceListener(this, placesClient, autocompleteFragment))


                // The starting colors mark the nearby tab as selected; the two tab listeners below
                // swap them.
                txtNear.setTextColor(
                    ContextCompat.getColor(
                        dialogView.context,
                        R.color.colorAccent
                    )
                )
                txtCity.setTextColor(
                    ContextCompat.getColor(
                        dialogView.context,
                        android.R.color.darker_gray
                    )
                )
                vpIntroSlider.addOnSliderTouchListener(SliderTouchListener())
                vpIntroSlider.addOnChangeListener(object : Slider.OnChangeListener {
                    override fun onValueChange(
                        slider: Slider,
                        value: Float,
                        fromUser: Boolean
                    ) {
                        // The label shows the whole-number part while miles keeps the fraction: a
                        // value of 12.7 shows 12 miles and stores 12.7.
                        txt_miles.setText(slider.value.toInt().toString() +" miles" )
                        miles = slider.value.toDouble()
                    }

                })
                // The nearby tab shows line_nearby and view_miles, hides the city parts and colors
                // Near as selected. The city tab below does the reverse.
                line_click_nearby.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        line_city.setVisibility(View.GONE)
                        line_nearby.setVisibility(View.VISIBLE)
                        view_city.setVisibility(View.GONE)
                        view_miles.setVisibility(View.VISIBLE)
                        txtNear.setTextColor(ContextCompat.getColor(dialogView.context, R.color.colorAccent))
                        txtCity.setTextColor(ContextCompat.getColor(dialogView.context, android.R.color.darker_gray))
                    }
                })
                line_click_city.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        line_city.setVisibility(View.VISIBLE)
                        line_nearby.setVisibility(View.GONE)
                        view_city.setVisibility(View.VISIBLE)
                        view_miles.setVisibility(View.GONE)
                        txtCity.setTextColor(ContextCompat.getColor(dialogView.context, R.color.colorAccent))
                        txtNear.setTextColor(ContextCompat.getColor(dialogView.context, android.R.color.darker_gray))
                    }
                })
                // Each filter button gets a fresh listener holding this fragment, the dialog's
                // view, the dialog and the autocomplete fragment. The btn_remove_mile listener
                // restores the plain filter icon and reloads the users through liveFilter. The
                // btn_add_filter_mile listener starts the geo query.
                btn_add_filter.setOnClickListener(LivesInFilterClickListener(this, dialogView, dialogFilter, autocompleteFragment))

                btn_remove.setOnClickListener(MyRefFilterClickListener(this, dialogView, dialogFilter, autocompleteFragment))

                btn_add_filter_mile.setOnClickListener(NearbyFilterClickListener(this, dialogView, dialogFilter, autocompleteFragment))

                btn_remove_mile.setOnClickListener(FriendsFilterClickListener(this, dialogView, dialogFilter, autocompleteFragment))

                dialogFilter.show()

            }
        }
        return super.onOptionsItemSelected(item)
    }
    /**
     * Sends notification to FCM_API through NotificationRequest. The notification!! throws on a
     * null argument before any request is built. Success goes to ResponseLogger, and failure shows
     * a long Request error toast. A new Volley request queue is created on every call.
     */
    fun sendNotification(notification: JSONObject?) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest: JsonObjectRequest = NotificationRequest(
            this, notification, FCM_API, notification!!,
            ResponseLogger,
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(context, "Request error", Toast.LENGTH_LONG).show()
                    Log.i("TAG", "onErrorResponse: Didn't work")
                }
            })
        Volley.newRequestQueue(context).add(jsonObjectRequest)
    }
    /**
     * As an inner class, the adapter reads the fragment's myRef, myRefChild and auth directly.
     * feedItemList is the list given at construction until setFilter replaces it.
     */
    inner class FriendsListAdaptor(private val mContext: Context, private var feedItemList: MutableList<FrinedsListItem>) : RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder>() {

        var device_token: String? = null
        var view: View? = null
        // The fragment, as the row listeners read it.
        val fragment get() = this@SuggestionsFragment

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomViewHolder {

            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.suggestions_item_view, null)
            return CustomViewHolder(view!!)
        }
        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            // Position i indexes feedItemList, which setFilter may have replaced with a subset of
            // feedsList.
            val friendsListItem:  FrinedsListItem =  feedItemList.get(i)
            // Each bind attaches four listeners: the shown user's record, its requestMetaData, the
            // signed-in user's myFriendsMetaData and the shown user's childMetaData.
            customViewHolder.liveProfile.attach(myRef.child(friendsListItem.key_id.toString()), ProfileDataListener(this, customViewHolder))

            customViewHolder.liveRequest.attach(myRef.child(friendsListItem.key_id.toString()).child("requestMetaData"), RequestStatusListener(this, customViewHolder))

            // This path is the same for every row, since it is the signed-in user's friend data;
            // SuggestionVisibilityListener gets the row's item and holder.
            customViewHolder.liveFriends.attach(myRef.child(auth.currentUser!!.uid).child("myFriendsMetaData"), SuggestionVisibilityListener(friendsListItem, customViewHolder))

            // The row's children: each childMetaData key is a child that ChildListAdaptor shows with its age.
            customViewHolder.liveChildren.attach(myRef.child(friendsListItem.key_id.toString()).child("childMetaData"), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // There is one item per child key, in snapshot order: keys k1 and k2 give two
                    // items with key_id k1 and key_id k2. Each change builds a new
                    // ChildListAdaptor and replaces the nested list's adapter.
                    val children = dataSnapshot.children.map { ChildListItem().apply { key_id = it.key } }
                    customViewHolder.recycler_view.adapter = ChildListAdaptor(mContext, children.toMutableList())
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })

            // The add icon and the row body get listeners holding this adapter and the row's item.
            customViewHolder.img_add.setOnClickListener(FriendRequestClickListener(this, friendsListItem))

            customViewHolder.line_suggest.setOnClickListener(OpenProfileClickListener(this, friendsListItem, customViewHolder))
        }

        override fun getItemCount(): Int {
            return  feedItemList.size
        }

        /**
         * Shows the given items by copying them into a new list, so feedsList and the caller's
         * list stay unchanged. notifyDataSetChanged then redraws every row.
         */
        fun setFilter(countryModels: List<FrinedsListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        /**
         * Each holder looks up its views once in init and reuses them across binds; recycler_view
         * is the nested list of children.
         */
        inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


            var txt_name: TextView
            var txt_location: TextView
            var line_suggest: LinearLayout
            var img_add: ImageView
            var img_requested: ImageView
            var profile_image: ImageView
            var flexLayout: FlexboxLayout
            var recycler_view: RecyclerView = itemView.findViewById(R.id.recycler_view)
            // The bound user's record, requests and children, and my friends; a rebind replaces
            // them. liveRequests are RequestStatusListener's listeners on my requests.
            val liveProfile = LiveListener()
            val liveRequest = LiveListener()
            val liveRequests = ArrayList<LiveListener>()
            val liveFriends = LiveListener()
            val liveChildren = LiveListener()

            init {

                line_suggest = itemView.findViewById(R.id.line_suggest);
                profile_image = itemView.findViewById(R.id.profile_image);
                img_add = itemView.findViewById(R.id.img_add);
                img_requested = itemView.findViewById(R.id.img_requested);
                txt_name = itemView.findViewById(R.id.txt_name);
                txt_location = itemView.findViewById(R.id.txt_location);


                flexLayout = itemView.findViewById(R.id.flexLayout);
            }



        }

        /**
         * This nested adapter shows one row's children, and as an inner class it reads myRefChild.
         * Each bind points the child holder's listener at that child's record under
         * user-children-iOS through ChildInfoListener.
         */
        inner class ChildListAdaptor(private val mContext: Context, private var feedItemList: MutableList<ChildListItem>) : RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {

            var view: View? = null

            override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CustomViewHolder {

                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.suggestions_child_item_view, null)
                return CustomViewHolder(view!!)
            }
            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val childItem: ChildListItem = feedItemList.get(i)
                customViewHolder.live.attach(myRefChild.child(childItem.key_id.toString()), ChildInfoListener(this, customViewHolder))
            }
            override fun getItemCount(): Int {
                return  feedItemList.size
            }

            /**
             * Keeps the default, so every child row has the same view type.
             */
            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }

            /**
             * Works the same way as the outer setFilter: it copies the items and redraws.
             */
            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = ArrayList()
                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }
            /**
             * Removes one child and animates just that position. An index outside 0 until
             * itemCount throws IndexOutOfBoundsException.
             */
            fun removeAt(adapterPosition: Int) {
                feedItemList.removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
            }
            inner class CustomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

                var  img_child: ImageView
                var  txt_age: TextView
                // The child this row is bound to; a rebind replaces it.
                val live = LiveListener()


                init {
                    img_child = itemView.findViewById(R.id.img_child);
                    txt_age = itemView.findViewById(R.id.txt_age);
                }
            }
        }

    }
}
