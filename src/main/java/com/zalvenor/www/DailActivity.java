/*
 * Places a phone call to the "mobileNum" extra and, when an "id" extra is present, reports the
 * call to the server as an SMS or voice event depending on the "type" extra. onCreate first checks
 * the CALL_PHONE permission through EasyPermissions. If it has to ask, a grant recreates the
 * activity so onCreate runs again and dials, and a denial shows a toast and finishes. Call-state
 * listeners close the activity once the phone state moves past the first idle report, and report
 * responses only close the loading dialog or show error toasts, since the handler acts on no
 * message.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import okhttp3.Cookie;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class DailActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    private Dialog loadingDialog;
    final int requestCode = 1001;
    private String customerId = "";

    /**
     * Every message, including 0 and 2 from the report callbacks and raw callCodes, falls through
     * without any action.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 2:
                    break;
            }
        }
    };
    /**
     * Replaced in onCreate by the "type" extra; only "sms" and "voice" trigger a report, and any
     * other value or null skips it.
     */
    private String callType = "sms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // This listener is registered before dialing. CallStateListener finishes this activity on
        // any reported state except the first idle report, so the screen closes once the phone
        // reports ringing, off-hook or a later idle.
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);//注册电话状态监听
        Intent intent = getIntent();
        String mobile = intent.getStringExtra("mobileNum");
        callType = intent.getStringExtra("type");
        try {
            customerId = intent.getStringExtra("id");
        } catch (Exception e) {
        }
        // When the permission is missing, initPermission starts the request and returns false, so
        // dialing waits until onPermissionsGranted recreates the activity.
        if (initPermission()) {
            dialAndRecord(mobile, customerId, callType);
        }
    }

    @AfterPermissionGranted(requestCode)
    private boolean initPermission() {
        String[] perms = {Manifest.permission.CALL_PHONE};

        boolean writePhone = EasyPermissions.hasPermissions(DailActivity.this, perms);
        if (writePhone) {
            // already granted
            return true;
        } else {
            EasyPermissions.requestPermissions(DailActivity.this,
                    "请授拨打电话的权限，否则无法继续使用",
                    requestCode,
                    perms);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // recreate runs onCreate again, where the permission check now passes and the call is
        // placed.
        if (requestCode == this.requestCode)
            recreate();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == this.requestCode) {
            ToastUtils.show(this, "拨打电话权限已被拒绝!");
            finish();
        }
    }


    /**
     * 通过反射调用系统内部的 ITelephony 直接拨号
     *
     * @param number
     */
    private void dial(String number) {
        Method getITelephonyMethod = null;

        try {
            // Get the getITelephony() method
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            // Ignore that the method is supposed to be private
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            // Invoke getITelephony() to get the ITelephony interface
            Object iTelephony = getITelephonyMethod.invoke((TelephonyManager)
                    getSystemService(TELEPHONY_SERVICE), (Object[]) null);

            // The dial method is looked up by name on the runtime class of the returned object,
            // with a single String parameter.
            Method dial = iTelephony.getClass().getDeclaredMethod("dial", String.class);
            dial.invoke(iTelephony, number);


        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the call with a standard ACTION_CALL intent on "tel:" plus the number, then registers
     * another CallStateListener. The report is sent only when id is non-null and non-empty, and
     * only for the "sms" or "voice" type.
     */
    private void dialAndRecord(String number, String id, String type) {
        Method getITelephonyMethod = null;

        try {
            // Get the getITelephony() method
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            // Ignore that the method is supposed to be private
            getITelephonyMethod.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telMag = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            startActivity(intent);//添加跳转

            // This is a second listener on top of the one from onCreate, with its own counter
            // starting at 1.
            telMag.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);//注册电话状态监听
            if (id != null && !id.equals("")) {
                if ("sms".equals(type)) {
                    sendSms(id);
                } else if ("voice".equals(type)) {
                    sendVoice(id);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    //电话状态
    class CallStateListener extends PhoneStateListener {
        /**
         * Starts at 1 and is incremented before the switch, so the first callback sees 2 and the
         * idle branch needs a count above 2. Registering with LISTEN_CALL_STATE reports the
         * current state right away, and that first idle report must not close the screen.
         */
        int callStateCount = 1;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            callStateCount++;
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    //响铃
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    finish();
                    //摘机
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // E.g. first report is idle: the count is 2 and the screen stays open. Idle
                    // after hang-up: the count is 3 or more and the activity finishes.
                    if (callStateCount > 2) {
                        finish();
                    }
                    //挂机
                    break;
            }
        }
    }

    /**
     * Shows a loading dialog and reports a voice call for the customer id. The username and token
     * are read from the "user_set" preferences, and both are passed through StringUtils.encode.
     */
    private void sendVoice(String id) {
        loadingDialog = ExpressApi.createLoadingDialog(DailActivity.this, "连接网络,请稍后");
        loadingDialog.show();
        SharedPreferences preferences = getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = preferences.getString("username", "");
        String token = preferences.getString("token", "");
        username = StringUtils.encode(username);
        token = StringUtils.encode(token);

        ExpressApi.getInstance().reportVoiceCallState(username, token, id, new OkHttpDns.Callback() {
            @Override
            public void execute(int callCode, String data, List<Cookie> cookies) {
                if (callCode == -1) {
                    System.out.println(data);
                    JSONObject json = JSON.parseObject(data);
                    // This response uses the keys "return_code" and "return_info"; a non-numeric
                    // return_code makes parseInt throw inside the callback.
                    int returnCode = Integer.parseInt(json.getString("return_code"));
                    final String returnInfo = json.getString("return_info");
                    if (returnCode < 0) {
                        // The error path posts the dismiss and the toast to the main thread and
                        // returns before any message is sent.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(returnInfo);
                                ToastUtils.show(DailActivity.this, returnInfo);
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    // For non-negative codes the dialog is dismissed directly in the callback
                    // rather than through the handler, before message 0 or 2 is sent.
                    loadingDialog.dismiss();
                    if (returnCode == 0) {
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else if (returnCode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                }
                // Any callCode other than -1 is passed to the handler as the message code.
                handler.sendEmptyMessage(callCode);
            }
        }, DailActivity.this);
    }

    /**
     * Same flow and response handling as sendVoice, but reports through reportSmsCallState.
     */
    private void sendSms(String id) {
        loadingDialog = ExpressApi.createLoadingDialog(DailActivity.this, "连接网络,请稍后");
        loadingDialog.show();
        SharedPreferences preferences = getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = preferences.getString("username", "");
        String token = preferences.getString("token", "");
        username = StringUtils.encode(username);
        token = StringUtils.encode(token);

        ExpressApi.getInstance().reportSmsCallState(username, token, id, new OkHttpDns.Callback() {
            @Override
            public void execute(int callCode, String data, List<Cookie> cookies) {
                if (callCode == -1) {
                    System.out.println(data);
                    JSONObject json = JSON.parseObject(data);
                    int returnCode = Integer.parseInt(json.getString("return_code"));
                    final String returnInfo = json.getString("return_info");
                    if (returnCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(returnInfo);
                                ToastUtils.show(DailActivity.this, returnInfo);
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    loadingDialog.dismiss();
                    if (returnCode == 0) {
                        msg.what = 0;
                        handler.sendMessage(msg);
                    } else if (returnCode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                }
                handler.sendEmptyMessage(callCode);
            }
        }, DailActivity.this);
    }

}
