// Stand-in for BigImageViewer's BigImageView: loads the image through BigImageViewer's loader and
// shows it in a SubsamplingScaleImageView made by its ImageViewFactory.
package com.github.piasy.biv.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.ImageLoader;

import java.io.File;

public class BigImageView extends FrameLayout {
    private ImageViewFactory viewFactory = new ImageViewFactory();
    private ImageLoader.Callback userCallback;
    private SubsamplingScaleImageView ssiv;

    public BigImageView(Context context) {
        super(context);
    }

    public BigImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageViewFactory(ImageViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public void setImageLoaderCallback(ImageLoader.Callback callback) {
        this.userCallback = callback;
    }

    public SubsamplingScaleImageView getSSIV() {
        return ssiv;
    }

    public void showImage(Uri uri) {
        BigImageViewer.imageLoader().loadImage(hashCode(), uri, new ImageLoader.Callback() {
            @Override
            public void onCacheHit(int imageType, File image) {
                if (userCallback != null) userCallback.onCacheHit(imageType, image);
            }

            @Override
            public void onCacheMiss(int imageType, File image) {
                if (userCallback != null) userCallback.onCacheMiss(imageType, image);
            }

            @Override
            public void onStart() {
                if (userCallback != null) userCallback.onStart();
            }

            @Override
            public void onProgress(int progress) {
                if (userCallback != null) userCallback.onProgress(progress);
            }

            @Override
            public void onFinish() {
                if (userCallback != null) userCallback.onFinish();
            }

            @Override
            public void onSuccess(File image) {
                if (ssiv == null) {
                    ssiv = viewFactory.createMainView(getContext());
                    addView(ssiv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                ssiv.setImage(ImageSource.uri(Uri.fromFile(image)));
                if (userCallback != null) userCallback.onSuccess(image);
            }

            @Override
            public void onFail(Exception error) {
                if (userCallback != null) userCallback.onFail(error);
            }
        });
    }
}
