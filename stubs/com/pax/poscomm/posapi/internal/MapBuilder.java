package com.pax.poscomm.posapi.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replaces the POS communication library's map builder: collects entries in order and builds an
 * unmodifiable map of whatever key and value types the caller assigns it to.
 */
public class MapBuilder {
    public final Map<Object, Object> map = new LinkedHashMap<>();

    public static MapBuilder create() {
        return new MapBuilder();
    }

    public MapBuilder put(Object key, Object value) {
        map.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <K, V> Map<K, V> build() {
        return (Map<K, V>) Collections.unmodifiableMap(new LinkedHashMap<>(map));
    }
}
