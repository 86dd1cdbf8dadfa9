/*
 * Handles the post options popup: choosing menu1 builds a dialog from delete_post_dialog whose
 * buttons start deletion through DeleteClickListener or dismiss it through CancelClickListener.
 * Passing itself into DeleteClickListener lets that chain reach the fragment and the post.
 */
package com.calvalio.momsphere.ui

import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import com.calvalio.momsphere.R

class PopupItemClickListener (val menuClickListener: MenuClickListener):PopupMenu.OnMenuItemClickListener,
	android.widget.PopupMenu.OnMenuItemClickListener {

	// A link of the chain CommentsDeleteListener reads up to the fragment.
	val outer get() = menuClickListener


	override fun onMenuItemClick(item: MenuItem): Boolean {
		when (item.itemId) {
			R.id.menu1-> {
				val alertDialog = AlertDialog.Builder(menuClickListener.postListener.adaptor.fragment.requireContext())
				val inflater = menuClickListener.postListener.adaptor.fragment.layoutInflater
				val dialogLayout = inflater.inflate(R.layout.delete_post_dialog, null)
				alertDialog.setView(dialogLayout)
				val dialog = alertDialog.create()
				dialogLayout.findViewById<Button>(R.id.btn_add_child).setOnClickListener(
					DeleteClickListener(this,dialog)
				)
				dialogLayout.findViewById<Button>(R.id.btn_cancel).setOnClickListener(CancelClickListener(dialog))
				dialog.show()
			}
		}
		// Returning false reports the item as not consumed, for menu1 as well as any other item
		// id.
		return false
	}



}
