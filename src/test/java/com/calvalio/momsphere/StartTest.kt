/*
 * Runs the app's start path: the splash screen under a chosen connectivity state, the intro's
 * get-started button and the terms checkbox. splash() sets the active network, builds MainActivity
 * and sends the connectivity broadcast. It then waits on the wall clock, up to six seconds, for
 * the splash to finish. When connected, the splash starts the intro exactly once, and start()
 * draws that intro into a PNG under target/screenshots and prints its path. When offline, the
 * splash finishes without starting anything, and the terms screen only toasts until its box is
 * ticked, after which it stores tnc and opens login.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.CheckBox
import android.widget.Toast
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/** The start path: splash, intro, terms. `start` is also the README's run command (it saves a screenshot). */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The application context, used for the connectivity service, the broadcast and the shared
     * preferences.
     */
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Resets the database and auth state before each test.
     */
    @Before fun setUp() = TestSupport.reset()

    /** Launches the splash with the network [connected], does the device's connectivity broadcast, waits out the splash. */
    private fun splash(connected: Boolean): MainActivity {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Wi-Fi with subtype 0 and marked available, with its detailed state and state both
        // CONNECTED or both DISCONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true,
            if (connected) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED))
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Sends the same broadcast a device gives when connectivity changes, so any receiver the
        // splash registered runs.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.idle()
        // Polls in 100 ms steps for at most 6000 ms of real time, and stops early once the splash
        // is finishing.
        val deadline = System.currentTimeMillis() + 6000
        while (!splash.isFinishing && System.currentTimeMillis() < deadline) Thread.sleep(100)
        // A further 200 ms pass even after the splash has finished, before its started activities
        // are read.
        Thread.sleep(200)
        return splash
    }

    /**
     * NATIVE graphics mode makes view.draw render real pixels, so the saved screenshot shows the
     * intro.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        val splash = splash(true)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(IntroActivity::class.java.name, next.component!!.className)
        // The connectivity broadcast starts the intro once
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        val intro = Robolectric.buildActivity(IntroActivity::class.java, next).setup().get()
        val view = intro.window.decorView
        // The bitmap takes the decor view's size after setup() has laid it out.
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        // The relative path resolves against the working directory and is made absolute, so the
        // printed path is complete.
        val file = File("target/screenshots/IntroActivity.png").absoluteFile
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("MomSphere started: MainActivity reached ${intro.javaClass.simpleName}; screenshot: $file")
    }

    @Test fun offlineSplashCloses() {
        val splash = splash(false)
        // Offline, the splash closes and no activity is started.
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test fun getStartedOpensTerms() {
        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<android.view.View>(R.id.btn_getStart).performClick()
        assertEquals(TncActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
    }

    @Test fun termsNeedTheBoxTicked() {
        val tnc = Robolectric.buildActivity(TncActivity::class.java).setup().get()
        tnc.findViewById<android.view.View>(R.id.btn_continue).performClick()
        // Continue without the ticked box only shows this toast and starts nothing.
        assertEquals("Please check accept to continue.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(tnc).nextStartedActivity)
        tnc.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        tnc.findViewById<android.view.View>(R.id.btn_continue).performClick()
        // Ticking the box and continuing stores tnc = true in "myloginapp" and opens login.
        assertTrue(app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getBoolean("tnc", false))
        assertEquals(LoginActivity::class.java.name, shadowOf(tnc).nextStartedActivity.component!!.className)
    }
}
