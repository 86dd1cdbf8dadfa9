/*
 * Shows a single-column list of FAQ entries read from the "faq" node of the Firebase Realtime
 * Database. The activity listens to that node and, on every change, builds a new list of
 * PostListItem holding only each child's key, then installs a new PostListAdaptor over it. Each
 * bound row attaches its own listener to its child node to fill in the question and answer, and
 * tapping the row shows or hides the answer. The list's listener lives in faqLive and each row's
 * in its holder, released in onDestroy and onViewRecycled.
 */
package com.calvalio.momsphere

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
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

class FaqActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    var postListAdaptor: PostListAdaptor? = null
    /**
     * Replaced by a new list on each data change rather than cleared, so an adaptor built earlier
     * keeps the list it was given.
     */
    private var feedsList: MutableList<PostListItem>? = null
    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    /**
     * Shared by the list listener and by every row, which reads myRef.child(key).
     */
    val myRef = database.getReference("faq")
    // The list's listener, removed in onDestroy
    private val faqLive = LiveListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        val toolbar =  findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        toolbar.setTitleTextAppearance(this, R.style.RobotoBoldTextAppearance)
        title = getString(R.string.faq)

        auth = Firebase.auth
        recyclerView = findViewById(R.id.recycler_view)
        // A span count of 1 lays the rows out as one column, one FAQ per row.
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(this@FaqActivity, 1)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.addItemDecoration(HelperUtils.GridSpacingItemDecoration(1, HelperUtils.dpToPx(0), true))
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Load the FAQ keys; each row fetches its own question and answer
        faqLive.attach(myRef, object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each callback delivers the whole "faq" node, so the list is rebuilt from
                // scratch; an empty node gives an empty list and an adaptor with no rows.
                feedsList = ArrayList<PostListItem>()
                for (faq in dataSnapshot.children) {
                    val key = faq.key
                    val faqItem = PostListItem()
                    // Only the key is kept here, so a row shows no text until its own read in
                    // onBindViewHolder returns.
                    faqItem.key_id = key
                    (feedsList as ArrayList<PostListItem>).add(faqItem)
                }
                postListAdaptor = PostListAdaptor(this@FaqActivity, feedsList as ArrayList<PostListItem>)
                recyclerView.adapter = postListAdaptor
            }

            override fun onCancelled(error: DatabaseError) {
                // A failed read is only logged; the list keeps whatever it showed before, or stays
                // empty if no data ever arrived.
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
    }

    override fun onDestroy() {
        // Releasing the list listener before clearing the adapter stops a late onDataChange from
        // installing a new adaptor during teardown.
        faqLive.release()
        // Recycles the rows, which removes their listeners
        recyclerView.adapter = null
        super.onDestroy()
    }

    /**
     * Inner so that rows can reach the activity's myRef and resources.
     */
    inner class PostListAdaptor(
        private val mContext: Context,
        private var feedItemList: List<PostListItem>
    ) : RecyclerView.Adapter<PostListAdaptor.CustomViewHolder>() {
        var view: View? = null
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CustomViewHolder {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.faq_item_view, null)
            return CustomViewHolder(view!!)
        }

        override fun onBindViewHolder(customViewHolder: CustomViewHolder, i: Int) {
            // i ranges over 0 until feedItemList.size, as reported by getItemCount.
            val dataModel: PostListItem = feedItemList[i]
            // This listener stays attached, so later edits to this entry's question or answer
            // update the row's text.
            // Binding the holder again or recycling it removes that listener.
            customViewHolder.live.attach(myRef.child(dataModel.key_id.toString()), object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // getValue returns null for a missing child, which leaves the TextView empty.
                    customViewHolder.txt_que.text = dataSnapshot.child("question").getValue(String::class.java)
                    customViewHolder.txt_ans.text = dataSnapshot.child("answer").getValue(String::class.java)

                    // Tapping a row toggles its answer
                    customViewHolder.line_click.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Example: a row with the answer GONE becomes VISIBLE with the up
                            // arrow; a second tap hides it again and restores the down arrow.
                            if (customViewHolder.txt_ans.isShown) {
                                customViewHolder.txt_ans.visibility = View.GONE
                                customViewHolder.img_arrow.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_down))
                            } else {
                                customViewHolder.txt_ans.visibility = View.VISIBLE
                                customViewHolder.img_arrow.setImageDrawable(resources.getDrawable(R.drawable.ic_arrow_up))
                            }
                        }
                    })
                }
                override fun onCancelled(error: DatabaseError) {
                    Log.e("Error", "Failed to read user", error.toException())
                }
            })


        }

        override fun getItemCount(): Int {
            return feedItemList.size
        }

        override fun onViewRecycled(holder: CustomViewHolder) {
            // Rows that leave the screen stop receiving updates for their entry.
            holder.live.release()
        }

        /**
         * The given items are copied into a new list, so later changes to countryModels don't
         * reach the adaptor; notifyDataSetChanged rebinds every visible row, each attaching its
         * listener again.
         */
        fun setFilter(countryModels: List<PostListItem>) {
            feedItemList = ArrayList<PostListItem>()
            (feedItemList as ArrayList<PostListItem>).addAll(countryModels)
            notifyDataSetChanged()
        }

        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var txt_que: TextView = view.findViewById(R.id.txt_que)
            var txt_ans: TextView = view.findViewById(R.id.txt_ans)
            var line_click: LinearLayout = view.findViewById(R.id.line_click)
            var img_arrow: ImageView = view.findViewById(R.id.img_arrow)
            val live = LiveListener()
        }
    }
}
