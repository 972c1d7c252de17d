package kotlinx.android.synthetic.main.adhesion_ads_fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.kansascity.trueblue.R

// What the Kotlin Android Extensions plugin would generate for layout/adhesion_ads_fragment.

val Fragment.homeAdhesionAdsContainer get() = view?.findViewById<View>(R.id.homeAdhesionAdsContainer)
