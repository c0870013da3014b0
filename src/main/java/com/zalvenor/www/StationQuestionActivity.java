/*
 * Shows a list of frequently asked questions read from the bundled asset question_data.json.
 * initViews parses the JSON array into QuestionBean groups, each holding question and answer
 * items, and binds them to an expandable list. Expanding one group collapses every other group.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.QuestionExpandableAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.QuestionBean;
import com.zalvenor.www.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

public class StationQuestionActivity extends BaseAct implements View.OnClickListener{

	private Context mContext;
	private ExpandableListView listView;
	private QuestionExpandableAdapter adapter;
	private List<QuestionBean> questions = new ArrayList<QuestionBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_question_activity);
		mContext = this;

		initViews();

	}

	private void initViews() {

		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("常见问题");
		// The asset must be a JSON array whose elements each have a "title" string and a "content"
		// array.
		String sz = AssetUtil.readAssetAsString(this, "question_data.json");
		JSONArray questionArray = JSON.parseArray(sz);
		for(int i = 0; i < questionArray.size(); i++) {
			
			QuestionBean question = parseQuestion(questionArray.getJSONObject(i));
			questions.add(question);
		}

		listView = (ExpandableListView) findViewById(R.id.expandableListView);
		adapter = new QuestionExpandableAdapter(mContext, questions);
		// Passing null removes the list's default expand arrow from each group.
		listView.setGroupIndicator(null);

		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				// 遍历所有group,将可展开的ListView一一关闭
				int groupCount = listView.getExpandableListAdapter()
						.getGroupCount();
				// Each group other than the one just expanded is collapsed, and selectedChild is
				// reset to -1 for each of them.
				for (int i = 0; i < groupCount; i++) {
					if (i != groupPosition) {// 关闭其他分组
						listView.collapseGroup(i);
						adapter.selectedChild=-1;
					}
				}
			}
		});
	}

	/**
	 * Builds one group from "title" and maps each "content" element through parseContent into a
	 * question and answer pair.
	 */
	private QuestionBean parseQuestion(JSONObject object) {

		QuestionBean bean = new QuestionBean();
		bean.setTitle(object.getString("title"));
		JSONArray res = object.getJSONArray("content");
		List<QuestionBean.ContentBean> contentList = new ArrayList<QuestionBean.ContentBean>();
		for(int i = 0; i < res.size(); i++) {
			QuestionBean.ContentBean item = parseContent(res.getJSONObject(i));
			contentList.add(item);
		}
		bean.setContent(contentList);
		return bean;
	}

	private QuestionBean.ContentBean parseContent(JSONObject object) {

		QuestionBean.ContentBean bean = new QuestionBean.ContentBean();
		bean.setQuestion(object.getString("question"));
		bean.setAnswer(object.getString("answer"));
		return bean;
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		
		// The header image closes the screen.
		case R.id.headimg:
			finish();
			break;
		}
	}

}
