/*
 * Both buttons end in signIn. The Google button opens Google's sign-in screen, whose result comes
 * back to onActivityResult under RC_SIGN_IN. The Facebook button goes through LoginManager, and
 * onActivityResult forwards its result to callbackManager and so to facebookCallback. signIn
 * authenticates with Firebase, reads the user's record once and picks the next screen, finishing
 * this activity either way. A failed step shows a toast and leaves the user on this screen.
 */
package com.calvalio.momsphere

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase

/**
 * Signs in with Google or Facebook and hands the token to Firebase Auth. A user whose profile is
 * stored under "user-iOS/<uid>" goes to the dashboard; a new user fills in the profile form first.
 */
class LoginActivity : AppCompatActivity() {
    val database = Firebase.database
    /**
     * Records under this root are keyed by the Firebase uid.
     */
    val myRef = database.getReference("user-iOS")
    private lateinit var auth: FirebaseAuth
    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * The same instance is registered with LoginManager and fed results in onActivityResult;
     * facebookCallback runs only when both are in place.
     */
    val callbackManager: CallbackManager = CallbackManager.Factory.create()

    // The Facebook login screen reports back here, through callbackManager.
    val facebookCallback = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            // The gateway label is passed on to the profile form when the user is new.
            signIn(FacebookAuthProvider.getCredential(result.accessToken.token), "facebook")
        }

        // Cancelling leaves the user on this screen without a message.
        override fun onCancel() {}

        override fun onError(error: FacebookException) {
            Toast.makeText(applicationContext, error.message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        auth = Firebase.auth
        // requestIdToken is what makes account.idToken available for GoogleAuthProvider below.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        findViewById<Button>(R.id.btn_google).setOnClickListener {
            startActivityForResult(googleSignInClient.signInIntent, RC_SIGN_IN)
        }
        LoginManager.getInstance().registerCallback(callbackManager, facebookCallback)
        findViewById<Button>(R.id.btn_facebook).setOnClickListener {
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email", "public_profile"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code are treated as Facebook's.
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled, and the
                // catch turns that into a toast.
                val account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException::class.java)!!
                signIn(GoogleAuthProvider.getCredential(account.idToken, null), "google")
            } catch (e: ApiException) {
                Toast.makeText(applicationContext, "Google sign in failed", Toast.LENGTH_SHORT).show()
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun signIn(credential: AuthCredential, gateway: String) {
        // Passing this scopes the callback to the activity, so it is dropped when the activity
        // stops.
        auth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (!task.isSuccessful) {
                Toast.makeText(applicationContext, "Authentication failed", Toast.LENGTH_SHORT).show()
                return@addOnCompleteListener
            }
            val user = auth.currentUser!!
            // This is a single read, so routing happens once and no listener stays attached.
            myRef.child(user.uid).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The profile form writes the username, so a user without one has not
                    // finished it yet.
                    if (dataSnapshot.hasChild("username")) {
                        // The loggedin flag is set only on the returning-user path.
                        val editor = getSharedPreferences("myloginapp", Context.MODE_PRIVATE).edit()
                        editor.putBoolean("loggedin", true)
                        editor.apply()
                        startActivity(Intent(this@LoginActivity, DashBoardActivity::class.java))
                    } else {
                        val intent = Intent(this@LoginActivity, SubmitDetailsActivity::class.java)
                        intent.putExtra("name", user.displayName)
                        intent.putExtra("email", user.email)
                        // photoUrl may be null, in which case the extra is null.
                        intent.putExtra("profile_pic", user.photoUrl?.toString())
                        intent.putExtra("gateway", gateway)
                        startActivity(intent)
                    }
                    // Runs after either route so Back does not return here; a cancelled read
                    // leaves this screen open.
                    finish()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.e("Error", "Failed to read user", databaseError.toException())
                }
            })
        }
    }

    companion object {
        /**
         * Request code for Google's sign-in screen, checked in onActivityResult.
         */
        private const val RC_SIGN_IN = 1
    }
}
