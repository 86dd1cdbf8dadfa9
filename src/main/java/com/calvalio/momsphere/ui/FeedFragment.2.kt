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
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.skyhope.showmoretextview.ShowMoreTextView
import com.calvalio.momsphere.Constant
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.R
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FeedFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    lateinit var recyclerView: RecyclerView
    var postListAdaptor: PostListAdaptor? = null
    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")
    val myRefPost = database.getReference("user-post-iOS")
    val myRefComments = database.getReference("user-comments-iOS")
    val myRefReport = database.getReference("user-report-post-iOS")
    val myRefNotification = database.getReference("user-iOS-notification")
    private var feedsList: MutableList<PostListItem>? = null
    internal var feedsListLikes: List<LikesListItem>? = null
    var myName:String?=null
    lateinit var txt_empty: TextView

    private val FCM_API = "https://fcm.googleapis.com/fcm/send"
    internal val serverKey =
        "key=" + "YOUR_FCM_SERVER_KEY"
    internal val contentType = "application/json"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_feed, container, false)
        auth = Firebase.auth
        txt_empty=root.findViewById(R.id.txt_empty)
        recyclerView = root.findViewById(R.id.recycler_view)
        val linearLayoutManager = LinearLayoutManager(root.context)
        linearLayoutManager.reverseLayout = true
        linearLayoutManager.stackFromEnd = true
        recyclerView.layoutManager = linearLayoutManager
        myRef.child(auth.currentUser!!.uid).child("postMetaData").orderByKey()
            .addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {

                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        recyclerView.visibility=View.VISIBLE
                        txt_empty.visibility=View.GONE
                        feedsList = mutableListOf<PostListItem>()
                        for (snaps in dataSnapshot.children) {
                            val key = snaps.key
                            val data = PostListItem()
                            data.key_id = key
                            feedsList!!.add(data)
                        }
                        postListAdaptor = PostListAdaptor(root.context, feedsList as ArrayList<PostListItem>)
                        recyclerView.adapter = postListAdaptor
                    }else       {
                        recyclerView.visibility=View.GONE
                        txt_empty.visibility=View.VISIBLE
                    }
                }

            })

        //GET NAME
        myRef.child(auth.currentUser!!.uid.toString()).addValueEventListener(object : ValueEventListener{
            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }

            override fun onDataChange(dataSnapshott: DataSnapshot) {
                if(dataSnapshott.exists()){
                    myName=dataSnapshott.child("username").getValue(String::class.java)!!
                }
            }
        })

        return root
    }
     internal fun sendNotification(notification: JSONObject) {
        Log.e("TAG", "sendNotification")
        val jsonObjectRequest = object : JsonObjectRequest(
            FCM_API,
            notification,
            Response.Listener<JSONObject> { response ->
                Log.i("TAG", "onResponse: $response")
            },
            Response.ErrorListener {
                Toast.makeText(context, "Request error", Toast.LENGTH_LONG).show()
                Log.i("TAG", "onErrorResponse: Didn't work")
            }) {

            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Authorization"] = serverKey
                params["Content-Type"] = contentType
                return params
            }
        }
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(jsonObjectRequest)
    }

    inner class PostListAdaptor(
        private val mContext: Context,
        private var feedItemList: MutableList<PostListItem>
    ) :
        RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        var view: View? = null
        var likesListAdaptor:LikesListAdaptor?=null
        internal var list:List<LikesListItem>?=null
        var u_name:String?=null
        var device_token:String?=null
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            i: Int
        ): PostListAdaptor.CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.post_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            val feedItem: PostListItem = feedItemList[i]
            customViewHolder.card_view.visibility = View.VISIBLE
            myRef.child(auth.currentUser!!.uid.toString()).child("postMetaData").addValueEventListener(object :ValueEventListener{
                override fun onCancelled(databaseError: DatabaseError) {

                }

                override fun onDataChange(t1: DataSnapshot) {
                    if(t1.exists()){
                        if(t1.hasChild(feedItem.key_id.toString())) {
                            customViewHolder.card_view.visibility = View.VISIBLE
                        } else {
                            customViewHolder.card_view.visibility = View.GONE
                        }
                    }
                }
            })

            myRefPost.child(feedItem.key_id.toString()).addValueEventListener(object :
                ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {

                }

                override fun onDataChange(t: DataSnapshot) {
                    if (t.exists()) {
                        u_name = t.child("name").getValue(String::class.java)!!
                        device_token = t.child("deviceToken").getValue(String::class.java)!!

                        Glide.with(mContext)
                            .load(t.child("profilePicture")
                                .getValue(String::class.java))
                            .dontAnimate()
                            .into(customViewHolder.profile_image);

                        if (t.child("mediaType").getValue(String::class.java).equals("video")) {
                            customViewHolder.img_post.visibility = View.GONE
                            customViewHolder.img_play.visibility = View.VISIBLE
                        } else {
                            customViewHolder.img_play.visibility = View.GONE
                            customViewHolder.img_post.visibility = View.VISIBLE
                            Glide.with(mContext)
                                .load(t.child("postMedia")
                                    .getValue(String::class.java))
                                .into(customViewHolder.img_post);
                        }


                        val datePost =
                            SimpleDateFormat(Constant.TIME_FORMAT).format(
                                Date(
                                    t.child("timeStamp").getValue(Long::class.java)!!
                                )
                            )
                        customViewHolder.txt_date.text = datePost

                        customViewHolder.txt_name.text =
                            t.child("name")
                                .getValue(String::class.java)

                        customViewHolder.txt_des.text =
                            t.child("description")
                                .getValue(String::class.java)


                    }
                }

            })

            //likes
            myRefPost.child(feedItem.key_id.toString()).child("likes")
                .addValueEventListener(object :
                    ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            customViewHolder.txt_like_count.text =
                                dataSnapshot.childrenCount.toString() + " Likes"

                        } else {
                            customViewHolder.txt_like_count.text = "0 Likes"
                        }

                    }

                })

            myRefPost.child(feedItem.key_id.toString()).child("likes")
                .addValueEventListener(object :
                    ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            if (dataSnapshot.hasChild(auth.currentUser!!.uid)) {
                                customViewHolder.img_like.visibility = View.GONE
                                customViewHolder.img_like_unlike.visibility =
                                    View.VISIBLE
                            } else {
                                customViewHolder.img_like.visibility = View.VISIBLE
                                customViewHolder.img_like_unlike.visibility =
                                    View.GONE
                            }

                        } else {
                            customViewHolder.img_like.visibility = View.VISIBLE
                            customViewHolder.img_like_unlike.visibility = View.GONE
                        }

                    }

                })

            //comments
            myRefPost.child(feedItem.key_id.toString()).child("comments")
                .addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            customViewHolder.txt_com_count.text =
                                dataSnapshot.childrenCount.toString() + " Comments"
                        } else {
                            customViewHolder.txt_com_count.text = "0 Comments"
                        }

                    }

                })

            //like
            customViewHolder.img_like.setOnClickListener {
                myRef.child(auth.currentUser!!.uid.toString()).addValueEventListener(object : ValueEventListener{
                    override fun onCancelled(databaseError: DatabaseError) {

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if(dataSnapshot.exists()) {
                            val map = HashMap<String, Any>()
                            map.put(
                                "user_image",
                                dataSnapshot.child("user_image").getValue(String::class.java)!!
                               )
                            map.put(
                                "username",
                                dataSnapshot.child("username").getValue(String::class.java)!!
                                )

                            myRefPost.child(feedItem.key_id.toString())
                                .child("likes")
                                .child(auth.currentUser!!.uid.toString())
                                .updateChildren(map)

                            val notificationData = JSONObject()
                            notificationData.put(
                                "to",
                                device_token
                            )
                            val notifactionBody = JSONObject()
                            notifactionBody.put("title", "Moms Sphere")
                            notifactionBody.put(
                                "message",
                                myName + " liked your post."
                            )
                            notificationData.put("data", notifactionBody)
                            sendNotification(notificationData)
                        }
                    }

                })

            }
            //unlike
            customViewHolder.img_like_unlike.setOnClickListener {
                myRefPost.child(feedItem.key_id.toString()).child("likes")
                    .child(auth.currentUser!!.uid.toString()).removeValue()
            }

            //likes count
            customViewHolder.txt_like_count.setOnClickListener {
                if (feedItem.key_id.toString() != null) {
                    val fragment = LikesListFragment()
                    val b = Bundle()
                    b.putString("postid", feedItem.key_id.toString())
                    fragment.setArguments(b)
                    val fragmentManager = activity!!.supportFragmentManager
                    fragmentManager.beginTransaction()
                        .setCustomAnimations(
                            android.R.anim.slide_in_left,

                            android.R.anim.slide_out_right
                        )
                        .replace(R.id.nav_host_fragment, fragment, "likes_list")
                        .commit()
                }
            }

            //comments
            customViewHolder.img_comment.setOnClickListener {
                val fragment = CommentsFragment()
                val b = Bundle()
                b.putString("postid", feedItem.key_id.toString())
                fragment.setArguments(b)
                val fragmentManager = activity!!.supportFragmentManager
                fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .replace(R.id.nav_host_fragment, fragment, "comments")
                    .commit()
            }

            //play
            customViewHolder.img_play.setOnClickListener {
                val intent = Intent(mContext, VideoPlayerActivity::class.java)
                intent.putExtra("post_key", feedItem.key_id.toString())
                startActivity(intent)
            }
        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        fun setFilter(countryModels: List<PostListItem>) {
            feedItemList = ArrayList()
            feedItemList.addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder (view: View) : RecyclerView.ViewHolder(view){
            lateinit var profile_image: ImageView
            lateinit var img_menu: ImageView
            lateinit var img_post: ImageView
            lateinit var img_play: ImageView
            lateinit var img_like: ImageView
            lateinit var img_like_unlike: ImageView
            lateinit var img_comment: LinearLayout
            lateinit var txt_name: TextView
            lateinit var txt_date: TextView
            lateinit var txt_des: ShowMoreTextView
            lateinit var txt_like_count: TextView
            lateinit var txt_com_count: TextView
            lateinit var card_view: CardView

            init {
                profile_image = view.findViewById(R.id.profile_image)
                img_menu=view.findViewById(R.id.img_menu)
                img_post=view.findViewById(R.id.img_post)
                img_play=view.findViewById(R.id.img_play)
                img_like=view.findViewById(R.id.img_like)
                img_like_unlike=view.findViewById(R.id.img_like_unlike)
                img_comment=view.findViewById(R.id.img_comment)
                txt_name=view.findViewById(R.id.txt_username)
                txt_date=view.findViewById(R.id.txt_date)
                txt_des=view.findViewById(R.id.txt_description)
                txt_like_count=view.findViewById(R.id.txt_like_count)
                txt_com_count=view.findViewById(R.id.txt_com_count)
                card_view=view.findViewById(R.id.card_view)
            }
        }

        inner class LikesListAdaptor (
            private val mContext: Context,
            private var feedItemList:List<LikesListItem>)
            : RecyclerView.Adapter<LikesListAdaptor.CustomViewHolder>() {
            var view: View? = null

            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): LikesListAdaptor.CustomViewHolder {
                view = LayoutInflater.from(viewGroup.context).inflate(R.layout.likes_child_item_view, null)
                return CustomViewHolder(view!!)
            }

            override fun onBindViewHolder(customViewHolder: LikesListAdaptor.CustomViewHolder, i: Int) {
                val feedItem = feedItemList[i]
                myRef.child(feedItem.key_id.toString()).addValueEventListener(object : ValueEventListener{
                    override fun onCancelled(databaseError: DatabaseError) {

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if(dataSnapshot.exists()){

                            Glide.with(customViewHolder.itemView.context)
                                .load(dataSnapshot.child("user_image").getValue(String::class.java))
                                .dontAnimate()
                                .into(customViewHolder.profile_image);
                            customViewHolder.txt_name.text=dataSnapshot.child("username").getValue(String::class.java)
                        }
                    }

                })

                customViewHolder.line_suggest.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("export_key",feedItem.key_id.toString())
                        val fragment: Fragment = MyProfileFragment()
                        fragment.arguments = bundle
                        val fragmentManager =
                            (mContext as FragmentActivity).supportFragmentManager

                        fragmentManager.beginTransaction()
                            .setCustomAnimations(
                                R.anim.slide_in_login,
                                R.anim.fade_out_cccart,
                                R.anim.fade_in_cccart,
                                R.anim.slide_out_login)
                            .replace(R.id.nav_host_fragment, fragment)
                            .setReorderingAllowed(false)
                            .addToBackStack("profile")
                            .commit()
                    }
            }

            override fun getItemCount(): Int {
                return feedItemList.size
            }

            override fun getItemViewType(position: Int): Int {
                return super.getItemViewType(position)
            }


            inner class CustomViewHolder (view: View) : RecyclerView.ViewHolder(view){
                lateinit var profile_image: ImageView
                lateinit var txt_name: TextView
                lateinit var line_suggest: LinearLayout

                init {
                    profile_image = view.findViewById(R.id.profile_image)
                    txt_name=view.findViewById(R.id.txt_username)
                    line_suggest=view.findViewById(R.id.line_suggest)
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
         * @return A new instance of fragment FeedFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FeedFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
