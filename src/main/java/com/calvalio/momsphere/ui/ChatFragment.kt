/*
 * Shows the signed-in user's conversations and keeps them live from the Firebase Realtime
 * Database. onCreateView listens on user-iOS-user-messages/<uid>. Each child key there is the
 * other user's id, wrapped in a ListMsgId, and each change installs a new ListMsgIdAdaptor. Each
 * bound row chains listeners: user-iOS/<id> gives name and picture, the conversation's metaData
 * gives badge and lastMessageID, and user-iOS-messages/<lastMessageID> gives the preview text and
 * time. A search field in the options menu narrows the rows by the names those row listeners
 * store, and tapping a row opens MessageActivity.
 */
package com.calvalio.momsphere.ui

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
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
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.HelperUtils
import com.calvalio.momsphere.ListMsgId
import com.calvalio.momsphere.MessageActivity
import com.calvalio.momsphere.R
import com.calvalio.momsphere.SelectFriendActivity
import java.util.ArrayList
import java.util.Calendar

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ChatFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ChatFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var img_select_chat:ImageButton
    lateinit var recyclerView: RecyclerView
    lateinit var txt_empty: TextView
    private lateinit var auth: FirebaseAuth
    private var feedsList: MutableList<ListMsgId>? = null
    var listMsgIdAdaptor: ListMsgIdAdaptor? = null
    private var searchView:SearchView? = null
    private var queryTextListener: SearchView.OnQueryTextListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Without this, onCreateOptionsMenu is never called and the search field does not appear.
        setHasOptionsMenu(true)
    }
    val database = Firebase.database
    /**
     * Profile records keyed by user id, read per row for name and picture.
     */
    val myRef = database.getReference("user-iOS")
    /**
     * Message records keyed by message id, read through each conversation's lastMessageID.
     */
    val myRefMsg = database.getReference("user-iOS-messages")
    /**
     * Per-user conversation index: user id, then other user's id, then a "metaData" child.
     */
    val myRefUserMsg = database.getReference().child("user-iOS-user-messages")
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_chat, container, false)
        auth = Firebase.auth
        recyclerView=root!!.findViewById(R.id.recyclerview)
        txt_empty=root!!.findViewById(R.id.txt_empty)
        // A grid with one column, so rows stack as a single vertical list.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(root?.context, 1)
        recyclerView.setLayoutManager(mLayoutManager)
        val spacingInPixels = HelperUtils.dpToPx(0)
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, spacingInPixels, true))
        recyclerView.setItemAnimator(DefaultItemAnimator())

        img_select_chat=root.findViewById(R.id.img_select_chat)
        // Starts SelectFriendActivity to pick someone for a new conversation. The result is not
        // read here.
        img_select_chat.setOnClickListener(View.OnClickListener {
            val intent = Intent(root?.context, SelectFriendActivity::class.java)
            startActivity(intent)
        })
        // Requires a signed-in user, because currentUser is forced non-null. The listener stays
        // registered for as long as the database keeps it.
        myRefUserMsg.child(auth.currentUser!!.uid.toString()).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    recyclerView.visibility=View.VISIBLE
                    txt_empty.visibility=View.GONE
                    // Rebuilt on every change. The new ListMsgId items have no name until their
                    // row's profile listener fires, and search reads that name.
                    feedsList = ArrayList<ListMsgId>()
                    for (conversation in dataSnapshot.children) {
                        val toId = conversation.key
                        val user = ListMsgId()
                        user.key_id=toId
                        feedsList!!.add(user)
                    }
                    // A new adapter per change, so any text typed into the search field no longer
                    // applies to the fresh list.
                    listMsgIdAdaptor=ListMsgIdAdaptor(root!!.context,feedsList!!)
                    recyclerView!!.adapter = listMsgIdAdaptor
                } else {
                    recyclerView.visibility=View.GONE
                    txt_empty.visibility=View.VISIBLE
                }
            }
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
        return root
    }
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.chat_search, menu)
        // The SearchView is the action view of the action_settings item in chat_search. If the
        // item is absent, searchView stays null and the setup below is skipped.
        val searchItem=menu.findItem(R.id.action_settings)
        val searchManager= (activity?.getSystemService(Context.SEARCH_SERVICE))as SearchManager
        if (searchItem!=null){
            searchView=searchItem.actionView as SearchView
        }
        if (searchView != null) {
            searchView!!.setSearchableInfo(searchManager.getSearchableInfo(activity?.componentName))
            // Sets the query and hint text to black and swaps in ic_close_cancel as the clear
            // icon.
            val searchTextView = searchView!!.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
            searchTextView.setHintTextColor(Color.BLACK)
            searchTextView.setTextColor(Color.BLACK)
            val closeButton = searchView!!.findViewById<ImageView>(R.id.search_close_btn)
            closeButton.setImageResource(R.drawable.ic_close_cancel)
            queryTextListener= object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(newText: String): Boolean {
                    try{
                        // Throws if no data has loaded yet (feedsList or the adapter is null) or
                        // if any row's name is still unset. The catch then leaves the adapter's
                        // current list unchanged.
                        val filteredNames: List<ListMsgId> = filter(feedsList!!, newText)
                        listMsgIdAdaptor!!.setFilter(filteredNames)
                    }catch (e:Exception){
                    }
                    if (newText==""){

                    }
                    // Reports the change as handled only for non-empty text.
                    return newText != ""
                }
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submitting does nothing beyond what typing already filtered.
                    return true
                }
            }
            searchView!!.setOnQueryTextListener(queryTextListener)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Case-insensitive substring match on name. Query "AB" keeps a row named "xaby". An empty
     * query keeps every row, because any string contains "". Any model whose name is still null
     * throws here.
     */
    private fun filter(models: List<ListMsgId>, query: String): List<ListMsgId> {
        var query = query
        query = query.toLowerCase()
        val filteredModeList: MutableList<ListMsgId> = ArrayList()
        for (model in models) {
            val text = model.name!!.toLowerCase()
            if (text.contains(query)) {
                filteredModeList.add(model)
            }
        }
        return filteredModeList
    }

    inner class ListMsgIdAdaptor(private val mContext: Context, private var feedItemList: MutableList<ListMsgId>) :
            RecyclerView.Adapter<ListMsgIdAdaptor.CustomViewHolder>() {
        var view: View? = null
        /**
         * Incremented for each nonzero badge update but not shown anywhere in this adapter.
         */
        var _counter=0
        var _stringVal:String?=null

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            // The adapter-wide view field ends up as the last row inflated. The click handler uses
            // its context.
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.chat_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val user = feedItemList[i]
            // Fires once on attach and again on every profile change. Both "name" and
            // "profile_pic" are forced non-null, so each must exist on the user record.
            myRef.child(user.key_id.toString()).addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val name = dataSnapshot.child("name").getValue(String::class.java)!!
                    val profile_pic = dataSnapshot.child("profile_pic").getValue(String::class.java)!!
                    customViewHolder.txt_name.text=name
                    // Writing the name onto the shared ListMsgId is what makes this row findable
                    // by filter.
                    user.name=name
                    // An empty picture URL skips loading, so the view keeps whatever image it
                    // already shows. Otherwise Picasso loads it at 126 by 126 pixels with the
                    // avatar placeholder.
                    if (profile_pic.toString().length!=0){
                        Picasso.get().load(profile_pic)
                                .placeholder(R.drawable.avatar)
                                .resize(126,126)
                                .into(customViewHolder.img_pro)
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {
                }
            })
            myRefUserMsg.child(auth.currentUser!!.uid.toString()).child(user.key_id.toString()).child("metaData").addValueEventListener(object : ValueEventListener {
                override fun onDataChange(metaDataSnapshot: DataSnapshot) {
                    val lastMessageID=metaDataSnapshot.child("lastMessageID").getValue(String::class.java)
                    // A missing badge counts as 0.
                    val badge=metaDataSnapshot.child("badge").getValue(Long::class.java) ?: 0
                    if (badge.toString()=="0"){
                        customViewHolder.txt_badge.visibility=View.GONE
                    }else{
                        _counter +=1
                        _stringVal=_counter.toString()
                        customViewHolder.txt_badge.visibility=View.VISIBLE
                    }
                    // The count text is set even when 0, but it is then hidden.
                    customViewHolder.txt_badge.text=badge.toString()
                    // Without a lastMessageID, the preview and date views are left untouched.
                    if (lastMessageID!=null){
                        myRefMsg.child(lastMessageID).addValueEventListener(object : ValueEventListener {
                            override fun onDataChange(messageSnapshot: DataSnapshot) {
                                // Both "text" and "timestamp" are forced non-null, so each must
                                // exist on the message record.
                                val text = messageSnapshot.child("text").getValue(String::class.java)!!
                                val time = messageSnapshot.child("timestamp").getValue(Long::class.java)!!
                                customViewHolder.txt_msg.text=text
                                val currentCalendar = Calendar.getInstance()
                                val smsTimestamp = Calendar.getInstance()
                                // timestamp is stored in seconds
                                smsTimestamp.timeInMillis = time * 1000L
                                // Day-of-year is only comparable within the same year, so both day
                                // checks need sameYear. For day 120 against a message on day 119,
                                // the label is "Yesterday" plus the time.
                                val sameYear = currentCalendar[Calendar.YEAR] == smsTimestamp[Calendar.YEAR]
                                if (sameYear && currentCalendar[Calendar.DAY_OF_YEAR] == smsTimestamp[Calendar.DAY_OF_YEAR]) {
                                    customViewHolder.txt_date.text = "Today " + DateFormat.format("h:mm aa", smsTimestamp)
                                } else if (sameYear && currentCalendar[Calendar.DAY_OF_YEAR] - smsTimestamp[Calendar.DAY_OF_YEAR] == 1) {
                                    customViewHolder.txt_date.text = "Yesterday "+ DateFormat.format("h:mm aa", smsTimestamp)
                                } else if (currentCalendar[Calendar.YEAR] == smsTimestamp[Calendar.YEAR]) {
                                    customViewHolder.txt_date.text = DateFormat.format("EEEE, MMMM d, h:mm aa", smsTimestamp)
                                } else {
                                    customViewHolder.txt_date.text = DateFormat.format("MMMM dd yyyy, h:mm aa", smsTimestamp)
                                            .toString()
                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {}
                        })
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {}
            })

            // Passes the other user's id as "id" and starts the activity from the adapter's last
            // inflated view context.
            customViewHolder.line_click.setOnClickListener(View.OnClickListener {
                val intent = Intent(view!!.context, MessageActivity::class.java)
                intent.putExtra("id",user.key_id)
                view!!.context.startActivity(intent)
            })

        }
        override fun getItemCount(): Int {
            return feedItemList.size
        }

        /**
         * Swaps in a copy of the filtered items and redraws all rows, which attaches fresh
         * listeners for each bound row.
         */
        fun setFilter(countryModels: List<ListMsgId>) {
            feedItemList = ArrayList<ListMsgId>()
            (feedItemList as ArrayList<ListMsgId>).addAll(countryModels)

            notifyDataSetChanged()
        }
        /**
         * Looks up all six views once per holder. Bind only writes to them.
         */
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var img_pro: ImageView = itemView.findViewById(R.id.img_pro)
            var txt_name: TextView = itemView.findViewById(R.id.txt_name)
            var txt_msg: TextView = itemView.findViewById(R.id.txt_msg)
            var txt_date: TextView = itemView.findViewById(R.id.txt_date)
            var txt_badge: TextView = itemView.findViewById(R.id.txt_badge)
            var line_click:RelativeLayout = itemView.findViewById(R.id.line_click)
        }
    }
    /**
     * The Bundle keys are the same literals that onCreate reads back.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ChatFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ChatFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }
}
