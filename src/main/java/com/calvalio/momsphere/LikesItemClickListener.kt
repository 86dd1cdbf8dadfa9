/*
 * Opens the friend profile screen when a row in the likes list is tapped. It passes the liker's
 * key and the name shown in that row.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.view.View

class LikesItemClickListener(private val adaptor: PostCommentsActivity.FriendsListAdaptor.LikesListAdaptor, private val feedItem: LikesListItem, private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.LikesListAdaptor.CustomViewHolder) :View.OnClickListener{
    override fun onClick(view: View) {
        val intent = Intent(adaptor.view!!.context, MyFriendProfileActivity::class.java)
        intent.putExtra("id", feedItem.key_id)
        // Sends the row's current text, so the name is the one the user lookup has filled in by
        // the time of the tap.
        intent.putExtra("name", customViewHolder.txt_name.text)
        adaptor.view!!.context.startActivity(intent)
    }
}
