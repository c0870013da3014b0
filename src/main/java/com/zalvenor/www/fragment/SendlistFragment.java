/*
 * Shows a paged list of the logged-in user's sent SMS records, with pull-to-refresh and pull-up
 * loading in pages of five, and lets a record's scheduled send be cancelled. Each request goes
 * through ExpressApi with credentials read from the "user_set" preferences, and its callback turns
 * the server's return_code into a Message for the shared handler. The handler owns every change to
 * sendLists, the adapter and the list's refresh state, so the callbacks never touch views
 * directly. A cancel runs through a confirmation popup (message 3), then cancelSend, then a
 * success message (4) that reloads page one.
 */
package com.zalvenor.www.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.SendListAdapter2;
import com.zalvenor.www.bean.SendList;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * 发送短信查询
 */
public class SendlistFragment extends Fragment implements AdapterView.OnItemClickListener,PullListView.ListViewListener {
	/**
	 * TAG is handed to the adapter together with the handler.
	 */
	final String TAG = "SendlistFragment";
	private PullListView listView = null;
	private SendListAdapter2 adapter;
	/**
	 * Backing list shared with the adapter. It is created in onViewCreated, so onResume and the
	 * load callbacks rely on the view having been created first. Load-more appends to it and a
	 * page-one result clears it.
	 */
	private List<SendList> sendLists = null;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sendlist, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listView = (PullListView) view.findViewById(R.id.listview);
		//初始化短信列表集合
		sendLists = new ArrayList<SendList>();
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setListViewListener(this);
		listView.setOnItemClickListener(this);
		adapter = new SendListAdapter2(sendLists,TAG,handler);
		listView.setAdapter(adapter);
	}

	//初始化数据请求
	@Override
	public void onResume() {
		super.onResume();
		//如果第一次加载数据为空，再从网络加载。
		if(sendLists.isEmpty()){
			// The first page is requested only when nothing has loaded yet, so returning to the
			// fragment keeps the pages already loaded.
			loadSendList(1, 5);
		}else if (adapter==null){
			adapter = new SendListAdapter2(sendLists,TAG,handler);
			listView.setAdapter(adapter);
		}

	}
	//下拉刷新
	@Override
	public void onRefresh() {
		loadSendList(1, 5); //返回首页更新列表
	}
	//上拉加载 根据list到集合长度返回
	@Override
	public void onLoadMore() {
		//得到current_size
		int size = sendLists.size();
		// A size that is not a multiple of five means the last page came back short, so there is
		// nothing more to fetch. For example, 7 loaded items stops loading here.
		if(!(size%5==0)){
			listView.stopLoadMore(true);
			return ;
		}
		//得到newpagenum
		int newPageNum = (size/5)+1; //跟据当前size得到最新的pagenum
		// Pages are counted from 1: with 10 items loaded, 10/5+1 requests page 3.
		loadSendList(newPageNum, 5);
	}

	/**
	 * 发送网络请求到服务器
	 * @param pagenum
	 *            第几页
	 * @param pagesize
	 *            几条记录
	 */
	private void loadSendList(final int pagenum, final int pagesize) {
		//得到当前注册时的用户
		SharedPreferences sp = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
		// A missing username or token reads as an empty string and is still sent.
		String apiName = sp.getString("username", "");
		String apiKey = sp.getString("token", "");
		//加密token,username
		apiName = StringUtils.encode(apiName);
		apiKey = StringUtils.encode(apiKey);
		// The callback only parses the body and forwards results to handler. An arg0 of -1 means a
		// body arrived; any other value is passed on as the message code.
		ExpressApi.getInstance().getSendList(apiName, apiKey, pagenum, new OkHttpDns.Callback() {

			@Override
			public void execute(int arg0, String arg1, List<Cookie> arg2) {
				if (arg0 == -1) {
					System.out.println(arg1);
					// 解析数据
					com.alibaba.fastjson.JSONObject fromObject = com.alibaba.fastjson.JSON
							.parseObject(arg1);
					// return_code arrives as a string and is parsed to int. A negative code means
					// the server refused, 0 means success and 2 means the token expired; other
					// non-negative codes send nothing.
					int return_code = Integer.parseInt(fromObject.getString("return_code"));
					final String res = fromObject.getString("return_info"); //得到目需要的字符

					if (return_code < 0) { // 请求失败
						// A negative code shows return_info as a toast, posted so it runs on the
						// handler's thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(getActivity(), res);
							}
						});
					} else {
						Message msg = new Message();
						if (return_code == 0) {
							msg.what = 0;
							Bundle data = new Bundle();
							data.putString("res", res);
							// pagenum travels with the result so the handler can tell a refresh
							// (page 1) from a load-more.
							data.putInt("pagenum", pagenum); //刷新激活的标志值
							msg.setData(data);
							handler.sendMessage(msg);
						} else if (return_code == 2) { // token过期，需要重新登录
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else { // 返回错误结果
					// A transport failure reuses arg0 as the message code, e.g. -2 or -3, and the
					// handler answers it by stopping both the refresh and load-more indicators.
					handler.sendEmptyMessage(arg0);
				}

			}
		}, getContext());
	}

	/**
	 * 取消定时短信，解析返回数据，然后刷新界面
	 * @param send_id
	 *            短信id
	 */
	private void cancelSend(final String send_id) {
		//得到当前注册时的用户
		SharedPreferences sp = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
		String apiName = sp.getString("username", "");
		String apiKey = sp.getString("token", "");
		//加密token,username
		apiName = StringUtils.encode(apiName);
		apiKey = StringUtils.encode(apiKey);
		// Handles the response the same way as loadSendList, except that success is reported as
		// message 4 and carries no page number.
		ExpressApi.getInstance().cancelSmsClock(apiName,apiKey,send_id,new OkHttpDns.Callback() {

			@Override
			public void execute(int arg0, String arg1, List<Cookie> arg2) {
				if (arg0 == -1) {
					System.out.println(arg1);
					// 解析数据
					com.alibaba.fastjson.JSONObject fromObject = com.alibaba.fastjson.JSON
							.parseObject(arg1);
					int return_code = Integer.parseInt(fromObject.getString("return_code"));
					final String res = fromObject.getString("return_info"); //得到目需要的字符

					if (return_code < 0) { // 请求失败
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(res);
								ToastUtils.showToast(getActivity(), res);
							}
						});
					} else {
						Message msg = new Message();
						if (return_code == 0) {
							msg.what = 4;
							Bundle data = new Bundle();
							data.putString("res", res);
							msg.setData(data);
							handler.sendMessage(msg);
						} else if (return_code == 2) { // token过期，需要重新登录
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else { // 返回错误结果
					handler.sendEmptyMessage(arg0);
				}
			}
		},getContext());
	}

	/**
	 * Created with the no-argument constructor, so it handles messages on the thread that created
	 * the fragment. Both request callbacks and the adapter, which is given this handler, send
	 * their UI work through it.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {

				case -2: // 网络异常，请求失败
					//数据异常，相当于没有数据
					listView.stopRefresh();
					listView.stopLoadMore(true);
					break;
				case -3: // 网络超时，请求失败
					listView.stopRefresh();
					listView.stopLoadMore(true);
					break;
				case 0:
					String res = msg.getData().getString("res");
					int pageNum = msg.getData().getInt("pagenum");
					System.out.println(res);
					System.out.println(pageNum);
					// An empty first page clears the whole list and stops the refresh indicator.
					// An empty later page keeps the list and ends load-more.
					if(res.equals("")){
						if(pageNum==1){
							//清空所有list数据，刷新，之后取消加载
							sendLists.clear();
							adapter.notifyDataSetChanged();
							listView.stopRefresh();
						}else {
							listView.stopLoadMore(true);
						}
					}else {
						List<SendList> sl = new ArrayList<>();
						SendList send;
						JSONArray ja = JSON.parseArray(res);
						// Each array element becomes one SendList. An element whose parse throws
						// is added as null, so the page keeps its length.
						for(int i = 0 ;i < ja.size();i++){
							try {
								send = parseSendList(ja.getJSONObject(i));
							} catch (JSONException e) {
								send = null;
								e.printStackTrace();
							}
							sl.add(send);
						}
						System.out.println(sl); //打印解析
						// A page-one result replaces the whole list and installs a fresh adapter;
						// a later page is appended to the existing list.
						if(pageNum==1){
							//如果是第一页，重新设置列表
							sendLists.clear();
							sendLists.addAll(sl);
							adapter = new SendListAdapter2(sendLists,TAG,handler);
							listView.setAdapter(adapter);
							listView.stopRefresh();
						}else {
							//如果是上拉加载
							sendLists.addAll(sl);
							adapter.notifyDataSetChanged();
							// A full page of five passes false so load-more stays available. A
							// shorter page passes true, matching the check in onLoadMore.
							listView.stopLoadMore(sl.size()==5?false:true);
						}
					}
					break;
				case -1:
					// 请求失败的话默认为加载最后一页
					listView.stopRefresh();
					listView.stopLoadMore(true);
					break;
				case 2: //token值过期
					// The fragment may already be detached when this message arrives;
					// getActivity() is then null and the login redirect is skipped.
					if (getActivity() == null) {
						break;
					}
					ToastUtils.showToast(getActivity(), "请重新登录!");
					//直接跳转到登录到页面
					ToastUtils.openActivity(getActivity(),LoginActivity.class);
					getActivity().finish();
					break;
				case 3: //删除的对话框
					// Message 3 carries the record's send_id in its data. The id reaches the
					// server only after the user confirms in the popup.
					final String sendId =  msg.getData().getString("send_id");
					final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.del_conf_window, null);
					PopupUtils.showPopup(getActivity(), dialogView);
					((TextView) dialogView.findViewById(R.id.tv_tip_msg)).setText("删除后不可恢复，是否继续？");
					dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PopupUtils.dismissPopup(dialogView);
								}
							}
					);
					dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PopupUtils.dismissPopup(dialogView);

									//远程删除数据
									cancelSend(sendId);

								}
							}
					);
					break;
				case 4: //取消成功
					ToastUtils.showToast(getActivity(), "取消成功!");
					//刷新数据即可，相当于点击第一页呈现出来数据
					onRefresh();
					break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

	}


	/**
	 * 根据查询返回当前解析出相应属性
	 */
	private SendList parseSendList(com.alibaba.fastjson.JSONObject sendList) throws JSONException {
		// Copies each field as a string; fastjson's getString leaves a field null when its key is
		// missing.
		SendList send = new SendList();
		//开始解析
		send.setSend_type(sendList.getString("send_type"));
		send.setSend_num(sendList.getString("send_num"));
		send.setFee_num(sendList.getString("fee_num"));
		send.setAdd_time(sendList.getString("add_time"));
		send.setContents(sendList.getString("contents"));
		send.setIs_clock(sendList.getString("is_clock"));
		send.setClock_time(sendList.getString("clock_time"));
		send.setStatus(sendList.getString("status"));
		send.setId(sendList.getString("id"));
		return send;
	}
}
