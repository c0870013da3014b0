/*
 * Abstract receiver that accepts only NotifyIntents.ACTION_NOTIFY broadcasts, reads the option
 * type and calls one abstract handler with the extra that handler expects. Subclasses implement
 * the five handlers and may override onSoftVersion, which by default only logs. The context of the
 * latest broadcast is kept and returned by getContext.
 */
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.NotifyIntents;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * Receives the SDK's notify broadcasts and hands each kind to the matching method: incoming
 * calls (sdk_notify_option_type 1), messages (2), group notices (3), message notifies (4) and
 * notification clicks (5).
 */
public abstract class ECNotifyReceiver extends BroadcastReceiver {

    static final String TAG = ECLogger.tagFor(ECNotifyReceiver.class);

    /**
     * An int extra that selects the handler; a missing value reads as -1 and falls through to the
     * logged default.
     */
    public static final String EXTRA_OPTION_TYPE = "sdk_notify_option_type";
    public static final String EXTRA_CALL_ID = "com.ccp.phone.callId";
    /**
     * One key carries three Parcelable types, and the option type decides which cast is applied.
     */
    public static final String EXTRA_MESSAGE = "sdk_im_message";

    /**
     * Set on every onReceive, even for broadcasts that are then ignored, so getContext returns the
     * last context seen, or null before any broadcast.
     */
    private Context context;

    public Context getContext() {
        return context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored before the action check, so getContext already works inside the handlers.
        this.context = context;
        // A null intent or any other action returns here without calling a handler.
        if (intent == null || !NotifyIntents.ACTION_NOTIFY.equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_OPTION_TYPE, -1)) {
            case 1:
                // An existing EXTRA_CALL_ID always wins, because the copy runs only when that key
                // is missing; onCallArrived can then read the id from EXTRA_CALL_ID alone.
                if (!intent.hasExtra(EXTRA_CALL_ID) && intent.hasExtra("")) {
                    // the call service puts the call id under an empty key
                    intent.putExtra(EXTRA_CALL_ID, intent.getStringExtra(""));
                }
                onCallArrived(context, intent);
                break;
            case 2:
                // getParcelableExtra returns null when the extra is absent, and the cast passes
                // null through, so handlers must accept a null argument; a Parcelable of the wrong
                // class throws ClassCastException here.
                onReceivedMessage(context, (ECMessage) intent.getParcelableExtra(EXTRA_MESSAGE));
                break;
            case 3:
                onReceiveGroupNoticeMessage(context, (ECGroupNoticeMessage) intent.getParcelableExtra(EXTRA_MESSAGE));
                break;
            case 4:
                onReceiveMessageNotify(context, (ECMessageNotify) intent.getParcelableExtra(EXTRA_MESSAGE));
                break;
            case 5:
                // Missing extras reach the handler as type 0 and a null session id.
                onNotificationClicked(context, intent.getIntExtra("notification_type", 0),
                        intent.getStringExtra("notification_session"));
                break;
            default:
                // Unknown or missing types are only logged and never passed to a handler.
                ECLogger.debug(TAG, "unknown notify type");
                break;
        }
    }

    public abstract void onReceivedMessage(Context context, ECMessage msg);

    public abstract void onCallArrived(Context context, Intent intent);

    public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage notice);

    public abstract void onReceiveMessageNotify(Context context, ECMessageNotify notify);

    public abstract void onNotificationClicked(Context context, int type, String sessionId);

    /** A newer SDK version is available. */
    public void onSoftVersion(Context context, String version, String url, boolean mandatory) {
        // The default only logs; override it to act on the version.
        ECLogger.info(TAG, "soft version %s %s %b", version, url, mandatory);
    }
}
