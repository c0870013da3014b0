/*
 * Lets a user fill in a coupon form and either create a new coupon or, when the launching intent's
 * "flag" extra is "edit", change an existing coupon's quantity and its stopped state. onCreate
 * reads the flag. initViews finds the views and builds two option pickers and a chained pair of
 * date pickers. In edit mode it then fills the form from the serialized coupon and locks most
 * fields. onClick checks the input and hands off to createCoupon or changeStatus, which disable
 * saving, show a loading dialog and call ExpressApi; their callbacks report back through
 * resultHandler, which closes the dialog and either finishes the activity or re-enables saving.
 * The pickers and the save path share startDate, endDate and the other form fields.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.CouponBean;
import com.zalvenor.www.custom.ClearEditText;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the header back image, the save, cancel, plus and minus buttons
 * and the time and count rows, and as the listener for the coupon type radio group.
 */
public class CouponCreateAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private TextView saveButton, cancelButton, plusButton, minusButton;
    private RadioGroup typeGroup;
    private LinearLayout discountLayout, faceValueLayout, maxLayout, timeLayout, countLayout;
    private TextView typeText, tipText, timeText, countText;
    private ClearEditText nameEdit, discountEdit, directDiscountEdit, minPayEdit, couponNumEdit,
            maxDiscountEdit, instructionsEdit;
    private Dialog loadingDialog;
    /**
     * Labels for the per-user limit picker. The picker copies the chosen label into countText, and
     * that text, not an index, is sent as limitNum.
     */
    private List<String> countOptions = new ArrayList<>();
    /**
     * Index 0 opens the custom start and end date pickers; indexes 1 to 4 set fixed ranges that
     * start at DateUtils.today().
     */
    private List<String> validityOptions = new ArrayList<>();
    private OptionsPickerView countPicker, validityPicker;
    private TimePickerView startTimePicker, endTimePicker;
    /**
     * Snapshot taken in beforeTextChanged, so the discount watcher can put the earlier text back
     * when a value above 9.9 is typed.
     */
    private String previousDiscountText = "";
    /**
     * Holds the start picker's result as yyyy-MM-dd text. It is copied into startDate only when
     * the end picker accepts the range.
     */
    private String pendingStartDate = "";
    /**
     * Form values sent by createCoupon. discountType "1" matches rb_direct and "2" matches
     * rb_discount, and "1" is the starting type. startDate and endDate start as the range
     * DateUtils gives for today and 30 days ahead, which timeText shows before any picker is used.
     */
    private String discountType = "1", couponName = "", startDate = DateUtils.today(),
            endDate = DateUtils.formatDaysAhead(30, "yyyy-MM-dd"), couponCount = "", limitNum = "",
            minPay = "", maxDiscount = "", discountValue = "", instructions = "";
    /**
     * Set only in edit mode, from the "data" extra. The edit branches of onClick and changeStatus
     * read it, so they depend on that mode.
     */
    private CouponBean coupon;
    /**
     * Built on the main thread during activity construction, so it runs on the main looper. The
     * network callbacks go through it for UI work. what 0 means created and what 1 means edited.
     * Any other value, including 2, dismisses the dialog and re-enables saving.
     */
    private Handler resultHandler = new Handler() {
        // The dismiss runs before the switch, so the dialog closes on every outcome, including the
        // ones that finish the activity.
        public void handleMessage(android.os.Message msg) {
            if (CouponCreateAct.this.loadingDialog != null) {
                CouponCreateAct.this.loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(context, "添加成功");
                    finish();
                    break;
                case 1:
                    ToastUtils.showToast(context, "编辑成功");

                    finish();
                    break;
                default:
                    saveButton.setEnabled(true);
                    break;
            }
        }

        ;
    };
    /**
     * Replaced in onCreate by the "flag" extra. initViews and onClick call equals on it, so the
     * launching intent must supply that extra.
     */
    private String flag = "create";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_create_activity);
        context = this;

        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");

        initViews();
    }

    /**
     * Every lookup targets coupon_create_activity, so this must run after setContentView. The
     * pickers are built before the listeners are attached, so onClick never finds a picker field
     * unset.
     */
    private void initViews() {
        if (flag.equals("edit")) {
            ((TextView) findViewById(R.id.headtext)).setText("修改优惠券");
        } else {
            ((TextView) findViewById(R.id.headtext)).setText("创建优惠券");
        }
        findViewById(R.id.headimg).setOnClickListener(this);

        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        typeText = (TextView) findViewById(R.id.tv_type);
        tipText = (TextView) findViewById(R.id.tv_tip);
        discountLayout = (LinearLayout) findViewById(R.id.ll_discount);

        faceValueLayout = (LinearLayout) findViewById(R.id.ll_face_value);
        maxLayout = (LinearLayout) findViewById(R.id.ll_max);
        timeLayout = (LinearLayout) findViewById(R.id.ll_time);
        timeText = (TextView) findViewById(R.id.tv_coupon_time);
        countLayout = (LinearLayout) findViewById(R.id.ll_getnun);
        countText = (TextView) findViewById(R.id.tv_coupon_num);
        saveButton = (TextView) findViewById(R.id.tv_save);
        cancelButton = (TextView) findViewById(R.id.tv_cacle);
        plusButton = (TextView) findViewById(R.id.tv_addition);
        minusButton = (TextView) findViewById(R.id.tv_subtraction);
        nameEdit = (ClearEditText) findViewById(R.id.et_name);
        discountEdit = (ClearEditText) findViewById(R.id.et_discount_1);
        directDiscountEdit = (ClearEditText) findViewById(R.id.et_discount_2);
        minPayEdit = (ClearEditText) findViewById(R.id.et_min_pay);
        couponNumEdit = (ClearEditText) findViewById(R.id.et_coupon_num);
        maxDiscountEdit = (ClearEditText) findViewById(R.id.et_tallest_discount);
        instructionsEdit = (ClearEditText) findViewById(R.id.et_instructions);
        timeText.setText(startDate + " 至 " + endDate);

        countOptions.add("不限制");
        countOptions.add("1张");
        countOptions.add("2张");
        countOptions.add("3张");
        countOptions.add("4张");
        countOptions.add("5张");

        // Choosing a row copies its label into countText and changes its text color away from the
        // initial look.
        countPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                countText.setText(countOptions.get(options1));
                countText.setTextColor(Color.parseColor("#b0000000"));
            }
        }).setCyclic(false, false, false)
                .setSelectOptions(0).setContentTextSize(18).build();
        countPicker.setPicker(countOptions);

        // curTime is today's date as yyyy-MM-dd text. It is split into year, month and day to
        // build the lower bound of both date pickers.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String curTime = sdf.format(System.currentTimeMillis());
        Calendar curDate = Calendar.getInstance();

        Calendar rangeStart = Calendar.getInstance();
        String[] parts = curTime.split("-");
        // Calendar months are zero-based, hence the -1: a month part of "03" becomes index 2.
        rangeStart.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        Calendar rangeEnd = Calendar.getInstance();
        // Upper bound shared by both date pickers: month index 1, day 1, in the year four after
        // the current one.
        rangeEnd.set(Integer.parseInt(parts[0]) + 4, 1, 1);

        // First step of a two-step chain. Confirming a start date opens endTimePicker, and nothing
        // is applied yet.
        startTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // endTimePicker is assigned further down in initViews, which finishes before the
                // user can confirm this picker, so it is set by the time this runs.
                endTimePicker.show();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // The picked start is held in pendingStartDate until an end date is chosen. The
                // range is only checked in endTimePicker's callback.
                pendingStartDate = format.format(date);
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setTitleText("起始时间").setSubmitText("下一步")
                .setDate(curDate).setRangDate(rangeStart, rangeEnd).isCyclic(false).setOutSideCancelable(false).setLabel("年", "月", "日", "", "", "").isCenterLabel(false).isDialog(false)
                .build();

        // Second step. It checks the range against pendingStartDate and, if the range is accepted,
        // writes both dates and the label.
        endTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                CouponCreateAct.this.endDate = format.format(date);
                // Removing the dashes turns each date into zero-padded yyyyMMdd digits, whose
                // numeric order matches their date order, so a plain Long comparison finds a start
                // later than the end.
                if (Long.valueOf(pendingStartDate.replaceAll("-", "")) > Long.valueOf(CouponCreateAct.this.endDate.replaceAll("-",
                        ""))) {
                    ToastUtils.showToast(context, "起始时间不能大于结束时间");
                    // A reversed range puts startDate and endDate back to today and 30 days ahead.
                    // timeText is not touched in this branch.
                    startDate = DateUtils.today();
                    CouponCreateAct.this.endDate = DateUtils.formatDaysAhead(30, "yyyy-MM-dd");
                } else {
                    // The start date is committed only here, after the range check passes.
                    startDate = pendingStartDate;
                    timeText.setText(startDate + " 至 " + CouponCreateAct.this.endDate);
                }
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).setTitleText("结束时间").setDate(curDate)
                .setRangDate(rangeStart, rangeEnd).isCyclic(false).setOutSideCancelable(false).setLabel("年", "月", "日", "", "", "").isCenterLabel(false).isDialog(false).build();

        validityOptions.add("自定义");
        validityOptions.add("1天");
        validityOptions.add("7天");
        validityOptions.add("15天");
        validityOptions.add("30天");

        // A fixed choice sets the label, startDate and endDate together, so the save request
        // carries the range that is shown.
        validityPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                switch (options1) {
                    case 0:
                        // Custom range: the values change only once both date pickers finish.
                        startTimePicker.show();
                        break;
                    case 1:
                        timeText.setText(DateUtils.today() + " 至 " + DateUtils.formatDaysAhead(1, "yyyy-MM-dd"));
                        startDate = DateUtils.today();
                        endDate = DateUtils.formatDaysAhead(1, "yyyy-MM-dd");
                        break;
                    case 2:
                        timeText.setText(DateUtils.today() + " 至 " + DateUtils.formatDaysAhead(7, "yyyy-MM-dd"));
                        startDate = DateUtils.today();
                        endDate = DateUtils.formatDaysAhead(7, "yyyy-MM-dd");
                        break;
                    case 3:
                        timeText.setText(DateUtils.today() + " 至 " + DateUtils.formatDaysAhead(15, "yyyy-MM-dd"));
                        startDate = DateUtils.today();
                        endDate = DateUtils.formatDaysAhead(15, "yyyy-MM-dd");
                        break;
                    case 4:
                        timeText.setText(DateUtils.today() + " 至 " + DateUtils.formatDaysAhead(30, "yyyy-MM-dd"));
                        startDate = DateUtils.today();
                        endDate = DateUtils.formatDaysAhead(30, "yyyy-MM-dd");
                        break;
                    default:
                        break;
                }
            }
        }).setCyclic(false, false, false)
                .setSelectOptions(0).setContentTextSize(18).build();
        validityPicker.setPicker(validityOptions);

        saveButton.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(this);
        timeLayout.setOnClickListener(this);
        countLayout.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);

        // Caps typed discounts at 9.9. beforeTextChanged saves the old text, and onTextChanged
        // puts it back when the new value is higher. For example, typing 5 after "9.9" gives
        // "9.95", which is over 9.9, so the field goes back to "9.9".
        discountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String discount = s.toString().trim();
                if (discount.length() > 0) {
                    float discountFloat;
                    try {
                        discountFloat = Float.parseFloat(discount);
                    } catch (NumberFormatException e) {
                        // Partial input such as "." does not parse and is left as typed.
                        return;
                    }
                    if (discountFloat > 9.9) {
                        ToastUtils.showToast(context,"优惠券折扣应该在1~9.9折之间");
                        // This setText fires the watcher again. With an earlier accepted value the
                        // check passes and nothing more happens.
                        discountEdit.setText(previousDiscountText);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousDiscountText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Edit mode locks the coupon's fixed attributes. The type selector and tip are hidden, and
        // most inputs lose focus and show the stored value only as a hint, so their own text stays
        // empty.
        if (flag.equals("edit")) {
            coupon = (CouponBean) getIntent().getSerializableExtra("data");

            typeGroup.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            typeText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            // is_stop "0" offers stopping and anything else offers restarting. The same test picks
            // the status that the tv_cacle branch of onClick sends.
            if (coupon.getIs_stop().equals("0")) {
                cancelButton.setText("终止发放");
            } else {
                cancelButton.setText("重新启用");
            }

            if (coupon.getType().equals("1")) {
                typeText.setText("直减优惠券");
                directDiscountEdit.setFocusable(false);
                directDiscountEdit.setHint(coupon.getDiscount() + "元");
                faceValueLayout.setVisibility(View.VISIBLE);
                maxLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
            } else {
                typeText.setText("折扣券");
                // Plus and minus only change the discount, which cannot change while editing.
                minusButton.setEnabled(false);
                plusButton.setEnabled(false);
                discountEdit.setFocusable(false);
                discountEdit.setHint(coupon.getDiscount() + "折");
                faceValueLayout.setVisibility(View.GONE);
                maxLayout.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.VISIBLE);
                maxDiscountEdit.setFocusable(false);
                maxDiscountEdit.setHint(coupon.getTallest_discount());
            }

            nameEdit.setFocusable(false);
            nameEdit.setHint(coupon.getName());
            minPayEdit.setFocusable(false);
            minPayEdit.setHint(coupon.getMin_pay());
            // The editable quantity shows what is left: coupon_num minus get_num. For example, 100
            // issued with 30 taken shows 70. Saving adds get_num back.
            couponNumEdit.setText("" + (Integer.parseInt(coupon.getCoupon_num()) - Integer.parseInt(coupon.getGet_num())));
            countLayout.setEnabled(false);
            timeLayout.setEnabled(false);
            timeText.setText(coupon.getStart_time() + " 至 " + coupon.getEnd_time());
            countText.setText(coupon.getLimit_num());
            instructionsEdit.setFocusable(false);
            instructionsEdit.setHint(coupon.getInstructions());

            // The cancel listener is attached only in this branch, so the tv_cacle case of
            // onClick, which reads coupon, runs only in edit mode.
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.ll_time:
                // Hides the soft keyboard for this view's window before the picker opens.
                hideKeyboard(v.getWindowToken());
                validityPicker.show();
                break;
            case R.id.ll_getnun:
                hideKeyboard(v.getWindowToken());
                countPicker.show();
                break;
            case R.id.tv_subtraction:
                // Steps the discount down by 0.1 while it is above 1. For example, 5.0 becomes
                // "4.9". An empty field starts at 9.8. Locale.US keeps a dot as the decimal
                // separator, so the text parses again.
                String discountSub = discountEdit.getText().toString().trim();
                if (discountSub.length() > 0) {
                    double discountFloat = Double.parseDouble(discountSub);
                    if (discountFloat > 1) {
                        discountEdit.setText(String.format(Locale.US, "%.1f", discountFloat - 0.1));
                    }
                } else {
                    discountEdit.setText("9.8");
                }

                break;
            case R.id.tv_addition:
                // Steps up by 0.1 while below 10. The watcher then rejects anything above 9.9, so
                // 9.9 becomes "10.0" and is put back to "9.9". An empty field starts at 9.9.
                String discountAdd = discountEdit.getText().toString().trim();
                if (discountAdd.length() > 0) {
                    double discountFloat = Double.parseDouble(discountAdd);
                    if (discountFloat < 10) {
                        discountEdit.setText(String.format(Locale.US, "%.1f", discountFloat + 0.1));
                    }
                } else {
                    discountEdit.setText("9.9");
                }

                break;
            case R.id.tv_save:
                // Quantity is required in both modes, so it is checked before the branch.
                couponCount = couponNumEdit.getText().toString().trim();
                if (TextUtils.isEmpty(couponCount)) {
                    ToastUtils.showToast(context, "发放数量不能为空！");
                    return;
                }

                // Only "create" takes this path; any other flag value goes to the edit path below.
                if (flag.equals("create")) {
                    couponName = nameEdit.getText().toString().trim();
                    String discountString = discountEdit.getText().toString().trim();
                    String discountDirectString = directDiscountEdit.getText().toString().trim();
                    minPay = minPayEdit.getText().toString().trim();
                    limitNum = countText.getText().toString().trim();
                    instructions = instructionsEdit.getText().toString().trim();
                    maxDiscount = maxDiscountEdit.getText().toString().trim();

                    // Direct type takes its value from the amount field and only needs that field.
                    // Discount type takes the rate and also needs a maximum reduction. Either type
                    // fills in a default name when none is given.
                    if (discountType.equals("1")) {
                        discountValue = discountDirectString;
                        if (TextUtils.isEmpty(discountDirectString)) {
                            ToastUtils.showToast(context, "请输入优惠金额");
                            return;
                        } else if (TextUtils.isEmpty(couponName)) {
                            couponName = "直减券";
                        }
                    } else {
                        discountValue = discountString;
                        if (TextUtils.isEmpty(couponName)) {
                            couponName = "折扣券";
                        }
                        if (TextUtils.isEmpty(discountString)) {
                            ToastUtils.showToast(context, "请输入折扣");
                            return;
                        } else if (TextUtils.isEmpty(maxDiscount)) {
                            ToastUtils.showToast(context, "请输入最高优惠金额");
                            return;
                        }
                    }

                    // Minimum spend is required for both types. couponCount was already checked
                    // above, so the second test here does not fire.
                    if (TextUtils.isEmpty(minPay)) {
                        ToastUtils.showToast(context, "请输入最低消费金额");
                        return;
                    } else if (TextUtils.isEmpty(couponCount)) {
                        ToastUtils.showToast(context, "请输入发放数量");
                        return;
                    }
                    createCoupon();
                } else {
                    // Edit mode sends the new total: the remaining quantity typed plus get_num.
                    // For example, 70 typed with 30 taken sends 100. changeStatus reads
                    // couponCount, so it must be set before the call.
                    couponCount = Integer.parseInt(couponCount) + Integer.parseInt(coupon.getGet_num()) + "";
                    changeStatus("0");
                }
                break;
            case R.id.tv_cacle:
                // Toggles the stopped state: a running coupon (is_stop "0") is sent status "1",
                // and any other state is sent "0".
                if (coupon.getIs_stop().equals("0")) {
                    changeStatus("1");
                } else {
                    changeStatus("0");
                }
                break;
            default:
                break;
        }

    }

    /**
     * Sends the coupon id, couponCount and the given status through ExpressApi.editCoupon. On code
     * 0 it posts what 1, so resultHandler shows the edited toast and finishes the activity.
     */
    private void changeStatus(String status) {
        // Disabled while the request runs. The negative-code path and resultHandler's default
        // case re-enable it, since success finishes the activity.
        saveButton.setEnabled(false);
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        // Both values are read from preferences. Only the username goes through
        // StringUtils.encode; the token is sent as stored.
        String userId = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        userId = StringUtils.encode(userId);
        ExpressApi.getInstance().editCoupon(userId, token, coupon.getId(), couponCount, status, new Callback() {
            @Override
            public void execute(int flag, String response, List<okhttp3.Cookie> headers) {
                // A flag of -1 carries a JSON body to parse. Any other flag is passed on unchanged
                // as msg.what, so resultHandler treats it as a failure unless it equals 0 or 1.
                if (flag == -1) {
                    System.out.println(response);
                    JSONObject jo = JSON.parseObject(response);
                    // The server sends code as a string. 0 is success and 2 reaches
                    // resultHandler's default case. Other non-negative codes send no message.
                    final int code = Integer.parseInt(jo.getString("code"));
                    final String info = jo.getString("info");
                    if (code >= 0) {
                        if (code == 0) {
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            resultHandler.sendMessage(msg);
                        } else if (code == 2) {
                            Message msg = new Message();
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        // Negative codes show the server's info text and re-enable saving. post
                        // runs that UI work on resultHandler's looper.
                        resultHandler.post(new Runnable() {
                            public void run() {
                                if (CouponCreateAct.this.loadingDialog != null) {
                                    CouponCreateAct.this.loadingDialog.dismiss();
                                }
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                CouponCreateAct.this.saveButton.setEnabled(true);
                            }
                        });
                    }
                } else {
                    resultHandler.sendEmptyMessage(flag);
                }
            }
        }, context);
    }

    /**
     * Does the same as changeStatus but calls addCoupon with every form field. The create branch
     * of onClick fills those fields first, and success posts what 0 for the created toast.
     */
    private void createCoupon() {

        saveButton.setEnabled(false);
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        String userId = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        userId = StringUtils.encode(userId);
        // startDate and endDate come from the pickers or their defaults. discountValue holds the
        // amount or the rate, depending on discountType.
        ExpressApi.getInstance().addCoupon(userId, token, discountType, couponName, startDate,
                endDate, couponCount, limitNum, minPay, maxDiscount, discountValue,
                instructions, new Callback() {
                    @Override
                    public void execute(int flag, String response, List<okhttp3.Cookie> headers) {
                        if (flag == -1) {
                            System.out.println(response);
                            JSONObject jo = JSON.parseObject(response);
                            final int code = Integer.parseInt(jo.getString("code"));
                            final String info = jo.getString("info");
                            if (code >= 0) {
                                if (code == 0) {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    Bundle b = new Bundle();
                                    b.putString("res", info);
                                    msg.setData(b);
                                    resultHandler.sendMessage(msg);
                                } else if (code == 2) {
                                    Message msg = new Message();
                                    msg.what = 2;
                                    resultHandler.sendMessage(msg);
                                }
                            } else {
                                resultHandler.post(new Runnable() {
                                    public void run() {
                                        if (CouponCreateAct.this.loadingDialog != null) {
                                            CouponCreateAct.this.loadingDialog.dismiss();
                                        }
                                        System.out.println(info);
                                        ToastUtils.showToast(context, info);
                                        CouponCreateAct.this.saveButton.setEnabled(true);
                                    }
                                });
                            }
                        } else {
                            resultHandler.sendEmptyMessage(flag);
                        }
                    }
                }, context);
    }

    /**
     * Switching type changes which inputs show. Direct shows the face value row; discount shows
     * the rate and maximum rows. discountType then decides which fields the save path reads and
     * requires.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_direct:
                discountLayout.setVisibility(View.GONE);
                faceValueLayout.setVisibility(View.VISIBLE);
                maxLayout.setVisibility(View.GONE);
                discountType = "1";
                break;
            case R.id.rb_discount:
                discountLayout.setVisibility(View.VISIBLE);
                faceValueLayout.setVisibility(View.GONE);
                maxLayout.setVisibility(View.VISIBLE);
                discountType = "2";
                break;
            default:
                break;
        }
    }

}
