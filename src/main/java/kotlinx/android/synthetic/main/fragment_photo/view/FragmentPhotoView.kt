/*
 * Lookups for the photo layout's views as extension properties on View. Each one runs
 * View.findViewById, which searches the receiver and its descendants, on every read.
 */
package kotlinx.android.synthetic.main.fragment_photo.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.piasy.biv.view.BigImageView
import com.kansascity.trueblue.R

// What the Kotlin Android Extensions plugin would generate for layout/fragment_photo (View receiver).

val View.captionsTextView get() = findViewById<TextView>(R.id.captionsTextView)

val View.toggleCaptionsTextView get() = findViewById<TextView>(R.id.toggleCaptionsTextView)

val View.toggleContainer get() = findViewById<View>(R.id.toggleContainer)

val View.photosCounter get() = findViewById<TextView>(R.id.photosCounter)

/**
 * Only a BigImageView declared under this id in the layout passes the cast.
 */
val View.imageViewer get() = findViewById<BigImageView>(R.id.imageViewer)

/**
 * Yields null when the receiver's hierarchy has no view with this id.
 */
val View.gallery_placeholder get() = findViewById<ImageView>(R.id.gallery_placeholder)
