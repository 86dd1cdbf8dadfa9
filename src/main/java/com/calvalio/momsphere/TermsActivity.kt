/*
 * Shows the terms and conditions as formatted text taken from the realtime database. onCreate sets
 * up the toolbar with a back arrow. It then attaches a value listener to the "cmspages" node, and
 * the "terms" child of each snapshot that listener receives is parsed as HTML into the txt_data
 * view.
 */
package com.calvalio.momsphere

import android.os.Bundle
import android.text.Html
import android.util.Log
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

class TermsActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    val database: FirebaseDatabase = Firebase.database
    val myRef: DatabaseReference = database.getReference("cmspages")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        // The toolbar arrow takes the same path as the system back key.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        setTitle(getString(R.string.tnc))

        auth = Firebase.auth

        // The listener fires once with the current data and again after every later change
        // anywhere under "cmspages", so the text refreshes while the screen stays open.
        myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // When the node is absent, nothing is written and the view keeps its layout text.
                if(dataSnapshot.exists()){
                    findViewById<TextView>(R.id.txt_data).setText(Html.fromHtml(dataSnapshot.child("terms").getValue(String::class.java)))
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
    }
}
