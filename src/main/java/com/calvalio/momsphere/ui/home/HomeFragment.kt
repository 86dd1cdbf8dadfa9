/*
 * Hosts the home screen: a ViewPager with Feed and Articles pages under a DachshundTabLayout whose
 * tabs are narrowed to their titles, plus a toolbar notification icon with a count badge.
 * onCreateView attaches a listener on the signed-in user's record that copies notification_count
 * into count and calls invalidateOptionsMenu. onCreateOptionsMenu then draws the icon again from
 * count by rendering a layout to a bitmap. Tapping the icon opens NotificationActivity, and
 * onDestroyView releases the listener.
 */
package com.calvalio.momsphere.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.calvalio.momsphere.DachshundTabLayout
import com.calvalio.momsphere.LiveListener
import com.calvalio.momsphere.NotificationActivity
import com.calvalio.momsphere.R
import com.calvalio.momsphere.ui.ArticlesFragment
import com.calvalio.momsphere.ui.FeedFragment

class HomeFragment : Fragment() {
    val database:FirebaseDatabase = Firebase.database;
    lateinit var viewPager: ViewPager

    private lateinit var auth: FirebaseAuth
    val myRef:DatabaseReference = database.getReference("user-iOS")
    // The notification count's listener, removed in onDestroyView
    private val countLive = LiveListener()

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This call is needed for onCreateOptionsMenu and onOptionsItemSelected to be called for
        // this fragment.
        setHasOptionsMenu(true)
    }

    private lateinit var tabLayout: DachshundTabLayout;

    @SuppressLint("ResourceType")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        viewPager = root.findViewById(R.id.view_pager) as ViewPager
        // The adapter is set before setupWithViewPager, which creates the tabs from its page
        // titles. That way the tab views already exist when wrapTabIndicatorToTitle sets their
        // margins.
        setupViewPager(viewPager)

        tabLayout = root.findViewById(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        wrapTabIndicatorToTitle(tabLayout, 80, 80)
        // The first page is selected explicitly, and the !! throws if the adapter produced no
        // tabs.
        tabLayout.getTabAt(0)!!.select()

        auth = Firebase.auth

        // Needs a signed-in user. The listener stays registered, so every change to the user's
        // record reruns it.
        // onDestroyView removes it.
        countLive.attach(myRef.child(auth.currentUser!!.uid.toString()), object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {
                    // Only a String value updates count; a missing child leaves the last count and
                    // the menu as they were.
                    if(dataSnapshot.child("notification_count").getValue(String::class.java)!=null){
                        var notificationCount = dataSnapshot.child("notification_count").getValue(String::class.java)

                        // count is read only in onCreateOptionsMenu, so the menu is created
                        // again to redraw the icon.
                        count = notificationCount!!
                        activity?.invalidateOptionsMenu()
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.e(
                    "Error",
                    "Failed to read user",
                    error.toException()
                )
            }
        })

        return root;
    }

    override fun onDestroyView() {
        countLive.release()
        super.onDestroyView()
    }

    private fun setupViewPager(viewPager: ViewPager) {
        val adapter = ViewPagerAdapter(childFragmentManager)
        adapter.addFrag(FeedFragment(), getString(R.string.feed))
        adapter.addFrag(ArticlesFragment(), getString(R.string.articles))
        viewPager.adapter = adapter
    }
    /**
     * The adapter keeps two parallel lists. addFrag appends to both, so getItem(i) and
     * getPageTitle(i) describe the same page. The manager must be non-null, or the !! throws.
     */
    class ViewPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        private val mFragmentTitleList: MutableList<String> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFrag(
            fragment: Fragment,
            title: String
        ) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitleList[position]
        }
    }


    /**
     * Shrinks each tab to its title by setting its minimum width to 0 and removing its side
     * padding, then sets margins by position. The first tab gets externalMargin at its start and
     * internalMargin at its end, the last tab gets the reverse, and middle tabs get internalMargin
     * on both sides. With one tab, only the first-tab case applies. The call here passes 80 and
     * 80, so every tab gets 80 px on each side. Nothing happens if the strip is not a ViewGroup.
     */
    fun wrapTabIndicatorToTitle(
        tabLayout: TabLayout,
        externalMargin: Int,
        internalMargin: Int
    ) {
        val tabStrip = tabLayout.getChildAt(0)
        if (tabStrip is ViewGroup) {
            val childCount = tabStrip.childCount
            for (i in 0 until childCount) {
                val tabView = tabStrip.getChildAt(i)
                tabView.minimumWidth = 0
                tabView.setPadding(0, tabView.paddingTop, 0, tabView.paddingBottom)
                val layoutParams = tabView.layoutParams
                if (layoutParams is ViewGroup.MarginLayoutParams) {
                    if (i == 0) {
                        // left
                        settingMargin(layoutParams, externalMargin, internalMargin)
                    } else if (i == childCount-1) {
                        // right
                        settingMargin(layoutParams, internalMargin, externalMargin)
                    } else {
                        // internal
                        settingMargin(layoutParams, internalMargin, internalMargin)
                    }
                }
            }
            tabLayout.requestLayout()
        }
    }

    /**
     * On API 17 and up, start and end are set so right-to-left layouts mirror the margins; older
     * versions use left and right.
     */
    private fun settingMargin(
        layoutParams: ViewGroup.MarginLayoutParams,
        start: Int,
        end: Int
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.marginStart = start
            layoutParams.marginEnd = end
        } else {
            layoutParams.leftMargin = start
            layoutParams.rightMargin = end
        }
    }

    /**
     * This is the badge value as read from the database. buildCounterDrawable only compares it
     * with 0 to decide whether to hide the badge panel.
     */
    var count: String = "0"

    /**
     * The notification icon is rebuilt from count each time the menu is created, and
     * invalidateOptionsMenu forces that after each count change.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.dash_board, menu)
        menu.findItem(R.id.action_settings).icon = buildCounterDrawable(count, R.drawable.ic_notification)

        super.onCreateOptionsMenu(menu, inflater)
    }


    /**
     * Turns the counter layout into a Drawable. The view is measured with UNSPECIFIED specs so it
     * takes its natural size, laid out at that size, then drawn to a bitmap through the drawing
     * cache. A count of 0 hides counterValuePanel before measuring, so the icon then shows without
     * a badge.
     */
    private fun buildCounterDrawable(count: String, backgroundImageId: Int): Drawable {
        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.counter_menuitem_layout, null)
        view.setBackgroundResource(backgroundImageId)
        if (count == "0") {
            val counterTextPanel: View = view.findViewById<View>(R.id.counterValuePanel)
            counterTextPanel.visibility = View.GONE
        }
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.setDrawingCacheEnabled(true)
        view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        val bitmap: Bitmap = Bitmap.createBitmap(view.drawingCache)
        view.setDrawingCacheEnabled(false)
        return BitmapDrawable(resources, bitmap)
    }

    /**
     * The notification icon opens NotificationActivity, and every item still goes on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        if (id == R.id.action_settings) {
            startActivity(Intent(this@HomeFragment.context, NotificationActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

}
