/*
 * Shows a paged, searchable list of records and, for one response code, a list of keyword
 * suggestions. The search button or a pull-to-refresh resets to page one and calls loadData, which
 * picks one of two ExpressApi requests from the intent's tag and forwards the parsed result to
 * handler as a message. The handler, running on the thread that created the activity, rebuilds or
 * extends statisticsList for message 0, fills levelList for message 1, and otherwise just ends the
 * refresh or load-more. pageNo is shared state: handler uses it to choose between replacing and
 * appending, so it must be set before each request.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SearchModuleAdapter;
import com.zalvenor.www.adapter.StatisticsAdapter2;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.LeveleBean;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.bean.StatisticsDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 简单搜索
 */
public class SimpleSearchAct extends BaseAct implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,PullListView.ListViewListener {

	/**
	 * Read from preferences in initViews; loadData replaces it with its StringUtils.encode form
	 * before each request.
	 */
	private String username = "";
	private String token = "";
	private PullListView pullListView;
	private List<StatisticsBean> statisticsList = new ArrayList<StatisticsBean>();
	private StatisticsAdapter2 statisticsAdapter;
	private SearchModuleAdapter levelAdapter;
	/**
	 * One-based page index sent with each request; 1 means a fresh load that replaces the list,
	 * anything higher means load-more that appends.
	 */
	private int pageNo = 1;
	private LinearLayout emptyView;
	private EditText searchInput;
	/**
	 * Passed unchanged to both the list adapter and either request; overwritten from the intent's
	 * "flag" extra in initViews.
	 */
	private String flag = "1";
	/**
	 * Search text sent with every request; empty until the search button is pressed or a
	 * suggestion is picked.
	 */
	private String keyword = "";
	private ListView keywordList;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Message numbers: 0 carries a result list in the "res" string, 1 carries keyword suggestions
	 * in "res", and any other value, including negative server codes, 2 and non -1 network codes,
	 * only stops the refresh or load-more spinner.
	 */
	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissing first closes the dialog opened by loadData for every outcome, failures
			// included.
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				pullListView.setVisibility(View.VISIBLE);
				keywordList.setVisibility(View.GONE);
				
				String res = msg.getData().getString("res");
				Log.e("列表数据-----", res);
				// The response is an array of groups, each with count, sdate and a data array; the
				// loops flatten it so every record carries its group's count and sdate. For
				// example, two groups holding 3 and 2 records give 5 beans, the first 3 stamped
				// with the first group's values.
				JSONArray jArray = JSONArray.parseArray(res);
				List<StatisticsBean> newsBeans = new ArrayList<StatisticsBean>();
				newsBeans.clear();
				if (jArray.size() > 0) {
					for (int i = 0; i < jArray.size(); i++) {
						StatisticsDataBean statisticsDataBean = parseStatisticsData(jArray.getJSONObject(i));
						JSONArray jsonArray=statisticsDataBean.getData();
						for (int j = 0; j < jsonArray.size(); j++) {
							StatisticsBean statistics = parseStatistics(jsonArray.getJSONObject(j),statisticsDataBean.getCount(),statisticsDataBean.getSdate());
							newsBeans.add(statistics);
						}
					}
				}
				// A first page replaces the list and installs a fresh adapter with the current
				// flag, then ends the pull-to-refresh.
				if (pageNo == 1) {
					statisticsList.clear();
					statisticsList.addAll(newsBeans);
					statisticsAdapter =new StatisticsAdapter2(context,statisticsList,imageLoader, flag);
					pullListView.setAdapter(statisticsAdapter);
					pullListView.stopRefresh();
					pullListView.setLoading(true);
				} else {//加载更多
					statisticsList.addAll(newsBeans);
					statisticsAdapter.notifyDataSetChanged();
					// An empty page marks the end so the list stops offering more; page 4
					// returning no records, for instance, sets no-more-data to true.
					pullListView.setNoMoreData(newsBeans.size() != 0 ? false : true);
					pullListView.setLoading(false);
				}
				// The empty view replaces the list whenever nothing has been accumulated across
				// all loaded pages.
				if(statisticsList.size()>0){
					pullListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);				
				}else{
					pullListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				// Suggestions take the result list's place on screen; levelList is cleared and
				// refilled in place because levelAdapter holds that same list object.
				keywordList.setVisibility(View.VISIBLE);
				pullListView.setVisibility(View.GONE);
				
				String result = msg.getData().getString("res");
				JSONArray jArray2 = JSONArray.parseArray(result);
				levelList.clear();
				for (int i = 0; i < jArray2.size(); i++) {
					LeveleBean levelBean = parseLevel(jArray2.getJSONObject(i));
					levelList.add(levelBean);
				}
				levelAdapter.notifyDataSetChanged();
				break;
			default:// 失败时结束刷新或加载
				// pageNo tells which spinner is active: 1 after a refresh, above 1 after a
				// load-more.
				if (pageNo == 1) {
					pullListView.stopRefresh();
				} else {
					pullListView.stopLoadMore(false);
				}
				break;
			}
		}
	};
	private String tag = "";
	private String mark = "";
	private String beginDate = "";
	private String endDate = "";
	private Dialog loadingDialog;

	
	/**
	 * Copies each field of one record as a string and adds the group-level count and sdate passed
	 * in by the caller.
	 */
	private StatisticsBean parseStatistics(JSONObject jObject,String count,String sdate) {
		StatisticsBean statistics = new StatisticsBean();
		statistics.setAdd_time(jObject.getString("add_time"));
		statistics.setDaofu(jObject.getString("daofu"));
		statistics.setFakeisget(jObject.getString("fakeisget"));
		statistics.setGet_time(jObject.getString("get_time"));
		statistics.setGrid(jObject.getString("grid"));
		statistics.setId(jObject.getString("id"));
		statistics.setIsget(jObject.getString("isget"));
		statistics.setMobile(jObject.getString("mobile"));
		statistics.setNum(jObject.getString("num"));
		statistics.setOrderid(jObject.getString("orderid"));
		statistics.setShipper_img(jObject.getString("shipper_img"));
		statistics.setUpstate(jObject.getString("upstate"));
		statistics.setVoicestate(jObject.getString("voicestate"));
		statistics.setSmsstate(jObject.getString("smsstate"));
		statistics.setStatenote(jObject.getString("statenote"));
		statistics.setCount(count);
		statistics.setSdate(sdate);
		return statistics;
	}
	
	/**
	 * The "data" field is read as a string and parsed again into an array, which the handler then
	 * iterates.
	 */
	private StatisticsDataBean parseStatisticsData(JSONObject jObject){
		StatisticsDataBean statisticsDataBean = new StatisticsDataBean();
		statisticsDataBean.setCount(jObject.getString("count"));
		statisticsDataBean.setSdate(jObject.getString("sdate"));
		statisticsDataBean.setData(JSON.parseArray(jObject.getString("data")));
		return statisticsDataBean;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.simple_search_activity);
		context = this;
		initViews();
	}

	/**
	 * tag selects the request in loadData: "0" uses listStock, any other value uses
	 * listStationStatisDetail with mark and the date range, which are only read from the intent
	 * when tag is "1".
	 */
	private void initViews() {
		username = PreferenceUtils.getString2("username", "");
		token = PreferenceUtils.getString2("token", "");
		tag=getIntent().getStringExtra("tag");
		if(tag.equals("1")){
			mark=getIntent().getStringExtra("mark");
			beginDate=getIntent().getStringExtra("begin_date");
			endDate=getIntent().getStringExtra("end_date");
		}
		flag=getIntent().getStringExtra("flag");

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchInput = (EditText) findViewById(R.id.et_search);
		findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search always restarts at page one through onRefresh.
				keyword = searchInput.getText().toString().trim();
				onRefresh();
			}
		});

		keywordList = (ListView) findViewById(R.id.lv_keyword);
		pullListView = (PullListView) findViewById(R.id.listview);
		emptyView = (LinearLayout) findViewById(R.id.ll_empty);
		pullListView.setEnabled(true);
		pullListView.setOnItemLongClickListener(this);
		pullListView.setOnItemClickListener(this);
		pullListView.setPullRefreshEnable(true);
		pullListView.setPullLoadEnable(true);
		pullListView.setListViewListener(this);
		// Installed with the still-empty list so the view has an adapter before the first
		// response; the first page swaps in a new one.
		statisticsAdapter = new StatisticsAdapter2(context, statisticsList,imageLoader, flag);
		pullListView.setAdapter(statisticsAdapter);

		keywordList.setOnItemClickListener(keywordClickListener);
		levelAdapter = new SearchModuleAdapter(context, levelList);
		keywordList.setAdapter(levelAdapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, StatisticsDetailsAct.class);
		// position is reduced by one before indexing statisticsList, so position 1 opens the first
		// loaded record and its id goes to the detail screen.
		intent.putExtra("id", statisticsList.get(position-1).getId());
		startActivity(intent);
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		return false;
	}
	@Override
	protected void onDestroy() {
		// Frees cached images held by the shared ImageLoader before the activity is torn down.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData();
	}

	private void loadData() {
		// A new dialog is created per request and stored in loadingDialog, which both the handler
		// and the failure runnable dismiss.
		loadingDialog = ExpressApi.createLoadingDialog(context,"正在请求，请稍后...");
		loadingDialog.show();
		username = StringUtils.encode(username);
		if(tag.equals("0")){
			ExpressApi.getInstance().listStock(username, token, flag, keyword, pageNo,
					new OkHttpDns.Callback() {
						
						@Override
						public void execute(int code, String response, List<Cookie> headers) {
							// Only code -1 means there is a response body to parse; any other code
							// is sent as the message number, reaching the handler's default branch
							// unless it is 0 or 1.
							if (code == -1) {
								System.out.println(response);
								com.alibaba.fastjson.JSONObject jObject = JSON.parseObject(response);
								// The body's "code" string is parsed as an int: negative means
								// failure with a message in info, 0 a result list, 1 keyword
								// suggestions, and 2 only ends the spinner.
								int resultcode = Integer.parseInt(jObject.getString("code"));
								final String info = jObject.getString("info");
								
								// A negative result code shows info as a toast on the handler's
								// thread and is then forwarded, so the refresh or load-more ends.
								if (resultcode < 0) {
									handler.post(new Runnable() {
										@Override
										public void run() {		
											loadingDialog.dismiss();
											System.out.println(info);
											ToastUtils.show(context, info);
										}
									});
									handler.sendEmptyMessage(resultcode);
									return;
								}
								
								android.os.Message msg = new android.os.Message();
								if (resultcode == 0) {// 列表
									msg.what = 0;
									Bundle data = new Bundle();
									data.putString("res", info);
									msg.setData(data);
									handler.sendMessage(msg);

								} else if (resultcode == 1) {
									msg.what = 1;
									Bundle data = new Bundle();
									data.putString("res", info);
									msg.setData(data);
									handler.sendMessage(msg);
								} else if (resultcode == 2) {
									msg.what = 2;
									handler.sendMessage(msg);

								}
							} else {
								handler.sendEmptyMessage(code);
							}
						}
					}, context);
		}else{
			// Follows the same code handling as the listStock branch but has no case for result
			// code 1, so suggestions are only shown for tag "0".
			ExpressApi.getInstance().listStationStatisDetail(username, token, flag, beginDate, endDate, mark, pageNo, keyword, 
				new OkHttpDns.Callback() {
					
					@Override
					public void execute(int code, String response, List<Cookie> headers) {
						if (code == -1) {
							System.out.println(response);
							com.alibaba.fastjson.JSONObject jObject = JSON.parseObject(response);
							int resultcode = Integer.parseInt(jObject.getString("code"));
							final String info = jObject.getString("info");
							
							if (resultcode < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {		
										loadingDialog.dismiss();
										System.out.println(info);
										ToastUtils.show(context, info);
									}
								});
								handler.sendEmptyMessage(resultcode);
								return;
							}
							
							android.os.Message msg = new android.os.Message();
							if (resultcode == 0) {// 列表
								msg.what = 0;
								Bundle data = new Bundle();
								data.putString("res", info);
								msg.setData(data);
								handler.sendMessage(msg);

							} else if (resultcode == 2) {
								msg.what = 2;
								handler.sendMessage(msg);

							}
						} else {
							handler.sendEmptyMessage(code);
						}
					}
				}, context);
		}
	}

	@Override
	public void onLoadMore() {
		// Advances before the request so the handler sees a page above 1 and appends the results.
		pageNo++;
		loadData();
	}
	
	private List<LeveleBean> levelList = new ArrayList<LeveleBean>();

	/**
	 * Keeps only grid, mobile and orderid; the mobile value becomes the search keyword when a
	 * suggestion is tapped.
	 */
	private LeveleBean parseLevel(JSONObject jObject) {
		LeveleBean levelBean = new LeveleBean();
		levelBean.setGrid(jObject.getString("grid"));
		levelBean.setMobile(jObject.getString("mobile"));
		levelBean.setOrderid(jObject.getString("orderid"));
		return levelBean;
	}
	private AdapterView.OnItemClickListener keywordClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a suggestion searches by its mobile from page one, calling loadData directly
			// with the same effect as onRefresh.
			pageNo=1;
			keyword = levelList.get(position).getMobile();
			loadData();
		}

	};
	
}
