/*
 * Lists the POIs given by setData, ticking each one whose title equals the building of any set
 * point and shading the row at selectedPosition. setData and setSelectedPosition only store
 * values, so the caller must notify the adapter before the rows change. Both lists start empty, so
 * the adapter can be attached before the first search.
 */
package com.zalvenor.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.PointBean;

import java.util.ArrayList;

/**
 * Search results of the service-range map: one row per POI with its title and address. A POI whose
 * title is already a set point (PointBean building) is ticked, and the selected row is marked.
 */
public class SearchResultAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
	private ArrayList<PointBean> points = new ArrayList<PointBean>();
	/**
	 * Starts at 0, so the first result is shaded until the caller picks another row.
	 */
	private int selectedPosition = 0;

	public SearchResultAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setData(ArrayList<PoiItem> pois, ArrayList<PointBean> points) {
		this.pois = pois;
		this.points = points;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	@Override
	public int getCount() {
		return pois.size();
	}

	@Override
	public Object getItem(int position) {
		return pois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_result_adapter_item, null);
		}
		PoiItem poi = pois.get(position);
		((TextView) convertView.findViewById(R.id.tv_result_title)).setText(poi.getTitle());
		((TextView) convertView.findViewById(R.id.tv_result_address)).setText(poi.getAdName() + poi.getSnippet());
		boolean isSet = false;
		for (PointBean point : points) {
			// An exact, case-sensitive match between title and building; similar names do not
			// count.
			if (poi.getTitle().equals(point.getBuilding())) {
				isSet = true;
				break;
			}
		}
		((ImageView) convertView.findViewById(R.id.iv_result_set)).setVisibility(isSet ? View.VISIBLE : View.INVISIBLE);
		// Both branches set a colour, so a recycled row loses any earlier highlight.
		convertView.setBackgroundColor(position == selectedPosition ? 0xFFEEEEEE : 0xFFFFFFFF);
		return convertView;
	}
}
