/*
 * When a username is tapped, opens MyFriendProfileActivity for the comment's author, passing the
 * comment_by id and the row's shown name as extras.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.view.View

class UsernameClickListener internal constructor(private val listener: CommentUserProfileListener) : View.OnClickListener {
    override fun onClick(v: View) {
        val i = Intent(listener.commentsListener.adaptor.view!!.context, MyFriendProfileActivity::class.java)
        i.putExtra("id", listener.dataSnapshot.child("comment_by").getValue(String::class.java).toString())
        i.putExtra("name", listener.commentsListener.customViewHolder.txt_name.text)
        listener.commentsListener.adaptor.view!!.context.startActivity(i)
    }
}
