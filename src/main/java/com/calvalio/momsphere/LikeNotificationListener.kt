/*
 * Second step of a comment-like notification: once the comment author's user node is read, it
 * builds a JSON payload for that author's device_token and hands it to the activity's
 * sendNotification. It then stores a notification record under myRefNotification, sets the
 * author's notification_count and links the record's key under the author's
 * myNotificationMetaData. The snapshot given at construction is the liked comment and supplies
 * comment_by.
 */
package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.json.JSONException
import org.json.JSONObject

// Notifies the author of the liked comment and records the notification.
class LikeNotificationListener(var listener: LikeNotifyListener, val snapshot: DataSnapshot) : ValueEventListener {

    override fun onDataChange(userSnapshot: DataSnapshot) {
        // If the author's node is missing, nothing is sent or stored.
        if (userSnapshot.exists()) {

            // The comment author's token; the activity's device_token stays the post author's.
            val device_token = userSnapshot.child("device_token")
                .getValue(String::class.java)
            Log.i("d_tok", "${device_token}")
            val notification = JSONObject()
            val notificationBody = JSONObject()
            // A JSONException is only logged, and the payload still goes out with whatever fields
            // were set before it.
            try {
                notificationBody.put(
                    "title",
                    listener.likeClick.adaptor.activity.myName + " has liked on your comment"
                );
                notificationBody.put("message", " ")
                // org.json's put with a null value removes the key, so a missing token leaves no
                // "to" field.
                notification.put("to", device_token)
                notification.put("sound", "default")
                notification.put("data", notificationBody)
                Log.e("TAG", "try")
            } catch (e: JSONException) {
                Log.e("TAG", "onCreate: " + e.message);
            }

            listener.likeClick.adaptor.activity.sendNotification(notification)
            // push() makes the unique key locally, so it serves as both the record's id and the
            // metadata key before any write completes.
            val notificationRef = listener.likeClick.adaptor.activity.myRefNotification.push()

            val notificationValues: MutableMap<String, Any?> = HashMap()
            // Seconds, the unit CommentUserListener multiplies by 1000.
            notificationValues.put("created_at", System.currentTimeMillis() / 1000)
            notificationValues.put("id", notificationRef.key)
            notificationValues.put(
                "liked_by",
                listener.likeClick.adaptor.activity.auth.currentUser!!.uid.toString()
            )
            notificationValues.put(
                "notification", listener.likeClick.adaptor.activity.myName +
                        " has liked on your comment"
            )
            notificationValues.put("post_id", "${listener.likeClick.adaptor.activity.post_id}")
            notificationValues.put(
                "user_id",
                "${snapshot.child("comment_by")
                    .getValue(String::class.java)!!}"
            )
            notificationRef.setValue(notificationValues)


            // updateChildren changes only notification_count, and it is set to the string "1"
            // whatever it held before.
            val countUpdate: MutableMap<String, Any> =
                LinkedHashMap()
            countUpdate["notification_count"] = "1"
            listener.likeClick.adaptor.activity.myRef.child(
                "${snapshot.child("comment_by")
                    .getValue(String::class.java)!!}"
            ).updateChildren(countUpdate)

            listener.likeClick.adaptor.activity.myRef.child(
                "${snapshot.child("comment_by")
                    .getValue(String::class.java)!!}"
            ).child("myNotificationMetaData").child("${notificationRef.key!!}")
                .setValue("1")
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}
