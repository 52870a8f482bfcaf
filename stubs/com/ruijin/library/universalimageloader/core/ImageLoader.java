/** Stand-in for the ruijin library's repackaged ImageLoader: hands on to nostra13's UIL. */
package com.ruijin.library.universalimageloader.core;

import android.widget.ImageView;

/**
 * Loads images into ImageViews through com.nostra13.universalimageloader.core.ImageLoader.
 * Until the application has initialised nostra13's loader, displayImage and clearMemoryCache
 * do nothing (the view keeps what it shows).
 */
public class ImageLoader {

    private static volatile ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Loads the image at uri into the view. */
    public void displayImage(String uri, ImageView imageView) {
        if (loader.isInited()) {
            loader.displayImage(uri, imageView);
        }
    }

    /** Empties the in-memory image cache. */
    public void clearMemoryCache() {
        if (loader.isInited()) {
            loader.clearMemoryCache();
        }
    }
}
