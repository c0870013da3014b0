/*
 * Shows a dashboard of six site statistics above a search box that can be filled by voice. When
 * the view is created it shows a loading dialog and requests the statistics from ExpressApi with
 * the stored username and token. It also asks for record-audio permission and creates the speech
 * recognizer. The network callback parses the reply's code and info and passes results to the
 * handler, which closes the dialog and fills the six labels on the handler's thread. The search
 * icon opens SiteSearchAct with the box text, and the voice area starts recognition, whose partial
 * results overwrite the box until an exit event stops it.
 */
package com.sydador.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zalvenor.www.R;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.sydador.activity.SiteSearchAct;
import com.waveview.SLoadingIndicatorView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Receives its own view clicks and, as the recognizer's EventListener, the speech events sent to
 * onEvent.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, EventListener {

    private TextView tv_date_1;
    private TextView tv_date_2;
    private TextView tv_date_3;
    private TextView tv_date_4;
    private TextView tv_date_5;
    private TextView tv_date_6;
    private ClearEditText et_ocr_phone;
    private ImageView tb_vbt;

    private SLoadingIndicatorView voicLine;
    private ImageView btn_yuyin;


    private EventManager asr;
    private Dialog dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root is not attached to the container here.
        return inflater.inflate(R.layout.site_home_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.headtext)).setText("首页");

        btn_yuyin = view.findViewById(R.id.btn_yuyin);
        view.findViewById(R.id.ll_yuyin).setOnClickListener(this);

        view.findViewById(R.id.iv_search).setOnClickListener(this);
        et_ocr_phone = view.findViewById(R.id.et_ocr_phone);
        tb_vbt = view.findViewById(R.id.tb_vbt);
        voicLine = view.findViewById(R.id.voicLine);
        tv_date_1 = view.findViewById(R.id.tv_date_1);
        tv_date_2 = view.findViewById(R.id.tv_date_2);
        tv_date_3 = view.findViewById(R.id.tv_date_3);
        tv_date_4 = view.findViewById(R.id.tv_date_4);
        tv_date_5 = view.findViewById(R.id.tv_date_5);
        tv_date_6 = view.findViewById(R.id.tv_date_6);
        loadHomeData();
        requestRecordPermission();
        // asr must be created here because startVoiceInput and stopVoiceInput both use it without
        // a null check.
        initSpeech();
    }

    /**
     * Collects each listed permission that is not yet granted and asks the host activity for only
     * those, with request code 123. If all are already granted, no request is made.
     */
    private void requestRecordPermission() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        ArrayList<String> toApplyList = new ArrayList<String>();

        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                toApplyList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        // Sized to the number of missing permissions, so toArray fills this array in place rather
        // than allocating a new one.
        String[] tmpList = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), toApplyList.toArray(tmpList), 123);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the box on every resume, for example after returning from SiteSearchAct, so an
        // old keyword or voice result is not shown again.
        et_ocr_phone.setText("");
    }

    /**
     * The dialog stored here is closed later by the handler for any message, or by the posted
     * runnable when the code is negative.
     */
    private void loadHomeData() {
        dialog = ExpressApi.createLoadingDialog(getContext(), "正在请求数据，请稍后...");
        dialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        username = StringUtils.encode(username);

        ExpressApi.getInstance().getSiteNowData(username, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String body, List<Cookie> cookies) {
                // what == -1 marks a reply that has a body. Any other value is forwarded as an
                // empty message, which only closes the dialog because it matches neither case 0
                // nor case 2.
                if (what == -1) {
                    System.out.println(body);
                    //  json指标
                    //  code , info
                    JSONObject jo = JSON.parseObject(body);
                    String code_s = jo.getString("code");
                    // A missing or non-numeric code makes Integer.parseInt throw inside the
                    // callback.
                    int code = Integer.parseInt(code_s);
                    final String targ = jo.getString("info");

                    // For a negative code, info is shown as a toast and the dialog is closed on
                    // the handler's thread. No message is sent, so the labels keep their old text.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                System.out.println(targ);
                                ToastUtils.showToast(getContext(), targ);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    // Code 2 sends message 2, which only closes the dialog. Code 0 sends message 0
                    // with info, itself JSON object text, under "res". Other non-negative codes
                    // send nothing.
                    switch (code) {
                        case 2:
                            msg.what = 2;
                            handler.sendMessage(msg);
                            break;
                        case 0:
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", targ);
                            msg.setData(b);
                            handler.sendMessage(msg);
                            break;
                    }
                } else {
                    handler.sendEmptyMessage(what);
                }
            }
        }, getContext());
    }

    @Override
    public void onClick(View view) {
        // headimg finishes the host activity. iv_search passes the trimmed box text, which may be
        // empty, as the "keyword" extra.
        switch (view.getId()) {
            case R.id.headimg:
                getActivity().finish();
                break;
            case R.id.iv_search:
                Intent i_search = new Intent(getActivity(), SiteSearchAct.class);
                String key = et_ocr_phone.getText().toString().trim();
                i_search.putExtra("keyword", key);
                startActivity(i_search);
                break;
            case R.id.ll_yuyin:
                startVoiceInput();
                break;
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that builds the fragment, and all label
     * updates happen there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Closed before the switch, so the loading dialog goes away even for messages that
            // carry no data.
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    String res = msg.getData().getString("res");
                    // For the first five labels, a key missing from the object is read as null and
                    // shows as the text "null" after its prefix.
                    JSONObject jo = JSON.parseObject(res);

                    tv_date_1.setText("站点总数: " + jo.getString("site_count"));
                    tv_date_2.setText("员工总数: " + jo.getString("employee_count"));
                    tv_date_3.setText("当日入库: " + jo.getString("tb_list_count"));
                    tv_date_4.setText("当前出库: " + jo.getString("isget_count"));
                    tv_date_5.setText("当日收件: " + jo.getString("waybill_count"));
                    tv_date_6.setText("收件金额: " + StringUtils.formatMoney(jo.getString("waybill_money_count")));
                    break;
                case 2:
                    break;
            }
        }
    };

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Every partial result holds the whole phrase so far, so it replaces the existing text.
        if (name.equals("asr.partial")) {
            Log.d("检测到说话结束：", "======" + params);
            // params is JSON text; its best_result field is the text recognized so far.
            JSONObject jo = JSON.parseObject(params);
            String res = jo.getString("best_result");
            et_ocr_phone.setText(res);
        }
        if (name.equals("asr.exit")) {
            Log.d("检测到单次识别结束：", "======" + params);
            // A single recognition has ended, so the icon is restored and this listener is
            // detached.
            stopVoiceInput();
        }
    }

    private void initSpeech() {
        // Creates the recognizer for the host activity and registers this fragment to receive its
        // events.
        asr = EventManagerFactory.create(getActivity(), "asr");
        asr.registerListener(this);
        //设置识别参数
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", true);
        params.put("pid", 1536);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 800);
        params.put("prop", 10008);
    }

    private void startVoiceInput() {
        //修改图标
        tb_vbt.setVisibility(View.GONE);
        voicLine.setVisibility(View.VISIBLE);
        // Registered again because stopVoiceInput unregisters the listener after every session;
        // without this a second tap would receive no events.
        asr.registerListener(this);
        // Starts recognition with an empty JSON parameter object while the animated voicLine
        // replaces the tb_vbt icon.
        asr.send("asr.start", "{}", null, 0, 0);
    }

    private void stopVoiceInput() {
        //修改图标
        tb_vbt.setVisibility(View.VISIBLE);
        voicLine.setVisibility(View.GONE);
        // Cancels the session and removes the listener, reversing the steps of startVoiceInput.
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);
    }
}
