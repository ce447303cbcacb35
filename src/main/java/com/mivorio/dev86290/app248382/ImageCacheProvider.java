/*
 * A process-wide LRU bitmap cache shared by Volley's ImageLoaders, created on the first get() and
 * kept for the life of the process.
 */
package com.mivorio.dev86290.app248382;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * One bitmap cache for Volley's ImageLoaders: the most recently used images up to an eighth of
 * the heap.
 */
final class ImageCacheProvider implements ImageLoader.ImageCache {

    private static ImageCacheProvider instance = null;

    /**
     * The limit is in bytes because sizeOf counts bytes. A 64 MB heap gives an 8 MB cache, and
     * least recently used bitmaps are evicted beyond it.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    static synchronized ImageCacheProvider get() {
        if (instance == null) {
            instance = new ImageCacheProvider();
        }
        return instance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
