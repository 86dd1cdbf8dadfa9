/*
 * Opens SuggestedUserProfileActivity for the tapped row. It passes the item's key_id as "id" and,
 * as "name", whatever text the row's name view shows at the time of the tap.
 */
package com.calvalio.momsphere.ui

import android.content.Intent
import android.view.View
import com.calvalio.momsphere.SuggestedUserProfileActivity

internal class OpenProfileClickListener(
    private val adaptor: SuggestionsFragment.FriendsListAdaptor,
    private val feedItem: FrinedsListItem,
    private val customViewHolder: SuggestionsFragment.FriendsListAdaptor.CustomViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        val i =
            Intent(adaptor.view!!.context, SuggestedUserProfileActivity::class.java)
        i.putExtra("id", feedItem.key_id)
        i.putExtra("name", customViewHolder.txt_name.text)
        adaptor.view!!.context.startActivity(i)
    }


}
