/*
 * Listeners register through addListener and are kept in order, with no removal and no duplicate
 * check. Each broadcast calls exactly one of networkAvailable or networkUnavailable on every
 * listener.
 */
package com.calvalio.momsphere

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/**
 * On every connectivity broadcast, tells each listener whether the active network is connected.
 */
class NetworkStateReceiver : BroadcastReceiver() {
    private val listeners = ArrayList<NetworkStateReceiverListener>()

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as disconnected.
        val connected = manager.activeNetworkInfo?.isConnected == true
        for (listener in listeners) {
            if (connected) listener.networkAvailable() else listener.networkUnavailable()
        }
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }
}
