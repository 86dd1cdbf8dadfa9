package com.calvalio.momsphere

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.DatePickerDialog.OnDateSetListener
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button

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
 * Opens the full-screen child dialog for one child record. The dialog's views are stored on the
 * activity so the date picker, the crop flow and the confirm listener all write to the same
 * fields.
 */
class AddChildClickListener(private val adaptor: EditProfileActivity.ChildListAdaptor, private val feedItem: ChildListItem) : View.OnClickListener{
    override fun onClick(v: View) {
        val dialog = Dialog(adaptor.view!!.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val lp = WindowManager.LayoutParams()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog's own attributes are copied and then overridden. They are applied only after
        // show(), at the end.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.CENTER
        dialog.setContentView(R.layout.add_child_dialog)

        adaptor.activity.radioGroup = dialog.findViewById(R.id.radioGroup1)
        adaptor.activity.edt_date_child = dialog.findViewById(R.id.edt_date_child)
        adaptor.activity.edt_child_name = dialog.findViewById(R.id.edt_child_name)

        adaptor.activity.add_child_pro = dialog.findViewById(R.id.add_child)
        // This listener stays attached. It fires once with the current record and again on every
        // later change to this child, refilling the fields each time.
        adaptor.activity.myRefChild.child(feedItem.key_id.toString()).addValueEventListener(object : ValueEventListener{
            @SuppressLint("SetTextI18n")
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each field is applied only when it is stored and non-empty. A gender other than
                // "Male" or "Female" leaves the radio selection untouched.
                if(dataSnapshot.child("gender").getValue(String::class.java)!=null )
                {
                    if(dataSnapshot.child("gender").getValue(String::class.java).equals("Male"))
                        adaptor.activity.radioGroup.check(R.id.radioButton1)
                    else if(dataSnapshot.child("gender").getValue(String::class.java).equals("Female"))
                        adaptor.activity.radioGroup.check(R.id.radioButton2)
                }

                if(dataSnapshot.child("bday").getValue(String::class.java)!=null )
                {
                    if(dataSnapshot.child("bday").getValue(String::class.java)!!.isNotEmpty())
                    {
                        // "DD/MM/YYYY" is the placeholder text. A stored placeholder is not copied
                        // into the field.
                        if(dataSnapshot.child("bday").getValue(String::class.java).toString() != "DD/MM/YYYY")
                            adaptor.activity.edt_date_child.setText(dataSnapshot.child("bday").getValue(String::class.java))
                    }
                }
                if (dataSnapshot.child("name").getValue(String::class.java)!=null )
                {
                    if(dataSnapshot.child("name").getValue(String::class.java)!!.isNotEmpty())
                        adaptor.activity.edt_child_name.setText(dataSnapshot.child("name").getValue(String::class.java))
                }
                if(dataSnapshot.child("photo").getValue(String::class.java)!=null)
                {
                    if (dataSnapshot.child("photo").getValue(String::class.java)!!.isNotEmpty())
                    {
                        adaptor.activity.child_profile_pic = dataSnapshot.child("photo").getValue(String::class.java).toString()
                        Picasso.get().load(dataSnapshot.child("photo").getValue(String::class.java).toString()).resize(142,142).placeholder(R.drawable.ic_baby_boy).into(adaptor.activity.add_child_pro)
                    }
                }

            }
            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })

        // monthOfYear is 0-based, like Calendar.MONTH, so it is stored unchanged. For example, 5
        // March 2020 is written as "05/03/2020". Locale.US keeps the digits ASCII.
        val datePickerOnDataSetListener =
            OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
                adaptor.activity.cal.set(Calendar.YEAR, year)
                adaptor.activity.cal.set(Calendar.MONTH, monthOfYear)
                adaptor.activity.cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val df = SimpleDateFormat("dd/MM/yyyy", Locale.US)
                adaptor.activity.edt_date_child.setText(df.format(adaptor.activity.cal.time))
            }
        // This placeholder is shown until the snapshot callback or the picker replaces it.
        adaptor.activity.edt_date_child.setText("DD/MM/YYYY")
        adaptor.activity.edt_date_child.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                // The picker opens on the date held in the activity's cal, which keeps the last
                // picked date.
                val dpDialog = DatePickerDialog(
                    adaptor.activity, datePickerOnDataSetListener,
                    adaptor.activity.cal[Calendar.YEAR],
                    adaptor.activity.cal[Calendar.MONTH],
                    adaptor.activity.cal[Calendar.DAY_OF_MONTH]
                )
                dpDialog.show()
                val datePicker = dpDialog.datePicker
                // Dates after the current moment cannot be chosen.
                datePicker.maxDate = System.currentTimeMillis()
                // The buttons exist only once the dialog is shown, so these calls must follow
                // show().
                dpDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK)
                dpDialog.getButton(DatePickerDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)

            }
        })

        adaptor.activity.add_child_pro.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Set before the crop activity starts.
                adaptor.activity.img_sel=1
                // The crop is square with an oval guide, and the output is requested at 400x400.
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
        btn_add_child.setOnClickListener(AddChildConfirmListener(this,dialog))
        val btn_cancel=dialog.findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener(CancelChildListener(dialog))
        dialog.show()
        // The full-screen size is applied here, after show().
        dialog.window!!.attributes = lp
    }
}
