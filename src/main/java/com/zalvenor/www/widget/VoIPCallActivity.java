/*
 * Runs the screen for one voice call, incoming or outgoing. initCall reads the caller or callee
 * from the launching intent and builds the header and control views. For outgoing calls it either
 * asks the server to place a call-back (voipcallback) or dials through VoIPCallHelper and reports
 * the call (postcallsid). Server replies reach callbacks that hand UI work to the handler, while
 * SDK call-state callbacks update the header text and close the screen when the call ends.
 * isCreated keeps onNewIntent from re-running initCall on a live instance.
 */
package com.zalvenor.www.widget;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.yuntongxun.ecsdk.ECError;

import java.util.List;

import okhttp3.Cookie;

public class VoIPCallActivity extends ECVoIPBaseActivity implements ECCallHeadUILayout.OnSendDTMFDelegate{

    private static final String TAG = "ECSDK_Demo.VoIPCallActivity";

    /**
     * 是否是回拨 true:回拨
     */
    private boolean isCallBack;
    /**
     * 回拨时,透传的数据
     */
    private String trans_mobile;
    /**
     * Created on the thread that builds the activity, so work posted or sent here runs on that
     * thread and may touch views. Only message 300, which voipcallback sends on a successful
     * call-back request, has an effect: it shows the call-back success text and closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 300) {
                mCallHeaderView.setCallTextMsg(R.string.ec_voip_call_back_success);
                finish();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ec_call_interface);

        initCall();

        // Set after the first initCall. onNewIntent checks it so a new intent for a running
        // instance does not restart call setup, and onDestroy clears it.
        isCreated = true;
    }

    /**
     * 是否是初始化创建
     */
    private boolean isCreated = false;

    /**
     * 初始化呼叫
     */
    private void initCall(){
        // Incoming calls take the call id and caller number from the SDK extras. Outgoing calls
        // take the name, number, call-back flag and pass-through mobile from the starting intent.
        if(mIncomingCall){
            mCallId = getIntent().getStringExtra("com.ccp.phone.callId");
            mCallNumber = getIntent().getStringExtra("com.ccp.phone.caller");
        } else {
            mCallName = getIntent().getStringExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME");
            mCallNumber = getIntent().getStringExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER");
            isCallBack = getIntent().getBooleanExtra("con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK", false);
            trans_mobile = getIntent().getStringExtra("trans_mobile");

        }
        // Views must be bound before the branches below, since both outgoing paths write status
        // text to mCallHeaderView.
        initView();

        if(!mIncomingCall) {
            // An outgoing screen with no number to dial has nothing to do and closes at once.
            if(TextUtils.isEmpty(mCallNumber)) {
                finish();
                return ;
            }

            // The call-back path leaves mCallId unset, which is what lets onMakeCallback act on
            // the result later.
            if(isCallBack) {
                voipcallback(mCallNumber);
            } else {
                mCallId = VoIPCallHelper.makeCall(mCallType, mCallNumber);
                // The report is sent right after makeCall and before the id check, so it goes out
                // even when makeCall returns no id and the screen then closes.
                postcallsid(mCallNumber);
                if (TextUtils.isEmpty(mCallId)) {
                    finish();
                    return;
                }
            }

            // Overwrites the waiting text that voipcallback or postcallsid set just before.
            mCallHeaderView.setCallTextMsg(R.string.ec_voip_call_connecting_server);
        } else {
            mCallHeaderView.setCallTextMsg(" ");
        }
    }
    /**
     * Asks the server to set up a call-back between trans_mobile and phone, using the stored
     * username (run through StringUtils.formatUsername) and token. The callback treats code -1 as
     * a reply with a JSON body. Any other code goes to the handler as an empty message whose what
     * is that code.
     */
    private void voipcallback(String phone){
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.formatUsername(username);
        mCallHeaderView.setCallTextMsg("连接网络,请稍后...");
        ExpressApi.getInstance().startCall(username, token,trans_mobile,phone,mCallName, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String json, List<Cookie> cookieList) {
                if (code == -1) {
                    System.out.println(json);
                    JSONObject jsonObject = JSON.parseObject(json);
                    // return_code arrives as a string, and parseInt throws if it is missing or not
                    // numeric. Negative values toast return_info and close the screen. 0 sends
                    // message 300 carrying return_info under "result". 1 or 2 send messages of the
                    // same number, and any other value sends nothing.
                    final int return_code = Integer.parseInt(jsonObject.getString("return_code"));
                    final String errMsg = jsonObject.getString("return_info");
                    if (return_code < 0) {
                        // The toast and finish go through the handler so they run on its thread
                        // rather than the one running this callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(errMsg);
                                ToastUtils.show(VoIPCallActivity.this, errMsg);
                                finish();
                            }
                        });
                        return;
                    }
                    Message message = new Message();
                    if (return_code == 0) {
                        message.what = 300;
                        Bundle bundle = new Bundle();
                        bundle.putString("result", errMsg);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (return_code == 1) {
                        message.what = 1;
                        handler.sendMessage(message);
                    } else if (return_code == 2) {
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        },VoIPCallActivity.this);
    }

    /**
     * initCall reads getIntent(), which onNewIntent does not replace, so even when it runs it
     * reuses the extras of the intent that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if(!isCreated) {
            super.onNewIntent(intent);
            initCall();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ec_call_interface;
    }

    /**
     * Binds the header and control layouts and registers this activity for control and dial-pad
     * events. The header shows mPhoneNumber when set, otherwise mCallNumber, and the controls
     * start as INCOMING or OUTGOING by call direction.
     */
    private void initView() {
        mCallHeaderView = (ECCallHeadUILayout) findViewById(R.id.call_header_ll);
        mCallControlUIView = (ECCallControlUILayout) findViewById(R.id.call_control_ll);
        mCallControlUIView.setOnCallControlDelegate(this);

        mCallHeaderView.setCallName(mCallName);
        mCallHeaderView.setCallNumber(TextUtils.isEmpty(mPhoneNumber) ? mCallNumber : mPhoneNumber);
        mCallHeaderView.setCalling(false);

        ECCallControlUILayout.CallLayout layout = mIncomingCall
                ? ECCallControlUILayout.CallLayout.INCOMING
                : ECCallControlUILayout.CallLayout.OUTGOING;

        mCallControlUIView.setCallDirect(layout);

        mCallHeaderView.setSendDTMFDelegate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isCreated = false;
    }

    @Override
    public void onCallProceeding(String callid) {
        // Each SDK state callback acts only when needNotify accepts the call id and the header has
        // been bound.
        if (mCallHeaderView != null && needNotify(callid))
            mCallHeaderView.setCallTextMsg(R.string.ec_voip_call_connect);
    }

    /**
     * 上报呼叫信息
     */
    private void postcallsid(String phone) {
        // Reports the dialled number and name with the stored credentials. Reply handling matches
        // voipcallback, except that success sends message 100, which the handler's 300 check
        // passes over.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.formatUsername(username);
        mCallHeaderView.setCallTextMsg("连接网络,请稍后...");
        ExpressApi.getInstance().addCallRealname(username, token, phone, mCallName, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String json, List<Cookie> cookieList) {
                if (code == -1) {
                    System.out.println("postcallsid;" + json);
                    JSONObject jsonObject = JSON.parseObject(json);
                    final int return_code = Integer.parseInt(jsonObject.getString("return_code"));
                    final String errMsg = jsonObject.getString("return_info");
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(errMsg);
                                ToastUtils.show(VoIPCallActivity.this, errMsg);
                                finish();
                            }
                        });
                        return;
                    }
                    Message message = new Message();
                    if (return_code == 0) {
                        message.what = 100;
                        Bundle bundle = new Bundle();
                        bundle.putString("result", errMsg);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (return_code == 1) {
                        message.what = 1;
                        handler.sendMessage(message);
                    } else if (return_code == 2) {
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        },VoIPCallActivity.this);
    }

    @Override
    public void onCallAlerting(String callid) {
        if (needNotify(callid) && mCallHeaderView != null) {
            mCallHeaderView.setCallTextMsg(R.string.ec_voip_calling_wait);
            // Switches the controls to the ALERTING layout once the far end is ringing.
            mCallControlUIView.setCallDirect(ECCallControlUILayout.CallLayout.ALERTING);
        }
    }

    @Override
    public void onCallAnswered(String callid) {
        if (needNotify(callid) && mCallHeaderView != null) {
            mCallHeaderView.setCalling(true);
            isConnect = true;
        }
    }

    /**
     *  检测录音权限是否打开
     *  原理：判断是否被占用和录音结果
     * */
    public boolean isVoicePermission(){

        // Probes microphone access by opening a 22050 Hz mono 16-bit recorder with the minimum
        // buffer size and starting it. A recorder still in RECORDSTATE_STOPPED after
        // startRecording, or any exception while creating or starting it, yields false. A running
        // recorder is released and yields true.
        boolean isPermissed = false;
        AudioRecord record = null;
        try {
            //音频获取源
            int audioSource = MediaRecorder.AudioSource.MIC;
            //采样率
            int sampleRateInHz = 22050;
            //设置通道,单声道
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
            //音频格式
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            //缓冲区大小
            int bufferSizeInBytes = AudioRecord.getMinBufferSize(
                    sampleRateInHz, channelConfig,audioFormat);
            record = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                    audioFormat, bufferSizeInBytes);
            record.startRecording();
            if(record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED){
                isPermissed = false;
                return isPermissed;
            }else{
                record.release();
                isPermissed = true;
                return isPermissed;
            }
        } catch (Exception e) {
            isPermissed = false;
            return isPermissed;
        }


    }

    @Override
    public void onMakeCallFailed(String callid, int reason) {
        if (mCallHeaderView != null && needNotify(callid)) {
            mCallHeaderView.setCalling(false);
            isConnect = false;
            mCallHeaderView.setCallTextMsg(CallFailReason.getCallFailReason(reason));
            // Reason 175603 leaves the call and screen in place with the failure text showing. Any
            // other reason releases mCallId and closes the screen.
            if (reason != 175603) {
                VoIPCallHelper.releaseCall(mCallId);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCallReleased(String callid) {
        if (mCallHeaderView != null && needNotify(callid)) {
            mCallHeaderView.setCalling(false);
            isConnect = false;
            mCallHeaderView.setCallTextMsg(R.string.ec_voip_calling_finish);
            // Controls are disabled before finishing so no button acts on the released call.
            mCallControlUIView.setControlEnable(false);
            finish();
        }
    }

    @Override
    public void onMakeCallback(ECError error, String caller, String called) {

        // A non-empty mCallId means a direct or incoming call, so the call-back result is ignored;
        // only the call-back path gets past this check.
        if(!TextUtils.isEmpty(mCallId)) {
            return ;
        }
        // Error code 200 shows the success text. Any other code appears in brackets; for example,
        // 171 gives "回拨呼叫失败[171]". Either way the screen then closes.
        if (error.errorCode != 200) {
            mCallHeaderView.setCallTextMsg("回拨呼叫失败[" + error.errorCode + "]");
        } else {
            mCallHeaderView.setCallTextMsg(R.string.ec_voip_call_back_success);
        }
        mCallHeaderView.setCalling(false);
        isConnect = false;
        mCallControlUIView.setControlEnable(false);

        finish();
    }

    @Override
    public void sendDTMF(char dtmf) {
    }

    @Override
    public void setDialerpadUI() {
        // The header's dial-pad delegate call is routed back to the header itself.
        mCallHeaderView.controllerDiaNumUI();

    }
}
