/*
 * Turns SDK push events into service starts and reacts to notification clicks and SDK update
 * notices. Each event callback builds an intent for NotifyService carrying an operation code (call
 * or message). Message intents also carry a sub-type and the SDK object under "sdk_im_message".
 * NotifyService initializes SDKCoreHelper when no UI is showing, then opens VoIPCallActivity with
 * the incoming-call extras or reads the message sub-type. showToast separately builds a text
 * naming the kind of device the account logged in or out on.
 */
package com.zalvenor.www.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.zalvenor.www.MainActivity;
import com.zalvenor.www.ui.ToastUtils;
import com.yuntongxun.ecsdk.ECDeviceType;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMultiDeviceState;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

/**
 * 通知接收器
 */
public class YuntxNotifyReceiver extends ECNotifyReceiver {

    public static final String MESSAGE_SUB_TYPE =	"message_type";

    /**
     * Extra key for the operation code. 0, the default when absent, makes NotifyService ignore the
     * intent, so both event types are non-zero.
     */
    public static final String SERVICE_OPT_CODE	=	"service_opt_code";

    public static final int EVENT_TYPE_CALL		=	0x01;

    public static final int EVENT_TYPE_MESSAGE		=	0x02;

    /**
     * Every service intent targets NotifyService, and buildMessageServiceAction layers
     * MESSAGE_SUB_TYPE on top of the message op code.
     */
    public Intent buildServiceAction(int optCode) {
        Intent service = new Intent(getContext(), NotifyService.class);
        service.putExtra(SERVICE_OPT_CODE, optCode);
        return service;
    }

    public Intent buildMessageServiceAction(int type) {
        Intent service = buildServiceAction(EVENT_TYPE_MESSAGE);
        service.putExtra(MESSAGE_SUB_TYPE, type);
        return service;
    }

    @Override
    public void onReceivedMessage(Context context, ECMessage msg) {
        // 收到消息
        Intent service = buildMessageServiceAction(17);
        service.putExtra("sdk_im_message", msg);
        context.startService(service);
    }

    @Override
    public void onCallArrived(Context context, Intent intent) {

        Intent service = buildServiceAction(EVENT_TYPE_CALL);
        // Copies every call extra so VoIPCallActivity can read them later from its own intent.
        service.putExtras(intent);
        context.startService(service);
    }

    @Override
    public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage groupMsg) {
        Intent service = buildMessageServiceAction(19);
        service.putExtra("sdk_im_message", groupMsg);
        context.startService(service);
    }

    @Override
    public void onReceiveMessageNotify(Context context, ECMessageNotify notice) {
        Intent service = buildMessageServiceAction(20);
        service.putExtra("sdk_im_message", notice);
        context.startService(service);
    }

    @Override
    public void onNotificationClicked(final Context context, int type, String string) {
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP with
        // SINGLE_TOP brings back an existing MainActivity and delivers the session through
        // onNewIntent instead of stacking a new one.
        Intent mAction = new Intent(context , MainActivity.class);
        mAction.putExtra("Main_Session", string);
        mAction.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAction.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mAction.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mAction);
    }

    @Override
    public void onSoftVersion(final Context context, String version,
                              String url, final boolean updateInfo) {
        // 检测到SDK有新版本时回调
        super.onSoftVersion(context, version, url, updateInfo);
        Log.e("aaaa", version+url+updateInfo);
        // Hands the version, url and update flag to SDKCoreHelper.
        SDKCoreHelper.setSoftUpdate(version, url, updateInfo);

    }

    /**
     * 通话及消息事件处理Service
     */
    public static class NotifyService extends Service {

        public static final String TAG = "ECSDK_Demo.NotifyService";

        private void receiveImp(Intent intent) {
            if(intent == null) {
                return ;
            }

            int type	= intent.getIntExtra(SERVICE_OPT_CODE, 0);
            if(type == 0) {
                return ;
            }

            // Initializes SDKCoreHelper with this service only when isUIShowing reports false.
            if (!SDKCoreHelper.isUIShowing()) {
                SDKCoreHelper.init(NotifyService.this);
            }

            switch (type) {
                case EVENT_TYPE_CALL:
                    Intent callup = new Intent(this, VoIPCallActivity.class);
                    // A service has no task of its own, so NEW_TASK is needed. The copied call
                    // extras and op code travel on to the call screen.
                    callup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    callup.putExtras(intent);
                    startActivity(callup);
                    break;
                case EVENT_TYPE_MESSAGE:
                    dispatchOnReceiveMessage(intent);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
            // Before ECLAIR the system calls only onStart. From ECLAIR on it calls onStartCommand,
            // whose default implementation calls onStart, so this check keeps each intent from
            // being handled twice.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
                receiveImp(intent);
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            receiveImp(intent);
            return super.onStartCommand(intent, flags, startId);
        }

        private void dispatchOnReceiveMessage(Intent intent) {
            if(intent == null) {
                return ;
            }

            // -1 is the default when the sub-type extra is absent.
            int type = intent.getIntExtra(MESSAGE_SUB_TYPE, -1);
            if(type == -1) {
                return ;
            }
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public void showToast(ECMultiDeviceState state){
        if(state == null){
            return;
        }
        StringBuilder msg = new StringBuilder();
        // device stays null for a type outside the listed ones, and the concatenation below then
        // prints "null".
        String device = null;
        if(state.getDeviceType() == ECDeviceType.ANDROID_PAD){
            device = "安卓pad端";
        }else if(state.getDeviceType() == ECDeviceType.IPAD){
            device = "ipad设备端";
        }else if(state.getDeviceType() == ECDeviceType.PC ){
            device = "pc电脑端";
        }else if(state.getDeviceType() == ECDeviceType.WEB ){
            device = "web浏览器端";
        }else if(state.getDeviceType() == ECDeviceType.IPHONE ){
            device = "苹果手机端";
        }else if(state.getDeviceType() == ECDeviceType.ANDROID_PHONE ){
            device = "安卓手机端";
        }else if(state.getDeviceType() == ECDeviceType.UN_KNOW ){
            device = "未知设备上";
        }
        // isOnline picks 登录 or 下线; for example, an offline PC gives "您的账号在另外的pc电脑端下线".
        String state_ = "登录";
        if(!state.isOnline()){
            state_ = "下线";
        }
        msg.append("您的账号在另外的" +device +state_);
        ToastUtils.show(getContext(),msg.toString());
    }
}
