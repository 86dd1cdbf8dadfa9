/*
 * On every text change it starts a new one-time read of the activity's myRefUsername, and a new
 * UsernameCheckListener handles each result. The other two callbacks change nothing:
 * afterTextChanged only computes a trimmed length and returns, and beforeTextChanged is empty.
 */
package com.calvalio.momsphere

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher

class UsernameTextWatcher(val activity: EditProfileActivity) : TextWatcher {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        activity.myRefUsername.addListenerForSingleValueEvent(UsernameCheckListener(this))
    }


    override fun afterTextChanged(s: Editable) {

        if (!TextUtils.isEmpty(s.toString())) {

            val text = s.toString()

            if (text.trim { it <= ' ' }.length == 1) {
                return
            }

        }

        // Trimmed length is computed but not used
        s.toString().trim { it <= ' ' }.length
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

}
