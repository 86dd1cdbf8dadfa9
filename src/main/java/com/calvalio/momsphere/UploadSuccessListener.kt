package com.calvalio.momsphere

import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.UploadTask.TaskSnapshot

/**
 * Runs after the image upload succeeds. It fetches the download URL and only then writes the
 * child's fields.
 */
internal class UploadSuccessListener<TResult>(private val saveListener: SaveChildClickListener?) :
    OnSuccessListener<TaskSnapshot> {
    override fun onSuccess(taskSnapshot: TaskSnapshot) {
        taskSnapshot.storage.downloadUrl.addOnSuccessListener(object :
            OnSuccessListener<Uri?> {
            override fun onSuccess(uri: Uri?) {
                // profile_pic must be set first, because the photo field is built from it.
                saveListener!!.parent.adaptor.activity.profile_pic = uri.toString()
                val map: MutableMap<String, Any?> = LinkedHashMap()
                map["name"] = saveListener.parent.adaptor.activity.edt_child_name.getText()
                    .toString()
                map["gender"] = saveListener.parent.adaptor.activity.radioButton.getText().toString()
                map["bday"] = saveListener.parent.adaptor.activity.edt_date_child.getText()
                    .toString()
                map["photo"] = saveListener.parent.adaptor.activity.profile_pic.toString()
                // updated_at is epoch milliseconds. updateChildren changes only these keys and
                // leaves other fields of the child node as they are.
                map["updated_at"] = System.currentTimeMillis()
                saveListener.parent.adaptor.activity.myRefChild.child(
                    saveListener.parent.feedItem!!.key_id.toString()
                ).updateChildren(map)
            }
        })
    }
}
