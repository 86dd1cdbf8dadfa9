// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return node != null;
    }

    public DataSnapshot child(String path) {
        Object n = node;
        String[] parts = Repo.split(path);
        for (String s : parts) n = n instanceof Map ? ((Map<?, ?>) n).get(s) : null;
        return new DataSnapshot(parts.length == 0 ? key : parts[parts.length - 1], n);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            // Order is the stored map's, not the SDK's priority-then-key order.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return out;
    }

    @androidx.annotation.Nullable
    public Object getValue() {
        return export(node);
    }

    /** Like the real one: String, Boolean, Long, Integer, Double (and their primitives) or the stored type itself. */
    @SuppressWarnings("unchecked")
    @androidx.annotation.Nullable
    public <T> T getValue(Class<T> valueType) {
        // Unlike the SDK, no class mapping: asking for a bean type throws DatabaseException unless
        // the stored value already is one.
        Object v = getValue();
        if (v == null) return null;
        Class<?> c = box(valueType);
        if (c.isInstance(v)) return (T) v;
        if (v instanceof Number && c != String.class && Number.class.isAssignableFrom(c)) {
            Number n = (Number) v;
            if (c == Long.class) return (T) (Long) n.longValue();
            if (c == Integer.class && n.doubleValue() >= Integer.MIN_VALUE && n.doubleValue() <= Integer.MAX_VALUE) return (T) (Integer) n.intValue();
            if (c == Double.class) return (T) (Double) n.doubleValue();
            if (c == Float.class) return (T) (Float) n.floatValue();
        }
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + c.getSimpleName());
    }

    private static Class<?> box(Class<?> c) {
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == boolean.class) return Boolean.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        return c;
    }

    /** Maps come out as HashMaps, and maps whose keys are mostly 0..n as Lists, as in the real database. */
    private static Object export(Object n) {
        if (!(n instanceof Map)) return n;
        Map<?, ?> map = (Map<?, ?>) n;
        int max = -1;
        boolean array = true;
        for (Object k : map.keySet()) {
            Integer i = Repo.asInt((String) k);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        // An empty map comes out here as an empty List; in the real database an empty node does
        // not exist and reads as null.
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(export(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), export(e.getValue()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
