/*
 * Shows the logged-in user's big-customer list and keeps it current. Each onResume and each
 * swipe-to-refresh calls loadCustomers. Its network callback turns the server's JSON reply into a
 * handler message. The handler runs on the main thread, parses the info array into the shared
 * customers list through parseCustomer and parseSpcode, and then notifies CustomerListAdapter.
 * Each row shows name, mobile and avatar, plus a horizontal RecyclerView of shipper-code images
 * fed by SpcodeAdapter. Tapping a row opens CustomerDetailAct with that customer's fields, the
 * header button finishes, and tv_customer opens CustomerAuthAct.
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.CustomerBean;
import com.zalvenor.www.bean.CustomerBean.SpcodeBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 大客户设置界面
 */
public class BigCustomerAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private Context context;
	/**
	 * Shown in place of the refresh layout when a load returns zero customers.
	 */
	private LinearLayout emptyView = null;
	private ListView listView = null;// 用于展示大客户列表
	private CustomerListAdapter adapter;

	// 解析后的大客户数据
	private List<CustomerBean> customers = new ArrayList<>();
	/**
	 * One shared loader serves both adapters, and its memory cache is cleared in onDestroy.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();// imageload加载图片类
	private SwipeRefreshLayout refreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_customer_activity);
		// context is assigned before initViews because the adapters, the network callback and the
		// handler all read it.
		context = this;
		initViews();
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("大客户运费设置");
		findViewById(R.id.tv_customer).setOnClickListener(this);
		emptyView = (LinearLayout) findViewById(R.id.ll_empty);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
		refreshLayout.setEnabled(true);
		refreshLayout.setOnRefreshListener(this);
		// The adapter is bound to the same customers list that the handler later clears and
		// refills, so notifyDataSetChanged is enough to show new data.
		adapter = new CustomerListAdapter(customers);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate fetches the list again each time the user comes
		// back, for example from CustomerDetailAct or CustomerAuthAct.
		loadCustomers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
	}

	/**
	 * Reads credentials from preferences and encodes only the username. A callback code of -1 with
	 * server code 0 becomes message 0 carrying info, and server code 2 becomes message 2. Any
	 * other callback code is forwarded unchanged and lands in the handler's default branch.
	 */
	private void loadCustomers() {
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String encodedUsername = StringUtils.encode(username);
		ExpressApi.getInstance().listBigCustomers(encodedUsername, token, new OkHttpDns.Callback() {

			@Override
			public void execute(int code, final String response, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(response);
					JSONObject object = JSON.parseObject(response);
					final int rel = Integer.parseInt(object.getString("code"));
					final String info = object.getString("info");
					if (rel >= 0) {
						Message msg = new Message();
						if (rel == 0) {// 请求数据成功
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						} else if (rel == 2) {// 请求数据失败，重新登录
							msg.what = 2;
							handler.sendMessage(msg);
						}
						// Other non-negative server codes send no message, so the refresh spinner
						// is left as it is.
						return;

					} else {
						// A negative server code only toasts the server's info text on the main
						// thread, and the spinner is not stopped here.
						handler.post(new Runnable() {

							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.showToast(context, info);
							}
						});
						return;

					}
				}
				handler.sendEmptyMessage(code);

			}
		}, context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.tv_customer:
			ToastUtils.startActivity(context, CustomerAuthAct.class);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// position indexes customers directly, which holds because the adapter counts that same
		// list. The five values travel as string extras.
		Intent intent = new Intent(context, CustomerDetailAct.class);
		intent.putExtra("id", customers.get(position).getId());
		intent.putExtra("avatar", customers.get(position).getAvatar());
		intent.putExtra("name", customers.get(position).getName());
		intent.putExtra("mobile", customers.get(position).getMobile());
		intent.putExtra("addtime", customers.get(position).getAdd_time());
		startActivity(intent);

	}

	@Override
	public void onRefresh() {
		loadCustomers();
	}

	/**
	 * The constructor ignores its argument, and every method reads the activity's customers field,
	 * so count, items and rows follow that field.
	 */
	private class CustomerListAdapter extends BaseAdapter {

		public CustomerListAdapter(List<CustomerBean> customers) {
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		@Override
		public Object getItem(int position) {
			return customers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply row positions.
			return position;
		}

		class ItemViewHolder {
			private CircleImageView avatarView;
			private TextView nameView;
			private TextView phoneView;
			private RecyclerView recyclerView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			// The four child views are inflated and cached in a tag only for a fresh row. Recycled
			// rows reuse the holder, so every view below is reset on each bind.
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.customer_item, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_head);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recy_view);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			CustomerBean customer = customers.get(position);
			holder.nameView.setText(customer.getName());
			holder.phoneView.setText(customer.getMobile());
			ImageLoaderUtil.displayImage(imageLoader, customer.getAvatar(), holder.avatarView);
			// A new horizontal layout manager, and a new SpcodeAdapter when there are codes, are
			// created on every bind of the row.
			LinearLayoutManager layoutManager = new LinearLayoutManager(context);
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.recyclerView.setLayoutManager(layoutManager);
			holder.recyclerView.setHasFixedSize(true);
			// A customer with no shipper codes hides the strip with GONE, which also removes its
			// space. A recycled row that was hidden is made VISIBLE again in the branch above.
			if (customer.getSpcode_tpl().size() > 0) {
				holder.recyclerView.setVisibility(View.VISIBLE);
				SpcodeAdapter adapter = new SpcodeAdapter(customer.getSpcode_tpl());
				holder.recyclerView.setAdapter(adapter);
			} else {
				holder.recyclerView.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Copies five string fields and converts each spcode_tpl element through parseSpcode. The loop
	 * needs spcode_tpl to be present. An empty array gives an empty list, which getView treats as
	 * no strip.
	 */
	private CustomerBean parseCustomer(JSONObject object) {
		CustomerBean customer = new CustomerBean();
		customer.setAdd_time(object.getString("add_time"));
		customer.setAvatar(object.getString("avatar"));
		customer.setId(object.getString("id"));
		customer.setMobile(object.getString("mobile"));
		customer.setName(object.getString("name"));
		JSONArray array = object.getJSONArray("spcode_tpl");
		List<SpcodeBean> spcodes = new ArrayList<>();
		for (int i = 0; i < array.size(); i++) {
			SpcodeBean spcode = parseSpcode(array.getJSONObject(i));
			spcodes.add(spcode);
		}
		customer.setSpcode_tpl(spcodes);
		return customer;
	}

	/**
	 * Reads shipper_code, tpl_id and img, of which only img is displayed, by SpcodeAdapter.
	 */
	private SpcodeBean parseSpcode(JSONObject object) {
		SpcodeBean spcode = new SpcodeBean();
		spcode.setShipper_code(object.getString("shipper_code"));
		spcode.setTpl_id(object.getString("tpl_id"));
		spcode.setImg(object.getString("img"));
		return spcode;
	}

	/**
	 * Holds the single iv_image view of a reycle_item layout.
	 */
	public static class AvatarViewHolder extends RecyclerView.ViewHolder {

		public CircleImageView avatar;

		public AvatarViewHolder(View itemView) {
			super(itemView);
			avatar = (CircleImageView) itemView.findViewById(R.id.iv_image);
		}

	}

	/**
	 * Declared inner so it can use the activity's imageLoader. There is one instance per bound
	 * row, over that customer's code list.
	 */
	public class SpcodeAdapter extends RecyclerView.Adapter<AvatarViewHolder> {

		List<SpcodeBean> spcodes;

		public SpcodeAdapter(List<SpcodeBean> spcodes) {
			this.spcodes = spcodes;
		}

		@Override
		public AvatarViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return createItemHolder(viewGroup, i);
		}

		public AvatarViewHolder createItemHolder(ViewGroup viewGroup, int viewType) {
			// Inflating against the parent with attachToRoot false gives the item the
			// RecyclerView's layout params and leaves attaching to the RecyclerView.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.reycle_item, viewGroup, false);
			return new AvatarViewHolder(view);
		}

		public void onBindViewHolder(AvatarViewHolder viewHolder, final int position) {
			bindItem(viewHolder, position);
		}

		public void bindItem(AvatarViewHolder viewHolder, final int position) {
			ImageLoaderUtil.displayImage(imageLoader, spcodes.get(position).getImg(), viewHolder.avatar);
		}

		@Override
		public int getItemCount() {
			return spcodes.size();
		}

	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there; message
	 * 0 fills the list, 2 (the login has lapsed) sends the user to log in again, and every message
	 * stops the spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The reply is parsed before the list is cleared, so a reply that fails to parse
				// leaves the old rows in place. Rows are added in array order, so positions match
				// the server's order.
				JSONArray customersArray = JSONArray.parseArray(msg.getData().getString("res"));
				customers.clear();
				for (int i = 0; i < customersArray.size(); i++) {
					CustomerBean customer = parseCustomer(customersArray.getJSONObject(i));
					customers.add(customer);
				}
				adapter.notifyDataSetChanged();
				// With zero customers the refresh layout is set GONE and emptyView shown, so swipe
				// refresh is unavailable until the next onResume load.
				if (customers.size() > 0) {
					refreshLayout.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					refreshLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				refreshLayout.setRefreshing(false);
				break;
			case 2:
				refreshLayout.setRefreshing(false);
				ToastUtils.showToast(context, "请重新登录!");
				ToastUtils.openActivity(context, LoginActivity.class);
				finish();
				break;
			default:
				refreshLayout.setRefreshing(false);
				ToastUtils.showToast(context, "网络请求失败");
				break;
			}
		}
	};
}
