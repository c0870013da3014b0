/*
 * Lets the user build a list of phone numbers from one of four sources, pick a message template,
 * and submit a marketing SMS send request, with a second tab that lists earlier send records. The
 * shared contacts list feeds contactAdapter on the single SwipeListView. The history tab swaps a
 * SendListAdapter onto that same view, and the left tab puts contactAdapter back. Network calls go
 * through ExpressApi with a Callback that turns the JSON return_code into a Message for handler,
 * which dismisses the loading dialog and updates views on the main thread. Each loader shows
 * loadingDialog first and relies on a later handler message to close it.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.ManagerContactAdapter;
import com.zalvenor.www.adapter.SaleContactAdapter;
import com.zalvenor.www.adapter.SendListAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.MaketSmsBean;
import com.zalvenor.www.bean.SendList;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.custom.phonelist.PinyinComparator;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.SwipeListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as the click listener for every clickable view in the layout, dispatching on view id in
 * onClick, and as the long-press listener that switches the list into edit mode.
 */
public class SaleMessageActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	private int selectedIndex = 0;
	/**
	 * Minimum service count sent to createMarketingTask. The service-times dialog sets it to "1",
	 * "3", "5" or "10" by item index, and it starts at "1" to match the first item.
	 */
	private String serviceTimes = "1";
	/**
	 * Public static, so it is shared across instances and can be read outside this class. Cleared
	 * on resume, cancel and delete, and set only by a long press.
	 */
	public static boolean editMode = false;
	/**
	 * Select-all flag kept as an int: 1 after the check-all box is ticked, and 0 after it is
	 * unticked, on cancel, or on entering edit mode.
	 */
	public static int allChecked = 0;
	private CharacterParser pinyinHelper;
	private PinyinComparator pinyinComparator;
	private SaleContactAdapter contactAdapter;
	/**
	 * Numbers to send to. contactAdapter holds this same list, so every change here must be
	 * followed by notifyDataSetChanged or a fresh setAdapter. The background address-book import
	 * hands its results back through handler, so the list itself is changed on the main thread.
	 */
	private ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
	/**
	 * Send records parsed in handler case 200 and wrapped in a new SendListAdapter each time.
	 */
	List<SendList> historyList = new ArrayList<SendList>();
	private SwipeListView listView;
	private SendListAdapter historyAdapter;
	private Context context;
	private TextView fromView, toView, emptyTip, searchView,
		conditionView, serviceTimesView;

	private AlertDialog.Builder dialogBuilder;
	private ContextThemeWrapper dialogContext;
	private Calendar calendar;
	private Drawable arrowDown, arrowUp;
	/**
	 * Item order matters: the condition dialog in onClick switches on the index and stores it
	 * under the preference key "condition". The left tab shows the search button only when that
	 * stored value is 0.
	 */
	private String[] conditionNames = {"按条件查询", "通讯录导入",
									   "客户管理导入", "粘贴号码"};
	/**
	 * Index i here maps to serviceTimes values 1, 3, 5 and 10 in the service-times dialog.
	 */
	private String[] serviceTimeNames = {"服务1次以上", "服务3次以上", "服务5次以上",
									     "服务10次以上"};
	private LinearLayout topLayout, bottomLayout, editBar;
	private CheckBox checkAllBox;
	private LinearLayout deleteButton, cancelButton;
	private EditText templateEdit;
	private String templateId;
	private String templateContent;
	/**
	 * First visible row, saved when scrolling stops and used to restore the position after a swipe
	 * delete rebuilds the adapter.
	 */
	private int scrollPosition;
	/**
	 * Replaced by every loader; handler dismisses whichever dialog was created last.
	 */
	private Dialog loadingDialog;
	/**
	 * Created during construction on the main thread, so it runs on the main looper and callbacks
	 * from other threads can update views through it. Each message first dismisses loadingDialog,
	 * then its what code picks the update. -2 and -3 are failed callback codes passed through
	 * unchanged, 0, 4 and 5 come from local loaders, and 1, 100, 200 and 300 come from server
	 * replies.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				finish();
				break;
			case -2:
				ToastUtils.showResource(context, R.string.net_failed);
				break;
			case -3:
				ToastUtils.showResource(context, R.string.net_timeout);
				break;
			case 0:
				// Refreshes after a local import: shows the list if anything was added, otherwise
				// the empty tip.
				if (contacts.size() > 0) {
					emptyTip.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					contactAdapter.notifyDataSetChanged();
				} else {
					emptyTip.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Server return_code 1 from submitSend; the list is cleared just as after a
				// successful send.
				ToastUtils.showText(SaleMessageActivity.this, "请勿重复提交");
				contacts.clear();
				contactAdapter.notifyDataSetChanged();
				break;
			case 4:
				ToastUtils.showText(context, "没有数据");
				break;
			case 5:
				Collections.sort(contacts, pinyinComparator);
				contactAdapter.notifyDataSetChanged();
				break;
			case 100:
				// Query results replace the whole list, so earlier imports are discarded before
				// parsing starts.
				contacts.clear();
				String contactJson = msg.getData().getString("result");
				if (contactJson.equals("")) {
					ToastUtils.showText(context, "没有数据");
					contactAdapter.notifyDataSetChanged();
				} else {
					List<MaketSmsBean> list = new ArrayList<MaketSmsBean>();
					// An entry whose parse throws JSONException is skipped, and the rest are kept.
					JSONArray ja = JSON.parseArray(contactJson);
					for (int i = 0; i < ja.size(); i++) {
						try {
							MaketSmsBean b = parseMaketSms(ja.getJSONObject(i));
							list.add(b);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					for (int j = 0; j < list.size(); j++) {
						// The display name wraps the service count, for example tcount "3" between
						// the fixed prefix and suffix. Its pinyin becomes the sort key.
						String name = "服务" + list.get(j).getTcount() + "次";
						String number = list.get(j).getMobile();
						// Numbers of 8 characters or fewer are dropped. For an 11-character
						// number, substring(7, 11) gives last4 as its final four characters.
						if (number.length() > 8) {
							String sortString = pinyinHelper.toPinyin(name);
							String last4 = number.substring(number.length() - 4,
									number.length());
							ContactBean c = new ContactBean();
							c.setMobile(list.get(j).getMobile());
							c.setName(name);
							c.setSortLetters(sortString);
							c.setIschange("0");
							c.setLast4(last4);
							c.setAddr("");
							c.setNote("");
							c.setState(false);
							contacts.add(c);
						}
					}
					if (contacts.size() > 0) {
						emptyTip.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						contactAdapter.notifyDataSetChanged();
					} else {
						emptyTip.setVisibility(View.VISIBLE);
						emptyTip.setText("还没有数据,请点击查询");
						listView.setVisibility(View.GONE);
					}
				}
				break;
			case 200:
				String historyJson = msg.getData().getString("result");
				historyList.clear();
				// An empty result skips parsing but still falls through to install an adapter over
				// the now-empty historyList.
				if (historyJson.equals("")) {
					emptyTip.setText("没有任何数据");
					ToastUtils.showText(context, "没有任何数据");
				} else {
					JSONArray ja = JSON.parseArray(historyJson);
					for (int i = 0; i < ja.size(); i++) {
						SendList d = null;
						try {
							d = parseSendList(ja.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						historyList.add(d);
					}
					if (historyList.size() > 0) {
						emptyTip.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyTip.setVisibility(View.VISIBLE);
						emptyTip.setText("没有任何数据");
						listView.setVisibility(View.GONE);
						// With no records, this break leaves case 200 early, so the adapter swap
						// below is skipped and listView keeps its current adapter while hidden.
						break;
					}
				}
				// Swaps the history adapter onto the shared list view; the left tab restores
				// contactAdapter.
				historyAdapter = new SendListAdapter(context, historyList);
				listView.setAdapter(historyAdapter);
				break;
			case 300:
				String submitResult = msg.getData().getString("result");
				// return_info from a successful send is shown as the message, then the list is
				// emptied.
				ToastUtils.showText(SaleMessageActivity.this, submitResult.toString());
				contacts.clear();
				contactAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Views must exist before queryHistory, which reads the date fields. That call runs the
	 * customer query with the default filters as soon as the screen opens, and pinyinHelper is set
	 * before its reply can reach handler case 100.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sale_message_layout);
		initViews();
		pinyinHelper = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		queryHistory();
	}

	protected void onResume() {
		super.onResume();
		// Returning to the screen resets the shared edit flag.
		editMode = false;
	}

	/**
	 * Wires every clickable view to onClick, creates contactAdapter over contacts, and restores
	 * the last chosen template from preferences.
	 */
	private void initViews() {
		context = this;
		findViewById(R.id.headimg).setOnClickListener(this);
		searchView = (TextView) findViewById(R.id.iv_sale_top_search);
		searchView.setOnClickListener(this);
		findViewById(R.id.rb_cale_top_left).setOnClickListener(this);
		findViewById(R.id.rb_cale_top_right).setOnClickListener(this);

		emptyTip = (TextView) findViewById(R.id.tv_empty_tip);
		topLayout = (LinearLayout) findViewById(R.id.ll_sale_message_top);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_sale_message_bottom);

		listView = (SwipeListView) findViewById(R.id.lv_sale_message_history);
		listView.setOnItemLongClickListener(this);
		// The adapter gets the swipe list's right-side view width and itemDeleteListener, so
		// tapping a row's swipe delete calls back into this activity.
		contactAdapter = new SaleContactAdapter(context, contacts,
				listView.getRightViewWidth(), itemDeleteListener);
		listView.setAdapter(contactAdapter);

		conditionView = (TextView) findViewById(R.id.tv_condition);
		fromView = (TextView) findViewById(R.id.tv_from);
		toView = (TextView) findViewById(R.id.tv_to);
		serviceTimesView = (TextView) findViewById(R.id.tv_service_times);

		conditionView.setOnClickListener(this);
		fromView.setOnClickListener(this);
		toView.setOnClickListener(this);
		// Only the end date gets a default, today's date; the start date keeps whatever text the
		// layout gives it.
		toView.setText(DateUtils.todayShortMonth());

		serviceTimesView.setOnClickListener(this);
		// Themed context shared by the condition and service-times list dialogs.
		dialogContext = new ContextThemeWrapper(this, R.style.SaleMessageDialog);
		// These are the same keys that onActivityResult writes, so the template chosen last time
		// is restored on the next launch.
		templateId = PreferenceUtils.getString2("setsaltplid", "");
		templateContent = PreferenceUtils.getString2("setsaltplcon", "");
		templateEdit = (EditText) findViewById(R.id.et_sale_mode);
		findViewById(R.id.bt_sale_commint).setOnClickListener(this);
		templateEdit.setText(templateContent);
		templateEdit.setOnClickListener(this);

		// Drawables need bounds before setCompoundDrawables can draw them, so each is sized to its
		// minimum width and height. The up arrow is shown while a picker is open and the down
		// arrow after it is dismissed.
		arrowUp = getResources().getDrawable(R.drawable.icon_up);
		arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(),
				arrowUp.getMinimumHeight());
		arrowDown = getResources().getDrawable(R.drawable.icon_more);
		arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(),
				arrowDown.getMinimumHeight());
		/***************** 编辑模式 ********************/
		editBar = (LinearLayout) findViewById(R.id.ll_sale_bottom);
		checkAllBox = (CheckBox) findViewById(R.id.cb_sale_check_all);
		deleteButton = (LinearLayout) findViewById(R.id.ll_sale_dele);
		deleteButton.setOnClickListener(this);
		cancelButton = (LinearLayout) findViewById(R.id.ll_sale_cancle);
		cancelButton.setOnClickListener(this);
		// Selects all or none through the adapter and mirrors the choice in the static allChecked.
		checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					contactAdapter.selectAll();
					allChecked = 1;
				} else {
					contactAdapter.deselectAll();
					allChecked = 0;
				}
			}
		});

		// Records the first visible row only when scrolling settles, so scrollPosition holds the
		// last resting position rather than one taken mid-scroll.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPosition = listView.getFirstVisiblePosition();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Runs when a row's swipe delete is tapped: removes that contact, resets the adapter so the
	 * rows rebuild, then scrolls back to scrollPosition.
	 */
	private ManagerContactAdapter.ManagerItemClickListener itemDeleteListener = new ManagerContactAdapter.ManagerItemClickListener() {
		@Override
		public void onItemClick(View v, int position) {
			contacts.remove(position);
			listView.setAdapter(contactAdapter);
			listView.setSelection(scrollPosition);
		}
	};

	@Override
	public void onClick(View v) {
		// Single dispatch point for all clicks registered in initViews and on the edit bar; dialog
		// buttons use their own listeners.
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.rb_cale_top_left:
			// Left tab: shows the filter and send panels and puts contactAdapter back on the
			// shared list view, undoing the history tab's swap.
			topLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
			// The search button appears only when the last chosen source, saved in preferences, is
			// the server query (0).
			int condition = PreferenceUtils.getInt2("condition", 0);
			if (condition == 0) {
				searchView.setVisibility(View.VISIBLE);
			} else {
				searchView.setVisibility(View.GONE);
			}
			if (contacts.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				emptyTip.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				emptyTip.setVisibility(View.VISIBLE);
				emptyTip.setText("还没有数据,请点击查询");
			}
			listView.setAdapter(contactAdapter);
			break;
		case R.id.rb_cale_top_right:
			// Right tab: hides the contact panels and loads the send history into the same list
			// view.
			topLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
			searchView.setVisibility(View.GONE);
			loadHistory();
			break;
		case R.id.iv_sale_top_search:
			// The search button runs the customer query with the current dates and service count,
			// replacing contacts.
			queryHistory();
			break;
		case R.id.tv_condition:
			// Shows the up arrow while the source dialog is open; the dismiss listener below
			// switches it back to the down arrow.
			conditionView.setCompoundDrawables(null, null, arrowUp, null);
			dialogBuilder = new AlertDialog.Builder(dialogContext);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(conditionNames,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								final DialogInterface dialogInterface, int i) {
							conditionView.setText(conditionNames[i]);
							// Only source 0 uses the date and service-count filters, so the other
							// three grey out and disable them and hide search. Each choice is
							// saved under "condition".
							switch (i) {
							case 0:
								fromView.setTextColor(Color.BLACK);
								toView.setTextColor(Color.BLACK);
								serviceTimesView.setTextColor(Color.BLACK);
								fromView.setEnabled(true);
								toView.setEnabled(true);
								serviceTimesView.setEnabled(true);
								searchView.setVisibility(View.VISIBLE);
								PreferenceUtils.putInt2("condition", 0);
								break;
							case 1:
								/**************** 通讯录导入 ***************/
								fromView.setTextColor(Color.GRAY);
								toView.setTextColor(Color.GRAY);
								serviceTimesView.setTextColor(Color.GRAY);
								fromView.setEnabled(false);
								toView.setEnabled(false);
								serviceTimesView.setEnabled(false);
								searchView.setVisibility(View.GONE);
								// Starts a background address-book read; its results arrive later
								// through handler message 0.
								importPhoneContacts(context);
								PreferenceUtils.putInt2("condition", 1);
								break;
							case 2:
								/****************** 客户管理导入 ************************/
								fromView.setTextColor(Color.GRAY);
								toView.setTextColor(Color.GRAY);
								serviceTimesView.setTextColor(Color.GRAY);
								fromView.setEnabled(false);
								toView.setEnabled(false);
								serviceTimesView.setEnabled(false);
								searchView.setVisibility(View.GONE);
								// Reads the local customer database synchronously on the main
								// thread.
								loadLocalContacts();
								PreferenceUtils.putInt2("condition", 2);
								break;
							case 3:
								/****************** 粘贴号码 *****************/
								PreferenceUtils.putInt2("condition", 3);
								fromView.setTextColor(Color.GRAY);
								toView.setTextColor(Color.GRAY);
								serviceTimesView.setTextColor(Color.GRAY);
								fromView.setEnabled(false);
								toView.setEnabled(false);
								serviceTimesView.setEnabled(false);
								searchView.setVisibility(View.GONE);
								// Closes the source list first so the paste dialog opens on its
								// own. A new builder is needed because the old one is still set up
								// with the source items.
								dialogInterface.dismiss();
								/**** 启动下一个Dialog ****/
								dialogBuilder = new AlertDialog.Builder(
										dialogContext);
								dialogBuilder.setTitle("");
								final View dialog = getLayoutInflater().inflate(
										R.layout.paste_dialog_layout, null);
								dialogBuilder.setView(dialog);
								final Dialog dlg = dialogBuilder.show();
								View cancelButton = dialog
										.findViewById(R.id.tv_paste_cancel);
								cancelButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dlg.dismiss();
											}
										});
								final EditText pasteText = (EditText) dialog
										.findViewById(R.id.et_paste);
								View startButton = dialog
										.findViewById(R.id.tv_paste_start);
								startButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												contacts.clear();
												final Message msg = new Message();
												// Turns separators into ASCII commas: the full-width
												// comma, a full-width semicolon followed by a space,
												// the ASCII semicolon and the newline. Example: two
												// 11-character numbers joined by ";" and a third on
												// a new line become three comma-separated pieces.
												String destip = pasteText
														.getText().toString()
														.replace("，", ",")
														.replace("； ", ",")
														.replace(";", ",")
														.replace("\n", ",");

												if (!destip.equals("")) {
													// Every piece must be exactly 11 characters. The
													// first that isn't triggers a toast naming its
													// 1-based position and stops the import. Example:
													// pieces of lengths 11, 11 and 3 report the third
													// and add nothing, though contacts was already
													// cleared above.
													final String[] ips = destip
															.split(",");
													selectedIndex = 0;
													boolean state = false;
													for (int j = 0; j < ips.length; j++) {
														if (ips[j].length() != 11) {
															ToastUtils
																	.showText(SaleMessageActivity.this,
																			"第 "
																					+ (j + 1)
																					+ " 个手机号码格式有错误！");
															state = true;
															break;
														} else {
															selectedIndex = j;
														}
													}
													// The list is filled only when all pieces passed;
													// message 0 then closes the loading dialog and shows
													// the list.
													if (!state) {
														loadingDialog = ExpressApi
																.createLoadingDialog(
																		SaleMessageActivity.this,
																		"正在导入,请稍后");
														loadingDialog.show();
														for (int i = 0; i < ips.length; i++) {
															ContactBean c = new ContactBean();
															c.setMobile(ips[i]);
															c.setState(false);
															contacts.add(c);
														}
														msg.what = 0;
														handler.sendMessage(msg);
														dlg.dismiss();
													}
												} else {
													ToastUtils
															.showText(SaleMessageActivity.this,
																	"请粘贴有效的手机号码");
												}
											}
										});
							}
							// Dismisses the source list for cases 0 to 2; in case 3 it was already
							// dismissed above.
							dialogInterface.dismiss();
						}
					});
			dialogBuilder
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							conditionView.setCompoundDrawables(null, null,
									arrowDown, null);
						}
					});
			dialogBuilder.create().show();
			break;
		case R.id.tv_from:
			fromView.setCompoundDrawables(null, null, arrowUp, null);
			// A fresh Calendar each time makes the picker open on today rather than on the date
			// chosen before.
			calendar = Calendar.getInstance();
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the + 1. No padding is added, so
							// day 5 of the third month in year Y becomes "Y-3-5". queryHistory
							// sends this text as it is.
							String date = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							fromView.setText(date);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog.show();
			dateDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							fromView.setCompoundDrawables(null, null,
									arrowDown, null);
						}
					});
			break;
		case R.id.tv_to:
			toView.setCompoundDrawables(null, null, arrowUp, null);
			calendar = Calendar.getInstance();
			DatePickerDialog dateDialog2 = new DatePickerDialog(this,
					AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String date = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							toView.setText(date);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dateDialog2.show();
			dateDialog2
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							toView.setCompoundDrawables(null, null, arrowDown,
									null);
						}
					});
			break;
		case R.id.tv_service_times:
			serviceTimesView.setCompoundDrawables(null, null, arrowUp, null);
			dialogBuilder = new AlertDialog.Builder(dialogContext);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(serviceTimeNames,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							serviceTimesView
									.setText(serviceTimeNames[which]);
							// Maps the chosen index to the minimum-count string used by the next
							// query.
							switch (which) {
							case 0:
								serviceTimes = "1";
								break;
							case 1:
								serviceTimes = "3";
								break;
							case 2:
								serviceTimes = "5";
								break;
							case 3:
								serviceTimes = "10";
								break;
							}
							dialog.dismiss();
						}
					});
			dialogBuilder
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							serviceTimesView.setCompoundDrawables(null, null,
									arrowDown, null);
						}
					});
			dialogBuilder.create().show();
			break;
		case R.id.bt_sale_commint:
			// A template must have been chosen, either restored in initViews or set in
			// onActivityResult, before anything is sent.
			if (!TextUtils.isEmpty(templateId)) {
				final StringBuilder builder = new StringBuilder();
				// Joins every non-null mobile with ";" and no leading separator. Example: mobiles
				// A, null and C give "A;C".
				for (int i = 0; i < contacts.size(); i++) {
					String number = contacts.get(i).getMobile();
					if (number != null) {
						if (builder.length() > 0) {
							builder.append(";");
							builder.append(number);
						} else {
							builder.append(number);
						}
					}
				}
				final View dialogView = getLayoutInflater().inflate(
						R.layout.diag, null);
				AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
				final AlertDialog dialog = builder2.create();
				dialog.setIcon(null);
				dialog.setTitle(null);
				dialog.setView(dialogView, 0, 0, 0, 0);
				TextView noticeView = (TextView) dialogView
						.findViewById(R.id.diagnotice);
				Button submit = (Button) dialogView.findViewById(R.id.btn_submit);
				Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);

				// Sends only if at least one number was collected; the confirm dialog closes
				// either way.
				submit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						if (builder.length() > 0) {
							submitSend(builder.toString());
						} else {
							ToastUtils.showText(SaleMessageActivity.this, "没有有效号码");
						}
						dialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				// The notice counts every entry in contacts, including any left out above for a
				// null mobile.
				String total = "本次共发送" + contacts.size() + "条短信";
				noticeView.setText(total);
				dialog.show();

			} else {
				ToastUtils.showText(this, "请选择短信模板");
			}
			break;
		case R.id.et_sale_mode:
			Intent i = new Intent();
			i.setClass(this, MaketMesTplActivity.class);
			// Request code 20 is matched in onActivityResult to read the chosen template.
			startActivityForResult(i, 20);
			break;
		case R.id.ll_sale_cancle:
			/************************* 取消编辑 ****************************/
			editMode = false;
			allChecked = 0;
			bottomLayout.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.GONE);
			contactAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_sale_dele:
			/**************** 删除操作 ***********************/
			for (int m = 0; m < contacts.size(); m++) {
				if (contacts.get(m).getState()) {
					contacts.remove(m);
					m--;
				}
			}
			bottomLayout.setVisibility(View.VISIBLE);
			editBar.setVisibility(View.GONE);
			contactAdapter.notifyDataSetChanged();
			editMode = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the joined numbers with templateId. The callback parses return_code: below 0 shows
	 * return_info in a toast via handler.post, 0 sends message 300 carrying return_info, and 1
	 * sends message 1. Code 2 sends message 2, which handler treats as default, so it only closes
	 * the loading dialog.
	 */
	private void submitSend(String mobiles) {
		final String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		// phpToken is derived from the stored username and sent along with the stored token.
		String phpToken = StringUtils.makePhpToken(username);
		/**
		 * 提交数据 到ExpressApi
		 */
		loadingDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
		loadingDialog.show();
		final Callback callback = new Callback() {

			@Override
			public void execute(int code, final String result,
					final List<okhttp3.Cookie> headers) {
				// In this callback -1 means the request completed; any other code is a transport
				// failure and is passed to handler unchanged.
				if (code == -1) {// normal
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					final int returncode = Integer.parseInt(jsonObject
							.getString("return_code"));
					final String returninfo = jsonObject.getString("return_info");
					if (returncode < 0) {// error
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(returninfo);
								ToastUtils.showText(SaleMessageActivity.this,
										returninfo);
							}
						});
						return;
					}
					Message msg = new Message();
					if (returncode == 0) {// 成功
						msg.what = 300;
						Bundle b = new Bundle();
						b.putString("result", returninfo);
						msg.setData(b);
						handler.sendMessage(msg);
					} else if (returncode == 1) {// 重复提交状态
						msg.what = 1;
						handler.sendMessage(msg);
					} else if (returncode == 2) {// token
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		};
		ExpressApi.getInstance().sendMarketingSms(phpToken, token, mobiles,
				this.templateId, callback, SaleMessageActivity.this);
	}

	/**
	 * 加载短信发送记录
	 * */
	private void loadHistory() {
		// Same request pattern as submitSend. On success, return_info goes to handler case 200,
		// which fills historyList and swaps adapters.
		final String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String phpToken = StringUtils.makePhpToken(username);
		/**
		 * 提交数据 到ExpressApi
		 */
		loadingDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
		loadingDialog.show();
		final Callback callback = new Callback() {
			@Override
			public void execute(int code, final String result,
					final List<okhttp3.Cookie> headers) {
				if (code == -1) {// normal
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					final int returncode = Integer.parseInt(jsonObject
							.getString("return_code"));
					final String returninfo = jsonObject.getString("return_info");
					if (returncode < 0) {// post error
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(returninfo);
								ToastUtils.showText(SaleMessageActivity.this,
										returninfo);
							}
						});
						return;
					}

					Message msg = new Message();
					if (returncode == 0) {// 成功
						msg.what = 200;
						Bundle b = new Bundle();
						b.putString("result", returninfo);
						msg.setData(b);
						handler.sendMessage(msg);
					} else if (returncode == 2) {// token
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		};
		ExpressApi.getInstance().getMarketingSendList(phpToken, token,
				callback, context);
	}

	/**
	 * 查询营销短信客户列表
	 * */
	private void queryHistory() {
		// Asks the server for customers matching serviceTimes and the two date texts, and on
		// success hands return_info to handler case 100, which rebuilds contacts. The dates are
		// sent as shown, such as the picker's "Y-3-5" form or the default from DateUtils.
		final String from = fromView.getText().toString().trim();
		final String to = toView.getText().toString().trim();
		final String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String phpToken = StringUtils.makePhpToken(username);
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在查询,请稍后...");
		loadingDialog.show();

		final Callback callback = new Callback() {
			@Override
			public void execute(int code, final String result,
					final List<okhttp3.Cookie> headers) {
				if (code == -1) {
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					final int returncode = Integer.parseInt(jsonObject
							.getString("return_code"));
					final String returninfo = jsonObject.getString("return_info");
					if (returncode < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								System.out.println(returninfo);
								ToastUtils.showText(SaleMessageActivity.this,
										returninfo);
							}
						});
						return;
					}

					Message msg = new Message();
					if (returncode == 0) {// success
						msg.what = 100;
						Bundle b = new Bundle();
						b.putString("result", returninfo);
						msg.setData(b);
						handler.sendMessage(msg);
					} else if (returncode == 2) {// token
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(code);
				}
			}
		};
		ExpressApi.getInstance().createMarketingTask(phpToken, token,
				this.serviceTimes, from, to, callback, context);
	}

	/**
	 * 读取手机通讯录
	 * */
	private void importPhoneContacts(final Context ctx) {
		// Shows the dialog and clears contacts on the main thread, then queries the address book
		// on a new thread so the UI is not blocked.
		loadingDialog = ExpressApi.createLoadingDialog(SaleMessageActivity.this,
				"正在加载，请稍后...");
		loadingDialog.show();
		contacts.clear();
		new Thread() {
			@Override
			public void run() {
				ContactBean contact;
				// Results go into a list owned by this thread first; contacts itself is changed
				// only on the main thread via handler.post.
				final ArrayList<ContactBean> found = new ArrayList<ContactBean>();
				ContentResolver resolver = ctx.getContentResolver();
				Message msg = new Message();
				Cursor phoneCursor, cursor;
				String contactId, name, mobile;
				int CIndex = 0, NIndex = 0, phoneIndex = 0;
				cursor = ctx.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, null, null,
						null, null);

				// Column indices are looked up only when rows exist; with no rows, the loop below
				// does not run.
				if (cursor.getCount() > 0) {
					CIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
					NIndex = cursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				}
				// the cursor starts before the first row, so every contact is visited
				while (cursor.moveToNext()) {
					contact = new ContactBean();
					contactId = cursor.getString(CIndex);
					name = cursor.getString(NIndex);
					// Runs one phone query per contact, filtered by contact id.
					phoneCursor = resolver.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + "=" + contactId, null, null);
					if (phoneCursor.getCount() > 0) {
						phoneIndex = phoneCursor
								.getColumnIndex(Phone.NUMBER);
					}
					while (phoneCursor.moveToNext()) {
						mobile = phoneCursor.getString(phoneIndex);
						// Each matching mobile overwrites the previous one, so a contact with
						// several valid mobiles keeps the last one read. Contacts with none keep a
						// null mobile and are skipped below.
						if (StringUtils.isMobileNumber(mobile)) {
							contact.setName(name);
							contact.setMobile(mobile);
							contact.setState(false);
						}
					}
					if (contact.getMobile() != null) {
						found.add(contact);
					}
					phoneCursor.close();
				}
				cursor.close();
				// The Runnable is queued before message 0, so the list is filled before handler's
				// case 0 checks its size and refreshes the view.
				handler.post(new Runnable() {
					@Override
					public void run() {
						contacts.addAll(found);
					}
				});
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 读取本地数据库
	 * */
	private void loadLocalContacts() {
		// Runs on the calling thread and opens KDGApplication.customerDb before querying.
		contacts.clear();
		final Message msg = new Message();
		loadingDialog = ExpressApi.createLoadingDialog(SaleMessageActivity.this,
				"正在加载,请稍后");
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		KDGApplication.customerDb.open();
		try {
			// Columns are read by position: 0 id, 1 mobile, 2 pinyin, 4 name, 6 address, 7 note.
			Cursor cursor1 = KDGApplication.customerDb.queryCustomers();
			int count = cursor1.getCount();
			if (count > 0) {
				while (cursor1.moveToNext()) {
					String tname = "";
					String mobile = "";
					String tmpSrt = "";
					String addr = "";
					String note = "";
					ContactBean contact = new ContactBean();
					contact.setState(false);
					contact.setId(cursor1.getInt(0));
					mobile = cursor1.getString(1);
					contact.setMobile(mobile);
					tmpSrt = cursor1.getString(4);

					addr = cursor1.getString(6);
					if (addr != null) {
						contact.setAddr(addr);
					}
					note = cursor1.getString(7);
					if (note != null) {
						contact.setNote(note);
					}
					String mPinyin = cursor1.getString(2);
					contact.setPinyin(mPinyin);
					String sortString;
					// The sort letter is the upper-cased first character of the pinyin column, or
					// "#" when that column is empty or the letter is not A to Z. Example: "li"
					// gives "L" and "3x" gives "#".
					if (TextUtils.isEmpty(mPinyin)) {
						sortString = "#";
						contact.setSortLetters(sortString);
					} else {
						sortString = mPinyin.substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]")) {
							contact.setSortLetters(sortString);
						} else {
							sortString = "#";
							contact.setSortLetters(sortString);
						}
					}
					if (!TextUtils.isEmpty(tmpSrt)) {
						tname = tmpSrt;
						contact.setName(tname);
					} else {
						tname = "";
						contact.setName(tname);
					}
					contact.setState(false);
					contacts.add(contact);
				}
				// Message 0 shows the list; an empty table sends 4 instead, which only shows a
				// toast.
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				msg.what = 4;
				handler.sendMessage(msg);
			}
			cursor1.close();
		} catch (Exception ex) {
			
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing, so data is read only for other result codes.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 20:
			// Stores both template id and text under the keys initViews reads, and shows the text
			// in the template field.
			String tplName = data.getStringExtra("tpl_content");
			templateId = data.getStringExtra("tpl_id");
			PreferenceUtils.putString2("setsaltplid", templateId);
			PreferenceUtils.putString2("setsaltplcon", tplName);
			templateEdit.setText(tplName);
			break;
		}
	}

	/**
	 * Keeps only mobile and tcount from each query result entry, both as strings.
	 */
	private MaketSmsBean parseMaketSms(JSONObject json) throws JSONException {
		MaketSmsBean d = new MaketSmsBean();
		d.setMobile(json.getString("mobile"));
		d.setTcount(json.getString("tcount"));
		return d;
	}

	/**
	 * Copies the send-record fields one to one, all as strings, for SendListAdapter.
	 */
	private SendList parseSendList(JSONObject json) throws JSONException {
		SendList d = new SendList();
		d.setSend_type(json.getString("send_type"));
		d.setSend_num(json.getString("send_num"));
		d.setFee_num(json.getString("fee_num"));
		d.setAdd_time(json.getString("add_time"));
		d.setContents(json.getString("contents"));
		d.setIs_clock(json.getString("is_clock"));
		d.setClock_time(json.getString("clock_time"));
		d.setStatus(json.getString("status"));
		d.setId(json.getString("id"));
		return d;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// A long press on any row enters edit mode: the send bar gives way to the edit bar,
		// select-all is reset, and a new SaleContactAdapter is set so every row is rebuilt.
		// Returning true consumes the press, so no click follows.
		bottomLayout.setVisibility(View.GONE);
		editBar.setVisibility(View.VISIBLE);
		editMode = true;
		allChecked = 0;
		contactAdapter = new SaleContactAdapter(context, contacts,
				listView.getRightViewWidth(), itemDeleteListener);
		listView.setAdapter(contactAdapter);
		return true;
	}
}
