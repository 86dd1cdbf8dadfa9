/*
 * Fills in a row once the comment's record is read: the relative date, the author's details
 * through CommentAuthorListener, and the click action on the send image. The menu depends on
 * whether the signed-in user wrote the comment. Their own comments get
 * OwnCommentMenuClickListener, which shares a holder that ReplyCommentMainIdListener fills in
 * later. Other users' comments get CommentMenuClickListener with this snapshot. The feed item
 * supplies the key used to look up the comment record.
 */
package com.calvalio.momsphere

import android.util.Log
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder

class CommentOwnerListener internal constructor(
 val outer: ReplyCommentsListAdaptor,
 val customViewHolder: CustomViewHolder,
 val feedItem: CommentsListItem): ValueEventListener{
    // The reply-row binder's adaptor as its helpers name it.
    val adaptor get() = outer

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A missing record leaves the row's date, author and click action as they were.
        if (dataSnapshot.exists()) {
            // created_at is stored in seconds and TimeAgo takes milliseconds, so 120 becomes
            // 120000; a missing value throws at !!.
            customViewHolder!!.txt_date.setText(
                TimeAgo.using(
                    dataSnapshot.child("created_at")
                        .getValue(Long::class.java)!! * 1000
                )
            )
            // The record under myRef is keyed by the comment's comment_by value.
            outer.outer.outer.myRef.child(
                dataSnapshot.child("comment_by")
                    .getValue(String::class.java).toString()
            )
                .let { customViewHolder.liveAuthor.attach(it, CommentAuthorListener(this, dataSnapshot)) }
            // A missing comment_by turns into the text "null" through toString, so it falls to the
            // else branch for any other uid.
            if (outer.outer.outer.auth.getCurrentUser()!!.uid.toString()
                    .equals(
                        dataSnapshot.child("comment_by")
                            .getValue(String::class.java).toString()
                    )
            ) {
                // A shared ref lets the main-id listener fill in the top comment's key after
                // onDataChange returns. It stays null until that read arrives.
                val mainId = Ref.ObjectRef<String?>()
                outer.outer.outer.myRefComments.child(
                    feedItem.key_id.toString()
                ).let { customViewHolder.liveMainId.attach(it, ReplyCommentMainIdListener(mainId)) }
                // The menu can be opened before the main-id read returns, and until then the
                // shared holder's value is still null.
                customViewHolder!!.img_send.setOnClickListener(
                    OwnCommentMenuClickListener(
                        this,
                        mainId
                    )
                )
            } else {
                // Other users' comments get the report menu, which needs the snapshot for the
                // author id.
                customViewHolder!!.img_send.setOnClickListener(
                    CommentMenuClickListener(
                        this,
                        dataSnapshot
                    )
                )
            }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }

}
