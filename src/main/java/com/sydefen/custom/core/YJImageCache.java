package com.sydefen.custom.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片的内存缓存，最多占用八分之一的可用内存。
 */
public class YJImageCache implements ImageLoader.ImageCache {
    private static YJImageCache sInstance = null;

    private LruCache<String, Bitmap> mCache;

    private YJImageCache() {
        // For example, a 64 MB heap limit gives an 8 MB cap.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Size in bytes is the bytes per row times the row count; a 100×100 ARGB_8888
                // bitmap counts 400 × 100 = 40000, the same unit as maxSize.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static YJImageCache getInstance() {
        if (sInstance == null) {
            sInstance = new YJImageCache();
        }
        return sInstance;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
