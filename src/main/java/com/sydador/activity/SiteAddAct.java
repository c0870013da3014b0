/*
 * Creates, edits or deletes one site, choosing add or edit mode from the "tag" extra. In edit mode
 * the form is prefilled from the intent and the delete button in the header is shown. Saving calls
 * addSite or updateSite, and the header button calls deleteSite. All three requests share one
 * callback shape and one handler: server code 0 posts message 0, which toasts the server's info,
 * closes the screen and sets SiteMangAct.siteChanged. Negative codes toast info and leave the form
 * open.
 */
package com.sydador.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.SiteMangAct;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;

public class SiteAddAct extends BaseAct implements View.OnClickListener {
    private Context context;
    private ClearEditText nameInput, addressInput, mobileInput, noteInput;
    /**
     * "add" selects add mode and any other value selects edit mode. The value is read with
     * mode.equals, so the "tag" extra must be present.
     */
    private String mode;
    private TextView titleView;
    private ImageButton headButton;
    /**
     * Bound to the thread that builds the activity. All three request callbacks report back
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String res = bundle.getString("res");
                    // res is the server's info text for whichever of add, edit or delete
                    // succeeded.
                    ToastUtils.show(context, res);
                    finish();
                    // A static field on SiteMangAct, so the change is shared across screens rather
                    // than returned as an activity result.
                    SiteMangAct.siteChanged = true;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays empty in add mode. Edit mode fills it from the "site_id" extra, and updateSite and
     * deleteSite send it.
     */
    private String siteId = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.site_add_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        mode = getIntent().getStringExtra("tag");
        findViewById(R.id.headimg).setOnClickListener(this);
        headButton = (ImageButton) findViewById(R.id.headbutton);
        titleView = (TextView) findViewById(R.id.headtext);
        headButton.setOnClickListener(this);
        nameInput = (ClearEditText) findViewById(R.id.et_site_name);
        addressInput = (ClearEditText) findViewById(R.id.et_site_addr);
        mobileInput = (ClearEditText) findViewById(R.id.et_site_mob);
        noteInput = (ClearEditText) findViewById(R.id.et_site_note);
        if (mode.equals("add")) {
            titleView.setText("添加站点");
            // Hiding the header button in add mode means deleteSite can only be reached with a
            // siteId taken from the intent.
            headButton.setVisibility(View.GONE);
        } else {
            siteId = getIntent().getStringExtra("site_id");
            titleView.setText("编辑站点");
            headButton.setVisibility(View.VISIBLE);
            // Each field is prefilled from its own extra: "site_name", "site_address", "phone" and
            // "remark". A missing extra sets null text, which shows as empty.
            nameInput.setText(getIntent().getStringExtra("site_name"));
            addressInput.setText(getIntent().getStringExtra("site_address"));
            mobileInput.setText(getIntent().getStringExtra("phone"));
            noteInput.setText(getIntent().getStringExtra("remark"));
        }
        findViewById(R.id.tv_site_post).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                deleteSite();
                break;
            case R.id.tv_site_post:
                // All four inputs are trimmed, so "  " becomes "". Only the name is required;
                // address, mobile and note may be sent empty.
                String name = nameInput.getText().toString().trim();
                String address = addressInput.getText().toString().trim();
                String mob = mobileInput.getText().toString().trim();
                String note = noteInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.show(context, "请填写站点名称！");
                } else {
                    // Same mode test as initViews: "add" creates a site, and anything else updates
                    // the site held in siteId.
                    if (mode.equals("add")) {
                        addSite(name, address, mob, note);
                    } else {
                        updateSite(siteId, name, address, mob, note);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void deleteSite() {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.encode(username);
        // Sends the encoded user name, the token as stored and siteId. The callback works the same
        // way as the ones in updateSite and addSite.
        ExpressApi.getInstance().deleteSite(user, token, siteId, new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, final String body, List<Cookie> cookieLists) {
                // httpCode -1 is the only branch that parses the body. Other values become the
                // handler's message what, which only acts on 0.
                if (httpCode == -1) {
                    System.out.println(body);
                    final JSONObject response = JSON.parseObject(body);
                    // The code must parse as an integer; a non-numeric or missing code makes
                    // Integer.parseInt throw.
                    int code = Integer.parseInt(response.getString("code"));
                    final String info = response.getString("info");
                    // Code 0 leads to message 0 and closes the screen. Code 2 sends message 2, and
                    // other non-negative codes leave the screen as it is.
                    if (code >= 0) {
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                            default:
                                break;
                        }
                    } else {
                        // A negative code shows info as a toast posted to the handler, so it runs
                        // on that thread, and the form stays open for another try.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(httpCode);
                }
            }
        }, context);
    }

    /**
     * The siteId parameter shadows the field, and the only caller passes the field itself.
     */
    private void updateSite(String siteId, String name, String address,
                            String mob, String note) {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.encode(username);
        // Sends all five values even when some are empty after trimming.
        ExpressApi.getInstance().editSite(user, token, siteId, name, address, mob, note, new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, final String body, List<Cookie> cookieLists) {
                if (httpCode == -1) {
                    System.out.println(body);
                    final JSONObject response = JSON.parseObject(body);
                    int code = Integer.parseInt(response.getString("code"));
                    final String info = response.getString("info");
                    if (code >= 0) {
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                            default:
                                break;
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(httpCode);
                }
            }
        }, context);
    }

    private void addSite(String name, String address, String mob, String note) {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.encode(username);
        // No site id is sent, unlike editSite and deleteSite.
        ExpressApi.getInstance().addSite(user, token, name, address, mob, note, new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, final String body, List<Cookie> cookieLists) {
                if (httpCode == -1) {
                    System.out.println(body);
                    final JSONObject response = JSON.parseObject(body);
                    int code = Integer.parseInt(response.getString("code"));
                    final String info = response.getString("info");
                    // Code handling matches deleteSite and updateSite: a success also finishes the
                    // screen through message 0.
                    if (code >= 0) {
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                            default:
                                break;
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(httpCode);
                }
            }
        }, context);
    }

}
