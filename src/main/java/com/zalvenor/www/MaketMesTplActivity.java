/*
 * Shows a server-side list of marketing SMS templates and lets the user refresh, add, edit and
 * delete them, or pick one approved template to hand back to the calling screen. loadTemplates and
 * deleteTemplate send requests through ExpressApi. Their callbacks turn the server's return codes
 * into Messages for the shared handler, which dismisses the progress dialog and updates the
 * templates list and its adapter on the UI thread. Add and edit open other screens with
 * startActivityForResult, and onActivityResult parses the JSON they return into the same list. The
 * handler is also passed to SmsTplAdapter, and its 700 and 800 cases, which no method here sends,
 * open the edit screen or confirm a delete.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SmsTplAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.NetCallbacks;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * The activity is its own click, item-click and refresh listener, so bindListeners registers this
 * for every widget.
 */
public class MaketMesTplActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Request codes that onActivityResult uses to tell a returning add screen from a returning
     * edit screen.
     */
    private final int requestAdd = 1;
    private final int requestEdit = 2;
    
    private Context        context;
    private SwipeRefreshLayout    refreshLayout;
    private ListView       listView;
    private SmsTplAdapter adapter;
    /**
     * Backs the adapter and is changed in place by the handler and onActivityResult, so it must be
     * created in initViews before loadTemplates runs.
     */
    private List<Smstpl>   templates;
    private Button addButton = null;
    private Button backButton = null;
    private TextView titleText = null;
    private ImageView headButton = null;
    /**
     * Replaced on each load or delete; the handler dismisses whichever dialog is current when a
     * message arrives.
     */
    Dialog progressDialog;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.headimg: // 返回键
                finish();
                break;
            case R.id.headbutton: // 刷新
                loadTemplates();
                break;
            case R.id.add_btn: // 添加模板
                Intent addIntent=new Intent();
                addIntent.putExtra("flag","maket");
                addIntent.setClass(context,SmstplAddActivity.class);
                // Sends flag "maket" to the add screen; the row it creates comes back through the
                // requestAdd branch of onActivityResult.
                startActivityForResult(addIntent, requestAdd);
                break;
        }
    }




    /**
     * Created during construction on the main thread, so messages sent from network callbacks are
     * handled on the UI thread. Message codes: 0 carries the template array, -3 and -2 are network
     * statuses, -1 closes the screen, 2 forces a new login, and 801 removes a deleted row.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so every message ends the loading state that
            // loadTemplates or deleteTemplate started, including codes with no case.
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    String result = msg.getData().getString("result");

                    // An empty result means the server has no templates; the list is not cleared,
                    // so rows already shown stay.
                    if (result.equals("")) {
                        ToastUtils.showToast(context, "没有任何数据，请先添加短信模版");
                        break;
                    }

                    List<Smstpl> datas = new ArrayList<Smstpl>();


                    // The result is a JSON array of template objects; an element whose parse
                    // throws JSONException is skipped and the others still load.
                    JSONArray jsonArray = JSON.parseArray(result);
                    System.out.println(jsonArray.size());
                    for ( int i = 0; i<jsonArray.size(); ++i){
                        try {
                            Smstpl template = parseTemplate(jsonArray.getJSONObject(i));
                            datas.add(template);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // 更新数据
                    templates.clear();
                    // Refills the same list instance that onActivityResult and case 801 later
                    // change, then builds a new adapter around it.
                    templates.addAll(datas);
                    adapter = new SmsTplAdapter(context, templates, handler);
                    listView.setAdapter(adapter);
                    break;
                case -3:
                    ToastUtils.showToastRes(context, R.string.net_timeout);
                    break;
                case -2:
                    ToastUtils.showToastRes(context, R.string.net_failed);
                    break;
                // Reached from deleteTemplate's default branch, which forwards status -1, so an
                // unexpected delete return code closes this screen.
                case -1:
                    finish();
                    break;
                case 2:
                    ToastUtils.showToast(context, "请重新登录!");
                    ToastUtils.startActivity(context, LoginActivity.class);
                    finish();
                    break;
                case 700://编辑
                    Intent editIntent = new Intent();
                    // The edit screen receives every extra of the message's Bundle, plus flag
                    // "maket".
                    editIntent.putExtras(msg.getData());
                    editIntent.putExtra("flag","maket");
                    editIntent.setClass(context,SmstplEditActivity.class);
                    startActivityForResult(editIntent, requestEdit);
                    break;
                case 800://删除

                    // The template id travels under "sendid", and the delete request starts only
                    // when the user confirms the dialog.
                    final String sendid=msg.getData().getString("sendid");
                    new AlertDialog.Builder(context)
                            .setTitle("删除后数据不能恢复,确认删除吗?")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteTemplate(sendid);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                    break;
                // Sent by deleteTemplate after a successful delete, carrying the deleted id, so
                // the row disappears without reloading the whole list.
                case 801:
                    String id = msg.getData().getString("id");
                    if(id == ""){
                        break;
                    }
                    for(int i = 0; i< templates.size(); i++){
                        if(templates.get(i).getId() == id){
                            templates.remove(i);
                        }
                    }

                    adapter.notifyDataSetChanged();
                    break;
            }
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Smstpl template;

        // A cancelled child screen leaves the list unchanged.
        if (resultCode == RESULT_CANCELED)
        {
            return;
        }

        if (requestCode == requestAdd)
        { // 添加短信模板后返回原短信模板列表，并添加模板数据

            if (data == null)
            {
                return;
            }
            String result=data.getStringExtra("result");

            // The returned text can be a one-element array; stripping the brackets turns, for
            // example, [{"id":"5"}] into {"id":"5"}, which parseObject can read as a single
            // object.
            result = result.replace("[{","{");
            result = result.replace("}]","}");

            if(result != ""){
                try
                {
                    template = parseTemplate(JSON.parseObject(result));
                    // New templates are inserted at index 0, so they appear at the top.
                    templates.add(0, template);
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            adapter.notifyDataSetChanged();
        }
        else if (requestCode == requestEdit)
        { // 编辑短信模板后返回原短信模板列表，并根据条件更新该条数据

            if (data == null)
            {
                return;
            }
            String result = data.getStringExtra("result");
            result = result.replace("[{","{");
            result = result.replace("}]","}");

            try
            {
                template = parseTemplate(JSON.parseObject(result));

                // Removes the first row with the same id, then re-inserts the edited template at
                // the top; if no row matches, the edited template is only added.
                for (int i = 0; i < templates.size(); ++i)
                {
                    if (templates.get(i).getId().equals(template.getId()))
                    {
                        templates.remove(templates.get(i));
                        break;
                    }
                }

                templates.add(0, template);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views must exist before listeners are bound, and the list and adapter must exist before
        // loadTemplates sends results to the handler.
        setContentView(R.layout.smstpl);

        initViews();

        bindListeners();

        loadTemplates(); // 加载短信模板
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    private void initViews()
    {
        
        // Set first because the adapter, the dialogs and the toasts all use this context.
        context = this;
        templates = new ArrayList<Smstpl>();
        
        backButton = (Button)findViewById(R.id.headimg);
        titleText = (TextView)findViewById(R.id.headtext);
        titleText.setText("营销短信模板");
        headButton = (ImageView)findViewById(R.id.headbutton);
        headButton.setVisibility(View.VISIBLE);
        // The shared smstpl layout holds controls this screen does not use, so they are hidden.
        findViewById(R.id.imageView15).setVisibility(View.GONE);
        findViewById(R.id.imageView16).setVisibility(View.GONE);
        findViewById(R.id.rg_type).setVisibility(View.GONE);
        addButton = (Button)findViewById(R.id.add_btn);

        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_container);
        listView = (ListView) this.findViewById(R.id.listView);
        // Starts with an empty list so the ListView has an adapter before the first response.
        adapter = new SmsTplAdapter(context, templates, handler);
        listView.setAdapter(adapter);
    }

    private void bindListeners()
    {
        backButton.setOnClickListener(this);
        headButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports RESULT_CANCELED to the caller, which therefore gets no tpl_id or
        // tpl_content.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        this.setResult(RESULT_CANCELED);
        super.onBackPressed();
    }





    /**
     * Fetches the user's marketing templates. A response body (status -1) is parsed here, and any
     * other status is forwarded to the handler as the message code.
     */
    private void loadTemplates()
    {
        // 加载短信模板
        final String username = PreferenceUtils.getString("username", "");
        final String token = PreferenceUtils.getString("token", "");
        // The username is sent in StringUtils.encode form, together with the stored token.
        final String username_data = StringUtils.encode(username);
        // Shown before the request starts; dismissed by handler or by the Runnable posted for
        // a negative or unhandled return code.
        progressDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
        progressDialog.show();
        
        ExpressApi.getInstance().getMarketingTemplates(username_data, token, new NetCallbacks.Callback() {

            @Override
            public void execute(int status, String data, List<Cookie> headers) {
                if (status == -1) {
                    System.out.println(data);
                    String r_code;
                    JSONObject jsonResult = JSONObject.parseObject(data);
                    r_code = jsonResult.getString("return_code");
                    // Integer.parseInt throws if return_code is missing or not numeric.
                    int res_code = Integer.parseInt(r_code);
                    // Holds the error text for most codes, but the template array as a string for
                    // code 0.
                    final String info = jsonResult.getString("return_info");
                    // Negative server codes only show their text. post runs the dismiss and toast
                    // on the UI thread.
                    if(res_code < 0){
                        handler.post(new Runnable(){
                            public void run() {
                                progressDialog.dismiss();
                                // 更新UI
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                    }else {
                        Message msg1 = new Message();
                        switch (res_code) {
                            // Code 0 hands the template array to handler case 0 for parsing.
                            case 0: {
                                msg1.what = 0;
                                Bundle data2 = new Bundle();
                                data2.putString("result", info);
                                msg1.setData(data2);
                                handler.sendMessage(msg1);
                            }
                            break;
                            // Code 2 makes the handler open the login screen and close this one.
                            case 2:
                                msg1.what = 2;
                                handler.sendMessage(msg1);
                                break;
                            // Any other non-negative code just shows the server's text.
                            default:
                                handler.post(new Runnable(){
                                    public void run() {
                                        progressDialog.dismiss();
                                        ToastUtils.showToast(context, info);
                                    }
                                });
                                break;
                        }
                    }
                }else{
                    handler.sendEmptyMessage(status);
                }
            }

        }, this);
    }
    
    

    /**
     * Copies five string fields from one JSON object; is_pass stays a string that onItemClick
     * compares with "1" and "0".
     */
    private Smstpl parseTemplate(JSONObject jsonObject) throws JSONException
    {
        Smstpl template = new Smstpl();
        template.setId(jsonObject.getString("id"));
        template.setContent(jsonObject.getString("content"));
        template.setAdd_time(jsonObject.getString("add_time"));
        template.setIs_pass(jsonObject.getString("is_pass"));
        template.setReason(jsonObject.getString("reason"));
        
        return template;
    }
    
    /**
     * Result code 20, not RESULT_OK, marks a chosen template, so the caller must check for 20 to
     * read tpl_id and tpl_content.
     */
    public void finishWithResult(String templateId, String templateContent)
    {
       Intent intent = new Intent();
       intent.putExtra("tpl_id", templateId);
       intent.putExtra("tpl_content", templateContent);
       this.setResult(20, intent);
       this.finish();
    }

    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // is_pass "1" means approved and returns the template to the caller. "0" means still
        // pending, and any other value, such as "2", is reported as rejected.
        String tpl_ispass = ((Smstpl) adapter.getItems().get(position)).getIs_pass();
        if(tpl_ispass.equals("1")){
            finishWithResult(((Smstpl) adapter.getItems().get(position)).getId(), ((Smstpl) adapter.getItems().get(position)).getContent());
        }else if(tpl_ispass.equals("0")){
            ToastUtils.showToast(context,"此模板未审核，请联系客服审核！");
        }else{
            ToastUtils.showToast(context,"此模板未通过审核，不能提交");
        }

    }

    @Override
    public void onRefresh() {
        loadTemplates();
        refreshLayout.setRefreshing(false);
    }
    /**
     * Deletes one template by id on the server and, on success, sends message 801 so the handler
     * removes the row locally.
     */
    private void deleteTemplate(final String tpld)
    {
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        final String username_data = StringUtils.encode(username);

        progressDialog = ExpressApi.createLoadingDialog(context, "正在删除,请稍后...");
        progressDialog.show();

        ExpressApi.getInstance().deleteMarketingTemplate(username_data, token, tpld, new NetCallbacks.Callback() {
            @Override
            public void execute(int status, String data, List<Cookie> headers) {
                if (status == -1) {
                    System.out.println(data);
                    String r_code;
                    JSONObject jsonResult = JSON.parseObject(data);
                    r_code = jsonResult.getString("return_code");
                    int res_code = Integer.parseInt(r_code);

                    // A negative delete code closes the screen after dismissing the dialog.
                    if(res_code < 0){
                        handler.post(new Runnable(){
                            public void run() {
                                progressDialog.dismiss();
                                finish();
                            }
                        });
                    }else {
                        Message msg2 = new Message();
                        // Dismissed here on the callback thread as well as in handleMessage, which
                        // dismisses it again when the message arrives.
                        progressDialog.dismiss();
                        switch (res_code) {
                            case 0:
                                // The deleted id goes under "id", the key case 801 reads.
                                msg2.what = 801;
                                Bundle data1 = new Bundle();
                                data1.putString("id", tpld);
                                msg2.setData(data1);
                                handler.sendMessage(msg2);
                                break;
                            case 2:
                                msg2.what = 2;
                                handler.sendMessage(msg2);
                                break;
                            default:
                                // 其他返回码按请求状态处理
                                handler.sendEmptyMessage(status);
                                break;
                        }
                    }
                }else{
                    // Non-response statuses such as -2 or -3 become the matching network toast in
                    // the handler.
                    handler.sendEmptyMessage(status);
                }
            }

        }, this);
    }}
