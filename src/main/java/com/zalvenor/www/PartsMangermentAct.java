/*
 * Shows a paged, filterable list of parcel records fetched from the server and lets the user act
 * on single rows: mark them picked up, record who collected them or why they were not collected,
 * view a stored picture, or photograph the pickup. Each server call reads the stored username and
 * token and parses the reply's code and info fields in its callback. It then passes the result to
 * the shared handler as a numbered message, and the handler updates partsList, the adapter and the
 * counters on the main thread. Row actions reach the same handler with the row index in arg1;
 * actionCode, partsId and receiverRelation carry the pending action into submitAction and back
 * into the success case. The query state (status, time window or date, search fields, reason
 * filter) is kept in fields, so refresh and load-more repeat the last query. On creation, rows
 * saved in the local database are uploaded and then deleted once the server accepts them.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.PartsGridAdapter;
import com.zalvenor.www.adapter.PratsAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.PratsBean;
import com.zalvenor.www.bean.PratsStatisBean;
import com.zalvenor.www.bean.SyncBean;
import com.zalvenor.www.callback.OssCallback2;
import com.zalvenor.www.callback.OssUploader;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.org.PullListView.ListViewListener;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.view.TitlePopup.ItemClickListener;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements its own click, radio-group, pull-list and permission callbacks, so the views wired in
 * initViews and the EasyPermissions library report straight back to this activity.
 */
public class PartsMangermentAct extends Activity implements OnClickListener,
        OnCheckedChangeListener, ListViewListener, EasyPermissions.PermissionCallbacks {
    private Context context;

    private ClearEditText searchEdit;
    private LinearLayout sendMobLayout;
    private GridView tagGrid;
    private EditText nameEdit;
    private PartsGridAdapter tagAdapter;
    private TextView countText;
    private TextView emptyText;
    private TextView highlightButton;
    private RadioGroup stateGroup;
    private PullListView listView;
    private PratsAdapter partsAdapter;
    private TextView spChoiceText;
    private TextView timeText;
    private ImageView queryButton;
    /**
     * Shared loader instance used to display the picture in the image popup; it is stopped in
     * onDestroy.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Played after a successful pickup (action 31 in message 6) and after message 13. failRingtone
     * is played only when submitAction receives a negative reply code.
     */
    private Ringtone successRingtone;
    private Ringtone failRingtone;
    /**
     * Filled from the local database by loadLocalSyncData, serialized and uploaded by
     * syncLocalData; after the upload succeeds, message 11 joins these ids to delete the same
     * rows.
     */
    private List<SyncBean> syncList = new ArrayList<SyncBean>();
    /**
     * Device identifier read in onCreate and sent only with the local-data upload.
     */
    private String androidId = "";
    /**
     * Status filter sent with every list query. The four state radio buttons set it to "3", "1",
     * "2" and "5" in order. Message 6 also reads it to decide whether action 23 removes the row or
     * only changes its flag, and message 13 reads it to decide between removing the row and
     * reloading.
     */
    private String stateFlag = "3";
    /**
     * The three search fields are filled from the search box according to searchMode. After a
     * non-empty search, exactly one of them holds the text and the other two are empty; an empty
     * search clears all three.
     */
    private String codeQuery = "";
    private String phoneQuery = "";
    private String orderIdQuery = "";
    private String pageFlag = "1";
    /**
     * Counter texts taken from the "count" object of list replies and action replies. Each of them
     * keeps its previous value when a reply has no count object.
     */
    private String totalCount = "";
    private String getCount = "";
    private String fakeCount = "";
    private String noCount = "";
    private List<PratsBean> partsList = new ArrayList<PratsBean>();
    /**
     * Replaced by each request method that shows a progress dialog. The handler dismisses
     * whichever dialog is current whenever any message arrives.
     */
    private Dialog loadingDialog = null;
    private View screenView;
    /**
     * Row dialog inflated fresh by messages 3 and 4 and filled by setupPartsDialog. Because
     * handleMessage closes it at the start of every message, any later reply or row action also
     * closes an open row dialog.
     */
    private View dialogView = null;
    /**
     * Action number sent by submitAction ("13", "23", "31" or "32"). Message 6 reads it again when
     * the reply arrives to decide how to update the row, so it has to stay the same between the
     * request and its reply.
     */
    private String actionCode = "";
    /**
     * Receiver relation or name sent with an action. It is reset to "" after each successful
     * action so that the next action does not reuse it.
     */
    private String receiverRelation = "";
    /**
     * tagArray and typeArray are parallel arrays filled by message 8 from the error-type reply:
     * index i holds the type's tag as text and its label. nameArray is filled by message 9 from
     * the name-list reply.
     */
    private String[] tagArray = null;
    private String[] typeArray = null;
    private String[] nameArray = null;
    private String selectType;
    /**
     * Id of the row the next action, reason report or photo upload applies to. It is set together
     * with selectedPosition.
     */
    private String partsId;
    /**
     * Search mode "1" to "4", restored from the "spchoice" preference in onCreate and saved again
     * whenever the user picks a mode.
     */
    private String searchMode = "1";
    /**
     * Page counter. onResume and onRefresh reset it to 1, and onLoadMore pre-increments it, so the
     * first pull-up after a refresh requests page 2.
     */
    private int pageNum = 1;
    /**
     * Mobile number of the row whose dialog is open. Receiver actions started from the name dialog
     * submit it.
     */
    private String selectedMobile = "";
    /**
     * The launching intent's "tag" extra. "1" starts with today's window, "2" starts with a date
     * and status taken from the intent, and any other value uses the saved window.
     */
    private String tagValue = "0";
    /**
     * Day window sent with list queries, read from the "timezone" preference and defaulting to
     * "14". loadPartsPage clears it whenever dateValue is set, so a specific date takes its place.
     */
    private String timezone = "14";
    /**
     * timeLabels and timeValues pair up by index: picking label i sends timeValues[i] as the
     * window. The last entry, index 6, has an empty value and opens the date picker instead.
     */
    private String[] timeLabels = {"当天", "三天内", "一周内", "两周内", "一月内",
            "一月前", "指定日期"};
    private String[] timeValues = {"1", "3", "7", "14", "30", "31", ""};
    private ContextThemeWrapper dialogContext;
    /**
     * A new builder is created each time the time label is clicked. dialogContext gives it the
     * dialog theme.
     */
    private AlertDialog.Builder timeDialogBuilder;
    /**
     * Swapped onto the time label while the window dialog is open, and swapped back in its dismiss
     * listener.
     */
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    private String username = "";
    private String token = "";
    private TimePickerView timePicker;
    private Calendar calendar;
    /**
     * Date in yyyy-MM-dd form, taken from the picker or from the launching intent. When it is
     * non-empty it takes the place of the day window; choosing a window from the list clears it.
     */
    private String dateValue = "";
    /**
     * Set only by the query button: true for mode "4", false otherwise. The Enter key path leaves
     * it as it was last set.
     */
    private boolean fuzzySearch = false;
    private TitlePopup highlightPopup;
    /**
     * Reason filter chosen in the filter grid. Most new queries reset it to "" before loading, so
     * the filter applies only until the next search, status change or window change.
     */
    private String errorDesc = "";
    /**
     * Absolute path of the file the camera writes to. Message 12 sets it before launching the
     * camera, and onActivityResult reads it to upload the photo.
     */
    private String photoPath = "";
    // 照相机返回码
    private final static int REQUEST_IMAGE_CAPTURE = 1;
    private PratsStatisBean statisBean;

    /**
     * Sends actionCode for partsId with receiverRelation and the given mobile. Reply code 0
     * becomes message 6 carrying info under "res", and code 2 becomes message 2. A negative code
     * plays the failure sound and shows info as a toast. Unlike the other request methods, it
     * shows no progress dialog.
     */
    private void submitAction(String mobile) {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // Only the value sent to the server is encoded; the username field keeps the raw stored
        // value.
        username = StringUtils.encode(username);
        ExpressApi.getInstance().doAction(
                username, token,
                actionCode, partsId,
                receiverRelation, mobile,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        // Only what == -1 goes on to parse result. Any other value is forwarded
                        // unchanged as an empty message, and the handler's -1 to -3 cases use it
                        // to stop the list's refresh and load-more indicators.
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        // The code arrives as text. If it is missing or not numeric,
                        // Integer.parseInt throws in the callback and no message is sent.
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            // The toast and the sound are posted to the handler, so they run on
                            // the main thread the handler was created on, not in the callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    failRingtone.play();
                                    ToastUtils.showToast(context, info);
                                }
                            });
                            return;
                        }
                        // Only codes 0 and 2 produce a message. Other non-negative codes end the
                        // callback without any UI change.
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 6;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * Prepares the freshly inflated dialogView either for the receiver flow (type "name") or for
     * the reason flow (any other type). It has to run after dialogView is inflated and after
     * nameArray, or tagArray and typeArray, are filled; messages 9 and 8 call it right after
     * showing the popup.
     */
    private void setupPartsDialog(final String type) {
        tagGrid = (GridView) dialogView.findViewById(R.id.grid_parts);
        nameEdit = (EditText) dialogView.findViewById(R.id.et_parts_name);
        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_parts_title);
        LinearLayout tagLayout = (LinearLayout) dialogView.findViewById(R.id.ll_parts_tag);
        TextView replaceText = (TextView) dialogView.findViewById(R.id.tv_prats_replace);
        TextView otherText = (TextView) dialogView.findViewById(R.id.tv_parts_other);
        ToggleButton tagToggle = (ToggleButton) findViewById(R.id.tb_tag);
        final RadioGroup relationGroup = (RadioGroup) findViewById(R.id.rg_parts);
        // The toggle starts from the "label" preference, which defaults to true. Changing it saves
        // the new value and shows or hides the relation radio buttons.
        if (PreferenceUtils.getBoolean2("label", true)) {
            tagToggle.setChecked(true);
        } else {
            tagToggle.setChecked(false);
        }
        tagToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    relationGroup.setVisibility(View.VISIBLE);
                    PreferenceUtils.putBoolean2("label", true);
                } else {
                    PreferenceUtils.putBoolean2("label", false);
                    relationGroup.setVisibility(View.GONE);
                }
            }
        });
        // Submits action 32 for the row at selectedPosition, using that row's id and mobile.
        replaceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionCode = "32";
                partsId = partsList.get(selectedPosition).getId();
                submitAction(partsList.get(selectedPosition).getMobile());
            }
        });
        // Each relation radio button sets receiverRelation and immediately submits action 31 with
        // selectedMobile, without waiting for OK. An id outside the four buttons keeps the
        // previous relation but still submits.
        relationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_parts_1:
                        receiverRelation = "本人";
                        break;
                    case R.id.rb_parts_2:
                        receiverRelation = "家人";
                        break;
                    case R.id.rb_parts_3:
                        receiverRelation = "朋友";
                        break;
                    case R.id.rb_parts_4:
                        receiverRelation = "代取";
                        break;
                    default:
                        break;
                }
                actionCode = "31";
                submitAction(selectedMobile);
            }
        });
        sendMobLayout = (LinearLayout) dialogView.findViewById(R.id.ll_send_mob);
        final EditText mobileEdit = (EditText) dialogView.findViewById(R.id.et_parts_mob);
        final EditText inputEdit = (EditText) dialogView.findViewById(R.id.et_parts_name);
        // Receiver mode shows the name tags and relation buttons and hides the mobile field and
        // the replace button. Reason mode does the reverse and lists the error types instead of
        // names.
        if (type.equals("name")) {
            tagLayout.setVisibility(View.VISIBLE);
            replaceText.setVisibility(View.GONE);
            relationGroup.setVisibility(View.VISIBLE);
            titleText.setText("常用联系人：");
            otherText.setText("取件人姓名：");
            inputEdit.setHint("请输入取件人姓名");
            sendMobLayout.setVisibility(View.GONE);
            tagAdapter = new PartsGridAdapter(context, nameArray);
        } else {
            tagLayout.setVisibility(View.GONE);
            replaceText.setVisibility(View.VISIBLE);
            relationGroup.setVisibility(View.GONE);
            titleText.setText("常用原因：");
            otherText.setText("未取原因：");
            inputEdit.setHint("请输入未取原因");
            sendMobLayout.setVisibility(View.VISIBLE);
            tagAdapter = new PartsGridAdapter(context, typeArray);
        }
        tagGrid.setAdapter(tagAdapter);
        // In receiver mode, tapping a name submits action 31 with that name as the relation. In
        // reason mode, a type whose tag is "0" is submitted at once with an empty remark, and any
        // other type is copied into the input for editing before OK. For example, with tags
        // {"0","3"} and labels {A,B}, tapping A reports A, while tapping B puts B into the input.
        tagGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type.equals("name")) {
                    receiverRelation = nameArray[position];
                    actionCode = "31";
                    submitAction(selectedMobile);
                } else if (tagArray[position].equals("0")) {
                    submitReason(typeArray[position], "");
                } else {
                    inputEdit.setText(typeArray[position]);
                }
            }
        });
        findViewById(R.id.bt_prats_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(dialogView);
            }
        });
        // In receiver mode the typed text becomes the relation and action 31 is submitted. In
        // reason mode the typed text is the reason and the mobile field's text is sent as the
        // remark. Empty text is sent as it is.
        findViewById(R.id.bt_prats_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileEdit.getText().toString().trim();
                String input = inputEdit.getText().toString().trim();
                if (type.equals("name")) {
                    receiverRelation = input;
                    actionCode = "31";
                    submitAction(selectedMobile);
                } else {
                    submitReason(input, mobile);
                }
            }
        });
    }

    /**
     * Reports reason and remark for partsId. Reply code 0 becomes message 10, which also carries
     * the reason so the row can show it without a reload. A negative code shows info and dismisses
     * the progress dialog.
     */
    private void submitReason(final String reason, final String remark) {
        loadingDialog = ExpressApi.createLoadingDialog(context,
                "正在请求，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().reportError(username, token, partsId,
                reason, remark,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.showToast(context, info);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }

                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 10;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                bundle.putString("reason", reason);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * Fetches the list of error types. t is passed through the bundle to message 8: 1 opens the
     * row's reason dialog and 2 opens the filter grid in screenView.
     */
    private void loadTagList(final int t) {
        loadingDialog = ExpressApi.createLoadingDialog(context,
                "正在请求，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().getErrorTypes(username, token,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.showToast(context, info);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 8;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                bundle.putInt("t", t);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * Sends the row's defman and mobile through saveDefaultMan. Message 9 parses the info of a
     * code-0 reply as a JSON array of names for the receiver dialog.
     */
    private void loadNameList(final String defman, final String mobile) {
        loadingDialog = ExpressApi.createLoadingDialog(context,
                "正在请求，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().saveDefaultMan(username, token, defman, mobile,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.showToast(context, info);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 9;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * Copies the listed keys from a list-reply object into a bean. fastjson's getString returns
     * null for a missing key, so absent fields end up null in the bean.
     */
    private PratsBean parsePratsBean(JSONObject obj) {
        PratsBean item = new PratsBean();
        item.setAdd_time(obj.getString("add_time"));
        item.setDefman(obj.getString("defman"));
        item.setDoerrorstate(obj.getString("doerrorstate"));
        item.setFlag(obj.getString("flag"));
        item.setGrid(obj.getString("grid"));
        item.setId(obj.getString("id"));
        item.setMarkname(obj.getString("markname"));
        item.setNum(obj.getString("num"));
        item.setOrderid(obj.getString("orderid"));
        item.setPos(obj.getString("pos"));
        item.setReply_con(obj.getString("reply_con"));
        item.setReply_time(obj.getString("reply_time"));
        item.setMobile(obj.getString("mobile"));
        item.setDaofu(obj.getString("daofu"));
        item.setGet_time(obj.getString("get_time"));
        item.setMan(obj.getString("man"));
        item.setPic(obj.getString("pic"));
        item.setPosdesc(obj.getString("posdesc"));
        item.setMclassn(obj.getString("mclassn"));
        item.setDisable(obj.getString("disable"));
        return item;
    }

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper. Every callback above routes its UI work through it, and
     * it is also handed to PratsAdapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // This runs before the switch for every message, so any reply or row action first
            // closes the current progress dialog and the row popup.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (dialogView != null) {
                PopupUtils.dismissPopup(dialogView);
            }
            switch (msg.what) {
                // Every request method maps server code 2 to this case. The selected row's mobile
                // is dialled, if that row exists.
                case 2:
                    if (selectedPosition < partsList.size()) {
                        PhoneUtils.callPhone(PartsMangermentAct.this, partsList
                                .get(selectedPosition).getMobile());
                    }
                    break;
                // A forwarded non-success what value ends both pull indicators. stopLoadMore(true)
                // is the same call used when a page comes back empty.
                case -3:
                case -2:
                case -1:
                    listView.stopRefresh();
                    listView.stopLoadMore(true);
                    break;
                case 1: {//获取未取件的快件的handler
                    searchEdit.setText("");
                    String res = msg.getData().getString("res");
                    String pagenum = msg.getData().getString("pagenum");
                    // Restores the status the request was sent with, so a reply that arrives after
                    // the user has switched tabs is labeled with its own status.
                    stateFlag = msg.getData().getString("flag");
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(res);
                    // The count object is optional. When it is absent, the four counters keep
                    // their earlier values.
                    com.alibaba.fastjson.JSONObject countJsonObject = JSON.parseObject(obj.getString("count"));
                    if (countJsonObject != null) {
                        totalCount = countJsonObject.getString("total_num");
                        getCount = countJsonObject.getString("get_num");
                        fakeCount = countJsonObject.getString("fake_num");
                        noCount = countJsonObject.getString("no_num");
                    }
                    Log.e("未取件数据---", obj.getString("data") + "--count--" + countJsonObject);
                    com.alibaba.fastjson.JSONArray jsonArray = JSONArray
                            .parseArray(obj.getString("data"));
                    List<PratsBean> listTemp = new ArrayList<PratsBean>();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        listTemp.add(parsePratsBean(jsonArray.getJSONObject(i)));
                    }

                    // Page "1" replaces the list and builds a new adapter so it receives the
                    // current stateFlag. Later pages are appended and the same adapter is
                    // notified; stopLoadMore(true) is called when a page brings no rows. For
                    // example, if page 3 returns [], the list stays as it is and loading more
                    // stops.
                    if (pagenum.equals("1")) {
                        partsList.clear();
                        partsList.addAll(listTemp);
                        partsAdapter = new PratsAdapter(context, partsList, handler, stateFlag);
                        listView.setAdapter(partsAdapter);
                        listView.stopRefresh();
                        listView.setRefreshing(true);
                    } else {
                        partsList.addAll(listTemp);
                        partsAdapter.notifyDataSetChanged();
                        listView.stopLoadMore(listTemp.size() == 0);
                        listView.setRefreshing(false);
                    }
                    // With no rows, the list is hidden and the empty text is shown in its place.
                    if (partsList.size() > 0) {
                        searchEdit.setText("");
                        listView.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    countText.setText("今日共计 " + totalCount + ",已取件 " + getCount
                            + ",已代签 " + fakeCount + ",未取件 " + noCount);
                }
                break;
                // Handles the reply to submitAction. It shows the reply's msg, updates the row
                // selected by selectedPosition according to actionCode, then refreshes the
                // counters and the adapter.
                case 6://提交action结果
                    loading = false;
                    com.alibaba.fastjson.JSONObject obj2 = JSON.parseObject(msg
                            .getData().getString("res"));
                    ToastUtils.showToast(context, obj2.getString("msg"));
                    com.alibaba.fastjson.JSONObject objc2 = JSON.parseObject(obj2
                            .getString("count"));
                    // Action 31 and action 13 remove the row, and action 31 also plays the success
                    // sound. Action 23 removes the row only on status tab "2". The remove branches
                    // first check that the list is non-empty.
                    if (actionCode.equals("31")) {
                        if (partsList.size() > 0) {
                            partsList.remove(selectedPosition);
                        }
                        successRingtone.play();
                    } else if (actionCode.equals("13")) {
                        if (partsList.size() > 0) {
                            partsList.remove(selectedPosition);
                        }
                    } else if (actionCode.equals("23") && stateFlag.equals("2")) {
                        if (partsList.size() > 0) {
                            partsList.remove(selectedPosition);
                        }
                    } else if (actionCode.equals("23") && stateFlag.equals("3")) {
                        // On tab "3", action 23 keeps the row and sets its flag to "3". Action 32
                        // keeps the row and sets its flag to "2". An action code that matches no
                        // branch leaves the list unchanged.
                        partsList.get(selectedPosition).setFlag("3");
                    } else if (actionCode.equals("32")) {
                        partsList.get(selectedPosition).setFlag("2");
                    }
                    if (objc2 != null) {
                        totalCount = objc2.getString("total_num");
                        getCount = objc2.getString("get_num");
                        fakeCount = objc2.getString("fake_num");
                        noCount = objc2.getString("no_num");
                    }
                    countText.setText("今日共计 " + totalCount + ",已取件 " + getCount
                            + ",已代签 " + fakeCount + ",未取件 " + noCount);
                    partsAdapter.notifyDataSetChanged();
                    receiverRelation = "";
                    break;
                // Quick action chosen from the row's current flag: "1" gives 13, "2" gives 23 and
                // "3" gives 31. Any other flag keeps whatever actionCode was set before. For
                // example, a row with flag "2" on tab "2" sends 23, and message 6 then removes it.
                case 7:
                    selectedPosition = msg.arg1;
                    String flag = partsList.get(msg.arg1).getFlag();
                    if (flag.equals("1")) {
                        actionCode = "13";
                    } else if (flag.equals("2")) {
                        actionCode = "23";
                    } else if (flag.equals("3")) {
                        actionCode = "31";
                    }
                    partsId = partsList.get(msg.arg1).getId();
                    submitAction(partsList.get(msg.arg1).getMobile());
                    break;
                // Starts the reason flow for row arg1. It inflates a new dialog, records the row,
                // id and mobile, and requests the error types with t = 1; message 8 then shows the
                // dialog.
                case 4:
                    selectedPosition = msg.arg1;
                    dialogView = LayoutInflater.from(context).inflate(
                            R.layout.parts_edit_layout, null);
                    partsId = partsList.get(msg.arg1).getId();
                    selectedMobile = partsList.get(selectedPosition).getMobile();
                    loadTagList(1);
                    break;
                // Starts the receiver flow for row arg1. Message 9 shows the dialog once the name
                // list arrives.
                case 3:
                    selectedPosition = msg.arg1;
                    dialogView = LayoutInflater.from(context).inflate(
                            R.layout.parts_edit_layout, null);
                    partsId = partsList.get(msg.arg1).getId();
                    selectedMobile = partsList.get(selectedPosition).getMobile();
                    loadNameList(partsList.get(msg.arg1).getDefman(), partsList.get(msg.arg1).getMobile());
                    break;
                // Submits action 32 for row arg1 directly, without a dialog.
                case 5:
                    selectedPosition = msg.arg1;
                    actionCode = "32";
                    partsId = partsList.get(msg.arg1).getId();
                    submitAction(partsList.get(msg.arg1).getMobile());
                    break;
                case 8: {
                    com.alibaba.fastjson.JSONArray jsonArray = JSONArray
                            .parseArray(msg.getData().getString("res"));
                    // Both arrays are replaced with the size of the reply, so their lengths always
                    // match. bindTypeGrid and the reason dialog index them together.
                    tagArray = new String[jsonArray.size()];
                    typeArray = new String[jsonArray.size()];
                    for (int i = 0; i < jsonArray.size(); i++) {
                        com.alibaba.fastjson.JSONObject jsonObject = jsonArray
                                .getJSONObject(i);
                        tagArray[i] = jsonObject.getInteger("tag").toString();//异常类型id 备注时请求接口参数
                        typeArray[i] = jsonObject.getString("type");//异常类型名称
                    }
                    // The order matters here: the popup is shown first, and then the view inside
                    // it is configured. Both paths use views inflated before the request was made.
                    int t = msg.getData().getInt("t");
                    if (t == 1) {
                        PopupUtils.showPopup(PartsMangermentAct.this, dialogView);
                        selectType = "reason";
                        setupPartsDialog(selectType);
                    } else if (t == 2) {
                        PopupUtils.showPopup(PartsMangermentAct.this, screenView);
                        bindTypeGrid(screenView);
                    }
                }
                break;
                case 9: {
                    com.alibaba.fastjson.JSONArray jsonArray = JSONArray
                            .parseArray(msg.getData().getString("res"));
                    nameArray = new String[jsonArray.size()];
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each array element is turned into text with toString, so non-string
                        // entries are shown in their JSON form.
                        nameArray[i] = jsonArray.get(i).toString();
                    }
                    PopupUtils.showPopup(PartsMangermentAct.this, dialogView);
                    selectType = "name";
                    setupPartsDialog(selectType);
                }
                break;
                // Shows the reply text and writes the reported reason into the row's doerrorstate,
                // so the list shows it without a reload.
                case 10:
                    String result = msg.getData().getString("res");
                    String reason = msg.getData().getString("reason");
                    ToastUtils.showToast(context, result);
                    loading = false;
                    partsList.get(selectedPosition).setDoerrorstate(reason);
                    partsAdapter.notifyDataSetChanged();
                    break;
                case 11:
                    ToastUtils.showToast(context, "上传成功!");
                    String deletRecords = "";
                    // Joins the uploaded ids with commas; for example, ids 4, 7 and 9 give
                    // "4,7,9". If syncList is empty, the string stays "".
                    for (int i = 0; i < syncList.size(); i++) {
                        if (deletRecords.length() == 0) {
                            deletRecords = syncList.get(i).getId();
                        } else {
                            deletRecords += "," + syncList.get(i).getId();
                        }
                    }
                    deleteSyncedRecords(deletRecords);
                    break;
                case 12: {
                    // With camera permission, it records the row, creates the target file and a
                    // content Uri for it, and grants that Uri to apps that can take the intent.
                    // Passing it as EXTRA_OUTPUT makes the camera write the full image to the
                    // file, whose path is kept for onActivityResult.
                    if (EasyPermissions.hasPermissions(context, Manifest.permission.CAMERA)) {
                        selectedPosition = msg.arg1;
                        Intent intent = new Intent();
                        intent.setAction("android.media.action.IMAGE_CAPTURE");
                        File capturedFile = CameraImageUtil.createImageFile();
                        Uri fileUri = CameraImageUtil.getUriForFile(context, capturedFile);
                        MediaFileUtils.grantUriToApps(PartsMangermentAct.this, intent, fileUri);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        photoPath = capturedFile.getAbsolutePath();
                        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                    } else {
                        EasyPermissions.requestPermissions(PartsMangermentAct.this,
                                "申请打开相机权限", REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
                    }
                }
                break;
                case 13:
                    // Outside the deleted tab "5", the selected row is removed locally. On that
                    // tab, page 1 is reloaded with the current search fields instead.
                    if (!stateFlag.equals("5")) {
                        partsList.remove(selectedPosition);
                        partsAdapter.notifyDataSetChanged();
                    } else {
                        loadPartsPage(codeQuery, phoneQuery, orderIdQuery, "1");
                    }
                    successRingtone.play();
                    break;
                // Records the row in picPosition and requests that row's picture. Message 15 shows
                // the result.
                case 14:
                    picPosition = msg.arg1;
                    loadPicture(partsList.get(msg.arg1).getId());
                    break;
                // Shows the picture from the reply's "res" in a popup. The upload button captures
                // the popup as an image named after the row's num.
                case 15:
                    final View v = LayoutInflater.from(context).inflate(R.layout.test_activity,
                            null);
                    PopupUtils.showPopup(PartsMangermentAct.this, v);
                    final ImageView ivTest = (ImageView) v.findViewById(R.id.iv_test);
                    ImageLoaderUtil.displayImage(imageLoader, msg.getData().getString("res"), ivTest);
                    final String picNum = partsList.get(picPosition).getNum();
                    View tvUpload = v.findViewById(R.id.tv_upload);
                    tvUpload.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The bitmap is the size of the screen. Drawing the popup's root view
                            // onto it captures what the popup shows as a single image.
                            Bitmap bmp = Bitmap.createBitmap(PhoneUtils.getScreenWidth(context),
                                    PhoneUtils.getScreenHeight(PartsMangermentAct.this),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bmp);
                            // 把弹窗内容画到位图上
                            v.draw(canvas);
                            try {
                                File fileDir =
                                        new File(Environment.getExternalStorageDirectory(), "courierapp");

                                if (!fileDir.exists()) {
                                    fileDir.mkdirs();
                                }
                                // The file name comes from the row's num, so saving the same row
                                // again overwrites the earlier file, because FileOutputStream
                                // truncates an existing file.
                                String fileName = picNum + ".jpg";
                                File file = new File(fileDir, fileName);
                                FileOutputStream fos = new FileOutputStream(file);

                                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                // Also inserts a copy into the media store and broadcasts a scan
                                // request for the file, so the image shows up in gallery apps.
                                try {
                                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                            file.getAbsolutePath(), fileName, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                Uri uri = Uri.fromFile(file);
                                context.sendBroadcast(
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                ToastUtils.showToast(context, "保存成功路径:" + fileName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Tapping anywhere on the popup closes it.
                    v.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(v);
                        }
                    });
                    break;
                // Shows a fixed image in a popup that can be dragged and pinch-zoomed. A tap
                // without any movement closes it.
                case 16:
                    final View v2 = LayoutInflater.from(context).inflate(R.layout.show_pic_win,
                            null);
                    PopupUtils.showPopup(PartsMangermentAct.this, v2);
                    final ImageView ivTest2 = (ImageView) v2.findViewById(R.id.iv_test);
                    ivTest2.setImageResource(R.drawable.icon_parcels);
                    // The long click is consumed so that it does nothing else.
                    ivTest2.setOnLongClickListener(new android.view.View.OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            return true;
                        }
                    });
                    ivTest2.setOnTouchListener(new android.view.View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            ImageView view = (ImageView) v;
                            float x = event.getRawX();//屏幕绝对位置
                            float y = event.getRawY();
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                // A first finger saves the current matrix and the start point and
                                // enters drag mode. moved is true only until the next move event.
                                case MotionEvent.ACTION_DOWN:
                                    imageMatrix.set(view.getImageMatrix());
                                    savedMatrix.set(imageMatrix);
                                    startPoint.set(event.getX(), event.getY());
                                    touchMode = MODE_DRAG;
                                    moved = true;
                                    break;
                                // A second finger switches to zoom mode only if the fingers are
                                // more than 10 pixels apart. This keeps the later division by
                                // oldDistance away from tiny values.
                                case MotionEvent.ACTION_POINTER_DOWN:
                                    oldDistance = PhoneUtils.spacing(event);
                                    if (oldDistance > 10f) {
                                        savedMatrix.set(imageMatrix);
                                        midPoint = PhoneUtils.midPoint(event);
                                        touchMode = MODE_ZOOM;
                                    }
                                    moved = false;
                                    break;
                                case MotionEvent.ACTION_POINTER_UP:
                                case MotionEvent.ACTION_UP:
                                    // moved is still true only if no move event came after the
                                    // down event, so lifting after a plain tap closes the popup
                                    // while lifting after a drag does not.
                                    if (touchMode == MODE_DRAG && moved) {
                                        PopupUtils.dismissPopup(v2);
                                    }
                                    touchMode = MODE_NONE;
                                    break;
                                // Each move starts again from savedMatrix, so the translation or
                                // scale is measured from the gesture's start rather than added up
                                // from one event to the next.
                                case MotionEvent.ACTION_MOVE:
                                    if (touchMode == MODE_DRAG) {
                                        imageMatrix.set(savedMatrix);
                                        imageMatrix.postTranslate(event.getX() - startPoint.x,
                                                event.getY() - startPoint.y); // create the transformation in the matrix of points
                                    } else if (touchMode == MODE_ZOOM) {
                                        float newDist = PhoneUtils.spacing(event);
                                        if (newDist > 10f) {
                                            imageMatrix.set(savedMatrix);
                                            // For example, fingers that start 150 pixels apart and
                                            // spread to 300 give a scale of 2, applied around the
                                            // midpoint saved when the second finger went down.
                                            float scale = newDist / oldDistance;
                                            imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                                        }
                                    }
                                    moved = false;
                                    break;
                            }

                            // The matrix is applied after every event, including ones that did not
                            // change it. Returning true keeps the later events of the gesture
                            // coming to this listener.
                            view.setImageMatrix(imageMatrix);
                            return true; // indicate event was handled
                        }
                    });
                    v2.findViewById(R.id.ll_bg).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(v2);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Row index of the pending action. It is set by row messages and read again when the replies
     * arrive, in messages 2, 6 and 10 and in onActivityResult.
     */
    private int selectedPosition = 0;
    /**
     * Index into partsList of the row whose picture is requested.
     */
    private int picPosition = 0;
    /**
     * When true, loadPartsPage shows no progress dialog, because the list's own pull indicator is
     * already showing. Pull, resume and Enter set it to true; the query button and the status
     * radio buttons set it to false.
     */
    private boolean loading = false;

    /**
     * Enter runs the search from the box on page 1. Modes "1" and "4" search by phone, "2" by
     * order id and "3" by code. Mode "4" here does not set fuzzySearch, so it keeps the value the
     * query button last gave it.
     */
    View.OnKeyListener searchKeyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                orderIdQuery = searchEdit.getText().toString().trim();
                loading = true;
                if (!orderIdQuery.equals("")) {
                    if (searchMode.equals("1")) {
                        phoneQuery = orderIdQuery;
                        codeQuery = "";
                        orderIdQuery = "";
                    } else if (searchMode.equals("2")) {
                        phoneQuery = "";
                        // Assigning the field to itself keeps the typed text as the order-id
                        // query.
                        orderIdQuery = orderIdQuery;
                        codeQuery = "";
                    } else if (searchMode.equals("3")) {
                        codeQuery = orderIdQuery;
                        phoneQuery = "";
                        orderIdQuery = "";
                    } else if (searchMode.equals("4")) {
                        phoneQuery = orderIdQuery;
                        codeQuery = "";
                        orderIdQuery = "";
                    }
                } else {
                    codeQuery = "";
                    phoneQuery = "";
                    orderIdQuery = "";
                }
                // A new search drops the reason filter.
                errorDesc = "";
                loadPartsPage(codeQuery, phoneQuery, orderIdQuery, "1");
                return true;
            }
            return false;
        }
    };
    /**
     * When true, the query button opens the scanner instead of searching.
     */
    private boolean scanMode = false;

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text turns the query button into a search. Clearing the box in order-id mode "2"
            // turns it back into the scan button.
            if (s.length() > 0) {
                scanMode = false;
                queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
            } else {
                if (searchMode.equals("2")) {
                    queryButton.setBackgroundResource(R.drawable.scan_qr);
                    scanMode = true;
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The preferences must be initialized before the stored mode, username and token are read.
     * initViews runs before syncLocalData, because the upload's reply is handled by code that uses
     * the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_manger_layout);
        context = PartsMangermentAct.this;
        PreferenceUtils.getInstance(this);
        searchMode = PreferenceUtils.getString2("spchoice", "1");
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        // Device identifier sent with the local-data upload.
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // These android.resource URIs point at the app's raw sound resources so that
        // RingtoneManager can load them.
        Uri successUri = Uri
                .parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_05);
        Uri failUri = Uri.parse("android.resource://" + context.getPackageName()
                + "/" + R.raw.sound_06);
        successRingtone = RingtoneManager.getRingtone(context, successUri);
        failRingtone = RingtoneManager.getRingtone(context, failUri);
        initViews();
        syncLocalData();
        // The uploader is created with the storage host and bucket below. picUploadListener
        // receives the upload callbacks.
        ossUploader = KDGApplication.createUploader(osshost, ossbucket, picUploadListener = new OssCallback2(this));
        ossUploader.setNotifyUrl("http://notify.example/Notifyurl/waybilloss/expresspic_cb");

        // The picker shows year, month and day only. A selection stores the date, shows it on the
        // time label, clears the search fields and the reason filter, and loads page 1.
        timePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                dateValue = sdf.format(date);
                timeText.setText(dateValue);
                errorDesc = "";
                loadPartsPage("", "", "", "1");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setTitleText("选择月份").isCyclic(false).setOutSideCancelable(true)
                .setLabel("年", "月", "日", "", "", "").isCenterLabel(false).isDialog(false)
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 with the current search fields each time the activity returns to the
        // foreground, including after the scanner or the camera.
        pageNum = 1;
        errorDesc = "";
        loading = true;
        loadPartsPage(codeQuery, phoneQuery, orderIdQuery, String.valueOf(pageNum));
    }

    @Override
    public void onRefresh() {
        // Pull-down refresh: reloads page 1 with the current query and no progress dialog.
        loading = true;
        pageNum = 1;
        errorDesc = "";
        loadPartsPage(codeQuery, phoneQuery, orderIdQuery, String.valueOf(pageNum));
    }

    @Override
    public void onLoadMore() {
        // Pull-up: requests the next page. pageNum is increased before the request, so a failed
        // page is not retried by the next pull.
        loading = true;
        loadPartsPage(codeQuery, phoneQuery, orderIdQuery,
                String.valueOf(++pageNum));
    }


    @Override
    protected void onDestroy() {
        imageLoader.stop();
        super.onDestroy();
    }

    /**
     * Queries one page of rows using the given search fields and pageFlag together with the
     * status, date, window, fuzzy and reason fields. Reply code 0 becomes message 1, carrying the
     * page number and the status the request used.
     */
    private void loadPartsPage(String codeQuery, String phoneQuery,
                               final String orderIdQuery, final String pageFlag) {
        if (!loading) {
            loadingDialog = ExpressApi.createLoadingDialog(context,
                    "正在请求，请稍后...");
            loadingDialog.show();
        }
        // A chosen date clears the window, so the query is sent with the date and an empty window.
        // The window comes back only when a value is picked from the window list.
        if (!TextUtils.isEmpty(dateValue)) {
            timezone = "";
        }
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().queryDelivery(username, token,
                stateFlag, dateValue,
                codeQuery, phoneQuery,
                orderIdQuery, timezone, pageFlag, fuzzySearch, errorDesc,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.showToast(context, info);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                bundle.putString("pagenum", pageFlag);
                                bundle.putString("flag", stateFlag);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * The launching intent has to carry a "tag" extra, because tagValue is compared without a null
     * check. For tag "2", its "sdata" and "flag" extras also have to be present.
     */
    private void initViews() {
        tagValue = getIntent().getStringExtra("tag");
        if (tagValue.equals("2")) {
            dateValue = getIntent().getStringExtra("sdata");
        }
        spChoiceText = (TextView) findViewById(R.id.sp_choice);
        spChoiceText.setOnClickListener(this);
        searchEdit = (ClearEditText) findViewById(R.id.et_sparts);
        searchEdit.addTextChangedListener(searchWatcher);
        findViewById(R.id.headimg).setOnClickListener(this);
        stateGroup = (RadioGroup) findViewById(R.id.rg_state);
        stateGroup.setOnCheckedChangeListener(this);
        RadioButton arrivalButton = (RadioButton) findViewById(R.id.rb_state_1);
        RadioButton getButton = (RadioButton) findViewById(R.id.rb_state_2);
        RadioButton failButton = (RadioButton) findViewById(R.id.rb_state_3);
        RadioButton deleteButton = (RadioButton) findViewById(R.id.rb_state_4);
        queryButton = (ImageView) findViewById(R.id.tv_query_parts);
        queryButton.setOnClickListener(this);
        // Sets the mode label, the hint, the keyboard type and the query button icon for the saved
        // mode. These match the values the mode popup sets.
        if (searchMode.equals("1")) {
            spChoiceText.setText("手机号");
            searchEdit.setHint(R.string.s_sparts_hit_1);
            searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
        } else if (searchMode.equals("2")) {
            spChoiceText.setText("运单号");
            searchEdit.setHint(R.string.s_sparts_hit_2);
            searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            queryButton.setBackgroundResource(R.drawable.scan_qr);
        } else if (searchMode.equals("3")) {
            spChoiceText.setText("编号");
            searchEdit.setHint(R.string.s_sparts_hit_3);
            searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
        } else if (searchMode.equals("4")) {
            spChoiceText.setText("手机模糊搜索");
            searchEdit.setHint(R.string.s_sparts_hit_4);
            searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
        }
        highlightButton = (TextView) findViewById(R.id.tv_sparts_hight);
        highlightButton.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_parts_empty);
        countText = (TextView) findViewById(R.id.tv_count);
        listView = (PullListView) findViewById(R.id.lv_parts);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setListViewListener(this);
        // The initial adapter wraps the still-empty list. The first page reply replaces it.
        partsAdapter = new PratsAdapter(context, partsList, handler, stateFlag);
        listView.setAdapter(partsAdapter);
        timeText = (TextView) findViewById(R.id.tv_time);
        if (tagValue.equals("1")) {
            timezone = "1";
            timeText.setText("当天");
        } else {
            // For tag "2", checking one of the status buttons fires onCheckedChanged, which was
            // registered above, and that loads page 1 for the intent's status and date.
            if (tagValue.equals("2")) {
                timeText.setText(getIntent().getStringExtra("sdata"));
                stateFlag = getIntent().getStringExtra("flag");
                if (stateFlag.equals("3")) {
                    arrivalButton.setChecked(true);
                } else if (stateFlag.equals("1")) {
                    getButton.setChecked(true);
                } else if (stateFlag.equals("2")) {
                    failButton.setChecked(true);
                } else if (stateFlag.equals("5")) {
                    deleteButton.setChecked(true);
                }
            } else {
                timezone = PreferenceUtils.getString2("timezone", "14");
                timeText.setText(PreferenceUtils.getString2("times", "两周内"));
            }
        }
        timeText.setOnClickListener(this);
        // setCompoundDrawables needs explicit bounds, so each arrow is sized to its minimum width
        // and height here.
        Drawable downDrawable = getResources()
                .getDrawable(R.drawable.icon_up);
        arrowUpDrawable = downDrawable;
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(),
                arrowUpDrawable.getMinimumHeight());
        Drawable upDrawable = getResources().getDrawable(R.drawable.icon_more);
        arrowDownDrawable = upDrawable;
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(),
                arrowDownDrawable.getMinimumHeight());
        dialogContext = new ContextThemeWrapper(context,
                R.style.SaleMessageDialog);
        searchEdit.setOnKeyListener(searchKeyListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            // Offers the four search modes. Each choice saves its number under "spchoice", updates
            // the box's label, hint and keyboard, and sets whether the query button scans.
            case R.id.sp_choice: {
                TitlePopup titlePopup = new TitlePopup(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0);
                titlePopup.addItem(new PopupItem(context, "手机号"));
                titlePopup.addItem(new PopupItem(context, "运单号"));
                titlePopup.addItem(new PopupItem(context, "编号"));
                titlePopup.addItem(new PopupItem(context, "手机模糊搜索"));
                titlePopup.setItemOnClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick3(PopupItem item, int position) {
                        switch (position) {
                            case 0:
                                searchMode = "1";
                                PreferenceUtils.putString2("spchoice", "1");
                                spChoiceText.setText("手机号");
                                searchEdit.setHint(R.string.s_sparts_hit_1);
                                searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                                queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
                                scanMode = false;
                                break;
                            case 1:
                                searchMode = "2";
                                PreferenceUtils.putString2("spchoice", "2");
                                spChoiceText.setText("运单号");
                                searchEdit.setHint(R.string.s_sparts_hit_2);
                                searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                                queryButton.setBackgroundResource(R.drawable.scan_qr);
                                scanMode = true;
                                break;
                            case 2:
                                searchMode = "3";
                                PreferenceUtils.putString2("spchoice", "3");
                                spChoiceText.setText("编号");
                                searchEdit.setHint(R.string.s_sparts_hit_3);
                                searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                                queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
                                scanMode = false;
                                break;

                            case 3:
                                searchMode = "4";
                                PreferenceUtils.putString2("spchoice", "4");
                                spChoiceText.setText("手机模糊搜索");
                                searchEdit.setHint(R.string.s_sparts_hit_4);
                                searchEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                                queryButton.setBackgroundResource(R.drawable.search_bar_icon_normal);
                                scanMode = false;
                                break;
                            default:
                                break;
                        }
                    }
                });

                titlePopup.showAtAnchor(v, 4);
            }
            break;
            case R.id.tv_query_parts:
                // In scan mode, it opens the scanner with request code 10. onActivityResult then
                // puts the scanned number into the order-id query.
                if (scanMode) {//扫码
                    Intent intent = new Intent();
                    intent.setClass(context, ScanOrderActivity.class);
                    intent.putExtra("tag", "1");
                    intent.putExtra("type", 2);
                    intent.putExtra("title", "扫描单号");
                    startActivityForResult(intent, 10);
                } else {
                    // Same mapping as the Enter key, but this path also sets fuzzySearch: true
                    // only for mode "4".
                    String searchText = searchEdit.getText().toString().trim();
                    if (!searchText.equals("")) {
                        if (searchMode.equals("1")) {
                            phoneQuery = searchText;
                            codeQuery = "";
                            orderIdQuery = "";
                            fuzzySearch = false;
                        } else if (searchMode.equals("2")) {
                            phoneQuery = "";
                            orderIdQuery = searchText;
                            codeQuery = "";
                            fuzzySearch = false;
                        } else if (searchMode.equals("3")) {
                            phoneQuery = "";
                            orderIdQuery = "";
                            codeQuery = searchText;
                            fuzzySearch = false;
                        } else if (searchMode.equals("4")) {
                            phoneQuery = searchText;
                            codeQuery = "";
                            orderIdQuery = "";
                            fuzzySearch = true;
                        }
                    } else {
                        codeQuery = "";
                        phoneQuery = "";
                        orderIdQuery = "";
                        fuzzySearch = false;
                    }
                    // loading is false, so this search shows the progress dialog.
                    loading = false;
                    errorDesc = "";
                    loadPartsPage(codeQuery, phoneQuery, orderIdQuery, "1");
                }

                break;
            case R.id.tv_sparts_hight:
                // Offers seven bulk actions. Each of the first six needs at least one row in the
                // current list, and the first, third and fifth pass the whole list to
                // BatchActivity.
                highlightPopup = new TitlePopup(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
                highlightPopup.addItem(new PopupItem(context, "批量取件"));
                highlightPopup.addItem(new PopupItem(context, "扫码取件"));
                highlightPopup.addItem(new PopupItem(context, "批量处理"));
                highlightPopup.addItem(new PopupItem(context, "逐个处理"));
                highlightPopup.addItem(new PopupItem(context, "群发短信"));
                highlightPopup.addItem(new PopupItem(context, "移库操作"));
                highlightPopup.addItem(new PopupItem(context, "筛选未取件"));
                highlightPopup.setItemOnClickListener(new ItemClickListener() {
                    @Override
                    public void onItemClick3(PopupItem item, int position) {
                        Intent intent = new Intent(context, BatchActivity.class);
                        // partsList is created as an ArrayList, so the cast to Serializable holds.
                        intent.putExtra("list", (Serializable) partsList);
                        switch (position) {
                            case 0:
                                if (partsList.size() > 0) {
                                    intent.putExtra("tag", "1");
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToast(context, "暂无未取件！");
                                }
                                break;
                            case 1://扫码取件

                                if (partsList.size() > 0) {
                                    ToastUtils
                                            .startActivity(context, ScanOutActivity.class);
                                } else {
                                    ToastUtils.showToast(context, "暂无未取件！");
                                }
                                break;
                            case 2:
                                if (partsList.size() > 0) {
                                    intent.putExtra("tag", "2");
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToast(context, "暂无未取件！");
                                }
                                break;
                            case 3:
                                if (partsList.size() > 0) {
                                    ToastUtils.startActivity(context,
                                            OboDealActivity.class);
                                } else {
                                    ToastUtils.showToast(context, "暂无未取件！");
                                }
                                break;
                            case 4:
                                if (partsList.size() > 0) {
                                    // The SMS batch also receives the current date and reason
                                    // filter, so it works on the same selection as the list.
                                    intent.putExtra("sdata", dateValue);
                                    intent.putExtra("tag", "3");
                                    intent.putExtra("errdesc", errorDesc);
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToast(context, "暂无未取件！");
                                }
                                break;
                            case 5:
                                if (partsList.size() > 0) {
                                    ToastUtils
                                            .startActivity(context, MovePackageAct.class);
                                } else {
                                    ToastUtils.showToast(context, "暂无未取件！");
                                }
                                break;
                            case 6:
                                // The request starts before screenView is inflated. This works
                                // because the reply reaches the handler as a later message on the
                                // main thread, after this click handler has returned.
                                loadTagList(2);
                                screenView = LayoutInflater.from(context).inflate(
                                        R.layout.parts_screen_layout, null);
                                break;
                            default:
                                break;
                        }
                    }
                });

                highlightPopup.showAtAnchor(v, 3);
                break;
            // Opens the window list with the up arrow shown. Picking an entry saves it to the
            // preferences, clears the date, search fields and reason filter, and loads page 1.
            case R.id.tv_time:
                timeText.setCompoundDrawables(null, null, arrowUpDrawable, null);
                timeDialogBuilder = new AlertDialog.Builder(dialogContext);
                timeDialogBuilder.setTitle("");
                timeDialogBuilder.setItems(timeLabels,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 6 is the last label, whose value is empty; it opens the
                                // date picker, and the picker performs the load itself.
                                if (which == 6) {
                                    timePicker.show();
                                } else {
                                    timeText.setText(timeLabels[which]);
                                    timezone = timeValues[which];
                                    PreferenceUtils.putString2("timezone", timezone);
                                    PreferenceUtils.putString2("times", timeLabels[which]);
                                    errorDesc = "";
                                    dateValue = "";
                                    loadPartsPage("", "", "", "1");
                                }
                                dialog.dismiss();
                            }
                        });
                // AlertDialog.Builder.setOnDismissListener exists only from API 17. On older
                // devices, the up arrow stays on the label after the dialog closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    timeDialogBuilder
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    timeText.setCompoundDrawables(null, null, arrowDownDrawable, null);
                                }
                            });
                }
                timeDialogBuilder.create().show();
                break;
            default:
                break;
        }
    }


    /**
     * Builds the filter grid from typeArray plus one extra label at the end. For example, three
     * types give four cells, with the extra one at index 3. Tapping a cell sets it as errorDesc
     * and reloads page 1 with the current search.
     */
    private void bindTypeGrid(final View v) {
        v.findViewById(R.id.bt_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismissPopup(v);
            }
        });
        GridView tagTypeGrid = (GridView) v.findViewById(R.id.grid_parts_type);
        final String[] types = new String[typeArray.length + 1];
        for (int i = 0; i < typeArray.length; i++) {
            types[i] = typeArray[i];
        }
        types[types.length - 1] = "代签";
        tagTypeGrid.setAdapter(new PartsGridAdapter(context, types));
        tagTypeGrid
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            View view, int position, long id) {
                        errorDesc = types[position];
                        loadPartsPage(codeQuery, phoneQuery, orderIdQuery, "1");
                        PopupUtils.dismissPopup(v);
                    }

                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消返回时不做处理
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 10:
                // Puts the scanned number into the box and the order-id query. No load starts
                // here; onResume, which runs after this callback when the activity returns, loads
                // page 1 with it.
                String code = data.getStringExtra("results");
                if (code.length() > 0) {
                    searchEdit.setText(code);
                    String searchText = code;
                    if (!searchText.equals("")) {
                        phoneQuery = "";
                        orderIdQuery = searchText;
                        codeQuery = "";
                    } else {
                        codeQuery = "";
                        phoneQuery = "";
                        orderIdQuery = "";
                    }
                    loading = false;
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                //  拍照后 返回此onResult
                actionCode = "31";
                partsId = partsList.get(selectedPosition).getId();
                receiverRelation = partsList.get(selectedPosition).getMan();
                submitAction(partsList.get(selectedPosition).getMobile());
                // 上传签名
                Long times = DateUtils.nowMillis();//当前时间的毫秒数
                String dateStr = DateUtils.todayCompact();
                // The signature is the MD5 of the app key, the raw username, the token and the
                // millisecond time. It is sent along with that time, so both sides can compute the
                // same value.
                String signTxt = APPKEY + username + token + times.toString();
                String sign = HashHelper.md5(signTxt);
                // The storage key is username/compact date/parts id, so a second photo of the same
                // row on the same day uses the same key.
                String fileKey = username + "/" + dateStr + "/" + partsId;
                String extraData = "&user=" + username + "&times=" + times + "&sign=" + sign + "&app_id=" + appId;
                //创建任务,上传文件
                ossUploader.upload(true, fileKey, photoPath, extraData);
                break;
            default:
        }
    }

    // 相机权限请求码
    private static final int REQUEST_CAMERA_PERMISSION = 1001;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // After a camera permission grant, the activity is recreated; the photo has to be started
        // again.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            PartsMangermentAct.this.recreate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            ToastUtils.showToast(context, "申请相机权限已被拒绝!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Changing the status tab clears the search and the reason filter, sets stateFlag, and loads
     * page 1 with a progress dialog. The bulk-action button is shown only on the first tab, status
     * "3".
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {//快递状态改变监听
        searchEdit.setText("");
        phoneQuery = "";
        orderIdQuery = "";
        codeQuery = "";
        loading = false;
        errorDesc = "";
        switch (checkedId) {
            case R.id.rb_state_1:
                stateFlag = "3";
                highlightButton.setVisibility(View.VISIBLE);
                break;
            case R.id.rb_state_2:
                highlightButton.setVisibility(View.GONE);
                stateFlag = "1";
                break;
            case R.id.rb_state_3:
                highlightButton.setVisibility(View.GONE);
                stateFlag = "2";
                break;
            case R.id.rb_state_4:
                stateFlag = "5";
                highlightButton.setVisibility(View.GONE);
                break;
        }
        loadPartsPage(codeQuery, phoneQuery, orderIdQuery,
                String.valueOf(1));
    }


    /**
     * Uploads the rows saved in the local database as one JSON array. If no rows are found,
     * nothing is sent.
     */
    private void syncLocalData() {
        loadLocalSyncData();
        if (syncList.size() > 0) {
            Type listType = new TypeToken<List<SyncBean>>() {
            }.getType();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(syncList, listType);
            uploadSyncData(jsonStr);
        }
    }

    public void loadLocalSyncData() {
        // The list is cleared first, so only rows from this read are uploaded and later deleted.
        syncList.clear();//载入本地快件数据
        KDGApplication.dbHelper.open();
        try {
            Cursor c = KDGApplication.dbHelper.queryLocalSyncs();
            int size = c.getCount();
            if (size > 0) {
                c.moveToFirst();
                // Reads exactly getCount rows, moving forward once per row. The fields are taken
                // by column position, and the logistics column is stored as the order id.
                while (size > 0) {
                    int lid = c.getInt(0);
                    String mobile = c.getString(1);
                    int logistics = c.getInt(2);
                    int isSms = c.getInt(4);
                    String stime = c.getString(6);
                    String num = c.getString(9);
                    String grid = c.getString(8);
                    String daofu = c.getString(10);
                    int mark = c.getInt(11);
                    SyncBean item = new SyncBean();
                    item.setId(String.valueOf(lid));
                    item.setNum(num);
                    item.setDaofu(daofu);
                    item.setGrid(grid);
                    item.setMobile(mobile);
                    item.setIssms(String.valueOf(isSms));
                    item.setMark(String.valueOf(mark));
                    item.setOrderid(String.valueOf(logistics));
                    item.setStime(stime);
                    syncList.add(item);
                    size--;
                    c.moveToNext();
                }
            }
            c.close();
        } catch (IllegalStateException e) {
            Log.e("数据库操作失败：", e.toString());
        }
    }

    /**
     * The username is sent in its encoded form; the field keeps its stored value. A main account (is_sub 0)
     * reports itself as the sub user, and a sub account sends its own stored subname, also
     * encoded.
     */
    private void uploadSyncData(String jsonStr) {
        String username = StringUtils.encode(this.username);
        String subusername = "";
        if (PreferenceUtils.getInt2("is_sub", 0) == 0) {
            subusername = username;
        } else {
            subusername = PreferenceUtils.getString2("subname", "");
            subusername = StringUtils.encode(subusername);
        }
        // Code 0 leads to message 11, which deletes the uploaded rows locally. A negative code
        // only shows info, so the rows stay and are uploaded again on the next creation.
        ExpressApi.getInstance().uploadSubscriptionList(username, token,
                androidId, jsonStr, subusername,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.showToast(context, info);
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 11;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * Deletes the local rows whose ids are in the comma-separated list built in message 11.
     */
    private void deleteSyncedRecords(String rids) {
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.deleteByIds(rids);
    }

    /**
     * Requests the stored picture for one row with a progress dialog. Reply code 0 becomes message
     * 15, which displays info as the image source.
     */
    private void loadPicture(String parsId) {
        loadingDialog = ExpressApi.createLoadingDialog(context,
                "正在提交，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().showScanPic(username, token, parsId,
                new Callback() {
                    @Override
                    public void execute(int what, final String result,
                                        List<Cookie> cookies) {
                        if (what != -1) {
                            handler.sendEmptyMessage(what);
                            return;
                        }
                        System.out.println(result);
                        JSONObject lobj = JSON.parseObject(result);
                        int code = Integer.parseInt(lobj.getString("code"));
                        final String info = lobj.getString("info");
                        if (code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.showToast(context, info);
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                    }

                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 15;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                            default:
                                break;
                        }
                    }
                }, context);
    }

    /**
     * The uploader and its listener are created in onCreate from osshost and ossbucket and used
     * for the pickup photo.
     */
    private OssUploader ossUploader;
    private static final String osshost = "https://oss-cn-beijing.aliyuncs.com";
    private static final String ossbucket = "express-pic";
    private OssCallback2 picUploadListener;
    private static final String APPKEY = "YOUR_APP_KEY";
    private static final String appId = "YOUR_APP_ID";


    /**
     * Gesture states for the zoomable image in message 16: no gesture, one-finger drag, or
     * two-finger zoom.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private int touchMode = MODE_NONE;
    /**
     * imageMatrix is the transform being shown. savedMatrix holds it as it was when the current
     * gesture started, so each move is applied from that point.
     */
    private Matrix imageMatrix = new Matrix(), savedMatrix = new Matrix();
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger distance when the zoom started; it is the divisor for the zoom scale.
     */
    private float oldDistance = 1f;
    /**
     * Stays true from a first-finger down until any move event. When the finger lifts while it is
     * still true, the image popup closes.
     */
    private boolean moved = true;
}
