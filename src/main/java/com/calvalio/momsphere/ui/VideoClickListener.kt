/*
 * Opens VideoActivity for one post on click, passing its key as the "post_id" extra and starting
 * it through the adaptor's fragment.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.VideoActivity

internal class VideoClickListener(
    private val adaptor: ProfileFragment.PostListAdaptor,
    private val feedItem: PostListItem
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(adaptor.view!!.context, VideoActivity::class.java)
        intent.putExtra("post_id", feedItem.key_id.toString())
        adaptor.fragment.startActivity(intent)
    }

}
