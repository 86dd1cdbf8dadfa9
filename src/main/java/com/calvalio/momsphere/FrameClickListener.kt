/*
 * Opens a full-screen dialog for editing one child and points the activity's radioGroup, date,
 * name and photo fields at the dialog's views, so code working through the activity reaches this
 * dialog. A LiveListener fills those views from the child's record and stays attached until the
 * dialog is dismissed. The date field opens a date picker capped at the current time. The photo
 * opens an oval 1:1 crop screen. Save and Cancel are handed to SaveChildClickListener and
 * CancelChildClickListener.
 */
package com.calvalio.momsphere

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The same live holder is reused on each click of this row, so reopening the dialog replaces the
 * record listener attached earlier.
 */
class FrameClickListener(
    val adaptor: SubmitDetailsActivity.ChildListAdaptor,
    val feedItem: ChildListItem
) : View.OnClickListener {
    /** The open dialog's listener on this child's record, removed when the dialog closes. */
    private val live = LiveListener()

    override fun onClick(v: View?) {

        // adaptor.view must be non-null here, or the !! throws.
        val context = adaptor.view!!.context

        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // The current window attributes are copied so that only width, height and gravity change.
        // They are applied to the window after show().
        val wmlp = WindowManager.LayoutParams()
        // A transparent window background leaves only what the layout itself draws.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT

        wmlp.gravity = Gravity.CENTER
        dialog.setContentView(R.layout.add_child_dialog)

        // These assignments repoint shared activity fields, so from here on they reach this
        // dialog's views and no longer any earlier dialog's.
        adaptor.activity.radioGroup = dialog.findViewById(R.id.radioGroup1) as RadioGroup
        adaptor.activity.edt_date_child = dialog.findViewById(R.id.edt_date_child) as EditText
        adaptor.activity.edt_child_name = dialog.findViewById(R.id.edt_child_name) as EditText
        adaptor.activity.add_child_pro = dialog.findViewById(R.id.add_child) as ImageView
        // A photo picked for an earlier child is not reused for this one.
        adaptor.activity.childFilePath = null

        // This listener stays registered while the dialog is open and runs again whenever this
        // child's record changes, refilling the dialog's fields.
        live.attach(adaptor.activity.myRefChild.child(feedItem.key_id.toString()), object : ValueEventListener {
            // Each field is set only when the record holds a usable value, and otherwise keeps its
            // current content. Gender checks a button only for the exact, case-sensitive "Male" or
            // "Female".
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.child("gender").getValue(String::class.java) != null) {
                    if (dataSnapshot.child("gender").getValue(String::class.java).equals("Male", ignoreCase = false)) {
                        adaptor.activity.radioGroup.check(R.id.radioButton1)
                    } else if (dataSnapshot.child("gender").getValue(String::class.java).equals("Female", ignoreCase = false)) {
                        adaptor.activity.radioGroup.check(R.id.radioButton2)
                    }
                }
                if (dataSnapshot.child("bday").getValue(String::class.java) != null) {
                    // An empty bday or the literal placeholder text is skipped, so neither
                    // overwrites the field.
                    if (dataSnapshot.child("bday").getValue(String::class.java)!!.length != 0) {
                        if (!dataSnapshot.child("bday").getValue(String::class.java).toString().equals("DD/MM/YYYY")) {
                            adaptor.activity.edt_date_child.setText(dataSnapshot.child("bday").getValue(String::class.java))
                        }
                    }
                }

                if (dataSnapshot.child("name").getValue(String::class.java) != null) {
                    if (dataSnapshot.child("name").getValue(String::class.java)!!.length != 0) {
                        adaptor.activity.edt_child_name.setText(dataSnapshot.child("name").getValue(String::class.java))
                    }
                }

                if (dataSnapshot.child("photo").getValue(String::class.java) != null) {
                    // Kept even when empty, so a save without a new photo writes this child's own photo.
                    adaptor.activity.child_profile_pic = dataSnapshot.child("photo").getValue(String::class.java).toString()
                    // Only a non-empty URL is loaded, at 142x142 pixels with the baby placeholder
                    // drawable.
                    if (dataSnapshot.child("photo").getValue(String::class.java)!!.length != 0) {

                        Picasso.get().load(dataSnapshot.child("photo").getValue(String::class.java).toString())
                            .resize(142,142)
                            .placeholder(R.drawable.ic_baby_boy)
                            .into(adaptor.activity.add_child_pro)
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })

        val date = object : DatePickerDialog.OnDateSetListener {

            // monthOfYear is zero-based, as Calendar.MONTH expects. Day 5 with month index 2
            // formats as "05/03/" followed by the four-digit year.
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // The activity's shared cal also seeds the picker, so it reopens at the last
                // chosen date.
                adaptor.activity.cal.set(Calendar.YEAR, year)
                adaptor.activity.cal.set(Calendar.MONTH, monthOfYear)
                adaptor.activity.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "dd/MM/yyyy"
                // Locale.US keeps the digits ASCII whatever the device locale.
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                adaptor.activity.edt_date_child.setText(sdf.format(adaptor.activity.cal.time))
            }
        }

        // Database callbacks are delivered later on the main thread, so a stored birthday
        // overwrites this placeholder when the record arrives. The placeholder stays when the
        // record has none.
        adaptor.activity.edt_date_child.setText("DD/MM/YYYY")

        adaptor.activity.edt_date_child.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                val dialog = DatePickerDialog(adaptor.activity, date, adaptor.activity.cal.get(Calendar.YEAR),
                    adaptor.activity.cal.get(Calendar.MONTH), adaptor.activity.cal.get(Calendar.DAY_OF_MONTH))

                dialog.show()

                val datePicker = dialog.datePicker

                // maxDate is set to the current time, so no future birthdate can be picked.
                datePicker.maxDate = System.currentTimeMillis()

                // The dialog's buttons exist only after show(), which is why they are recolored
                // here and not before.
                val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                negativeButton.setTextColor(Color.BLACK)
                val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                positiveButton.setTextColor(Color.BLACK)
            }
        })

        adaptor.activity.add_child_pro.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // img_sel is set to 1 before the crop screen opens.
                adaptor.activity.img_sel = 1
                // The crop screen shows guidelines and an oval 1:1 frame, asks for a 400x400
                // output, and is started from the activity.
                CropImage.activity()
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setActivityTitle("My Crop")
                    .setCropShape(CropImageView.CropShape.OVAL)
                    .setCropMenuCropButtonTitle("Done")
                    .setAspectRatio(1, 1)
                    .setRequestedSize(400, 400)
                    .setCropMenuCropButtonIcon(R.drawable.ic_crop)
                    .start(adaptor.activity)
            }
        })

        val add_child = dialog.findViewById(R.id.btn_add_child) as Button
        // The save listener receives this FrameClickListener together with the dialog it must
        // close.
        add_child.setOnClickListener(SaveChildClickListener(this, dialog))
        val cancelDia = dialog.findViewById(R.id.btn_cancel) as Button
        cancelDia.setOnClickListener(CancelChildClickListener(dialog))
        // Dismissal by any route releases the record listener, so later changes to the record no
        // longer write into this dialog's views.
        dialog.setOnDismissListener { live.release() }

        dialog.show()

        // Applied after show(), so the window fills the screen and is centered.
        dialog.window!!.attributes = wmlp
    }

}
