package de.elvaza;

import android.graphics.Bitmap;

import thirdparty.common.util.collections.map.LruMap;

/**
 * References made to the bitmap must be checked to be unused
 *
 */
public class BitmapLruCache extends LruMap {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public Object remove(Object key) {
        final Object value = get(key);
        if (value != null && value instanceof Bitmap) {
            ((Bitmap)value).recycle();
        }
        return super.remove(key);
    }

}
