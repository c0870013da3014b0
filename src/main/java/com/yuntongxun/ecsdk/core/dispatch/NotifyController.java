/*
 * Delivers messages held in the local message cache to the application, mostly from onChange,
 * which the event broker calls after init has stored the message store and registered this
 * instance. onChange reads the persisted notify version and queries the records between the
 * notification version and the offline boundary. It parses each record and routes it by type to
 * one of these: group notice dispatch, a history batch, a conference callback, a custom payload
 * broadcast or a single received-message callback. Most routes try the service callback from
 * SdkContext first and fall back to a permission-guarded broadcast when there is no callback or it
 * throws. Delete, read and revoke notices are kept in cacheMsgMap and pushed again after the
 * history batch is delivered. The store is then trimmed and the notified version advanced.
 * onChange holds a class-wide lock, so tempNotifyMsg, notificationVer and the store are used by
 * one onChange caller at a time.
 */
package com.yuntongxun.ecsdk.core.dispatch;

import android.content.Intent;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.AppBooter;
import com.yuntongxun.ecsdk.core.CachedMessage;
import com.yuntongxun.ecsdk.core.MessageParser;
import com.yuntongxun.ecsdk.core.MsgRecord;
import com.yuntongxun.ecsdk.core.NoticeEntry;
import com.yuntongxun.ecsdk.core.NotifyIntents;
import com.yuntongxun.ecsdk.core.NotifyVersionManager;
import com.yuntongxun.ecsdk.core.connection.ConnectionListener;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.contact.CacheMsgStorage;
import com.yuntongxun.ecsdk.core.contact.ChangeNotifier;
import com.yuntongxun.ecsdk.core.util.StringUtils2;
import com.yuntongxun.ecsdk.core.jni.ConnectorInfo;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.service.ConferenceCallback;
import com.yuntongxun.ecsdk.core.setup.NotifyOptionsManager;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 版本处理和消息通知相关功能
 * <p>
 * 此类主要包括2部分的功能。<br>
 * <ol>
 * <li>处理版本相关的业务逻辑，包括控制消息上报的流程</li>
 * <li>提供消息通知接口</li>
 * </ol>
 * </p>
 */
public class NotifyController implements EventBroker.NotifyListener, ChangeNotifier.ChangeListener {

    /**
     * TAG
     */
    private static final String TAG = ECLogger.tagFor(NotifyController.class);


    /**
     * 通知控制器配置项
     */
    protected OfflineMessageDelivery config;
    /**
     * 消息存储
     */
    protected CacheMsgStorage messageStore;
    /**
     * 当前离线上报出来的消息临时缓冲
     */
    private List<MsgRecord> tempNotifyMsg;
    /**
     * 推送接收权限
     */
    public static final String RECEIVE_PERMISSION = SdkContext.getPackageName() + ".permission.RECEIVE_MSG";

    /**
     * Lower version bound passed to queryNotifyMessages, and also the base for the notify boundary
     * in dispatchReceiveMsg. In notify mode it keeps its own progress between calls. Otherwise
     * onChange resets it to the persisted notify version, and it is never left below that version.
     */
    protected int notificationVer;
    /**待重新推送给应用的缓存通知消息*/
    private ConcurrentHashMap<String, CachedMessage> cacheMsgMap = new ConcurrentHashMap<String, CachedMessage>();


    /**
     * Only the config is stored here. init must run before onChange does any work, because
     * onChange returns early while messageStore is null and uses tempNotifyMsg, which init
     * creates.
     */
    public NotifyController(OfflineMessageDelivery config) {
        this.config = config;
    }

    /**
     * 获取离线消息总数
     *
     * @return 离线消息数量，获取失败返回-1
     */
    protected static int calculateSyncTotalCount() {
        // The result is -1 when no callback is registered or the remote call throws, so callers
        // can tell a failure from a real count of zero.
        final int syncCount = -1;
        ConnectionListener listener = SdkContext.getServiceCallback();
        try {
            if (listener != null) {
                return listener.getOfflineMessageCount();
            }
            ECLogger.debug(TAG, "[calculationSyncTotalCount] can't get offline count from user .");
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on sync offline message count");
        }
        return syncCount;
    }


    /**
     * 处理人员版本信息
     *
     * @param connector 后台返回的版本信息
     */
    public static void notifyConnectorVersion(ConnectorInfo connector) {
        ECLogger.debug(TAG, "onConnectorVersion ");
        if (connector == null) {
            ECLogger.debug(TAG, "onConnectorVersion connect is null");
            return;
        }
        //人员版本
        int personVersion = connector.personVersion;
        // notify becomes true only when the callback exists and accepted the person version; the
        // broadcast below is used only otherwise.
        boolean notify = false;
        ConnectionListener listener = SdkContext.getServiceCallback();
        try {
            if (listener != null) {
                listener.onPersonVersion(personVersion);
                notify = true;
            }

        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on notifyServicePersonVersion");
        }

        if (!notify) {
            ECLogger.verbose(TAG, "notify person version on Broadcast");
            // Unlike the other broadcasts in this class, this fallback is sent without a receiver
            // permission, and it is skipped silently when there is no context.
            Intent intent = new Intent(NotifyIntents.ACTION_SERVICE_NOTIFY);
            intent.putExtra("sdk_notify_option_type", 2);
            intent.putExtra("sdk_person_version", personVersion);
            if (SdkContext.getContext() != null) {
                SdkContext.getContext().sendBroadcast(intent);
            }
        }

        // The software version check runs whether the person version went out by callback, by
        // broadcast or not at all.
        checkSelfApp(connector.softVersionCode, connector.softDesc);
    }


    /**
     * 重新推送缓存的通知消息，推送后从缓存中移除
     */
    private static void notifyCacheMsg(ConcurrentHashMap<String, CachedMessage> cacheMsgMap) {
        // A null or empty map is logged as an error and nothing is dispatched.
        if (cacheMsgMap == null || cacheMsgMap.size() <= 0) {
            ECLogger.error(TAG, "nothing to notify");
            ECLogger.debug(TAG, "notifyCacheMsg return");
            return;
        }
        // Iterating a ConcurrentHashMap is weakly consistent, so entries put by other threads
        // during the loop do not throw, and iter.remove deletes the current entry from the live
        // map.
        Iterator<Map.Entry<String, CachedMessage>> iter = cacheMsgMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, CachedMessage> entry = iter.next();
            if (entry != null && entry.getValue() != null) {
                CachedMessage msg = entry.getValue();
                if (msg == null) {
                    return;
                }
                // Type 21 becomes a delete notice, 24 a read notice and 25 a revoke notice.
                // Entries of any other type are removed without being dispatched.
                if (msg.type == 21) {
                    dispatchNotify(MessageParser.toDeleteNotice(msg));
                    ECLogger.debug(TAG, "notifyCacheMsg del");
                } else if (msg.type == 24) {
                    dispatchNotify(MessageParser.toReadNotice(msg));
                    ECLogger.debug(TAG, "notifyCacheMsg read");
                } else if (msg.type == 25) {
                    dispatchNotify(MessageParser.toRevokeNotice(msg));
                    ECLogger.debug(TAG, "notifyCacheMsg revoke");
                }
                // Each entry is removed after one dispatch attempt, whatever dispatchNotify
                // returned. A cached notice is therefore pushed at most once unless onChange
                // caches it again.
                iter.remove();
            }
        }
    }


    /**
     * 发送离线数目给应用层
     *
     * @param count 离线的数量
     */
    protected static boolean sendOfflineMessageCount(int count) {
        // The result is true only when a callback exists and its call did not throw; there is no
        // broadcast fallback here.
        boolean ret = false;
        ConnectionListener listener = SdkContext.getServiceCallback();
        try {
            if (listener != null) {
                listener.onOfflineMessageCount(count);
                ret = true;
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on send offline message count");
        }
        return ret;
    }

    /**
     * 检查软件版本号
     *
     * @param serverCode server返回的App版本号
     */
    private static void checkSelfApp(String serverCode, String softDesc) {
        ECLogger.debug(TAG, "checkSelfApp begin");
        // The check goes ahead only when the running package equals one fixed package name. Every
        // other application returns here.
        if (!"com.yuntongxun.eckuailiao".equals(SdkContext.getPackageName())) {
            ECLogger.debug(TAG, "checkSelfApp sendBroadcast  check packname");
            return;
        }
        boolean notify = false;
        ConnectionListener listener = SdkContext.getServiceCallback();
        try {
            if (listener != null) {
                // The empty-code replacement happens only when a callback exists. When there is
                // none, the broadcast below carries the server value unchanged, even if it is
                // null.
                if (StringUtils2.isNullOrEmpty(serverCode)) {
                    serverCode = "1";
                }
                listener.onSoftVersionUpdate(serverCode);
                notify = true;
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on updateversion");
        }
        if (!notify) {
            // The fallback goes to an action restricted by the fixed permission string passed to
            // sendBroadcast.
            Intent intent = new Intent("com.yuntongxun.eckuailiao.action.SOFT_UPDATER");
            intent.putExtra("sdk_notify_option_type", 4);
            intent.putExtra("sdk_softVersion_code", serverCode);
            intent.putExtra("sdk_softVersion", 2);
            intent.putExtra("sdk_soft_desc", softDesc);
            if (SdkContext.getContext() != null) {
                ECLogger.debug(TAG, "checkSelfApp sendBroadcast ");
                SdkContext.getContext().sendBroadcast(intent, "com.yuntongxun.eckuailiao.permission.RECEIVE_MSG");
            }
        }
    }

    /**
     * 发送广播
     *
     * @return Context为空时返回false
     */
    private static boolean sendBroadcastWithPermission(Intent intent, String premimssion) {
        // The broadcast helpers in this class go through this method, and it returns false only
        // when there is no context.
        if (SdkContext.getContext() == null) {
            ECLogger.error(TAG, "sendBroadcast fail ,Context null");
            return false;
        }
        SdkContext.getContext().sendBroadcast(intent, premimssion);
        ECLogger.verbose(TAG, "ECNotifyController sendBroadcase to app");
        return true;
    }


    /**
     * 抛一次新消息提示
     *
     * @param message
     */
    public static boolean notifyNewMessage(ECMessage message) {
        // A new-message hint always uses a broadcast, never the callback, so the result is false
        // only when there is no context.
        Intent intent = new Intent(NotifyIntents.ACTION_RECEIVE_IM);
        intent.putExtra("sdk_notify_option_type", 2);
        intent.putExtra("sdk_notify_message_type", 17);
        intent.putExtra("sdk_im_message", message);
        return sendBroadcastWithPermission(intent, NotifyIntents.PERMISSION_RECEIVE_IM);
    }

    /**
     * 会议事件
     */
    private static boolean notifyConferenceEvent(CachedMessage msg) {
        // The result is always true, even with no callback or after a RemoteException, so a
        // conference event never stops the onChange loop.
        ConferenceCallback conferenceListener = SdkContext.getConferenceCallback();
        if (conferenceListener != null) {
            try {
                conferenceListener.onConferenceEvent(msg.id, msg.extra);
                ECLogger.debug(TAG, "notifyConferenceEvent for event 50");
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "notifyConferenceEvent is error ");
            }

        }
        return true;
    }


    /**
     * Returns the application's own answer from the callback. A null message returns true so the
     * loop goes on. When there is no callback or it throws, the result is false, and onChange then
     * stops the batch.
     */
    private boolean dispatchReceiveMsg(CachedMessage beam, boolean isOffline) {
        if (beam == null) {
            ECLogger.error(TAG, "push receive message fail , message null");
            return true;
        }
        // Messages with the share-control tag (compared ignoring case) go only to the conference
        // callback and always count as handled.
        if ("YTX_SHARE_CONTROL".equalsIgnoreCase(beam.tag)) {
            ConferenceCallback conferenceListener = SdkContext.getConferenceCallback();
            if (conferenceListener != null) {
                try {
                    conferenceListener.onShareControl(beam.id);
                    ECLogger.debug(TAG, "notifyConferenceEvent =" + beam.id);
                } catch (RemoteException e) {
                    ECLogger.errorWithThrowable(TAG, e, "notifyConferenceEvent is error ");
                }

            }
            return true;
        }
        /**
         * 版本不超过通知边界的消息标记为已通知
         */
        ECMessage body = beam.toMessage();
        if (body != null) {
            // For example, with a boundary of 120, a message of version 115 is marked notified and
            // one of version 130 is not. A boundary of 0 or below marks nothing.
            int top = SdkContext.getNotifyBoundary(this.notificationVer);
            boolean isNoticed = top > 0 && beam.version <= top;
            body.markNotify(isNoticed);
        }

        ConnectionListener listener = SdkContext.getServiceCallback();
        if (listener != null) {
            try {
                boolean notify;
                // The offline flag only chooses which callback method receives the message.
                if (isOffline) {
                    notify = listener.onReceiveOfflineMessage(body);
                } else {
                    notify = listener.onReceiveMessage(body);
                }
                ECLogger.debug(TAG, "dispatchReceiveMsg push online message to apps listener ret " + notify);
                return notify;
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException");
            }
        }

        // Received messages have no broadcast fallback despite the log line, so reaching here
        // returns false.
        ECLogger.debug(TAG, "dispatchReceiveMsg receive message on Broadcast");
        ECLogger.debug(TAG, "im not use boardcast");

        return false;
    }


    /**
     * 抛一次消息通知
     *
     * @param message
     */
    private static boolean dispatchNotify(ECMessageNotify message) {
        // A null notice counts as handled, so onChange and notifyCacheMsg go on.
        if (message == null) {
            ECLogger.error(TAG, "push message notify fail , message null");
            return true;
        }
        boolean notify = false;
        ConnectionListener listener = SdkContext.getServiceCallback();
        if (listener != null) {
            try {
                ECLogger.verbose(TAG, "dispatch notify message on listener");
                // The notice is wrapped with its runtime class before being handed to the
                // callback.
                NoticeEntry notice = new NoticeEntry(message.getClass(), message);
                listener.onReceiveMessageNotify(notice);
                notify = true;
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException");
            }

        }

        // The broadcast fallback result depends only on whether a context exists.
        if (!notify) {
            ECLogger.verbose(TAG, "dispatch notify message on Broadcast");
            Intent intent = new Intent(NotifyIntents.ACTION_RECEIVE_IM);
            intent.putExtra("sdk_notify_option_type", 2);
            intent.putExtra("sdk_notify_message_type", 20);
            intent.putExtra("sdk_im_message", message);
            notify = sendBroadcastWithPermission(intent, NotifyIntents.PERMISSION_RECEIVE_IM);
        }
        return notify;
    }


    /**
     * 群组通知消息处理
     *
     * @param notice
     */
    private static boolean dispatchGroupNotice(ECGroupNoticeMessage notice) {
        // A null notice counts as handled; otherwise the callback is tried first and then a
        // broadcast.
        if (notice == null) {
            ECLogger.error(TAG, "push group notice message fail , message null");
            return true;
        }
        boolean notified = false;
        ConnectionListener listener = SdkContext.getServiceCallback();
        if (listener != null) {
            try {
                NoticeEntry noticeEntry = new NoticeEntry(notice.getClass(), notice);
                listener.onReceiveGroupNotice(noticeEntry);
                notified = true;
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException");
            }
        }
        if (!notified) {
            ECLogger.verbose(TAG, "dispatch receive group notice message on Broadcast");
            Intent intent = new Intent(NotifyIntents.ACTION_RECEIVE_IM);
            // The group-notice broadcast uses option type 5 and message type 19, unlike the option
            // type 2 used by the other message broadcasts.
            intent.putExtra("sdk_notify_option_type", 5);
            intent.putExtra("sdk_notify_message_type", 19);
            intent.putExtra("sdk_im_message", notice);
            notified = sendBroadcastWithPermission(intent, NotifyIntents.PERMISSION_RECEIVE_IM);
        }

        return notified;
    }

    private boolean notifyReceiveHistoryMessage(ArrayList<ECMessage> historyMsg, boolean completion) {
        // An empty list returns true, so onChange treats the batch as delivered and trims the
        // store. In that case the cached notices are not pushed and completion is not signalled
        // here.
        if (historyMsg.isEmpty()) {
            ECLogger.debug(TAG, "[notifyReceiveHistoryMessage] historyMsg is null or empty");
            return true;
        }

        ConnectionListener listener = SdkContext.getServiceCallback();
        if (listener != null) {
            boolean notified = false;
            try {
                ECLogger.debug(TAG, "notifyReceiveHistoryMessage start notify");
                ECLogger.debug(TAG, "notifyReceiveHistoryMessage start notify lhs");
                // The order is history first, then the cached delete, read and revoke notices,
                // then completion, so the notices follow the batch they were collected with.
                notified = listener.onReceiveHistoryMessages(historyMsg);
                notifyCacheMsg(cacheMsgMap);

                if (completion) {
                    listener.onReceiveOfflineMessageCompletion();
                    ECLogger.debug(TAG, "sync offline msg Complete");
                }
                // The application's answer from onReceiveHistoryMessages decides the result;
                // completion and the cached notices are sent whatever that answer is.
                return notified;
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException on send offline msg");
            }
        } else {
            ECLogger.debug(TAG, "notifyReceiveHistoryMessage err serviceCallback " + listener);
        }
        // False when there is no callback or a call threw, so onChange leaves the buffered records
        // in the store for a later attempt.
        return false;
    }

    /**
     * 判定是否按离线消息上报
     *
     * @param offlineCategory
     */
    private static boolean isOfflineSyncType(int offlineCategory) {
        // Only offline categories 53 and 3 are pushed one by one through onReceiveOfflineMessage.
        // Other offline messages go into the history batch instead.
        return offlineCategory == 53 || offlineCategory == 3;
    }

    /**
     * 获取通知进度数值
     */
    private static int getNotifyVersion() {
        ECLogger.debug(TAG, "getNotifyVer = " + NotifyVersionManager.getInstance().getNotifyVersion());
        return NotifyVersionManager.getInstance().getNotifyVersion();
    }

    /**
     * 返回当前离线上报边界
     */
    private int getBoundaryVersion() {
        // Without a config the boundary is -1.
        int ver = -1;
        if (this.config != null) {
            ver = this.config.getOfflineBoundary();
        }
        return ver;
    }


    /**
     * 初始化控制类
     *
     * @param msgStore
     */
    public final void init(CacheMsgStorage msgStore) {
        // Calling init again replaces the buffer and discards any offline records collected so
        // far.
        this.messageStore = msgStore;
        tempNotifyMsg = new ArrayList<MsgRecord>();
        EventBroker.register(this);
    }

    @Override
    public final void onChange(String event) {
        // The lock is the class object, so every instance shares it.
        synchronized (NotifyController.class) {
            ECLogger.debug(TAG, "onNotifyChange event %s ", event);
            if (this.messageStore == null) {
                ECLogger.error(TAG, "onnotify found db is null ");
                return;
            }
            /**
             * 取出要上报的消息
             */
            int notifyVer = getNotifyVersion();

            // Nothing is done when the store holds no record newer than the persisted notify
            // version.
            if (!this.messageStore.hasMessagesAfter(notifyVer)) {
                ECLogger.debug(TAG, "[onNotify] There is no need for notify the news msg , notifyVer %d.", notifyVer);
                return;
            }
            boolean isApllicationLow = OfflineMessageDelivery.isInNotifyMode();
            ECLogger.debug(TAG, "inNotifyMode %b", isApllicationLow);
            // For example, in notify mode with notificationVer 40, a persisted version of 35
            // leaves it at 40, while 50 raises it to 50 on the next line. Outside notify mode it
            // always becomes the persisted version.
            this.notificationVer = isApllicationLow ? this.notificationVer : notifyVer;
            this.notificationVer = this.notificationVer < notifyVer ? notifyVer : this.notificationVer;
            ECLogger.debug(TAG, "mNotificationVer %d", this.notificationVer);

            /**
             * 获取上报消息的边界
             */
            int boundaryVer = getBoundaryVersion();
            ECLogger.debug(TAG, "getNotifyMsg NotifyVer %d  , boundaryVer %d ", this.notificationVer, boundaryVer);
            // Only records between the notification version and the offline boundary are fetched,
            // so a single call may cover only part of the offline range.
            List<MsgRecord> notifyMsg = this.messageStore.queryNotifyMessages(this.notificationVer, boundaryVer);

            if (notifyMsg == null || notifyMsg.isEmpty()) {
                ECLogger.verbose(TAG, "[onNotify] notify msg empty.");
                return;
            }

            // maxVer is read once, before processing, and is used for both the accumulation
            // threshold and the trim target.
            int maxVer = this.messageStore.getMaxVersion();

            //从配置中读取离线消息通知值
            int pushOfflineMsgCount = SdkContext.getContext().getSharedPreferences("system_config_prefs", AppBooter.getSharedPreferencesMode()).getInt("push_offlineMsgCount", 0);
            boolean isOffline = false;
            // One record with an offline version is enough to treat the whole query result as
            // offline.
            for (MsgRecord record : notifyMsg) {
                if (this.config != null && this.config.isOfflineVersion(record.version)) {
                    isOffline = true;
                    break;
                }
            }
            ECLogger.debug(TAG, "[onNotify] 是否离线消息：" + String.valueOf(isOffline));
            if (isOffline && pushOfflineMsgCount > 0) {
                // 当前的notifyMsg不是整个离线上报集合，累计添加
                for (MsgRecord record : notifyMsg) {
                    // contains relies on MsgRecord equality to skip records that were already
                    // buffered by an earlier call.
                    if (!tempNotifyMsg.contains(record)) {
                        tempNotifyMsg.add(record);
                    }
                }
                ECLogger.verbose(TAG, "[onNotify] 设置了每次上抛条件数量pushOfflineMsgCount：" + pushOfflineMsgCount
                        + ",notifyMsg.size：" + notifyMsg.size()
                        + ",tempNotifyMsg.size：" + tempNotifyMsg.size()
                        + ",notifyVer：" + notifyVer
                        + ",maxVersion：" + maxVer);
                int notifyMsgSize = tempNotifyMsg.size();
                // For example, with a threshold of 20, 12 buffered records, notifyVer 100 and
                // maxVer 110, 12+100 is at least 110, so the batch is sent. With maxVer 150 the
                // call returns and keeps buffering.
                if (pushOfflineMsgCount <= notifyMsgSize
                        || (notifyMsgSize + notifyVer >= maxVer)) {
                    // 累计数量已达到配置值，或已经拉到离线最大版本

                } else {
                    ECLogger.error(TAG, "[onNotify] 没有达到上抛条件 , ignore");
                    return;
                }
            } else {
                // 在线消息或设置了每次离线上抛条件数量小于等于0时，直接赋值
                if (tempNotifyMsg != null) {
                    // The buffer is emptied here and after a successful delivery. Offline records
                    // keep piling up across onChange calls until one of these runs.
                    tempNotifyMsg.clear();
                }
                // Online batches replace the buffer with the current query result.
                tempNotifyMsg.addAll(notifyMsg);
            }

            ECLogger.error(TAG, "[onNotify] 准备上抛 , prepare...");
            ArrayList<ECMessage> massageHistory = new ArrayList<ECMessage>();
            // newVer starts at the persisted version and rises to the highest parsed version.
            // Records that cannot be parsed do not raise it.
            int newVer = notifyVer;
            for (MsgRecord record : tempNotifyMsg) {
                CachedMessage message = MessageParser.parse(record.content);
                if (message == null) {
                    ECLogger.error(TAG, "[onNotify] message null , ignore");
                    // An unparsable record is deleted from the store at once, but it stays in
                    // tempNotifyMsg until the buffer is cleared.
                    this.messageStore.deleteByVersion(String.valueOf(record.version));
                    continue;
                }
                newVer = message.version >= newVer ? message.version : newVer;

                // In notify mode no callback is called and nothing is added to the history batch;
                // at most a system notification is shown.
                if (isApllicationLow) {
                    // inNotifyMode 状态下只弹出通知
                    ECMessage msg = message.toMessage();
                    if (NotifyOptionsManager.isShowNotification() && msg != null) {
                        String content = "";
                        // Only text bodies give notification content; other types are shown with
                        // an empty string.
                        if (msg.getType() == ECMessage.Type.TXT) {
                            content = ((ECTextMessageBody) msg.getBody()).getMessage();
                        }

                        String from = msg.getForm();
                        String nickname = msg.getNickName();
                        // messageType is the enum ordinal, so reordering ECMessage.Type changes
                        // the value the notification policy receives.
                        int type = msg.getType().ordinal();
                        EventBroker.NotifyPayload payload = new EventBroker.NotifyPayload();
                        payload.silent = false;
                        payload.nickName = nickname;
                        payload.from = from;
                        payload.content = content;
                        payload.messageType = type;
                        payload.sessionId = msg.getSessionId();
                        // 通知策略接口.
                        EventBroker.getInstance().showNotification(SdkContext.getContext(), payload);
                    }
                    continue;
                }

                if (message != null) {
                    ECLogger.debug(TAG, "notify msgTYpe: " + message.type + ",msg" + message.id);
                }
                boolean handleSuccess = true;
                if (message.type == 9) {
                    ECGroupNoticeMessage group = MessageParser.toGroupNotice(message);
                    handleSuccess = dispatchGroupNotice(group);
                } else if (message.type == 22) {
                    ECGroupNoticeMessage group = MessageParser.toSecondaryGroupNotice(message);
                    handleSuccess = dispatchGroupNotice(group);
                } else if (message.type == 21 || message.type == 25 || message.type == 24) {
                    /**
                     * 缓存删除、撤回、已读通知，
                     * 在notifyReceiveHistoryMessage上报历史消息后重新push一次
                     */
                    ECLogger.debug(TAG, "[onNotify] message: " + message.toMessage().toString());
                    // These notices go into the history batch and are also cached by key, where a
                    // later message with the same key replaces the earlier one until
                    // notifyCacheMsg empties the map.
                    massageHistory.add(message.toMessage());
                    cacheMsgMap.put(message.key, message);
                } else if (message.type == 50) {
                    ECLogger.debug(TAG, "notify for conferenceevent");
                    handleSuccess = notifyConferenceEvent(message);
                } else if (message.type == 100) {
                    /**
                     * 好友相关的消息通知
                     */
                    ECLogger.debug(TAG, "notify msg for friend");
                    // Friend messages follow the same offline split as ordinary messages, but they
                    // are not marked as read. Only the online path can set handleSuccess to false.
                    if (this.config != null && this.config.isOfflineVersion(message.version)) {
                        if (isOfflineSyncType(message.offline)) {
                            dispatchReceiveMsg(message, true);
                        } else {
                            massageHistory.add(message.toMessage());
                        }
                    } else {
                        ECLogger.debug(TAG, "notify msg online");
                        handleSuccess = dispatchReceiveMsg(message, isOfflineSyncType(message.offline));
                    }
                } else if (message.type >= 30) {
                    //自定义消息
                    String value = message.payload;
                    Intent intent = new Intent(NotifyIntents.ACTION_RECEIVE_IM);
                    intent.putExtra("sdk_notify_option_type", 2);
                    intent.putExtra("sdk_notify_message_type", 23);
                    intent.putExtra("sdk_im_message", value);
                    sendBroadcastWithPermission(intent, RECEIVE_PERMISSION);
                } else if (this.config != null && this.config.isOfflineVersion(message.version)) {
                    if (isOfflineSyncType(message.offline)) {
                        dispatchReceiveMsg(message, true);
                    } else {
                        ECMessage msg = message.toMessage();
                        // For example, with a read version of 80, a message of version 75 is added
                        // as read and one of version 85 as unread.
                        boolean needTipMsg = this.config != null
                                && msg.getVersion() <= this.config.getReadVersion();
                        if (needTipMsg) {
                            // 版本不超过已读边界的消息标记为已读
                            msg.setIsRead(true);
                        }
                        massageHistory.add(msg);
                    }
                } else {
                    handleSuccess = dispatchReceiveMsg(message, isOfflineSyncType(message.offline));
                }
                // On the first failure the method returns. The buffer, the store, the versions and
                // cacheMsgMap stay as they are, including records already dispatched in this pass.
                if (!handleSuccess) {
                    ECLogger.error(TAG, "[onNotify] handle false");
                    return;
                }
            }
            // In notify mode both the in-memory and persisted notify versions move to newVer.
            // History delivery, trimming and buffer cleanup are skipped.
            if (isApllicationLow) {
                this.notificationVer = newVer;
                SdkContext.markNotifyVersion(newVer);
                ECLogger.debug(TAG, "markNotifyVer , " + this.notificationVer);
                return;
            }
            // Completion is reported with the history only when the query's lower bound equals the
            // offline boundary.
            boolean completion = (boundaryVer == this.notificationVer);
            // This takes the smaller of maxVer-100 and notifyVer. For example, maxVer 500 with
            // notifyVer 450 gives 400, and notifyVer 300 gives 300.
            int newNotifyVer = maxVer - 100 <= notifyVer ? maxVer - 100 : notifyVer;
            if (notifyReceiveHistoryMessage(massageHistory, completion)) {
                // Only after a successful history delivery is the store trimmed, the delivered
                // records removed, the buffer cleared and newVer persisted.
                this.messageStore.trimToVersion(newNotifyVer);
                this.messageStore.removeRecords(tempNotifyMsg);
                tempNotifyMsg.clear();
                OfflineMessageDelivery.setNotifiedVersion(newVer);
                // When the highest delivered version reaches the boundary exactly, the remaining
                // cached notices are pushed and completion is signalled through the callback.
                if (newVer == boundaryVer) {
                    //回调设置状态
                    ConnectionListener listener = SdkContext.getServiceCallback();
                    if (listener != null) {
                        try {
                            ECLogger.debug(TAG, "notifyCacheMsg lhs lhs");
                            notifyCacheMsg(cacheMsgMap);
                            listener.onReceiveOfflineMessageCompletion();
                            ECLogger.debug(TAG, "push offline msg Complete");
                        } catch (RemoteException e) {
                            ECLogger.errorWithThrowable(TAG, e, "get RemoteException  onReceiveOfflineMessageCompletion");
                        }
                    }
                }
                ECLogger.debug(TAG, "[onNotify] notify version %d", newVer);
            }
        }
    }

    @Override
    public final int getPendingNotifyCount() {
        // Before init no store exists, so the pending count is 0.
        if (this.messageStore == null) {
            return 0;
        }
        int ver = getNotifyVersion();
        return this.messageStore.countAfterVersion(ver);
    }

    /**
     * Completion is signalled only when the persisted notify version equals the offline boundary.
     * Without a config the boundary is -1 and matches only a version of -1.
     */
    public final void callCompleteCallBack() {
        ECLogger.debug(TAG, "callCompleteCallBack notify ");
        int notifyVer = getNotifyVersion();
        int boundaryVer = getBoundaryVersion();
        if (notifyVer == boundaryVer) {
            ConnectionListener listener = SdkContext.getServiceCallback();
            if (listener != null) {
                try {
                    listener.onReceiveOfflineMessageCompletion();
                    ECLogger.debug(TAG, "push offline msg Complete " + "callCompleteCallBack");
                } catch (RemoteException e) {
                    ECLogger.errorWithThrowable(TAG, e, "get RemoteException callCompleteCallBack");
                }
            }
        }
    }

    /**
     * Unlike callCompleteCallBack, this signals completion without any version check, and does
     * nothing when no callback is registered.
     */
    public final void notifyCompletion() {
        ConnectionListener listener = SdkContext.getServiceCallback();
        if (listener != null) {
            try {
                listener.onReceiveOfflineMessageCompletion();
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException on notifyCompletion");
            }
        }
    }
}
