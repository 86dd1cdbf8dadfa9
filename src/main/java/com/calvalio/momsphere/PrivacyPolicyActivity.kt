/*
 * Shows the privacy text from the cmspages node of the Firebase Realtime Database on a screen with
 * a back-arrow toolbar. onCreate sets the layout first, then sets up the toolbar, and then
 * attaches a persistent listener on cmspages. Each later change to the privacy entry replaces the
 * displayed text for as long as the listener stays attached.
 */
package com.calvalio.momsphere

import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

/**
 * To display app's privacy policy
 */
class PrivacyPolicyActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    val database: FirebaseDatabase = Firebase.database
    /**
     * Points at the whole cmspages node; each snapshot's privacy child is picked out when it
     * arrives.
     */
    val myRef: DatabaseReference = database.getReference("cmspages")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Turns on the up arrow, whose icon is then replaced with ic_back_blue and whose click
        // goes back.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        title = getString(R.string.privacy_policy)
        auth = Firebase.auth
        myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    // Renders the privacy entry as HTML. The text changes only when cmspages
                    // exists, so a missing node leaves the view as the layout set it.
                    findViewById<TextView>(R.id.txt_data).text = Html.fromHtml(
                            dataSnapshot.child("privacy").getValue(String::class.java)
                    )
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Log.e("Error", "Failed to read user", databaseError.toException())
            }
        })
    }


}
