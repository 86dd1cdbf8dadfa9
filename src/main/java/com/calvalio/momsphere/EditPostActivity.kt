/*
 * Lets the signed-in user edit the text of one post. onCreate fills the header from the user's
 * record in "user-iOS", read through liveUser. It also prefills the form with a one-time read of
 * the post in "user-post-iOS", keyed by the "post_id" extra. Pressing the post button writes the
 * new text and a timestamp back, then opens DashBoardActivity and closes this screen. onDestroy
 * releases liveUser before the superclass call.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class EditPostActivity : AppCompatActivity() {

    private lateinit var auth: FirebaseAuth
    val database = Firebase.database
    /**
     * User records, one child per auth uid.
     */
    val myRef = database.getReference("user-iOS")
    /**
     * Posts, one child per post id; the same child is read to prefill the form and written on
     * save.
     */
    val myRefPost = database.getReference("user-post-iOS")
    var post_id: String? = null
    // The header's listener on the signed-in user, removed in onDestroy.
    private val liveUser = LiveListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_edit_post)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        title = getString(R.string.edit_post)
        auth = Firebase.auth
        post_id = intent.getStringExtra("post_id")
        // currentUser!! throws when nobody is signed in, so the screen needs a signed-in user
        // before it opens.
        liveUser.attach(myRef.child(auth.currentUser!!.uid), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing username reads as null, and toString() shows it as the text "null".
                findViewById<TextView>(R.id.txt_name).setText(
                    dataSnapshot.child("username").getValue(String::class.java).toString()
                )
                val profileImage = dataSnapshot.child("profile_pic").getValue(String::class.java)
                // With no profile_pic, or an empty one, the layout's own image stays; otherwise
                // the picture is loaded at 142 by 142 pixels.
                if (profileImage != null && profileImage.toString().isNotEmpty()) {
                    Picasso.get().load(profileImage.toString()).resize(142, 142)
                        .placeholder(R.drawable.avatar)
                        .into(findViewById<CircleImageView>(R.id.profile_image))
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
        // As with the profile read, a missing "post_id" extra makes this listen on the key "null".
        // Read once: a later change to the post (a like, a comment, this screen's own save) leaves the form as it is.
        myRefPost.child(post_id.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot!!.exists()){
                    // post_image must be present: the !! call throws when it is missing, before
                    // any view is filled. A missing post_desc leaves the box empty.
                    Log.i("post_image", dataSnapshot.child("post_image").getValue(String::class.java)!!)
                    findViewById<EditText>(R.id.edt_post).setText(dataSnapshot.child("post_desc").getValue(String::class.java))
                    // The log call above has already thrown on a null post_image, so this hides
                    // the view only when the value is "".
                    if (dataSnapshot.child("post_image").getValue(String::class.java).toString().isEmpty()){
                        findViewById<ImageView>(R.id.post_image).visibility = View.GONE
                    }else{
                        findViewById<ImageView>(R.id.post_image).visibility = View.VISIBLE
                        // Both branches make the same Glide call, so post_type does not change how
                        // the image loads.
                        if (dataSnapshot.child("post_type").getValue(String::class.java)=="image"){
                            Glide.with(this@EditPostActivity).load(dataSnapshot.child("post_image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(findViewById<ImageView>(R.id.post_image))
                        }else
                        {
                            Glide.with(this@EditPostActivity).load(dataSnapshot.child("post_image").getValue(String::class.java)).placeholder(R.drawable.ic_post_bg).into(findViewById<ImageView>(R.id.post_image))
                        }
                    }
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
        findViewById<MaterialButton>(R.id.btn_post).setOnClickListener {
            // updateChildren changes only these two keys and leaves the post's other children as
            // they are.
            val postValues: MutableMap<String, Any> = java.util.LinkedHashMap()
            postValues.put("post_desc",findViewById<EditText>(R.id.edt_post).text.toString())
            // Milliseconds since the epoch, taken from the device clock.
            postValues.put("updated_at",System.currentTimeMillis())
            // No completion listener is attached: the toast and the move to the dashboard happen
            // right after the call. A missing "post_id" writes under the key "null".
            myRefPost.child(post_id.toString()).updateChildren(postValues);
            Toast.makeText(this, "Post updated", Toast.LENGTH_SHORT).show()
            val intent = Intent(this,DashBoardActivity::class.java)
            startActivity(intent)
            // Closing this screen stops back navigation from the dashboard from returning to the
            // edit form.
            finish()
        }
    }

    override fun onDestroy() {
        liveUser.release()
        super.onDestroy()
    }
}
