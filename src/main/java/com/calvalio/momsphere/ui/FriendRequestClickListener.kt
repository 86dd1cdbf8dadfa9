/*
 * Sends a friend request when a suggestion row is tapped. It writes a request record under a new
 * push key, marks that key with "1" in both users' requestMetaData, shows a toast, then reads the
 * recipient's user node once to get device_token and hands a notification payload to the fragment.
 * None of the writes is awaited, so the toast appears whatever their outcome.
 */
package com.calvalio.momsphere.ui

import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedHashMap

internal class FriendRequestClickListener(
    private val adaptor: SuggestionsFragment.FriendsListAdaptor,
    private val feedItem: FrinedsListItem
) : View.OnClickListener {
    override fun onClick(view: View) {
        // push() makes the key on the device, so the same key can serve as the record's "id" and
        // as the child name in both metadata lists before anything is written.
        val ref = adaptor.fragment.myRefRequest.push()
        val postValues: MutableMap<String, Any?> =
            LinkedHashMap()
        postValues["id"] = ref.key
        // currentUser!! throws if no user is signed in.
        postValues["fromID"] = SuggestionsFragment.getAuth(adaptor.fragment).currentUser!!.uid.toString()
        postValues["toID"] = feedItem.key_id.toString()
        postValues["status"] = "Pending"
        postValues["created_at"] = System.currentTimeMillis()
        postValues["updated_at"] = System.currentTimeMillis()
        ref.setValue(postValues)
        // Both users get the same key; RequestStatusListener later matches row keys against the
        // current user's list.
        adaptor.fragment.myRef.child(SuggestionsFragment.getAuth(adaptor.fragment).currentUser!!.uid)
            .child("requestMetaData").child(
            ref.key!!
        ).setValue("1")
        adaptor.fragment.myRef.child(feedItem.key_id.toString())
            .child("requestMetaData").child(ref.key!!)
            .setValue("1")
        Toast.makeText(
            adaptor.view!!.context,
            " Friend Request Sent ",
            Toast.LENGTH_SHORT
        ).show()
        adaptor.fragment.myRef.child(feedItem.key_id.toString())
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {
                        // The token is stored in a field of the shared adapter, not a local,
                        // before the payload is built.
                        adaptor.device_token = dataSnapshot.child("device_token").getValue(
                            String::class.java
                        )
                        Log.i(
                            "d_tok", adaptor.device_token.toString()
                        )
                        // The payload has the shape {to, sound, data:{title, message}}. If a put
                        // threw, the partly built object would still be sent below.
                        val notification_obj = JSONObject()
                        val data_obj = JSONObject()
                        try {
                            data_obj.put("title", "Friend Request")
                            data_obj.put("message", "You have new Friend Request")
                            // org.json drops the mapping when put is given a null value, so a
                            // missing device_token produces a payload without "to".
                            notification_obj.put("to", adaptor.device_token)
                            notification_obj.put("sound", "default")
                            notification_obj.put("data", data_obj)
                            Log.e("TAG", "try")
                        } catch (e: JSONException) {
                            Log.e("TAG", "onCreate: " + e.message)
                        }
                        // This runs only when the recipient's node exists.
                        adaptor.fragment.sendNotification(notification_obj)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) { //Handle possible errors.
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })
    }
}
