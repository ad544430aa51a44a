// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), which can't
// be had here: a small working in-memory database, one tree per application (so per process, and
// fresh for each Robolectric test, whose listeners go with it). Writes replace nodes by
// copying the path (the tree is never changed in place), and the listeners whose node changed
// fire at once, on the writing thread.
package com.google.firebase.database;

import android.app.ActivityThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Object application = ActivityThread.currentApplication();
    private Object root;
    private final List<Query.Registration> registrations = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.application != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public void goOnline() {
    }

    public void goOffline() {
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                parts.add(s);
            }
        }
        return parts;
    }

    synchronized Object read(List<String> path) {
        return get(root, path);
    }

    void write(List<String> path, Object value) {
        Object oldRoot, newRoot;
        List<Query.Registration> regs;
        synchronized (this) {
            oldRoot = root;
            root = put(root, path, 0, value);
            newRoot = root;
            regs = new ArrayList<>(registrations);
        }
        for (Query.Registration r : regs) {
            r.changed(oldRoot, newRoot);
        }
    }

    synchronized void register(Query.Registration r) {
        registrations.add(r);
    }

    synchronized void unregister(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener) {
                registrations.remove(i).active = false;
            }
        }
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = new TreeMap<>(Values.KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, ?>) node);
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }
}
