/*
 * Lists friend requests recorded under the signed-in user, lets the user search them by username,
 * and accepts or rejects them. onCreateView listens to the user's requestMetaData keys, and each
 * key becomes a FrinedsListItem whose name is filled by a one-shot read of the user record under
 * the same key. Binding a row listens to the request record in user-request-iOS, hides requests
 * the user sent, and shows the sender's username, location, avatar and interest tags. Accepting
 * copies post keys both ways, links both users as friends, deletes the request from both users and
 * from the request node, and posts a push notification to the sender's device token through
 * Volley.
 */
package com.calvalio.momsphere.ui

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.ChildListItem
import com.calvalio.momsphere.HelperUtils
import com.calvalio.momsphere.R
import com.calvalio.momsphere.SuggestedUserProfileActivity

import org.json.JSONException
import org.json.JSONObject

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class RequestsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Built in onCreateOptionsMenu and set on the search view there.
     */
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * The endpoint that sendNotification posts to.
     */
    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    /**
     * Sent unchanged as the Authorization header by getHeaders.
     */
    private val serverKey =
        "key=YOUR_FCM_SERVER_KEY"
    private val contentType = "application/json"

    /**
     * Assigned in onCreateView; the adaptor's callbacks read currentUser from it each time they
     * run.
     */
    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefRequest = database.getReference("user-request-iOS")
    /**
     * Shared by all rows: each row's tag rebuild clears and refills it, so it holds only the tags
     * of the row drawn last.
     */
    val mylist = ArrayList<String>()
    lateinit var recyclerView: RecyclerView
    var friendsListAdaptor: FriendsListAdaptor? = null
    /**
     * The unfiltered request list; the search filters from this list, while the adaptor holds the
     * filtered copy.
     */
    private var feedsList: MutableList<FrinedsListItem>? = null
    lateinit var txt_empty: TextView
    private var searchView: SearchView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Needed so onCreateOptionsMenu runs and the search view is installed.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_requests, container, false)
        // auth must be set before the currentUser!! lookup below, which requires a signed-in user.
        auth = Firebase.auth
        txt_empty = root.findViewById(R.id.txt_empty);
        recyclerView = root.findViewById(R.id.recycler_view);
        val layoutManager = GridLayoutManager(root.context, 1)
        recyclerView.setLayoutManager(layoutManager)
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration( 1, HelperUtils.dpToPx( 0), true))
        recyclerView.setItemAnimator(DefaultItemAnimator())
        // A persistent listener, so accepting or rejecting a request, which deletes its
        // requestMetaData entry, rebuilds the whole list without that request.
        myRef.child(auth.currentUser!!.uid.toString()).child("requestMetaData")
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        recyclerView.setVisibility(View.VISIBLE);
                        txt_empty.setVisibility(View.GONE);
                        // A new list and a new adaptor on every change, so a search in progress is
                        // reset to the full list.
                        feedsList = ArrayList()
                        for (snapshot in dataSnapshot.children) {
                            val key = snapshot.key
                            val items = FrinedsListItem()
                            items.key_id = key
                            // The name is filled asynchronously by a single read of the user
                            // record under this key. The item is added to the list before the read
                            // returns, so name stays null until the data arrives.
                            myRef.child("$key").addListenerForSingleValueEvent(object :
                                ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    if (dataSnapshot.child("username")
                                            .getValue(String::class.java) != null
                                    ) {
                                        // The username is copied only when present; otherwise name
                                        // keeps whatever it had.
                                        items.name =
                                            "${dataSnapshot.child("username").getValue(String::class.java)}"

                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.e("Error", "Failed to read user", databaseError.toException())
                                }
                            })
                            feedsList!!.add(items)
                        }
                        friendsListAdaptor = FriendsListAdaptor(root.context, feedsList!!)
                        recyclerView.setAdapter(friendsListAdaptor)
                    } else {
                        // No requestMetaData node hides the list and shows the empty text.
                        recyclerView.setVisibility(View.GONE);
                        txt_empty.setVisibility(View.VISIBLE);
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })

        return root
    }

    /**
     * Inflates the search menu and restyles the SearchView's inner parts, found through the
     * appcompat ids for the text field, close, go, voice and magnifier views.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_search, menu);
        val searchItem = menu.findItem(R.id.action_settings);
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        if (searchItem != null) {
            // The menu item's action view must be a SearchView, or this cast throws.
            searchView = searchItem.actionView as SearchView
        }
        if (searchView != null) {
            searchView!!.setSearchableInfo(
                searchManager
                    .getSearchableInfo(activity?.componentName)
            )
            val txtSearch: EditText =
                searchView!!.findViewById<EditText>(R.id.search_src_text) as EditText
            txtSearch.setHintTextColor(Color.GRAY);
            txtSearch.setTextColor(Color.BLACK);
            val closeButton: ImageView =
                searchView!!.findViewById<ImageView>(R.id.search_close_btn) as ImageView
            closeButton.setImageResource(R.drawable.ic_close_cancel);
            val goButton: ImageView =
                searchView!!.findViewById<ImageView>(R.id.search_go_btn) as ImageView
            goButton.setImageResource(R.drawable.ic_search);
            val voiceButton: ImageView =
                searchView!!.findViewById<ImageView>(R.id.search_voice_btn) as ImageView
            voiceButton.setImageResource(R.drawable.ic_search);
            val searchIcon: ImageView =
                searchView!!.findViewById<ImageView>(R.id.search_mag_icon) as ImageView
            searchIcon.setImageResource(R.drawable.ic_search);
            queryTextListener = object : SearchView.OnQueryTextListener {
                // Each keystroke refilters feedsList and replaces the adaptor's list, so typing
                // "ann" keeps names containing "ann" in any case, such as "Joanna". An item whose
                // name is still null makes filter throw; the catch swallows it and the shown list
                // stays as it was.
                override fun onQueryTextChange(newText: String): Boolean {
                    try {
                        val filteredModelList: List<FrinedsListItem> =
                            filter(feedsList!!, newText)
                        friendsListAdaptor!!.setFilter(filteredModelList)
                    } catch (e: Exception) {
                    }
                    newText == ""
                    // Reports the change as handled for non-empty text only.
                    return newText != ""
                }
                // Submitting is consumed with no further action, so filtering happens only as the
                // text changes.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return true
                }
            }
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Does a case-insensitive substring match on name using the default locale, keeping the input
     * order.
     */
    private fun filter(models: List<FrinedsListItem>, query: String): List<FrinedsListItem> {
        var query = query
        query = query.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<FrinedsListItem> = ArrayList<FrinedsListItem>()
        for (model in models) {
            val text: String = model.name!!.lowercase(Locale.getDefault())
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }

    /**
     * Posts the JSON body to FCM_API with the headers from getHeaders. A response is only logged,
     * while an error also shows a toast. A new request queue is created on every call.
     */
    fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(
            FCM_API,
            notification,
            Response.Listener<JSONObject?> { response: JSONObject? ->
                Log.i(
                    "TAG",
                    "onResponse: $response"
                )
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    Toast.makeText(this@RequestsFragment.context, "Request error", Toast.LENGTH_LONG)
                        .show()
                    Log.i("TAG", "onErrorResponse: Didn't work")
                }
            }) {
            // Attaches the Authorization header from serverKey and a JSON content type to the
            // request.
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }
        Volley.newRequestQueue(this.context).add(jsonObjectRequest)
    }

    /**
     * Binds each request key to its record in user-request-iOS. All per-row work happens in that
     * record's callback: hiding, showing the sender's profile, and wiring the accept, reject and
     * row-click actions.
     */
    inner class FriendsListAdaptor(
        private val mContext: Context,
        private var feedItemList: MutableList<FrinedsListItem>
    ) :
        RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder?>() {
        private var list: List<ChildListItem>? = null
        var view: View? = null
        /**
         * Set by the accept action's sender lookup and read straight after to build the
         * notification; shared by all rows.
         */
        var u_name: String? = null
        var device_token: String? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            view = LayoutInflater.from(parent.context).inflate(R.layout.request_item_view, null)
            return CustomViewHolder(view!!)

        }

        /**
         * Each bind adds a persistent listener on the request record, so its callback runs again
         * on later changes and re-sets the three click listeners each time.
         */
        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem = feedItemList[i]
            myRefRequest.child("${feedItem.key_id}").addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        val uid = auth.currentUser!!.uid
                        // A request record must carry fromID; if it is absent, !! throws inside
                        // this callback.
                        val fromID =
                            dataSnapshot.child("fromID").getValue(String::class.java)!!
                        // Requests the user sent are hidden, so only received ones show a row with
                        // accept and reject.
                        if (uid == fromID) {
                            customViewHolder.line_suggest.setVisibility(View.GONE);
                        } else {
                            customViewHolder.line_suggest.setVisibility(View.VISIBLE);
                                // The sender's record is also watched persistently, so edits to
                                // the sender's profile refresh this row.
                                myRef.child("$fromID").addValueEventListener(object : ValueEventListener {
                                override fun onDataChange(userSnapshot: DataSnapshot) {
                                    // The username and lives_in fields must be present, since !!
                                    // throws otherwise.
                                    customViewHolder.txt_name.setText(
                                        userSnapshot.child("username")
                                            .getValue(String::class.java)!!
                                    )
                                    customViewHolder.txt_location.setText(
                                        userSnapshot.child("lives_in")
                                            .getValue(String::class.java)!!
                                    )
                                    // This name is what the search filter matches against.
                                    feedItem.name = userSnapshot.child("username").getValue(String::class.java)
                                    if (userSnapshot.child("profile_pic")
                                            .getValue(String::class.java) != null && "${
                                            userSnapshot.child("profile_pic")
                                                .getValue(String::class.java)
                                        }".isNotEmpty()
                                    ) {
                                        Picasso.get().load("${
                                            userSnapshot.child("profile_pic")
                                                .getValue(String::class.java)
                                        }")
                                            .resize(142, 142)
                                            .placeholder(R.drawable.avatar)
                                            .into(customViewHolder.profile_image);
                                    }
                                    if (userSnapshot.child("interests")
                                            .getValue(String::class.java) != null && "${
                                            userSnapshot.child("interests")
                                                .getValue(String::class.java)
                                        }".isNotEmpty() && userSnapshot.child("interests")
                                            .getValue(String::class.java) != "[]"
                                    ) {
                                        // Old tags are removed before rebuilding because this
                                        // callback can run repeatedly for the same row.
                                        customViewHolder.flexLayout.removeAllViews()
                                        mylist.clear()
                                        val str = userSnapshot.child("interests")
                                            .getValue(String::class.java)
                                        // Brackets and quotes are stripped, then the string is
                                        // split on commas and trimmed, so ["Yoga", "Baking"]
                                        // yields Yoga and Baking.
                                        val items =
                                            str!!.replace("[", "").replace("]", "").replace("\"", "")
                                                .split(",").map { it.trim() }
                                        for (item in items) {
                                            mylist.add(item)
                                        }
                                        if (mylist != null) {
                                            for (i in mylist) {
                                                ((LayoutInflater.from(view!!.context).inflate(
                                                    R.layout.cat_list_item,
                                                    LinearLayout(view!!.context),
                                                    false
                                                )) as TextView).apply {
                                                    // Each tag is a cat_list_item TextView; the
                                                    // throwaway LinearLayout only supplies layout params
                                                    // and the view is not attached to it.
                                                    text = i.toString()
                                                }.run {
                                                    customViewHolder.flexLayout.addView(this)
                                                }
                                            }
                                        }
                                    }
                                }

                                override fun onCancelled(databaseError: DatabaseError) {
                                    Log.e("Error", "Failed to read user", databaseError.toException())
                                }
                            })

                            // Accepting runs several writes that are not grouped together: post
                            // keys are shared both ways, a notification is sent, both friend links
                            // are written and the request is removed in three places.
                            customViewHolder.img_add.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {

                                    // Writes each of the current user's post keys, with value "0",
                                    // into the sender's postMetaData. As a persistent listener, it
                                    // also copies posts added later while it stays attached.
                                    myRef.child(auth.currentUser!!.uid.toString()).child("postMetaData")
                                        .addValueEventListener(object : ValueEventListener {
                                            override fun onDataChange(postsSnapshot: DataSnapshot) {
                                                if (postsSnapshot.exists()) {
                                                    for (snapshot in postsSnapshot.children) {
                                                        val key = snapshot.key.toString()
                                                        Log.i("post_idd1","$key")
                                                        myRef.child(
                                                            dataSnapshot.child("fromID")
                                                                .getValue(String::class.java)!!
                                                        ).child("postMetaData").child("$key").setValue("0")
                                                    }
                                                }
                                            }
                                            override fun onCancelled(databaseError: DatabaseError) {
                                                Log.e("Error", "Failed to read user", databaseError.toException())
                                            }
                                        })
                                    // The mirror of the step above: the sender's post keys are
                                    // written into the current user's postMetaData with value "0".
                                    myRef.child("${
                                        dataSnapshot.child("fromID")
                                            .getValue(String::class.java)
                                    }").child("postMetaData")
                                        .addValueEventListener(object : ValueEventListener {
                                            override fun onDataChange(postsSnapshot: DataSnapshot) {
                                                if (postsSnapshot.exists()) {
                                                    for (snapshot in postsSnapshot.children) {
                                                        val key = snapshot.key.toString()
                                                        Log.i("post_idd1","$key")
                                                        myRef.child("${auth.currentUser!!.uid}").child("postMetaData").child("$key").setValue("0")
                                                    }
                                                }
                                            }
                                            override fun onCancelled(databaseError: DatabaseError) {
                                                Log.e("Error", "Failed to read user", databaseError.toException())
                                            }
                                        })
                                    // A single read of the sender's record supplies the username
                                    // and device_token used to build the notification.
                                    val senderId = dataSnapshot.child("fromID").getValue(String::class.java)
                                    myRef.child(senderId!!).addListenerForSingleValueEvent(object : ValueEventListener {
                                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                u_name = dataSnapshot.child("username").getValue(String::class.java)
                                                device_token = dataSnapshot.child("device_token").getValue(String::class.java)
                                                Log.i("d_tok","$device_token")
                                                // The body carries "to" set to the device token,
                                                // "sound" set to "default", and "data" holding a
                                                // title and a blank message. The title reads "You
                                                // are now Friend with " followed by the username.
                                                val notification = JSONObject()
                                                val notificationBody = JSONObject()
                                                try {
                                                    notificationBody.put("title", "You are now Friend with "+u_name)
                                                    notificationBody.put("message", " ")
                                                    notification.put("to", device_token)
                                                    notification.put("sound", "default")
                                                    notification.put("data", notificationBody)
                                                    Log.e("TAG", "try")
                                                } catch (e: JSONException) {
                                                    Log.e("TAG", "onCreate: " + e.message)
                                                }
                                                // The notification is sent even if a put failed,
                                                // since the catch only logs.
                                                sendNotification(notification)
                                            }
                                        }
                                        override fun onCancelled(databaseError: DatabaseError) {
                                            Log.e("Error", "Failed to read user", databaseError.toException())
                                        }
                                    })
                                    // The friendship is recorded on both users with value "1",
                                    // keyed by the other user's id.
                                    myRef.child("${auth.currentUser!!.uid}").child("myFriendsMetaData")
                                        .child(senderId).setValue("1")
                                    myRef.child(senderId).child("myFriendsMetaData")
                                        .child("${auth.currentUser!!.uid}").setValue("1")
                                    // Removing the current user's entry fires the list listener in
                                    // onCreateView, which rebuilds the list without this request.
                                    myRef.child("${auth.currentUser!!.uid}").child("requestMetaData")
                                        .child("${feedItem.key_id}").removeValue();
                                    myRef.child("${senderId}").child("requestMetaData")
                                        .child("${feedItem.key_id}").removeValue();
                                    myRefRequest.child("${feedItem.key_id}").removeValue();
                                }
                            })
                            // Rejecting deletes the request from both users' requestMetaData and
                            // from user-request-iOS, and leaves friendships and posts untouched.
                            customViewHolder.img_reject.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    myRef.child("${auth.currentUser!!.uid}").child("requestMetaData")
                                        .child("${feedItem.key_id}").removeValue();
                                    myRef.child(
                                        dataSnapshot.child("fromID")
                                            .getValue(String::class.java)!!
                                    ).child("requestMetaData")
                                        .child("${feedItem.key_id}").removeValue();
                                    myRefRequest.child("${feedItem.key_id}").removeValue();
                                }
                            })
                            customViewHolder.line_suggest.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val i = Intent(view!!.context, SuggestedUserProfileActivity::class.java)
                                    i.putExtra("id",
                                        dataSnapshot.child("fromID")
                                            .getValue(String::class.java)!!
                                    )
                                    // The name extra is whatever txt_name shows at click time, so
                                    // it is the previous text if the sender lookup hasn't returned
                                    // yet.
                                    i.putExtra("name",customViewHolder.txt_name.text)
                                    view!!.context.startActivity(i)
                                }
                            })
                        }
                    } else {
                        // A missing request record hides the row.
                        customViewHolder.line_suggest.setVisibility(View.GONE);
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })
            // This listener is set as soon as the row binds and passes the row's key as the id.
            // Once the request record loads as a received request, the callback replaces it with
            // one that passes the sender's id instead.
            customViewHolder.line_suggest.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val i = Intent(view!!.context, SuggestedUserProfileActivity::class.java)
                    i.putExtra("id",feedItem.key_id)
                    i.putExtra("name",customViewHolder.txt_name.text)
                    view!!.context.startActivity(i)

                }
            })
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        /**
         * Installs a fresh copy of the filtered items and redraws every row; feedsList keeps the
         * full set for later searches.
         */
        fun setFilter(countryModels: List<FrinedsListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder(view: View) :
            RecyclerView.ViewHolder(view) {
            var line_suggest: LinearLayout
            var profile_image: ImageView
            var img_add: ImageView
            var img_reject: ImageView
            var txt_name: TextView
            var txt_location: TextView
            var flexLayout: FlexboxLayout

            init {
                line_suggest = view.findViewById(R.id.line_suggest)
                profile_image = view.findViewById(R.id.profile_image)
                img_add = view.findViewById(R.id.img_add)
                img_reject = view.findViewById(R.id.img_reject)
                txt_name = view.findViewById(R.id.txt_name)
                txt_location = view.findViewById(R.id.txt_location)
                flexLayout = view.findViewById(R.id.flexLayout)
            }
        }

        /**
         * Shows a child's gender icon and a short age string, read by key from user-children-iOS.
         */
        inner class ChildListAdaptor(
            private val mContext: Context,
            private var feedItemList: MutableList<ChildListItem>
        ) :
            RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder?>() {
            var view: View? = null
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.suggestions_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
                val feedItem = feedItemList[i]

                myRefChild.child("${feedItem.key_id}")
                    .addValueEventListener(object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {

                            // Only "Male" and "Female" set an icon; any other value leaves the
                            // image as it was.
                            if (dataSnapshot.child("gender")
                                    .getValue(String::class.java) == "Male"
                            ) {
                                customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_boy))
                            } else if (dataSnapshot.child("gender")
                                    .getValue(String::class.java) == "Female"
                            ) {
                                customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_girl))
                            }
                            // The age is computed only for a non-null, non-empty birthday that is
                            // not the unfilled "DD/MM/YYYY" text.
                            if (dataSnapshot.child("bday")
                                    .getValue(String::class.java) != null && "${
                                    dataSnapshot.child("bday")
                                        .getValue(String::class.java)
                                }".isNotEmpty() && "${
                                    dataSnapshot.child("bday")
                                        .getValue(String::class.java)
                                }" != "DD/MM/YYYY"
                            ) {
                                var birthday: Date? = null
                                val sdf = SimpleDateFormat("dd/MM/yyyy")
                                try {
                                    birthday = sdf.parse(
                                        dataSnapshot.child("bday")
                                            .getValue(String::class.java)
                                    )
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                }
                                val birthCalendar = Calendar.getInstance()
                                val todayCalendar = Calendar.getInstance()
                                birthCalendar.setTime(birthday)
                                val Bmonth = birthCalendar[Calendar.MONTH]
                                val Bday = birthCalendar[Calendar.DATE]
                                val Byear = birthCalendar[Calendar.YEAR]
                                val Cmonth = todayCalendar[Calendar.MONTH]
                                val Cday = todayCalendar[Calendar.DATE]
                                val Cyear = todayCalendar[Calendar.YEAR]
                                // For example, born 20/08/2023 (month 7) and today 10/03/2024
                                // (month 2): year_diff is 1; since 7 > 2, month_diff is 12+2-7=7
                                // and year_diff drops to 0. Day 20 > 10 gives day_diff 31-20+10=21
                                // and month_diff 6, which shows "6m".
                                var year_diff = Cyear - Byear
                                var day_diff = 0
                                var month_diff = 0
                                if (Bmonth <= Cmonth) {
                                    month_diff = Cmonth - Bmonth
                                } else {
                                    month_diff = 12 + Cmonth - Bmonth
                                    year_diff--
                                }
                                if (Bday <= Cday) {
                                    day_diff = Cday - Bday
                                } else {
                                    // Borrow a fixed 31-day month
                                    day_diff = 31 - Bday + Cday
                                    // When the birth day is later but the month is the same, the
                                    // difference wraps to 11 months and a year is borrowed. Born
                                    // 20/03/2023 with today 10/03/2024 therefore gives "11m".
                                    if (Bmonth == Cmonth) {
                                        month_diff = 12 - (Cmonth - Bmonth) - 1
                                        year_diff--
                                    } else {
                                        month_diff--
                                    }
                                }
                                // Only the largest non-zero unit is shown, with the suffixes d, m
                                // or y; any negative part, as for a future birthday, shows "-".
                                if (day_diff >= 0 && month_diff >= 0 && year_diff >= 0) {
                                    if (year_diff == 0 && month_diff == 0) {
                                        customViewHolder.txt_age.setText("${day_diff}" + "d")
                                    } else if (year_diff == 0 && month_diff > 0) {
                                        customViewHolder.txt_age.setText("${month_diff}" + "m")
                                    } else if (year_diff > 0) {
                                        customViewHolder.txt_age.setText("${year_diff}" + "y")
                                    }
                                } else {
                                    customViewHolder.txt_age.setText("-")
                                }
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {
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

            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = ArrayList()
                feedItemList.addAll(countryModels)
                notifyDataSetChanged()
            }

            /**
             * Removes the item from this adaptor's list and notifies only that position.
             */
            fun removeAt(position: Int) {
                feedItemList.removeAt(position);
                notifyItemRemoved(position);
            }
            inner class CustomViewHolder(view: View) :
                RecyclerView.ViewHolder(view) {
                var img_child: ImageView
                var txt_age: TextView

                init {
                    img_child = view.findViewById(R.id.img_child)
                    txt_age = view.findViewById(R.id.txt_age)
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
         * @return A new instance of fragment RequestsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            RequestsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
