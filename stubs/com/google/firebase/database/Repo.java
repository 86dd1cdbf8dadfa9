// Part of the Firebase Realtime Database stand-in: the shared tree, its writes and the delivery of value events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

final class Repo {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.equals(y) ? a.compareTo(b) : Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };
    private static final Object NONE = new Object();
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private long lastPushTime;
    private final int[] lastRandom = new int[12];
    private final Random random = new Random();

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;
        Object last = NONE;
        /** The data when the listener was added: its first event carries it, as the SDK's cached view does. */
        Object first = NONE;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }

    static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11 || (key.length() > 1 && (key.charAt(0) == '0' || key.startsWith("-0")))) return null;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    synchronized void clear() {
        root = new TreeMap<>(KEY_ORDER);
        registrations.clear();
    }

    // ---- reads

    synchronized Object get(String[] path) {
        Object node = root;
        for (String s : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return copy(node);
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put((String) e.getKey(), copy(e.getValue()));
        return out;
    }

    // ---- writes

    void set(String[] path, Object value) {
        synchronized (this) {
            write(path, normalize(value));
        }
        schedule();
    }

    void update(String[] path, Map<String, Object> values) {
        synchronized (this) {
            // Overlapping paths in one update are written in key order here, one over the other;
            // the SDK throws a DatabaseException when one update path is an ancestor of another.
            for (Map.Entry<String, Object> e : values.entrySet()) {
                String[] sub = split(e.getKey());
                String[] full = Arrays.copyOf(path, path.length + sub.length);
                System.arraycopy(sub, 0, full, path.length, sub.length);
                write(full, normalize(e.getValue()));
            }
        }
        schedule();
    }

    @SuppressWarnings("unchecked")
    private void write(String[] path, Object node) {
        if (path.length == 0) {
            // Setting the root to a string, number or boolean empties the whole tree here, while
            // the SDK stores that value at the root.
            root = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<>(KEY_ORDER);
            return;
        }
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        TreeMap<String, Object> cur = root;
        for (int i = 0; i < path.length - 1; i++) {
            chain.add(cur);
            Object next = cur.get(path[i]);
            if (!(next instanceof TreeMap)) {
                if (node == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                cur.put(path[i], next);
            }
            cur = (TreeMap<String, Object>) next;
        }
        if (node != null) {
            cur.put(path[path.length - 1], node);
            return;
        }
        cur.remove(path[path.length - 1]);
        // the database keeps no empty nodes
        for (int i = chain.size() - 1; i >= 0 && cur.isEmpty(); i--) {
            chain.get(i).remove(path[i]);
            cur = chain.get(i);
        }
    }

    /** Turns a written value into what the database stores: strings, longs, doubles, booleans and maps. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        // Enums are stored by toString() here, whereas the SDK stores an enum by its name, so an
        // enum that overrides toString is written differently.
        if (value instanceof CharSequence || value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(out, String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof Collection || value instanceof Object[]) {
            int i = 0;
            for (Object o : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) put(out, String.valueOf(i++), o);
        } else {
            // an object is stored by its public getters and fields
            try {
                for (Method m : value.getClass().getMethods()) {
                    String n = m.getName();
                    if (m.getParameterCount() != 0 || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
                    String prop = n.startsWith("get") && n.length() > 3 ? n.substring(3) : n.startsWith("is") && n.length() > 2 ? n.substring(2) : null;
                    if (prop == null) continue;
                    char[] c = prop.toCharArray();
                    for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
                    put(out, new String(c), m.invoke(value));
                }
                for (Field f : value.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers())) put(out, f.getName(), f.get(value));
                }
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Failed to serialize " + value.getClass().getName() + ": " + e);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(TreeMap<String, Object> map, String key, Object value) {
        Object v = normalize(value);
        if (v != null) map.put(key, v);
    }

    /** A push key: 8 characters of time then 12 random ones, so that keys sort by creation time. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean same = now <= lastPushTime;
        if (same) now = lastPushTime; else lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!same) {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    // ---- value events

    void listen(Query query, ValueEventListener listener, boolean single) {
        synchronized (this) {
            Registration r = new Registration(query, listener, single);
            r.first = query.view(get(query.path));
            registrations.add(r);
        }
        schedule();
    }

    synchronized void unlisten(String[] path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && Arrays.equals(r.query.path, path));
    }

    private void schedule() {
        new Handler(Looper.getMainLooper()).post(this::dispatch);
    }

    /** Calls each listener whose data has changed since it was last called (new ones get the current data). */
    private void dispatch() {
        List<Registration> regs;
        synchronized (this) {
            regs = new ArrayList<>(registrations);
        }
        for (Registration r : regs) {
            Object now;
            synchronized (this) {
                if (!registrations.contains(r)) continue;
                now = r.first != NONE ? r.first : r.query.view(get(r.query.path));
                r.first = NONE;
                if (r.last != NONE && Objects.equals(now, r.last)) continue;
                r.last = now;
                if (r.single) registrations.remove(r);
            }
            // Only onDataChange is ever called here; the SDK also calls onCancelled, for example
            // when the database rules deny the read.
            r.listener.onDataChange(new DataSnapshot(r.query.getKeyOf(), now));
        }
    }
}
