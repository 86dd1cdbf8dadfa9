/*
 * Renders a reply's text with the parent author's username in front as an italic, coloured
 * @mention. When the reply record is read, it looks up the record under myRef keyed by parent_id.
 * Each time that record changes, it rebuilds the HTML from its username and the reply's comment.
 * Both are escaped and then parsed with the fromHtml variant the API level offers. For example, a
 * username a<b is shown as the text @a<b rather than as a tag.
 */
package com.calvalio.momsphere

import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor
import com.calvalio.momsphere.PostCommentsActivity.FriendsListAdaptor.ReplyCommentsListAdaptor.CustomViewHolder

class ReplyParentListener internal constructor(val outer: ReplyCommentsListAdaptor, private val customViewHolder: CustomViewHolder) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing reply record adds no listener, so the text stays as it was.
        if (snapshot.exists()) {
            // The nested listener captures this snapshot, so the comment it shows is the one from
            // this read.
            outer.outer.outer.myRef.child(
                snapshot.child("parent_id")
                    .getValue(String::class.java).toString()
            )
                .addValueEventListener(object : ValueEventListener {
                    // A missing username becomes the text "null" through toString, while the
                    // comment must be present for the !! to pass.
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // user text is escaped so it is shown as typed, not parsed as markup
                        val htmlAsString =
                            """<font color='#01B7C2'><i>@${
                                TextUtils.htmlEncode(
                                    dataSnapshot.child("username")
                                        .getValue(String::class.java)
                                        .toString()
                                )
                            } </i></font> ${
                                TextUtils.htmlEncode(
                                    snapshot.child("comment")
                                        .getValue(String::class.java)!!
                                )
                            }"""
                        // Before API 24 only the one-argument fromHtml exists; from 24 the flag
                        // form is used, and legacy mode keeps the older parsing.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            customViewHolder!!.txt_comment
                                .setText(Html.fromHtml(htmlAsString))
                        } else {
                            customViewHolder!!.txt_comment.setText(
                                Html.fromHtml(
                                    htmlAsString,
                                    Html.FROM_HTML_MODE_LEGACY
                                )
                            )
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Error", "Failed to read user", error.toException())
                    }
                })
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.e("Error", "Failed to read user", error.toException())
    }
}
