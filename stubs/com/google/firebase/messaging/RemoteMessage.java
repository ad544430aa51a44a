// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.RemoteMessage
// (firebase-messaging does not resolve here): the message's data are the bundle's string extras
// other than FCM's own ("google.*", "gcm.*", "from", "collapse_key", "message_type"); a
// "gcm.notification.title" extra makes a notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        return bundle.containsKey("gcm.notification.title") ? new Notification(bundle) : null;
    }

    public static class Notification {
        private final String title;

        Notification(Bundle bundle) {
            title = bundle.getString("gcm.notification.title");
        }

        public String getTitle() {
            return title;
        }
    }
}
