package com.elnoro.phoenix.ema.storyactions

import android.app.Activity
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.AppStart
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ViewIds
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailActivity
import com.elnoro.phoenix.ema.view.storydetail.StoryDetailFragment
import com.kansascity.trueblue.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stub.backend.Backend

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw720dp")
class StoryActionsTest {

    private val backend = Backend()

    @Before
    fun startBackend() {
        backend.start()
    }

    @After
    fun tearDown() {
        backend.stop()
        PhoenixApplication.sections = emptyMap()
        stopKoin()
    }

    private fun news(id: String, section: String): News =
        KoinContextHandler.get().get<NewsService>().findNewsByStoryId(id, section).subscribeOn(Schedulers.io()).blockingFirst()

    /** The story page as the section front opens it (StoryDetailActivity.launchForResult). */
    private fun openStory(id: String, section: String): StoryDetailActivity {
        val news = news(id, section)
        StoryDetailActivity.newsWithAdsList = listOf(news)
        val intent = Intent(RuntimeEnvironment.getApplication(), StoryDetailActivity::class.java)
            .putExtra("current_story_key", news).putExtra("section_title_key", section).putExtra("news_index_key", 0)
        return Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup().get().also { AppStart.settle() }
    }

    private fun StoryDetailActivity.pager() =
        supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().single()

    private fun StoryDetailActivity.page(): StoryDetailFragment = pager().storyPagerAdapter!!.getRegisteredFragment(0)!!

    @Test
    fun probe() {
        val activity = openStory("1001", "Top Stories")
        println("fragments " + activity.supportFragmentManager.fragments)
        println("texts " + AppStart.visibleTexts(activity.window.decorView))
        println("page " + activity.page().storyTitle)
    }
}
