/*
 * Shows a list of articles stored under the "articles" node of the Firebase Realtime Database and
 * keeps it live. onCreateView attaches a listener on that node ordered by key; each change
 * rebuilds a list of PostListItem that carry only the child keys, then installs a fresh
 * PostListAdaptor. Each bound row attaches its own listener on articles/<key> to fill in title,
 * description, date and image. Tapping a row opens ArticleDetailsActivity with the key as
 * "post_id". onDestroyView releases the feed listener and detaches the adapter so row listeners go
 * too.
 */
package com.calvalio.momsphere.ui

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
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.calvalio.momsphere.ArticleDetailsActivity
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R

// TODO: Rename parameter arguments, choose names that match
// the fragment initialization parameters, e.g. ARG_ITEM_NUMBER

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ArticlesFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ArticlesFragment : Fragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    val database = Firebase.database
    /**
     * Shared root for the feed query in onCreateView and the per-row child listeners in
     * PostListAdaptor.
     */
    val myRef = database.getReference("articles")

    private lateinit var auth: FirebaseAuth
    /**
     * Rebuilt from scratch on each feed change, so removed articles drop out. It holds keys only,
     * with the article fields loaded per row.
     */
    private var feedsList: MutableList<PostListItem>? = null
    lateinit var recyclerView: RecyclerView
    lateinit var txt_empty: TextView

    /**
     * Replaced by a new instance on every feed change. The menu-free code here never calls
     * setFilter.
     */
    var postListAdaptor: PostListAdaptor? = null
    // The feed's listener, removed in onDestroyView
    private val feedLive = LiveListener()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are only present when the fragment was built with newInstance.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root: View = inflater.inflate(R.layout.fragment_articles, container, false)
        auth = Firebase.auth
        txt_empty = root.findViewById<TextView>(R.id.txt_empty)
        recyclerView = root.findViewById(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(root.context)
        // reverseLayout puts position 0 at the bottom, so the child with the highest key from
        // orderByKey sits at the top. For keys a, b, c, the order on screen is c, b, a.
        layoutManager.reverseLayout = true
        layoutManager.stackFromEnd = true
        recyclerView!!.layoutManager = layoutManager

        //get my feed
        val query = myRef.orderByKey()
        feedLive.attach(query, object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // An absent or empty "articles" node hides the list and shows txt_empty instead.
                if (dataSnapshot.exists()) {
                    recyclerView!!.visibility = View.VISIBLE
                    txt_empty!!.visibility = View.GONE
                    feedsList = ArrayList()
                    // Children arrive in key order because of orderByKey. Three children give
                    // three items at positions 0 to 2.
                    for (ds in dataSnapshot.children) {
                        val post_id = ds.key
                        val feeds = PostListItem()
                        feeds.key_id = post_id
                        feedsList!!.add(feeds)
                    }

                    // Passes the same list it just filled. The adapter reads rows from it by
                    // position.
                    postListAdaptor = PostListAdaptor(
                        root.context, feedsList as ArrayList<PostListItem>
                    )
                    recyclerView!!.adapter = postListAdaptor
                } else {
                    recyclerView!!.visibility = View.GONE
                    txt_empty!!.visibility = View.VISIBLE
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // A cancelled read leaves the views as they were and only logs.
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })
        return root
    }

    override fun onDestroyView() {
        // Must run before the view goes away, since the feed listener captures root and the views
        // set in onCreateView.
        feedLive.release()
        // Recycles the rows, which removes their listeners
        recyclerView.adapter = null
        super.onDestroyView()
    }

    /**
     * Inner class, so rows can reach myRef and call the fragment's startActivity.
     */
    inner class PostListAdaptor(
        private val mContext: Context,
        private var feedItemList: MutableList<PostListItem>
    ) : RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        var view : View? = null
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): PostListAdaptor.CustomViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.articles_item_view, null)
            // Keeps the most recently inflated row. Its context is used for the Glide request and
            // the click Intent.
            this.view = view
            return CustomViewHolder(view)
        }


        override fun onBindViewHolder(customViewHolder: PostListAdaptor.CustomViewHolder, i: Int) {
            // Position i indexes feedItemList directly, so getItemCount must match its size.
            val feeds = feedItemList[i]

            // Each bind attaches a listener on articles/<key>. That listener stays attached and
            // rewrites this holder's views whenever that article changes.
            // Binding the holder again or recycling it removes that listener.
            customViewHolder.live.attach(myRef.child("${feeds.key_id}"),
                object : ValueEventListener {

                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.e("Error", "Failed to read user", databaseError.toException())
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // Each field is read as a nullable String. A missing child gives null,
                        // which the setText calls accept.
                        val description = dataSnapshot.child("desc").getValue(String::class.java)
                        customViewHolder.txt_des.setText(description)

                        val title = dataSnapshot.child("title").getValue(String::class.java)
                        customViewHolder.txt_title.setText(title)

                        val date =
                            dataSnapshot.child("created_at").getValue(String::class.java)
                        customViewHolder.txt_date.setText(date)

                        val post_image =
                            dataSnapshot.child("image").getValue(String::class.java)
                        // Only an exact empty string hides the image. A missing "image" child
                        // yields null, which is not equal to "", so the view stays visible and the
                        // null goes to Glide.
                        if (post_image.equals("")) {
                            customViewHolder.img_post!!.visibility = View.GONE
                        } else {
                            customViewHolder.img_post!!.visibility = View.VISIBLE
                            // ic_post_bg shows until the image loads.
                            Glide.with(view!!.context).load(dataSnapshot.child("image").getValue(String::class.java))
                                .placeholder(R.drawable.ic_post_bg)
                                .into(customViewHolder.img_post)
                        }


                    }
                })

            // Set again on every bind, replacing the previous listener. The captured feeds
            // therefore always matches this holder's current position.
            customViewHolder.card_view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val i = Intent(view!!.context, ArticleDetailsActivity::class.java)
                    i.putExtra("post_id", "${feeds.key_id}")
                    startActivity(i)
                }
            })


        }

        override fun getItemCount(): Int = feedItemList.size

        override fun onViewRecycled(holder: CustomViewHolder) {
            holder.live.release()
        }

        /**
         * Copies the given items into a new list and redraws every row, so later changes to the
         * caller's list do not reach the adapter.
         */
        fun setFilter(countryModels: List<PostListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var profile_image: ImageView
            var img_post: ImageView
            var txt_name: TextView
            var txt_date: TextView
            var txt_des: TextView
            var txt_title: TextView
            var card_view: LinearLayout
            /**
             * Each holder owns its own LiveListener, so one row's article listener never replaces
             * another's.
             */
            val live = LiveListener()

            init {
                profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                img_post = view.findViewById<View>(R.id.img_post) as ImageView
                txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                txt_date = view.findViewById<View>(R.id.txt_date) as TextView
                txt_des = view.findViewById<View>(R.id.txt_des) as TextView
                txt_title = view.findViewById<View>(R.id.txt_title) as TextView
                card_view = view.findViewById<View>(R.id.card_view) as LinearLayout
            }
        }
    }

    /**
     * newInstance puts both values into the arguments Bundle, and onCreate reads them back under
     * the same keys.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ArticlesFragment.
         */
        // TODO: Rename and change types and number of parameters
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ArticlesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
