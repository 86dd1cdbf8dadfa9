/*
 * Runs the app's main screen: a toolbar with a side drawer, a bottom bar that swaps fragments
 * inside R.id.container or opens the post-creation screen, and a banner ad. It reads and writes
 * the signed-in user's record under "user-iOS" in Firebase Realtime Database. onStart marks
 * OnlineStatus as "Online", the header listener fills the drawer's name, username, picture and
 * gateway, and a double back press stores a seconds timestamp as OnlineStatus before leaving. Each
 * of these paths dereferences auth.currentUser!!, so the activity needs a signed-in user, and auth
 * must be assigned in onCreate before onStart or onBackPressed run.
 */
package com.calvalio.momsphere

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.facebook.login.LoginManager
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.Picasso
import com.calvalio.momsphere.ui.ChatFragment
import com.calvalio.momsphere.ui.FriendsFragment
import com.calvalio.momsphere.ui.ProfileFragment
import com.calvalio.momsphere.ui.home.HomeFragment

/**
 * Also serves as the drawer's item listener, registered on nav_view in onCreate.
 */
class DashBoardActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in onCreate; onPostCreate, onConfigurationChanged and onOptionsItemSelected all use
     * it, so none of them may run before onCreate.
     */
    lateinit var toggle: ActionBarDrawerToggle
    /**
     * Filled by the header listener with the record's gateway string; a missing field becomes the
     * text "null" because toString() is called on a null String?.
     */
    var gateway: String? = null
    private lateinit var googleSignInClient: GoogleSignInClient

    //bottomnavigationview
    private val mOnNavigationItemSelectedListener =
        object : BottomNavigationView.OnNavigationItemSelectedListener {

            // Each tab builds a new fragment instance and replaces whatever is in R.id.container,
            // tagged with the fragment's simple class name. Returning true marks the tab as
            // selected.
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.navigation_one -> {
                        val homeFragment = HomeFragment()
                        supportFragmentManager.beginTransaction()
                                .replace(
                                        R.id.container,
                                        homeFragment,
                                        homeFragment.javaClass.simpleName
                                ).commit()
                        return true
                    }
                    R.id.navigation_two -> {
                        val chatFragment = ChatFragment()
                        supportFragmentManager.beginTransaction()
                                .replace(
                                        R.id.container,
                                        chatFragment,
                                        chatFragment.javaClass.simpleName
                                ).commit()
                        return true
                    }
                    R.id.navigation_three -> {
                        // This tab opens a separate activity and falls through to return false, so
                        // the bottom bar keeps the previously selected tab highlighted.
                        val intent = Intent(this@DashBoardActivity, CreatePostActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.navigation_four -> {
                        val friendsFragment = FriendsFragment()
                        supportFragmentManager.beginTransaction()
                                .replace(
                                        R.id.container,
                                        friendsFragment,
                                        friendsFragment.javaClass.simpleName
                                ).commit()
                        return true
                    }
                    R.id.navigation_five -> {
                        val profileFragment = ProfileFragment()
                        supportFragmentManager.beginTransaction()
                                .replace(
                                        R.id.container,
                                        profileFragment,
                                        profileFragment.javaClass.simpleName
                                ).commit()
                        return true
                    }
                }
                return false
            }
        }


    lateinit var mAdView: AdView
    private lateinit var auth: FirebaseAuth

    override fun onBackPressed() {

        // back starts at 0, so the first press always shows the toast. Example: a press at 10,000
        // ms stores back, and a second press at 11,500 ms gives 12,000 > 11,500, so the app exits.
        if (back + 2000 > System.currentTimeMillis()) {

            // Milliseconds divided by 1000 give whole seconds, e.g. 1,700,000,000,123 becomes
            // 1,700,000,000, stored as a string.
            val currentTime = System.currentTimeMillis() / 1000

            // A one-time read whose snapshot is not used; its callback just starts the write and
            // the exit. If the read is cancelled, onCancelled does nothing and the app stays open.
            myRef.child(auth.currentUser!!.uid.toString()).addListenerForSingleValueEvent(object : ValueEventListener {

                override fun onDataChange(dataSnapshot: DataSnapshot) {

                    val result = HashMap<String, Any>()
                    result["OnlineStatus"] = currentTime.toString()

                    // updateChildren merges only OnlineStatus into the record, leaving the other
                    // fields unchanged; the returned Task is what the kill listener waits on.
                    val lastSeen = myRef.child(auth.currentUser!!.uid.toString()).updateChildren(result)

                    val startMain = Intent(Intent.ACTION_MAIN)
                    startMain.addCategory(Intent.CATEGORY_HOME)
                    startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(startMain)

                    this@DashBoardActivity.finish()

                    // Ends the whole process, not just this activity, once the database has the
                    // last-seen time.
                    lastSeen.addOnCompleteListener { android.os.Process.killProcess(android.os.Process.myPid()) }

                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })

        } else {
            Toast.makeText(baseContext, "Press once again to exit.", Toast.LENGTH_SHORT).show()
        }

        // Updated on every press, including the one that exits, so the 2000 ms window always
        // counts from the most recent press.
        back = System.currentTimeMillis()
    }
    var back:Long=0

    val database = Firebase.database
    /**
     * All reads and writes in this activity go to child nodes of this reference, keyed by the
     * Firebase uid.
     */
    val myRef = database.getReference("user-iOS")
    // The header's listener, removed in onDestroy
    private val headerLive = LiveListener()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keyboard overlays the layout instead of resizing or panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        setContentView(R.layout.activity_dash_board)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)


        //admob
        MobileAds.initialize(this) {}

        mAdView = findViewById(R.id.adView)
        val adRequest: AdRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // The listener is attached after loadAd, and every callback is empty, so load results have
        // no effect on the screen.
        mAdView.adListener = object : AdListener() {

            override fun onAdLoaded() {

            }

            override fun onAdFailedToLoad(adError: LoadAdError) {}

            override fun onAdOpened() {}

            override fun onAdClicked() {}

            override fun onAdLeftApplication() {}

            override fun onAdClosed() {}
        }

        auth = Firebase.auth

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)

        // Binds the drawer to the toolbar's navigation button; the two strings are the
        // accessibility descriptions for the open and closed states.
        toggle = ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )

        drawer.addDrawerListener(toggle)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val navView = findViewById<NavigationView>(R.id.nav_view)
        navView.setNavigationItemSelectedListener(this)
        // Clearing the tint shows the menu icons in their own colors rather than a single tint.
        navView.itemIconTintList = null

        //navigation header
        val headerView = navView.getHeaderView(0)
        val navName: TextView = headerView.findViewById(R.id.nav_one)
        val navUsername: TextView = headerView.findViewById(R.id.nav_six)
        val navProfile: ImageView = headerView.findViewById(R.id.img_profile)



        // The client is kept only so logout can also sign out of Google; the ID token and email
        // requests match the options used at sign-in.
        val gso = GoogleSignInOptions.DEFAULT_SIGN_IN
        googleSignInClient = GoogleSignIn.getClient(
                this,
                GoogleSignInOptions.Builder(gso).requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail().build()
        )

        //Bottomnavigationview
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)


            // This listener stays attached, so the header refreshes on every change to the user's
            // record. It needs a signed-in user, because currentUser!! throws otherwise.
            // onDestroy removes it.
            headerLive.attach(myRef.child(auth.currentUser!!.uid), object :
                ValueEventListener {


                // Runs on attach and again on each change to the record, so the header always
                // shows the latest values.
                override fun onDataChange(dataSnapshot: DataSnapshot) {


                   navName.text = (dataSnapshot.child("name").getValue(String::class.java)).toString()
                    navUsername.text =
                            (dataSnapshot.child("username").getValue(String::class.java)).toString()
                    gateway = (dataSnapshot.child("gateway").getValue(String::class.java)).toString()


                    // The picture loads only when profile_pic is present and not empty; otherwise
                    // the image view keeps its current content. Picasso scales it to 142×142
                    // pixels and shows the avatar drawable while loading.
                    if (dataSnapshot.child("profile_pic").getValue(String::class.java) != null) {
                        if (!dataSnapshot.child("profile_pic").getValue(String::class.java)!!.isEmpty()) {

                            Picasso.get().load(
                                    dataSnapshot.child("profile_pic").getValue(String::class.java).toString()
                            ).resize(142, 142).placeholder(R.drawable.avatar).into(navProfile)
                        }
                    }
                }

            override fun onCancelled(error: DatabaseError) {
                Log.e("Error", "Failed to read user", error.toException())
            }
        })


        // Only on first creation; after recreation the fragment manager restores the previous
        // fragment, and replacing it here would reset the selected screen to home.
        if (savedInstanceState == null) {
            val homeFragment = HomeFragment()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, homeFragment, homeFragment.javaClass.simpleName)
                    .commit()
        }

        // This finds the same view as bottomNavigationView above; clearing its tint keeps the
        // original icon colors.
        val bottomNavigationview = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationview.itemIconTintList = null




        try {
            // Shows, for example, "v 1.2" when versionName is 1.2. Looking up the app's own
            // package should succeed, and the exception is only printed.
            val pInfo = this.packageManager.getPackageInfo(packageName, 0)
            val version = pInfo.versionName
            val tv_version = findViewById<TextView>(R.id.txt_version)
            tv_version.text = "v $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }


    override fun onDestroy() {
        // Detaches the header listener before the activity is torn down, so the callback no longer
        // writes into this activity's views.
        headerLive.release()
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Called after state restore so the toolbar icon matches whether the drawer is open or
        // closed.
        toggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        toggle.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes clicks on the toolbar's navigation button to open or close the
        // drawer; other items go to the default handling.
        if (toggle.onOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }



    /**
     * Every branch, including unknown ids, ends by closing the drawer and returning true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_rate -> {
                // The market: scheme targets an installed store app; if no app handles it,
                // ActivityNotFoundException triggers the web-page fallback below.
                val uri = Uri.parse("market://details?id=$packageName")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)

                // NO_HISTORY keeps the store page out of the back stack, and NEW_DOCUMENT with
                // MULTIPLE_TASK opens it in its own task.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                        or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                )
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                    val playStoreUrl = "http://play.google.com/store/apps/details?id=$packageName"
                    startActivity(
                            Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(playStoreUrl)
                            )
                    )
                }

            }
            R.id.nav_contact -> {
                startActivity(Intent(this, ContactUsActivity::class.java))
            }

            R.id.nav_terms -> {
                startActivity(Intent(this, TermsActivity::class.java))
            }
            R.id.nav_privacy -> {
                startActivity(Intent(this, PrivacyPolicyActivity::class.java))
            }
            R.id.nav_invite -> {

                val appPackageName = packageName // getPackageName() from Context or Activity object
                // Plain-text share sent through a chooser, carrying a subject and a message with
                // both store links.
                val myIntent = Intent(Intent.ACTION_SEND)
                myIntent.type = "text/plain"
                val shareSub = "Mom Sphere"
                myIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub)
                myIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Download Mom Sphere : Android + Iphone \n\nHey,\n\nMom Sphere.\n\nhttps://play.google.com/store/apps/details?id=$appPackageName" + "\n\n Mom Sphere iOS: https://apps.apple.com/us/app/mom-sphere/idYOUR_APP_STORE_ID"
                )
                startActivity(Intent.createChooser(myIntent, "choose one"))
            }

            R.id.nav_faq -> {
                startActivity(Intent(this, FaqActivity::class.java))
            }
            R.id.nav_block -> {
                startActivity(Intent(this, ManageBlockActivity::class.java))
            }


            R.id.nav_logout -> {

                val builder = AlertDialog.Builder(this)
                val inflater = layoutInflater
                val dialogView = inflater.inflate(R.layout.logout_dialog, null)
                builder.setView(dialogView)
                val alertDialog = builder.create()

                // The dialog's confirm button has the id btn_add_child in logout_dialog.
                val logout = dialogView.findViewById<Button>(R.id.btn_add_child)

                logout.setOnClickListener {
                    alertDialog.dismiss()

                    //firebase logout
                    FirebaseAuth.getInstance().signOut()
                    // The Google sign-out completion callback is empty, so the login screen opens
                    // without waiting for it to finish.
                    googleSignInClient.signOut().addOnCompleteListener(this) { }
                    LoginManager.getInstance().logOut()

                    val preferences: SharedPreferences =
                            this.getSharedPreferences("myloginapp", MODE_PRIVATE)
                    val editor = preferences.edit()
                    editor.putBoolean("loggedin", false)
                    // An editor applies clear() before its puts no matter the call order, so after
                    // apply the file holds only loggedin = false.
                    editor.clear()
                    editor.apply()

                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    // Finishing the dashboard means pressing back on the login screen cannot
                    // return to it.
                    finish()

                }

                val cancel = dialogView.findViewById<Button>(R.id.btn_cancel)
                cancel.setOnClickListener {
                    alertDialog.dismiss()
                }
                alertDialog.show()
            }

        }

        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }



    /**
     * Runs every time the activity becomes visible, after onCreate on first launch, so auth is
     * already set. The read result is unused, and its callback only writes "Online".
     */
    override fun onStart() {
        super.onStart()

        myRef.child(auth.currentUser!!.uid).addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                val result = HashMap<String, Any>()
                result["OnlineStatus"] = "Online"

                myRef.child(auth.currentUser!!.uid).updateChildren(result)
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
    }
}
