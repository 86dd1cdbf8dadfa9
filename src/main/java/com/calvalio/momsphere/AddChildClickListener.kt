/*
 * Opens a dialog for entering one child's name, gender, birthday and photo, and handles it in one
 * of three ways depending on which constructor built the listener. In edit mode, a full-screen
 * dialog is kept filled from the child's database record until it closes. In add mode on the
 * edit-profile screen, an alert dialog is wired to separate helper listeners. In form mode, all
 * work goes to ChildFormClickListener, which checks the input and saves the child itself. Every
 * mode stores the dialog's views in fields of the host activity and clears the activity's picked
 * photo path when a dialog opens, so later listeners read the current dialog through the activity.
 */
package com.calvalio.momsphere

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The private primary constructor means only the three public constructors create instances. Each
 * one fills a different set of fields: edit mode sets the adaptor and item, add mode sets
 * addActivity, and form mode sets form. onClick picks the mode from whichever of these fields is
 * non-null.
 */
class AddChildClickListener private constructor(private val editAdaptor: EditProfileActivity.ChildListAdaptor?, private val editItem: ChildListItem?,
                                                  private val addActivity: EditProfileActivity?, private val form: ChildFormClickListener?) : View.OnClickListener{
    /** Edits a child of the edit-profile screen. */
    constructor(adaptor: EditProfileActivity.ChildListAdaptor, feedItem: ChildListItem) : this(adaptor, feedItem, null, null)
    /** Adds a child on the edit-profile screen. */
    constructor(activity: EditProfileActivity) : this(null, null, activity, null)
    /** Adds a child on the first-time profile form. */
    constructor(activity: SubmitDetailsActivity) : this(null, null, null, ChildFormClickListener(activity))
    /**
     * adaptor and feedItem throw when read on an instance that was not built by the edit
     * constructor. Use them only in edit mode.
     */
    val adaptor: EditProfileActivity.ChildListAdaptor get() = editAdaptor!!
    val feedItem: ChildListItem get() = editItem!!
    /**
     * Gives the add-mode activity if there is one, otherwise the adaptor's activity. In form mode
     * both are null, so this property throws there.
     */
    val activity: EditProfileActivity get() = addActivity ?: adaptor.activity
    /** The open edit dialog's listener on this child's record, removed when the dialog closes. */
    private val live = LiveListener()

    /**
     * Form mode is checked first, then add mode. Edit mode is what remains, and it needs the
     * adaptor's view to be attached.
     */
    override fun onClick(v: View) {
        if (form != null) return form.onClick(v)
        if (addActivity != null) return addChild()
        val dialog = Dialog(adaptor.view!!.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // These parameters are copied from the dialog's window and widened to fill the screen, but
        // they are only applied at the end, after the dialog is shown.
        val lp = WindowManager.LayoutParams()
        // The transparent background leaves the layout's own background as the only one drawn
        // behind the content.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        dialog.setContentView(R.layout.add_child_dialog)

        // These activity fields are overwritten each time a dialog opens, so they always point to
        // the views of the most recent dialog.
        adaptor.activity.radioGroup = dialog.findViewById(R.id.radioGroup1)
        adaptor.activity.edt_date_child = dialog.findViewById(R.id.edt_date_child)
        adaptor.activity.edt_child_name = dialog.findViewById(R.id.edt_child_name)

        adaptor.activity.add_child_pro = dialog.findViewById(R.id.add_child)
        // A photo picked for an earlier child is not reused for this one.
        adaptor.activity.childFilePath = null
        // This listener stays attached while the dialog is open. It fires once with the current
        // record and again on every later change to this child, refilling the fields each time.
        live.attach(adaptor.activity.myRefChild.child(feedItem.key_id.toString()), object : ValueEventListener{
            @SuppressLint("SetTextI18n")
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A stored gender other than "Male" or "Female" leaves the radio group's selection
                // unchanged.
                if(dataSnapshot.child("gender").getValue(String::class.java)!=null )
                {
                    if(dataSnapshot.child("gender").getValue(String::class.java).equals("Male"))
                        adaptor.activity.radioGroup.check(R.id.radioButton1)
                    else if(dataSnapshot.child("gender").getValue(String::class.java).equals("Female"))
                        adaptor.activity.radioGroup.check(R.id.radioButton2)
                }

                // The birthday is copied only when it is non-null, non-empty and not the
                // "DD/MM/YYYY" placeholder. In any other case the field keeps its current text.
                if(dataSnapshot.child("bday").getValue(String::class.java)!=null )
                {
                    if(dataSnapshot.child("bday").getValue(String::class.java)!!.isNotEmpty())
                    {
                        if(dataSnapshot.child("bday").getValue(String::class.java).toString() != "DD/MM/YYYY")
                            adaptor.activity.edt_date_child.setText(dataSnapshot.child("bday").getValue(String::class.java))
                    }
                }
                // A missing or empty name leaves the name field as it is.
                if (dataSnapshot.child("name").getValue(String::class.java)!=null )
                {
                    if(dataSnapshot.child("name").getValue(String::class.java)!!.isNotEmpty())
                        adaptor.activity.edt_child_name.setText(dataSnapshot.child("name").getValue(String::class.java))
                }
                if(dataSnapshot.child("photo").getValue(String::class.java)!=null)
                {
                    // Kept even when empty, so a save without a new photo writes this child's own photo.
                    adaptor.activity.child_profile_pic = dataSnapshot.child("photo").getValue(String::class.java).toString()
                    if (dataSnapshot.child("photo").getValue(String::class.java)!!.isNotEmpty())
                    {
                        // The stored photo URL is loaded and resized to 142 by 142. The baby icon
                        // shows until the download finishes.
                        Picasso.get().load(dataSnapshot.child("photo").getValue(String::class.java).toString()).resize(142,142).placeholder(R.drawable.ic_baby_boy).into(adaptor.activity.add_child_pro)
                    }
                }

            }
            // A read failure is only logged. The fields keep their current content and the record
            // listener stays attached.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })

        // Writes the picked date into the activity's shared Calendar and shows it as dd/MM/yyyy.
        // Months arrive zero-based, so year 2020, monthOfYear 0 and dayOfMonth 5 become
        // "05/01/2020". Locale.US keeps the formatted digits in ASCII.
        val dateSetListener =
            OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
                adaptor.activity.cal.set(Calendar.YEAR, year)
                adaptor.activity.cal.set(Calendar.MONTH, monthOfYear)
                adaptor.activity.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val df = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                adaptor.activity.edt_date_child.setText(df.format(adaptor.activity.cal.time))
            }
        // This placeholder is the exact text that the form-mode submit check rejects and that the
        // record listener refuses to copy.
        adaptor.activity.edt_date_child.setText("DD/MM/YYYY")
        adaptor.activity.edt_date_child.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The picker opens on the date the shared Calendar currently holds, so reopening
                // it starts from the last date picked on that activity.
                val dpDialog = DatePickerDialog(
                    adaptor.activity, dateSetListener,
                    adaptor.activity.cal[Calendar.YEAR],
                    adaptor.activity.cal[Calendar.MONTH],
                    adaptor.activity.cal[Calendar.DAY_OF_MONTH]
                )
                dpDialog.show()
                val datePicker = dpDialog.datePicker
                // Future days cannot be chosen. The limit is the current time at the moment the
                // picker opens.
                datePicker.maxDate = System.currentTimeMillis()
                // The dialog's buttons exist only after show(), which is why the button colours
                // are set after that call.
                dpDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                dpDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)

            }
        })

        adaptor.activity.add_child_pro.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                adaptor.activity.img_sel=1
                // The crop screen starts from the activity, so its result goes to that activity's
                // result handling, not to this listener. It asks for an oval crop with a 1:1 ratio
                // and output sized 400 by 400.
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
        val btn_add_child=dialog.findViewById<Button>(R.id.btn_add_child)
        // The confirm listener receives this listener and the dialog, which gives it the adaptor,
        // the child item and the dialog to close.
        btn_add_child.setOnClickListener(AddChildConfirmListener(this,dialog))
        val btn_cancel=dialog.findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener(CancelChildListener(dialog))
        // Every dismissal, however it is triggered, detaches the record listener. Changes to the
        // record after that no longer reach the activity's fields.
        dialog.setOnDismissListener { live.release() }
        dialog.show()
        dialog.window!!.attributes = lp
    }

    /**
     * Builds the same layout as an alert dialog for a new child. There is no record to load, so
     * the fields start with the placeholder date and no photo path. The helper listeners receive
     * this listener and reach the activity through its activity property.
     */
    private fun addChild() {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val layoutInflater = activity.layoutInflater
         // The parent is null because the alert dialog supplies the container for the inflated
         // view.
         val dialogView = layoutInflater.inflate(R.layout.add_child_dialog, null)
         alertDialogBuilder.setView(dialogView)
        val alertDialog = alertDialogBuilder.create()
        activity.radioGroup=dialogView.findViewById<RadioGroup>(R.id.radioGroup1)
        activity.edt_date_child=dialogView.findViewById<EditText>(R.id.edt_date_child)
        activity.edt_child_name=dialogView.findViewById<EditText>(R.id.edt_child_name)
        val dateSetListener = ChildDateSetListener(this)
        activity.edt_date_child.setText("DD/MM/YYYY")
        activity.edt_date_child.setOnClickListener(DatePickerClickListener(this, dateSetListener))
        activity.add_child_pro=dialogView.findViewById<ImageView>(R.id.add_child)
        activity.childFilePath = null
        activity.add_child_pro.setOnClickListener(CropImageClickListener(this))
        val add_child=dialogView.findViewById<Button>(R.id.btn_add_child)
        add_child.setOnClickListener(AddChildSubmitListener(this, dialogView, alertDialog))
        val btn_cancel=dialogView.findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener(CancelDialogListener(alertDialog))
        alertDialog.show()
    }
}

/**
 * Drives the same child dialog for the first-time profile form, keeping its state in the
 * SubmitDetailsActivity fields. It checks the input and writes the child itself when Add is
 * pressed.
 */
internal class ChildFormClickListener(val activity: SubmitDetailsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val dialogBuilder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        val dialogView = inflater.inflate(R.layout.add_child_dialog, null)
        dialogBuilder.setView(dialogView)
        val dialog = dialogBuilder.create()

        activity.radioGroup = dialogView.findViewById(R.id.radioGroup1)
        activity.edt_date_child = dialogView.findViewById(R.id.edt_date_child)
        activity.edt_child_name = dialogView.findViewById(R.id.edt_child_name)


        // Works like the edit-mode date listener: it writes the picked date into the activity's
        // Calendar and shows it as dd/MM/yyyy.
        val datePickerListener = DatePickerDialog.OnDateSetListener { view, year, month, day ->
            activity.cal.set(Calendar.YEAR, year)
            activity.cal.set(Calendar.MONTH, month)
            activity.cal.set(Calendar.DAY_OF_MONTH, day)
            val format = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            activity.edt_date_child.setText(format.format(activity.cal.time))
        }

        activity.edt_date_child.setText("DD/MM/YYYY")
        activity.edt_date_child.setOnClickListener(DateFieldClickListener(this, datePickerListener))

        activity.add_child_pro = dialogView.findViewById(R.id.add_child)
        // A photo picked for an earlier child is not reused for this one.
        activity.childFilePath = null
        activity.add_child_pro.setOnClickListener(AddChildPhotoClickListener(this))

        val btn_add_child = dialogView.findViewById<Button>(R.id.btn_add_child)
        btn_add_child.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The checks run in order: an empty name, then an empty birthday, then the
                // untouched placeholder birthday. Each failure shows a toast and leaves the dialog
                // open.
                val nameLength = activity.edt_child_name.getText().toString().length

                if (nameLength == 0) {
                    Toast.makeText(activity.applicationContext, "Enter Child Name", Toast.LENGTH_SHORT).show()
                } else if (activity.edt_date_child.getText().toString().length == 0) {
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                } else if(activity.edt_date_child.getText().toString().equals("DD/MM/YYYY")){
                    Toast.makeText(activity.applicationContext, "Enter Birthdate", Toast.LENGTH_SHORT).show()
                } else {

                    // get selected radio button from radioGroup
                    val selectedId = activity.radioGroup!!.getCheckedRadioButtonId()

                    // find the radiobutton by returned id
                    activity.radioButton = dialogView.findViewById(selectedId)

                    // When a photo was picked, the file is uploaded first. The storage name is the
                    // current time in milliseconds followed by the extension that getMimeType
                    // returns.
                    if(activity.childFilePath != null){
                        val progressDialog = ProgressDialog(activity)
                        progressDialog.setTitle("Uploading")
                        progressDialog.show()

                        val ref = activity.storageReference!!.child("childProfilePics/" + System.currentTimeMillis() + "." + activity.getMimeType(activity.childFilePath!!))

                        ref.putFile(activity.childFilePath!!)
                            .addOnSuccessListener(UploadSuccessListener<Any?>(this@ChildFormClickListener, progressDialog))
                            .addOnFailureListener(object : OnFailureListener {
                                override fun onFailure(e: Exception) {
                                    // Error, Image not uploaded
                                    progressDialog.dismiss()
                                    Toast.makeText(activity.applicationContext, e.message, Toast.LENGTH_LONG).show()
                                }

                            })
                            .addOnProgressListener { taskSnapshot ->

                            }
                            // Success is shown, and the dialog closed, only once the photo is
                            // stored; after a failed upload the dialog stays open.
                            .addOnSuccessListener {
                                Toast.makeText(activity, "Child added successfully", Toast.LENGTH_SHORT).show()
                                dialog.dismiss()
                            }
                    }else{
                        // Without a photo, push() creates a new unique child key. The record
                        // repeats that key in "id", links the child to the signed-in user and
                        // stores an empty photo.
                        val ref = activity.myRefChild.push()
                        val postData = linkedMapOf(

                            "id" to ref.key,
                            "parent_id" to Firebase.auth.currentUser!!.uid.toString(),
                            "name" to activity.edt_child_name.getText().toString(),
                            "gender" to activity.radioButton.getText().toString(),
                            "bday" to activity.edt_date_child.getText().toString(),
                            "photo" to "",
                            "created_at" to System.currentTimeMillis(),
                            "updated_at" to System.currentTimeMillis()
                        )
                        // The write is started but not awaited. The toast and dismiss that follow
                        // run straight away, whatever the write's outcome.
                        ref.setValue(postData)

                        // Records the new child's key, with the value "1", under the signed-in
                        // user's childMetaData.
                        activity.myRef.child(Firebase.auth.currentUser!!.uid).child("childMetaData").child(ref.key!!).setValue("1")
                        Toast.makeText(activity, "Child added successfully", Toast.LENGTH_SHORT).show()
                        dialog.dismiss()
                    }
                }
            }
        });
        val btn_cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
        // Cancel closes the dialog without writing anything. Any picked photo path stays set until
        // the next dialog clears it.
        btn_cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()

    }
}
