/*
 * Shows a site's employees in a swipeable, refreshable list and lets the user sort it by one of
 * three counts, star employees, open details, edit, call, add or search. loadStaff sends the
 * current sort and filter fields with the stored credentials to ExpressApi.getEmployeesInfo. The
 * callback runs off the UI path and reports back only through uiHandler messages. Message 0
 * refills staffList in place, and the adapter shares that same list instance. A star toggle goes
 * through updateStar, whose success message 3 triggers another loadStaff. The three sort tabs each
 * rewrite sortField and sortOrder before reloading.
 */
package com.sydador.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.SiteMangAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydador.adapter.StaffListAdapter;
import com.sydador.activity.SearchStaffAct;
import com.sydador.activity.StaffActivity;
import com.sydador.activity.StaffAddAct;
import com.sydador.model.StaffInfo;
import com.view.SwipeRefreshLayoutUpDown;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Acts as its own listener for clicks, row clicks, pull-to-refresh and pull-up load; onViewCreated
 * registers it on each view.
 */
public class StaffManageFragment extends Fragment implements
		View.OnClickListener,AdapterView.OnItemClickListener,
		SwipeRefreshLayoutUpDown.OnRefreshListener, SwipeRefreshLayoutUpDown.OnLoadListener{

	/**
	 * Sort tab for tb_list_count; picking from it resets the other two tabs to their default
	 * titles.
	 */
	private TextView dispatchTab;

	/**
	 * Sort tab for isget_rate.
	 */
	private TextView successTab;

	/**
	 * Sort tab for waybill_count.
	 */
	private TextView getTab;

	/**
	 * Applies the SaleMessageDialog style to every sort dialog built in onClick.
	 */
	private ContextThemeWrapper themeContext;

	/**
	 * Shown at the right of a tab while its sort dialog is open; moreIcon replaces it on dismiss.
	 */
	private Drawable upIcon;

	private Drawable moreIcon;

	/**
	 * Rebuilt on each tab click, so it holds only the most recently opened dialog's builder.
	 */
	private AlertDialog.Builder sortDialogBuilder;

	private SwipeListView staffListView;//员工列表

	private SwipeRefreshLayoutUpDown refreshLayout;//下拉刷新

	private StaffListAdapter staffAdapter;

	/**
	 * Index 0 maps to "asc" and index 1 to "desc" in each dialog handler.
	 */
	private String[] sortLabels = {"从低到高","从高到低"};

	/**
	 * Stays empty until the user picks from a tab, so the first load sends empty sort values.
	 */
	private String sortField = "";

	private String sortOrder = "";

	/**
	 * Sent with every load request; no code in this class assigns either filter.
	 */
	private String filterKeyword = "";

	private String filterArea = "";

	/**
	 * Process-wide singleton handed to the adapter; its memory cache is cleared in onDestroy.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The same instance is given to the adapter, so it must be cleared and refilled rather than
	 * replaced, or the adapter would keep showing the old list.
	 */
	private List<StaffInfo> staffList = new ArrayList<StaffInfo>();

	/**
	 * Message codes: 0 carries the staff JSON array under "res". 1 and 4 read arg1 as an index
	 * into staffList, so senders must pass a current row position. 3 reloads after a star change.
	 * Callback codes other than -1 arrive here unchanged as what; they and 2 end the refresh.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String jsonStr = bundle.getString("res");
                    JSONArray staffArray = JSON.parseArray(jsonStr);
                    // An empty array keeps the previous rows on screen, but the indicators below
                    // are still cleared.
                    if(staffArray.size() > 0) {
                        staffList.clear();
                        for(int i = 0; i < staffArray.size(); i++) {
							StaffInfo staff = parseStaff(staffArray.getJSONObject(i));
                            staffList.add(staff);
                        }
						staffAdapter.notifyDataSetChanged();
                    }

                    // Both indicators are cleared because one load path serves pull-to-refresh,
                    // resume, sorting and star reloads.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case 1:
                	// Opens the add screen in edit mode, prefilled from the tapped row.
                	Intent intent = new Intent(getContext(),StaffAddAct.class);
                	intent.putExtra("tag","edit");
                	intent.putExtra("employee_id", staffList.get(msg.arg1).getEmployee_id());
					intent.putExtra("site_id", staffList.get(msg.arg1).getSite_id());
					intent.putExtra("site_name", staffList.get(msg.arg1).getSite_name());
					intent.putExtra("name", staffList.get(msg.arg1).getName());
					intent.putExtra("phone", staffList.get(msg.arg1).getPhone());
					intent.putExtra("remark", staffList.get(msg.arg1).getRemark());
					
                	startActivity(intent);
                	break;
                case 3://星标更新后重新加载
                	loadStaff();
                	break;
                case 4:
					// Dials the row's stored phone number.
					PhoneUtils.callPhone(getActivity(),staffList.get(msg.arg1).getPhone());
					break;
                default:
                    // Stops only the refresh spinner; the loading flag is left as it is.
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
	};

	/**
	 * Set to the first visible row whenever scrolling comes to rest; read after a star click.
	 */
	private int scrollPosition = 0;

	private StaffListAdapter.StaffActionListener staffActionListener = new StaffListAdapter.StaffActionListener() {
		@Override
		public void onStarClick(View v, int position) {
			// A star value of "1" is sent as "0"; any other value is sent as "1".
			if(staffList.get(position).getStar().equals("1")){
				updateStar(staffList.get(position).getEmployee_id(), "0");
			}else {
				updateStar(staffList.get(position).getEmployee_id(), "1");
			}
			// Resetting the adapter scrolls the list to the top, so the saved position is restored
			// right away; the actual reload arrives later through message 3.
			staffListView.setAdapter(staffAdapter);
			staffListView.setSelection(scrollPosition);
		};
	};

	/**
	 * Reads every field as a string, so counts and rates such as waybill_count stay text in
	 * StaffInfo.
	 */
	private StaffInfo parseStaff(JSONObject json) {
		StaffInfo staff = new StaffInfo();
		staff.setEmployee_id(json.getString("employee_id"));
		staff.setIcon(json.getString("icon"));
		staff.setIsget_rate(json.getString("isget_rate"));
		staff.setIsget_count(json.getString("isget_count"));
		staff.setZalvenor_id(json.getString("zalvenor_id"));
		staff.setName(json.getString("name"));
		staff.setPhone(json.getString("phone"));
		staff.setRemark(json.getString("remark"));
		staff.setSite_id(json.getString("site_id"));
		staff.setSite_name(json.getString("site_name"));
		staff.setStar(json.getString("star"));
		staff.setTb_list_count(json.getString("tb_list_count"));
		staff.setUser_name(json.getString("user_name"));
		staff.setWaybill_count(json.getString("waybill_count"));

		return staff;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the container argument is not used.
		return inflater.inflate(R.layout.site_site_fragment,null);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		themeContext = new ContextThemeWrapper(getContext(),
				R.style.SaleMessageDialog);

		// setCompoundDrawables draws using the drawable's own bounds, so both icons need explicit
		// bounds before the tabs can show them.
		upIcon = getResources().getDrawable(R.drawable.icon_up);
		upIcon.setBounds(0, 0, upIcon.getMinimumWidth(),
				upIcon.getMinimumHeight());

		moreIcon = getResources().getDrawable(R.drawable.icon_more);
		moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(),
				moreIcon.getMinimumHeight());


		// The header image acts as a back button and closes the host activity.
		view.findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)view.findViewById(R.id.headtext)).setText("员工管理");

		dispatchTab = (TextView) view.findViewById( R.id.tv_dispatch);
		successTab = (TextView) view.findViewById( R.id.tv_success);
		getTab = (TextView) view.findViewById( R.id.tv_get);

		dispatchTab.setOnClickListener(this);
		successTab.setOnClickListener(this);
		getTab.setOnClickListener(this);

		view.findViewById(R.id.ib_add).setOnClickListener(this);
		view.findViewById(R.id.ib_search).setOnClickListener(this);

		staffListView = (SwipeListView) view.findViewById(R.id.lv_track_list);
		staffListView.setOnItemClickListener(this);

		// The adapter receives the swipe menu width, the star listener, the image loader and
		// uiHandler, which it can use to post messages 1 and 4 with row positions.
		staffAdapter = new StaffListAdapter(getContext(), staffList, staffListView.getRightViewWidth(),
													staffActionListener, imageLoader, uiHandler);
		staffListView.setAdapter(staffAdapter);

		refreshLayout =  (SwipeRefreshLayoutUpDown) view.findViewById(R.id.sl_refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);

		// 设置下拉刷新的圆圈颜色，1，2，3，4对应下面
		refreshLayout.setColorSchemeResources(
				R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);
		// Enables both pull-down refresh and pull-up load; onLoad only clears the loading flag.
		refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
		refreshLayout.setLoadNoFull(true);

		staffListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPosition = staffListView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// The first load carries empty sort fields, leaving the order to the server.
		loadStaff();
	}



    @Override
    public void onResume() {
        super.onResume();

        // The static flag is read here but not cleared, so every resume reloads while it stays
        // true.
        if(SiteMangAct.staffChanged) {
            loadStaff();
        }
    }

    /**
     * Username and token come from preferences on each call, and the username is passed through
     * StringUtils.encode before sending.
     */
    private void updateStar(String employee_id, String star) {
    	String userName = PreferenceUtils.getString2("username","");
    	String token = PreferenceUtils.getString2("token","");
    	userName = StringUtils.encode(userName);

		ExpressApi.getInstance().setEmployeeStar(userName, token, employee_id, star, new Callback() {
			@Override
			public void execute(int i, String s, List<Cookie> list) {
				// -1 means a response body arrived in s; its "code" field decides the outcome.
				if(i == -1) {
					System.out.println(s);
					JSONObject jsonobject = JSON.parseObject(s);
					int errorcode = Integer.parseInt(jsonobject.getString("code"));

					final String info = jsonobject.getString("info");
					// Negative codes only show the server's info text as a toast; unlike
					// loadStaff, no message is sent to stop the spinner.
					if(errorcode < 0) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.showToast(getContext(), info);
							}
						});

					} else {
						Message msg = new Message();
						// Code 0 sends message 3, which reloads the list. Code 2 sends message 2,
						// which stops the refresh. Other positive codes send nothing.
						if(errorcode == 0) {
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							uiHandler.sendMessage(msg);
						} else if(errorcode == 2) {
							msg.what = 2;
							uiHandler.sendMessage(msg);
						}
					}
				} else {
					uiHandler.sendEmptyMessage(i);
				}
			}
		}, getContext());
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			getActivity().finish();
			break;

		case R.id.ib_add:
			// Add mode starts with empty site fields for the add screen to fill.
			Intent addintent = new Intent(getContext(),StaffAddAct.class);
			addintent.putExtra("tag","add");
			addintent.putExtra("site_name", "");
			addintent.putExtra("site_id", "");
			startActivity(addintent);
			break;
		case R.id.ib_search:
			ToastUtils.startActivity(getActivity(),SearchStaffAct.class);
			break;
			case R.id.tv_dispatch:
			// Example: picking "从高到低" (index 1) sets sortOrder to "desc" and sortField to
			// "tb_list_count", then reloads with both values.
			dispatchTab.setCompoundDrawables(null, null, upIcon, null);

			sortDialogBuilder = new AlertDialog.Builder(themeContext);
			sortDialogBuilder.setTitle("");
			sortDialogBuilder.setItems(sortLabels, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dispatchTab.setText(sortLabels[which]);
					switch (which) {
					case 0:
						sortOrder = "asc";
						break;
					case 1:
						sortOrder = "desc";
						break;
					}
					dialog.dismiss();

					sortField = "tb_list_count";
					// The fields are set before this call so that the request carries the new
					// sort.
					loadStaff();

					successTab.setText("妥投率排名");

					getTab.setText("收件排名");
				}
			});
			sortDialogBuilder
					.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							// Runs after a pick and after a cancel, so the tab icon is always
							// restored.
							dispatchTab.setCompoundDrawables(null, null, moreIcon, null);
						}
					});

			sortDialogBuilder.create().show();
			break;

			// Same flow as the dispatch tab, but it sorts by waybill_count and resets the other
			// two titles.
			case R.id.tv_get:
				getTab.setCompoundDrawables(null, null, upIcon, null);

				sortDialogBuilder = new AlertDialog.Builder(themeContext);
				sortDialogBuilder.setTitle("");
				sortDialogBuilder.setItems(sortLabels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						getTab.setText(sortLabels[which]);
						switch (which) {
							case 0:
								sortOrder = "asc";
								break;
							case 1:
								sortOrder = "desc";
								break;
						}
						dialog.dismiss();

						sortField = "waybill_count";
						loadStaff();

						dispatchTab.setText("派件排名");

						successTab.setText("妥投率排名");
					}
				});
				sortDialogBuilder
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								getTab.setCompoundDrawables(null, null, moreIcon, null);
							}
						});

				sortDialogBuilder.create().show();
				break;

			// Same flow again, sorting by isget_rate.
			case R.id.tv_success:
				successTab.setCompoundDrawables(null, null, upIcon, null);

				sortDialogBuilder = new AlertDialog.Builder(themeContext);
				sortDialogBuilder.setTitle("");
				sortDialogBuilder.setItems(sortLabels, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						successTab.setText(sortLabels[which]);
						switch (which) {
							case 0:
								sortOrder = "asc";
								break;
							case 1:
								sortOrder = "desc";
								break;
						}
						dialog.dismiss();

						sortField = "isget_rate";
						loadStaff();

						dispatchTab.setText("派件排名");

						getTab.setText("收件排名");
					}
				});
				sortDialogBuilder
						.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								successTab.setCompoundDrawables(null, null, moreIcon, null);
							}
						});

				sortDialogBuilder.create().show();
				break;
		default:
			break;
		}
	}

	/**
	 * The result is handled only through uiHandler messages; the list and indicators change when
	 * the handler runs, not when this call returns.
	 */
	private void loadStaff() {
		String userName = PreferenceUtils.getString2("username","");
		String token = PreferenceUtils.getString2("token","");
		userName = StringUtils.encode(userName);
		ExpressApi.getInstance().getEmployeesInfo(userName, token, sortField,sortOrder, filterKeyword,
												  filterArea, new Callback() {
			@Override
			public void execute(int i, String s, List<Cookie> list) {
				if(i == -1) {
					System.out.println(s);
					JSONObject jsonobject = JSON.parseObject(s);
					int errorcode = Integer.parseInt(jsonobject.getString("code"));

					final String info = jsonobject.getString("info");
					// A negative code shows a toast and is also sent as the message code itself;
					// it lands in the handler's default branch, which stops the refresh.
					if(errorcode < 0) {
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.showToast(getContext(), info);
							}
						});
						uiHandler.sendEmptyMessage(errorcode);

					} else {
						Message msg = new Message();
						// Code 0 carries the staff array as a JSON string in info. Code 2 only
						// stops the refresh. Other positive codes send nothing, so the spinner
						// keeps running.
						if(errorcode == 0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							uiHandler.sendMessage(msg);
						} else if(errorcode == 2) {
							msg.what = 2;
							uiHandler.sendMessage(msg);
						}
					}
				} else {
					uiHandler.sendEmptyMessage(i);
				}
			}
		}, getContext());
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped row's name, employee id and site id to the detail screen.
		Intent detailIntent = new Intent(getContext(), StaffActivity.class);

		detailIntent.putExtra("name", staffList.get(position).getName());
		detailIntent.putExtra("employee_id", staffList.get(position).getEmployee_id());
		detailIntent.putExtra("site_id", staffList.get(position).getSite_id());

		startActivity(detailIntent);
	}

	@Override
	public void onRefresh() {//刷新

		// Reloads using whatever sort was last chosen.
		loadStaff();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the singleton's shared memory cache, which every user of the loader shares, not
		// just this list.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onLoad() {//加载

		// Pull-up loads no further rows; it only hides the loading indicator.
		refreshLayout.setLoading(false);//设置不在加载
	}
}
