/*
 * Drives the pull of offline messages between the locally notified version and the server's
 * maximum version. onSetVersion, onPushMessage and onPullNotify use initSyncVersion to create
 * placeholder version rows in the cache store. startSyncCommand and startSyncRequest then send
 * batches of unsynced versions through IMNativeInterface.syncMessage, and onSyncMessageCallback
 * records the result, sets COMPLETE and asks for the next batch until none is left. syncState, the
 * static pendingMessages map and the version held in NotifyVersionManager carry progress between
 * these calls. initNotifyController must run, through onSetVersion or onNotifyReceived, before any
 * path that uses messageStore, because only it assigns that field.
 */
package com.yuntongxun.ecsdk.core.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.CachedMessage;
import com.yuntongxun.ecsdk.core.MessageParser;
import com.yuntongxun.ecsdk.core.MsgRecord;
import com.yuntongxun.ecsdk.core.NotifyVersionManager;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.contact.CacheMsgStorage;
import com.yuntongxun.ecsdk.core.storage.StorageManager;
import com.yuntongxun.ecsdk.core.util.StringUtils2;
import com.yuntongxun.ecsdk.core.jni.IMNativeInterface;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.booter.AppBooter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OfflineMessageDelivery implements OfflineSyncListener {

    private final static String logTag = ECLogger.tagFor(OfflineMessageDelivery.class);

    /**
     * Assigned only in initNotifyController and cleared by release; most methods use it without a
     * null check.
     */
    private CacheMsgStorage messageStore;

    private Context context;

    /**
     * Created once, with this instance, and registered as the store's observer; it receives
     * onChange("All") after sync steps and pushed content directly.
     */
    private NotifyController notifyController;

    /**
     * Server-side upper bound set by onSetVersion; the getters below compare against it.
     */
    private int syncMaxVersion;

    /**
     * Clamped to at least 0 in onSetVersion; getCurVersion falls back to it while the notified
     * version is not positive.
     */
    private int historyVersion;

    /**
     * isInSyncMode counts every state except INIT and COMPLETE as busy; this class itself assigns
     * only INIT, SYNCING and COMPLETE.
     */
    private SyncState syncState = SyncState.INIT;

    /**
     * 拉取状态锁
     */
    private final Object syncLock = new Object();
    /**
     * 当前正在处理的消息
     */
    private static HashMap<Integer, MsgRecord> pendingMessages = new HashMap<Integer, MsgRecord>();

    protected OfflineMessageDelivery(Context context) {
        this.context = context;
        syncState = SyncState.INIT;
    }


    /**
     * Writes the version that getCurVersion reads, so each call moves the point the next sync
     * batch starts after.
     */
    protected static void notifyVersion(int version) {
        ECLogger.debug(logTag, "setNotifyVersion = " + version);
        NotifyVersionManager.getInstance().setVersion(version);
    }

    /**
     * Gives null when the version is not in the current batch.
     */
    public static MsgRecord removePendingMessage(int version) {
        return pendingMessages.remove(version);
    }

    public static boolean isSyncEnabled() {
        return SdkContext.isSyncEnabled();
    }

    /**
     * Fetches the store again and adds the controller as an observer on the calling thread's
     * Looper on every call; the controller itself is built only once.
     */
    private void initNotifyController() {
        messageStore = StorageManager.getAccountStorage().getCacheMsgStorage();
        if (notifyController == null) {
            notifyController = new NotifyController(this);
        }
        messageStore.addObserver(notifyController, Looper.myLooper());
        notifyController.messageStore = messageStore;
    }


    /**
     * Creates version rows from just past the larger of the current version and the store's
     * highest version, up to toVersion. For example, current 5, store max 8 and toVersion 12 give
     * startIndex 6, raised to 9, so rows 9..12 are created and createVersions' result is returned.
     * With toVersion 8 the start becomes 9 and it returns false. It also returns false when
     * current is already at or past toVersion.
     */
    private boolean initSyncVersion(int toVersion) {
        synchronized (OfflineMessageDelivery.class) {
            int startIndex = getCurVersion() + 1;
            // 如果当前最大版本小于通知版本，那么初始化消息版本
            int storageMaxSyncVer = messageStore.getMaxVersion();
            ECLogger.debug(logTag, "[initSyncVersion] notifyVer %d before SyncMaxVersion %d ", startIndex - 1,
                    storageMaxSyncVer);
            if (startIndex <= toVersion) {
                if (storageMaxSyncVer >= startIndex) {
                    startIndex = storageMaxSyncVer + 1;
                }

                if (startIndex <= toVersion) {
                    ECLogger.debug(logTag, "[initSyncVersion] init syncVer into Storage [startInitSyncVer=%d , endInitSyncVer=%d ]",
                            startIndex, toVersion);
                    return messageStore.createVersions(startIndex,
                            toVersion);
                } else {
                    ECLogger.debug(logTag, "[initSyncVersion] don't need init syncVer [hasInitSyncVer=%d , needInitMaxSyncVer=%d ]", startIndex - 1,
                            toVersion);
                    return false;
                }

            }

            ECLogger.debug(logTag, "[initSyncVersion] don't need sync [notifyVer= %d , hasInitMaxVer %d , wellBeSyncVer=%d ]", startIndex - 1, storageMaxSyncVer, toVersion);
            return false;
        }
    }

    /**
     * When a batch is already in flight it only refreshes the observers through onNotifyReceived,
     * so two requests never overlap. Otherwise it asks for a new batch; when none is eligible it
     * notifies "All" and stopSync moves the state to COMPLETE.
     */
    private void startSyncCommand() {
        synchronized (syncLock) {
            boolean pullModeStatus = isInSyncMode();
            ECLogger.verbose(logTag, "startSyncCommand inSyncMode %b mSyncMode %s ", pullModeStatus, syncState);
            if (pullModeStatus) {
                onNotifyReceived();
                return;
            } else {
                boolean startSync = startSyncRequest();
                if (startSync) {
                    ECLogger.verbose(logTag, "checkSyncUpdate complete ");
                } else {
                    notifySyncAll();
                    stopSync();
                }
            }
        }

    }

    /**
     * Handles the invalid-version reply. The batch's keys are sorted with VersionComparator, the
     * last key after sorting becomes the notified version, and the completion callback runs. The
     * same keys are then joined with commas (7, 8, 9 give "7,8,9") and deleted from the store; it
     * returns true when at least one row was removed.
     */
    private boolean deleteInvalidMessages() {
        synchronized (this) {
            ArrayList<Integer> keys = new ArrayList<Integer>();
            keys.addAll(pendingMessages.keySet());
            Collections.sort(keys, new VersionComparator(this));
            if (keys.size() > 0) {
                // Skipped on an empty batch, so the notified version stays unchanged.
                notifyVersion(keys.get(keys.size() - 1));
            }
            if (notifyController != null) {
                ECLogger.debug(logTag, "callCompleteCallBack");
                notifyController.notifyCompletion();
            }

            String invalidMsg = StringUtils2.join(keys, ",");
            ECLogger.debug(logTag, "[delInvalidOfflineMsg] invalid %s", invalidMsg);
            pendingMessages.clear();
            long result = messageStore.deleteVersions(invalidMsg);
            return result > 0;
        }
    }

    /**
     * Passes the batch records to updateSyncState before the map is emptied. Their retryCount was
     * raised when the batch was built. Returns the store's success flag.
     */
    private synchronized boolean discardPendingMessages() {
        ArrayList<MsgRecord> valid = new ArrayList<MsgRecord>();
        valid.addAll(pendingMessages.values());
        boolean result = messageStore.updateSyncState(valid);
        pendingMessages.clear();
        return result;
    }

    /**
     * Builds one batch from the versions after the current one. The batch size comes from
     * "pull_offlineMsgCount". A record is skipped when its status is 1 or its retryCount is above
     * 3, and each sent record's count is raised by one. For example, unsynced versions 11, 12 and
     * 13 with 12 at status 1 produce the request "11,13". The native call's return value is only
     * logged.
     */
    private boolean startSyncRequest() {
        synchronized (OfflineMessageDelivery.class) {
            int curVersion = getCurVersion();
            Context ctx = SdkContext.getContext();
            SharedPreferences mPrefs = ctx.getSharedPreferences("system_config_prefs",
                    AppBooter.getPrefsMode());
            int offlineMsgCount = mPrefs.getInt("pull_offlineMsgCount", 0);
            if (offlineMsgCount <= 0) {
                // A missing, zero or negative preference means a batch of 10.
                offlineMsgCount = 10;
            }
            List<MsgRecord> msgs = messageStore.queryUnsyncedMessages(curVersion, offlineMsgCount);
            // Emptied before filling so the map never mixes records from an earlier batch.
            pendingMessages.clear();
            if (msgs != null) {
                // Set even when every record is filtered out; in that case the false result makes
                // startSyncCommand call stopSync.
                syncState = SyncState.SYNCING;
                int[] versions = new int[msgs.size()];
                int count = 0;
                for (int i = 0; i < msgs.size(); i++) {
                    MsgRecord message = msgs.get(i);
                    if (message != null) {
                        // skip records already handled or retried more than 3 times
                        boolean handled = message.status == 1;
                        boolean overMax = message.retryCount > 3;
                        if (!handled && !overMax) {
                            versions[count++] = message.version;
                            message.retryCount++;
                            pendingMessages.put(message.version, message);
                        }

                    }
                }
                if (count == 0) {
                    return false;
                }
                // Trims the unused tail of versions, which was sized for every queried record.
                String version = StringUtils2.join(Arrays.copyOf(versions, count), ",");
                int i = IMNativeInterface.syncMessage(version);
                ECLogger.debug(logTag, "[startSyncRequest] start sync version:" + version + i);
                return true;
            } else {
                ECLogger.debug(logTag, "[checkSyncUpdate] There is don't need sync");
                return false;
            }

        }
    }

    /**
     * Dereferences notifyController without a check, so it relies on initNotifyController having
     * run.
     */
    private void notifySyncAll() {
        synchronized (OfflineMessageDelivery.class) {
            notifyController.onChange("All");
        }
    }

    /**
     * Example: the manager holds 0 and historyVersion is 40, so syncing continues after 40.
     */
    private int getCurVersion() {
        int curVersion = NotifyVersionManager.getInstance().getVersion();
        ECLogger.debug(logTag, "getCurVersion " + "--curVersion" + curVersion);
        if (curVersion > 0) {
            return curVersion;
        } else {
            ECLogger.debug(logTag, "getCurVersion " + "-- historyversion= " + historyVersion);
            return historyVersion;
        }
    }

    /**
     * Ends the sync cycle: COMPLETE lets the next startSyncCommand issue a fresh request, and the
     * store's sync counter is reset.
     */
    private void stopSync() {
        syncState = SyncState.COMPLETE;
        messageStore.resetSyncNum();
        int curVersion = getCurVersion();
        ECLogger.debug(logTag, "stopSync [notifyVer %d ] ", curVersion);
    }

    private boolean isInSyncMode() {
        return syncState != SyncState.INIT && syncState != SyncState.COMPLETE;
    }

    /**
     * Runs only while idle; it resets the store's sync counter when the current version still has
     * a sync pending.
     */
    private void markFailedVersion() {
        int version = getCurVersion();
        if (messageStore != null && messageStore.hasSyncPending(version)) {
            ECLogger.debug(logTag, "OfflineMessageDelivery --" + "setFailVersion " + version);
            messageStore.resetSyncNum();
        }
    }

    /**
     * Also reached from startSyncCommand whenever a batch is still in flight.
     */
    @Override
    public final void onNotifyReceived() {
        initNotifyController();
        notifySyncAll();
        ECLogger.verbose(logTag, "notifyReceived mSyncMode %s ", syncState);
    }

    /**
     * Moves the notified version back one step and trims the store from there, so the acked
     * version is pulled again. For example, version 20 gives notified version 19 and
     * deleteFrom(19).
     */
    @Override
    public final void onRollbackVersion(int version) {
        int curVersion = version - 1;
        ECLogger.debug(logTag, "OfflineMessageDelivery --" + "setRollbackVersion " + curVersion);
        notifyVersion(curVersion);
        messageStore.deleteFrom(curVersion);
    }

    /**
     * Reconciles the server's maximum with local progress and starts a pull when needed. A current
     * version above the server maximum is cut back to it, along with the stored rows. Without the
     * pull-all rule, a current version that is not positive or is at or below historyVersion jumps
     * to historyVersion, provided the maximum reaches it. With the rule, only a non-positive
     * current version falls back to historyVersion. For example, maximum 100, history 60 and
     * notified 50 give current 60 and a count of 40.
     */
    @Override
    public final void onSetVersion(int notifyVersion, int historyVersion) {
        initNotifyController();
        this.syncMaxVersion = notifyVersion;

        if (historyVersion < 0) {
            historyVersion = 0;
        }
        this.historyVersion = historyVersion;

        int curVersion = getCurVersion();

        ECLogger.debug(logTag, "[setVersion] curVersion :" + curVersion);

        if (syncMaxVersion < curVersion) {
            messageStore.deleteFrom(syncMaxVersion);
            curVersion = syncMaxVersion;
        }

        if (!SdkContext.isPullAllVersionEnabled()) {
            if (curVersion <= 0 || curVersion <= this.historyVersion) {
                if (syncMaxVersion >= this.historyVersion) {
                    curVersion = this.historyVersion;
                }
            }

            ECLogger.debug(logTag, "OfflineMessageDelivery --" + "curVersion " + curVersion);
            ECLogger.debug(logTag, "OfflineMessageDelivery --" + "mHistoryVer " + this.historyVersion);
        } else {
            ECLogger.debug(logTag, "enable pull all version rule .");
            if (curVersion <= 0) {
                ECLogger.debug(logTag, "current verion <= 0");
                curVersion = this.historyVersion;
            }

            ECLogger.debug(logTag,
                    "OfflineMessageDelivery --" + "curVersion2 " + curVersion);
            ECLogger.debug(logTag, "OfflineMessageDelivery --" + "mHistoryVer2 " + this.historyVersion);
        }

        ECLogger.debug(logTag, "OfflineMessageDelivery --" + "curVersion final " + curVersion);
        ECLogger.debug(logTag, "OfflineMessageDelivery --" + "mHistoryVer final " + this.historyVersion);

        int count = syncMaxVersion - curVersion;
        // When nothing is outstanding the notified version is set to the server maximum itself;
        // otherwise to the computed current version.
        if (count == 0 && syncMaxVersion > 0) {
            notifyVersion(syncMaxVersion);
        } else {
            notifyVersion(curVersion);
        }

        ECLogger.debug(logTag, "[setVersion] history message count " + count);

        NotifyController.sendOfflineMessageCount(count);

        // 判断是否有同步任务
        boolean syncStatus = isInSyncMode();
        // A running batch will continue through the callback chain, so only the count above is
        // reported.
        if (syncStatus) {
            ECLogger.debug(logTag, "[setVersion] Task syncing.");
            return;
        } else {
            notifySyncAll();
            // Current is read again because notifyVersion above may have changed what
            // getCurVersion returns.
            int syncMaxVersion = this.syncMaxVersion;
            curVersion = getCurVersion();
            if (syncMaxVersion == curVersion) {
                stopSync();
                ECLogger.debug(logTag, "[execute] history message count 0 , then stop.");
            } else {
                count = syncMaxVersion - curVersion;
                int maxSyncNum = count;
                maxSyncNum = maxSyncNum > 0 ? maxSyncNum : 0;
                if (SdkContext.isSyncCountLimited()) {
                    // A result of -1 from the limit check means no cap; any other value replaces
                    // the count only when it is not larger. For example, a count of 40 with a
                    // limit of 15 sets the notified version to 85, so rows up to 100 are created
                    // and only versions 86..100 are pulled.
                    maxSyncNum = NotifyController.calculateSyncTotalCount();
                }

                if (maxSyncNum != -1 && maxSyncNum <= count) {
                    count = maxSyncNum;
                }
                ECLogger.debug(logTag, "prepareSync = " + syncMaxVersion + "--" + count);
                notifyVersion(syncMaxVersion - count);
                initSyncVersion(this.syncMaxVersion);
                startSyncCommand();
            }

        }
    }

    /**
     * Code 200 stores the parsed records. Code 580005 deletes the batch's versions. Any other
     * error writes the batch back; sync stops if that fails or if the code is 171139. Except where
     * sync stops, the state becomes COMPLETE and startSyncCommand runs after the class lock is
     * released, either requesting the next batch or ending the cycle. An exception while handling
     * is only logged and follows the same continue path.
     */
    @Override
    public final void onSyncMessageCallback(int error, String data) {
        ECLogger.debug(logTag, "[onSyncMessageCallback] error :" + error +
                " ,result:" + data);
        synchronized (OfflineMessageDelivery.class) {
            try {

                boolean receivedData = error == 200; // 拉取成功

                if (receivedData) {
                    List<MsgRecord> records = MessageParser.parseMsgRecords(data);
                    boolean updateMsgSync = (records != null && !records.isEmpty());
                    if (updateMsgSync) {
                        messageStore.updateSyncState(records);
                    }
                } else {
                    notifySyncAll();
                    if (error == 580005) {
                        ECLogger.verbose(logTag, "[onSyncMessageCallback] invalid version error ");
                        boolean delSuccess = deleteInvalidMessages();
                        if (!delSuccess) {
                            stopSync();
                            return;
                        }
                    } else {
                        boolean discarded = discardPendingMessages();
                        if (!discarded) {
                            stopSync();
                            return;
                        } else {
                            if (error == 171139) {
                                ECLogger.debug(logTag, "[onSyncMessageCallback] error 171139 ,then return ");
                                stopSync();
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ECLogger.errorWithThrowable(logTag, e, "[onSyncMessageCallback] error ");
            }

            // Must precede startSyncCommand below; otherwise isInSyncMode stays true and no
            // further batch would be requested.
            syncState = SyncState.COMPLETE;
        }
        startSyncCommand();
    }

    /**
     * A versioned STATE message goes straight to the controller. Other versioned messages first
     * get placeholder rows for every version before their own and are stored, and a sync is then
     * triggered. For example, version 30 with current 25 creates rows 26..29 and inserts the
     * message as 30. Unversioned messages of the listed types are forwarded without storage; other
     * types are dropped.
     */
    @Override
    public final void onPushMessage(CachedMessage msg, boolean hasVersion) {
        if (msg == null) {
            ECLogger.error(logTag, "[onPushMsgNotifyDelayed] msg null.");
            return;
        }

        if (hasVersion) {
            if (msg.getType() == ECMessage.Type.STATE) {
                if (notifyController != null) {
                    notifyController.onChange(msg.getContent());
                } else {
                    ECLogger.error(logTag, "onPushStateMessage fail , NotifyController is null");
                }
            } else if (msg.getType() == ECMessage.Type.CMD) {
                if (!hasVersion) {

                    if (notifyController != null) {
                        notifyController.onChange(msg.getContent());
                    } else {
                        ECLogger.error(logTag, "onPushStateMessage fail , NotifyController is null");
                    }

                } else {

                    if (!isInSyncMode()) {
                        markFailedVersion();
                    }

                    // Despite its name this is the end of the range, the version just before the
                    // pushed one.
                    int startIndex = msg.version - 1;
                    initSyncVersion(startIndex);

                    messageStore.insertMessage(msg);
                }
            } else {
                if (!isInSyncMode()) {
                    markFailedVersion();
                }

                int startIndex = msg.version - 1;
                initSyncVersion(startIndex);

                messageStore.insertMessage(msg);
            }

            startSyncCommand();
        } else {
            ECMessage.Type msgType = msg.getType();
            if (msgType == ECMessage.Type.TXT ||
                    msgType == ECMessage.Type.VOICE ||
                    msgType == ECMessage.Type.VIDEO ||
                    msgType == ECMessage.Type.FILE
                    || msgType == ECMessage.Type.IMAGE
                    || msgType == ECMessage.Type.LOCATION
                    || msgType == ECMessage.Type.RICH_TEXT
                    || msgType == ECMessage.Type.CMD
                    || msgType == ECMessage.Type.STATE) {
                ECLogger.debug(logTag, "onPushMsgNotifyDelayed on push noversion msg from 1-8 ");
                if (notifyController == null) {
                    ECLogger.error(logTag, "onPushMsgNotifyDelayed on push noversion , NotifyController is null");
                    return;
                }
                notifyController.onChange(msg.getContent());
            }
        }

    }

    /**
     * When the store reports that the content for this version and id changed, the version is
     * rolled back so it is pulled again; the same flag is returned.
     */
    @Override
    public final boolean onAckMessage(int version, long msgId) {
        boolean vailed = messageStore.isContentChanged(version, msgId);
        if (vailed) {
            onRollbackVersion(version);
        }
        return vailed;
    }

    /**
     * Besides clearing this instance's references, it empties the shared static batch map. Calls
     * that use messageStore need initNotifyController to run again first.
     */
    @Override
    public final void release() {
        if (pendingMessages != null) {
            pendingMessages.clear();
        }
        if (messageStore != null) {
            messageStore.removeObserver(notifyController);
        }
        this.notifyController = null;
        this.messageStore = null;
        this.context = null;
    }

    /**
     * Creates rows up to the notified version before triggering a pull, so the batch query can
     * find them.
     */
    @Override
    public final void onPullNotify(int notifyVer) {
        if (!isInSyncMode()) {
            markFailedVersion();
        }

        initSyncVersion(notifyVer);

        startSyncCommand();
    }

    /**
     * Maps an unset or non-positive maximum to -1, unlike getOfflineBoundary, which returns the
     * raw value.
     */
    public final int getSyncMaxVersion() {
        return syncMaxVersion <= 0 ? -1 : syncMaxVersion;
    }

    public final int getHistoryVersion() {
        return this.historyVersion;
    }

    /**
     * Matches isOfflineVersion; versions at or below the server maximum count as offline.
     */
    public final boolean isWithinSyncVersion(int version) {
        return version <= syncMaxVersion;
    }

    public enum SyncState {
        INIT, CHECK, SYNCING, NOTIFY, COMPLETE
    }

    private static boolean inNotifyMode;
    private static int notifiedVersion;

    public static boolean isInNotifyMode() {
        return inNotifyMode;
    }

    /**
     * Stores the value locally and forwards it to setNotifyVersion, which is a different setter
     * from the setVersion that notifyVersion uses.
     */
    public static void setNotifiedVersion(int version) {
        notifiedVersion = version;
        NotifyVersionManager.getInstance().setNotifyVersion(version);
    }

    public final int getOfflineBoundary() {
        return syncMaxVersion;
    }

    public final boolean isOfflineVersion(int version) {
        return version <= syncMaxVersion;
    }

    /**
     * Returns the clamped history version from the last onSetVersion.
     */
    public final int getReadVersion() {
        return historyVersion;
    }
}
