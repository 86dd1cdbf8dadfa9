/*
 * Serves as the app's entry screen: when Firebase reports a current user, it routes onward using
 * two flags stored in shared preferences, and it also sets up three onboarding pages in a
 * ViewPager2. A page-change callback keeps the indicator and two captions in step with the visible
 * page. btn_getStart leads to TncActivity, and leaving the app by back takes two presses within
 * two seconds.
 */
package com.calvalio.momsphere

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Process
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import kotlinx.android.synthetic.main.activity_intro.*

class  IntroActivity : AppCompatActivity() {
    private lateinit var auth: FirebaseAuth
    // Time in milliseconds of the last back press; 0 means none yet.
    var back: Long = 0
    private var loggedIn = false
    private var tnc = false
    private val fragmentList = ArrayList<Fragment>()
    val database = Firebase.database
    val myRef = database.getReference("user-iOS")

    public override fun onBackPressed() {
        // Example: a press at 10000 ms stores 10000; a second press at 11500 ms satisfies 12000 >
        // 11500 and exits, while one at 12500 ms only shows the toast again.
        if (back + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
            // Sends the user to the launcher's home screen before the process is ended.
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(startMain)
            finish()
            Process.killProcess(Process.myPid()) // use to exit from the activity not recommend
        } else Toast.makeText(baseContext, "Press once again to exit.", Toast.LENGTH_SHORT).show()
        // Updated on every press, so a slow press opens a new two-second window.
        back = System.currentTimeMillis()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        auth = Firebase.auth
        // Preferences are read only when a user is signed in; otherwise the onboarding pages are
        // shown.
        if (auth.currentUser != null) {
            val sharedPreferences: SharedPreferences =
                getSharedPreferences("myloginapp", MODE_PRIVATE)
            // Missing keys in "myloginapp" default to false, which leads to TncActivity.
            loggedIn = sharedPreferences.getBoolean("loggedin", false)
            tnc = sharedPreferences.getBoolean("tnc", false)
            // Only the LoginActivity and TncActivity branches call finish(); in every branch
            // onCreate goes on to set up the slider.
            if (loggedIn) {
                val intent = Intent(this@IntroActivity, DashBoardActivity::class.java)
                startActivity(intent)
            } else {
                if(tnc){
                    val intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }else {
                    val intent = Intent(this, TncActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        }

        val adapter = IntroSliderAdapter(this)
        vpIntroSlider.adapter = adapter

        // This order fixes positions 0 to 2, which registerListeners maps to captions.
        fragmentList.addAll(listOf(OneFragment(), TwoFragment(), ThreeFragment()))
        adapter.setFragmentList(fragmentList)

        // Taken from the adapter so the indicator count follows the fragment list.
        indicatorLayout.setIndicatorCount(adapter.itemCount)
        indicatorLayout.selectCurrentPosition(0)
        registerListeners()

        btn_getStart.setOnClickListener {
            startActivity(Intent(this@IntroActivity, TncActivity::class.java))
            finish()
        }
    }

    private fun registerListeners() {
        vpIntroSlider.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                indicatorLayout.selectCurrentPosition(position)

                // Any position above 2 leaves both captions unchanged.
                if(position==0){
                    txt_content.setText(R.string.connect_amp_meet_moms)
                    txt_content1.setText(R.string.you_can_search_moms_near_you_or_within_same_city_or_anywhere_in_the_world_you_can_simply_filter_all_the_profiles)
                }else if(position==1){
                    txt_content.setText(R.string.share_motherhood_experience)
                    txt_content1.setText(R.string.just_leave)
                }else if (position==2){
                    txt_content.setText(R.string.create_n_share)
                    txt_content1.setText(R.string.you_can_simply)
                }
            }
        })
    }

}
