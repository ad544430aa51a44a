/*
 * STAND-IN for Firebase Cloud Messaging's FirebaseMessaging (the service cannot be reached here).
 * Only what the app calls: getInstance() and getToken(). Unlike the real client, whose getToken()
 * returns a Task, this one hands back the token at once: a random token made on first use and kept
 * in the application's preferences, so each installation keeps its own for its life.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        SharedPreferences store = ActivityThread.currentApplication().getSharedPreferences("fcm_token", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            store.edit().putString("token", token).commit();
        }
        return token;
    }
}
