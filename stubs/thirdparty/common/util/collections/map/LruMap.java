/*
 * Stand-in for a small collections library that can't be had here: a map of at most maxSize
 * entries that drops the least recently used one through remove(key).
 */
package thirdparty.common.util.collections.map;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class LruMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxSize;

    public LruMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    public V put(K key, V value) {
        V old = super.put(key, value);
        while (size() > maxSize) {
            Iterator<K> eldest = keySet().iterator();
            remove(eldest.next());
        }
        return old;
    }
}
