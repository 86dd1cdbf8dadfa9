/*
 * Opens PostCommentsActivity for one post on click, passing the post's key as the "post_id" extra
 * and starting it from the fragment the adaptor exposes.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.PostCommentsActivity
import com.calvalio.momsphere.PostListItem

internal class CommentsClickListener(
    private val adaptor: ProfileFragment.PostListAdaptor,
    private val feedItem: PostListItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(adaptor.view!!.context, PostCommentsActivity::class.java)
        intent.putExtra("post_id", feedItem.key_id.toString())
        adaptor.fragment.startActivity(intent)
    }

}
