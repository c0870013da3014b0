/*
 * Fetches the signed-in user's shop profile once and renders it as a preview card: avatar,
 * address, a working or resting status, a display name, a row of coloured tags and a horizontal
 * strip of shipper images. onCreate seeds the tag list, starts the request and then binds the
 * views. The callback turns the server code into a Message, and the main-thread handler fills the
 * views when what is 0. Replies with code 2 or a transport code only close the loading dialog.
 * ShipperImageAdapter feeds the image URLs parsed from the reply to the RecyclerView, one
 * ImageViewHolder per URL.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.zalvenor.www.widget.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Cookie;

public class StorePreviewActivity extends Activity {
    private RecyclerView recyclerView;
    private Context context;
    private ShipperImageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FlowLayout tagLayout;
    private CircleImageView avatar;
    private TextView addressText;
    private TextView statusText;
    private TextView phoneText;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Labels shown in the flow layout, in this order: the fixed tag added in onCreate, the
     * verification tag, then visittime when it is present.
     */
    private ArrayList<String> tags = new ArrayList<String>();
    private Dialog loadingDialog = null;
    /**
     * URLs taken from the img field of each shipper entry; the adapter receives this same array by
     * reference.
     */
    private String[] shipperImages = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storre_preview_layout);
        context = this;
        tags.add("免手写面单");
        // loadData can run before initViews because replies go through the main-thread handler,
        // and its queued work is processed only after onCreate returns and the views are bound.
        loadData();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.headtext)).setText("预览名片");
        tagLayout = (FlowLayout) findViewById(R.id.flow_layout);
        avatar = (CircleImageView) findViewById(R.id.iv_head);
        addressText = (TextView) findViewById(R.id.tv_card_addr);
        statusText = (TextView) findViewById(R.id.tv_work_status);
        phoneText = (TextView) findViewById(R.id.tv_card_phone);
        recyclerView = (RecyclerView) findViewById(R.id.recy_view);
        layoutManager = new LinearLayoutManager(this);
        // A horizontal layout, so the shipper images scroll sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    private void loadData() {
        // The handler dismisses this dialog for any message, and the posted runnable dismisses it
        // on a negative code.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.encode(username);
        ExpressApi.getInstance().getShopInfo(user, token, "1", new HttpRequest.Callback() {
            @Override
            public void execute(int code, final String res, List<Cookie> header) {
                if (code == -1) {
                    System.out.println(res);
                    // info holds the profile object as JSON text on success and the error text
                    // otherwise.
                    JSONObject jb = JSON.parseObject(res);
                    int code1 = Integer.parseInt(jb.getString("code"));
                    final String info = jb.getString("info");
                    if (code1 < 0) {
                        // A negative code only closes the dialog and shows info; no message is
                        // sent, so the card stays empty.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });

                        return;
                    }
                    Message msg = new Message();
                    if (code1 == 0) {
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);

                    } else if (code1 == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    // Outcomes without a body reach the handler with their code as what; no case
                    // matches them, so they only close the dialog.
                    handler.sendEmptyMessage(code);
                }
            }
        }, context);
    }

    /**
     * Field initialisers run at construction, so this handler exists before onCreate calls
     * loadData even though it is declared later.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // info is parsed as a single JSON object holding the profile fields.
                    JSONObject jb = JSON.parseObject(msg.getData().getString("res"));
                    String icon = jb.getString("icon");
                    ImageLoaderUtil.displayImage(imageLoader, icon, avatar);
                    String address = jb.getString("site_addr");
                    addressText.setText(address);
                    // rest 0 selects the first status label with the white background; any other
                    // value selects the second label with the grey background.
                    int rest = jb.getInteger("rest");
                    if(rest == 0){
                        statusText.setText("上班中");
                        statusText.setBackgroundResource(R.drawable.shape_white);
                    }else{
                        statusText.setText("休息中");
                        statusText.setBackgroundResource(R.drawable.shape_hui);
                    }
                    int isreal = jb.getInteger("isreal");
                    // Only isreal 2 adds the verified tag; every other value adds the unverified
                    // tag.
                    if(isreal == 2){
                        tags.add("已实名认证");
                    }else {
                        tags.add("未实名认证");
                    }
                    String time =  jb.getString("visittime");
                    if(!TextUtils.isEmpty(time)){
                        tags.add(jb.getString("visittime"));
                    }
                    // realname is preferred; user_name is shown when realname is null or empty.
                    if (TextUtils.isEmpty(jb.getString("realname"))) {
                        phoneText.setText(jb.getString("user_name"));
                    } else {
                        phoneText.setText(jb.getString("realname"));
                    }
                    // One Random serves all the tags, so each tag draws its own colour.
                    Random random = new Random();
                    for (int i = 0; i < tags.size(); i++) {
                        TextView textView = new TextView(context);
                        textView.setText(tags.get(i));
                        textView.setTextColor(Color.WHITE);
                        textView.setPadding(5, 5, 5, 5);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(14);
                        GradientDrawable normalGradientDrawable = new GradientDrawable();
                        normalGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        normalGradientDrawable.setCornerRadius(10);
                        // Each channel is nextInt(150) + 50, which gives a value from 50 to 199
                        // and rules out both 0 and 255.
                        normalGradientDrawable.setColor(Color.argb(255, random.nextInt(150) + 50, random.nextInt(150) + 50, random.nextInt(150) + 50));
                        GradientDrawable pressdGradientDrawable = new GradientDrawable();
                        pressdGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        pressdGradientDrawable.setCornerRadius(10);
                        pressdGradientDrawable.setColor(Color.GRAY);
                        StateListDrawable drawable = new StateListDrawable();
                        // The pressed entry is added before the empty state set, because a
                        // StateListDrawable uses the first entry that matches and the empty set
                        // matches every state.
                        drawable.addState(new int[]{android.R.attr.state_pressed}, pressdGradientDrawable);
                        drawable.addState(new int[]{}, normalGradientDrawable);
                        textView.setBackground(drawable);
                        tagLayout.addView(textView);
                    }
                    // shipper is a JSON array read as text; each entry contributes one URL, and
                    // the array length fixes the adapter's item count.
                    JSONArray arr = JSON.parseArray(jb.getString("shipper"));
                    shipperImages = new String[arr.size()];
                    for (int i = 0; i < arr.size(); i++) {
                        shipperImages[i] = arr.getJSONObject(i).getString("img");
                    }
                    // The adapter is attached only once the URLs are known; until then the
                    // RecyclerView has no adapter.
                    adapter = new ShipperImageAdapter(shipperImages);
                    recyclerView.setAdapter(adapter);
                    break;

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the memory cache of the shared ImageLoader instance before the activity is
        // destroyed.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    /**
     * An inner class so that it can use the activity's imageLoader; it shows one image per entry
     * of the array it was given.
     */
    public class ShipperImageAdapter extends RecyclerView.Adapter {
        public String[] imageUrls = null;

        public ShipperImageAdapter(String[] images) {
            imageUrls = images;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the parent but not attached to it, because RecyclerView
            // adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reycle_item, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageViewHolder) holder, position);
        }

        public void bindImage(ImageViewHolder holder, int position) {
            // position indexes imageUrls directly and ranges from 0 to length minus one, as
            // reported by getItemCount.
            ImageLoaderUtil.displayImage(imageLoader, imageUrls[position], holder.image);
        }

        @Override
        public int getItemCount() {
            return imageUrls.length;
        }
    }

    /**
     * Static holder that keeps the circular image view found in the item layout.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (CircleImageView) itemView.findViewById(R.id.iv_image);
        }
    }
    /**
     * Adds nothing to ImageViewHolder beyond passing the view through.
     */
    public static class ImageHolder extends ImageViewHolder { public ImageHolder(View itemView) { super(itemView); } }
}
