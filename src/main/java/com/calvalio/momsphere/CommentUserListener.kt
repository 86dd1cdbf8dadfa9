/*
 * Binds one comment row once the comment's database snapshot arrives. It fills the date and the
 * HTML-rendered text, then picks a click handler for img_send depending on whether the signed-in
 * user wrote the comment. Last, it attaches the author's user node with a
 * CommentUserProfileListener, which fills in the name and avatar. The adaptor supplies the
 * activity's auth and database reference, and the holder is the row being filled.
 */
package com.calvalio.momsphere

import android.os.Build
import android.text.Html
import android.util.Log
import com.github.marlonlom.utilities.timeago.TimeAgo
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class CommentUserListener(
    var adaptor: PostCommentsActivity.FriendsListAdaptor,
    var customViewHolder: PostCommentsActivity.FriendsListAdaptor.CustomViewHolder,
    var feedItem: CommentsListItem
) : ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {

        if (dataSnapshot.exists()) {
            // created_at must be present, since !! throws on null. It is in seconds and is
            // multiplied into milliseconds for TimeAgo, so 90 becomes 90000.
            val time = dataSnapshot.child("created_at")
                .getValue(Long::class.java)!!
            customViewHolder.txt_date.setText(
                TimeAgo.using(time * 1000)
            )
            // The two-argument fromHtml exists only from API 24, and flag 0 is its legacy mode.
            if (Build.VERSION.SDK_INT < 24) {
                customViewHolder.txt_comment.setText(
                    Html.fromHtml(
                        dataSnapshot.child("comment").getValue(
                            String::class.java
                        )!!
                    )
                )
            } else {
                customViewHolder.txt_comment.setText(
                    Html.fromHtml(
                        dataSnapshot.child("comment").getValue(
                            String::class.java
                        )!!, 0
                    )
                )
            }
            // comment_by goes through a string template, so a missing value becomes "null" and the
            // comment counts as someone else's.
            if (adaptor.activity.auth.currentUser!!.uid.toString() == "${dataSnapshot.child(
                    "comment_by"
                )
                    .getValue(String::class.java)}"
            ) {

                customViewHolder.img_send.setOnClickListener(
                    OwnCommentClickListener(
                        this@CommentUserListener
                    )
                )

            } else {
                customViewHolder.img_send.setOnClickListener(
                    OtherCommentClickListener(
                        this@CommentUserListener,
                        dataSnapshot
                    )
                )
            }
            // The author is looked up by comment_by under myRef, and a missing comment_by gives
            // the key "null".
            adaptor.activity.myRef.child("${dataSnapshot.child("comment_by")
                .getValue(String::class.java)}")
                .let { customViewHolder.liveAuthor.attach(it, CommentUserProfileListener(this@CommentUserListener, dataSnapshot)) }
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }

}
