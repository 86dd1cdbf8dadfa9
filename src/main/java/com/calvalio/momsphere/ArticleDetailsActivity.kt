/*
 * Shows one article from the "articles" node of the Realtime Database, keyed by the "post_id"
 * intent extra, under a toolbar whose back arrow acts like the back button. A listener attached in
 * onCreate fills the title, description and image views each time the article's data arrives or
 * changes.
 */
package com.calvalio.momsphere

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso

class ArticleDetailsActivity : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    val myRef = database.getReference("articles")
    var post_id: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_article_details)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        title = getString(R.string.articles)
        auth = Firebase.auth
        post_id = intent.getStringExtra("post_id")
        // A missing "post_id" extra becomes the key "null" here. The listener stays attached after
        // the first read, so each later change to the article refills the views.
        myRef.child(post_id.toString()).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // When the article does not exist, the views keep their layout contents.
                if (dataSnapshot.exists()){
                    findViewById<TextView>(R.id.txt_title).text = dataSnapshot.child("title").getValue(String::class.java)
                    findViewById<TextView>(R.id.txt_des).text = dataSnapshot.child("desc").getValue(String::class.java)
                    // Only an image stored as exactly "" hides the view. A missing image reads as
                    // null, so it takes the else branch and is passed to Picasso as null.
                    if (dataSnapshot.child("image").getValue(String::class.java)==""){
                        findViewById<ImageView>(R.id.img_post).visibility = View.GONE
                    }else{
                        findViewById<ImageView>(R.id.img_post).visibility = View.VISIBLE
                        Picasso.get().load(dataSnapshot.child("image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(findViewById<ImageView>(R.id.img_post))
                    }
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
    }
}
