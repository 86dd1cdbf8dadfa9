/*
 * Shows the signed-in user's friends as a one-column list read from the "user-iOS" tree, and
 * filters it by name from a search field in the options menu. onCreateView attaches a listener to
 * the user's "myFriendsMetaData" node. Each change rebuilds feedsList from that node's children
 * and installs a new FriendsListAdaptor. Each row keeps its own listener on that friend's record
 * to show the username and picture, and releases it when recycled. Search text narrows feedsList
 * through filter and hands the result to the adapter's setFilter, so feedsList itself always keeps
 * the full list.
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
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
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
import com.calvalio.momsphere.ChildListItem
import com.calvalio.momsphere.HelperUtils
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.MyFriendProfileActivity
import com.calvalio.momsphere.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MyFriendsFragment : Fragment() {
    val database: FirebaseDatabase = Firebase.database
    /**
     * User records keyed by uid; both the friends index and each friend's profile are read under
     * this root.
     */
    val myRef: DatabaseReference =  database.getReference("user-iOS")
    /**
     * Child records keyed by a child item's key_id, read only by ChildListAdaptor.
     */
    val myRefChild: DatabaseReference = database.getReference("user-children-iOS")
    /**
     * Filled in onCreate from the "param1" and "param2" arguments that newInstance stores.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var searchView: SearchView? = null
    private var queryTextListener: SearchView.OnQueryTextListener? = null
    /**
     * Stays null until the first friends snapshot arrives, so a search typed before then fails
     * inside onQueryTextChange's try and changes nothing.
     */
    var friendsListAdaptor: FriendsListAdaptor? = null
    private lateinit var auth: FirebaseAuth
    /**
     * The full, unfiltered friends list; each snapshot replaces it with a new list, and every
     * search filters from it.
     */
    private var feedsList: MutableList<FrinedsListItem>? =  null
    lateinit var recyclerView: RecyclerView
    lateinit var txt_empty: TextView
    // The friends list's listener, removed with the view it fills.
    private val live = LiveListener()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Without this call the fragment never receives onCreateOptionsMenu, so the search field
        // would not appear.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_my_friends, container, false)
        auth = Firebase.auth
        txt_empty = root.findViewById(R.id.txt_empty)
        recyclerView = root.findViewById(R.id.recycler_view)
        // A grid with one span lays rows out as a single column; the decoration below adds zero
        // spacing.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(root.context, 1)
        recyclerView.setLayoutManager(mLayoutManager)
        val spanCount = 1
        val spacing = HelperUtils.dpToPx(0)
        val includeEdge = true
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(spanCount, spacing, includeEdge))
        recyclerView.setItemAnimator(DefaultItemAnimator())

            // Requires a signed-in user, since currentUser!! throws when there is none. The node's
            // keys are friend uids and its values are strings.
            live.attach(myRef.child(auth.currentUser!!.uid.toString()).child("myFriendsMetaData"), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if(dataSnapshot.exists()) {
                        recyclerView.setVisibility(View.VISIBLE)
                        txt_empty.setVisibility(View.GONE)
                        // A fresh list on every change, so friends removed from the node also drop
                        // out of the display.
                        feedsList =  ArrayList()
                        for (friendSnapshot in dataSnapshot.getChildren()) {
                            var friendId = friendSnapshot.key
                            var item = FrinedsListItem()
                            item.key_id = friendId
                            // A one-shot read that fills item.name asynchronously, often after the
                            // adapter is set. Until it lands, name stays unset and filter's name!!
                            // throws for that item. The row bind at 209 also writes the name.
                            myRef.child(friendId.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(dataSnapshot: DataSnapshot) {
                                    if (dataSnapshot.child("username").getValue(String::class.java)!=null){
                                        item.name = dataSnapshot.child("username").getValue(String::class.java).toString()

                                    }
                                }
                                override fun onCancelled(error: DatabaseError) {
                                    Log.e("Error", "Failed to read user", error.toException())
                                }
                            })
                            // A value of "0" marks an entry that is not an active friend
                            if(friendSnapshot.getValue(String::class.java).toString() != "0"){
                                feedsList!!.add(item)
                            }
                        }

                        // A new adapter per snapshot; rows of the old one are recycled, which
                        // releases their listeners.
                        friendsListAdaptor = FriendsListAdaptor(root.context, feedsList!!)
                        recyclerView.setAdapter(friendsListAdaptor)
                    } else {
                        recyclerView.setVisibility(View.GONE)
                        txt_empty.setVisibility(View.VISIBLE)

                    }
                }
                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })
        return root
    }
    /**
     * Releases the friends listener first, so a late snapshot cannot rebuild an adapter for a view
     * being torn down.
     */
    override fun onDestroyView() {
        live.release()
        // Recycles the rows, which stops their listeners too.
        recyclerView.adapter = null
        super.onDestroyView()
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_search, menu)
        // The menu item with this id hosts the SearchView as its action view.
        val item = menu.findItem(R.id.action_settings)

        // Retrieve the SearchView and plug it into SearchManager
        val searchManager = activity?.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // If the menu has no such item, or its action view is missing, the whole search setup
        // below is skipped.
        if (item != null) {
            searchView = item.actionView as SearchView
        }
        if (searchView != null) {
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))



            // Text color
            val search_src_text = searchView!!.findViewById<AutoCompleteTextView>(R.id.search_src_text)
            search_src_text.setHintTextColor(Color.GRAY);
            search_src_text.setTextColor(Color.BLACK);

            val close = searchView!!.findViewById<ImageView>(R.id.search_close_btn)
            close.setImageResource(R.drawable.ic_close_cancel)

            val go = searchView!!.findViewById<ImageView>(R.id.search_go_btn)
            go.setImageResource(R.drawable.ic_search)


            val voice_btn = searchView!!.findViewById<ImageView>(R.id.search_voice_btn)
            voice_btn.setImageResource(R.drawable.ic_search)

            val searchIcon = searchView!!.findViewById<ImageView>(R.id.search_mag_icon)
            searchIcon.setImageResource(R.drawable.ic_search)



            queryTextListener = object : SearchView.OnQueryTextListener {

                // Runs on every keystroke against the full feedsList. An empty query matches every
                // name, so clearing the text restores the list. Any exception, such as a null list
                // or a name not yet loaded, is swallowed and leaves the shown list as it was.
                override fun onQueryTextChange(newText: String): Boolean {
                    try{
                        val filteredModelList: List<FrinedsListItem> = filter(feedsList!!, newText)
                        friendsListAdaptor!!.setFilter(filteredModelList)}
                    catch (e: Exception){}

                    // Reports the change as handled only when there is text.
                    return newText != ""
                }

                // Returning true marks the submit as handled, so the SearchView does not run its
                // default search action.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return true
                }
            }
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Each row is bound to one friend item and opens that friend's profile on tap. feedItemList is
     * the list currently shown and is replaced wholesale by setFilter.
     */
    inner class FriendsListAdaptor(private val mContext: Context, private var feedItemList: List<FrinedsListItem>) :
        RecyclerView.Adapter<FriendsListAdaptor.CustomViewHolder>() {
        private var list: List<ChildListItem>? = null
        /**
         * Holds the most recently inflated row; the click handler uses it only to get a context.
         */
        var view: View? = null
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var txt_name: TextView = view.findViewById(R.id.txt_name)
            var profile_image = view.findViewById<ImageView>(R.id.profile_image)
            var line_suggest = view.findViewById<LinearLayout>(R.id.line_suggest)
            // The bound friend's record; a rebind replaces it.
            val live = LiveListener()
        }
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.friends_item_view, null)
            return CustomViewHolder(view!!)
        }
        /**
         * Reattaching the holder's listener moves a reused row onto this friend's record. Each
         * update writes the username both to the row and back into feedItem, which is what filter
         * matches against.
         */
        override fun onBindViewHolder(customViewHolder: CustomViewHolder, position: Int) {
            val feedItem = feedItemList[position]


            customViewHolder.live.attach(myRef.child(feedItem.key_id.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if(dataSnapshot.exists()) {
                        customViewHolder.txt_name.setText(dataSnapshot.child("username").getValue(String::class.java))
                        feedItem.name = dataSnapshot.child("username").getValue(String::class.java)
                        // A picture is loaded only for a non-null, non-empty URL. Otherwise the
                        // row's image view is left untouched.
                        if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null && dataSnapshot.child("profile_pic").getValue(String::class.java).toString().isNotEmpty()){
                            val picasso = Picasso.get()
                            // Loaded at 142×142 pixels, with the avatar shown until the image
                            // arrives.
                            picasso.load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.avatar).into(customViewHolder.profile_image)
                        }
                    }
                }



                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })
            customViewHolder.line_suggest.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Passes the friend's uid, plus the name as currently displayed, which is
                        // empty if the record has not loaded yet.
                        val intent = Intent(view!!.context, MyFriendProfileActivity::class.java)
                        intent.putExtra("id", feedItem.key_id)
                        intent.putExtra("name", customViewHolder.txt_name.getText())
                        view!!.context.startActivity(intent)
                    }
                }
            )
        }
        override fun getItemCount(): Int {
            return feedItemList.size
        }
        // A row put aside, or left by an adapter that a new list replaced, stops listening.
        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
        }
        fun setFilter(countryModels: List<FrinedsListItem>) {
            // Copies the given items into a new ArrayList, so later changes to the caller's list
            // don't reach the adapter, then redraws every row.
            feedItemList = ArrayList<FrinedsListItem>()
            (feedItemList as ArrayList<FrinedsListItem>).addAll(countryModels)
            notifyDataSetChanged()
        }
        /**
         * Shows a friend's children as an icon and an age label, reading each child's record under
         * myRefChild.
         */
        inner class ChildListAdaptor(
            private val mContext: Context,
            private var feedItemList: List<ChildListItem>
        ) : RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
            var view: View? = null
            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(
                view
            ) {
                var txt_age: TextView = view.findViewById(R.id.txt_age)
                var img_child =  view.findViewById<ImageView>(R.id.img_child)
            }

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.friends_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(customViewHolder: CustomViewHolder, position: Int) {
                val feedItem = feedItemList[position]

                // A standing listener per bind, not wrapped in a LiveListener, so it stays
                // attached after the row is rebound or recycled.
                myRefChild.child(feedItem.key_id.toString()).addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Only the exact values "Male" and "Female" pick an icon; any other value,
                        // or none, keeps the current drawable.
                        if (dataSnapshot.child("gender").getValue(String::class.java).equals("Male")) {
                            customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_boy))
                        } else if (dataSnapshot.child("gender").getValue(String::class.java).equals("Female")) {
                            customViewHolder.img_child.setImageDrawable(resources.getDrawable(R.drawable.ic_baby_girl))
                        }
                        // A non-empty photo URL overrides the gender icon, with the boy icon as
                        // the placeholder.
                        if (dataSnapshot.child("photo").getValue(String::class.java)!=null && dataSnapshot.child("photo").getValue(String::class.java)!!.isNotEmpty()){
                            val picasso = Picasso.get()
                            picasso.load(dataSnapshot.child("photo").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.ic_baby_boy).into(customViewHolder.img_child)
                        }
                        // Skips the age when the birthday is null, empty or still the literal
                        // "DD/MM/YYYY".
                        if(dataSnapshot.child("bday").getValue(String::class.java)!=null && dataSnapshot.child("bday").getValue(String::class.java).toString().isNotEmpty() && dataSnapshot.child("bday").getValue(String::class.java).toString()!="DD/MM/YYYY"){
                            var date_birth: Date? = null
                            // Expects day/month/year. A string that fails to parse leaves
                            // date_birth null, and the !! below then throws.
                            var birthSimpleDate: SimpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
                            try {
                                date_birth = birthSimpleDate.parse(dataSnapshot.child("bday").getValue(String::class.java))
                            } catch (e1: ParseException) {
                                e1.printStackTrace()
                            }
                            var dob: Calendar = Calendar.getInstance()
                            var today: Calendar = Calendar.getInstance()
                            dob.setTime(date_birth!!)
                            val day = dob[Calendar.DAY_OF_MONTH]
                            val month = dob[Calendar.MONTH]
                            val year = dob[Calendar.YEAR]
                            val dayC = today[Calendar.DAY_OF_MONTH]
                            val monthC = today[Calendar.MONTH]
                            val yearC = today[Calendar.YEAR]
                            // Borrows a year when this month is before the birth month. For a
                            // birth on 20/03/2020 and today 10/01/2024: age 4→3, months 12+0-2=10,
                            // then the day borrow gives months 9 and days 31+10-20=21, so the
                            // label is "3y".
                            var age = yearC - year
                            var ageM: Int
                            var ageD: Int
                            if (monthC >= month) {
                                ageM = monthC - month
                            } else {
                                age--
                                ageM = 12 + monthC - month
                            }
                            // The day borrow always counts a month as 31 days, whatever the actual
                            // month length.
                            if (dayC >= day) {
                                ageD = dayC - day
                            } else {
                                ageM--
                                ageD = 31 + dayC - day
                                // The day borrow pushed months below zero because the month was
                                // the same as the birth month. For a birth on 20/05/2020 and today
                                // 10/05/2024: months 0→-1, reset to 11, age 4→3.
                                if (ageM < 0) {
                                    ageM = 11
                                    age--
                                }
                            }

                            // A negative part means a birthday in the future, which shows "-".
                            // Otherwise the label is days under one month (25/12/2023 to
                            // 10/01/2024 gives "16d"), months under one year, else years.
                            if(ageD>=0 && ageM>=0 && age>=0) {
                                Log.i("age", "Age: $age years /$ageM months/$ageD days")
                                if(age==0 && ageM==0) {
                                    customViewHolder.txt_age.setText( ageD.toString()+"d" )
                                } else if(age==0 && ageM>0) {
                                    customViewHolder.txt_age.setText(ageM.toString()+"m" )
                                } else if(age>0) {
                                    customViewHolder.txt_age.setText(age.toString()+"y" )
                                }
                            } else {
                                customViewHolder.txt_age.setText("-" )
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





            /**
             * Defers to the default, so every row has the same view type.
             */
            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }

            /**
             * Same copy-then-redraw behaviour as the outer adapter's setFilter.
             */
            fun setFilter(countryModels: List<ChildListItem>) {
                feedItemList = ArrayList<ChildListItem>()
                (feedItemList as ArrayList<ChildListItem>).addAll(countryModels)
                notifyDataSetChanged()
            }
            // Removes the item at the given position
            fun removeAt(adapterPosition: Int) {
                (feedItemList as MutableList<ChildListItem>).removeAt(adapterPosition)
                notifyItemRemoved(adapterPosition)
            }

        }

    }
    /**
     * Keeps, in their original order, the items whose name contains the query, ignoring case by
     * lowercasing both in the default locale. An empty query keeps every item. An item with no
     * name yet throws, which aborts the whole filter.
     */
    private fun filter(
        models: List<FrinedsListItem>,
        query: String
    ): List<FrinedsListItem> {

        var query: String? = query
        query = query!!.lowercase(Locale.getDefault())
        val filteredModelList: MutableList<FrinedsListItem> = ArrayList()
        for (model in models) {
            val text = model.name!!.lowercase(Locale.getDefault())
            if (text.contains(query)) {
                filteredModelList.add(model)
            }
        }
        return filteredModelList
    }
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            MyFriendsFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
