/*
 * Handles a choice in the post options popup. Only the item with id menu1 does anything: it opens
 * a report dialog whose confirm button stores a report record under myRefReport.
 */
package com.calvalio.momsphere

import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu

class PostMenuItemClickListener(
    val menuListener: PostMenuClickListener
) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Every other menu item falls through to return false, with no action.
        if (item.itemId == R.id.menu1) {
            val builder = AlertDialog.Builder((menuListener.dataListener.adaptor.activity))
            val inflater = menuListener.dataListener.adaptor.activity.layoutInflater
            val dialogLayout: View = inflater.inflate(R.layout.report_post_dialog, null)
            builder.setView(dialogLayout)

            val alertDialog = builder.create()

            val btn_ok: Button = dialogLayout.findViewById(R.id.btn_add_child)
            btn_ok.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // The dialog closes before the write starts, and no completion listener is
                    // attached, so the user sees nothing further either way.
                    alertDialog.dismiss()
                    // push() makes a new unique child key on the client. The same key is stored as
                    // the record's id field, so each report's id matches its node name.
                    val ref = menuListener.dataListener.adaptor.activity.myRefReport.push()
                    val key = ref.key

                    val mapWriteObject: MutableMap<String, Any?> = LinkedHashMap()


                    mapWriteObject.put("id", key)
                    mapWriteObject.put(
                        "post_id",
                        menuListener.dataListener.feedItem.key_id.toString()
                    )

                    // parent_id comes from the snapshot captured when the row was bound. A missing
                    // value is stored as the text "null".
                    mapWriteObject.put(
                        "post_user_id",
                        menuListener.dataSnapshot.child("parent_id")
                            .getValue(String::class.java).toString()
                    )

                    // currentUser!! throws when no user is signed in.
                    mapWriteObject.put(
                        "reported_by",
                        menuListener.dataListener.adaptor.activity.auth.currentUser!!.uid.toString()
                    )

                    // created_at and updated_at come from two separate currentTimeMillis calls, so
                    // they can differ by a millisecond.
                    mapWriteObject.put(
                        "created_at",
                        System.currentTimeMillis()
                    )

                    mapWriteObject.put(
                        "updated_at",
                        System.currentTimeMillis()
                    )

                    // setValue writes the six fields as the whole content of the new report node.
                    ref.setValue(mapWriteObject)


                }
            })

            val btn_cancel: Button = dialogLayout.findViewById(R.id.btn_cancel)
            btn_cancel.setOnClickListener(DismissClickListener(alertDialog))

            alertDialog.show()

        }

        // Returns false even after handling menu1, so PopupMenu treats the click as not consumed.
        return false
    }


}
