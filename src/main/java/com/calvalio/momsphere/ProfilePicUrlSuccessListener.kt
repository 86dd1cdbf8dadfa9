package com.calvalio.momsphere

import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener

internal class ProfilePicUrlSuccessListener(private val parent: ChildUploadSuccessListener) : OnSuccessListener<Uri> {

    /**
     * Runs only after both the upload and the download URL lookup succeed.
     */
    override fun onSuccess(uri: Uri) {
        // Reaches AddChildClickListener through ChildUploadSuccessListener and
        // AddChildSubmitListener.
        val parentParent = parent.parent.parent
        parentParent.activity.child_profile_pic = uri.toString()
         // The generated key is both the record's id and its childMetaData key.
         val pushRef = parentParent.activity.myRefChild.push()
        val player = LinkedHashMap<String, Any?>()
        player["id"] = pushRef.key
        player["parent_id"] = parentParent.activity.auth.currentUser!!.uid.toString()
        player["name"] = parentParent.activity.edt_child_name.text.toString()
        player["gender"] = parentParent.activity.radioButton.text.toString()
        player["bday"] = parentParent.activity.edt_date_child.text.toString()
        player["photo"] = parentParent.activity.child_profile_pic.toString()
        // Two separate clock reads, so created_at and updated_at can differ slightly.
        player["created_at"] = System.currentTimeMillis()
        player["updated_at"] = System.currentTimeMillis()
        pushRef.setValue(player)
        parentParent.activity.myRef.child(parentParent.activity.auth.currentUser!!.uid).child("childMetaData").child(pushRef.key!!).setValue("1")
    }

}
