package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.domain.Section

/**
 * One section page of the home pager. Its list of stories comes with the home screen.
 */
class BaseSectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    companion object {
        private const val SECTION_KEY = "section_key"

        fun getInstance(section: Section): Fragment =
            BaseSectionFragment().apply {
                arguments = Bundle().apply { putSerializable(SECTION_KEY, section) }
            }
    }
}
