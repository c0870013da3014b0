/*
 * Feeds an expandable list from a list of QuestionBean groups, with each group's getContent() list
 * supplying its children. Group rows show the title and an arrow icon that follows the expanded
 * state. Child rows show a question with its answer below, and the answer is visible only for the
 * child position stored in selectedChild. Tapping a question toggles that position and calls
 * notifyDataSetChanged, so every visible child row is rebound and its answer visibility is set
 * again.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.QuestionBean;

import java.util.List;

public class QuestionExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<QuestionBean> questions;

	/**
	 * Child index whose answer is shown, or -1 for none. Only the child index is stored, not the
	 * group, so the same index in each expanded group matches it. The field is public, so code
	 * outside the adapter can read or reset it.
	 */
	public int selectedChild = -1;

	public QuestionExpandableAdapter(Context context, List<QuestionBean> data) {
		this.context = context;
		this.questions = data;
	}

	@Override
	public int getGroupCount() {
		return questions.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return questions.get(groupPosition).getContent().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return questions.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return questions.get(groupPosition).getContent().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		QuestionGroupHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row gets its cached
		// holder back from the tag.
		if (convertView == null) {
			holder = new QuestionGroupHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_group_item, null);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_group);
			holder.arrowView = (ImageView) convertView
					.findViewById(R.id.iv_group);
			convertView.setTag(holder);
		} else {
			holder = (QuestionGroupHolder) convertView.getTag();
		}
	    holder.titleView.setText(questions.get(groupPosition).getTitle());
		if (isExpanded) {
			holder.arrowView.setImageResource(R.drawable.icon_up);
		}else{
			holder.arrowView.setImageResource(R.drawable.icon_more);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		QuestionChildHolder holder;
		if (convertView == null) {
			holder = new QuestionChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.question_child_item, null);
			holder.questionView = (TextView) convertView
					.findViewById(R.id.tv_child);
			holder.answerView = (TextView) convertView
					.findViewById(R.id.tv_child_1);
			convertView.setTag(holder);
		} else {
			holder = (QuestionChildHolder) convertView.getTag();
		}
		// The current child position goes on the tag because this view can later be rebound to
		// another child; the click listener reads the tag instead of a captured value.
		holder.questionView.setTag(childPosition);
		holder.questionView.setText(questions.get(groupPosition).getContent()
				.get(childPosition).getQuestion());
		holder.answerView.setText(questions.get(groupPosition).getContent()
				.get(childPosition).getAnswer());
		// For example, with selectedChild 2, child 2 shows its answer and every other child sets
		// it GONE. Both branches run on each bind because a recycled row keeps its old visibility.
		if (selectedChild == childPosition) {
			holder.answerView.setVisibility(TextView.VISIBLE);
		} else {
			holder.answerView.setVisibility(TextView.GONE);
		}
		holder.questionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				// Tapping the child that is already open sets -1 and closes it. Tapping another
				// child moves the selection: with 1 open, tapping 3 sets 3, and child 1 closes on
				// the rebind.
				if (pos == selectedChild) {
					selectedChild = -1;
				} else {
					selectedChild = pos;
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class QuestionGroupHolder {
		TextView titleView;
		ImageView arrowView;
	}

	class QuestionChildHolder {
		TextView questionView, answerView;
	}
}
