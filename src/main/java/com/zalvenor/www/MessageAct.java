/*
 * Shows the signed-in user's messages in a pull-to-refresh ListView and opens a screen chosen by
 * each message's command when it is tapped. loadMessages, markAsRead and deleteMessage call
 * ExpressApi with the stored username and token. Their callbacks turn each reply into a Message
 * for the one shared Handler, which refills the list, shows toasts or sends the user to login. The
 * list is reloaded on every onResume and after a long-press delete, so the read and deleted states
 * shown always come from the server.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MessageBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class MessageAct extends BaseAct implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Context context;
	private SwipeRefreshLayout refreshLayout;
	private ListView listView;
	private MessageAdapter adapter;
	/**
	 * This same list object is handed to MessageAdapter in initViews, so clearing and filling it
	 * in the handler changes what the adapter shows; swapping in a new list would leave the
	 * adapter on the old one.
	 */
	private List<MessageBean> messages = new ArrayList<MessageBean>();
	private LinearLayout emptyView;
	private MessageBean message;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * what is either the transport code (-3 or -2) or the server code (0 for a loaded list, 2 for
	 * login required), or 3 after a long-press delete succeeds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Stops the refresh spinner for every outcome, including errors and case 3, which
			// starts a new load right away.
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
			case -3:
				ToastUtils.show(context, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.show(context, R.string.net_failed);
				break;
			case 2:
				ToastUtils.show(context, "请重新登录!");
				ToastUtils.startActivity(context,LoginActivity.class);
				finish();
				break;
			case 3://删除消息成功后刷新
				onRefresh();
				break;
			case 0:
				// res carries the info field of a code 0 list reply, which is parsed here as a
				// JSON array of message objects.
				String res=msg.getData().getString("res");
				JSONArray messages_array = JSON.parseArray(res);
				// Cleared before refilling, so a reload replaces entries rather than appending
				// them; an empty array leaves the list empty and shows only the empty view.
				messages.clear();
				if(messages_array.size()>0) {
					emptyView.setVisibility(View.GONE);
					for(int i=0;i<messages_array.size();i++) {
						try {
							message=parseMessage(messages_array.getJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						messages.add(message);
					}
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				// Needed because the adapter reads the shared list directly and redraws only when
				// told.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Copies fourteen fields from one reply object into a MessageBean, all as strings; later code
	 * compares command, type, isread and isdel against string values such as "web" or "0".
	 */
	private MessageBean parseMessage(JSONObject jsonObject) throws JSONException {
		MessageBean entity=new MessageBean();
		entity.setCommand(jsonObject.getString("command"));
		entity.setDate(jsonObject.getString("date"));
		entity.setIcon(jsonObject.getString("icon"));
		entity.setTitle(jsonObject.getString("title"));
		entity.setUrl(jsonObject.getString("url"));
		entity.setKey(jsonObject.getString("key"));
		entity.setMsg(jsonObject.getString("msg"));
		entity.setParame(jsonObject.getString("parame"));
		entity.setOpen_id(jsonObject.getString("open_id"));
		entity.setIsdel(jsonObject.getString("isdel"));
		entity.setIsread(jsonObject.getString("isread"));
		entity.setType(jsonObject.getString("type"));
		entity.setShareurl(jsonObject.getString("shareurl"));
		entity.setOrder_id(jsonObject.getString("order_id"));

		return entity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_fragment);
		context=this;
		// Initialised before any refresh, since loadMessages and the click handlers read username
		// and token through PreferenceUtils.
		PreferenceUtils.init(this);
		initViews();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reloading on each resume also picks up read and delete changes made by markAsRead or
		// deleteMessage while another screen was open, since those calls do not refresh the list
		// themselves.
		onRefresh();
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText("消息中心");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshLayout.setOnRefreshListener(this);
		emptyView=(LinearLayout) findViewById(R.id.ll_empty);
		adapter = new MessageAdapter(messages);
		listView.setAdapter(adapter);
	}

	private class MessageAdapter extends BaseAdapter {
		private List<MessageBean> messages;

		public MessageAdapter(List<MessageBean> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the id; the click handlers look entries up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are inflated and looked up only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.msg_fragment_item, null);
				holder = new ViewHolder();
				holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_msg_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
				holder.unreadMark = (ImageView) convertView.findViewById(R.id.iv_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageBean message = messages.get(position);
			holder.titleView.setText(message.getTitle());
			holder.contentView.setText(message.getMsg());
			holder.timeView.setText(StringUtils.formatDate(message.getDate()));
			ImageLoaderUtil.displayImage(imageLoader, message.getIcon(), holder.icon);

			// The unread mark shows only when isread is exactly "0"; any other value hides it.
			if (message.getIsread().equals("0")){
				holder.unreadMark.setVisibility(View.VISIBLE);
			}else{
				holder.unreadMark.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder {
			CircleImageView icon;
			TextView titleView;
			TextView contentView;
			TextView timeView;
			ImageView unreadMark;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent;
		if (messages.get(position).getCommand().equals("web")) {
			String url=messages.get(position).getUrl();
			String username=PreferenceUtils.getString("username", "");
			String token=PreferenceUtils.getString("token", "");
			// Appends the query without doubling separators: page?x=1 gets &parame=..., a URL
			// ending in ? or & gets parame=... directly, and one with no ? gets ?parame=...; only
			// parame goes through StringUtils.encode.
			if (url.contains("?")){
				url += (url.endsWith("?") || url.endsWith("&") ? "" : "&") + "parame="+ StringUtils.encode(messages.get(position).getParame())
						+"&user_name="+username+"&token="+token+"&system=android"
						+"&version="+ PhoneUtils.getVersionName(context);
			}else{
				url += "?parame="+ StringUtils.encode(messages.get(position).getParame())
						+"&user_name="+username+"&token="+token+"&system=android"
						+"&version="+ PhoneUtils.getVersionName(context);
			}
			intent=new Intent(context, BasewebActivity.class);
			Bundle bundle=new Bundle();
			String type;
			// Type "1" is passed on as "10" and every other value passes through unchanged; only
			// type "2" also gets shareurl.
			if (messages.get(position).getType().equals("1")){
				type="10";
			}else{
				type=messages.get(position).getType();
			}
			bundle.putString("url", url);
			bundle.putString("title", messages.get(position).getTitle());
			bundle.putString("pic", messages.get(position).getIcon());
			if (type.equals("2")){
				bundle.putString("shareurl", messages.get(position).getShareurl());
			}
			bundle.putString("intro", messages.get(position).getMsg());
			bundle.putString("type", type);
			intent.putExtras(bundle);
		} else if(messages.get(position).getCommand().equals("authorize")){
			intent = new Intent(context, MerchantDetailActivity.class);
			intent.putExtra("tag", "msg");
			intent.putExtra("open_id", messages.get(position).getOpen_id());
			intent.putExtra("key", messages.get(position).getKey());

		} else if (messages.get(position).getCommand().equals("order")) {
			intent = new Intent(context, OrderDetailsActivity.class);
			intent.putExtra("iscreat", 0);
			intent.putExtra("id", messages.get(position).getOrder_id());

		} else {
			intent = new Intent(context, MsgtextActivity.class);
			intent.putExtra("title", messages.get(position).getTitle());
			intent.putExtra("add_time",messages.get(position).getDate());
			intent.putExtra("content", messages.get(position).getMsg());
		}
		// The server update runs after the new screen starts. isdel "2" deletes with type 1, which
		// triggers no reload; otherwise an unread message is marked read. onResume reloads when
		// the user comes back.
		context.startActivity(intent);
		if (messages.get(position).getIsdel().equals("2")){
			deleteMessage(messages.get(position).getKey(),1);
		}else if (messages.get(position).getIsread().equals("0")){
			markAsRead(messages.get(position).getKey());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
		// Delete is offered only when isdel is not "0"; returning true consumes the long press so
		// no item click follows.
		if (!messages.get(position).getIsdel().equals("0")) {
			new ActionSheetDialog(context).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// Type 0 makes a successful delete send what 3, which reloads
									// the list.
									deleteMessage(messages.get(position).getKey(), 0);
								}
							}).show();
		}
		return true;
	}

	@Override
	public void onRefresh() {
		loadMessages();
	}

	/**
	 * A successful reply sends nothing to the handler; only negative codes (toasted with info) and
	 * code 2 (login required) reach the user.
	 */
	private void markAsRead(String key) {
		String username=PreferenceUtils.getString("username", "");
		String token=PreferenceUtils.getString("token", "");
		username= StringUtils.encode(username);
		ExpressApi.getInstance().markMessageRead(username, token, key, new OkHttpDns.Callback(){

			@Override
			public void execute(int httpCode, String result, List<Cookie> headers) {
				// -1 is the success path, where result holds the JSON reply; any other httpCode is
				// forwarded as what so the handler can toast -3 or -2, and other values fall to
				// its default.
				if (httpCode == -1) {
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (code < 0) {
						// Posted through the handler so the toast runs on the thread that created
						// the activity's handler rather than on the callback's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					} else {
						Message message = new Message();
						switch (code) {
							case 2:
								message.what = 2;
								handler.sendMessage(message);
								break;
						}
					}
				} else {
					handler.sendEmptyMessage(httpCode);
				}
			}}, this);
	}

	/**
	 * type tells the callers apart: 0 from the long-press menu asks for a reload after success,
	 * and 1 from onItemClick does not.
	 */
	private void deleteMessage(String key,final int type) {
		String username=PreferenceUtils.getString("username", "");
		String token=PreferenceUtils.getString("token", "");
		username= StringUtils.encode(username);
		ExpressApi.getInstance().deleteMessage(username, token, key, new OkHttpDns.Callback(){

			@Override
			public void execute(int httpCode, String result, List<Cookie> headers) {
				if (httpCode == -1) {
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					} else {
						Message message = new Message();
						switch (code) {
							case 0:
								if (type==0){
									message.what = 3;
									Bundle bundle=new Bundle();
									bundle.putString("res", info);
									message.setData(bundle);
									handler.sendMessage(message);
								}
								break;
							case 2:
								message.what = 2;
								handler.sendMessage(message);
								break;
						}
					}
				} else {
					handler.sendEmptyMessage(httpCode);
				}
			}}, this);
	}

	private void loadMessages() {
		String username=PreferenceUtils.getString("username", "");
		String token=PreferenceUtils.getString("token", "");
		username= StringUtils.encode(username);
		// A code 0 reply forwards info unparsed under "res" for the handler to read as an array;
		// code 2 sends the user to login.
		ExpressApi.getInstance().getMessageList(username, token, new OkHttpDns.Callback(){
			@Override
			public void execute(int httpCode, String result, List<Cookie> headers) {
				if (httpCode == -1) {
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					} else {
						Message message = new Message();
						switch (code) {
							case 0:
								message.what = 0;
								Bundle bundle=new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
								break;
							case 2:
								message.what = 2;
								handler.sendMessage(message);
								break;
						}
					}
				} else {
					handler.sendEmptyMessage(httpCode);
				}
			}}, this);
	}
}
