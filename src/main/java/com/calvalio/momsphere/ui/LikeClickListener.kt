/*
 * Writes a like for the current user and, on the Feed path, notifies the post's author. Each
 * public constructor fills one adaptor and holder pair and leaves the other null, and onClick
 * picks the path by which pair is set. The Feed path swaps the icons and writes the like twice. It
 * then reads the post for parent_id and the author's node for device_token, sends an FCM message
 * through the fragment and records a notification. The Profile path only swaps the icons and
 * writes the like.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.PostListItem
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Likes a post. One constructor for the Feed rows, which also notify the post's owner, and one for
 * the Profile rows.
 */
internal class LikeClickListener private constructor(
    private val adaptor: FeedFragment.PostListAdaptor?,
    private val holder: FeedFragment.PostListAdaptor.CustomViewHolder?,
    private val profileAdaptor: ProfileFragment.PostListAdaptor?,
    private val customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder?,
    private val item: PostListItem
): View.OnClickListener {

    /**
     * Used for Feed rows, where the Profile pair stays null.
     */
    constructor(adaptor: FeedFragment.PostListAdaptor, holder: FeedFragment.PostListAdaptor.CustomViewHolder, item: PostListItem) : this(adaptor, holder, null, null, item)

    constructor(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, feedItem: PostListItem) : this(null, null, adaptor, customViewHolder, feedItem)

    override fun onClick(view: View?) {
        // Only the Feed constructor makes adaptor non-null, and it sets holder too, so the !!
        // holds. The same applies to the Profile pair in the else branch.
        if (adaptor != null) {
            likeFeedPost(adaptor, holder!!)
        } else {
            likeProfilePost(profileAdaptor!!, customViewHolder!!, item)
        }
    }

    private fun likeFeedPost(adaptor: FeedFragment.PostListAdaptor, holder: FeedFragment.PostListAdaptor.CustomViewHolder) {


        // The icons change at once. The writes below are not awaited.
        holder.img_like.visibility = View.GONE
        holder.img_like_unlike.visibility = View.VISIBLE

        // The like is stored as "1" twice: under the user's myLikes by post key and under the
        // post's likes by uid.
        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(item.key_id.toString()).setValue("1")
        adaptor.fragment.myRefPost.child(item.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).setValue("1")

        // A single read of the post, made only to find its author.
        adaptor.fragment.myRefPost.child(item.key_id.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if(dataSnapshot.exists()) {

                    // The !! throws if the post has no parent_id.
                    adaptor.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java)!!).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(userSnapshot: DataSnapshot) {

                            if(userSnapshot.exists()) {

                                // A missing device_token leaves this null, and org.json's put then
                                // drops the "to" key instead of storing a null.
                                adaptor.device_token = userSnapshot.child("device_token").getValue(String::class.java)

                                Log.i("d_tok", adaptor.device_token.toString())

                                val notification = JSONObject()
                                val data = JSONObject()

                                try {
                                    // The same text is reused for the stored notification record
                                    // below.
                                    data.put("title", adaptor.fragment.myName + " has liked on your post")
                                    data.put("message", " ")
                                    notification.put("to", adaptor.device_token)
                                    notification.put("sound", "default")
                                    notification.put("data", data)
                                    Log.e("TAG", "try")
                                } catch (e: JSONException) {
                                    Log.e("TAG", "onCreate: " + e.message)
                                }

                                // The message is sent whether or not the try block completed.
                                adaptor.fragment.sendNotification(notification);


                                // push() gives a new unique key, which becomes the record's id and
                                // the key under the author's myNotificationMetaData.
                                val notificationReference = adaptor.fragment.myRefNotification.push()

                                val hashMap = HashMap<String, Any?>()
                                // Stored in seconds: 1700000000123 ms becomes 1700000000.
                                hashMap["created_at"] = (System.currentTimeMillis() / 1000)
                                hashMap["id"] = notificationReference.key
                                hashMap["liked_by"] = adaptor.fragment.auth.currentUser!!.uid.toString()
                                hashMap["notification"] = adaptor.fragment.myName + " has liked on your post"
                                hashMap["post_id"] = item.key_id.toString()
                                hashMap["user_id"] = dataSnapshot.child("parent_id").getValue(String::class.java)!!

                                notificationReference.setValue(hashMap)

                                val countUpdate = LinkedHashMap<String, Any>()
                                // Set to the string "1" rather than incremented, so it reads "1"
                                // after one like or after many.
                                countUpdate["notification_count"] = "1"

                                // updateChildren changes only notification_count and leaves the
                                // author's other children alone.
                                adaptor.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java)!!).updateChildren(countUpdate)
                                adaptor.fragment.myRef.child(dataSnapshot.child("parent_id").getValue(String::class.java)!!).child("myNotificationMetaData").child(notificationReference.key!!).setValue("1")

                            }}

                        override fun onCancelled(databaseError: DatabaseError) { // Reading from database failed
                            Log.e("Error", "Failed to read user", databaseError.toException())
                        }
                    })
                }}


            override fun onCancelled(databaseError: DatabaseError) {
                TODO("Not yet implemented")
            }
        })



    }

    /**
     * Makes the same two writes as the Feed path, with no author lookup and no notification.
     */
    private fun likeProfilePost(adaptor: ProfileFragment.PostListAdaptor, customViewHolder: ProfileFragment.PostListAdaptor.CustomViewHolder, feedItem: PostListItem) {
        customViewHolder.img_like.visibility = View.GONE
        customViewHolder.img_like_unlike.visibility = View.VISIBLE
        // The like is stored twice, under the user's myLikes by post key and under the post's
        // likes by uid. Both need a signed-in user.
        adaptor.fragment.myRef.child(adaptor.fragment.auth.currentUser!!.uid.toString()).child("myLikes").child(
            feedItem.key_id.toString()).setValue("1")
        adaptor.fragment.myRefPost.child(feedItem.key_id.toString()).child("likes").child(adaptor.fragment.auth.currentUser!!.uid.toString()).setValue("1")
    }

}
