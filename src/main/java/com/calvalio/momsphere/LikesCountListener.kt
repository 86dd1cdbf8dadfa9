package com.calvalio.momsphere

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder

class  LikesCountListener internal constructor(val outer : ReplyCommentsListAdaptor, val customViewHolder: CustomViewHolder) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // The shared list is replaced on every change, so it holds only this snapshot's likes. The
        // last row callback to fire owns it.
        outer.outer.outer.feedsListLikes = ArrayList<LikesListItem>()
        for (snapshot in dataSnapshot.children) {
            val key = snapshot.key
            val feedListData = LikesListItem()
            feedListData.key_id = key
            (outer.outer.outer.feedsListLikes as ArrayList<LikesListItem>).add(feedListData)
        }
        // The count shown is the number of child keys, so three likers display "3".
        customViewHolder!!.txt_like_count.setText(
            (outer.outer.outer.feedsListLikes as ArrayList<LikesListItem>).size.toString()
        )
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}
