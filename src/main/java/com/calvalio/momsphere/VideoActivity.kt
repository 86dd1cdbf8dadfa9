/*
 * Plays the video of one post. The post id arrives as the "post_id" intent extra. onCreate wires a
 * MediaController to the VideoView, then gives livePost the post's node under "user-post-iOS"
 * together with a listener that loads the "post_image" path and starts playback. onDestroy
 * releases livePost before the activity is torn down.
 */
package com.calvalio.momsphere

import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

class VideoActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    var post_id: String? = null
    val database: FirebaseDatabase = Firebase.database
    val myRef: DatabaseReference = database.getReference("user-iOS")
    val myRefPost: DatabaseReference = database.getReference("user-post-iOS")
    // The post's listener, removed in onDestroy.
    private val livePost = LiveListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        auth = Firebase.auth

        // A missing extra leaves this null, and toString below then turns it into the literal
        // child key "null".
        post_id = intent.getStringExtra("post_id");
        val videoView = findViewById<VideoView>(R.id.videoView)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }

        // Anchoring the controller to the video view places its play, pause and seek controls over
        // the video.
        val mediaController = MediaController(this)
        mediaController.setAnchorView(videoView)

        videoView.setMediaController(mediaController)

        livePost.attach(myRefPost.child(post_id.toString()), object: ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if(dataSnapshot.exists()){
                    // A missing or empty path leaves the view untouched. Otherwise each change to
                    // the post sets the path again and restarts playback.
                    if (!dataSnapshot!!.child("post_image").getValue(String::class.java).isNullOrEmpty()) {
                        videoView.setVideoPath(dataSnapshot!!.child("post_image").getValue(String::class.java))
                        videoView.requestFocus()
                        videoView.start()
                    }
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })
    }

    override fun onDestroy() {
        livePost.release()
        super.onDestroy()
    }
}
