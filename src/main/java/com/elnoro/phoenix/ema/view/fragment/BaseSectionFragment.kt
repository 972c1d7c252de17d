package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.adapter.RecyclerTouchListener
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.SectionItemsAdapter
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * One section page of the home pager: the section's stories under its header, with in-feed ads.
 */
class BaseSectionFragment : Fragment(), RecyclerTouchListener.ClickListener {

    private val viewModel: RegularSectionViewModel by viewModel()

    val section: Section by lazy { requireArguments().getSerializable(SECTION_KEY) as Section }

    private val adapter = SectionItemsAdapter(emptyList()) { position -> viewModel.adViewAt(position, requireContext()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            it.adapter = adapter
            it.addOnItemTouchListener(RecyclerTouchListener(inflater.context, it, this))
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.rows.observe(viewLifecycleOwner, Observer {
            adapter.items = it
            adapter.notifyDataSetChanged()
        })
        viewModel.error.observe(viewLifecycleOwner, Observer { (activity as? HomeActivity)?.showError(it, section.name.orEmpty()) })
        if (viewModel.rows.value == null) viewModel.loadSection(section)
    }

    fun reload() = viewModel.reload()

    /** Scrolls to the row the story screen returned (its news_index_key). */
    fun scrollToRow(index: Int) {
        (view as? RecyclerView)?.scrollToPosition(index)
    }

    override fun onClick(view: View, position: Int) {
        when (val item = adapter.items.getOrNull(position)) {
            // The whole list goes along, so news_index_key is a row index of this page.
            is News -> StoryDetailActivity.launchForResult(requireActivity(), adapter.items, item, section.name.orEmpty(), position)
            is MoreSectionItem -> (activity as? HomeActivity)?.moveToSection(item.title)
        }
    }

    override fun onLongClick(view: View, position: Int) {}

    companion object {
        private const val SECTION_KEY = "section_key"

        fun getInstance(section: Section): Fragment =
            BaseSectionFragment().apply {
                arguments = Bundle().apply { putSerializable(SECTION_KEY, section) }
            }
    }
}
