package com.calvalio.momsphere.ui

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.ui.FeedFragment.PostListAdaptor

class LikeCountListener(private val adaptor: PostListAdaptor, private val holder: PostListAdaptor.CustomViewHolder) : ValueEventListener {
    override fun onDataChange(datasnapshot: DataSnapshot) {

                    // This replaces the fragment-wide feedsListLikes on each call, so the list
                    // holds only this snapshot's likes. CommentCountListener resets the same
                    // field.
                    adaptor.fragment.feedsListLikes= ArrayList()
                    for (ds in datasnapshot.getChildren()) {

                        val key_id = ds.getKey()
                        val messageItem = LikesListItem()
                        messageItem.key_id=key_id
                        (adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).add(messageItem)

                    }

                    // The count is the number of children; three like keys show "3", and an empty
                    // or missing node shows "0".
                    holder.txt_like_count.setText(""+(adaptor.fragment.feedsListLikes as ArrayList<LikesListItem>).size)


    }

    override fun onCancelled(databaseError: DatabaseError) {
        Log.e("Error", "Failed to read user", databaseError.toException())
    }

}
