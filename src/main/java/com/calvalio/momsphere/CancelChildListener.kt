package com.calvalio.momsphere

import android.app.Dialog
import android.view.View

/**
 * Closes the child edit dialog without saving.
 **/
internal class CancelChildListener(private var dialog: Dialog) : View.OnClickListener  {


    /**
     * Only dismisses the dialog. Nothing typed in it is saved.
     */
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}

internal typealias CancelChildClickListener = CancelChildListener
