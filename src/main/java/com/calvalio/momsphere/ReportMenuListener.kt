/*
 * Writes a report record when the first menu item is picked: a pushed key under myRefReport
 * holding the report id, the comment key, the comment's author, the reporter's uid and the times
 * in seconds.
 */
package com.calvalio.momsphere

import android.view.MenuItem
import androidx.appcompat.widget.PopupMenu

class ReportMenuListener internal constructor( val outer: CommentMenuClickListener ) : PopupMenu.OnMenuItemClickListener {
    public override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu1) {
            val ref_comment = outer.outer.outer.outer.outer.myRefReport.push()
            val map = HashMap<String, Any?>()
            // The pushed key is also stored inside the record as its id.
            map["id"] = ref_comment.key
            map["comment_id"] =
                outer.outer.feedItem.key_id.toString()
            map["comment_user_id"] =
                outer.dataSnapshot.child("comment_by").getValue(String::class.java)
                    .toString()
            map["reported_by"] =
                outer.outer.outer.outer.outer.auth.getCurrentUser()!!.uid
                    .toString()
            // The two times come from separate clock reads, so they can differ by a second.
            map["created_at"] = System.currentTimeMillis() / 1000
            map["updated_at"] = System.currentTimeMillis() / 1000
            ref_comment.setValue(map)
        }
        // False is returned for menu1 and for every other item alike.
        return false
    }
}
