/*
 * Sends a push notification to the author of the comment being replied to, then records that
 * notification in the database. It starts when the watched comment snapshot exists. It then does a
 * one-time read of the recipient's user node under myRef, keyed by the shared subParId cell. From
 * that record it copies device_token into the shared subParDeviceToken cell, which the reply
 * dialog's send button also holds. With the token in hand it builds and sends the JSON payload,
 * pushes a notification entry, and flags the recipient's notification count and metadata.
 */
package com.calvalio.momsphere

import android.util.Log

import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

import java.util.HashMap
import java.util.LinkedHashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts through a ReplyNotifier, which carries the activity and the two shared Ref cells.
 */
class ReplyNotificationListener(private val owner: ReplyNotifier):ValueEventListener {
    // The reply dialog's send button: the recipient and the token holder are its shared refs.
    internal constructor(replySubmit: ReplySubmitClickListener) : this(ReplyNotifier(replySubmit.parent.adaptor.activity, replySubmit.sub_par_id, replySubmit.sub_par_device_token))

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }

    override fun onDataChange(commentSnapshot: DataSnapshot) {
        // A missing comment node ends the call here, so nothing is read, sent or stored.
        if (commentSnapshot.exists()) {
            // A single-value read runs the lookup once per comment change rather than keeping a
            // second live listener on the user.
            owner.activity.myRef
                .child(owner.subParId.element.toString())
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(userSnapshot: DataSnapshot) {
                        if (userSnapshot.exists()) {
                            // getValue gives null when the user has no device_token. org.json's
                            // put then drops the "to" key instead of storing null.
                            owner.subParDeviceToken.element =
                                userSnapshot.child("device_token").getValue(String::class.java)
                            Log.i("d_tok", owner.subParDeviceToken.element.toString())
                            val notification = JSONObject()
                            val notificationBody = JSONObject()
                            // A JSONException is only logged, so a partly built payload is still
                            // sent below.
                            try {
                                notificationBody.put("title", owner.activity.myName + " replied you in a comment")
                                notificationBody.put("message", " ")
                                notification.put("to", owner.subParDeviceToken.element)
                                notification.put("sound", "default")
                                notification.put("data", notificationBody)
                                Log.e("TAG", "try")
                            } catch (e: JSONException) {
                                Log.e("TAG", "onCreate: " + e.message)
                            }
                            owner.activity.sendNotification(notification)

                            // Store the notification entry for the replied-to user
                            val notificationRef: DatabaseReference = owner.activity.myRefNotification.push()
                            val map = HashMap<String, Any?>()
                            // Stores whole seconds, so 5,250 ms becomes 5.
                            map["created_at"] = System.currentTimeMillis() / 1000
                            map["id"] = notificationRef.key
                            // The !! throws if no user is signed in. The liked_by field holds the
                            // replier's uid even though this is a reply.
                            val currentUser: FirebaseUser = owner.activity.auth.currentUser!!
                            map["liked_by"] = currentUser.uid.toString()
                            map["notification"] = owner.activity.myName + " replied you in a comment"
                            map["post_id"] = owner.activity.post_id.toString()
                            map["user_id"] = owner.subParId.element.toString()
                            notificationRef.setValue(map)

                            // notification_count is set to the string "1" rather than incremented.
                            // updateChildren changes only that key on the user node.
                            val countUpdate: MutableMap<String, Any> = LinkedHashMap()
                            countUpdate["notification_count"] = "1"
                            owner.activity.myRef
                                .child(owner.subParId.element.toString())
                                .updateChildren(countUpdate)
                            // Links the new notification to the recipient by its pushed key.
                            owner.activity.myRef
                                .child(owner.subParId.element.toString())
                                .child("myNotificationMetaData")
                                .child(notificationRef.key!!)
                                .setValue("1")
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        // A failed user read is only logged: no notification is sent or stored.
                        Log.e("Error", "Failed to read user", error.toException())
                    }
                })
        }
    }
}
