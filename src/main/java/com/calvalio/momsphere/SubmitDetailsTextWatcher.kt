/*
 * Watches the user-name field: every text change starts its own one-time read on the activity's
 * myRefUsername, handled by a UsernameAvailabilityListener.
 */
package com.calvalio.momsphere

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

class SubmitDetailsTextWatcher(val activity: SubmitDetailsActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        activity.myRefUsername.addListenerForSingleValueEvent(UsernameAvailabilityListener(this))
    }


    override fun afterTextChanged(s: Editable) {
        if (!TextUtils.isEmpty(s.toString())) {
            // The trim drops leading and trailing spaces and control characters, so " a " counts
            // as length 1.
            if (s.toString().trim { it <= ' ' }.length == 1) {

                return
            }
        }
        val startHash = s.toString().trim { it <= ' ' }.length
    }

}

typealias UserNameWatcher = SubmitDetailsTextWatcher
