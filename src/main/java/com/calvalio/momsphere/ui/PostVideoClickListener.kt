/*
 * Tapping a video post opens VideoActivity with the post's key under "post_id".
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.PostListItem
import com.calvalio.momsphere.VideoActivity

class PostVideoClickListener(val adapter: FeedFragment.PostListAdaptor, val feedItem: PostListItem):View.OnClickListener{

    override fun onClick(v: View) {

        val intent = Intent(adapter.view!!.context, VideoActivity::class.java)
        intent.putExtra("post_id", "${feedItem.key_id}")
        // The intent is built from the adapter view's context but started through the fragment.
        adapter.fragment.startActivity(intent)
    }
}
