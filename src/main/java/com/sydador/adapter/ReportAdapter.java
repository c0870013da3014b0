/*
 * Binds a list of daily reports to rows, one row per report in list order. A mode flag decides
 * which group of columns each row shows. getView reuses recycled rows and rewrites the text and
 * visibility of every column on each bind. Switching the table therefore takes only a
 * setDispatchMode call and the rebind it causes.
 */
package com.sydador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydador.model.DailyReport;
import com.zalvenor.www.R;

import java.util.List;

/**
 * Daily performance rows. Dispatch mode shows the dispatch columns (waybills, signed, not signed,
 * sign rate); the other mode the pickup columns (waybills taken, their money), as the screen's
 * column heads switch.
 */
public class ReportAdapter extends BaseAdapter {
	private Context context;
	private List<DailyReport> reports;
	/**
	 * Starts in dispatch mode, so the dispatch columns show until setDispatchMode(false) is
	 * called.
	 */
	private boolean dispatchMode = true;

	public ReportAdapter(Context context, List<DailyReport> reports) {
		this.context = context;
		this.reports = reports;
	}

	public void setDispatchMode(boolean dispatchMode) {
		this.dispatchMode = dispatchMode;
		// Rebinds the visible rows so they pick up the new column set.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.report_adapter_item, null);
		}
		DailyReport report = reports.get(position);
		((TextView) convertView.findViewById(R.id.tv_report_date)).setText(report.getDate());
		// Exactly one of the two groups is visible: with dispatchMode true, the four dispatch
		// columns are VISIBLE and the waybill and money columns are GONE.
		int dispatch = dispatchMode ? View.VISIBLE : View.GONE;
		int get = dispatchMode ? View.GONE : View.VISIBLE;
		setColumn(convertView, R.id.tv_report_count1, report.getTb_list_count(), dispatch);
		setColumn(convertView, R.id.tv_report_count2, report.getIsget_count(), dispatch);
		setColumn(convertView, R.id.tv_report_count3, report.getNo_get_count(), dispatch);
		setColumn(convertView, R.id.tv_report_rate, report.getIsget_rate(), dispatch);
		setColumn(convertView, R.id.tv_report_waybill, report.getWaybill_count(), get);
		setColumn(convertView, R.id.tv_report_money, report.getWaybill_money_count(), get);
		return convertView;
	}

	private static void setColumn(View row, int id, String text, int visibility) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		view.setVisibility(visibility);
	}
}
