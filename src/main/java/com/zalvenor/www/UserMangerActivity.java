/*
 * Manages a customer contact list kept in the app's local database: rows are loaded into
 * contactList, sorted by pinyin initial and shown in a swipe list with a letter side bar. Contacts
 * arrive from the phone address book on a worker thread or from paged cloud downloads, and local
 * deletions are queued as change rows that are uploaded in batches. Every database, thread and
 * network result becomes a Message handled on the main thread by handler, whose what codes chain
 * the steps; for example an import posts 0, which writes the rows and reloads, which posts 5 to
 * sort and redraw. A long press enters edit mode, where the bottom bar selects and deletes by each
 * contact's state flag; editMode and selectAllFlag are public static, so they are shared beyond
 * this instance.
 */
package com.zalvenor.www;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.ContactAdapter;
import com.zalvenor.www.adapter.ManagerContactAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.CloudDownBean;
import com.zalvenor.www.custom.ClearEditText;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.custom.phonelist.PinyinComparator;
import com.zalvenor.www.custom.phonelist.SideBar;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.callback.HttpCallback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.widget.SwipeListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**查看客户的信息列表
 *
 */
public class UserMangerActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, SideBar.OnTouchingLetterChangedListener, TitlePopup.ItemClickListener,
		EasyPermissions.PermissionCallbacks {

	private Context context;
	/**
	 * Secure ANDROID_ID read in onCreate and sent with every cloud upload and download request.
	 */
	private String androidId;
	/**
	 * Plain (unencoded) login name; it keys the per-user "vid_" preference, so it must not be
	 * replaced with the encoded form.
	 */
	private String username;
	private Button headButton;

	private SwipeListView contactListView;

	/**
	 * Cursor from the last database load; loadContactsFromDb closes it in its finally block.
	 */
	private Cursor cursor;
	/**
	 * Adapter over contactList itself, so clearing and refilling that list and calling
	 * notifyDataSetChanged is enough to redraw; it is recreated on long press.
	 */
	private ManagerContactAdapter mAdapter;

	/**
	 * 1 while the list is in multi-select edit mode and 0 otherwise; set on long press and reset
	 * by cancel, onResume and a finished delete.
	 */
	public static int editMode;
	/**
	 * 1 after the select-all box is checked, 0 after it is cleared or edit mode ends.
	 */
	public static int selectAllFlag = 0;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private LinearLayout bottomLayout;

	private CheckBox selectAllBox;
	private Button searchButton;

	/**
	 * Updated only when scrolling stops, and used to restore the list position after setAdapter
	 * resets it.
	 */
	private int scrollPosition;// 显示在ListView中的第一条的位置

	private TextView letterDialogText;
	/**
	 * Replaced each time a loading dialog is created, so dismiss calls in the handler only reach
	 * the most recent one.
	 */
	private Dialog progressDialog;
	/**
	 * Number last picked for an SMS or call, taken from contactList or searchList by the
	 * adapter-supplied position.
	 */
	private String selectedMobile;
	private View unusedView;
	private boolean unusedFlag;
	private TitlePopup titlePopup;
	private View deleteConfirmView;

	/**
	 * Request code shared by initPermission and the two EasyPermissions callbacks, which ignore
	 * results for any other code.
	 */
	private final int PERMISSION_REQUEST_CODE = 1001;

	/**
	 * Backing list for the main adapter and the source for item clicks, side-bar lookups, deletion
	 * and search enrichment.
	 */
	private List<ContactBean> contactList = new ArrayList<ContactBean>();

	/**
	 * Pending change rows read by uploadChanges; after a successful upload their ids are cleared
	 * from the change table.
	 */
	private ArrayList<ContactBean> uploadList = new ArrayList<ContactBean>();
	/**
	 * Reused result list for the search dialog; the search adapter and its click handler index
	 * into it, as do handler cases 9 and 10.
	 */
	final List<ContactBean> searchList = new ArrayList<ContactBean>();
	private String[] phoneNumber = new String[] {};



	private Dialog addLinkmanDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_manger_layout);
		context = this;

		// getInstance is called with the context before the static getString2 reads below.
		PreferenceUtils.getInstance(context);
		username = PreferenceUtils.getString2("username", "");

		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// initListView runs first because it creates bottomLayout and mAdapter, which onResume and
		// the side bar rely on.
		initListView();
		initViews();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Each return to the screen leaves edit mode and reloads from the database, so changes
		// made in UserAddInfoAct show up.
		editMode = 0;
		normalMode = true;
		bottomLayout.setVisibility(View.GONE);
		loadContactsFromDb();
		// The load above only queues message 5; it is handled after onResume returns, so case 5
		// reads the false written here and skips re-adding the rows.
		PreferenceUtils.putBoolean2("isupload", false);

	}



	/**
	 * 从云端下载数据
	 */
	private void downloadFromCloud() {

		// Fetches one page of cloud changes since the stored version id; handler case 6 applies
		// the page and calls this again until the server reports a total of 0.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在下载 ,请稍后...");
		progressDialog.show();

		// Empty on the first download or after a delete, which makes the request start from the
		// beginning.
		String vid_ = PreferenceUtils.getString2("vid_" + username, "");
		String token_ = PreferenceUtils.getString2("token", "");
		// The username field keeps its plain form, so "vid_" + username keys stay the same on
		// every call; only a local copy is encoded for the request.
		String username_ = StringUtils.encode(username);
		token_ = StringUtils.encode(token_);

		ExpressApi.getInstance().downloadYunback(username_, token_, vid_, androidId, new HttpCallback() {

			@Override
			public void execute(int resId, String retkey, List<okhttp3.Cookie> headers) {

				// The body is parsed only when resId is -1; its code field must be numeric, or
				// Integer.parseInt throws inside the callback.
				Log.e("getincloud----", retkey);

				if (resId == -1) {
					JSONObject jsreq = JSON.parseObject(retkey);
					String code = jsreq.getString("code");
					String info = jsreq.getString("info");

					int resCode = Integer.parseInt(code);

					Message msg = new Message();
					// A negative code posts 99 with the server info, and code 0 posts 6, whose
					// info is itself the JSON page that case 6 parses into CloudDownBean.
					if (resCode < 0) {
						msg.what = 99;
						Bundle cd = new Bundle();
						cd.putString("res", info);
						msg.setData(cd);
						handler.sendMessage(msg);
					}
					if (resCode == 0) {
						msg.what = 6;
						Bundle cd = new Bundle();
						cd.putString("res", info);
						msg.setData(cd);
						handler.sendMessage(msg);
					}
				}

				// resId is also posted as an empty message after any parsed result.
				handler.sendEmptyMessage(resId);

			}
		}, context);

	}

	private void initViews() {
		// Letter taps on the side bar show their letter in the dialog text view and call
		// onTouchingLetterChanged.
		sideBar = (SideBar) this.findViewById(R.id.sidrbar);
		letterDialogText = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(letterDialogText);
		sideBar.setOnTouchingLetterChangedListener(this);
		searchButton = (Button) findViewById(R.id.searchbtn);
		searchButton.setOnClickListener(this);
		findViewById(R.id.searchlayout).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 从数据库中加载联系人<br/>
	 */
	private void loadContactsFromDb() {
		// Runs synchronously on the calling thread; the rows are kept in contactList and message 5
		// only triggers sorting and redraw.
		contactList.clear();
		progressDialog = ExpressApi.createLoadingDialog(context, "正在加载,请稍后");
		if(!progressDialog.isShowing()){
			progressDialog.show();
		}
		Message msg = new Message();
		KDGApplication.dbHelper.open();

		try {
		    
			Log.e("start-----", DateUtils.nowDateTime());
			cursor = KDGApplication.dbHelper.queryContacts();
			// Column layout used here: 0 id, 1 mobile, 2 sort letters, 4 name, 6 address, 7 note.
			int totalrs = cursor.getCount();
			Log.e("totalrs----" + totalrs, DateUtils.nowDateTime());
			cursor.moveToFirst();// 将指针移到第一位

			if (totalrs > 0) {
				// The loop counts down the row total instead of testing moveToNext, so it reads
				// exactly getCount rows from the first one.
				while (totalrs > 0) {
					ContactBean contactBean = new ContactBean();
					contactBean.setId(cursor.getInt(0));
					contactBean.setMobile(cursor.getString(1));
					
					String ln = cursor.getString(4);
					String addr = cursor.getString(6);
					// Null address and note are left unset instead of being copied.
					if(addr != null){
						contactBean.setAddr(addr); 
					}
					String note = cursor.getString(7);
					if(note != null){
						contactBean.setNote(note);;
					}
					contactBean.setSortLetters(cursor.getString(2));
					// An empty or null name is stored as "" so the comparator and adapter always
					// get a string.
					if (!TextUtils.isEmpty(ln)) {
						contactBean.setName(ln);
					} else {
						contactBean.setName("");
					}
					contactBean.setState(false);
					contactList.add(contactBean);
					totalrs--;
					cursor.moveToNext();
				}
			
				Log.e("templist----" + contactList.size(), DateUtils.nowDateTime());
				
				msg.what = 5;
				Bundle cd = new Bundle();
				// The same contactList object is put in the bundle; case 5 works on the field, not
				// on this copy.
				cd.putSerializable("result", (Serializable) contactList);
				msg.setData(cd);
				handler.sendMessage(msg);

			} else {
				// No rows posts 1, which redraws the now empty list and shows the no-data toast.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any read failure is reported the same way as an empty table.
			msg.what = 1;
			handler.sendMessage(msg);
		}finally{
			if(cursor != null){
				cursor.close();
				
			}
		}

	}

	private void initListView() {
		
		((TextView) findViewById(R.id.headtext)).setText("客户管理");
		findViewById(R.id.headimg).setOnClickListener(this);
		headButton = (Button) findViewById(R.id.headbutton);
		headButton.setText("添加");
		headButton.setVisibility(View.VISIBLE);
		headButton.setOnClickListener(this);

		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		contactListView = (SwipeListView) findViewById(R.id.country_lvcountry);

		// contactList is still empty here during onCreate; the real sort happens in handler case
		// 5.
		Collections.sort(contactList, pinyinComparator);
		// The swipe view's right-side width is passed so the adapter can size each row's swipe
		// action area.
		mAdapter = new ManagerContactAdapter(context, contactList, handler, contactListView.getRightViewWidth(),adapterListener);
		contactListView.setAdapter(mAdapter);
		contactListView.setOnItemClickListener(this);
		contactListView.setOnItemLongClickListener(this);
		findViewById(R.id.tv_list_import).setOnClickListener(this);
		findViewById(R.id.tv_cloud_snyc).setOnClickListener(this);
		findViewById(R.id.ll_dele).setOnClickListener(this);
		findViewById(R.id.ll_cancle).setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_manger_bottom);
		selectAllBox = (CheckBox) findViewById(R.id.cb_check_all);
		selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bDelCtrl) {
				if (bDelCtrl == true) {
					mAdapter.selectAll();
					selectAllFlag = 1;
				} else {

					mAdapter.deselectAll();
					selectAllFlag = 0;
				}
			}
		});

		contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE, so the position is saved only once scrolling has
				// settled.
				if (scrollState == 0) {// 当不滚动时
					scrollPosition = contactListView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}


	/**
	 * Must run after deleteConfirmView has been inflated and shown, as in onClick for ll_dele and
	 * handler case 11.
	 */
	private void setupDeleteDialog() {


		final CheckBox updateB = (CheckBox) deleteConfirmView.findViewById(R.id.cb_set_price);
		// When the popup's checkbox is ticked, deleted contacts are also queued as change rows and
		// uploaded after the delete.
		setPriceFlag = updateB.isChecked();
		updateB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean bUpdYYBound) {
				if (bUpdYYBound == true) {
					setPriceFlag = true;
				} else {
					setPriceFlag = false;
				}
			}
		});

		deleteConfirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(deleteConfirmView);
			}

		});

		deleteConfirmView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
 
				// Confirming ends selection mode first, so item, SMS and call clicks work again
				// once the list reloads.
				normalMode = true;
				PopupUtils.dismissPopup(deleteConfirmView);
				Message msg = new Message();
				List<ContactBean> changeList = new ArrayList<ContactBean>();
				try {
					String names = "";
					String phones = "";
					// Builds quoted, comma-separated lists of the selected rows; for two selected
					// contacts named Ann and O'Hara with numbers 111 and 222 this gives names
					// 'Ann','O''Hara' and phones '111','222'.
					for(int i=0;i<contactList.size();i++){
						if(contactList.get(i).getState() == true){
							if (names.length() == 0) {
								names = "'" + escapeSql(contactList.get(i).getName())+"'";
							} else {
								names += ",'" + escapeSql(contactList.get(i).getName())+"'";
							}
							
							if (phones.length() == 0) {
								phones = "'" + escapeSql(contactList.get(i).getMobile())+"'";
							} else {
								phones += ",'" + escapeSql(contactList.get(i).getMobile())+"'";
							}
							changeList.add(contactList.get(i));
						}
					}
					
					// With nothing selected no rows are deleted, but message 70 is still posted
					// and the list reloads.
					if (names.length() > 0) {
						deleteContacts(names,phones);
						if (setPriceFlag) {
							saveContacts(changeList);
							// The upload runs asynchronously through its own loading dialog;
							// message 70 below is sent without waiting for it.
							uploadChanges();
						}
					}
					msg.what = 70;

				} catch (Exception exception) {
					// Any failure while deleting or queueing posts 71, which shows the retry
					// toast.
					msg.what = 71;
				}
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * 转义 SQL 字符串字面量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Hara
		// becomes O''Hara; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void saveContacts(List<ContactBean> changeList) {
		KDGApplication.dbHelper.open();
		KDGApplication.dbHelper.addChanges(changeList);
	}

	private void deleteContacts(String selectNames, String selectPhones) {
		KDGApplication.dbHelper.open();
		KDGApplication.dbHelper.deleteContacts(selectNames,selectPhones);


	}

	/**
	 * 从手机通讯录中读取联系人
	 */
	private void importPhoneContacts(final Context contxt) {

		// Reads the address book on a worker thread and hands the results to handler case 0, which
		// saves them on the main thread.
		progressDialog = ExpressApi.createLoadingDialog(contxt, "正在加载,请稍后");
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<ContactBean> imList = new ArrayList<ContactBean>();
					imList.clear();
					Cursor contactCursor = contxt.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
							null);
					int contactIdIndex = 0;
					int nameIndex = 0;
					// Column indexes are looked up only when there are rows; with no rows the loop
					// below does not run.
					if (contactCursor.getCount() > 0) {
						// 获得联系人的ID号在cursor中的索引
						contactIdIndex = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
						// 获得联系人姓名在cursor中的索引
						nameIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

					}
					int index = 0;
					while (contactCursor.moveToNext()) {

						ContactBean cb = new ContactBean();
						// 获得联系人的ID号
						String contactId = contactCursor.getString(contactIdIndex);
						// 获得联系人姓名
						String disPlayName = contactCursor.getString(nameIndex);

						// Phone numbers are fetched per contact by CONTACT_ID, and each phones
						// cursor is closed at the end of its iteration.
						Cursor phones = contxt.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);

						int phoneNumberIdIndex = 0;
						/* 如果电话号码查询运行结果不为空 */
						if (phones.getCount() > 0) {
							phoneNumberIdIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);// 获得电话号码在cursor中的索引

						}
						while (phones.moveToNext()) {// 如果查询运行结果为空，cursor.moveToNext()始终显示为false,不进入循环体
							// 获得电话号码
							String phoneNumber = phones.getString(phoneNumberIdIndex);
							// Only numbers passing StringUtils.isMobile are kept; when a contact
							// has several, each one overwrites the same bean, so the last valid
							// number wins while index grows once per number.
							if (StringUtils.isMobile(phoneNumber)) {
								KDGApplication.dbHelper.open();
								KDGApplication.dbHelper.handleImportedMobile(phoneNumber);

								cb.setName(disPlayName);
								cb.setMobile(phoneNumber);
								cb.setIschange("0");
								cb.setState(false);
								cb.setId(index);
								// Last four digits are stored separately for the 4-digit search in
								// showSearchDialog.
								cb.setLast4(phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length()));
								cb.setAddr("");
								cb.setNote("");
								index++;
								// 设置首字母
								String pinyin = characterParser.toPinyin(disPlayName);

								cb.setPinyin(pinyin);// 全拼
								// Sort letter is the uppercased first pinyin letter if it is A to
								// Z, otherwise "#"; for a name whose pinyin starts with "zh" it is
								// "Z".
								if (TextUtils.isEmpty(pinyin)) {
									cb.setSortLetters("#");
								} else {
									String sortString = pinyin.substring(0, 1).toUpperCase();
									if (sortString.matches("[A-Z]")) {
										cb.setSortLetters(sortString);
									} else {
										cb.setSortLetters("#");
									}

								}
							}
						}
						// A contact with no valid mobile never gets a sort letter, so it is left
						// out of the import.
						if (cb.getSortLetters() != null) {
							if (!contactList.contains(cb) && !contactList.contains(cb)) {
								imList.add(cb);
							}
						}
						phones.close();
					}

					// Posts 0 with the imported list, 7 when nothing new was found, or 2 if the
					// read threw.
					if (imList.size() > 0) {
						msg.what = 0;
						Bundle cd = new Bundle();
						cd.putSerializable("result", (Serializable) imList);
						msg.setData(cd);
						handler.sendMessage(msg);
					} else {
						msg.what = 7;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					msg.what = 2;
					handler.sendMessage(msg);
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}.start();
	}

	/**
	 * 显示查询框
	 */
	private void showSearchDialog(final Context context, List<ContactBean> dictCountryList) {
		// The dialog fills the screen and queries the database on every keystroke; dictCountryList
		// supplies address and note for the matches.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.addphonediag, null);
		searchDialog = new Dialog(context, R.style.DialogStyle);
		searchDialog.setTitle(null);
		searchDialog.setContentView(layout);
		searchDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
		final ClearEditText keyWord = (ClearEditText) layout.findViewById(R.id.searchbox);
		final ListView mListView = (ListView) layout.findViewById(R.id.mlistview);

		keyWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String mobiles = s.toString();
				String reg = "[0-9]*";
				Pattern p = Pattern.compile(reg);
				Matcher match = p.matcher(mobiles);

				KDGApplication.dbHelper.open();
				searchList.clear();
				Cursor lst = null;
				// An all-digit entry is searched only from 4 digits on: "1234" matches the last
				// four digits, "12345" any part of the mobile, while "123" or an empty box shows
				// no results. Any other text, such as "Li", searches by name.
				if (match.matches()) {
					if (mobiles.length() > 3) {
						if (mobiles.length() == 4) {
							lst = KDGApplication.dbHelper.queryByLast4(mobiles);
						} else {
							lst = KDGApplication.dbHelper.queryByMobilePart(mobiles);
						}
						
					}
				} else {
					lst = KDGApplication.dbHelper.queryByName(mobiles);
				}
				if (lst != null) {
					int totalrs = lst.getCount();
					if (totalrs > 0) {
						while (totalrs > 0) {
							ContactBean cb = new ContactBean();
							// Search rows use columns 0 mobile, 1 name, 2 sort letters, 3 change
							// flag.
							cb.setMobile(lst.getString(0));
							cb.setName(lst.getString(1));
							cb.setSortLetters(lst.getString(2));
							cb.setIschange(lst.getString(3));
							// Search rows hold no address or note, so they come from the listed
							// contact with the same mobile and name.
							for (ContactBean listed : dictCountryList) {
								// Matching needs both the mobile and the name to be equal;
								// TextUtils.equals also treats two null names as equal.
								if (listed.getMobile().equals(cb.getMobile()) && TextUtils.equals(listed.getName(), cb.getName())) {
									cb.setAddr(listed.getAddr());
									cb.setNote(listed.getNote());
								}
							}
							searchList.add(cb);
							totalrs--;
							lst.moveToNext();
						}
					}
				}
				if (searchList.size() == 0) {
					mListView.setAdapter(null);
					mListView.setAlpha(1f);
				} else {
					mListView.setAlpha(1f);
					Collections.sort(searchList, pinyinComparator);
					// The search adapter gets the same handler, so its SMS and call actions arrive
					// as messages 9 and 10 with a searchList position.
					ContactAdapter adapter = new ContactAdapter(context, searchList, handler);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Tag 0 opens UserAddInfoAct on an existing contact with its details,
							// the same as a click in the main list.
							Intent i = new Intent(context, UserAddInfoAct.class);
							Bundle bd = new Bundle();
							bd.putInt("tag", 0);
							bd.putString("name", searchList.get(position).getName());
							bd.putString("mobile", searchList.get(position).getMobile());
							bd.putString("note", searchList.get(position).getNote());
							bd.putString("addr", searchList.get(position).getAddr());
							i.putExtras(bd);
							startActivity(i);
							searchDialog.dismiss();
						}
					});
				}
				if (lst != null)
					lst.close();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDialog.dismiss();
			}
		});

		searchDialog.show();

	}

	@Override
	public void onTouchingLetterChanged(String s) {
		/* 如果没有联系人，则直接返回 */
		if (contactList.size() == 0) {
			return;
		}
		/* 该字母首次出现的位置 */
		int position = mAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			contactListView.setSelection(position);
		}

	}

	/**
	 * 云端同步菜单项的点击
	 */
	@Override
	public void onItemClick3(PopupItem item, int position) {

		// Positions follow the order items are added in onClick: 0 uploads the queued changes, 1
		// downloads from the cloud.
		switch (position) {
		case 0:
			uploadChanges();
			break;
		case 1:
			downloadFromCloud();

			break;

		default:
			break;
		}
	}

	/**
	 * 上传更改
	 */

	private void uploadChanges() {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在上传,请稍后...");
		progressDialog.show();
		uploadList.clear();
		KDGApplication.dbHelper.open();
		Cursor upd = KDGApplication.dbHelper.queryChanges();
		int totalcs = upd.getCount();
		if (totalcs > 0) {
			while (upd.moveToNext()) {
				ContactBean cb = new ContactBean();
				// Change columns used: 0 id, 1 mobile, 2 change flag, 3 name, 5 address, 6 note.
				cb.setId(upd.getInt(0));
				cb.setName(upd.getString(3));
				cb.setMobile(upd.getString(1));
				cb.setAddr(upd.getString(5));
				cb.setNote(upd.getString(6));
				// Flag "0", which the swipe delete writes, is sent as type 2, and type 2 in a
				// downloaded page deletes the number; every other flag is sent as type 1.
				if (upd.getString(2).equals("0")) {
					cb.setType("2");
				} else {
					cb.setType("1");
				}
				uploadList.add(cb);
			}
		}

		if (upd != null) {
			upd.close();
		}

		if (uploadList.size() == 0) {
			progressDialog.dismiss();
			ToastUtils.show(context, "数据上传完毕");
		} else {
			uploadToCloud();
		}
	}

	/**
	 * 上传
	 */
	private void uploadToCloud() {

		// The username is read again from preferences and encoded only for this request.
		String username_ = PreferenceUtils.getString2("username", "");
		String token_ = PreferenceUtils.getString2("token", "");
		username_ = StringUtils.encode(username_);
		token_ = StringUtils.encode(token_);
		Gson gson = new Gson();
		// The whole pending batch goes as one JSON array of ContactBean objects.
		String json = gson.toJson(uploadList).toString();
		Log.e("上传的更新数据--change---", json);

		ExpressApi.getInstance().uploadYunback(username_, token_, json, androidId, new HttpCallback() {
			@Override
			public void execute(int resId, String retkey, List<okhttp3.Cookie> headers) {

				if (resId == -1) {

					Log.e("上传返回值-", retkey);
					JSONObject jsreq = JSON.parseObject(retkey);
					String code = jsreq.getString("code");
					String info = jsreq.getString("info");

					int resCode = Integer.parseInt(code);
					Message msg = new Message();

					if (resCode < 0) {
						msg.what = 99;
						Bundle cd = new Bundle();
						cd.putString("res", info);
						msg.setData(cd);
						handler.sendMessage(msg);
					}
					// Code 0 posts 8, which clears exactly the rows in uploadList and looks for
					// more.
					if (resCode == 0) {
						msg.what = 8;
						Bundle cd = new Bundle();
						cd.putString("res", info);
						msg.setData(cd);
						handler.sendMessage(msg);
					}
				}
				handler.sendEmptyMessage(resId);
			}
		}, context);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Import result: removeContacts runs before addContacts with the same list, and
				// the reload that follows posts 5.
				List<ContactBean> mContactList = (List<ContactBean>) msg.getData().getSerializable("result");
				KDGApplication.dbHelper.open();
				KDGApplication.dbHelper.removeContacts(mContactList);
				KDGApplication.dbHelper.addContacts(mContactList);

				loadContactsFromDb();
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The list was cleared by loadContactsFromDb, so this redraw shows it empty.
				mAdapter.notifyDataSetChanged();
				ToastUtils.show(context, "没有数据了");

				break;
			case 2:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.show(context, "读取通讯录失败，请重试！");

				break;
			case 3: /** 发短信 */
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// SMS and call actions from list rows are ignored while rows are being selected
				// for deletion.
				if (normalMode) {
					// arg1 is the row position supplied by the adapter and indexes contactList
					// directly.
					selectedMobile = contactList.get(msg.arg1).getMobile();
					Uri uri2 = Uri.parse("smsto:" + selectedMobile);
					Intent mIntent2 = new Intent(Intent.ACTION_VIEW, uri2);
					startActivity(mIntent2);
				}

				break;
			case 4:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (normalMode) {
					selectedMobile = contactList.get(msg.arg1).getMobile();
					PhoneUtils.call(UserMangerActivity.this, selectedMobile);
				}

				break;
			case 5:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				/**
				 * 按首字母分组排序
				 */
				Collections.sort(contactList, pinyinComparator);
				Log.e("sortend----", DateUtils.nowDateTime());
				mAdapter.notifyDataSetChanged();
				// Defaults to true when the flag has never been stored; then the cloud version id
				// is reset and the loaded list is written back to the database.
				if (PreferenceUtils.getBoolean2("isupload", true)) {
					PreferenceUtils.putString2("vid_" + username, "");
					KDGApplication.dbHelper.open();
					KDGApplication.dbHelper.addContacts(contactList);
				}

				break;
			case 6:
				// res is the info string from downloadFromCloud; empty means the server had
				// nothing to return.
				String retkey = msg.getData().getString("res");
				if (TextUtils.isEmpty(retkey)) {

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					ToastUtils.show(context, "没有任何数据");

				} else {
					CloudDownBean res = new Gson().fromJson(retkey, CloudDownBean.class);
					// The new version id is saved before the next request so each call fetches the
					// following page.
					PreferenceUtils.putString2("vid_" + username, res.getVid());
					List<CloudDownBean.ChangeInfo> ls = new ArrayList<CloudDownBean.ChangeInfo>();
					ls.addAll(res.getData());
					List<ContactBean> imList = new ArrayList<ContactBean>();
					imList.clear();
					for (int i = 0; i < ls.size(); i++) {
						String pinyin = characterParser.toPinyin(ls.get(i).getMan());
						String phones = ls.get(i).getMobile();
						ContactBean cb = new ContactBean();
						cb.setMobile(phones);
						cb.setName(ls.get(i).getMan());
						// A contact with a name is sorted by its full pinyin; one without gets an
						// empty sort key.
						if (!TextUtils.isEmpty(ls.get(i).getMan())) {
							cb.setSortLetters(pinyin);
						} else {
							cb.setSortLetters("");
						}
						cb.setIschange("0");
						// Cloud mobiles must have at least four characters, or substring throws
						// here.
						cb.setLast4(phones.substring(phones.length() - 4, phones.length()));
						cb.setAddr(ls.get(i).getAddr());
						cb.setNote(ls.get(i).getNote());
						imList.add(cb);

						int type = ls.get(i).getType();
						// Type 2 deletes the number locally; any other type updates the row when
						// the mobile exists and inserts it otherwise.
						if (type == 2) {
							KDGApplication.dbHelper.open();
							KDGApplication.dbHelper.deleteByMobile(phones);
						} else {
							KDGApplication.dbHelper.open();
							Cursor chk = KDGApplication.dbHelper.queryByMobile(phones);
							if (chk.getCount() > 0) {
								KDGApplication.dbHelper.open();
								KDGApplication.dbHelper.updateContact(phones, phones, ls.get(i).getMan(), pinyin, ls.get(i).getAddr(),
										ls.get(i).getNote(), phones.substring(phones.length() - 4, phones.length()));
							} else {
								KDGApplication.dbHelper.open();
								KDGApplication.dbHelper.insertContact(ls.get(i).getMan(), phones, ls.get(i).getNote(),
										ls.get(i).getAddr(), phones.substring(phones.length() - 4, phones.length()),
										pinyin);
							}

							if (chk != null) {
								chk.close();
							}
						}

					}

					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					
					
					// A total of 0 ends the paging and reloads the list; any other total requests
					// the next page.
					if(res.getTotal() == 0){
						loadContactsFromDb();
					}else{
						downloadFromCloud();
					}

				}

				break;
			case 7:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.show(context, "没有新数据");

				break;
			case 8:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Joins the uploaded ids into a comma list, e.g. ids 3, 7 and 9 give "3,7,9".
				String ids = "";
				for (int k = 0; k < uploadList.size(); k++) {
					if (ids.equals("")) {
						ids = "" + uploadList.get(k).getId();
					} else {
						ids += "," + uploadList.get(k).getId();
					}
				}
				KDGApplication.dbHelper.open();
				KDGApplication.dbHelper.clearChanges(ids);
				// Re-reads the change table; the toast below is shown after that call returns.
				uploadChanges();
				ToastUtils.show(context, "上传成功");
				break;
			case 9:
				if (searchDialog != null) {
					searchDialog.dismiss();
				}

				// Position comes from the search adapter, so it indexes searchList rather than
				// contactList.
				selectedMobile = searchList.get(msg.arg1).getMobile();
				Uri uri2 = Uri.parse("smsto:" + selectedMobile);
				Intent mIntent2 = new Intent(Intent.ACTION_VIEW, uri2);
				startActivity(mIntent2);

				
				break;
				

			case 10:

				if (searchDialog != null) {
					searchDialog.dismiss();
				}
				selectedMobile = searchList.get(msg.arg1).getMobile();
				PhoneUtils.call(UserMangerActivity.this,selectedMobile);

				
				break;
			case 11:
 
				// Sent by the adapter to start a delete; it builds the same confirm popup as the
				// bottom bar's delete button.
				deleteConfirmView = LayoutInflater.from(context).inflate(R.layout.sms_del_conf_window, null);
				PopupUtils.showPopup(UserMangerActivity.this, deleteConfirmView);
				setupDeleteDialog();

				
				break;
			case 70:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// Clearing the version id makes the next download start over after local rows were
				// removed.
				PreferenceUtils.putString2("vid_" + username, "");
				editMode = 0;
				bottomLayout.setVisibility(View.GONE);
				loadContactsFromDb();
				selectAllFlag = 0;
				selectAllBox.setChecked(false);
 
				break;
			case 71:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				ToastUtils.show(context, "删除超时，请重试！" + msg.what);

				break;

			}
		}
	};

	/**
	 * Mirrors the popup's checkbox; read only when a delete is confirmed.
	 */
	private boolean setPriceFlag = false;
	private Dialog searchDialog = null;

	/**
	 * False only while the list is in edit mode, from a long press until cancel or a finished
	 * delete.
	 */
	private boolean normalMode = true;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:

			// Tag 1 opens UserAddInfoAct for a new contact, with no details passed.
			Intent i = new Intent(context, UserAddInfoAct.class);
			Bundle bd = new Bundle();
			bd.putInt("tag", 1);
			i.putExtras(bd);
			startActivity(i);

			break;
		case R.id.tv_list_import:
			// Imports at once when permissions are already granted; otherwise the import runs from
			// onPermissionsGranted after the user agrees.
			if (initPermission()) {
				importPhoneContacts(context);
			}
			break;
		case R.id.tv_cloud_snyc:
			titlePopup = new TitlePopup(context, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0);
			// Each item's third argument is true only when the stored flag equals "1".
			titlePopup.addItem(new PopupItem(context, "同步到云端", PreferenceUtils.getString2("clond_send", "").equals("1"),
					R.drawable.icon_clond_send));
			titlePopup.addItem(new PopupItem(context, "从云端下载", PreferenceUtils.getString2("clond_dowload", "").equals("1"),
					R.drawable.icon_clond_dowload));

			titlePopup.setItemClickListener(this);
			titlePopup.showAtAnchor(v, 2);

			break;
		case R.id.ll_cancle:

			selectAllBox.setChecked(false);
			bottomLayout.setVisibility(View.GONE);
			editMode = 0;
			selectAllFlag = 0;
			normalMode = true;
			mAdapter.deselectAll();
			mAdapter.notifyDataSetChanged();
			break;

		case R.id.ll_dele:

			deleteConfirmView = LayoutInflater.from(context).inflate(R.layout.sms_del_conf_window, null);
			PopupUtils.showPopup(UserMangerActivity.this, deleteConfirmView);
			setupDeleteDialog();
			break;
			
		case R.id.searchbtn:
		case R.id.searchlayout:
			
			// Search is not offered when no contacts are loaded.
			if(contactList.size() == 0 ){
				return;
			}

			showSearchDialog(context, contactList);

			
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (normalMode) {
			Intent i = new Intent(context, UserAddInfoAct.class);
			Bundle bd = new Bundle();
			bd.putInt("tag", 0);
			bd.putString("name", contactList.get(position).getName());
			bd.putString("mobile", contactList.get(position).getMobile());
			bd.putString("note", contactList.get(position).getNote());
			bd.putString("addr", contactList.get(position).getAddr());
			i.putExtras(bd);
			startActivity(i);
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// A fresh adapter is built after editMode is set, and the saved scroll position is
		// restored because setAdapter resets it.
		bottomLayout.setVisibility(View.VISIBLE);
		editMode = 1;
		selectAllFlag = 0;
		normalMode = false;
		mAdapter = new ManagerContactAdapter(context, contactList, handler, contactListView.getRightViewWidth(),adapterListener);
		contactListView.setAdapter(mAdapter);
		contactListView.setSelection(scrollPosition);
		return true;
	}

	/**
	 * Swipe delete for one row: the database row is deleted, a change row with flag "0" is queued
	 * so a later upload sends it as type 2, and the row is removed from contactList.
	 */
	private ManagerContactAdapter.ManagerItemClickListener adapterListener = new ManagerContactAdapter.ManagerItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {

			KDGApplication.dbHelper.open();
			KDGApplication.dbHelper.deleteContact(contactList.get(position).getName(), contactList.get(position).getMobile());
			KDGApplication.dbHelper.addChange(contactList.get(position).getName(), contactList.get(position).getMobile(),contactList.get(position).getNote(),contactList.get(position).getAddr(),"0");
			contactList.remove(position);
			// Resetting the adapter redraws the shortened list; the saved position keeps the view
			// roughly where it was.
			contactListView.setAdapter(mAdapter);
			contactListView.setSelection(scrollPosition);

		}
	};


	/**
	 * Returns true only when all three permissions are held; otherwise it starts the request and
	 * returns false.
	 */
	@AfterPermissionGranted(PERMISSION_REQUEST_CODE)
	private boolean initPermission() {
		String[] perms = { Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.CALL_PHONE };
		if (EasyPermissions.hasPermissions(this, perms)) {
			return true;
		} else {
			EasyPermissions.requestPermissions(this, "请授予读取通讯录权限，否则影响部分功能使用", PERMISSION_REQUEST_CODE, perms);
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwarding to EasyPermissions is what makes onPermissionsGranted and onPermissionsDenied
		// run.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 申请权限的回调
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			importPhoneContacts(context);
		}

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		if (requestCode == PERMISSION_REQUEST_CODE) {
			// Refusing the permissions closes the screen.
			ToastUtils.show(context, "读取通讯录权限已被拒绝!");
			finish();
		}
	}

}
