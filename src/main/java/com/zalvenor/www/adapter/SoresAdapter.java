/*
 * Lists rows held as string maps (mobile, orderid, optional grid, timestamp, id), with a checkbox
 * column that appears only in selection mode. Selection lives in maps keyed by the row maps
 * themselves. checkedStates drives what getView shows, and selectedIds maps each checked row to
 * its id value. Callers switch the mode and call selectAll or deselectAll, then must redraw the
 * list so that getView re-reads checkedStates.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SoresAdapter extends BaseAdapter {

    /**
     * Holds the last holder getView created or fetched. selectAll and deselectAll touch its
     * checkbox, so getView must have run at least once before either is called.
     */
    SoresHolder holder = null;

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<HashMap<String,String>> items; 
    
    private int selectionMode = 0;  // 0 normal    1 editmode

    private int selectAllState = 0;  // 0 selectAll      1 deselect_all 

    /**
     * Keys are the row HashMaps, compared by content: two rows with identical entries share one
     * key, and changing a row's entries after it is stored breaks lookups.
     */
    private Map<Map<String,String>,String> selectedIds = new HashMap<Map<String,String>,String>();
    
    private Map<Map<String,String>,Boolean> checkedStates = new HashMap<Map<String,String>,Boolean>();
    
    private Map<Integer , Boolean> positionChecked = new HashMap<Integer, Boolean>();
    
    public void setAllChecked(boolean f){
    	for(int i=0;i<items.size();i++){
    		positionChecked.put(i, f);
    	}
    }
    
    public SoresAdapter(Context context, ArrayList<HashMap<String,String>> items) { 
        this.context = context; 
        this.inflater = LayoutInflater.from(context); 
        this.items = items;
        
        //初始化
        setAllChecked(false);
        // Every row gets an explicit false because getView unboxes checkedStates.get(row), and a
        // row without an entry would throw NullPointerException there.
        for (int i = 0; i < items.size(); i++) {
			checkedStates.put(items.get(i), false);
		}
    } 

    public int getCount() { 
        return items.size(); 
    } 

    public Object getItem(int arg0) { 
        // getItem and getItemId carry no data; getView reads rows straight from items.
        return null; 
    } 

    public long getItemId(int arg0) { 
        return 0; 
    } 

    public int getSelectionMode() {
        return selectionMode;
    }

    // 设置选择模式
    // 0 normal      1 selected
    public void setSelectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * true maps to mode 1, which shows the checkboxes, and false maps to 0.
     */
    public void setEditing(boolean editing) { setSelectionMode(editing ? 1 : 0); }

    public int getSelectAllState() {
        return selectAllState;
    }

    // 设置全选按钮的状态
    // 0 selectAll       1 deselect_all
    public void setSelectAllState(int selectAllState) {
        this.selectAllState = selectAllState;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        
    	Log.e("method", "getView");

        if(convertView==null){
            holder = new SoresHolder();

            convertView = inflater.inflate(R.layout.list_item_sores, null);
            holder.mobileView  = (TextView) convertView.findViewById(R.id.item_sores_mobile); 
            holder.orderIdView = (TextView) convertView.findViewById(R.id.item_sores_orderid);
            holder.timeView    = (TextView) convertView.findViewById(R.id.item_sores_timestamp);

            // 选择框
            holder.checkBox     = (CheckBox) convertView.findViewById(R.id.cbxCheckBox);
            // This is only an initial value; it is set again below after the listener is removed.
            holder.checkBox.setChecked(checkedStates.get(items.get(position)));
            holder.checkLayout  = (LinearLayout) convertView.findViewById(R.id.cblayout);

            convertView.setTag(holder);
        }else{
            holder = (SoresHolder)convertView.getTag();
        }
        
        // 复用的视图仍挂着上一行的监听，先移除再设置选中状态
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedStates.get(items.get(position)));
        
        // A non-empty grid is prefixed to the order id, so grid "A" and orderid "123" show as
        // A123.
        if(!TextUtils.isEmpty(items.get(position).get("grid"))){
            holder.orderIdView.setText(items.get(position).get("grid")
                    + items.get(position).get("orderid"));
        }else{
            holder.orderIdView.setText(items.get(position).get("orderid"));
        }
        holder.mobileView.setText(items.get(position).get("mobile")); 
        holder.timeView.setText(items.get(position).get("timestamp"));

        // 在 normal 模式下 隐藏选择按钮
        if(selectionMode == 1){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkLayout.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.checkLayout.setVisibility(View.GONE);
        }

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	positionChecked.put(position, isChecked);
                // Checking adds the row to selectedIds with its id, and unchecking removes it;
                // checkedStates records both cases, which keeps the two maps consistent.
                if(isChecked){
                    selectedIds.put(items.get(position), items.get(position).get("id"));
                }else{
                    selectedIds.remove(items.get(position));
                }
                checkedStates.put(items.get(position), isChecked);
                setSelectedIds(selectedIds);
            }
        });
        
        return convertView; 
    } 
    
    public void setCheckedStates(Map<Map<String, String>, Boolean> checkedStates) {
        // A replacement map needs an entry for every row shown, for the same unboxing reason as in
        // the constructor.
        this.checkedStates = checkedStates;
    }
    
    public Map<Map<String, String>, Boolean> getCheckedStates() {
        return checkedStates;
    }

    // 设置选择好的 id ，提交的时候使用
    public void setSelectedIds(Map<Map<String,String>,String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public Map<Map<String,String>,String> getSelectedIds() {
        return selectedIds;
    }

    // 全选
    public void selectAll() {

        // selectAll does not change selectAllState itself; the caller sets it, and state 1 makes
        // this call clear every selection instead.
        if(selectAllState == 0){
            // 此时用户进行的是选中
            for (int i = 0; i < items.size(); i++) {
                selectedIds.put(items.get(i), items.get(i).get("id"));
                checkedStates.put(items.get(i), true);
                // Only the maps and one checkbox's visibility change here; the list shows the new
                // states after it redraws and getView reads checkedStates.
                holder.checkBox.setVisibility(View.VISIBLE);
                setSelectedIds(selectedIds);
            }
        }else{
            // 此时用户进行的是取消全选
            for(int i = 0; i < items.size(); i++){
                selectedIds.remove(items.get(i));
                checkedStates.put(items.get(i), false);
                holder.checkBox.setVisibility(View.VISIBLE);
                setSelectedIds(selectedIds);
            }
        }
    }

    // 取消全选
    public void deselectAll(){
        // Behaves like selectAll with state 1, whatever selectAllState holds.
        for(int i = 0; i < items.size(); i++){
            selectedIds.remove(items.get(i));
            checkedStates.put(items.get(i), false);
            holder.checkBox.setVisibility(View.VISIBLE);
            setSelectedIds(selectedIds);
        }
    }

    public final class SoresHolder {

        public TextView mobileView;
        public TextView orderIdView;  
        public TextView timeView;
        public TextView extraView;
        public CheckBox checkBox;
        public LinearLayout checkLayout;
    }
}
