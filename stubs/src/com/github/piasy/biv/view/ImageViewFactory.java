// Stand-in for BigImageViewer's ImageViewFactory: creates the view that shows a still image.
package com.github.piasy.biv.view;

import android.content.Context;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ImageViewFactory {
    protected SubsamplingScaleImageView createMainView(Context context) {
        return new SubsamplingScaleImageView(context);
    }
}
