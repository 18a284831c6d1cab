/* Stand-in for the Firebase realtime database client: a small in-process database, one tree per process.
 * Writes apply at once; listener callbacks are posted to the Android main looper (idle it to deliver them).
 * Each listener gets the current result when added and again after every write that changes its result. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private final List<Registration> registrations = new ArrayList<>();
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    void write(List<String> path, Object value) {
        synchronized (lock) {
            Object newRoot = Values.replace(root, path, 0, value);
            if (Objects.equals(newRoot, root)) {
                return;
            }
            root = newRoot;
            List<Runnable> childEvents = new ArrayList<>();
            List<Runnable> valueEvents = new ArrayList<>();
            for (Registration r : registrations) {
                r.update(root, r.childListener != null ? childEvents : valueEvents);
            }
            childEvents.addAll(valueEvents);
            post(childEvents);
        }
    }

    void register(Registration r) {
        synchronized (lock) {
            List<Runnable> events = new ArrayList<>();
            r.update(root, events);
            registrations.add(r);
            post(events);
        }
    }

    void unregister(List<String> path, Object listener) {
        synchronized (lock) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.query.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void post(List<Runnable> events) {
        if (events.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Runnable event : events) {
                event.run();
            }
        });
    }

    /** One listener on one query, with the result it was last sent. */
    static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        private boolean started;
        private Object lastValue;
        private LinkedHashMap<String, Object> lastChildren = new LinkedHashMap<>();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Adds the events needed to bring the listener from its last result to the result in root. */
        void update(Object root, List<Runnable> out) {
            Object node = Values.childAt(root, query.path);
            DatabaseReference ref = query.getRef();
            if (valueListener != null) {
                Object value = query.result(node);
                if (started && Objects.equals(value, lastValue)) {
                    return;
                }
                started = true;
                lastValue = value;
                DataSnapshot snapshot = new DataSnapshot(ref, value);
                out.add(() -> {
                    if (active) {
                        valueListener.onDataChange(snapshot);
                    }
                });
                return;
            }
            LinkedHashMap<String, Object> now = query.children(node);
            List<String> shown = new ArrayList<>();
            for (Map.Entry<String, Object> e : lastChildren.entrySet()) {
                if (now.containsKey(e.getKey())) {
                    shown.add(e.getKey());
                } else {
                    DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    out.add(() -> {
                        if (active) {
                            childListener.onChildRemoved(snapshot);
                        }
                    });
                }
            }
            int index = 0;
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                String key = e.getKey();
                String prev = previous;
                DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue());
                if (!lastChildren.containsKey(key)) {
                    shown.add(index, key);
                    out.add(() -> {
                        if (active) {
                            childListener.onChildAdded(snapshot, prev);
                        }
                    });
                } else {
                    if (!Objects.equals(lastChildren.get(key), e.getValue())) {
                        out.add(() -> {
                            if (active) {
                                childListener.onChildChanged(snapshot, prev);
                            }
                        });
                    }
                    if (!shown.get(index).equals(key)) {
                        shown.remove(key);
                        shown.add(index, key);
                        out.add(() -> {
                            if (active) {
                                childListener.onChildMoved(snapshot, prev);
                            }
                        });
                    }
                }
                previous = key;
                index++;
            }
            started = true;
            lastChildren = now;
        }
    }
}
