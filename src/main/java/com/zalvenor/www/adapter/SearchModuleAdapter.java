/*
 * Lists fuzzy-search results as LeveleBean rows, showing each bean's grid, order id and mobile
 * number in the search_modoule_item layout. getView inflates a row only when no recycled view is
 * given and otherwise reuses the SearchViewHolder from its tag. It then overwrites all three
 * texts, so no stale text survives recycling.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.LeveleBean;

import java.util.List;

/**
 * 搜索的modoleadapter
 *
 */
public class SearchModuleAdapter extends BaseAdapter{
	
	//声明上下文
	private Context context;
	//声明模糊搜索list
    private List<LeveleBean> leveles;
    
    /**
     * leveles is read without a null check in getCount and getView, so it must be non-null.
     */
    public SearchModuleAdapter(Context context, List<LeveleBean> leveles) {
		super();
		this.context = context;
		this.leveles = leveles;
	}

	@Override
	public int getCount() {
		return leveles.size();
	}

	@Override
	public Object getItem(int position) {
		return leveles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//声明ViewHolder
		SearchViewHolder viewHolder;
        
        if (convertView == null) {
        	
    		viewHolder = new SearchViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.search_modoule_item, null);
			
    		//获取组件
    		viewHolder.gridView = (TextView) convertView.findViewById(R.id.grid);
    		viewHolder.orderIdView = (TextView) convertView.findViewById(R.id.orderid);
    		viewHolder.mobileView = (TextView) convertView.findViewById(R.id.mobile);
    		
			//将ViewHolder对象设置为convertView的一个标签
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (SearchViewHolder)convertView.getTag();
		}
		
		//获取模糊搜索所对应的bean
		LeveleBean bean = leveles.get(position);
		//设置区域号
		viewHolder.gridView.setText(bean.getGrid());
		//设置单号
		viewHolder.orderIdView.setText(bean.getOrderid());
		//设置手机号
		viewHolder.mobileView.setText(bean.getMobile());
		
		return convertView;
		
	}
	
	/**
	 * 模糊搜索的自定义ViewHolder
	 *
	 */
	class SearchViewHolder{
		/**
		 * Child views of one row, looked up once when the row is inflated.
		 */
		private TextView gridView;
		private TextView orderIdView;
		private TextView mobileView;
	}

}
