/*
 * Clicking shows the options menu for a comment by another user, end-aligned and anchored to the
 * row's send image; ReportMenuListener handles the chosen item.
 */
package com.calvalio.momsphere

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.google.firebase.database.DataSnapshot

class CommentMenuClickListener internal constructor(val outer: CommentOwnerListener,  val dataSnapshot: DataSnapshot) : View.OnClickListener {
    override fun onClick(view: View) {
        val popupMenu =
            PopupMenu(outer.outer.mContext, outer.customViewHolder!!.img_send)
        popupMenu.inflate(R.menu.options_menu)
        popupMenu.gravity = Gravity.END
        // Passing this lets the report read the comment snapshot and the row's feed item.
        popupMenu.setOnMenuItemClickListener(ReportMenuListener(this))
        popupMenu.show()
    }
}
