/*
 * Takes a mobile fragment from the input, requires at least four characters, asks the app's local
 * database helper for matching rows and shows each row as a two-line text. rows is the
 * ArrayAdapter's backing list, so it is cleared and refilled in place and then announced with
 * notifyDataSetChanged.
 */
package com.zalvenor.www.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalvenor.www.R;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Third page of QueryActivity: numbers kept on this phone. The last digits of a mobile find the
 * parcels of the last five days not yet picked up, each with its number, mobile, shelf and time.
 */
public class LocalQueryFragment extends Fragment {
	private EditText mobileInput;
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.local_query_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mobileInput = (EditText) view.findViewById(R.id.local_query_input);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
		((ListView) view.findViewById(R.id.local_query_list)).setAdapter(adapter);
		view.findViewById(R.id.local_query_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query(mobileInput.getText().toString().trim());
			}
		});
	}

	private void query(String mobile) {
		// The length counts characters after trimming, not digits, so "12ab" passes the check.
		if (mobile.length() < 4) {
			ToastUtils.showToast(getActivity(), "请输入至少4位手机号！");
			return;
		}
		rows.clear();
		KDGApplication.dbHelper.open();
		Cursor cursor = KDGApplication.dbHelper.queryListByMobile(mobile);
		// The do-while reads the row the cursor is on without calling moveToFirst, so
		// queryListByMobile must return a cursor already placed on its first row.
		if (cursor.getCount() > 0) {
			do {
				// Columns are read by index: 2, then 1 and 8 on the first line, and 6 on the
				// second. A change in the query's column order changes what is shown.
				rows.add("编号 " + cursor.getString(2) + "  " + cursor.getString(1) + "  " + cursor.getString(8)
						+ "\n" + cursor.getString(6));
			} while (cursor.moveToNext());
		}
		cursor.close();
		// The toast appears only when nothing matched; the list is still refreshed, which clears
		// rows from any earlier search.
		if (rows.isEmpty()) {
			ToastUtils.showToast(getActivity(), "没有查到记录！");
		}
		adapter.notifyDataSetChanged();
	}
}
