/*
 * Opens the friend profile screen when a row in a reply comment's likes list is tapped. It passes
 * the liker's key and the name shown in that row.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.view.View

class ReplyLikesItemClickListener(private val adaptor: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.LikesListAdaptor, private val feedItem: LikesListItem, private val customViewHolder: PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.LikesListAdaptor.CustomViewHolder) :View.OnClickListener{
    override fun onClick(view: View) {
        // adaptor.view must be set before any tap, because the !! throws otherwise; its context
        // both builds and launches the intent.
        val intent = Intent(adaptor.view!!.context, MyFriendProfileActivity::class.java)
        intent.putExtra("id", feedItem.key_id)
        intent.putExtra("name", customViewHolder.txt_name.text)
        adaptor.view!!.context.startActivity(intent)
    }
}
