/*
 * Keeps one NotifyListener in a static field and builds message notifications from a
 * NotifyPayload. register and reset act on that shared field, so calling reset on the instance
 * clears what register set. showNotification returns without posting when its inputs or the
 * notification service are missing.
 */
package com.yuntongxun.ecsdk.core.dispatch;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Holds the listener that message notifications are reported to, and shows a notification for a
 * message when asked.
 */
public final class EventBroker {

    public interface NotifyListener {
        int getPendingNotifyCount();
    }

    /** What a message notification shows. */
    public static final class NotifyPayload {
        public boolean silent;
        public String nickName;
        public String from;
        public String content;
        public int messageType;
        public String sessionId;
    }

    private static final EventBroker instance = new EventBroker();
    private static NotifyListener listener;

    public static EventBroker getInstance() {
        return instance;
    }

    public static void register(NotifyListener l) {
        listener = l;
    }

    public final void reset() {
        listener = null;
    }

    public final void showNotification(Context context, NotifyPayload payload) {
        if (context == null || payload == null) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // The title falls back to the sender when there is no nickname; if both are null, the
        // title is null.
        String title = payload.nickName != null ? payload.nickName : payload.from;
        // Posts on the ecsdk_message channel with the app's own icon; auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, "ecsdk_message")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(payload.content)
                .setAutoCancel(true);
        if (payload.silent) {
            b.setSilent(true);
        }
        // The id comes from the session, so a new message in the same session replaces the earlier
        // notification. A null session uses id 0, which every such message shares.
        nm.notify(payload.sessionId == null ? 0 : payload.sessionId.hashCode(), b.build());
    }
}
