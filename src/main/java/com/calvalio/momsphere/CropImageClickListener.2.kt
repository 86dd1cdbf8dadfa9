package com.calvalio.momsphere

import android.view.View
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

class CropImageClickListener(private val listener: ChildFormClickListener) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Set before the crop screen starts, ahead of its result returning to the activity.
        listener.activity.img_sel = 1
        // Crops to an oval at 1:1 and requests 400x400 output. The result returns to
        // listener.activity.
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON)
            .setActivityTitle("My Crop")
            .setCropShape(CropImageView.CropShape.OVAL)
            .setCropMenuCropButtonTitle("Done")
            .setAspectRatio(1, 1)
            .setRequestedSize(400, 400)
            .setCropMenuCropButtonIcon(R.drawable.ic_crop)
            .start(listener.activity)
    }

}
