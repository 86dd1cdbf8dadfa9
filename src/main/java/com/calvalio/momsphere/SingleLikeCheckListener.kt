/*
 * Reacts to a liked comment's snapshot by reading the comment author's user node under myRef,
 * which it reaches through the outer chain. From that node it builds a push message holding the
 * liker's name and the author's device token, and sends it through sendNotification. It then
 * records the notification in three places: a new pushed entry under myRefNotification, the
 * author's notification_count, and a flag under the author's myNotificationMetaData. The pushed
 * entry's key is made first, because both the record's id and the metadata flag reuse it.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.json.JSONException
import org.json.JSONObject

class SingleLikeCheckListener internal constructor(val outer: LikeClickListener) : ValueEventListener {
    public override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.exists()) {
            // The comment's author id comes from comment_by and picks the user node to read. If
            // comment_by is missing, the !! throws.
            outer.outer.outer.outer.myRef
                .child(
                    snapshot.child("comment_by")
                        .getValue(String::class.java)!!
                )
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    public override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            // device_token may be null, and it is still placed under "to". It is
                            // the reply author's; the activity's device_token stays the post author's.
                            val device_token =
                                dataSnapshot.child("device_token").getValue(String::class.java)
                            // to, sound and data sit at the top level of the message, and title
                            // and message are nested under data.
                            val notification = JSONObject()
                            val notificationBody = JSONObject()
                            try {
                                notificationBody.put(
                                    "title",
                                    outer.outer.outer.outer.myName + " has liked on your comment"
                                )
                                notificationBody.put(
                                    "message",
                                    " "
                                )
                                notification.put("to", device_token)
                                notification.put("sound", "default")
                                notification.put("data", notificationBody)
                                Log.e("TAG", "try")
                            } catch (e: JSONException) {
                                Log.e("TAG", "onCreate: " + e.message)
                            }
                            // sendNotification runs after the try whether or not a put threw,
                            // because the catch only logs.
                            outer.outer.outer.outer.sendNotification(notification)
                            // push() creates a new unique child key. That one key becomes the
                            // record's id and also the author's metadata entry, which ties the two
                            // together.
                            val ref_notification =
                                outer.outer.outer.outer.myRefNotification.push()
                            val map_notification = HashMap<String, Any?>()
                            // Stored in seconds, not milliseconds: for example, 12345 ms becomes
                            // 12.
                            map_notification["created_at"] = System.currentTimeMillis() / 1000
                            map_notification["id"] = ref_notification.key
                            map_notification["liked_by"] =
                                outer.outer.outer.outer.auth.getCurrentUser()!!.uid
                                    .toString()
                            map_notification["notification"] =
                                outer.outer.outer.outer.myName + " has liked on your comment"
                            map_notification["post_id"] =
                                outer.outer.outer.outer.post_id.toString()
                            // user_id is the comment author who receives the notification, while
                            // liked_by is the signed-in user.
                            map_notification["user_id"] = snapshot.child("comment_by")
                                .getValue(String::class.java)!!
                            ref_notification.setValue(map_notification)
                            val map = HashMap<String, Any>()
                            // The count is written as the string "1", overwriting any earlier
                            // value. updateChildren leaves the author's other fields as they are.
                            map["notification_count"] = "1"
                            outer.outer.outer.outer.myRef
                                .child(
                                    snapshot.child("comment_by")
                                        .getValue(String::class.java)!!
                                )
                                .updateChildren(map)
                            // Flags the notification under the author's metadata by its pushed
                            // key. push() always gives a key, so the !! holds.
                            outer.outer.outer.outer.myRef
                                .child(
                                    snapshot.child("comment_by")
                                        .getValue(String::class.java)!!
                                )
                                .child("myNotificationMetaData")
                                .child(ref_notification.key!!)
                                .setValue("1")
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Error", "Failed to read user", error.toException())
                    }
                })
        }
    }

    override fun onCancelled(error: DatabaseError) {
        TODO("Not yet implemented")
    }
}
