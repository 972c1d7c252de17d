package com.elnoro.phoenix.ema.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.customview.ZoomableViewPager
import com.elnoro.phoenix.ema.view.fragment.PhotoFragment
import com.kansascity.trueblue.R

/**
 * The full-screen gallery: one PhotoFragment page per lead item of the "leadItem" extra.
 */
class PhotoViewerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_viewer)
        title = intent.getStringExtra("newsTitle")
        @Suppress("UNCHECKED_CAST")
        val leadItems = (intent.getSerializableExtra("leadItem") as List<LeadItem?>?).orEmpty().filterNotNull()
        findViewById<ZoomableViewPager>(R.id.photoViewPager).adapter =
            object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = leadItems.size

                override fun getItem(position: Int) = PhotoFragment.getInstance(leadItems[position], position + 1, leadItems.size)
            }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_change, R.anim.no_change)
    }
}
