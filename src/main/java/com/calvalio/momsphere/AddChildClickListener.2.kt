package com.calvalio.momsphere

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog

internal class AddChildClickListener(val activity: EditProfileActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        val layoutInflater = activity.layoutInflater
         val dialogView = layoutInflater.inflate(R.layout.add_child_dialog, null)
         alertDialogBuilder.setView(dialogView)
        val alertDialog = alertDialogBuilder.create()
        // The dialog's fields are stored on the activity so the submit, date and crop listeners
        // read them there. Each new dialog replaces them.
        activity.radioGroup=dialogView.findViewById<RadioGroup>(R.id.radioGroup1)
        activity.edt_date_child=dialogView.findViewById<EditText>(R.id.edt_date_child)
        activity.edt_child_name=dialogView.findViewById<EditText>(R.id.edt_child_name)
        val dateSetListener = ChildDateSetListener(this)
        // AddChildSubmitListener treats this exact text as no birthdate entered, so the two
        // strings must match.
        activity.edt_date_child.setText("DD/MM/YYYY")
        activity.edt_date_child.setOnClickListener(DatePickerClickListener(this, dateSetListener))
        activity.add_child_pro=dialogView.findViewById<ImageView>(R.id.add_child)
        activity.add_child_pro.setOnClickListener(CropImageClickListener(this))
        val add_child=dialogView.findViewById<Button>(R.id.btn_add_child)
        add_child.setOnClickListener(AddChildSubmitListener(this, dialogView, alertDialog))
        val btn_cancel=dialogView.findViewById<Button>(R.id.btn_cancel)
        btn_cancel.setOnClickListener(CancelDialogListener(alertDialog))
        alertDialog.show()
    }
}
