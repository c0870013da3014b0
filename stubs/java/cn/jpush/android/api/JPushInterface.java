// Stand-in for JPush's api.JPushInterface (JPush is not served by any registry). There is no push
// server: the push state and the alias are kept on this device, and setAlias reports its result to the
// app's JPushMessageReceiver by a broadcast, as the SDK does.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {
    private static final String PREFS = "jpush";

    public static void init(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("inited", true).apply();
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", false).apply();
    }

    public static void stopPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", true).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        Intent intent = new Intent(JPushMessage.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("sequence", sequence);
        intent.putExtra("alias", alias);
        context.sendBroadcast(intent);
    }

    /**
     * What the SDK does when the push server sends a message (action MESSAGE_RECEIVED) or the user
     * opens a pushed notification (NOTIFICATION_OPENED): broadcasts it to the app's receivers. With
     * no push server here, a test hands the message in.
     */
    public static void deliver(Context context, String action, String title, String message, String extras) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("cn.jpush.android.TITLE", title);
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        context.sendBroadcast(intent);
    }
}
