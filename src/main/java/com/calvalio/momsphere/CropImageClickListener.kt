/*
 * Opens the image cropper for a child photo from either add-child dialog. Each public constructor
 * takes the activity from its caller and a callback that sets that activity's img_sel to 1.
 * onClick runs the callback before starting the cropper, which reports its result back to the same
 * activity.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.view.View
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

internal class CropImageClickListener private constructor(private val activity: Activity, private val selectChildImage: () -> Unit) : View.OnClickListener {
    /** The add-child dialog of the edit-profile screen. */
    constructor(parent: AddChildClickListener) : this(parent.activity, { parent.activity.img_sel = 1 })
    /** The add-child dialog of the first-time profile form. */
    constructor(listener: ChildFormClickListener) : this(listener.activity, { listener.activity.img_sel = 1 })

    override fun onClick(v: View?) {
        selectChildImage()
        // The crop is oval at a 1:1 ratio, and the output is requested at 400 by 400 pixels.
        CropImage.activity()
            .setGuidelines(CropImageView.Guidelines.ON).setActivityTitle("My Crop")
            .setCropShape(CropImageView.CropShape.OVAL).setCropMenuCropButtonTitle("Done")
            .setAspectRatio(1, 1)
            .setRequestedSize(400, 400).setCropMenuCropButtonIcon(R.drawable.ic_crop)
            .start(activity)
    }

}

internal typealias AddChildPhotoClickListener = CropImageClickListener
