/*
 * Lists the shipper's price templates of one kind and lets the user bind one to the shipper by
 * ticking its row. Each request shows a loading dialog and sends the encoded stored username and
 * the stored token through ExpressApi. The callback then either posts an error toast or sends a
 * Message to the shared handler, which first dismisses the dialog and then acts on msg.what. A
 * fetch refills mouldBeans, the list the adapter also reads. Ticking or unticking a row sends 3 or
 * 5, which starts a bind call, and a successful bind sends 4, which closes the screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.ResponseHandler.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MouldSetBean;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Reads the intent extras shipper_code, shipper_name, tpl_id, id and source in onCreate, so they
 * are set before the first fetch in onResume.
 */
public class MouldListActivity extends BaseAct implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; swapping
     * in a new list would leave the adapter showing the old rows.
     */
    private List<MouldSetBean> mouldBeans = new ArrayList<>();
    private Context context;
    private MouldAdapter adapter;
    /**
     * Replaced by each request, so the handler and the error runnables always dismiss the most
     * recently shown dialog.
     */
    private Dialog loadingDialog = null;
    private String shipperCode = "";
    private int selectedPos = 0;
    private String shipperName = "";

    /**
     * Created during activity construction, so it is bound to the main looper and its work runs
     * there. Every message dismisses the current dialog first, even 3 and 5, which then open a new
     * one. Codes without a case, such as 2, only dismiss the dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    //列表
                    JSONArray res = JSON.parseArray(msg.getData().getString("res"));
                    mouldBeans.clear();
                    for (int i = 0; i < res.size(); i++) {
                        MouldSetBean mouldSetBean = parseMould(res.getJSONObject(i));
                        mouldBeans.add(mouldSetBean);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // A row was ticked: its tpl_id is bound. Without a moduleId this goes through
                // bindTemplateToShipper; otherwise it goes through bindBigCustomerTemplate with
                // the ticked id and moduleId.
                case 3:
                    String id = msg.getData().getString("id");
                    if (TextUtils.isEmpty(moduleId)) {
                        loadMouldList(id);
                    } else {
                        loadMouldListWithId(id, moduleId);
                    }
                    break;
                case 4:
                    //绑定成功
                    finish();
                    break;
                // A row was unticked: the same bind request is sent, but with an empty template id
                // instead of the row's id.
                case 5:
                    String id2 = msg.getData().getString("id");
                    selectedPos = msg.arg2;
                    if (TextUtils.isEmpty(moduleId)) {
                        loadMouldList("");
                    } else {
                        loadMouldListWithId("", moduleId);
                    }
                    break;
                case 6:
                    //取消
                    ToastUtils.showToast(context, "模板已取消！");
                    break;
            }
        }
    };
    /**
     * Id of the template to show ticked when the list is parsed.
     */
    private String tplId = "";
    /**
     * Read from the "id" extra; when non-empty, binds go through bindBigCustomerTemplate instead
     * of bindTemplateToShipper.
     */
    private String moduleId = "";
    /**
     * "1" selects freight templates and the two-choice add popup; any other value selects
     * transfer-fee templates.
     */
    private String source = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mould_list_activity);
        context = this;
        shipperCode = getIntent().getStringExtra("shipper_code");
        shipperName = getIntent().getStringExtra("shipper_name");
        tplId = getIntent().getStringExtra("tpl_id");
        moduleId = getIntent().getStringExtra("id");
        source = getIntent().getStringExtra("source");
        initViews();
    }

    @Override
    protected void onResume() {
        // Refetching on every resume makes the list show templates added or edited in the
        // activities this screen starts.
        super.onResume();
        fetchMoulds();
    }

    /**
     * Requests all templates for source. A reply with server code 0 sends what 0, and the handler
     * then rebuilds the list.
     */
    private void fetchMoulds() {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();

        String username2 = PreferenceUtils.getString2("username", "");
        String token2 = PreferenceUtils.getString2("token", "");
        String pwd2 = StringUtils.encode(username2);
        ExpressApi.getInstance().listExpressTemplates2(pwd2, token2, source, new Callback() {
            @Override
            public void execute(int code, final String res, List<Cookie> cookies) {
                // -1 marks a delivered reply whose JSON body has a string "code" and an "info"
                // field. Any other value is passed to the handler unchanged as msg.what (see the
                // else branch).
                if (code == -1) {
                    //判断返回参数
                    System.out.println(res);
                    JSONObject rootObj = JSON.parseObject(res);
                    final int msgcode = Integer.parseInt(rootObj.getString("code"));
                    final String info = rootObj.getString("info");
                    // A negative server code means a failure: info is shown as a toast. It is
                    // posted as a Runnable so the dialog and the toast are handled on the main
                    // thread.
                    if (msgcode < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    // Success: info carries the template array and travels in the bundle under
                    // "res".
                    if (msgcode == 0) {
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                    if (msgcode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                        return;
                    }
                } else {
                    // These transport codes share the numbering of the handler's switch, so a
                    // value such as 4 there would finish the activity.
                    handler.sendEmptyMessage(code);
                }

            }
        }, this);
    }

    /**
     * Wires the back button, the shipper-name title, the add-template action and the list with its
     * adapter.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.headtext)).setText(shipperName);
        final TextView addMouldText = (TextView) findViewById(R.id.tv_add_mould);
        // The label reads "add freight template" for source "1" and "add transfer-fee template"
        // otherwise.
        if (source.equals("1")) {
            addMouldText.setText("添加运费模板");
        } else {
            addMouldText.setText("添加中转费模板");
        }
        addMouldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For source "1" a popup offers a standard template (EditCityPriceActivity) or a
                // senior one (SeniorCityActivity), and each choice closes the popup after starting
                // its screen. Other sources go straight to SeniorCityActivity. Each path passes
                // source on.
                if (source.equals("1")) {
                    final View popupView = LayoutInflater.from(context).inflate(R.layout.module_choice_window, null);
                    popupView.findViewById(R.id.ll_module_standard).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MouldListActivity.this, EditCityPriceActivity.class);
                            intent.putExtra("source", source);
                            startActivity(intent);
                            PopupUtils.dismiss(popupView);
                        }
                    });

                    popupView.findViewById(R.id.ll_module_senior).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MouldListActivity.this, SeniorCityActivity.class);
                            intent.putExtra("source", source);
                            startActivity(intent);
                            PopupUtils.dismiss(popupView);
                        }
                    });

                    PopupUtils.show(MouldListActivity.this, popupView);
                } else {
                    Intent intent = new Intent(MouldListActivity.this, SeniorCityActivity.class);
                    intent.putExtra("source", source);
                    startActivity(intent);
                }
            }
        });
        listView = (ListView) findViewById(R.id.mould_list);
        listView.setOnItemClickListener(this);
        // The adapter gets mouldBeans itself, not a copy, which is what lets notifyDataSetChanged
        // in the handler show refreshed rows.
        adapter = new MouldAdapter(mouldBeans);
        listView.setAdapter(adapter);
    }

    /**
     * Opens the template's editor: type "1" opens PriceSetActivity, which also receives source,
     * and every other type opens SeniorDetailActivity. Both receive the tpl_id and name.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mouldBeans.get(position).getType().equals("1")) {
            Intent intent = new Intent(this, PriceSetActivity.class);
            intent.putExtra("id", mouldBeans.get(position).getTpl_id());
            intent.putExtra("module_name", mouldBeans.get(position).getTpl_name());
            intent.putExtra("source", source);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SeniorDetailActivity.class);
            intent.putExtra("id", mouldBeans.get(position).getTpl_id());
            intent.putExtra("module_name", mouldBeans.get(position).getTpl_name());
            startActivity(intent);
        }
    }

    /**
     * Binds template newid to shipperCode for the current source; an empty newid is sent as is.
     * Reply handling matches fetchMoulds, except that success sends 4, which closes this screen.
     */
    private void loadMouldList(final String newid) {

        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");

        loadingDialog.show();
        String username2 = PreferenceUtils.getString2("username", "");
        String token2 = PreferenceUtils.getString2("token", "");
        String pwd2 = StringUtils.encode(username2);
        ExpressApi.getInstance().bindTemplateToShipper(pwd2, token2, newid, shipperCode, source, new Callback() {
            @Override
            public void execute(int code, final String res, List<Cookie> cookies) {
                if (code == -1) {
                    //判断返回参数
                    System.out.println(res);
                    JSONObject rootObj = JSON.parseObject(res);
                    final int msgcode = Integer.parseInt(rootObj.getString("code"));
                    final String info = rootObj.getString("info");
                    if (msgcode < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (msgcode == 0) {
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }

                    if (msgcode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                        return;
                    }


                } else {
                    handler.sendEmptyMessage(code);
                }

            }
        }, MouldListActivity.this);
    }

    /**
     * Called from case 3 with the ticked template's id as delid and moduleId as newid, and from
     * case 5 with an empty delid. Unlike loadMouldList it does not send source. Success also sends
     * 4 and closes the screen.
     */
    private void loadMouldListWithId(final String delid, String newid) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String username2 = PreferenceUtils.getString2("username", "");
        String token2 = PreferenceUtils.getString2("token", "");
        String pwd2 = StringUtils.encode(username2);
        ExpressApi.getInstance().bindBigCustomerTemplate(pwd2, token2, delid, shipperCode, newid, new Callback() {
            @Override
            public void execute(int code, final String res, List<Cookie> cookies) {
                if (code == -1) {
                    //判断返回参数
                    System.out.println(res);
                    JSONObject rootObj = JSON.parseObject(res);
                    final int msgcode = Integer.parseInt(rootObj.getString("code"));
                    final String info = rootObj.getString("info");
                    if (msgcode < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (msgcode == 0) {
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                    if (msgcode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                        return;
                    }


                } else {
                    handler.sendEmptyMessage(code);
                }

            }
        }, MouldListActivity.this);
    }

    /**
     * Copies the template fields and the nested city_price object, which must be present, into a
     * bean. Only a row whose tpl_id equals tplId starts ticked: with tplId "7", rows "7" and "9"
     * give true and false.
     */
    private MouldSetBean parseMould(JSONObject jsonObject) {
        MouldSetBean mouldSetBean = new MouldSetBean();
        mouldSetBean.setTpl_name(jsonObject.getString("tpl_name"));
        mouldSetBean.setAdd_time(jsonObject.getString("add_time"));
        mouldSetBean.setTpl_id(jsonObject.getString("tpl_id"));
        mouldSetBean.setType(jsonObject.getString("type"));
        if (jsonObject.getString("tpl_id").equals(tplId)) {
            mouldSetBean.setIscheck(true);
        } else {
            mouldSetBean.setIscheck(false);
        }

        JSONObject city_price = jsonObject.getJSONObject("city_price");
        MouldSetBean.CityPricBean cityPricBean = new MouldSetBean.CityPricBean();
        cityPricBean.setCity(city_price.getString("city"));
        cityPricBean.setFirst(city_price.getString("first"));
        cityPricBean.setSecond(city_price.getString("second"));
        mouldSetBean.setCity_price(cityPricBean);

        return mouldSetBean;
    }

    /**
     * Renders one row per template: its name, an optional city fee line and a checkbox whose
     * changes drive binding through the handler.
     */
    private class MouldAdapter extends BaseAdapter {

        private List<MouldSetBean> moulds;

        public MouldAdapter(List<MouldSetBean> moulds) {
            this.moulds = moulds;
        }

        @Override
        public int getCount() {
            return moulds.size();
        }

        @Override
        public Object getItem(int position) {
            return moulds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the item id; templates have no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // Inflates a row only when no recycled view is given, and caches its three views in a
            // ViewHolder tag so later calls skip findViewById.
            if (convertView == null) {

                convertView = LayoutInflater.from(context).inflate(R.layout.mould_set_item, null);
                viewHolder = new ViewHolder();
                viewHolder.feeView = (TextView) convertView.findViewById(R.id.tv_fs);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_price_name);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final MouldSetBean bean = moulds.get(position);
            viewHolder.nameView.setText(bean.getTpl_name());
            // A first-weight price of "0" hides the fee line. Otherwise first "10" and second "2"
            // render as "市内：首重 10 元，续重 2 元", that is, within the city the first weight costs 10
            // yuan and each further weight 2 yuan.
            if (bean.getCity_price().getFirst().equals("0")) {
                viewHolder.feeView.setVisibility(View.GONE);
            } else {
                viewHolder.feeView.setVisibility(View.VISIBLE);
                viewHolder.feeView.setText("市内：首重 " + bean.getCity_price().getFirst() + " 元，续重 " + bean.getCity_price().getSecond() + " 元");
            }

            // A recycled row still carries the previous row's listener, and setChecked would fire
            // it, sending a bind request for the wrong template; clearing it first prevents that.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            if (bean.isIscheck()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // Only changes made after this point, that is by the user, reach the handler: a tick
            // sends 3 and an untick sends 5, each with this row's tpl_id under "id".
            viewHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Message msg = new Message();
                    Bundle ndbundle = new Bundle();
                    ndbundle.putString("id", bean.getTpl_id());
                    msg.setData(ndbundle);

                    if (isChecked) {
                        msg.what = 3;
                    } else {
                        msg.what = 5;
                    }
                    handler.sendMessage(msg);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's views so a recycled row need not look them up again.
         */
        class ViewHolder {
            private TextView feeView;
            private TextView nameView;
            private CheckBox checkBox;
        }
    }
}
