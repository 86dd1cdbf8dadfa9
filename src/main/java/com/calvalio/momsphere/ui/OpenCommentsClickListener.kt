/*
 * Opens PostCommentsActivity for one Feed post, passing its key as the "post_id" extra, and uses
 * the context of the adaptor's last inflated row.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.PostCommentsActivity
import com.calvalio.momsphere.PostListItem

internal class OpenCommentsClickListener(private val adaptor: FeedFragment.PostListAdaptor, private val item: PostListItem) : View.OnClickListener {
    override fun onClick(view: View) {

        val intent = Intent(adaptor.view!!.context, PostCommentsActivity::class.java)
        intent.putExtra("post_id", item.key_id.toString())

        adaptor.fragment.startActivity(intent)

    }
}
