/*
 * A single process-wide LRU cache of contact photos keyed by phone number, with its capacity and
 * entry sizes both counted in bytes.
 */
package com.galnenia.phonecallerfullscreen.CommonPlaceOld.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Contact photos by phone number, kept in memory up to a quarter of the app's heap.
 */
public enum ContactPhotoCache {
    INSTANCE;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 4)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counts bytes to match the byte limit; with a 256 MB heap the limit is 64 MB, and the
            // least recently used photos are evicted beyond it.
            return value.getByteCount();
        }
    };

    public Bitmap get(String number) {
        return cache.get(number);
    }

    public void put(String number, Bitmap photo) {
        // LruCache rejects null keys and values, so a null result from ContactImageLoader must not
        // be stored.
        cache.put(number, photo);
    }
}
