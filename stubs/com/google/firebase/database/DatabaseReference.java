// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, which
// can't be had here): a path into the in-memory database of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    private static long pushCount;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, false);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, p);
    }

    /** A new child with a unique key that sorts after the keys pushed before it. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child(String.format("-P%013d%06d", System.currentTimeMillis(), pushCount++));
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        db.write(path, Values.toStore(value));
    }

    public void removeValue() {
        db.write(path, null);
    }

    public void keepSynced(boolean keepSynced) {
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
