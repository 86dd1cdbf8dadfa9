/*
 * Clears the profile picture in the form. It empties the activity's profile_pic, shows the default
 * avatar drawable in the circle image and dismisses the image dialog; nothing is written to the
 * database from here.
 */
package com.calvalio.momsphere

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import de.hdodenhof.circleimageview.CircleImageView

internal class RemoveImageClick(private val profileImageClick: ProfileImageClick, private val alertDialog: AlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {

        profileImageClick.activity.profile_pic = ""
        profileImageClick.activity.findViewById<CircleImageView>(R.id.profile_image).setImageDrawable(ContextCompat.getDrawable(profileImageClick.activity.applicationContext, R.drawable.avatar))

        alertDialog.dismiss()
    }
}
