/*
 * Renders pickup records as ListView rows, picking status text, colors and which views show from
 * each bean's flag and text fields, and tracks which rows are checked for batch actions. Checked
 * state lives in two places kept in step: each bean's ischecked flag and a position-to-boolean
 * map. checkAll, uncheckAll and the per-row checkbox click update both, and getView reads only the
 * map to set each checkbox. The map is static, so every instance shares it, and each constructor
 * replaces it with a fresh one.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.PratsBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.StringUtils;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

public class PratsAdapter2 extends BaseAdapter {

	private Context context;
	private List<PratsBean> pratsList;

	private boolean batchMode;

	/**
	 * Maps list position to checked state. Entries exist only for positions present when the
	 * adapter was built or later touched by checkAll or uncheckAll; getView unboxes the entry for
	 * its position.
	 */
	private static HashMap<Integer, Boolean> checkedStates;

	public PratsAdapter2(Context context, List<PratsBean> pratsList, boolean batchMode) {
		this.context = context;
		this.pratsList = pratsList;
		this.batchMode = batchMode;
		checkedStates = new HashMap<>();
		initCheckedStates();
	}

	/**
	 * Seeds one false entry per index 0..size-1, so an empty list gives an empty map.
	 */
	private void initCheckedStates() {
		for (int i = 0; i < pratsList.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return pratsList.size();
	}

	@Override
	public Object getItem(int i) {
		return pratsList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public static class PratsViewHolder {
		TextView createTime;// 创建时间
		TextView getTime;// 取件时间
		TextView shipper;// 备注名
		TextView mobile;// 手机号
		TextView status;// 状态
		TextView orderNum;// 快递单号num
		TextView daofu;// 到付
		TextView grid;// grid+orderid
		TextView posDesc;// posdesc
		TextView fast;// 快速取件
		TextView photo;// 取件照片
		TextView name;// 取件姓名
		TextView reason;// 取件原因
		LinearLayout replyLayout;// 取件回复
		LinearLayout bottomLayout;// 底部栏
		TextView reply;// 取件回复
		TextView replyTime;// 取件回复时间
		TextView note;// 取件备注
		TextView see;// 查看
		CheckBox batchCheck;// 批量多选
	}

	/**
	 * Only rows whose getDisable() is "0" are checked; any other row keeps its current state.
	 * notifyDataSetChanged makes getView reapply the checkbox from the map.
	 */
	public void checkAll(){
		for (int i = 0; i < pratsList.size(); i++) {
			if(pratsList.get(i).getDisable().equals("0")) {//只能操作一个月内的
				pratsList.get(i).setIschecked(true);
				checkedStates.put(i, true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears every row, disabled ones included, since unchecking needs no permission check.
	 */
	public void uncheckAll(){
		for (int i = 0; i < pratsList.size(); i++) {
			pratsList.get(i).setIschecked(false);
			checkedStates.put(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Reuses a recycled row through the holder in its tag, inflating and looking up views only
	 * when convertView is null.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PratsViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.prats_list_item_new, null);
			holder = new PratsViewHolder();
			holder.createTime = convertView.findViewById(R.id.tv_prats_time);
			holder.getTime = convertView.findViewById(R.id.tv_parts_gettime);
			holder.shipper = convertView.findViewById(R.id.tv_prats_shipper);
			holder.mobile = convertView.findViewById(R.id.tv_prats_mobile);
			holder.status = convertView.findViewById(R.id.tv_status);
			holder.orderNum = convertView.findViewById(R.id.tv_prats_ordernum);
			holder.daofu = convertView.findViewById(R.id.tv_prats_df);
			holder.grid = convertView.findViewById(R.id.tv_prats_grid);
			holder.posDesc = convertView.findViewById(R.id.tv_parts_order);
			holder.fast = convertView.findViewById(R.id.tv_part_fast);
			holder.photo = convertView.findViewById(R.id.tv_part_photo);
			holder.name = convertView.findViewById(R.id.tv_part_name);
			holder.reason = convertView.findViewById(R.id.tv_part_reason);
			holder.note = convertView.findViewById(R.id.tv_prats_note);
			holder.reply = convertView.findViewById(R.id.tv_prats_reply);
			holder.replyTime = convertView.findViewById(R.id.tv_prats_reply_time);
			holder.replyLayout = convertView.findViewById(R.id.ll_reply);
			holder.bottomLayout = convertView.findViewById(R.id.ll_parts_bottom);
			holder.see = convertView.findViewById(R.id.tv_prats_see);
			holder.batchCheck = convertView.findViewById(R.id.cb_batch);
			convertView.setTag(holder);
		} else {
			holder = (PratsViewHolder) convertView.getTag();
		}
		holder.batchCheck.setVisibility(View.VISIBLE);
		final PratsBean  bean = pratsList.get(position);
		// Flag "3" and flag "2" differ only in status text, color and whether the reason view
		// shows.
		if (bean.getFlag().equals("3")) {
			holder.status.setText("未取件");
			holder.status.setTextColor(Color.parseColor("#b0000000"));
			holder.getTime.setVisibility(View.GONE);
			holder.fast.setText("快速取件");
			holder.photo.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.reason.setVisibility(View.VISIBLE);
			holder.bottomLayout.setVisibility(View.GONE);
		} else if (bean.getFlag().equals("2")) {
			holder.status.setText("已代签");
			holder.status.setTextColor(Color.parseColor("#FF7F00"));
			holder.getTime.setVisibility(View.GONE);
			holder.fast.setText("快速取件");
			holder.photo.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
			holder.reason.setVisibility(View.GONE);
			holder.bottomLayout.setVisibility(View.GONE);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; otherwise nothing would show.
		final Drawable drawable = context.getResources().getDrawable(R.drawable.edit_32x32);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		// Priority for the note: a not-picked reason (with the edit icon), then the picker name,
		// then flag "1" as quick pickup, else blank. Each branch resets the drawables because the
		// row may be recycled.
		if (!bean.getDoerrorstate().equals("")) {
			holder.note.setText("未取原因：" + bean.getDoerrorstate());
			holder.note.setTextColor(Color.parseColor("#ffff4444"));
			holder.note.setCompoundDrawables(null, null, drawable, null);
		} else if (!bean.getMan().equals("")) {
			holder.note.setText("取件人：" + bean.getMan());
			holder.note.setTextColor(Color.parseColor("#56C1F7"));
			holder.note.setCompoundDrawables(null, null, null, null);
		} else if (bean.getFlag().equals("1")) {
			holder.note.setText("取件人：快速取件");
			holder.note.setTextColor(Color.parseColor("#56C1F7"));
			holder.note.setCompoundDrawables(null, null, null, null);
		} else {
			holder.note.setText("");
			holder.note.setCompoundDrawables(null, null, null, null);
		}
		holder.mobile.setText(bean.getMobile());
		// Grid and order id are joined with no separator, e.g. grid "A" and orderid "12" give
		// "编号：A12".
		if (!bean.getGrid().equals("") || !bean.getOrderid().equals("")) {
			holder.grid.setText("编号：" + bean.getGrid() + bean.getOrderid());
		} else {
			holder.grid.setText("");
		}
		if (bean.getPosdesc().equals("")) {
			holder.posDesc.setVisibility(View.GONE);
		} else {
			holder.posDesc.setVisibility(View.VISIBLE);
			// Each '#' opens a red font tag and each '$' closes it, so "#A$B" becomes "<font
			// color=#FF0000>A</font>B" before HTML parsing.
			String value = bean.getPosdesc().replaceAll("#", "<font color=#FF0000>")
					.replaceAll("\\u0024", "</font>");
			// From Android N the two-argument fromHtml is used; older versions only have the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.posDesc.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
			} else {
				holder.posDesc.setText(Html.fromHtml(value));
			}
		}
		// "0" hides the label; any other value shows it, e.g. "5" gives "到付5元".
		if (bean.getDaofu().equals("0")) {
			holder.daofu.setVisibility(View.GONE);
		} else {
			holder.daofu.setVisibility(View.VISIBLE);
			holder.daofu.setText("到付" + bean.getDaofu() + "元");
		}
		holder.createTime.setText("创建：" + bean.getAdd_time());
		if (bean.getNum().equals("")) {
			holder.orderNum.setVisibility(View.GONE);
		} else {
			holder.orderNum.setVisibility(View.VISIBLE);
			holder.orderNum.setText("单号：" + bean.getNum());
			if (!TextUtils.isEmpty(bean.getMarkname())) {
				holder.shipper.setText(bean.getMarkname());
			} else {
				holder.shipper.setText("");
			}
		}
		if (bean.getReply_con().equals("")) {
			holder.replyLayout.setVisibility(View.GONE);
		} else {
			holder.replyLayout.setVisibility(View.VISIBLE);
			// Each full-width semicolon becomes ";\n", so every reply part starts a new line.
			holder.reply.setText(bean.getReply_con().replace("；", ";\n"));
			try {
				// isExpired only picks the color; both branches show the same formatted time. On
				// ParseException the time view keeps its earlier text and color.
				if(DateUtils.isExpired(bean.getReply_time())){
					holder.replyTime.setTextColor(Color.parseColor("#b0000000"));
					holder.replyTime.setText(StringUtils.formatTime(bean.getReply_time()));
				}else {
					holder.replyTime.setTextColor(Color.parseColor("#56C1F7"));
					holder.replyTime.setText(StringUtils.formatTime(bean.getReply_time()));
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		// A new listener is attached on every bind so it captures this row's bean and position.
		// The toggle reads the map, not the checkbox.
		holder.batchCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(bean.getDisable().equals("0")){//只能操作一个月内的
					if(checkedStates.get(position)){
						pratsList.get(position).setIschecked(false);
						checkedStates.put(position, false);
						PratsAdapter2.setCheckedStates(checkedStates);
					}else {
						pratsList.get(position).setIschecked(true);
						checkedStates.put(position, true);
						PratsAdapter2.setCheckedStates(checkedStates);
					}
				}else {
					// Rows that are not "0" are forced back to unchecked and the user is told only
					// data within one month can be changed.
					holder.batchCheck.setChecked(false);
					ToastUtils.showToast(context, "只能操作一个月内的数据!");
				}
			}
		});
		// Runs after the listener is set; setChecked does not fire an OnClickListener, so this
		// only shows the stored state.
		holder.batchCheck.setChecked(checkedStates.get(position));
		return convertView;
	}

	/**
	 * Replaces the shared map for every instance, not just this one.
	 */
	public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
		PratsAdapter2.checkedStates = checkedStates;
	}
}
