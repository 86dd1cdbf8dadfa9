/*
 * Opens the profile of a user listed in a post's likes when their row is tapped.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.LikesListItem
import com.calvalio.momsphere.MyFriendProfileActivity

class LikesItemClickListener(val adapter: FeedFragment.PostListAdaptor.LikesListAdaptor, val feedItem: LikesListItem, val customViewHolder: FeedFragment.PostListAdaptor.LikesListAdaptor.CustomViewHolder):View.OnClickListener {

    override fun onClick(view: View){
        val intent = Intent(adapter.view!!.context, MyFriendProfileActivity::class.java)
        intent.putExtra("id", feedItem.key_id)
        // Passes whatever name the row shows at tap time, which LikesUserValueListener fills in
        // from the user's node.
        intent.putExtra("name", customViewHolder.txt_name.text)
        adapter.view!!.context.startActivity(intent)
    }
}
