package de.elvaza;

import android.graphics.Bitmap;

import thirdparty.common.util.collections.map.LruMap;

/**
 * References made to the bitmap must be checked to be unused
 *
 */
public class BitmapLruCache extends LruMap<String, Bitmap> {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Bitmap remove(Object key) {
        final Bitmap value = get(key);
        if (value != null && value instanceof Bitmap) {
            ((Bitmap)value).recycle();
        }
        return super.remove(key);
    }

}
