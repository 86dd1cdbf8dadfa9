package com.calvalio.momsphere

import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.facebook.internal.FacebookInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration
import java.util.Locale

/** Shared set-up of the tests: an empty database, a signed-in user, and reads back from the database stand-in. */
object TestSupport {
    private var providers = false

    fun reset() {
        FirebaseDatabase.reset()
        FirebaseAuth.getInstance().signOut()
        // Robolectric starts no manifest provider; a device starts these two with the app.
        if (!providers) {
            Robolectric.setupContentProvider(PicassoProvider::class.java)
            Robolectric.setupContentProvider(FacebookInitProvider::class.java)
            providers = true
        }
    }

    /** Signs in through the Auth stand-in as the Google account [token] and returns its uid. */
    fun signIn(token: String): String {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null))
        idle()
        return FirebaseAuth.getInstance().currentUser!!.uid
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The value stored at [path], as the database stand-in holds it. */
    fun read(path: String): Any? {
        var value: Any? = null
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    /** Shows [fragment] in a plain activity with the app's theme, as a dashboard tab would. */
    fun host(fragment: Fragment): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return host
    }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        idle()
    }

    /** Lays [list] out 300 px tall, then scrolls to its other end, so that row holders are rebound to other rows; returns the positions shown. */
    fun scrollAcross(list: RecyclerView): List<Int> {
        fun shown(): List<Int> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 300)
            idle()
            return (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) }
        }
        list.scrollToPosition(if (0 in shown()) list.adapter!!.itemCount - 1 else 0)
        return shown()
    }

    /** Scrolls [list] in its own window step by step until the row that showed its first item shows another one; gives that row. */
    fun reusedFirstRow(list: RecyclerView, dx: Int, dy: Int): View {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val row = list.getChildAt(0)
        repeat(200) {
            if (row.parent === list && list.getChildAdapterPosition(row) > 0) return row
            list.scrollBy(dx, dy)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        throw AssertionError("no row of the list was reused")
    }
}

/** The device's geocoder for the tests (Robolectric's answers nothing): a few cities, found by name and by their coordinates. */
@Implements(Geocoder::class)
class CityGeocoder {
    private val cities = listOf(city("Paris", "France", 48.8566, 2.3522), city("Lyon", "France", 45.764, 4.8357),
        city("Pune", "India", 18.52, 73.85), city("York", "UK", 53.96, -1.08))

    private fun city(name: String, country: String, lat: Double, lng: Double) =
        Address(Locale.US).apply { locality = name; countryName = country; latitude = lat; longitude = lng }

    @Implementation fun getFromLocationName(name: String, max: Int, listener: Geocoder.GeocodeListener) =
        listener.onGeocode(cities.filter { it.locality == name })

    @Implementation fun getFromLocation(lat: Double, lng: Double, max: Int): List<Address> =
        cities.filter { it.latitude == lat && it.longitude == lng }
}
