/*
 * Opens the options popup for a post row, anchored to its menu icon and aligned to the end edge. A
 * new popup is built on each tap, and its item clicks go to PostMenuItemClickListener, which
 * reaches the post and the snapshot through this listener.
 */
package com.calvalio.momsphere

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.google.firebase.database.DataSnapshot

class PostMenuClickListener(
    val dataListener: PostDataListener,
    val dataSnapshot: DataSnapshot
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val popup =
            PopupMenu(dataListener.adaptor.mContext, dataListener.customViewHolder.img_menu)
        popup.inflate(R.menu.my_friend_options_menu_post)
        popup.gravity = Gravity.END


        popup.setOnMenuItemClickListener(PostMenuItemClickListener(this))

        popup.show()

    }

}
