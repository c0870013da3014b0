/*
 * Lists shipping companies with the freight template and transfer-fee template bound to each,
 * fetched by ExpressApi.getFreightMoulds. onResume calls loadMoulds, so the list is fetched again
 * each time the screen returns to the front, for example after adding a template in
 * EditMouldActivity or choosing one in MouldListActivity. The network callback turns the reply
 * into Messages on messageHandler, which dismisses the loading dialog and then refills beans and
 * notifies FreightAdapter. The activity and the adapter share the one beans list, so changes show
 * only through notifyDataSetChanged. Tapping the freight or transfer part of a row opens
 * MouldListActivity for that company and template kind.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.FreightBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 运费/中转费模板
 */
public class FreightMouldActivity extends BaseAct implements
        AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * The same instance is handed to FreightAdapter in initViews, so it must be cleared and
     * refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private List<FreightBean> beans = new ArrayList<FreightBean>();
    private Context context;
    private FreightAdapter adapter;
    /**
     * Replaced by a new dialog on each loadMoulds call and dismissed by messageHandler on every
     * message, or by the posted runnable for negative codes.
     */
    private Dialog progressDialog = null;

    /**
     * fastjson's getString gives null for an absent key; getView treats null names like empty ones
     * through TextUtils.isEmpty.
     */
    private FreightBean parseBean(JSONObject object) {
        FreightBean bean = new FreightBean();
        bean.setShipper_name(object.getString("shipper_name"));
        bean.setShipper_code(object.getString("shipper_code"));
        bean.setTpl_name(object.getString("tpl_name"));
        bean.setTpl_id(object.getString("tpl_id"));
        bean.setId(object.getString("id"));
        bean.setTransfer_tpl_id(object.getString("transfer_tpl_id"));
        bean.setTransfer_tpl_name(object.getString("transfer_tpl_name"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fright_mould_activity);
        this.context = this;
        this.initViews();
    }

    /**
     * Loading here rather than in onCreate covers both the first show and every return from the
     * screens this one opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadMoulds();
    }

    private void loadMoulds() {
        this.progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        this.progressDialog.show();
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String auth = StringUtils.encodeAuth(username);
        ExpressApi.getInstance().getFreightMoulds(auth, token, new OkHttpDns.Callback() {

            @Override
            public void execute(int status, String string, List<Cookie> cookies) {
                // Only status -1 brings a body; any other status reaches the handler as
                // message.what, where no case matches, so it only dismisses the dialog. A missing
                // or non-numeric code makes parseInt throw out of this callback.
                if (status == -1) {
                    System.out.println(string);
                    JSONObject json = JSON.parseObject(string);
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    // The dismiss happens inside the posted runnable because on this path no
                    // message reaches handleMessage to do it.
                    if (code < 0) {
                        FreightMouldActivity.this.messageHandler
                                .post(new Runnable() {

                                    @Override
                                    public void run() {
                                        FreightMouldActivity.this.progressDialog.dismiss();
                                        System.out.println(info);
                                        ToastUtils.showToast(context, info);
                                    }
                                });
                        return;
                    }
                    // Code 0 forwards info under the key res, while codes 1 and 2 send bare
                    // messages. Message 2 has no case in the handler, so it only dismisses the
                    // dialog.
                    Message message = new Message();
                    if (code == 0) {
                        message.what = 0;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        message.setData(b);
                        FreightMouldActivity.this.messageHandler.sendMessage(message);
                    } else if (code == 1) {
                        message.what = 1;
                        FreightMouldActivity.this.messageHandler.sendMessage(message);
                    } else if (code == 2
                            ) {
                        message.what = 2;
                        FreightMouldActivity.this.messageHandler.sendMessage(message);
                    }
                } else {
                    FreightMouldActivity.this.messageHandler.sendEmptyMessage(status);
                }
            }
        }, this);
    }

    /**
     * Must run in onCreate, before the first loadMoulds from onResume, because the handler calls
     * adapter.notifyDataSetChanged.
     */
    private void initViews() {
        this.findViewById(R.id.headimg).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FreightMouldActivity.this.finish();
                    }
                });
        ((TextView) this.findViewById(R.id.headtext)).setText("运费/中转费模板");
        ((TextView) this.findViewById(R.id.headbutton)).setText("添加运费模板");
        // No result is read back from EditMouldActivity; the reload in onResume picks up any
        // change.
        this.findViewById(R.id.headbutton).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        FreightMouldActivity.this.startActivity(new Intent(context, EditMouldActivity.class));
                    }
                });
        listView = (ListView) this.findViewById(R.id.lv_mould);
        listView.setOnItemClickListener(this);
        adapter = new FreightAdapter(beans);
        listView.setAdapter(adapter);
    }

    /**
     * Left empty: rows react through the click listeners that getView sets on their two inner
     * layouts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }

    private class FreightAdapter extends BaseAdapter {

        private List<FreightBean> beans;

        public FreightAdapter(List<FreightBean> beans) {
            this.beans = beans;
        }

        @Override
        public int getCount() {
            return this.beans.size();
        }

        @Override
        public Object getItem(int position) {
            return this.beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates freight_item once and caches its views in the tag, while a
            // recycled row reuses them. Inflating with a null parent means layout params on the
            // item's root are not applied.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.freight_item, null);
                holder = new ViewHolder();
                holder.logiText /* 物流公司 */= (TextView) convertView
                        .findViewById(R.id.tv_logi);
                holder.mouldText /* 运费模板 */= (TextView) convertView
                        .findViewById(R.id.tv_moudle);
                holder.mouldTitleText /* 运费标题 */= (TextView) convertView
                        .findViewById(R.id.tv_title_moudle);
                holder.transferTitleText /* 中转标题 */= (TextView) convertView
                        .findViewById(R.id.tv_title_transfer);
                holder.transferText /* 中转模板 */= (TextView) convertView
                        .findViewById(R.id.tv_transfer);
                holder.mouldLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_module);
                holder.transferLayout = (LinearLayout) convertView
                        .findViewById(R.id.ll_transfer);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final FreightBean bean = this.beans.get(position);
            holder.logiText.setText(bean.getShipper_name());

            // Both branches set text, colour and visibility because rows are recycled: a row that
            // showed a bean with a tpl_name, reused for a bean without one, must get mouldText
            // back to INVISIBLE and its title back to main_color.
            if (TextUtils.isEmpty(bean.getTpl_name())) {
                holder.mouldTitleText.setText("未添加运费模板");
                holder.mouldTitleText.setTextColor(context.getResources().getColor(
                        R.color.main_color));
                holder.mouldText.setText("");
                holder.mouldText.setVisibility(View.INVISIBLE);
            } else {
                holder.mouldText.setVisibility(View.VISIBLE);
                holder.mouldTitleText.setText("已添加运费模板");
                holder.mouldTitleText.setTextColor(context.getResources().getColor(
                        R.color.result_view));
                holder.mouldText.setText(bean.getTpl_name());
            }
            if (TextUtils.isEmpty(bean.getTransfer_tpl_name())) {
                holder.transferTitleText.setText("未添加中转费模板");
                holder.transferTitleText.setTextColor(context.getResources().getColor(
                        R.color.main_color));
                holder.transferText.setText("");
                holder.transferText.setVisibility(View.INVISIBLE);
            } else {
                holder.transferTitleText.setText("已添加中转费模板");
                holder.transferTitleText.setTextColor(context.getResources().getColor(
                        R.color.result_view));
                holder.transferText.setVisibility(View.VISIBLE);
                holder.transferText.setText(bean.getTransfer_tpl_name());
            }
            // Listeners are replaced on every bind so that the captured final bean is the one now
            // in this row, not the one from the row's earlier use.
            holder.mouldLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MouldListActivity.class);
                    intent.putExtra("shipper_code", bean.getShipper_code());
                    intent.putExtra("shipper_name", bean.getShipper_name());
                    // The freight side sends tpl_id with source 1; id is always sent empty.
                    intent.putExtra("tpl_id", bean.getTpl_id());
                    intent.putExtra("id", "");
                    intent.putExtra("source", "1");
                    startActivity(intent);
                }
            });
            holder.transferLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MouldListActivity.class);
                    intent.putExtra("shipper_code", bean.getShipper_code());
                    intent.putExtra("shipper_name", bean.getShipper_name());
                    // The transfer side differs only in sending transfer_tpl_id and source 2.
                    intent.putExtra("tpl_id", bean.getTransfer_tpl_id());
                    intent.putExtra("id", "");
                    intent.putExtra("source", "2");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Keeps the row's views so getView skips findViewById on recycled rows.
         */
        class ViewHolder {
            private TextView logiText/* 物流公司 */, mouldText
				/* 运费模板 */, mouldTitleText/* ,运费标题 */,
                    transferTitleText/* ,中转标题 */, transferText;
            private LinearLayout mouldLayout/* ,运费点击 */,
                    transferLayout;/* ,中转点击 */
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on that thread's looper, where the adapter may be touched.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs first for every message, whatever its what value, so every handled reply closes
            // the loading dialog.
            FreightMouldActivity.this.progressDialog.dismiss();
            switch (msg.what) {
                case 0:// 返回成功
                    Bundle data = msg.getData();
                    String res = data.getString("res");// 模板列表的Json数组字符串
                    JSONArray json = JSON.parseArray(res);
                    // The whole list is rebuilt on each success: three entries give exactly three
                    // beans, with nothing left over from the earlier load.
                    FreightMouldActivity.this.beans.clear();
                    for (int i = 0; i < json.size(); i++) {
                        FreightBean bean = FreightMouldActivity.this
                                .parseBean(json.getJSONObject(i));
                        FreightMouldActivity.this.beans.add(bean);
                    }
                    // Required because the adapter reads beans directly; without this call the
                    // ListView would keep drawing stale rows.
                    FreightMouldActivity.this.adapter.notifyDataSetChanged();
                    break;
                // Code 1 opens FaceSetAct and finishes this screen, so going back from there does
                // not reload this list and open it again.
                case 1:
                    ToastUtils.showToast(context, "绑定单子面单后方可使用！");
                    ToastUtils.openActivity(context, FaceSetAct.class);
                    FreightMouldActivity.this.finish();
                    break;
            }
        }

        ;
    };
}
