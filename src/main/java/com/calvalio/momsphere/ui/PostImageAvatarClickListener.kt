/*
 * Tapping an image post's avatar opens the friend profile screen with the post's parent_id as id
 * and the displayed author name as name, both read through PostDetailsListener at click time.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.MyFriendProfileActivity

class PostImageAvatarClickListener(private val outer: PostDetailsListener) : View.OnClickListener {

    override fun onClick(v: View) {

        val intent = Intent(outer!!.outer.outer!!.view!!.context, MyFriendProfileActivity::class.java)
        intent.putExtra("id", outer.snapshot.child("parent_id").getValue(String::class.java).toString())
        intent.putExtra("name",outer.outer.holder.txt_name.text)
        outer.outer.outer.view!!.context.startActivity(intent)
    }

}
