/*
 * Supplies one section fragment per Section to a ViewPager2 and maps a section name back to its
 * page index.
 */
package com.elnoro.phoenix.ema.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment

class SectionsPagerAdapter(
    fragmentActivity: FragmentActivity,
    private var sectionsList: List<Section>
) : FragmentStateAdapter(fragmentActivity) {

    val unavailablePosition: Int = -1

    override fun getItemCount(): Int {
        return sectionsList.size
    }

    override fun createFragment(position: Int): Fragment {
        // A position outside the list throws instead of creating an empty page.
        val section = sectionsList.getOrNull(position)
            ?: throw IllegalStateException("Section shouldn't be null")
        return BaseSectionFragment.getInstance(section)
    }

    /**
     * Matching ignores case and treats a null name as an empty string. The first match wins, so
     * "Sports" in [news, sports] gives 1, and a name with no match gives -1.
     */
    fun getPositionAtSectionName(sectionName: String): Int {
        for (i in sectionsList.indices) {
            val section: Section = sectionsList[i]
            val name = if (section.name != null) section.name else ""
            if (sectionName.equals(name, ignoreCase = true)) {
                return i
            }
        }
        return unavailablePosition
    }
}
