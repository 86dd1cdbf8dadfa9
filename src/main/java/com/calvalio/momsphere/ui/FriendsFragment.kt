package com.calvalio.momsphere.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calvalio.momsphere.R
import com.calvalio.momsphere.SearchFreindsActivity
import com.calvalio.momsphere.SearchRequestedActivity
import com.calvalio.momsphere.SearchScreenActivity
import com.calvalio.momsphere.ui.home.HomeFragment

/**
 * Dashboard tab four: my friends, the requests I received and the suggested moms, in tabs as
 * HomeFragment hosts Feed and Articles. The search button opens the search screen of the tab in
 * view.
 */
class FriendsFragment : Fragment() {
    lateinit var viewPager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_friends, container, false)
        viewPager = root.findViewById(R.id.view_pager)
        val adapter = HomeFragment.ViewPagerAdapter(childFragmentManager)
        adapter.addFrag(MyFriendsFragment(), getString(R.string.my_friends))
        adapter.addFrag(RequestsFragment(), getString(R.string.requests))
        adapter.addFrag(SuggestionsFragment(), getString(R.string.suggestions))
        viewPager.adapter = adapter
        root.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)

        // One search screen per tab, in the order of the tabs.
        val searchScreens = listOf(SearchFreindsActivity::class.java, SearchRequestedActivity::class.java, SearchScreenActivity::class.java)
        root.findViewById<View>(R.id.img_search).setOnClickListener {
            startActivity(Intent(requireContext(), searchScreens[viewPager.currentItem]))
        }
        return root
    }
}
