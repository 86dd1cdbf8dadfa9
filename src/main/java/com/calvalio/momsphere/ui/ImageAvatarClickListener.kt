package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.MyFriendProfileActivity

/**
 * The click on the author's avatar on an image post in the Feed: opens the author's profile.
 */
class ImageAvatarClickListener(val lookup:PostSnapshotListener): View.OnClickListener {

    override fun onClick(v: View) {
        val intent = Intent(lookup.owner.adapter.view!!.context, MyFriendProfileActivity::class.java)
        // Throws if the lookup has no snapshot yet; a null parent_id is sent as the text "null".
        intent.putExtra("id", "${lookup.postSnapshot!!.child("parent_id").getValue(String::class.java)}")
        // The name is taken from the row's displayed text at click time.
        intent.putExtra("name", lookup.owner.customViewHolder.txt_name.text)
        lookup.owner.adapter.view!!.context.startActivity(intent)
    }
}
