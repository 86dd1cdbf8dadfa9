/*
 * Writes the new child record once the uploaded photo's download URL is known, reaching the
 * activity through parent.parent.parent, that is, ChildUploadSuccessListener, then
 * AddChildSubmitListener, then AddChildClickListener. The URL is kept in the activity's
 * child_profile_pic and saved as the photo field. The other fields and the childMetaData marker
 * match the no-photo path.
 */
package com.calvalio.momsphere

import android.net.Uri
import com.google.android.gms.tasks.OnSuccessListener

internal class ProfilePicUrlSuccessListener(private val parent: ChildUploadSuccessListener) : OnSuccessListener<Uri> {

    override fun onSuccess(uri: Uri) {
        val addChildListener = parent.parent.parent
        addChildListener.activity.child_profile_pic = uri.toString()
         val pushRef = addChildListener.activity.myRefChild.push()
        val newChild = LinkedHashMap<String, Any?>()
        newChild["id"] = pushRef.key
        newChild["parent_id"] = addChildListener.activity.auth.currentUser!!.uid.toString()
        newChild["name"] = addChildListener.activity.edt_child_name.text.toString()
        newChild["gender"] = addChildListener.activity.radioButton.text.toString()
        newChild["bday"] = addChildListener.activity.edt_date_child.text.toString()
        newChild["photo"] = addChildListener.activity.child_profile_pic.toString()
        // created_at and updated_at are read separately, so they may differ by a millisecond.
        newChild["created_at"] = System.currentTimeMillis()
        newChild["updated_at"] = System.currentTimeMillis()
        pushRef.setValue(newChild)
        addChildListener.activity.myRef.child(addChildListener.activity.auth.currentUser!!.uid).child("childMetaData").child(pushRef.key!!).setValue("1")
    }

}
