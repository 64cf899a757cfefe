/*
 * Stand-in for Firebase Cloud Messaging's message: built from a Bundle. It has a notification part
 * when the bundle holds any of the "notification." keys; a data-only message has none.
 */
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

public final class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(Bundle bundle) {
        // Reads "notification." keys; Firebase's own class reads "gcm.notification." or "gcm.n."
        // keys.
        Notification parsed = new Notification(bundle.getString("notification.title"),
                bundle.getString("notification.body"), bundle.getString("notification.channel_id"),
                bundle.getString("notification.image"));
        boolean present = parsed.title != null || parsed.body != null || parsed.channelId != null
                || parsed.imageUrl != null;
        notification = present ? parsed : null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {

        private final String title;
        private final String body;
        private final String channelId;
        private final Uri imageUrl;

        Notification(String title, String body, String channelId, String imageUrl) {
            this.title = title;
            this.body = body;
            this.channelId = channelId;
            this.imageUrl = imageUrl == null ? null : Uri.parse(imageUrl);
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getChannelId() {
            return channelId;
        }

        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
