/*
 * Shows a map on which buildings found near a center point can be toggled on or off as points
 * saved on the server. A one-time location fix or a picked input tip sets centerPoint and moves
 * the camera. While add mode is on, a finished camera drag runs a reverse geocode, and its result
 * starts a POI search around centerPoint; accepted results fill the list through showPois. Tapping
 * a row adds or deletes that building through ExpressApi, and every server reply passes through
 * handler, which updates pointBeans, the count text and the list on the UI thread. The saved
 * points are reloaded in each onResume.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.TranslateAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zalvenor.www.adapter.SearchResultAdapter;
import com.zalvenor.www.bean.PointBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Acts as its own location source and as the listener for location, reverse geocode and POI search
 * callbacks, so the SDK calls back into this instance for all of them.
 */
public class MapActivity extends Activity implements AMapLocationListener, LocationSource,
        GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    private Context context;
    private MapView mapView = null;
    private AMap map;
    private GeocodeSearch geocodeSearch;//经纬度搜索地址API
    private Marker centerMarker;
    /**
     * Center used by the POI search and the reverse geocode. It is set by the location fix, by a
     * chosen tip and by each finished camera move in add mode; while it is null,
     * searchPoisAtCenter sends nothing.
     */
    private LatLonPoint centerPoint;
    /**
     * Latest POI page accepted by onPoiSearched; row clicks index into it by position, so its
     * order has to match the adapter rows that showPois builds from it.
     */
    private ArrayList<PoiItem> searchPois;
    private SearchResultAdapter resultAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Set just before a camera move made by a row tap, so that the next onCameraChangeFinish skips
     * the reverse geocode and the bounce; it is cleared there.
     */
    private boolean fromPoiClick;
    /**
     * Same role as fromPoiClick, but for moves made by selectTip.
     */
    private boolean skipCameraSync;
    private LinearLayout addLayout;
    private TextView dotCountView;
    private AutoCompleteTextView keywordInput;//输入框控件（提示列表）
    private ListView searchListView;
    private ListView resultListView;
    /**
     * List handed to resultAdapter; showPois and selectTip clear and refill this same object
     * instead of replacing it.
     */
    private ArrayList<PoiItem> poiItems;
    private PoiSearch.Query poiQuery;
    private PoiSearch poiSearch;
    private PoiItem selectedPoi;
    /**
     * One-shot flag: only the first successful tips response calls showDropDown.
     */
    private boolean dropDownPending = true;//true可以显示下拉框
    private String tipName;
    private List<Tip> tipList;

    private int poiCount;
    private TextView moreDotView;
    private int pageNum = 0;
    /**
     * True while the add-mode views are shown; the camera-finish listener returns at once while it
     * is false.
     */
    private boolean addingDot = false;
    private AMapLocationClientOption locationOption;
    private LocationSource.OnLocationChangedListener locationListener;
    private LatLng currentLatLng;
    /**
     * Dialog for the current server request; each request replaces it, and handler dismisses
     * whichever one is current on every message.
     */
    private Dialog progressDialog;
    private AMapLocationClient locationClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.map_layout);
        context = this;
        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView must get onCreate before getMap is used in initMapViews.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initMapViews();
        initSearchViews();
        // Created after the views are set up; it is first used by later callbacks such as showPois
        // and selectTip.
        poiItems = new ArrayList<>();
    }

    /**
     * 初始化AMap对象
     */
    private void initMapViews() {
        // getMap and the location style run only once. initLocationStyle registers this activity
        // as the location source, and the map then drives activate and deactivate.
        if (map == null) {
            map = mapView.getMap();
            initLocationStyle();
        }

        dotCountView = (TextView)findViewById(R.id.tv_set_dot);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);

        moreDotView = (TextView)findViewById(R.id.tv_more_dot);
        moreDotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.startActivity(context,MoreDotActivity.class);
            }
        });

        findViewById(R.id.iv_loction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentLatLng is only set by a successful fix, so before that the button does
                // nothing.
                if (currentLatLng != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 16));
                }
            }
        });

        // An anchor of 0.5, 0.5 centers the pin image on its position; updateMarkerPosition later
        // pins it to the screen-center pixel.
        centerMarker = map.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.purple_pin)));
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Outside add mode, camera moves are ignored completely, including the flag resets
                // below.
                if (!addingDot){
                    return;
                }
                // Only moves not started by a row tap or a tip pick query again, because those two
                // paths already search on their own.
                if (!fromPoiClick && !skipCameraSync) {
                    reverseGeocodeCenter();
                    updateMarkerPosition(null);
                    bounceMarker();
                }
                // The new camera target becomes the center for later searches.
                centerPoint = new LatLonPoint(cameraPosition.target.latitude,
                        cameraPosition.target.longitude);
                skipCameraSync = false;
                fromPoiClick = false;
            }
        });

        findViewById(R.id.tv_add_dot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles add mode: leaving it hides the pin, the count, the more link and the
                // result list and shows addLayout, and entering it does the reverse.
                if (addingDot){
                    centerMarker.setVisible(false);
                    dotCountView.setVisibility(View.GONE);
                    addLayout.setVisibility(View.VISIBLE);
                    moreDotView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    addingDot = false;
                }else {
                    // Entering add mode searches around the current centerPoint at once, so the
                    // list fills without waiting for a camera move.
                    searchPoisAtCenter();
                    centerMarker.setVisible(true);
                    dotCountView.setVisibility(View.VISIBLE);
                    addLayout.setVisibility(View.GONE);
                    moreDotView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.VISIBLE);
                    addingDot = true;
                }
            }
        });
    }

    /**
     * 初始化列表和搜索框
     */
    private void initSearchViews() {
        resultListView = (ListView) findViewById(R.id.listview);
        resultAdapter = new SearchResultAdapter(this);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(itemClickListener);

        keywordInput = (AutoCompleteTextView) findViewById(R.id.keyWord);
        searchListView = (ListView) findViewById(R.id.lv_search);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps out one level at a time: first the tips list closes, then add mode is
                // left, and only then does the activity finish.
                if (searchListView.getVisibility() == View.VISIBLE){
                    searchListView.setVisibility(View.GONE);
                }else if (addingDot){
                    centerMarker.setVisible(false);
                    dotCountView.setVisibility(View.GONE);
                    addLayout.setVisibility(View.VISIBLE);
                    moreDotView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    addingDot = false;
                }else {
                    finish();
                }
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString().trim();
                // Empty or whitespace-only text sends no query, so the tips list keeps its last
                // content.
                if (newText.length() > 0) {
                    // Each non-empty change sends an async tips request for a fixed city; replies
                    // go to tipsListener and may arrive in any order.
                    InputtipsQuery inputquery = new InputtipsQuery(newText, "西安");
                    Inputtips inputTips = new Inputtips(context, inputquery);
                    inputquery.setCityLimit(true);//限制在当前城市
                    inputTips.setInputtipsListener(tipsListener);
                    inputTips.requestInputtipsAsyn();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("MY", "setOnItemClickListener");
                // Guards against a position beyond the current tipList, which a newer tips
                // response may have replaced.
                if (tipList != null && tipList.size() > position) {
                    Tip tip = tipList.get(position);
                    selectTip(tip);
                }
            }
        });


        // 经纬度查询地址
        geocodeSearch = new GeocodeSearch(this);
        // Reverse geocode results come back through onRegeocodeSearched.
        geocodeSearch.setOnGeocodeSearchListener(this);

        loadingDialog = new ProgressDialog(this);

        // Starts with the tips list hidden and the soft keyboard closed.
        focusSearchInput(keywordInput);
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Works as a toggle: if this POI title is already among the saved building names, it
            // is deleted; otherwise it is added with its coordinates as strings and an address
            // made of the district name followed by the snippet. Matching is by title text only,
            // so two POIs with the same title count as one point.
            String building = searchPois.get(position).getTitle();
            String latitude =  String.valueOf(searchPois.get(position).getLatLonPoint().getLatitude());
            String longitude =  String.valueOf(searchPois.get(position).getLatLonPoint().getLongitude());
            String addr = searchPois.get(position).getAdName() + searchPois.get(position).getSnippet();
            List<String> buildings = new ArrayList<>();
            for (int i=0;i<pointBeans.size();i++){
                buildings.add(pointBeans.get(i).getBuilding());
            }
            if (buildings.contains(building)){
                deletePoint(building);
            }else {
                addPoint(longitude,latitude,building,addr);
            }

            // Tapping the row that is already selected only toggles the point; the camera stays
            // where it is.
            if (position == resultAdapter.getSelectedPosition()) {
                return;
            }
            PoiItem item = (PoiItem) resultAdapter.getItem(position);
            LatLng latLng = new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
            // Set before moveCamera so the resulting camera finish does not geocode and search
            // again, which would refill the list and reset the selection.
            fromPoiClick = true;

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
            resultAdapter.setSelectedPosition(position);
            resultAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Replaces the default location icon, turns off the built-in zoom and locate buttons, and
     * enables the location layer with this activity as its source.
     */
    private void initLocationStyle() {
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transdrawable));
        map.setMyLocationStyle(locationStyle);
        // 自定义系统定位小蓝点
        // 设置默认缩放按钮是否显示，默认显示
        map.getUiSettings().setZoomControlsEnabled(false);
        // 设置定位监听
        map.setLocationSource(this);
        // 设置默认定位按钮是否显示，默认显示
        map.getUiSettings().setMyLocationButtonEnabled(false);
        //显示定位层并且可以触发定位，默认是flase
        map.setMyLocationEnabled(true);

        // 设置定位的类型为定位模式
        map.setMyLocationType(1);
    }

    /**
     * 根据中心点坐标反查地址
     */
    public void reverseGeocodeCenter() {
        // The spinner stays up until onRegeocodeSearched dismisses it; clearing the text sends no
        // tips request, because empty input is skipped.
        showLoading();
        keywordInput.setText("");
        // Looks up the address within a 500 m radius of centerPoint as it is when this method
        // runs.
        RegeocodeQuery query = new RegeocodeQuery(centerPoint, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 查找当前中心点，POI
     */
    protected void searchPoisAtCenter() {
        // Always restarts at page 0 with at most 30 results of a fixed POI type. A new Query
        // object each time is what lets onPoiSearched ignore replies to older searches.
        pageNum = 0;
        poiQuery = new PoiSearch.Query("", "商务住宅", "");// 默认
        poiQuery.setCityLimit(true);//设置true，当前城市查询。设置false时全国查询
        poiQuery.setPageSize(30);// 设置每页最多返回多少条poiitem
        poiQuery.setPageNum(pageNum);//设置查询页码

        if (centerPoint != null) {
            poiSearch = new PoiSearch(this, poiQuery);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以centerPoint点为圆心，其周围1000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(centerPoint, 1000, true));
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * Asks the server to remove the point named building. The body is read as JSON with a string
     * code and an info field. Callback code -1 marks a delivered body; any other value is sent to
     * handler as the message what and only closes the dialog there, unless it equals a handled
     * case.
     */
    private void deletePoint(final String building) {
        progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        progressDialog.show();
        String cookie = PreferenceUtils.getString2("username", "");
        String token= PreferenceUtils.getString2("token", "");
        cookie = StringUtils.encode(cookie);
        ExpressApi.getInstance().deleteShopRange(cookie,token, building, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String body, List<Cookie> response) {
                if (code == -1) {
                    System.out.println(body);
                    JSONObject jsonObject = JSON.parseObject(body);
                    final int appCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    // Negative app codes only show the server's info text. Codes other than 0 and
                    // 2 send no message and only close the loading dialog.
                    if (appCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                progressDialog.dismiss();
                                ToastUtils.showToast(context,info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (appCode == 0) {
                            // What 3 carries info, a JSON object with a count, together with the
                            // building name, so that handler can remove it from pointBeans.
                            msg.what = 3;

                            Bundle data = new Bundle();
                            data.putString("res", info);
                            data.putString("building", building);
                            msg.setData(data);

                            handler.sendMessage(msg);
                        }else if (appCode == 2){
                            msg.what = 2;
                            handler.sendMessage(msg); //其他路由的code
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code); //加载失败
                }
            }
        }, context);
    }

    /**
     * Same reply handling as deletePoint. On success it sends what 1 with building and addr, so
     * handler can add the point locally without reloading the whole list.
     */
    private void addPoint(String longitude,String latitude,final String building,final String address) {
        progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        progressDialog.show();
        String cookie = PreferenceUtils.getString2("username", "");
        String token= PreferenceUtils.getString2("token", "");
        cookie = StringUtils.encode(cookie);
        ExpressApi.getInstance().addLogisticRemark(cookie,token, longitude,latitude,building,address, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String body, List<Cookie> response) {
                // Callback code -1 marks a delivered body; any other value goes to handler as its
                // what.
                if (code == -1) {
                    System.out.println(body);
                    JSONObject jsonObject = JSON.parseObject(body);
                    final int appCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (appCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                progressDialog.dismiss();
                                ToastUtils.showToast(context,info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (appCode == 0) {
                            msg.what = 1;

                            Bundle data = new Bundle();
                            data.putString("res", info);
                            data.putString("building", building);
                            data.putString("addr", address);
                            msg.setData(data);

                            handler.sendMessage(msg);
                        }else if (appCode == 2){
                            msg.what = 2;
                            handler.sendMessage(msg); //其他路由的code
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code); //加载失败
                }
            }
        }, context);
    }

    /**
     * Fetches every saved point; on app code 0, info holds a JSON array and is sent as what 0,
     * which rebuilds pointBeans. It runs from onResume, so it runs on first display and on each
     * return to this screen.
     */
    private void loadPoints() {
        progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        progressDialog.show();
        String cookie = PreferenceUtils.getString2("username", "");
        String token= PreferenceUtils.getString2("token", "");
        cookie = StringUtils.encode(cookie);

        ExpressApi.getInstance().getPoints(cookie,token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String body, List<Cookie> response) {
                if (code == -1) {
                    System.out.println(body);
                    JSONObject jsonObject = JSON.parseObject(body);
                    final int appCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (appCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                progressDialog.dismiss();
                                ToastUtils.showToast(context,info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (appCode == 0) {
                            // What 0 carries the raw array text; parsing happens in handler on the
                            // UI thread.
                            msg.what = 0;

                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);

                            handler.sendMessage(msg);
                        }else if (appCode == 2){
                            msg.what = 2;
                            handler.sendMessage(msg); //其他路由的code
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code); //加载失败
                }
            }
        }, context);
    }

    /**
     * Saved points known to this screen: loadPoints fills it, add and delete replies update it,
     * and row clicks read building names from it to choose between adding and deleting.
     */
    private ArrayList<PointBean> pointBeans = new ArrayList<>();

    /**
     * Only addr and building are read from each server object.
     */
    private PointBean parsePointBean(JSONObject jsonObject) {
        PointBean pointBean = new PointBean();
        pointBean.setAddr(jsonObject.getString("addr"));
        pointBean.setBuilding(jsonObject.getString("building"));
        return pointBean;
    }

    /**
     * Reconfigures the shared dialog on each call; it can be cancelled by the user, and
     * dismissLoading closes it.
     */
    public void showLoading() {
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setMessage("正在加载...");
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void updateMarkerPosition(LatLng pos) {
        // Converts the camera target to screen pixels and places the marker by pixels, which keeps
        // it fixed at the screen center while the map moves beneath it.
        LatLng mapCenter = map.getCameraPosition().target;

        // 将标记放在地图中心
        Point screenPosition = map.getProjection().toScreenLocation(mapCenter);
        centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

        // Reloading here refreshes the count and the saved-point markers after returning from
        // MoreDotActivity.
        loadPoints();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Created on the activity's thread, so messages and runnables from the network callbacks run
     * there and can touch views. Each message first closes progressDialog; what values with no
     * case, such as 2 or a failed request's code, do nothing more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    JSONArray jsonArray = JSONArray.parseArray(msg.getData().getString("res"));
                    // The count shown equals the array size, so an array of 3 objects shows 3.
                    poiCount = jsonArray.size();
                    pointBeans.clear();

                    for (int i=0;i<jsonArray.size();i++){
                        PointBean pointBean = parsePointBean(jsonArray.getJSONObject(i));
                        pointBeans.add(pointBean);
                    }

                    dotCountView.setText("已设取派点："+poiCount+"个");
                    //列表更新
                    resultAdapter.setData(poiItems,pointBeans);
                    resultAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    JSONObject jsonObject = JSON.parseObject(msg.getData().getString("res"));

                    // The count shown comes from the server reply, not from the size of
                    // pointBeans.
                    dotCountView.setText("已设取派点："+jsonObject.getString("count")+"个");
                    PointBean pointBean1 = new PointBean();
                    pointBean1.setAddr(msg.getData().getString("addr"));
                    pointBean1.setBuilding(msg.getData().getString("building"));
                    pointBeans.add(pointBean1);
                    // Re-applies the same POI rows so the adapter gets the updated pointBeans;
                    // this also resets the selection to row 0.
                    showPois(searchPois);
                    break;
                case 3:
                    String building = msg.getData().getString("building");
                    // Removes entries whose building equals the deleted name, so the next tap on
                    // that row adds it again.
                    for (int i = 0; i < pointBeans.size(); i++) {
                        if (building.equals(pointBeans.get(i).getBuilding())){
                            pointBeans.remove(i);
                        }
                    }
                    jsonObject = JSON.parseObject(msg.getData().getString("res"));

                    // As with adding, the count comes from the server's count field.
                    dotCountView.setText("已设取派点："+jsonObject.getString("count")+"个");
                    showPois(searchPois);
                    break;
            }
        }
    };

    /**
     * 用于进入地图的动画Marker动画
     */
    public void bounceMarker() {
        // Makes the pin hop: the animation target is a point 125 dp above the pin, and the
        // interpolator sends the pin only partway toward it and then back.
        if (centerMarker != null) {
            final LatLng target = centerMarker.getPosition();
            final Point targetPoint = map.getProjection().toScreenLocation(target);
            // On a screen with density 3.0, the target is 375 px above the pin's pixel position.
            targetPoint.offset(0, -dpToPx(this, 125));
            final LatLng startLatLng = map.getProjection().fromScreenLocation(targetPoint);
            TranslateAnimation animation = new TranslateAnimation(startLatLng);
            // The curve starts at 0, peaks at 0.5 at mid-time and returns to 0. Input 0 gives 0.5
            // - 2*0.25 = 0; input 0.5 gives 0.5; input 0.75 gives 0.5 - sqrt(0.25*0.75), about
            // 0.067; input 1 gives 0.5 - sqrt(0.25) = 0. So the pin rises about half of the 125 dp
            // and lands where it started.
            Interpolator targetInterpolator = new Interpolator() {
                @Override
                public float getInterpolation(float input) {
                    double value;
                    if (input <= 0.5) {
                        double distance = 0.5 - input;
                        value = 0.5 - 2.0 * distance * distance;
                    } else {
                        value = 0.5 - Math.sqrt((input - 0.5f) * (1.5f - input));
                    }
                    return (float) value;
                }
            };
            animation.setInterpolator(targetInterpolator);
            // The whole rise and fall takes 600 ms.
            animation.setDuration(600);
            centerMarker.setAnimation(animation);
            centerMarker.startAnimation();
        } else {
            Log.e("ama", "screenMarker is null");
        }
    }

    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 125 dp at density 2.75 gives 343.75 + 0.5, truncated to
        // 344.
        return (int)(dp * scale + 0.5f);
    }

    Inputtips.InputtipsListener tipsListener = new Inputtips.InputtipsListener() {

        @Override
        public void onGetInputtips(List<Tip> tipList, int rCode) {
            // On success, the new tips replace tipList and a new TipAdapter; both have to change
            // together, because row clicks read tips from tipList by position.
            if (rCode == 1000) {// 正确返回
                MapActivity.this.tipList = tipList;
                searchListView.setVisibility(View.VISIBLE);
                TipAdapter adapter = new TipAdapter(tipList);
                searchListView.setAdapter(adapter);//添加适配器
                // Only the first successful response opens the text field's own dropdown; later
                // responses update searchListView alone.
                if (dropDownPending) {
                    dropDownPending = false;
                    keywordInput.showDropDown();
                }
            } else {
                // On failure the tips list is hidden, and the code is shown in a toast.
                searchListView.setVisibility(View.GONE);
                ToastUtils.showToast(context, "erroCode " + rCode);
            }
        }
    };

    /**
     * Shows each tip's name and district in searchListView and reuses row views through a
     * TipViewHolder kept in the view tag.
     */
    private class TipAdapter extends BaseAdapter {

        private List<Tip> tips;

        public TipAdapter(List<Tip> tips) {
            this.tips = tips;
        }

        public int getCount() {
            return tips.size();
        }

        public Object getItem(int position) {
            return tips.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup viewGroup) {
            TipViewHolder holder;
            // Inflates a row only when no recycled view is given; otherwise it reuses the holder
            // stored earlier.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mysearch_item, null);
                holder = new TipViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
                holder.subtitleView = (TextView) convertView.findViewById(R.id.text_title_sub);
                convertView.setTag(holder);
            } else {
                holder = (TipViewHolder) convertView.getTag();
            }
            Tip tip = tips.get(position);
            holder.titleView.setText(tip.getName());
            holder.subtitleView.setText(tip.getDistrict());
            return convertView;
        }

        class TipViewHolder {
            TextView titleView;// 名称
            TextView subtitleView;//分区
        }
    }

    private void selectTip(Tip tip) {
        // Set before moveCamera so the camera finish that follows neither geocodes nor bounces the
        // pin; the search at the end of this method covers that.
        skipCameraSync = true;
        tipName = tip.getName();
        // The tip's point becomes the search center, so searchPoisAtCenter below searches around
        // the chosen place.
        centerPoint = tip.getPoint();
        // Builds a stand-alone POI from the tip's name and address, with the district as its city
        // name and an empty area name.
        selectedPoi = new PoiItem("tip", centerPoint, tipName, tip.getAddress());
        selectedPoi.setCityName(tip.getDistrict());
        selectedPoi.setAdName("");
        // Clears the visible rows at once; the list stays empty until the POI search reply
        // arrives.
        poiItems.clear();
        resultAdapter.setSelectedPosition(0);

        //定位到node处
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerPoint.getLatitude(),
                centerPoint.getLongitude()), 16));
        // Hides the tips list and the keyboard after a choice.
        focusSearchInput(keywordInput);
        searchPoisAtCenter();
    }

    private void focusSearchInput(View input) {
        // Shows and then hides the soft input; the hide call runs last, so the keyboard ends up
        // closed.
        searchListView.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Closes the spinner opened by reverseGeocodeCenter for success and failure alike.
        dismissLoading();

        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Joins the parts with no separators: province P, city C, district D and township
                // T give "PCDT".
                String addr = result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity()
                        + result.getRegeocodeAddress().getDistrict() + result.getRegeocodeAddress().getTownship();
                // The joined address serves as both title and snippet of the geocoded POI.
                selectedPoi = new PoiItem("regeo", centerPoint, addr, addr);
                // Chains into the POI search around the same centerPoint, so a camera drag ends
                // with a new result list.
                searchPoisAtCenter();
            }
        } else {
            ToastUtils.showToast(context, "erroCode " + rCode);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getQuery() != null) {
                // Replies to older queries fail this check and are dropped, so a slow earlier
                // search cannot overwrite newer results.
                if (result.getQuery().equals(poiQuery)) {// 是否是同一条
                    searchPois = result.getPois();
                    // An empty page keeps the current rows and only shows a toast.
                    if (searchPois != null && searchPois.size() > 0) {
                        showPois(searchPois);
                    } else {
                        ToastUtils.showToast(context, "无搜索结果");
                    }
                }
            } else {
                ToastUtils.showToast(context, "无搜索结果");
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int rCode) {

    }

    private void showPois(List<PoiItem> searchPois) {
        // Refills the adapter's shared list in place and moves the selection back to row 0.
        poiItems.clear();
        resultAdapter.setSelectedPosition(0);
        poiItems.addAll(searchPois);
        //列表更新
        resultAdapter.setData(poiItems,pointBeans);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Handles the single fix requested in activate; updates come only while the map has an
        // active listener.
        if (locationListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                //当定位成功而且用户视图移动的情况移动视图
                locationListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // Kept for the locate button, which moves back here at zoom 16.
                currentLatLng = new LatLng(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,16));
                // The fix becomes the first search center; clearing the text sends no tips
                // request.
                centerPoint = new LatLonPoint(currentLatLng.latitude,currentLatLng.longitude);
                skipCameraSync = false;
                keywordInput.setText("");
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Creates and starts the client only when none exists; deactivate clears it, so the next
        // activate starts a fresh one.
        locationListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 单次定位，高精度定位模式
            locationOption.setOnceLocation(true);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and releases the client and drops the map's listener, so later location callbacks
        // are ignored.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
