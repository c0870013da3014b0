/*
 * Shows a banner carousel and a list of activity items fetched from the server, falling back to
 * copies saved in preferences. loadData sends the saved username, token and activity_ver through
 * ExpressApi, and its callback turns the reply into a Message for the handler. The handler either
 * saves the fresh slide JSON, data JSON and version, or reads the saved ones, and then calls
 * renderContent. renderContent parses both strings into slideList and dataList and rebuilds the
 * banner and list adapters. A tapped item opens BasewebActivity, and pull-to-refresh repeats
 * loadData.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.BasewebActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.BannerAdapter2;
import com.zalvenor.www.adapter.DataAdapter;
import com.zalvenor.www.bean.Data;
import com.zalvenor.www.bean.Slide;
import com.zalvenor.www.custom.bannerview.CircleFlowIndicator;
import com.zalvenor.www.custom.bannerview.ViewFlow;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class DiscoverFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept across view re-creation so the inflated layout is reused; see onCreateView.
     */
    private View rootView;
    private Activity activity;
    private ViewFlow bannerFlow;
    private CircleFlowIndicator bannerIndicator;
    private SwipeRefreshLayout refreshLayout;
    private ListView discoverList;
    private DataAdapter discoverAdapter;

    /**
     * Backs the list adapter and is read by position in onItemClick, so it must match what the
     * list shows.
     */
    private List<Data> dataList;     // 活动数据
    /**
     * A non-empty slideList means the banner has already been built; the handler's empty-reply
     * branch checks this to skip re-rendering.
     */
    private List<Slide> slideList;

    /**
     * Universal Image Loader singleton handed to both adapters; its disk cache is cleared in
     * onDestroy.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once per fragment instance; later calls return the same
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity, container, false);
        }

        // A reused view may still be attached to the container of an earlier view, and a View can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();

        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken here, before initViews and loadData use it for preferences, toasts and the
        // request.
        activity = getActivity();

        initViews(view);
        // Runs on every view creation, so each rebuild empties the lists in initViews and sends a
        // fresh request.
        loadData();
    }

    private void initViews(View view) {
        // Called with the activity before the static getString2 and putString2 calls in loadData
        // and the handler.
        PreferenceUtils.getInstance(activity);
        Button headimg = (Button)view.findViewById(R.id.headimg);
        //设置菜单图标不显示
        headimg.setVisibility(View.GONE);
        TextView headtext=(TextView) view.findViewById(R.id.headtext);
        headtext.setText("发现");


        bannerFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        bannerIndicator = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        discoverList = (ListView) view.findViewById(R.id.listview);
        discoverList.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        // Fresh empty lists; renderContent fills them and the handler's empty-reply branch checks
        // slideList.
        dataList = new ArrayList<>();
        slideList = new ArrayList<>();
    }

    /**
     * Sends the saved activity_ver with the request; the saved slide and data strings are what the
     * handler renders when the reply is empty or the request fails.
     */
    private void loadData() {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // Only the username goes through StringUtils.encrypt; the token is sent as stored.
        String encrypt_username = StringUtils.encrypt(username);
        String activity_ver = PreferenceUtils.getString2("activity_ver", "");

        ExpressApi.getInstance().getActivity(encrypt_username, token, activity_ver, new OkHttpDns.Callback() {

            @Override
            public void execute(int code, final String result, List<okhttp3.Cookie> cookies) {

                // A code of -1 means a body arrived and is parsed here; any other code is
                // forwarded unchanged as the message's what value.
                if (code == -1) {
                    System.out.println(result);
                    JSONObject rawResult = JSON.parseObject(result);
                    // return_code arrives as a string; a missing or non-numeric value makes
                    // parseInt throw NumberFormatException inside the callback.
                    final int return_code = Integer.parseInt(rawResult.getString("return_code"));
                    final String return_info = rawResult.getString("return_info");

                    // A negative code shows return_info as a toast, posted to the handler's
                    // thread, and stops here without clearing the refresh indicator.
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(return_info);
                                ToastUtils.showToast(activity, return_info);
                            }
                        });
                        return;
                    }

                    // Code 0 carries return_info under the key res, code 2 sends an empty message
                    // 2, and any other non-negative code sends nothing.
                    Message msg = new Message();
                    if (return_code == 0) {
                        msg.what = 0;
                        Bundle data = new Bundle();
                        data.putString("res", return_info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else if (return_code == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, activity);
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * constructs the fragment; handleMessage touches views, toasts and preferences on that thread.
     * It is also handed to DataAdapter.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            String activity_slide, activity_data;

            // -3, -2 and -1 all render from the cache; each case clears the refresh indicator.
            switch (msg.what) {
                // A timeout arriving as what=-3 shows the timeout toast and then renders the last
                // saved slide and data JSON. If nothing was ever saved, both strings are empty and
                // renderContent leaves the lists as they are.
                case -3:
                    ToastUtils.showToastRes(activity, R.string.net_timeout);
                    // get local data
                    activity_slide = PreferenceUtils.getString2("activity_slide", "");
                    activity_data = PreferenceUtils.getString2("activity_data", "");
                    renderContent(activity_slide, activity_data);
                    refreshLayout.setRefreshing(false);
                    break;

                case -2:
                    ToastUtils.showToastRes(activity, R.string.net_failed);
                    // get local data
                    activity_slide = PreferenceUtils.getString2("activity_slide", "");
                    activity_data = PreferenceUtils.getString2("activity_data", "");
                    renderContent(activity_slide, activity_data);
                    refreshLayout.setRefreshing(false);
                    break;

                case -1:
                    // get local data
                    activity_slide = PreferenceUtils.getString2("activity_slide", "");
                    activity_data = PreferenceUtils.getString2("activity_data", "");
                    renderContent(activity_slide, activity_data);
                    refreshLayout.setRefreshing(false);
                    break;

                case 0:
                    String res = msg.getData().getString("res");
                    System.out.println(res);
                    // An empty reply means no new content: the saved strings are used instead, and
                    // they are rendered only when no slides are showing yet.
                    if (res.equals("")) {
                        // get local data
                        activity_slide = PreferenceUtils.getString2("activity_slide", "");
                        activity_data = PreferenceUtils.getString2("activity_data", "");
                        // When the reply is empty and slides are already shown, nothing is
                        // re-rendered. The refresh indicator is cleared before returning.
                        if (!slideList.isEmpty()) {
                            refreshLayout.setRefreshing(false);
                            return;
                        }

                    } else {
                        // A non-empty reply is a JSON object with ver, slide and data. Slide and
                        // data are JSON array strings, saved verbatim so a later failure or empty
                        // reply can render them, and the next request sends this ver.
                        JSONObject jsonObject = JSON.parseObject(res);
                        String activity_ver = jsonObject.getString("ver");
                        activity_slide = jsonObject.getString("slide");
                        activity_data = jsonObject.getString("data");
                        // save data into local
                        PreferenceUtils.putString2("activity_ver", activity_ver);
                        PreferenceUtils.putString2("activity_slide", activity_slide);
                        PreferenceUtils.putString2("activity_data", activity_data);
                    }
                    renderContent(activity_slide, activity_data);
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }

        ;
    };

    /**
     * Copies five string fields from one slide object; parseData below does the same for seven
     * item fields.
     */
    private Slide parseSlide(JSONObject object) throws JSONException {

        Slide slide = new Slide();
        slide.setType(object.getString("type"));
        slide.setImg(object.getString("img"));
        slide.setUrl(object.getString("url"));
        slide.setTitle(object.getString("title"));
        slide.setShareurl(object.getString("shareurl"));
        return slide;
    }

    private Data parseData(JSONObject object) throws JSONException {

        Data data = new Data();
        data.setType(object.getString("type"));
        data.setImg(object.getString("img"));
        data.setUrl(object.getString("url"));
        data.setTitle(object.getString("title"));
        data.setIntro(object.getString("intro"));
        data.setAdd_time(object.getString("add_time"));
        data.setShareurl(object.getString("shareurl"));
        return data;
    }

    /**
     * position indexes dataList directly, because the adapter set in renderContent is built on
     * that list. Six fields go to BasewebActivity as string extras, with the image under pic.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Bundle bundle = new Bundle();
        bundle.putString("url", dataList.get(position).getUrl());
        bundle.putString("title", dataList.get(position).getTitle());
        bundle.putString("pic", dataList.get(position).getImg());
        bundle.putString("type", dataList.get(position).getType());
        bundle.putString("shareurl", dataList.get(position).getShareurl());
        bundle.putString("intro", dataList.get(position).getIntro());
        Intent intent = new Intent(activity, BasewebActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * An empty string leaves the matching list untouched, so earlier content stays on screen; a
     * non-empty string replaces the list. An item whose parse throws JSONException is skipped and
     * the rest are kept.
     */
    private void renderContent(String activity_slide, String activity_data) {
        if (!activity_slide.isEmpty()) {
            slideList.clear();
            JSONArray slideArray = JSON.parseArray(activity_slide);
            for (int i = 0; i < slideArray.size(); i++) {
                try {
                    Slide slide = parseSlide(slideArray.getJSONObject(i));
                    slideList.add(slide);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!slideList.isEmpty()) {
            // Rebuilt whenever any slides exist, including slides kept from an earlier load.
            bannerFlow.setAdapter(new BannerAdapter2(activity, slideList, imageLoader).setInfiniteLoop(true));
            bannerFlow.setmSideBuffer(slideList.size()); // 实际图片张数
            bannerFlow.setFlowIndicator(bannerIndicator);
            // Auto-advance interval in milliseconds.
            bannerFlow.setTimeSpan(4500L);
            // Starts the looping banner far from position 0 at a multiple of the slide count; with
            // 3 slides the selection is 3000.
            bannerFlow.setSelection(slideList.size() * 1000);
            bannerFlow.startAutoFlow();
        }

        if (!activity_data.isEmpty()) {
            dataList.clear();
            JSONArray dataArray = JSON.parseArray(activity_data);
            for (int i = 0; i < dataArray.size(); i++) {
                try {
                    Data data = parseData(dataArray.getJSONObject(i));
                    dataList.add(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // With no items, the list keeps whatever adapter it already had.
        if (dataList.isEmpty()) {
            return;
        }

        // A new adapter is created on each render and given the handler, so messages it sends
        // reach handleMessage.
        discoverAdapter = new DataAdapter(activity, dataList, handler, imageLoader);
        discoverList.setAdapter(discoverAdapter);
    }

    @Override
    public void onRefresh() {

        // Same request as the first load; the handler clears the refreshing state only for
        // messages -3, -2, -1 and 0.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the disk cache of the shared ImageLoader singleton, which affects every user of
        // that instance, not just this fragment's images.
        imageLoader.clearDiskCache();
    }
}
