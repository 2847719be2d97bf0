package com.pax.poscomm.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Replaces the POS communication library's collection helpers.
 */
public class ArrayUtil {
    /**
     * Every key of map whose value equals value, in the map's order.
     */
    public static <K, V> List<K> getKeyListFromValue(Map<K, V> map, V value) {
        List<K> keys = new ArrayList<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (Objects.equals(entry.getValue(), value)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    public static <T> boolean listContainsSubList(List<T> list, List<T> subList) {
        return list.containsAll(subList);
    }
}
