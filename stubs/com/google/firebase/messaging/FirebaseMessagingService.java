// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessagingService:
// com.google.firebase:firebase-messaging does not resolve here (a dependency's jar is missing from
// the registry). A push message is delivered by starting the service with an intent whose extras
// are the message (as FCM's RemoteMessage(Bundle) reads them: data keys, plus
// "gcm.notification.title" for a notification); the action NEW_TOKEN with extra "token" delivers a
// new token. Both are handled at once on the calling (main) thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
