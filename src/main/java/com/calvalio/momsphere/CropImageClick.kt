/*
 * Handles the image dialog's add row by starting the cropper library's activity with the
 * edit-profile activity as its host. The crop is oval at a 1:1 ratio with guidelines shown, and
 * the requested result is 400 by 400. Before the launch it sets the activity's img_sel to 2, and
 * after it the dialog is dismissed.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

internal class CropImageClick(private val profileImageClick: ProfileImageClick, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        profileImageClick.activity.img_sel = 2

        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("My Crop")
                .setCropShape(CropImageView.CropShape.OVAL)
                .setCropMenuCropButtonTitle("Done")
                .setAspectRatio(1, 1)
                .setRequestedSize(400, 400)
                .setCropMenuCropButtonIcon(R.drawable.ic_tick)
                .start(profileImageClick.activity)

        alertDialog.dismiss()
    }
}
