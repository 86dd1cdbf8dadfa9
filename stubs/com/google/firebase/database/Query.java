// Stand-in for Firebase Realtime Database's Query: a location of the in-memory tree, optionally ordered and filtered.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Repo repo;
    final String[] path;
    private final String orderChild;
    private final boolean hasEqual;
    private final Object equalValue;

    Query(Repo repo, String[] path, String orderChild, boolean hasEqual, Object equalValue) {
        this.repo = repo;
        this.path = path;
        this.orderChild = orderChild;
        this.hasEqual = hasEqual;
        this.equalValue = equalValue;
    }

    /**
     * A second orderBy call just replaces the first here; the SDK throws IllegalArgumentException
     * when orderBy calls are combined on one query.
     */
    public Query orderByChild(String child) {
        return new Query(repo, path, child, hasEqual, equalValue);
    }

    public Query orderByKey() {
        return new Query(repo, path, null, hasEqual, equalValue);
    }

    /**
     * Calling equalTo twice keeps the last value here, where the SDK rejects a query whose
     * starting point is already set.
     */
    public Query equalTo(String value) {
        return new Query(repo, path, orderChild, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        repo.unlisten(path, listener);
    }

    String getKeyOf() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** The data this query shows of the node at its path (a copy): children filtered and in query order. */
    Object view(Object node) {
        if (orderChild == null && !hasEqual) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked") Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if (!hasEqual || compare(sortValue(entry), Repo.normalize(equalValue)) == 0) entries.add(entry);
        }
        if (orderChild != null) {
            entries.sort(Comparator.<Map.Entry<String, Object>, Object>comparing(this::sortValue, Query::compare)
                    .thenComparing(Map.Entry::getKey, Repo.KEY_ORDER));
        }
        if (entries.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out;
    }

    private Object sortValue(Map.Entry<String, Object> entry) {
        if (orderChild == null) return entry.getKey();
        Object v = entry.getValue();
        for (String s : Repo.split(orderChild)) v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        return v;
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects. */
    private static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
