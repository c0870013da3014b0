/*
 * Searches a template list handed over by the launching activity and returns the one the user
 * taps. The "tag" extra picks which type the "list" extra holds: "txt" means Smstpl entries, and
 * anything else means Txt entries. Each edit of the search box rebuilds a filtered list of
 * approved entries whose title or content contains the query, and it sets a new adapter on that
 * list. A click reads the tapped item from the same filtered list by position and returns it in
 * the "data" extra with result code 0x1a.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.TemplateAdapter;
import com.zalvenor.www.adapter.TxtAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.bean.Txt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SmstplSearchActivity extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText searchEdit;
	private LinearLayout emptyLayout;
	private ListView listView;
	private TxtAdapter txtAdapter;
	private TemplateAdapter smstplAdapter;
	private Dialog dialog;
	private List<Smstpl> smstplList = new ArrayList<Smstpl>();
	private Context context;
	private List<Txt> txtList;
	private String tag = "";

	// 将JSON对象转成Smstpl对象
	private Smstpl parseSmstpl(JSONObject resultObject) throws JSONException {
		Smstpl smstpl = new Smstpl();
		smstpl.setId(resultObject.getString("id"));
		smstpl.setContent(resultObject.getString("content"));
		smstpl.setAdd_time(resultObject.getString("add_time"));
		smstpl.setIs_pass(resultObject.getString("is_pass"));
		smstpl.setReason(resultObject.getString("reason"));
		smstpl.setKey(resultObject.getString("key"));
		smstpl.setSignnature(resultObject.getString("signnature"));
		smstpl.setTitle(resultObject.getString("title"));
		smstpl.setMobile(resultObject.getString("mobile"));
		smstpl.setAddr(resultObject.getString("addr"));
		return smstpl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smstpl_search_activity);
		context = this;
		tag = getIntent().getStringExtra("tag");
		((View) findViewById(R.id.headimg)).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("模板搜索");

		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String searchTv = s.toString().trim();
				// Queries shorter than two characters after trimming hide the list instead of
				// filtering. listView is assigned later in onCreate, but this callback only runs
				// on later edits.
				if (searchTv.length() >= 2) {
					listView.setVisibility(View.VISIBLE);
					if (tag.equals("txt")) {
						filteredSmstpls.clear();
						for (int i = 0; i < smstplList.size(); i++) {
							// Only approved templates (is_pass "1") are offered, matched by a
							// substring of either title or content.
							if (smstplList.get(i).getIs_pass().equals("1")
									&& (smstplList.get(i).getTitle().contains(searchTv) || smstplList.get(i)
											.getContent().contains(searchTv))) {
								filteredSmstpls.add(smstplList.get(i));
							}
						}
						smstplAdapter = new TemplateAdapter<Smstpl>(context, filteredSmstpls, tag);
						listView.setAdapter(smstplAdapter);
					} else {
						filteredTxts.clear();
						for (int i = 0; i < txtList.size(); i++) {
							if (txtList.get(i).isPass() == 1
									&& (txtList.get(i).getTitle().contains(searchTv) || txtList.get(i).getContents()
											.contains(searchTv))) {
								filteredTxts.add(txtList.get(i));
							}
						}
						txtAdapter = new TxtAdapter(filteredTxts, null, false);
						listView.setAdapter(txtAdapter);
					}
				} else {
					listView.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		emptyLayout.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// The tag chooses which list is filled from the intent. In the other mode, txtList stays
		// null, while smstplList keeps its empty default.
		if (tag.equals("txt")) smstplList = (List<Smstpl>) getIntent().getSerializableExtra("list");
		else txtList = (List<Txt>) getIntent().getSerializableExtra("list");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headimg:
				finish();
				break;
		}
	}

	/**
	 * onItemClick indexes these lists by position, so they must stay the same lists that the
	 * current adapter shows.
	 */
	List<Smstpl> filteredSmstpls = new ArrayList<Smstpl>();
	private List<Txt> filteredTxts = new ArrayList<Txt>();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (tag.equals("txt")) {
			Intent intent = new Intent();
			intent.putExtra("data", filteredSmstpls.get(position));
			setResult(0x1a, intent);
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("data", filteredTxts.get(position));
			setResult(0x1a, intent);
			finish();
		}
	}
}
