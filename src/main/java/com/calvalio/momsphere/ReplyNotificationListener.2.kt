package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.json.JSONException
import org.json.JSONObject

internal class ReplyNotificationListener (private val replySubmit: ReplySubmitClickListener) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // Only the snapshot's existence is checked; its content is not read.
        if (snapshot.exists()) {
            // sub_par_id is used as a user key. A null id becomes a child named "null".
            replySubmit.parent.adaptor.activity.myRef.child("${replySubmit.sub_par_id.element}").addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(dataSnapshott3: DataSnapshot) {
                    if (dataSnapshott3.exists()) {
                        // This is null when device_token is missing. org.json then leaves "to" out
                        // of the payload.
                        replySubmit.sub_par_device_token.element = dataSnapshott3
                            .child("device_token")
                            .getValue(String::class.java)

                        Log.i("d_tok", "${replySubmit.sub_par_device_token.element}")
                        val notification_data = JSONObject()
                        val data = JSONObject()
                        try {
                            data.put("title", "${replySubmit.parent.adaptor.activity.myName} replied you in a comment")
                            data.put("message", " ")

                            notification_data.put("to", replySubmit.sub_par_device_token.element)
                            notification_data.put("sound", "default")
                            notification_data.put("data", data)

                            Log.e(
                                "TAG",
                                "try"
                            )

                        } catch (e: JSONException) {
                            Log.e("TAG", "onCreate: " + e.message)
                        }

                        // The notification is sent even if building the JSON threw, with whatever
                        // fields were already put.
                        replySubmit.parent.adaptor.activity.sendNotification(notification_data)

                        val postId = replySubmit.parent.adaptor.activity.myRefNotification.push()
                        val post: MutableMap<String, Any?> =
                            HashMap()
                        // Stored in seconds since the epoch, not milliseconds.
                        post["created_at"] = System.currentTimeMillis() / 1000
                        post["id"] = postId.key
                        // Holds the replier's uid.
                        post["liked_by"] = replySubmit.parent.adaptor.activity.auth.currentUser!!.uid.toString()
                        post["notification"] = "${replySubmit.parent.adaptor.activity.myName} replied you in a comment"
                        post["post_id"] = "${replySubmit.parent.adaptor.activity.post_id}"
                        post["user_id"] = "${replySubmit.sub_par_id.element}"
                        postId.setValue(post)

                        val map: MutableMap<String, Any> =
                            LinkedHashMap()
                        // Overwrites the count with the string "1" rather than incrementing it.
                        map["notification_count"] = "1"

                        replySubmit.parent.adaptor.activity.myRef.child("${replySubmit.sub_par_id.element}").updateChildren(map)
                        // Indexes the new notification id under the recipient's metadata.
                        replySubmit.parent.adaptor.activity.myRef.child("${replySubmit.sub_par_id.element}").child("myNotificationMetaData").child(postId.key!!).setValue("1")
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })
        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }
}
