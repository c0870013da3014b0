/*
 * Looks up suggestions as the user types and returns the chosen one to the screen that started it.
 * Each text change of two or more characters makes searchSpells send a request. Its callback
 * parses code and info and posts a message, and the handler fills resultList, which backs the
 * SimpleAdapter. Tapping a row returns its text under "res" with result code 20 and closes the
 * screen. Shorter input clears the list at once without any request.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpCallback;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SpellListActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {

    private EditText searchEdit;
    private ListView listView;
    /**
     * Each row is a map with one entry under the empty key. The adapter's from-key, the handler
     * and onItemClick all use that same key, so they must change together.
     */
    private List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
    private SimpleAdapter adapter;
    private Dialog dialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spell_list_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.et_spell_content);
        searchEdit.addTextChangedListener(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.lv_spell_list);
        listView.setOnItemClickListener(this);

        adapter = new SimpleAdapter(context, resultList, R.layout.add_detail_layout,
                new String[]{""}, new int[]{R.id.tv_add_det});
        listView.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every qualifying keystroke starts a new request and nothing cancels earlier ones, so the
        // list shows whichever response the handler processes last.
        if (s.toString().length() >= 2) {
            searchSpells(s.toString());
        } else {
            // Hides old results as soon as the input drops under two characters, e.g. after
            // deleting back to one letter.
            resultList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void searchSpells(String word) {
        String key = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // The username goes through StringUtils.encode before it is sent; the token is sent as
        // stored.
        String keyMd51 = StringUtils.encode(key);
        ExpressApi.getInstance().searchSpell(keyMd51, token, word, new HttpCallback.Callback() {

            @Override
            public void execute(int status, String res, List<Cookie> cookies) {
                // -1 marks a body to parse, which must be JSON with a numeric code. Other statuses
                // are forwarded as message codes that the handler has no case for.
                if (status == -1) {
                    System.out.println(res);
                    JSONObject json = JSONObject.parseObject(res);
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    // A negative code is shown as a toast through post, so it runs on the main
                    // thread like the handler.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    Message message = new Message();
                    Bundle bundle;
                    if (code == 0) {
                        message.what = 1;
                        bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (code == 2) {
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    return;
                } else {
                    handler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    private Handler handler = new Handler() {

        // Only message 1 changes what is on screen.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String info = bundle.getString("res");
                    // info must be a JSON array, and each element's toString becomes one row, e.g.
                    // ["ab","abd"] gives two rows. An empty info string leaves the old rows in
                    // place.
                    if (!TextUtils.isEmpty(info)) {
                        resultList.clear();
                        JSONArray jsonArray = JSONArray.parseArray(info);
                        for (int i = 0; i < jsonArray.size(); i++) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("", jsonArray.get(i).toString());
                            resultList.add(map);
                        }
                        // An empty array hides the list, and it shows again only when a later
                        // response has rows.
                        if (resultList.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            listView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }

        ;
    };

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes resultList directly because the adapter shows it unfiltered and the
        // list has no header rows.
        String spell = resultList.get(position).get("");
        Intent intent = new Intent();
        intent.putExtra("res", spell);
        // The chosen text goes back under "res" with result code 20, which the starting screen
        // must check to read it.
        this.setResult(20, intent);
        finish();
    }
}
