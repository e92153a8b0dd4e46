package de.elvaza;

import android.graphics.Bitmap;

import org.apache.commons.collections4.map.LRUMap;

/**
 * References made to the bitmap must be checked to be unused
 *
 */
public class BitmapLruCache extends LRUMap<String, Bitmap> {

    /**
     * maxSize counts entries, not bytes.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Every removal recycles the bitmap, so nothing may draw it after it leaves the cache.
     */
    @Override
    public Bitmap remove(Object key) {
        final Bitmap value = get(key);
        if (value != null && value instanceof Bitmap) {
            ((Bitmap)value).recycle();
        }
        return super.remove(key);
    }

    /**
     * A full cache drops its least recently used entry through remove, so that bitmap is recycled
     * too; false tells LRUMap the entry is gone already.
     */
    @Override
    protected boolean removeLRU(LinkEntry<String, Bitmap> entry) {
        remove(entry.getKey());
        return false;
    }

}
