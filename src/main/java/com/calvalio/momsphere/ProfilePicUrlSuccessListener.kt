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
        val addChildListener = parent.parent.parent
        addChildListener.activity.child_profile_pic = uri.toString()
         // The generated key is both the record's id and its childMetaData key.
         val pushRef = addChildListener.activity.myRefChild.push()
        val player = LinkedHashMap<String, Any?>()
        player["id"] = pushRef.key
        player["parent_id"] = addChildListener.activity.auth.currentUser!!.uid.toString()
        player["name"] = addChildListener.activity.edt_child_name.text.toString()
        player["gender"] = addChildListener.activity.radioButton.text.toString()
        player["bday"] = addChildListener.activity.edt_date_child.text.toString()
        player["photo"] = addChildListener.activity.child_profile_pic.toString()
        // Two separate clock reads, so created_at and updated_at can differ slightly.
        player["created_at"] = System.currentTimeMillis()
        player["updated_at"] = System.currentTimeMillis()
        pushRef.setValue(player)
        addChildListener.activity.myRef.child(addChildListener.activity.auth.currentUser!!.uid).child("childMetaData").child(pushRef.key!!).setValue("1")
    }

}
