/*
 * Shows a checkable list of region entries passed in by the caller and returns the user's picks.
 * The "type" extra selects one of two parallel bean lists and adapters: "1" means MouldEditBean
 * entries, and any other value means SeniorBean entries; the two branches mirror each other. On
 * start, an entry is pre-checked when its province text appears in the "name" extra. Taps toggle
 * an entry's flag. The header button joins the checked names, each followed by a comma, and
 * returns them together with the whole list under result code 1.
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MouldEditBean;
import com.zalvenor.www.bean.SeniorBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//省份选择
public class CityChoiceActivity extends BaseAct implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	private Context context;
	private ListView listView;
	private Button confirmButton;
	private ProvinceAdapter provinceAdapter;
	private SeniorAdapter seniorAdapter;
	
	private List<MouldEditBean> provinces = new ArrayList<MouldEditBean>();
	private List<SeniorBean> seniors = new ArrayList<SeniorBean>();
	
	/**
	 * Comma-terminated names, for example "A,B,".
	 */
	private String selectedNames = "";
	/**
	 * initViews replaces this default with the "type" extra and calls equals on it, so the caller
	 * must supply that extra.
	 */
	private String type = "1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_choice_layout);
		context = this;
		initViews();
		
	}
	
	private void initViews(){
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)findViewById(R.id.headtext)).setText("选择省份");
		confirmButton = (Button)findViewById(R.id.headbutton);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		confirmButton.setText("完成");
		type=getIntent().getStringExtra("type");
		// The passed-in list replaces the empty default. The check uses contains on the name
		// string, so an entry is checked whenever its province text occurs anywhere in that
		// string.
		if(type.equals("1")){
			provinces = (List<MouldEditBean>) getIntent().getSerializableExtra("list");
			selectedNames = getIntent().getStringExtra("name");
			// When "name" is empty, the check flags already stored in the passed beans are kept
			// unchanged.
			if(!TextUtils.isEmpty(selectedNames)){
				for (int i = 0; i < provinces.size(); i++) {
					if(selectedNames.contains(provinces.get(i).getProvince())){
						provinces.get(i).setIscheck(true);
					}else{
						provinces.get(i).setIscheck(false);						
					}
				}
			}
		}else{
			seniors = (List<SeniorBean>) getIntent().getSerializableExtra("list");
			selectedNames = getIntent().getStringExtra("name");
			if(!TextUtils.isEmpty(selectedNames)){
				for (int i = 0; i < seniors.size(); i++) {
					if(selectedNames.contains(seniors.get(i).getProvince())){
						seniors.get(i).setIscheck(true);
					}else{
						seniors.get(i).setIscheck(false);						
					}
				}
			}
		}
		
		listView = (ListView) findViewById(R.id.lv_city_list);
		listView.setOnItemClickListener(this);
		
		
		// Only the adapter matching type is created, so later code must branch on type the same
		// way.
		if(type.equals("1")){
			provinceAdapter = new ProvinceAdapter(provinces);
			listView.setAdapter(provinceAdapter);
		}else{
			seniorAdapter = new SeniorAdapter(seniors);
			listView.setAdapter(seniorAdapter);
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headimg:
				finish();
				break;
			// The name string is rebuilt from the flags. Example: with A and C checked out of [A,
			// B, C], the result is "A,C,". The list is also returned so the caller receives the
			// updated flags.
			case R.id.headbutton:
				if(type.equals("1")){
					selectedNames = "";
					for (int i = 0; i < provinces.size(); i++) {
						if(provinces.get(i).isIscheck()){
							selectedNames += provinces.get(i).getProvince() + ",";
						}
					}
					
					Intent i = new Intent();
					i.putExtra("name", selectedNames);
					i.putExtra("list", (Serializable)provinces);
					setResult(1, i);
				}else{
					selectedNames = "";
					for (int j = 0; j < seniors.size(); j++) {
						if(seniors.get(j).isIscheck()){
							selectedNames += seniors.get(j).getProvince() + ",";
						}
					}
					
					Intent i = new Intent();
					i.putExtra("name", selectedNames);
					i.putExtra("list", (Serializable)seniors);
					setResult(1, i);
				}
				// The back button at the header finishes without setResult, so the caller gets no
				// names that way.
				finish();
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The bean flag is toggled and the adapter notified, so getView redraws that row's
		// checkbox from the flag.
		if(type.equals("1")){
			if(provinces.get(position).isIscheck()){
				provinces.get(position).setIscheck(false);
			}else{
				provinces.get(position).setIscheck(true);
			}
			provinceAdapter.notifyDataSetChanged();
		}else{
			if(seniors.get(position).isIscheck()){
				seniors.get(position).setIscheck(false);
			}else{
				seniors.get(position).setIscheck(true);
			}
			seniorAdapter.notifyDataSetChanged();
		}
		
		
	}
	
	/**
	 * Holds the list reference it is given and reads each bean's flag in every getView call, so
	 * toggles made by the activity appear after notifyDataSetChanged.
	 */
	private class ProvinceAdapter extends BaseAdapter{

		private List<MouldEditBean> provinces;
		
		public ProvinceAdapter(List<MouldEditBean> provinces){
			this.provinces = provinces;
		}
		
		@Override
		public int getCount() {
			return provinces.size();
		}

		@Override
		public Object getItem(int position) {
			return provinces.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProvinceViewHolder holder;
			MouldEditBean myProvince;
			View view;
			// A row is inflated only when there is no recycled view; its child views are cached in
			// a holder through setTag and reused afterwards.
			if(convertView==null){
				holder = new ProvinceViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.city_item_layout, null);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_city);
				holder.nameText = (TextView) view.findViewById(R.id.tv_city);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (ProvinceViewHolder) view.getTag();
			}
			
			myProvince = provinces.get(position);
			holder.nameText.setText(myProvince.getProvince());
			// The checkbox is set both ways because a recycled row still shows the state of the
			// entry it displayed before.
			if(myProvince.isIscheck()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);			
			}
			return view;
		}
		
		class ProvinceViewHolder{
			private CheckBox checkBox;
			private TextView nameText;
		}
		
		
		
	}
	
	/**
	 * Same row logic as ProvinceAdapter, applied to SeniorBean entries.
	 */
	private class SeniorAdapter extends BaseAdapter{

		private List<SeniorBean> seniors;
		
		
		
		public SeniorAdapter(List<SeniorBean> seniors) {
			super();
			this.seniors = seniors;
		}

		@Override
		public int getCount() {
			return seniors.size();
		}

		@Override
		public Object getItem(int position) {
			return seniors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SeniorViewHolder holder;
			View view;
			SeniorBean seniorBean;
			if(convertView==null){
				holder = new SeniorViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.city_item_layout, null);
				holder.checkBox = (CheckBox) view.findViewById(R.id.cb_city);
				holder.nameText = (TextView) view.findViewById(R.id.tv_city);
				view.setTag(holder);
			}else{
				view = convertView;
				holder = (SeniorViewHolder) view.getTag();
			}
			
			seniorBean = seniors.get(position);
			holder.nameText.setText(seniorBean.getProvince());
			if(seniorBean.isIscheck()){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);			
			}
			return view;
		}
		
		class SeniorViewHolder{
			private CheckBox checkBox;
			private TextView nameText;
		}
		
		
		
	}
	
	

}
