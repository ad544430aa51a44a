/*
 * STAND-IN for Firebase Cloud Messaging's FirebaseMessaging (the service cannot be reached here).
 * Only what the app calls: getInstance() and getToken(). Unlike the real client, whose getToken()
 * returns a Task, this one hands back the token at once: a fixed local token.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final String token = "local-fcm-token";

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
