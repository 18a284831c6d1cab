/* Stand-in for the Firebase realtime database query: a location plus an optional child ordering and range filter,
 * evaluated against the in-process tree of the stand-in database. Without orderByChild children are in key order
 * (and a range filters on the key). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderBy;
    private final boolean hasStart;
    private final Object start;
    private final boolean hasEnd;
    private final Object end;

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy,
          boolean hasStart, Object start, boolean hasEnd, Object end) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
        this.orderBy = orderBy;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, Values.splitPath(childPath), hasStart, start, hasEnd, end);
    }

    public Query startAt(boolean value) {
        return withStart(value);
    }

    public Query endAt(boolean value) {
        return withEnd(value);
    }

    public Query equalTo(boolean value) {
        return withStart(value).withEnd(value);
    }

    private Query withStart(Object value) {
        return new Query(database, path, orderBy, true, value, hasEnd, end);
    }

    private Query withEnd(Object value) {
        return new Query(database, path, orderBy, hasStart, start, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new FirebaseDatabase.Registration(this, listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new FirebaseDatabase.Registration(this, null, listener));
        return listener;
    }

    /** Removes the listener from every query at this location. */
    public void removeEventListener(ValueEventListener listener) {
        database.unregister(path, listener);
    }

    /** Removes the listener from every query at this location. */
    public void removeEventListener(ChildEventListener listener) {
        database.unregister(path, listener);
    }

    // ---- evaluation against a stored node ----

    private boolean isPlain() {
        return orderBy == null && !hasStart && !hasEnd;
    }

    /** The children in query order, filtered by the range. */
    LinkedHashMap<String, Object> children(Object node) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return out;
        }
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            if (inRange(entry)) {
                entries.add(entry);
            }
        }
        if (orderBy != null) {
            entries.sort((a, b) -> {
                int c = Values.compareValues(Values.childAt(a.getValue(), orderBy), Values.childAt(b.getValue(), orderBy));
                return c != 0 ? c : Values.compareKeys(a.getKey(), b.getKey());
            });
        }
        for (Map.Entry<String, Object> e : entries) {
            out.put(e.getKey(), e.getValue());
        }
        return out;
    }

    private boolean inRange(Map.Entry<String, Object> e) {
        if (orderBy == null) {
            return (!hasStart || Values.compareKeys(e.getKey(), String.valueOf(start)) >= 0)
                    && (!hasEnd || Values.compareKeys(e.getKey(), String.valueOf(end)) <= 0);
        }
        Object v = Values.childAt(e.getValue(), orderBy);
        return (!hasStart || Values.compareValues(v, start) >= 0) && (!hasEnd || Values.compareValues(v, end) <= 0);
    }

    /** The value a value listener sees: the node itself, or for an ordered/filtered query its children in order. */
    Object result(Object node) {
        if (isPlain() || !(node instanceof Map)) {
            return node;
        }
        LinkedHashMap<String, Object> kids = children(node);
        return kids.isEmpty() ? null : kids;
    }
}
