/*
 * Deletes the friendship from both sides: it removes each user's myFriendsMetaData entry for the
 * other, then closes the confirm dialog and finishes the friend profile activity.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog

class ConfirmUnfriendClickListener(val unfriend: UnfriendClickListener, val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
            // Remove the friendship from both users' friend lists
            unfriend.activity.myRef.child(unfriend.activity.auth.currentUser!!.uid.toString())
            .child("myFriendsMetaData").child(unfriend.activity.friendId.toString()).removeValue()
            unfriend.activity.myRef.child(unfriend.activity.friendId.toString())
            .child("myFriendsMetaData").child(unfriend.activity.auth.currentUser!!.uid.toString()).removeValue()

            // Both removeValue calls are started without waiting for them to finish.
            alertDialog.dismiss()
            unfriend.activity.finish()
    }

}
