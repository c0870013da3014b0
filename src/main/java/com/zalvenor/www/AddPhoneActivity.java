/*
 * Lets the user pick phone contacts from the device address book and hands them back to the caller
 * as an activity result. Once the permission check passes, onCreate either reads the contacts
 * provider through loadContacts or reuses the list kept by LoginStore. Both paths deliver the list
 * to the handler as message 0, which sorts it with PinyinComparator and binds it to the list view.
 * The side bar, the search dialog and row clicks all work on the shared contacts field. Tapping a
 * row or a search hit returns result 20 with one name and number, and the header button returns
 * result 11 with a comma-joined number string.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.custom.ClearEditText;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.custom.phonelist.ContactAdapter;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.custom.phonelist.PinyinComparator;
import com.zalvenor.www.custom.phonelist.SearchResultAdapter2;
import com.zalvenor.www.custom.phonelist.SideBar;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.LoginStore;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddPhoneActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, SideBar.OnTouchingLetterChangedListener, EasyPermissions.PermissionCallbacks {
	private ListView listView;
	private SideBar sideBar;
	private TextView dialogText;
	private Button searchButton;
	private ContactAdapter contactAdapter;
	private TextView sumText;
	Dialog progressDialog;
	/**
	 * Holds the comma-joined numbers for the header button; it starts empty and is built only
	 * once, right before finish.
	 */
	private String selectedMobiles = "";
	/**
	 * Used by the side bar, the search dialog and row clicks; it stays empty until the handler's
	 * message 0 replaces it, and each of those checks its size before use.
	 */
	private List<ContactBean> contacts = new ArrayList<>();
	/**
	 * Receives load results sent by onCreate and loadContacts; every message first dismisses the
	 * loading dialog, if one was shown.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 0:
					// The list arrives serialized under result, either from a fresh provider read
					// or from LoginStore's stored copy.
					contacts = (List<ContactBean>) msg.getData().getSerializable("result");
					// On an empty list no adapter is created, so contactAdapter stays null; the
					// size checks in onTouchingLetterChanged and the search entry points keep it
					// from being touched.
					if (contacts.size() == 0) {
						ToastUtils.showToast(context, "没有任何联系人");
						return;
					}
					// Sorting in place before the adapter is built keeps contacts and the adapter
					// in the same order, which onItemClick relies on when it indexes contacts by
					// row position.
					Collections.sort(contacts, comparator);
					contactAdapter = new ContactAdapter(context, contacts);
					listView.setAdapter(contactAdapter);
					sumText.setText("共有 " + contacts.size() + " 位联系人");
					break;
				// Code 2 comes from the catch block in loadContacts when reading the provider
				// throws.
				case 2:
					ToastUtils.showToast(context, "读取通讯录失败，请重试！");
					break;
			}
		}

		;
	};

	private CharacterParser pinyinUtil;

	private PinyinComparator comparator;

	private Context context;
	/**
	 * These are fields rather than locals so the finally block in loadContacts can close whichever
	 * cursor is still open when an exception stops the loop.
	 */
	private Cursor contactCursor = null;
	private Cursor phoneCursor = null;
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.searchlayout:
			case R.id.searchbtn:
			{
				// Without loaded contacts there is nothing to search, so the dialog is not opened.
				if (contacts.size() == 0) {
					return;
				}
				showSearchDialog(context, contacts);
			}
			break;
			case R.id.headimg:
			case R.id.tv_call_back:
			{
				finish();
			}
			break;
			case R.id.headbutton:
			{
				if (contacts.size() == 0) {
					selectedMobiles = "";
				} else {
					// Joins the checked contacts' numbers that pass StringUtils.isMobileNumber
					// with commas. For example, two checked valid numbers give "a,b"; with no
					// contacts the extra is an empty string.
					for (int i = 0; i < contacts.size(); i++) {
						if (contacts.get(i).getState()) {
							if (selectedMobiles.length() == 0) {
								if (StringUtils.isMobileNumber(contacts
										.get(i).getMobile())) {
									selectedMobiles = contacts.get(i)
											.getMobile();
								}
							} else {
								if (StringUtils.isMobileNumber(contacts
										.get(i).getMobile())) {
									selectedMobiles += ","
											+ contacts.get(i).getMobile();
								}

							}
						}
					}
				}
				// Result code 11 carries the joined numbers under mobiles, distinct from code 20,
				// which carries a single picked contact.
				Intent intent = new Intent();
				intent.putExtra("mobiles", selectedMobiles);
				((Activity) context).setResult(11, intent);
				finish();
			}
			break;

			default:
				break;
		}
	}

	/**
	 * Shared by the permission request, the AfterPermissionGranted annotation and both permission
	 * callbacks, which ignore any other code.
	 */
	private final int requestCode = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addphone);
		context = this;
		// Prepares PreferenceUtils before its static getLong2 and putLong2 calls below and in
		// loadContacts.
		PreferenceUtils.getInstance(this);
		initViews();
		if (initPermission()){
			// A timestamp in seconds, written by loadContacts after each successful read; 0 means
			// no read has been stored.
			long last = PreferenceUtils.getLong2("phonelistdate", 0L);
			// 缓存超过30分钟则重新读取通讯录
			if (last != 0 && (DateUtils.nowSeconds() - last) > 30 * 60) {
				loadContacts(context);
			} else {
				// With no stored list the provider is read; otherwise the stored list goes to the
				// handler as message 0, exactly as a fresh read would.
				if (LoginStore.getLoginData(context) == null) {
					loadContacts(context);
				} else {
					Message msg= new Message();
					msg.what=0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("result", (Serializable) LoginStore
							.getLoginData(context));
					msg.setData(bundle);
					handler.sendMessage(msg);
				}

			}
		}
	}

	/**
	 * Binds the list, side bar, search and header controls; the activity itself is the click,
	 * row-click and letter listener, so onClick dispatches on view id.
	 */
	private void initViews() {
		pinyinUtil = CharacterParser.getInstance();
		comparator = new PinyinComparator();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
		sumText = (TextView) findViewById(R.id.sumtext);
		listView = (ListView) findViewById(R.id.country_lvcountry);
		listView.setOnItemClickListener(this);
		searchButton = (Button) findViewById(R.id.searchbtn);
		// The side bar shows the touched letter in this text view.
		sideBar.setTextView(dialogText);
		findViewById(R.id.headimg).setOnClickListener(this);
		findViewById(R.id.headbutton).setOnClickListener(this);

		((TextView) findViewById(R.id.headtext)).setText("通讯录");
		findViewById(R.id.tv_call_back).setOnClickListener(this);

		sideBar.setOnTouchingLetterChangedListener(this);

		searchButton.setOnClickListener(this);
		findViewById(R.id.searchlayout).setOnClickListener(this);
		
	}

	/**
	 * Reads every contact and its phone rows from the contacts provider on the calling thread. It
	 * keeps contacts with a number that passes StringUtils.isMobileNumber, stores the list through
	 * LoginStore with a timestamp, and reports code 0, or code 2 if anything throws.
	 */
	private void loadContacts(final Context context) {
		
		// Kept in a field so the handler can dismiss it when it handles the result message.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在加载,请稍后");
		progressDialog.show();
		int contactIdx,phoneIdx;
		final Message msg = new Message();
		try {
			List<ContactBean> mContactList  = new ArrayList<>();
			int id = 1;
			contactCursor = context.getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			// With no rows the column lookups are skipped; the indices of 0 are never read because
			// the loop below does not run.
			if (contactCursor.getCount() > 0) {
				contactIdx = contactCursor
						.getColumnIndex(ContactsContract.Contacts._ID);
				phoneIdx = contactCursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			} else {
				contactIdx = 0;
				phoneIdx = 0;
			}
			while (contactCursor.moveToNext()) {
				// One bean per contact: each valid number overwrites the same bean, so a contact
				// with several valid numbers ends up holding the last one.
				ContactBean contactBean = new ContactBean();
				String contactId = contactCursor.getString(contactIdx);
				String name = contactCursor.getString(phoneIdx);

				int PhoneIdx = 0;
				// Phone rows are queried per contact by matching CONTACT_ID to the contact's _ID.
				phoneCursor = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ "=" + contactId, null, null);
				if (phoneCursor.getCount() > 0) {
					PhoneIdx = phoneCursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				}
				while (phoneCursor.moveToNext()) {
					String mobile = phoneCursor.getString(PhoneIdx);
					if (!StringUtils.isMobileNumber(mobile)) {
						continue;
					}
					contactBean.setName(name);
					contactBean.setMobile(mobile);
					contactBean.setState(false);
					// id counts valid numbers across all contacts, starting at 1, so it keeps
					// rising even when a later number overwrites an earlier one on the same bean.
					contactBean.setId(id);
					id++;
					String pinyin = pinyinUtil.toPinyin(name);
					contactBean.setPinyin(pinyin);
					if (TextUtils.isEmpty(pinyin)) {
						contactBean.setSortLetters("#");
					} else {
						// The first pinyin letter, uppercased, becomes the section key; for
						// example, a pinyin of zhang gives Z, while a leading digit or symbol
						// falls back to #.
						String sortString = pinyin.substring(0, 1)
								.toUpperCase();
						if (sortString.matches("[A-Z]")) {
							contactBean.setSortLetters(sortString);
						} else {
							contactBean.setSortLetters("#");
						}
					}
				}
				// Closed and nulled per contact, so the finally block only closes a cursor left
				// open by an exception.
				phoneCursor.close();
				phoneCursor = null;
				// Sort letters are set only when a valid number was found, so contacts without one
				// are dropped here.
				if (contactBean.getSortLetters() != null) {
					mContactList.add(contactBean);
				}

			}

			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putSerializable("result", (Serializable)mContactList);
			// The stored list and the phonelistdate timestamp together let onCreate skip this read
			// for the next 30 minutes.
			LoginStore.saveLoginData(context, mContactList);
			PreferenceUtils.putLong2("phonelistdate", DateUtils.nowSeconds());
			msg.setData(bundle);
			handler.sendMessage(msg);

		} catch (Exception e) {
			msg.what = 2;
			handler.sendMessage(msg);
		} finally {
			if (contactCursor != null) {
				contactCursor.close();
			}
			if (phoneCursor != null) {
				phoneCursor.close();
			}
		}
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		if (contacts.size() == 0) {
			return;
		}
		int position = contactAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			listView.setSelection(position);
		}
	}

	/**
	 * Opens a full-screen dialog whose search box filters the given list on every text change;
	 * picking a hit returns result 20, as a row click does.
	 */
	public void showSearchDialog(final Context context,
			final List<ContactBean> list) {

		final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View log_dia = inflater.inflate(R.layout.addphonediag, null);
		final Dialog dialog = new Dialog(context, R.style.DialogStyle);
		dialog.setTitle(null);
		dialog.setContentView(log_dia);
		((Dialog) dialog).getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		Button cancelBtn = (Button) log_dia.findViewById(R.id.btn_cancel);
		final ClearEditText clearEditText = (ClearEditText) log_dia.findViewById(R.id.searchbox);
		final ListView resultListView = (ListView) log_dia.findViewById(R.id.mlistview);
		clearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A new list is built per keystroke, and the row-click listener below captures
				// this one, so positions map to the current filter's results.
				List<ContactBean> filterDateList = new ArrayList<>();
				filterDateList.clear();
				String filterStr = s.toString();
				ContactBean filterName;
				// An empty query leaves the result list empty and returns early below, so the
				// previous results stay on screen.
				if (TextUtils.isEmpty(filterStr)) {
					resultListView.setAlpha(1f);
				} else {
					for (ContactBean sortModel : list) {
						filterName = sortModel;
						String name = filterName.getName();
						String number = filterName.getMobile();
						// A contact matches when its name contains the text, its pinyin starts
						// with it, or its number contains it; for example, typing 138 matches any
						// number containing 138.
						if (name.indexOf(filterStr) != -1
								|| pinyinUtil.toPinyin(name).startsWith(filterStr) || number.contains(filterStr)) {
							filterDateList.add(filterName);
						}
					}

				}
				if (filterDateList.size() == 0) {
					resultListView.setAlpha(1f);
					return;
				}
				resultListView.setAlpha(1f);
				// Sorted in place before the adapter is built, so a clicked position indexes
				// filterDateList directly.
				Collections.sort(filterDateList, comparator);
				SearchResultAdapter2 mAdapter = new SearchResultAdapter2(context, filterDateList);
				resultListView.setAdapter(mAdapter);
				resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
											int position, long arg3) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("mobile", filterDateList.get(position).getMobile());
						intent.putExtra("name", filterDateList.get(position).getName());
						setResult(20, intent);
						finish();						
					}
				});

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {


			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				dialog.dismiss();
			}
		});


		dialog.show();
	}

	/**
	 * Returns the tapped contact; position indexes contacts because the adapter was built over
	 * that same list after sorting.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Intent intent = new Intent();
		intent.putExtra("mobile", contacts.get(position).getMobile());
		intent.putExtra("name", contacts.get(position).getName());
		setResult(20, intent);
		finish();
	}


	@AfterPermissionGranted(requestCode)
	private boolean initPermission() {
		String[] permissions = new String[]{Manifest.permission.READ_CONTACTS
				,Manifest.permission.GET_ACCOUNTS
				,Manifest.permission.CALL_PHONE};
		if (EasyPermissions.hasPermissions(this, permissions)) {
			return true;
		}
		EasyPermissions.requestPermissions(this, "请授予读取通讯录权限，否则影响部分功能使用", requestCode, permissions);
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the grant results to EasyPermissions, which calls onPermissionsGranted or
		// onPermissionsDenied for this request.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> list) {
		if (requestCode == this.requestCode) {
			// Recreating reruns onCreate, where initPermission now returns true and the contacts
			// load.
			recreate();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> list) {
		if (requestCode == this.requestCode) {
			ToastUtils.showToast(context,"读取通讯录权限已被拒绝!");
			// A denial closes the screen without setting a result.
			finish();
		}
	}
}
