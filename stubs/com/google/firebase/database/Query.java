// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database, which can't be had
// here): a node of the in-memory database, optionally filtered by orderByChild(..).equalTo(..).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final Object equalTo;
    private final boolean filtered;

    Query(FirebaseDatabase db, List<String> path, String orderBy, Object equalTo, boolean filtered) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.filtered = filtered;
    }

    /**
     * Firebase sorts children by this child's value; here the key is only kept for equalTo, and
     * children stay in key order.
     */
    public Query orderByChild(String key) {
        return new Query(db, path, key, null, false);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Registration r = new Registration(listener);
        db.register(r);
        // Firebase delivers this first callback later, on the main thread; here it comes before
        // the method returns.
        listener.onDataChange(snapshot(db.read(path)));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(snapshot(db.read(path)));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Registration r = new Registration(listener);
        db.register(r);
        r.diffChildren(null, filter(db.read(path)));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes this listener from every query it was added to, whereas Firebase removes it only
        // from the query it is called on.
        db.unregister(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(listener);
    }

    private DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    private DataSnapshot snapshot(Object node) {
        return new DataSnapshot(ref(), filter(node));
    }

    private Object filter(Object node) {
        if (!filtered) {
            return node;
        }
        if (!(node instanceof Map)) {
            return null;
        }
        TreeMap<String, Object> out = new TreeMap<>(Values.KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object v = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get(orderBy) : null;
            if (Objects.equals(v, equalTo)) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** One listener on this query; told of each write that changes what the query sees. */
    class Registration {
        final Object listener;
        volatile boolean active = true;

        Registration(Object listener) {
            this.listener = listener;
        }

        void changed(Object oldRoot, Object newRoot) {
            Object before = filter(FirebaseDatabase.get(oldRoot, path));
            Object after = filter(FirebaseDatabase.get(newRoot, path));
            if (!active || Objects.equals(before, after)) {
                return;
            }
            if (listener instanceof ValueEventListener) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref(), after));
            } else {
                diffChildren(before, after);
            }
        }

        void diffChildren(Object before, Object after) {
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new TreeMap<>();
            Map<String, Object> now = after instanceof Map ? (Map<String, Object>) after : new TreeMap<>();
            String previous = null;
            // onChildMoved is never called here, while Firebase calls it when a child's place in
            // the query's order changes.
            for (Map.Entry<String, Object> e : new ArrayList<>(now.entrySet())) {
                DataSnapshot s = new DataSnapshot(ref().child(e.getKey()), e.getValue());
                if (!old.containsKey(e.getKey())) {
                    l.onChildAdded(s, previous);
                } else if (!old.get(e.getKey()).equals(e.getValue())) {
                    l.onChildChanged(s, previous);
                }
                previous = e.getKey();
            }
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    l.onChildRemoved(new DataSnapshot(ref().child(e.getKey()), e.getValue()));
                }
            }
        }
    }
}
