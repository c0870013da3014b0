/*
 * Shows a parcel's notification history and plays each entry back, either as a recorded audio file
 * or as synthesized speech. onCreate sets up the speech synthesizer, then calls initViews, then
 * calls loadSmsVoices, which sends a request with the stored username and token and the intent's
 * uid. The network callback turns the reply into Handler messages. Message 0 fills the header
 * views and the bean list that the adapter shows. Message 1 carries a string in obj and toggles
 * playback. The speaking flag is shared between the synthesizer listener and the handler.
 * initViews must run before the load, because the handler writes to views and to the adapter that
 * it creates.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.zalvenor.www.adapter.SmsVoiceAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.SmsVoiceBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PlayerManager;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class SmsVoiceListAct extends BaseAct {
    private String username = "";
    private String token = "";
    private String uid = "";
    private String grid = "";
    private String orderId = "";
    private String mobile = "";
    private String waybillNo = "";
    private String codFlag = "";
    private TextView waybillNoView;
    private TextView phoneView;
    private TextView pickupCodeView;
    private TextView headView;
    private List<SmsVoiceBean> smsVoiceBeans = new ArrayList<SmsVoiceBean>();
    private ListView listView;
    private SmsVoiceAdapter adapter;
    /**
     * This Handler has no Looper argument, so it binds to the thread that builds the activity,
     * which is the main thread. Every message first dismisses the loading dialog. A message with
     * no matching case, such as what 2, does nothing more than that.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    Bundle bl = msg.getData();
                    // "res" holds the reply's info string, which is parsed as a JSON object with
                    // the keys grid, orderid, mobile, num, daofu and data.
                    final String code_str = bl.getString("res");
                    JSONObject jsonObject = JSON.parseObject(code_str);
                    grid = jsonObject.getString("grid");
                    orderId = jsonObject.getString("orderid");
                    mobile = jsonObject.getString("mobile");
                    waybillNo = jsonObject.getString("num");
                    codFlag = jsonObject.getString("daofu");
                    waybillNoView.setText("运单号：" + waybillNo);
                    phoneView.setText("手机号：" + mobile);
                    // The pickup code is grid and orderid joined as text: grid "A3" with orderid
                    // "015" shows as "A3015".
                    pickupCodeView.setText("取件码：" + grid + orderId);
                    headView.setText("取件码："+ grid + orderId);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // The adapter holds this same list instance, so the list is cleared in place
                    // before it is refilled, and a reload replaces the rows rather than adding to
                    // them.
                    smsVoiceBeans.clear();
                    if (dataArray.size() > 0) {
                        for (int i = 0; i < dataArray.size(); i ++) {
                            JSONObject dataObject = dataArray.getJSONObject(i);
                            SmsVoiceBean smsVoiceBean = toSmsVoiceBean(dataObject);
                            smsVoiceBeans.add(smsVoiceBean);
                        }
                    }
                    // The list changed on the main thread, so the adapter is told here to redraw
                    // it.
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // A tap stops whatever is playing; otherwise plays the recording or speaks the text
                    if (PlayerManager.getInstance().isPlaying()) {
                        PlayerManager.getInstance().stop();
                        return;
                    }
                    if (speaking) {
                        speechSynthesizer.stop();
                        speaking = false;
                        return;
                    }
                    String text = (String) msg.obj;
                    // Any text that contains ".amr" is taken as an audio source for PlayerManager.
                    // All other text is read aloud.
                    if (text.contains(".amr")) {
                        PlayerManager.getInstance().play(text);
                    } else {
                        // speaking becomes true only when the listener's onSpeechStart fires, not
                        // at this call.
                        speechSynthesizer.speak(text, null);
                    }
                    break;
            }
        }
    };
    /**
     * Copies one element of the data array into a bean. Any key that is absent leaves its field
     * null.
     */
    private SmsVoiceBean toSmsVoiceBean(JSONObject object) {
        SmsVoiceBean bean = new SmsVoiceBean();
        bean.setAdd_time(object.getString("add_time"));
        bean.setContent(object.getString("content"));
        bean.setStatus(object.getString("status"));
        bean.setType(object.getString("type"));
        bean.setTitle(object.getString("title"));
        return bean;
    }
    private SpeechSynthesizer speechSynthesizer = null;
    /**
     * Written by the synthesizer listener callbacks and read by the handler to decide whether a
     * tap should stop speech.
     */
    private boolean speaking = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_voice_activity);
        context = this;
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        uid = getIntent().getStringExtra("uid");
        // The synthesizer is a shared instance. It gets its context, credentials and online mode
        // before the listener is attached and before anything is spoken.
        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(this);
        speechSynthesizer.setAppId("YOUR_APP_ID");
        speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
        speechSynthesizer.initTts(TtsMode.ONLINE);
        speechSynthesizer.setSpeechSynthesizerListener(new SpeechSynthesizerListener() {

            @Override
            public void onSynthesizeStart(String s) {

            }

            @Override
            public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {

            }

            @Override
            public void onSynthesizeFinish(String s) {

            }

            @Override
            public void onSpeechStart(String s) {
                speaking = true;
            }

            @Override
            public void onSpeechProgressChanged(String s, int i) {

            }

            @Override
            public void onSpeechFinish(String s) {
                speaking = false;
            }

            @Override
            public void onError(String s, SpeechError speechError) {
                speaking = false;
            }
        });
        initViews();
        loadSmsVoices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the synthesizer and stops the player, so no audio keeps playing after the
        // screen is closed.
        speechSynthesizer.release();
        PlayerManager.getInstance().stop();
    }

    private Dialog progressDialog;

    private void loadSmsVoices() {
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        ExpressApi.getInstance().setNotifyState(username, token, uid, new OkHttpDns.Callback() {
            @Override
            public void execute(int state, final String response, List<Cookie> cookies) {
                // State -1 means a response body arrived, and that body is parsed as JSON with
                // code and info. Any other state is passed to the handler as the message code.
                if (state == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSON.parseObject(response);
                    // The code arrives as a string. A value that is not a number throws
                    // NumberFormatException here.
                    final int code_int = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    // Code 0 carries the info payload to case 0. Code 2 sends an empty message.
                    // Any other non-negative code sends nothing, so the dialog stays open.
                    if (code_int >= 0) {
                        Message message = new Message();
                        if (code_int == 0) {
                            message.what = 0;
                            Bundle bd = new Bundle();
                            bd.putString("res", info);
                            message.setData(bd);
                            handler.sendMessage(message);
                        } else if (code_int == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    } else {
                        // For a negative code, the info text is shown as a toast on the main
                        // thread through post, and the dialog is dismissed there.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                                onResume();
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(state);
                }
            }
        }, this);
    }
    /**
     * The back image closes the screen. The views found here are the ones the handler later fills.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView = (TextView) findViewById(R.id.headtext);
        listView = (ListView) findViewById(R.id.listview);
        waybillNoView = (TextView) findViewById(R.id.tv_num);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        pickupCodeView = (TextView) findViewById(R.id.tv_grid);
        // The adapter gets the shared bean list and this handler.
        adapter = new SmsVoiceAdapter(context, smsVoiceBeans, handler);
        listView.setAdapter(adapter);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the mobile number from the last successful load. Before any load it is the
                // empty string.
                PhoneUtils.callPhone(SmsVoiceListAct.this, mobile);
            }
        });
    }
}
