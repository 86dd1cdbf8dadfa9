package com.calvalio.momsphere

import android.app.Activity
import android.view.View
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

internal class CropImageClickListener(private val parent: AddChildClickListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        parent.activity.img_sel = 1
        // Produces a 1:1 oval crop sized to 400x400. The result goes to the activity.
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("My Crop")
            .setCropShape(CropImageView.CropShape.OVAL).setCropMenuCropButtonTitle("Done")
            .setAspectRatio(1, 1)
            .setRequestedSize(400, 400).setCropMenuCropButtonIcon(R.drawable.ic_crop)
            .start(parent.activity as Activity)
    }

}
