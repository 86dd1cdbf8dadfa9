/*
 * Opens MyFriendProfileActivity for a comment's author, passing the author's id and the name shown
 * in the row.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.view.View

class ProfileClickListener(private var listener:CommentUserProfileListener): View.OnClickListener {

    override fun onClick(view : View) {

        val intent = Intent(
            listener.commentUserListener.adaptor.view!!.context,
            MyFriendProfileActivity::class.java
        )
        // A missing comment_by is sent as the string "null".
        intent.putExtra(
            "id", "${listener.dataSnapshot.child("comment_by")
                .getValue(String::class.java)}"
        )
        // The name is the text CommentUserProfileListener put in txt_name.
        intent.putExtra(
            "name",
            listener.commentUserListener.customViewHolder.txt_name.text
        )
        listener.commentUserListener.adaptor.view!!.context.startActivity(intent)
    }
}
