/*
 * Shows the signed-in user's own profile: name, username, about text, home, avatar, interest tags,
 * an age line, a horizontal strip of children and a vertical list of the user's posts.
 * onCreateView binds the views and then registers three persistent Realtime Database listeners
 * under the user's node in "user-iOS", one each for the profile fields, childMetaData and
 * postMetaData. The last two carry only keys, and each adaptor resolves a key at bind time by
 * listening to that record in "user-children-iOS" or "user-post-iOS". PostListAdaptor exposes the
 * fragment, a likes list and a LikesListAdaptor to the separate click listener classes, which
 * reach back through it. The options menu opens EditProfileActivity.
 */
package com.calvalio.momsphere.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.skyhope.showmoretextview.ShowMoreTextView
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.ChildListItem
import com.calvalio.momsphere.EditProfileActivity
import com.calvalio.momsphere.HelperUtils
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ProfileFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null

    lateinit var txt_name: TextView
    lateinit var txt_user_name: TextView
    lateinit var txt_about: TextView
    lateinit var txt_lives_in: TextView
    lateinit var txt_age: TextView
    lateinit var profile_image: ImageView
    lateinit var recycler_view: RecyclerView
    lateinit var txt_empty_child: TextView
    lateinit var txt_empty_ins_dia: TextView
    lateinit var flexLayout: FlexboxLayout
    lateinit var recyclerViewPost: RecyclerView
    lateinit var auth: FirebaseAuth
    /**
     * Replaced with a new ArrayList on every childMetaData change; the ChildListAdaptor built from
     * it shares the same list object until setFilter swaps it.
     */
    private var list: MutableList<ChildListItem>? = null
    var childListAdaptor: ChildListAdaptor? = null
    /**
     * Recreated on each postMetaData change, and handed to the row click listeners as their
     * adaptor.
     */
    var postListAdaptor: PostListAdaptor? = null
    lateinit var feedsListLikes: MutableList<LikesListItem>

    /**
     * Rebuilt from the keys on every postMetaData change and handed to a new PostListAdaptor.
     */
    private var feedsList: MutableList<PostListItem>? = null
    /**
     * The references are built when the fragment is constructed; each one names a top-level node,
     * and children are addressed by user id or record key.
     */
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefChild = database.getReference("user-children-iOS")
    val myRefPost = database.getReference("user-post-iOS")
    val myRefComments = database.getReference("user-comments-iOS")
    /**
     * Scratch list for interest tags, cleared before each rebuild so repeated profile updates
     * don't stack duplicate tags in flexLayout.
     */
    val mylist = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        // Without this, onCreateOptionsMenu is not called and the edit entry never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The listeners registered below capture this view for their contexts, so their callbacks
        // inflate and build adaptors against the view created here.
        var view = inflater.inflate(R.layout.fragment_profile_new, container, false)
        // auth must be set before the currentUser!! lookups below, which require a signed-in user
        // and throw otherwise.
        auth = Firebase.auth
        profile_image = view.findViewById(R.id.profile_image)
        txt_name = view.findViewById(R.id.txt_name) as TextView
        txt_user_name = view.findViewById(R.id.txt_user_name) as TextView
        txt_about = view.findViewById(R.id.txt_about) as TextView
        txt_lives_in = view.findViewById(R.id.txt_lives_in) as TextView
        txt_age = view.findViewById(R.id.txt_age) as TextView
        txt_empty_ins_dia = view.findViewById(R.id.txt_empty_ins_dia) as TextView
        txt_empty_child = view.findViewById(R.id.txt_empty_child) as TextView
        flexLayout = view.findViewById(R.id.flexLayout) as FlexboxLayout
        recycler_view = view.findViewById(R.id.recycler_view) as RecyclerView
        // Children scroll sideways in a single row.
        recycler_view.layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        recyclerViewPost = view.findViewById(R.id.recycler_view_post) as RecyclerView
        val mLayoutManagerRectView = GridLayoutManager(view.context, 1)
        recyclerViewPost.layoutManager = mLayoutManagerRectView
        val dpAsPixels = HelperUtils.dpToPx(0)
        recyclerViewPost.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, dpAsPixels, true))
        recyclerViewPost.setItemAnimator(DefaultItemAnimator())
        // This is a persistent listener on the whole user record, so any edit, for example from
        // EditProfileActivity, re-runs all of the filling below.
        myRef.child(auth.currentUser!!.uid).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                txt_name.setText(dataSnapshot.child("name").getValue(String::class.java).toString())
                txt_user_name.setText(dataSnapshot.child("username").getValue(String::class.java).toString())
                txt_about.setText(dataSnapshot.child("about_me").getValue(String::class.java).toString())
                txt_lives_in.setText(dataSnapshot.child("lives_in").getValue(String::class.java).toString())

                // The avatar loads only for a non-null, non-empty URL, resized to 142x142 with the
                // avatar drawable as placeholder; otherwise the image view keeps what it had.
                if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null && !dataSnapshot.child("profile_pic").getValue(String::class.java)!!.isEmpty()) {
                    Picasso.get().load(dataSnapshot.child("profile_pic").getValue(String::class.java).toString()).resize(142, 142).placeholder(R.drawable.avatar).into(profile_image!!)
                }


                // Interests are stored as a bracketed list in a single string. An empty value or
                // "[]" shows the empty text instead of the tags, and a null field leaves both
                // views untouched.
                if (dataSnapshot.child("interests").getValue(String::class.java) != null) {
                    if (dataSnapshot.child("interests").getValue(String::class.java).toString().isEmpty()) {
                        txt_empty_ins_dia.visibility = View.VISIBLE
                        flexLayout.visibility = View.GONE
                    } else {
                        if (dataSnapshot.child("interests").getValue(String::class.java).equals("[]")) {
                            txt_empty_ins_dia.visibility = View.VISIBLE
                            flexLayout.visibility = View.GONE
                        } else {
                            txt_empty_ins_dia.visibility = View.GONE
                            flexLayout.visibility = View.VISIBLE

                            // Old tag views are removed first because this callback runs again on
                            // every profile change.
                            flexLayout.removeAllViews()
                            mylist.clear()

                            // Brackets and double quotes are stripped and the rest is split on
                            // commas, so ["Yoga", "Baking"] yields Yoga and Baking after trim; a
                            // comma inside a tag would split that tag.
                            val interests: List<String> = dataSnapshot.child("interests").getValue(String::class.java)!!.replace("[", "").replace("]", "").replace("\"", "").split(",")
                            for (s in interests) {
                                mylist.add(s.trim())
                            }

                            for (s in mylist) {
                                // The throwaway LinearLayout is passed only so the inflater can
                                // generate layout params, and the view is not attached to it
                                // (false); flexLayout becomes its parent.
                                val textView = LayoutInflater.from(view.context).inflate(R.layout.cat_list_item, LinearLayout(view.context), false) as TextView
                                textView.text = s.toString()
                                flexLayout.addView(textView)
                            }
                        }
                    }
                }

                var date: Date? = null
                // The birthday must be in dd/MM/yyyy form; on a ParseException the trace is
                // printed and date stays null.
                val format = SimpleDateFormat("dd/MM/yyyy")
                try {
                    date = format.parse(dataSnapshot.child("birthday").getValue(String::class.java))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }


                var dob =  date

                // Create a calendar object with today's date
                val today: Calendar = Calendar.getInstance()
                // Create a calendar object for birthday
                val birthday = Calendar.getInstance()
                // The age is computed from calendar fields, with MONTH zero-based. For example,
                // born 20/08/2020 (month 7) and today 10/03/2024 (month 2): years 4; month 2 < 7,
                // so years becomes 3 and months 12+2-7=7; day 10 < 20, so months becomes 6 and
                // days 31+10-20=21. The result shows "3 years".
                birthday.time = dob
                val birthDay: Int = birthday.get(Calendar.DAY_OF_MONTH)
                val birthMonth: Int = birthday.get(Calendar.MONTH)
                val birthYear: Int = birthday.get(Calendar.YEAR)
                // Get todays date
                val todayDay: Int = today.get(Calendar.DAY_OF_MONTH)
                val todayMonth: Int = today.get(Calendar.MONTH)
                val todayYear: Int = today.get(Calendar.YEAR)
                /**
                 * Calculate difference between years
                 */
                var ageInYears: Int = todayYear - birthYear
                var ageInMonths: Int
                var ageInDays: Int
                /**
                 * Calculate difference between months
                 */
                if (todayMonth >= birthMonth) {
                    ageInMonths = todayMonth - birthMonth
                } else {
                    // Borrow a year when this month comes before the birth month.
                    ageInYears--
                    ageInMonths = 12 + todayMonth - birthMonth
                }
                /**
                 * Calculate difference between days
                 */
                if (todayDay >= birthDay) {
                    ageInDays = todayDay - birthDay
                } else {
                    // Borrowing a day takes a fixed 31 days whatever the month's length; if months
                    // drops below zero it wraps to 11 and a year is borrowed.
                    ageInMonths--
                    ageInDays = 31 + todayDay - birthDay
                    if (ageInMonths < 0) {
                        ageInMonths = 11
                        ageInYears--
                    }
                }
                // Only the largest non-zero unit is shown: days under a month, months under a
                // year, otherwise whole years. A birthday in the future gives negative years and
                // shows "-".
                if (ageInDays >= 0 && ageInMonths >= 0 && ageInYears >= 0) {
                    if (ageInYears == 0 && ageInMonths == 0) {
                        txt_age.setText( ageInDays .toString()+ " days")

                    } else if (ageInYears == 0 && ageInMonths > 0) {
                        txt_age.setText(ageInMonths .toString() +" months")
                    } else if (ageInYears > 0) {
                        txt_age.setText( ageInYears .toString() +" years")
                    }
                } else {
                    txt_age.setText("-")
                }

            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

        })

        // Only the keys under childMetaData are used here; ChildListAdaptor looks up each child's
        // record itself when binding.
        myRef.child(auth.currentUser!!.uid).child("childMetaData").addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    txt_empty_child.visibility = View.GONE
                    recycler_view.visibility = View.VISIBLE
                    list = ArrayList()
                    for (snapshots in dataSnapshot.children) {
                        val key = snapshots.key
                        val item = ChildListItem()
                        item.key_id = (key)
                        (list as ArrayList<ChildListItem>).add(item)
                    }
                    // Each change builds a new adaptor that replaces the old one, so the strip
                    // always reflects the latest key set.
                    childListAdaptor = ChildListAdaptor(view.context, list!!)
                    recycler_view.adapter = childListAdaptor
                } else {
                    // A missing childMetaData node hides the strip and shows the empty text
                    // instead.
                    txt_empty_child.visibility = View.VISIBLE
                    recycler_view.visibility = View.GONE
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

        })


        // feed
        val query = myRef.child(auth.currentUser!!.uid).child("postMetaData").orderByKey()
        // orderByKey yields posts in key order. Each change builds a new list and PostListAdaptor,
        // and when postMetaData is missing nothing is changed, so the previous adapter stays in
        // place.
        query
                .addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(postsSnapshot: DataSnapshot) {
                        if (postsSnapshot.exists()) {
                            feedsList = ArrayList<PostListItem>()
                            for (snapshot in postsSnapshot.children) {
                                val key = snapshot.key
                                Log.i("key", key.toString())
                                val item = PostListItem()
                                item.key_id = key
                                feedsList!!.add(item)
                            }
                            postListAdaptor = PostListAdaptor(view.context, feedsList!!)
                            recyclerViewPost.adapter = postListAdaptor
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Error", "Failed to read user", error.toException())
                    }
                })


        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.profile_edit, menu)
        menu.findItem(R.id.action_settings)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the edit entry is acted on; the return value still comes from the superclass.
        if (item.itemId == R.id.action_settings) {
            startActivity(Intent(requireContext(), EditProfileActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The signed-in user's auth, for the row listeners.
         */
        fun getAuth(fragment: ProfileFragment): FirebaseAuth = fragment.auth

        /**
         * Stores both strings under "param1" and "param2", the same keys onCreate reads back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ProfileFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }
    }

    /**
     * Holds child keys only. Each bind attaches a ChildValueListener to that child's record in
     * user-children-iOS, passing this adaptor and the holder to fill, so the row is filled when
     * the data arrives.
     */
    inner class ChildListAdaptor(private val mContext: Context, private var feedItemList: MutableList<ChildListItem>) : RecyclerView.Adapter<ChildListAdaptor.CustomViewHolder>() {
        var gen_str: String? = null
        var view: View? = null
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.my_child_item_view, null)
            return CustomViewHolder(view!!)
        }


        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {

            val childItem = feedItemList[i]
            myRefChild.child(childItem.key_id.toString()).addValueEventListener(ChildValueListener(this, customViewHolder))

        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

          inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
          var img_child: ImageView
              var txt_age: TextView
              var txt_name: TextView

              init {
                  img_child = view.findViewById<View>(R.id.img_child) as ImageView
                  txt_age = view.findViewById<View>(R.id.txt_age) as TextView
                  txt_name = view.findViewById<View>(R.id.txt_name) as TextView
              }
          }

        /**
         * Removes the item from the adaptor's own list and notifies only that position; the
         * fragment's list field is the same object unless setFilter has replaced it.
         */
        fun removeAt(adapterPosition: Int) {
            feedItemList.removeAt(adapterPosition)
            notifyItemRemoved(adapterPosition)
        }

        /**
         * Copies the given items into a new list, so later changes to the caller's list don't
         * reach the adaptor, then redraws every row.
         */
        fun setFilter(countryModels: List<ChildListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }
    }
    /**
     * Lists the user's posts by key. Binding wires every row to database listeners and click
     * listener classes that each receive this adaptor, and through it they reach the fragment, the
     * last row view and the likes state.
     */
    inner class PostListAdaptor(val mContext: Context, private var feedItemList: MutableList<PostListItem>) : RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        /**
         * Holds the last inflated row view; the click listener classes take their context from it,
         * so it is non-null once any row has been created.
         */
        var view: View? = null
        /**
         * Filled by LikesDialogClickListener with the likers of whichever post's dialog last
         * received data.
         */
        var list: MutableList<LikesListItem>? = null
        // The fragment, under the names the row listeners read.
        val fragment get() = this@ProfileFragment
        val outer get() = this@ProfileFragment
        /**
         * Replaced by LikesDialogClickListener on each likes change of the post whose dialog is
         * open.
         */
        var likesListAdaptor: LikesListAdaptor? = null

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.post_item_view, null)
            return CustomViewHolder(view!!)
        }


        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {

            val postListItem = feedItemList[i]
            // Each bind registers four persistent listeners on this post: one on the record itself
            // for PostDataListener, two on its likes node for LikeStatusListener and
            // LikeCountListener, and one on its comments node for CommentCountListener.
            myRefPost.child(postListItem.key_id.toString()).addValueEventListener(PostDataListener(this, customViewHolder, postListItem))

            myRefPost.child(postListItem.key_id.toString()).child("likes").addValueEventListener(LikeStatusListener(this, customViewHolder))

            myRefPost.child(postListItem.key_id.toString()).child("likes").addValueEventListener(LikeCountListener(this, customViewHolder))

            myRefPost.child(postListItem.key_id.toString()).child("comments").addValueEventListener(CommentCountListener(this, customViewHolder))

            // The like and unlike images each get their own listener, built with the holder and
            // the post.
            customViewHolder.img_like.setOnClickListener(LikeClickListener(this, customViewHolder, postListItem))

            customViewHolder.img_like_unlike.setOnClickListener(UnlikeClickListener(this, customViewHolder, postListItem))

            // Tapping the like count opens the likers dialog, while the comment and play controls
            // open activities keyed by the post.
            customViewHolder.txt_like_count!!.setOnClickListener(LikesDialogClickListener(this, postListItem))

            customViewHolder.img_comment.setOnClickListener(CommentsClickListener(this, postListItem))

            customViewHolder.img_play.setOnClickListener(VideoClickListener(this, postListItem))

        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var profile_image: ImageView
            var img_menu: ImageView
            var img_post: ImageView
            var img_play: ImageView
            var img_like: ImageView
            var img_like_unlike: ImageView
            var txt_name: TextView
            var txt_date: TextView
            var txt_des: ShowMoreTextView
            var txt_like_count: TextView
            var img_comment: LinearLayout
            var txt_com_count: TextView
            var card_view: CardView
            // The poster lookup PostDataListener adds: each replaces the row's previous one.
            val liveAuthor = LiveListener()

            init {
                profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                img_menu = view.findViewById<View>(R.id.img_menu) as ImageView
                img_post = view.findViewById<View>(R.id.img_post) as ImageView
                img_play = view.findViewById<View>(R.id.img_play) as ImageView
                img_like = view.findViewById<View>(R.id.img_like) as ImageView
                img_like_unlike = view.findViewById<View>(R.id.img_like_unlike) as ImageView
                img_comment = view.findViewById<View>(R.id.img_comment) as LinearLayout
                txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                txt_date = view.findViewById<View>(R.id.txt_date) as TextView
                txt_des = view.findViewById<View>(R.id.txt_des) as ShowMoreTextView
                txt_like_count = view.findViewById<View>(R.id.txt_like_count) as TextView
                txt_com_count = view.findViewById<View>(R.id.txt_com_count) as TextView
                card_view = view.findViewById<View>(R.id.card_view) as CardView
            }
        }


        /**
         * Copies the given posts into a new list and redraws every row, as in the child adaptor.
         */
        fun setFilter(countryModels: List<PostListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }


        /**
         * Lists likers by user key. Each bind listens to that user's record in user-iOS through
         * LikesValueListener, which is given the holder to fill.
         */
        inner class LikesListAdaptor(private val mContext: Context, private var feedItemList: MutableList<LikesListItem>) : RecyclerView.Adapter<LikesListAdaptor.CustomViewHolder>() {
            var view: View? = null
            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.likes_child_item_view, null)
                return CustomViewHolder(view!!)
            }


            override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {

                val likeItem = feedItemList[i]
                myRef.child(likeItem.key_id.toString()).addValueEventListener(LikesValueListener(customViewHolder))

            }

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }

            inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
                var profile_image: ImageView
                var txt_name: TextView

                init {

                    profile_image = view.findViewById<View>(R.id.profile_image) as ImageView
                    txt_name = view.findViewById<View>(R.id.txt_name) as TextView
                }
            }


        }

    }
}
