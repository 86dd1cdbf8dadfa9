/*
 * Opens PostCommentsActivity for a feed post, passing the post's key_id as the "post_id" extra and
 * starting it from the adaptor's activity.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.view.View

class OpenCommentsClickListener(val adaptor: MyFriendProfileActivity.PostListAdaptor, val feedItem: PostListItem) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(adaptor.view!!.context, PostCommentsActivity::class.java)
        intent.putExtra("post_id", feedItem.key_id.toString())
        adaptor.activity.startActivity(intent)
    }




}
