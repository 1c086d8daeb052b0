/*
 * A fragment pager adapter backed by a plain list. Pages appear in the order they were added, and
 * only the current page is resumed.
 */
package com.meltatec.school.utlis

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The pages of HomeActivity's ViewPager, in add order. */
class BottomAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    /**
     * The same lookup as getItem; a position out of range throws.
     */
    fun getFragment(position: Int): Fragment = fragments[position]

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
