/*
 * Tests the login screen's two sign-in routes by handing it the results that Google's account
 * picker and Facebook's callback would give. It then idles the looper so Firebase sign-in and the
 * user lookup complete, and checks which activity starts. A new Google user is sent to the profile
 * form with name, email, picture and gateway extras. A user whose record already exists under
 * user-iOS goes to the dashboard and is marked logged in. googleAccount builds the picker's result
 * intent, and ProfileFormTest uses it too.
 */
package com.calvalio.momsphere

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Base64
import android.widget.Button
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J4: sign-in with Google or Facebook; a new user goes to the profile form, a returning one to the dashboard. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val app: Context = RuntimeEnvironment.getApplication()

    /**
     * Resets the database and signs out before each test, so the user lookup starts empty.
     */
    @Before fun setUp() = TestSupport.reset()

    @Test fun newGoogleUserOpensTheForm() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<Button>(R.id.btn_google).performClick()
        // Google's account picker is not here: hand back the account it would return.
        val picker = shadowOf(login).nextStartedActivityForResult
        // The result must go to the intent login started, or login would not match it to its
        // request.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, googleAccount("ann-sub", "Ann Lee", "ann@example.com"))
        TestSupport.idle()

        val form = shadowOf(login).nextStartedActivity
        assertEquals(SubmitDetailsActivity::class.java.name, form.component!!.className)
        assertEquals("Ann Lee", form.getStringExtra("name"))
        assertEquals("ann@example.com", form.getStringExtra("email"))
        // The picture comes from the token's picture claim, which googleAccount builds from sub.
        assertEquals("file:/photos/ann-sub.png", form.getStringExtra("profile_pic"))
        assertEquals("google", form.getStringExtra("gateway"))
        // Login finishes once it has handed the user to the form.
        assertTrue(login.isFinishing)
    }

    @Test fun returningFacebookUserReachesTheDashboard() {
        // Signing in once with "fb-token" gives the uid that token maps to, and signing out again
        // leaves the real sign-in to the login screen.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential("fb-token"))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseAuth.getInstance().signOut()
        // A stored record under this uid is what makes the user a returning one.
        TestSupport.write("user-iOS/$uid", mapOf("id" to uid, "username" to "bea"))

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Facebook's login screen is not here: hand its callback the result it would give.
        login.facebookCallback.onSuccess(LoginResult(AccessToken("fb-token", "app", "fb-user", null, null, null, null, null, null, null), setOf(), setOf()))
        TestSupport.idle()

        assertEquals(DashBoardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(app.getSharedPreferences("myloginapp", Context.MODE_PRIVATE).getBoolean("loggedin", false))
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    companion object {
        /** The result intent of Google's account picker for an account whose ID token names [sub], [name] and [email]. */
        fun googleAccount(sub: String, name: String, email: String): Intent {
            // The picture claim "file:/photos/<sub>.png" is what the form's profile_pic extra is
            // later checked against.
            val claims = JSONObject().put("sub", sub).put("name", name).put("email", email).put("picture", "file:/photos/$sub.png")
            // The ID token has three dot-separated parts: the claims JSON, encoded as URL-safe
            // Base64 without padding or line breaks, sits in the middle between the fixed parts
            // "h" and "s".
            val idToken = "h." + Base64.encodeToString(claims.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".s"
            // expirationTime is Long.MAX_VALUE / 2, about 4.6e18, which is far past any current
            // time in milliseconds.
            val account = GoogleSignInAccount.zaa(JSONObject().put("tokenId", idToken).put("email", email).put("displayName", name)
                .put("expirationTime", "${Long.MAX_VALUE / 2}").put("obfuscatedIdentifier", sub).put("grantedScopes", JSONArray()).toString())
            // The account travels under the "googleSignInAccount" extra of the result intent.
            return Intent().putExtra("googleSignInAccount", account)
        }
    }
}
