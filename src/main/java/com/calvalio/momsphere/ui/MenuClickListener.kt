package com.calvalio.momsphere.ui

import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.calvalio.momsphere.R

class MenuClickListener(    val postListener: PostDataListener)
	: View.OnClickListener {

	// A link of the chain CommentsDeleteListener reads up to the fragment.
	val outer get() = postListener


	/**
	 * Anchors the post options popup to this row's menu icon, aligned to the end edge. Item taps
	 * go to PopupItemClickListener.
	 */
	override fun onClick(v: View?) {
		//creating a popup menu
		val popup = PopupMenu(
			postListener.adaptor.mContext,
			postListener.customViewHolder.img_menu
		)
		//inflating menu from xml resource
		popup.inflate(R.menu.options_menu_post_my)
		popup.gravity = Gravity.END
		//adding click listener
		popup.setOnMenuItemClickListener(PopupItemClickListener(this))
		//displaying the popup
		popup.show()

	}
}
