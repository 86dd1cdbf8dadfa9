/*
 * Gates the app behind acceptance of the terms. When the screen is created, a signed-in user whose
 * "tnc" preference is already true is sent straight to DashBoardActivity. Anyone else must tick
 * the checkbox and press continue, which stores the flag and moves on to LoginActivity. The two
 * text links open the privacy and terms pages in whichever app handles ACTION_VIEW for web
 * addresses.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

class TncActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    val database: FirebaseDatabase = Firebase.database
    val myRef: DatabaseReference = database.getReference("user-iOS")
    private var tncAccepted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tnc)

        auth = Firebase.auth

        // The "tnc" flag is read only for a signed-in user. Without a user, tncAccepted stays false.
        if (auth.currentUser != null) {
            // The file name "myloginapp" and key "tnc" must match the ones the continue button
            // writes, or a stored acceptance is never seen here.
            val sh: SharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
            tncAccepted = sh.getBoolean("tnc", false)
        }

        // onCreate does not return after this start, so the link and button handlers below are
        // still set up and this activity remains under the dashboard.
        if (auth.currentUser != null && tncAccepted) {
            startActivity(Intent(this, DashBoardActivity::class.java))
        }

        findViewById<TextView>(R.id.txt_privacy).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://legal-pages.example/privacy.php"))
            startActivity(intent)
        }

        findViewById<TextView>(R.id.txt_terms).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse("https://legal-pages.example/terms.php"))
            startActivity(intent)
        }

        findViewById<MaterialButton>(R.id.btn_continue).setOnClickListener {
            val isChecked = findViewById<CheckBox>(R.id.checkbox).isChecked

            if(isChecked){
                val sh: SharedPreferences = getSharedPreferences("myloginapp", Context.MODE_PRIVATE)
                val editor = sh.edit()
                editor.putBoolean("tnc", true)
                // apply updates the in-memory value at once and writes to disk in the background.
                editor.apply()
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                // Finishing removes this screen, so pressing back from login does not return to
                // it.
                finish()
            }else{
                Toast.makeText(this, "Please check accept to continue.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
