/*
 * Updates a map's values without changing its keys by putting the transform's result back for each
 * entry while it walks the entry set.
 */
package com.vk.market.orders.checkout;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.functions.Function2;

/**
 * Helper that rewrites a map's values in place, keeping every key.
 */
public final class MapUtils {
    /**
     * The map must be mutable; the transform receives each key and its current value.
     */
    public static final <K, V> void transformValues(Map<K, V> map, Function2<? super K, ? super V, ? extends V> transform) {
        // Example: {a=1, b=2} with (k, v) -> v * 10 becomes {a=10, b=20}.
        transformEntries(map, transform);
    }

    // Replaces every value with the result of the transform applied to its entry.
    private static final <K, V> void transformEntries(Map<K, V> map, Function2<? super K, ? super V, ? extends V> transform) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            K key = entry.getKey();
            // The key already exists, so put only replaces its value and the key set stays the
            // same size during iteration.
            map.put(key, transform.invoke(key, entry.getValue()));
        }
    }
}
