/*
 * Shows courier records in tabbed pages, one CourierFragment per entry of R.array.tab_courier_tag,
 * which can be filtered by a date range, a station and a search keyword. Each filter choice is
 * written into public static fields, and then pagerAdapter.notifyDataSetChanged() is called.
 * Because getItemPosition returns POSITION_NONE, that call rebuilds every page. The station list
 * is fetched on the first tap of the station row and kept in stationList. onDestroy puts the
 * static filters back to their defaults, while searchKeyword is cleared in onCreate instead.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.StationBean;
import com.zalvenor.www.fragment.CourierFragment;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class CourierAct extends BaseAct implements View.OnClickListener {
	/**
	 * The static filters outlive this activity instance. Either startDate and endDate are both
	 * set, with dayRange "99", or both are empty and dayRange holds "31", "30", "7" or "3".
	 */
	public static String	startDate	= "";			//起始日期
	public static String	endDate		= "";				//结束日期
	public static String	dayRange	= "31";
	public static String	searchKeyword = "";
	public static boolean	stationSelected	= false;
	public static String	stationId	= "";
	public static String	stationName	= "";
	private Context			context;	//上下文对象
	private TextView		dateText;
	private TextView		stationText;
	private ViewPager		viewPager;
	private List<String>	dateList	= new ArrayList<>();
	private List<StationBean> stationList = new ArrayList<>();
	private OptionsPickerView	datePicker;
	private OptionsPickerView	stationPicker;
	private ClearEditText	searchEditText;
	private String[]		tabTagArray;
	private String[]		tabTitles;
	private Dialog			loadingDialog;
	private CourierPagerAdapter	pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the window feature must come before setContentView. Feature 1 is
		// Window.FEATURE_NO_TITLE.
		requestWindowFeature(1);
		setContentView(R.layout.courier_activity);
		context = this;
		// Cleared here because the static value would otherwise carry over from an earlier
		// instance.
		searchKeyword = "";
		initViews();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.headbutton);
		dateText.setOnClickListener(this);
		findViewById(R.id.ll_station_choice).setOnClickListener(this);
		stationText = (TextView) findViewById(R.id.tv_station_name);

		searchEditText = (ClearEditText) findViewById(R.id.et_num);
		tabTagArray = getResources().getStringArray(R.array.tab_courier_tag);
		tabTitles = new String[tabTagArray.length];
		for (int i = 0; i < tabTagArray.length; i++) {
			tabTitles[i] = tabTagArray[i];
		}
		viewPager = (ViewPager) findViewById(R.id.id_news_pager);
		pagerAdapter = new CourierPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.id_news_indicator);
		tabPageIndicator.setViewPager(viewPager);

		// 网点选择
		stationPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int option1, int option2, int options3, View v) {
				// option1 indexes stationList, which is filled before this picker is ever shown.
				// The chosen id and name are stored statically, and then the pages are rebuilt.
				stationSelected = true;
				stationId = stationList.get(option1).getUser_id();
				stationName = stationList.get(option1).getStation_name();
				stationText.setText(stationName);
				pagerAdapter.notifyDataSetChanged();
			}
		}).setCyclic(false, false, false).setSelectOptions(0).setContentTextSize(18).build();

		// 下面是日期选择器
		for (int i = 0; i < 50; i++) {
			// Index 0 is today and each later index is one day earlier, so the 50 entries run
			// backwards in time.
			dateList.add(DateUtils.formatDaysAgo(i, "yyyy年MM月dd日"));
		}
		datePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int option1, int option2, int options3, View v) {
				// 返回的分别是三个级别的选中位置
				if (option1 < option2) {
					// The first wheel is the start and the second the end. Since a larger index is
					// earlier, option1 2 with option2 5 puts the start 2 days ago and the end 5
					// days ago, which is rejected and leaves the picker open.
					ToastUtils.show(context, "开始日期不能大于结束日期");
				} else {
					datePicker.dismiss();
					// The picker text is turned back into yyyy-MM-dd by replacing 年 and 月 with
					// dashes and dropping 日.
					startDate = dateList.get(option1).replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "");
					endDate = dateList.get(option2).replaceAll("年", "-").replaceAll("月", "-").replaceAll("日", "");
					dateText.setText(startDate + "\n至\n" + endDate);
					// "99" marks that an explicit start and end date are in use.
					dayRange = "99";//点击确认按钮后赋值
					pagerAdapter.notifyDataSetChanged();
				}

			}
		}).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
			@Override
			public void customLayout(View customView) {
				TextView cancelTV = (TextView) customView.findViewById(R.id.tv_cancel);
				TextView finishTV = (TextView) customView.findViewById(R.id.tv_finish);
				// Each quick range clears the explicit dates and sets dayRange to its day count
				// (30, 7 or 3) before the pages are rebuilt.
				View month30TV = customView.findViewById(R.id.tv_30);
				month30TV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateText.setText("最近30天");
						startDate = "";
						endDate = "";
						dayRange = "30";
						datePicker.dismiss();
						pagerAdapter.notifyDataSetChanged();
					}
				});
				View week7TV = customView.findViewById(R.id.tv_7);
				week7TV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateText.setText("最近7天");
						startDate = "";
						endDate = "";
						dayRange = "7";
						datePicker.dismiss();
						pagerAdapter.notifyDataSetChanged();
					}
				});
				View day3TV = customView.findViewById(R.id.tv_3);
				day3TV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateText.setText("最近3天");
						startDate = "";
						endDate = "";
						dayRange = "3";
						datePicker.dismiss();
						pagerAdapter.notifyDataSetChanged();
					}
				});

				// The cancel button resets the filter to "全部", with empty dates and the default
				// dayRange "31".
				cancelTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dateText.setText("全部");
						startDate = "";
						endDate = "";
						dayRange = "31";
						datePicker.dismiss();
						pagerAdapter.notifyDataSetChanged();
					}
				});
				finishTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// returnData fires onOptionsSelect with the current wheel positions. The
						// picker closes only when that range passes the order check.
						datePicker.returnData();
					}
				});
			}
		}).setContentTextSize(18).setTextColorCenter(Color.WHITE).setDividerColor(Color.WHITE).setBgColor(context.getResources().getColor(R.color.transparent)).isDialog(true).build();

		// Both wheels use the same list and are not linked, so any pair of days can be chosen.
		datePicker.setNPicker(dateList, dateList, null);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_search:
			searchKeyword = searchEditText.getText().toString().trim();
			// An empty entry still overwrites searchKeyword with "", but the pages are not rebuilt
			// until another filter change.
			if (TextUtils.isEmpty(searchKeyword)) {
				ToastUtils.show(context, "请输入要搜索的内容");
			} else {
                pagerAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.headbutton:
			datePicker.show();
			break;
		case R.id.ll_station_choice:
			// Stations are fetched only while stationList is empty, so an empty reply means the
			// next tap fetches again.
			if (stationList.size() > 0) {
				stationPicker.show();
			}
			else {
				loadStations();
			}
			break;
		}
	}

	private void loadStations() {
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		// Uses the same response handling as other requests: -1 with code 0 delivers a JSON array
		// string in "info", a negative code shows "info" as a toast, and anything else only
		// dismisses the dialog.
		ExpressApi.getInstance().getStationList(username, token, new OkHttpDns.Callback() {
			@Override
			public void execute(int resultCode, String responseMsg, List<okhttp3.Cookie> cookies) {
				if (resultCode == -1) {
					System.out.println(responseMsg);
					JSONObject jsonObject = JSON.parseObject(responseMsg);
					int resCode = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (resCode < 0) {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});

					} else {
						Message msg = new Message();
						if (resCode == 0) {
							msg.what = 0;
							Bundle data = new Bundle();
							data.putString("res", info);
							msg.setData(data);
							messageHandler.sendMessage(msg);
						} else if (resCode == 2) {
							msg.what = 2;
							messageHandler.sendMessage(msg);
						}
					}
				} else {
					messageHandler.sendEmptyMessage(resultCode);
				}
			}
		}, this);
	}

	/**
	 * what 0 replaces stationList with the parsed array and opens the picker. Every other what
	 * only dismisses the loading dialog.
	 */
	private Handler		messageHandler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				JSONArray jsonArray = JSON.parseArray(msg.getData().getString("res"));
				stationList.clear();
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					StationBean item = parseStation(jsonObject);
					stationList.add(item);
				}
				if (stationList.size() > 0) {
					// The picker receives the refreshed list before it is shown, so option1 in its
					// listener lines up with stationList.
					stationPicker.setPicker(stationList);
					stationPicker.show();
				}
				else {
					ToastUtils.show(context, "暂无更多网点！");
				}
				break;
			default :
				break;
			}
		}
	};

	/**
	 * Copies only station_name and user_id, the two fields the picker listener reads.
	 */
	private StationBean parseStation(JSONObject jsonObject) {
		StationBean item = new StationBean();
		item.setStation_name(jsonObject.getString("station_name"));
		item.setUser_id(jsonObject.getString("user_id"));
		return item;
	}

	/**
	 * 各标签页的适配器
	 */
	private class CourierPagerAdapter extends FragmentPagerAdapter {
		public CourierPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is created for each tab position and given the activity context.
			CourierFragment fragment = new CourierFragment(context, position);
			return fragment;
		}

		@Override
		public Object instantiateItem(android.view.ViewGroup container, int position) {
			CourierFragment fragment = (CourierFragment) super.instantiateItem(container, position);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title index inside tabTitles.
			return tabTitles[position % tabTitles.length];
		}

		@Override
		public int getCount() {
			return tabTitles.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE：数据刷新时重建页面
			return -2;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared filters so the next instance starts with every date, station selection
		// off and dayRange "31".
		stationId = "";
		stationName = "";
		startDate = "";
		endDate = "";
		dayRange = "31";
		stationSelected = false;
	}
}
