/*
 * Shows a pull-to-refresh list of upload records for one zero-based page index, fetched again each
 * time the fragment resumes or the user pulls down. loadUploads reads the stored username and
 * token, encodes the username and requests page pageIndex + 1. Its callback turns the reply into a
 * Message for the handler, which flattens the nested JSON into uploadList. The adapter holds that
 * same list and is told to redraw. Tapping a row copies that record's fields into an Intent for
 * UploadDetailActivity.
 */
package com.zalvenor.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.UploadDetailActivity;
import com.zalvenor.www.adapter.UploadAdapter;
import com.zalvenor.www.bean.UploadBean;
import com.zalvenor.www.bean.UploadTotalBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UploadFragment extends Fragment implements AdapterView.OnItemClickListener,SwipeRefreshLayout.OnRefreshListener{
private LinearLayout emptyView;
private ListView listView;
private UploadAdapter adapter;
private String userName = "";
private String token = "";
private List<UploadBean> uploadList = new ArrayList<>();
private ImageLoader imageLoader = ImageLoader.getInstance();
private Context context;
private SwipeRefreshLayout refreshLayout;
/**
 * Bound to the thread that creates the fragment, so parsing and view updates run there rather than
 * on the network callback's thread.
 */
private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // The refresh spinner stops for every message, including failure states, which need no
            // other handling here.
            refreshLayout.setRefreshing(false);
            if(msg.what == 0)
            {
                // The reply is a list of groups, each with a nested "data" array. For example, two
                // groups holding entries [a, b] and [c] flatten to a list of three beans a, b, c.
                // The group's own sdate is not carried into the list.
                JSONArray jsonArray = JSONArray.parseArray(msg.getData().getString("res"));
                // The list is cleared and refilled in place because the adapter holds this exact
                // instance. Assigning a new list would leave the adapter showing the old rows.
                uploadList.clear();
                for(int i=0;i<jsonArray.size();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UploadTotalBean upload = parseTotal(jsonObject);
                    JSONArray subArray = upload.getData();
                    for(int j=0;j<subArray.size();j++){
                        JSONObject subObject = subArray.getJSONObject(j);
                        UploadBean bean = parseUpload(subObject);
                        uploadList.add(bean);
                    }
                }
                // With no entries, the list is hidden and the empty view shown instead.
                if(uploadList.size()>0){
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }else{
                    refreshLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Zero-based page index, restored from the arguments in onAttach.
     */
    private int pageIndex;

    /**
     * The system recreates the fragment with this constructor; pageIndex and context come back in
     * onAttach.
     */
    public UploadFragment(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // When the system recreates the fragment with the no-argument constructor, the page comes
        // back only from the arguments written by the two-argument constructor.
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("pageIndex");
        }
    }

    /**
     * pageIndex is zero-based. The server and the detail screen both receive pageIndex + 1, so 0
     * is sent as "1". It also goes into the arguments, so a recreated fragment keeps its page.
     */
    public UploadFragment(Context context,int pageIndex){
        this.context = context;
        this.pageIndex = pageIndex;
        Bundle args = new Bundle();
        args.putInt("pageIndex", pageIndex);
        setArguments(args);
    }

    /**
     * The group's "data" field is read as a string and parsed again into a JSONArray.
     */
    private UploadTotalBean parseTotal(JSONObject object){
        UploadTotalBean upload = new UploadTotalBean();
        upload.setSdate(object.getString("sdate"));
        upload.setData(JSON.parseArray(object.getString("data")));
        return upload;
    }

    private UploadBean parseUpload(JSONObject object){
        UploadBean upload = new UploadBean();
        upload.setCount(object.getString("count"));
        upload.setImg(object.getString("img"));
        upload.setMark(object.getString("mark"));
        upload.setNote(object.getString("note"));
        upload.setSdate(object.getString("sdate"));
        upload.setShipper_name(object.getString("shipper_name"));
        upload.setType(object.getString("type"));
        return upload;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_fragment,container,false);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_container);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_empty);
        // The adapter wraps uploadList directly, so the handler's in-place edits plus
        // notifyDataSetChanged are enough to redraw.
        adapter = new UploadAdapter(context,uploadList,imageLoader);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferenceUtils.getInstance(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from the detail screen fetches fresh data.
        onRefresh();
    }

    private void loadUploads() {
        userName = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        userName = StringUtils.encodeUsername(userName);
        ExpressApi.getInstance().uploadList(userName, token, String.valueOf(pageIndex + 1), new OkHttpDns.Callback() {
            @Override
            public void execute(int state, String content, List<okhttp3.Cookie> respHeaders) {
                // State -1 is treated as a received response body. Any other state is forwarded as
                // the message's what, and the handler's only effect for it is stopping the
                // spinner. A missing or non-numeric "code" makes parseInt throw.
                if (state == -1) {
                    System.out.println(content);
                    JSONObject object = JSON.parseObject(content);
                    final int code = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");

                    // A negative code shows its info text as a toast, posted to the handler's
                    // thread.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Code 0 carries the JSON array as the info string. Positive codes other
                        // than 0 and 2 send nothing.
                        if (code == 0) {
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(state);
                }
            }
        }, context);
    }

/**
 * The position indexes uploadList directly, with one row per flattened bean. The date goes out
 * under the key "sdata".
 */
public void onItemClick(AdapterView<?> adapterView, View view, int position,
            long id) {
        Intent i = new Intent(context, UploadDetailActivity.class);
        i.putExtra("flag",String.valueOf(pageIndex+1));
        i.putExtra("type",uploadList.get(position).getType());
        i.putExtra("mark",uploadList.get(position).getMark());
        i.putExtra("sdata",uploadList.get(position).getSdate());
        i.putExtra("shipper_name",uploadList.get(position).getShipper_name());
        i.putExtra("shipper_img",uploadList.get(position).getImg());
        i.putExtra("count",uploadList.get(position).getCount());
        i.putExtra("note",uploadList.get(position).getNote());
        context.startActivity(i);
    }
    @Override
    public void onRefresh() {
        // Shared by the pull gesture and onResume.
        loadUploads();
    }
}
