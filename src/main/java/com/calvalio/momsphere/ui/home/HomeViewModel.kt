/*
 * Holds one fixed text string in a private MutableLiveData and exposes it only as read-only
 * LiveData.
 */
package com.calvalio.momsphere.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {
    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }

    val text: LiveData<String> = _text
}
