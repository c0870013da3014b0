/*
 * Runs a withdrawal screen. On each resume while the static needLoad flag is true, it fetches the
 * user's balance, real-name status and payout accounts through ExpressApi. The shared handler then
 * applies each network result on the main thread. A usable Alipay or WeChat account is preselected
 * into account and accountType, and the user can change it through CashDialogActivity's result.
 * The confirm button checks the typed amount against maxCash and a 1.00 minimum before withdraw
 * sends it. onCreate sets needLoad and a successful load clears it, so returning from other
 * screens does not refetch.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.bean.CashBean;
import com.zalvenor.www.bean.CashList;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class CashActivity extends Activity implements View.OnClickListener{
    private Context context;
    /**
     * Holds the most recently created instance of this screen; onCreate overwrites it each time.
     */
    public static Activity activity;
    private LinearLayout addLayout;
    private TextView okText,helpText,cashAllText;
    private ImageView delImage;
    private EditText totalEdit;
    private ImageView itemImage;
    private TextView itemTitle,itemIntro;
    private Dialog dialog;
    /**
     * Balance string taken from the server's "cash" field. It is null until the first successful
     * load, and later serves as the input hint, the fill-all value and the upper bound for a
     * withdrawal.
     */
    private String maxCash;
    private JSONObject wxInfo,aliInfo;
    /**
     * Starts empty and receives both account beans once a load succeeds. It is passed as a
     * Serializable extra to the account-management and account-chooser screens.
     */
    private CashList cashList=new CashList();
    /**
     * Static, so it is shared by every instance. onResume refetches only while it is true.
     */
    public static boolean needLoad = true;
    /**
     * An empty value means no payout account is selected, and the confirm button then refuses to
     * submit.
     */
    private String account="";//提现账号
    private String accountType;//1,微信 2.支付宝
    private Button headButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_layout_activity);
        // Reset on every creation so a new instance loads at least once, even if an earlier
        // instance already cleared the shared flag.
        needLoad = true;
        context = this;
        activity = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.headtext);
        tv.setText("");
        headButton= (Button) findViewById(R.id.headbutton);
        headButton.setVisibility(View.VISIBLE);
        headButton.setText("");
        headButton.setOnClickListener(this);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        addLayout.setOnClickListener(this);
        okText = (TextView) findViewById(R.id.tv_ok);
        okText.setOnClickListener(this);
        helpText = (TextView) findViewById(R.id.tv_help);
        helpText.setOnClickListener(this);
        cashAllText = (TextView) findViewById(R.id.tv_cash_all);
        cashAllText.setOnClickListener(this);
        delImage = (ImageView) findViewById(R.id.iv_del);
        delImage.setOnClickListener(this);
        totalEdit = (EditText) findViewById(R.id.et_total);
        totalEdit.addTextChangedListener(textWatcher);
        itemImage = (ImageView) findViewById(R.id.item_img);
        findViewById(R.id.tv_notes).setOnClickListener(this);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemIntro = (TextView) findViewById(R.id.item_intro);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After the first successful load, coming back from account management or the chooser
        // keeps the current data instead of reloading.
        if (needLoad) {
            loadCashInfo();
        }
    }
    private void loadCashInfo(){
            // Kept in a field because the handler and the posted error runnable both dismiss this
            // same dialog.
            dialog = ExpressApi.createLoadingDialog(this, "");
            dialog.show();
            String username = PreferenceUtils.getString2("username", "");
            String token = PreferenceUtils.getString2("token", "");
            String encodedUsername = StringUtils.encodeAccount(username);
            ExpressApi.getInstance().getUserInfo(encodedUsername, token, new OkHttpDns.Callback() {
                @Override
                public void execute(int code, String res, List<Cookie> cookies) {
                    if (code != -1) {
                        handler.sendEmptyMessage(code);
                        return;
                    }
                    System.out.println(res);
                    JSONObject obj = JSON.parseObject(res);
                    // The server's "code" string decides the branch. A negative value shows the
                    // info text, 0 hands the info JSON to the handler as message 0, and 2 becomes
                    // message 2, which leads to login. Other non-negative values post nothing.
                    int resultCode = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    if (resultCode < 0) {
                        // Posting through the handler runs the dialog and toast work on the thread
                        // that created the handler, which is the main thread here.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (resultCode == 0) {
                            msg.what = 0;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else if (resultCode == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, context);


    }
    /**
     * Every message first dismisses the loading dialog. The message ids are -3 and -2 for
     * transport errors, 0 for loaded account data, 2 for a session that needs login and 3 for a
     * completed withdrawal.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case -3:
                    // 请求超时
                    ToastUtils.showToast(context, R.string.net_timeout);
                    finish();
                    break;
                case -2:
                    // 请求失败
                    ToastUtils.showToast(context, R.string.net_failed);
                    finish();
                    break;
                case 0:
                    // Holds the "info" payload from the server, itself a JSON object string.
                    String res = msg.getData().getString("res");
                    System.out.println(res);
                    if(!res.equals("")){
                        JSONObject obj= JSON.parseObject(res);
                        maxCash=obj.getString("cash");
                        // Only an exact "0" is widened to "0.00" so the hint and fill-all show two
                        // decimals; a value such as "12.5" is kept unchanged.
                        if(maxCash.equals("0")){
                            maxCash="0.00";
                        }
                        String isReal=obj.getString("is_real");
                        // is_real values 0 and 3 both show a popup that leads to RealNameActivity,
                        // and 1 shows a pending notice whose button closes this screen. Any other
                        // value goes on to account setup. Each popup branch returns before
                        // needLoad is cleared, so the next onResume loads again.
                        if(isReal.equals("0")){
                            final View view = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                            PopupUtils.showPopup(CashActivity.this, view);
                            ((TextView) view.findViewById(R.id.tv_id_card)).setText("");
                            ((TextView) view.findViewById(R.id.tv_win_title)).setText("");
                            ((Button) view.findViewById(R.id.bt_cancel)).setVisibility(View.GONE);
                            Button ok = (Button) view.findViewById(R.id.bt_ok);
                            ok.setText("");
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupUtils.dismissPopup(view);
                                    ToastUtils.navigate(context,RealNameActivity.class);
                                }
                            });
                            return;
                        }else if(isReal.equals("3")){
                            final View view = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                            PopupUtils.showPopup(CashActivity.this, view);
                            ((TextView) view.findViewById(R.id.tv_id_card)).setText("");
                            ((TextView) view.findViewById(R.id.tv_win_title)).setText("");
                            ((Button) view.findViewById(R.id.bt_cancel)).setVisibility(View.GONE);
                            Button ok = (Button) view.findViewById(R.id.bt_ok);
                            ok.setText("");
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupUtils.dismissPopup(view);
                                    ToastUtils.navigate(context,RealNameActivity.class);
                                }
                            });
                            return;
                        }else if(isReal.equals("1")){
                            final View view = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                            PopupUtils.showPopup(CashActivity.this, view);
                            ((TextView) view.findViewById(R.id.tv_id_card)).setText("实名认证审核中\n"+obj.getString("kdigewx"));
                            ((TextView) view.findViewById(R.id.tv_win_title)).setText("");
                            ((Button) view.findViewById(R.id.bt_cancel)).setVisibility(View.GONE);
                            Button ok = (Button) view.findViewById(R.id.bt_ok);
                            ok.setText("");
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupUtils.dismissPopup(view);
                                    finish();
                                }
                            });
                            return;
                        }else{
                            // Copies account, name and state of both payout accounts into beans so
                            // other screens receive them through cashList.
                            wxInfo=obj.getJSONObject("wx_info");
                            aliInfo=obj.getJSONObject("");
                            CashBean wxBean=new CashBean();
                            wxBean.setAccount(wxInfo.getString("account"));
                            wxBean.setName(wxInfo.getString("name"));
                            wxBean.setState(wxInfo.getString("state"));
                            cashList.setWx_info(wxBean);
                            CashBean ailiBean=new CashBean();
                            ailiBean.setAccount(aliInfo.getString("account"));
                            ailiBean.setName(aliInfo.getString("name"));
                            ailiBean.setState(aliInfo.getString("state"));
                            cashList.setAli_info(ailiBean);
                            totalEdit.setHint("最大可提现金额为"+maxCash);
                            // Alipay is preferred. An account counts as usable only when its
                            // account string is non-empty and its state is "1". For example, an
                            // empty Alipay account plus WeChat account "abc" with state "1"
                            // selects WeChat with accountType "1".
                            if(!TextUtils.isEmpty(cashList.getAli_info().getAccount())&&cashList.getAli_info().getState().equals("1")){
                                itemTitle.setText("");
                                if(cashList.getAli_info().getName().equals("")){
                                    itemIntro.setText("");
                                }else {
                                    itemIntro.setText(cashList.getAli_info().getName());
                                }
                                account=cashList.getAli_info().getAccount();
                                accountType="2";
                                itemImage.setBackgroundResource(R.drawable.btn_turn);
                            }else if(!TextUtils.isEmpty(cashList.getWx_info().getAccount())&&cashList.getWx_info().getState().equals("1")){
                                itemTitle.setText("");
                                itemIntro.setText(cashList.getWx_info().getName());
                                account=cashList.getWx_info().getAccount();
                                accountType="1";
                                itemImage.setBackgroundResource(R.drawable.btn_turn);
                            } else {
                                itemTitle.setText("");
                                String status1 = "";
                                String status2 = "";
                                if (cashList.getAli_info().getState().equals("1")) {
                                    status1 = "";
                                }
                                if (cashList.getWx_info().getState().equals("1")) {
                                    status2 = "";
                                }
                                String tv = "" + status1 + status2 + "";
                                itemIntro.setText(tv);
                                account="";
                                accountType="";
                                itemImage.setBackgroundResource(R.drawable.btn_bound_80);
                            }
                        }


                    }

                    // Reached when the payload is empty or the account data was applied, so later
                    // resumes skip reloading.
                    needLoad = false;
                    break;
                case 2:
                    ToastUtils.showToast(context,"");
                    // The login screen is opened only when LoginActivity.currentActivity is null.
                    if(LoginActivity.currentActivity==null){
                    ToastUtils.navigate(context,LoginActivity.class);
                }
                    finish();
                    break;
                case 3:
                    ToastUtils.showToast(context,"提现成功，请前往提现账户查看");
                    // Sets MainActivity's static isVisible flag before this screen closes.
                    MainActivity.isVisible = true;
                    finish();
                    break;
            }

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                // The account-management screen receives the current cashList, which may still be
                // empty if no load has succeeded.
                Intent intent=new Intent(context,CashAccManageActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("bean",cashList);
                intent.putExtras(bundle);
                startActivity(intent);

                break;
            case R.id.tv_notes:
                ToastUtils.navigate(context,CashNotesActivity.class);
                break;
            case R.id.iv_del:
                totalEdit.setText("");
                delImage.setVisibility(View.GONE);
                break;
            case R.id.ll_add:
                // Uses the same usable-account test as the load handler. If either account
                // qualifies, the chooser opens with request code 10 and its result comes back in
                // onActivityResult; otherwise the user is sent to account management instead.
                if(!TextUtils.isEmpty(cashList.getAli_info().getAccount())&&cashList.getAli_info().getState().equals("1")
                        ||!TextUtils.isEmpty(cashList.getWx_info().getAccount())&&cashList.getWx_info().getState().equals("1")){
                    Intent dialogIntent=new Intent(context,CashDialogActivity.class);
                    Bundle bundles=new Bundle();
                    bundles.putSerializable("bean",cashList);
                    dialogIntent.putExtras(bundles);
                    startActivityForResult(dialogIntent,10);
                }else {
                    Intent intent2=new Intent(context, CashAccManageActivity.class);
                    Bundle bundles2=new Bundle();
                    bundles2.putSerializable("bean", cashList);
                    intent2.putExtras(bundles2);
                    startActivity(intent2);
                }
                break;
            case R.id.tv_ok:
                // Checks run in this order: empty text does nothing, then a missing account, then
                // an amount above maxCash, then an amount below 1. With maxCash "5.00", input "6"
                // is rejected as insufficient, "0.5" is rejected by the minimum, and "3" is sent.
                String count = totalEdit.getText().toString();
                if (!TextUtils.isEmpty(count)) {
                    if (account.equals("")) {
                        ToastUtils.showToast(context, "提现账户不能为空！");
                        return;
                    }
                    if (Float.parseFloat(count) > Float.parseFloat(maxCash)) {
                        ToastUtils.showToast(context, "提现金额不足!");
                        return;
                    }
                    if (Float.parseFloat(count) >= 1) {
                        withdraw(count);
                        break;
                    }
                    ToastUtils.showToast(context, "提现金额不得小于1.00元!");
                }
                break;
            case R.id.tv_cash_all:
                // Setting the text fires the text watcher, which enables the confirm button when
                // the balance is above zero.
                totalEdit.setText(maxCash);
                break;
            case R.id.tv_help:
                ToastUtils.navigate(context,CashExplainActivity.class);
                break;

        }
    }

    /**
     * Follows the same callback handling as loadCashInfo, except that a result code of 0 becomes
     * message 3, the success toast followed by finishing the screen.
     */
    private void withdraw(String count) {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encodedUsername = StringUtils.encodeAccount(username);
        dialog = ExpressApi.createLoadingDialog(this, "");
        dialog.show();
        // Sends the account and accountType chosen either on load or through the chooser result,
        // together with the raw typed amount string.
        ExpressApi.getInstance().withdraw(encodedUsername, token, account, count, accountType, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> cookies) {
                if (code != -1) {
                    handler.sendEmptyMessage(code);
                    return;
                }
                System.out.println(res);
                JSONObject obj = JSON.parseObject(res);
                int resultCode = Integer.parseInt(obj.getString("code"));
                final String info = obj.getString("info");
                if (resultCode < 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            System.out.println(info);
                            ToastUtils.showToast(context, info);
                        }
                    });
                } else {
                    Message msg = new Message();
                    if (resultCode == 0) {
                        msg.what = 3;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else if (resultCode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                }
            }
        }, context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 matches the request code used when opening CashDialogActivity. data is null when the
        // chooser closes without setting a result.
        if(requestCode==10){
            if(data==null){
                return;
            }
            // The first tag value selects the Alipay account (type "2") and "wxin" selects WeChat
            // (type "1"); any other tag leaves the current selection unchanged.
            String flag=data.getStringExtra("tag");
            if(flag.equals("")){
                itemTitle.setText("");
                if(TextUtils.isEmpty(cashList.getAli_info().getName())){
                    itemIntro.setText("");
                }else {
                    itemIntro.setText(cashList.getAli_info().getName());
                }
                account=cashList.getAli_info().getAccount();
                accountType="2";
            }else if(flag.equals("wxin")){
                itemTitle.setText("");
                itemIntro.setText(cashList.getWx_info().getName());
                account=cashList.getWx_info().getAccount();
                accountType="1";
            }
        }

    }
    //监听输入框，输入数字才可提交，否则无效
    private TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Non-empty text shows the clear icon. Text that does not parse counts as 0, so the
            // button is enabled only for a positive number: "abc" or "0" disables it, while "0.01"
            // enables it.
            if(charSequence.length()>0){
                delImage.setVisibility(View.VISIBLE);
                double total;
                try {
                    total = Double.parseDouble(charSequence.toString());
                } catch (NumberFormatException e) {
                    total = 0;
                }
                if(total>0){
                   okText.setBackgroundResource(R.drawable.shape_green);
                    okText.setClickable(true);
                }else {
                    okText.setBackgroundResource(R.drawable.shape_hui);
                    okText.setClickable(false);
                }
            }else {
                // Empty text hides the clear icon and disables confirm, which also happens after
                // the clear icon empties the field.
                delImage.setVisibility(View.GONE);
                okText.setBackgroundResource(R.drawable.shape_hui);
                okText.setClickable(false);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * On each ACTION_DOWN the keyboard is hidden when the touch falls outside the focused
     * EditText. The event is always passed on, so the touched views still receive it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                View v = getCurrentFocus();
                if (isTouchOutside(v, ev)) {
                    hideKeyboard(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }



    /**
     * Compares raw screen coordinates with the view's on-screen bounds. For a field at (100,200)
     * sized 300x80, a touch at (150,250) is inside and returns false. The comparisons are strict,
     * so a touch exactly on an edge counts as outside. Focus on a view that is not an EditText
     * always returns false.
     */
    private boolean isTouchOutside(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftLoc = {0, 0};
            v.getLocationOnScreen(leftLoc);
            int left = leftLoc[0];
            int top = leftLoc[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /*
隐藏键盘
* */
    private void hideKeyboard(IBinder token) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED. A null token
        // skips the call.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
