/*
 * Shows a start screen and uses network broadcasts to decide whether to move on. onCreate creates
 * a NetworkStateReceiver with this activity as its listener and registers it for connectivity
 * broadcasts. onPause unregisters it, and onResume registers it again behind the registered flag.
 * Each listener callback schedules a task to run 2000 ms later: one opens IntroActivity and
 * finishes, the other only finishes.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class MainActivity : Activity(), NetworkStateReceiver.NetworkStateReceiverListener {
    private var networkStateReceiver: NetworkStateReceiver? = null
    // onCreate registers the receiver before the first onResume; registering it twice would
    // deliver each broadcast twice
    private var registered = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        startNetworkBroadcastReceiver(this)

    }

    override fun onPause() {
        unregisterNetworkBroadcastReceiver(this)
        super.onPause()
    }

    override fun onResume() {
        registerNetworkBroadcastReceiver(this)
        super.onResume()
    }

    /**
     * Runs on the Timer's thread and starts one more thread, which opens IntroActivity and then
     * closes this activity.
     */
    inner class splash : TimerTask() {
        override fun run() {
            Thread {
                val intent = Intent(
                    this@MainActivity,
                    IntroActivity::class.java
                )
                startActivity(intent)
                finish()
            }.start()
        }
    }

    /**
     * Closes this activity without opening another screen.
     */
    inner class splash_off : TimerTask() {
        override fun run() {
            finish()
        }
    }

    fun startNetworkBroadcastReceiver(currentContext: Context) {
        networkStateReceiver = NetworkStateReceiver()
        // The cast throws unless the context implements the listener interface; this activity
        // passes itself.
        networkStateReceiver!!.addListener(currentContext as NetworkStateReceiver.NetworkStateReceiverListener)
        registerNetworkBroadcastReceiver(currentContext)
    }

    fun registerNetworkBroadcastReceiver(currentContext: Context) {
        if (registered) return
        registered = true
        currentContext.registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    fun unregisterNetworkBroadcastReceiver(currentContext: Context) {
        // Clearing the flag lets the next onResume register the receiver again.
        currentContext.unregisterReceiver(networkStateReceiver)
        registered = false
    }

    override fun networkAvailable() {
        // Each call creates its own Timer, so every availability report schedules a separate task
        // 2000 ms later.
        Timer().schedule(splash(), 2000)
        Log.i(TAG, "networkAvailable()")
    }

    override fun networkUnavailable() {
        Timer().schedule(splash_off(), 2000)
        Log.i(TAG, "networkUnavailable()")
    }

    companion object {
        private const val TAG = "Connection"
    }
}
