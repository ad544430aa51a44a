// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database, which
// can't be had here): thrown when a value can't be converted to the type asked for.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
