/*
 * Shows a filterable list of call records fetched from a server, plus a popup detail board that
 * can play a record's audio. onCreate sets up the views and filters, then loadList sends the
 * encoded credentials, a status code, a day range and the phone and number filters to ExpressApi.
 * The callback turns the reply into a Message for listhandler, which builds the list, shows error
 * toasts or sends the user to login. A message 11 carrying a record id starts loadDetail, whose
 * reply comes back as message 10 and fills the board. Playback state is shared through
 * currentSound, playing and a lazily created progressHandler that polls VoiceManager every 500
 * until stopPlayback clears it.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.VoiceListAdapter;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class VoicelistActivity extends Activity {
	private Button headButton = null;
	private TextView headText = null,notetext=null;
	private Calendar c = null;
	/**
	 * Selected status label; gettagcode turns it into the server code, so it must be one of the
	 * state_grid entries, and the default maps to "2".
	 */
	private String state ="全部状态";
	private static final int NO_RESULT=0;
	private Spinner spinners;
	private ArrayAdapter<String> adapter; 
	/**
	 * Order matters: initViews selects index 2 ("未接通") for tag "1", and onItemSelected reads this
	 * array by spinner position.
	 */
	private static String[] state_grid = { "全部状态", "拨打中","未接通","已接通","短信成功","短信失败"};
	Dialog loadingDialog;
	private ListView listView;
	private ArrayList<HashMap<String, String>> listItem;
	/**
	 * tag comes from the launching intent; timezonestr is the day range sent to the server, one of
	 * "1", "3", "7" or "30" as set by the date popup.
	 */
	private String tag="0", timezonestr = "7";
	private View boardView;
	private TextView usernameText,mobileText,statusText,timestampText;
	private LinearLayout soundLayout;
	private TextView playProgressText,playDurationText;
	private ProgressBar playProgressBar;
	private ImageButton plays;
	private ListItemSound currentSound;
	private Handler progressHandler;
	/**
	 * Used as a message code, not a delay: 24 asks the progress handler to refresh and 25 asks it
	 * to end playback; the polling interval itself is 500.
	 */
	private final int retryDelay = 24;
	/**
	 * Receives every outcome of the two requests, created in a field initializer so it runs on the
	 * main thread and may touch views; each message first dismisses loadingDialog, so a dialog
	 * must already exist.
	 */
	private Handler listhandler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
				case -1:
					setResult(1);
					finish();
					break;
				case NO_RESULT:
					String result = msg.getData().getString("result");
					// An empty return_info means no records; clearing the adapter keeps stale rows
					// from staying visible.
					if (result.equals("")) {
						ToastUtils.showMessage(VoicelistActivity.this, "没有任何数据");
						listView.setAdapter(null); 
					}
					else
					{
						HashMap<String, String> map = null;
						//如果不为空就保存数据进listitem
						System.out.println(result);
						// return_info holds a JSON array of record objects; each becomes a map
						// whose string keys the adapter reads.
						JSONArray array = JSON.parseArray(result);
						listItem = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.size(); i++) {												
							map = new HashMap<String, String>();
							JSONObject obj = JSON.parseObject(array.get(i).toString());
							map.put("id", obj.getString("id"));
							map.put("mobile", obj.getString("mobile"));
							map.put("title",obj.getString("title"));
							String status = obj.getString("status");
							String userid = obj.getString("user_key");
							String rid = obj.getString("callduration");
							// Status codes match gettagcode: 0 failed, 3 and 4 failed with the SMS
							// fallback sent or not, 9 still dialing; anything else is a connected
							// call, e.g. status "1", user_key "2", callduration "15" gives
							// "按键:2,成功通话:15s".
							if(status.equals("0"))
							 map.put("res", "呼叫失败");
							else if(status.equals("3"))
								 map.put("res", "呼叫失败，短信补发成功");
							else if(status.equals("4"))
								 map.put("res", "呼叫失败，短信补发失败");
							else if(status.equals("9"))
								 map.put("res", "拨打中");
							else {
								if((userid).equals(""))
								 map.put("res", "呼叫成功,通话:"+rid+"s");
								 else map.put("res", "按键:"+userid+",成功通话:"+rid+"s");
							}
							map.put("orderid","编号:"+obj.getString("voice_num"));
							String xx = obj.getString("add_time"); 
							// Drops the first five characters; for a value shaped yyyy-MM-dd
							// HH:mm:ss that removes the year and its dash. A value shorter than
							// five characters would throw.
							xx = xx.substring(5,xx.length());
							map.put("stime",xx);
							map.put("callstate",obj.getString("callstate"));
							listItem.add(map);							
						} 
						
						// The adapter is handed listhandler; message 11 with a positive id in arg1
						// is handled below by opening the detail board.
						VoiceListAdapter listItemAdapter = new VoiceListAdapter(VoicelistActivity.this,listItem,listhandler);//创建适配器
						listItemAdapter.notifyDataSetChanged();
					
						listView.setAdapter(listItemAdapter); 
					}
					loadingDialog.dismiss();
					break;
				case -3:
					ToastUtils.showToast(VoicelistActivity.this, R.string.net_timeout);
					break;
				case -2:
					ToastUtils.showToast(VoicelistActivity.this, R.string.net_failed);
					break;
				// Server return_code 2 means the login is no longer valid: open the login screen
				// and close this one.
				case 2:
					ToastUtils.showMessage(VoicelistActivity.this,"请重新登录!");					
			   		ToastUtils.openActivity(VoicelistActivity.this, LoginActivity.class);	
			   		
			   		VoicelistActivity.this.finish();
					break;
				case 10:
					// show more
					String result2 = msg.getData().getString("result");
					if (result2.equals("")) {
						ToastUtils.showMessage(VoicelistActivity.this, "没有任何数据");
					}
					else
					{
						// A fresh board is inflated for each detail reply, and bindBoardViews
						// points the shared view fields at it.
						boardView = LayoutInflater.from(VoicelistActivity.this).inflate(R.layout.board_smsmore, null);
						PopupUtils.show(VoicelistActivity.this,boardView);
						bindBoardViews(boardView);
						
						System.out.println(result2);
						JSONObject obj = JSON.parseObject(result2);
						
						usernameText.setText("用户名称:"+obj.getString("admin_name"));
						mobileText.setText("客户号码:"+obj.getString("mobile"));
						String status = obj.getString("status");
						String userid = obj.getString("user_key");
						String rid = obj.getString("callduration");		
						String total_num = obj.getString("total_num");
						if(status.equals("0"))
							statusText.setText("呼叫失败");
						else if(status.equals("3"))
							statusText.setText("呼叫失败，短信补发成功");
						else if(status.equals("4"))
							statusText.setText("呼叫失败，短信补发失败");
						else if(status.equals("9"))
							statusText.setText("拨打中");
						else {
							if((userid).equals(""))
								statusText.setText("呼叫成功,通话:"+rid+"s");
							else statusText.setText("按键:"+userid+",成功通话:"+rid+"s");
						}
						// total_num "0" shows the record as text; any other value is taken as the
						// audio length and shows the player, so the percent division below never
						// runs with total_num "0".
						if (total_num.equals("0")) {
							smsContentText.setVisibility(View.VISIBLE);
							soundLayout.setVisibility(View.GONE);
						} else {
							smsContentText.setVisibility(View.GONE);
							soundLayout.setVisibility(View.VISIBLE);
							final String content = obj.getString("content");
							VoiceManager.getVoicePath(HashHelper.md5(content));
							currentSound = new ListItemSound();
							
							// Throws NumberFormatException if total_num is not a whole number.
							currentSound.setDuration(Long.parseLong(total_num));
							playProgressText.setText(PhoneUtils.formatDuration(currentSound
									.getPlayingProgress()));
							playDurationText.setText(currentSound
									.getDurationString());
							// Percent played, e.g. progress 5000 of duration 20000 gives 25.
							long progress = (currentSound.getPlayingProgress()
									* 100 / currentSound.getDuration());
							playProgressBar.setProgress((int) progress);
							plays
							.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Toggles on playing: starting resets the display to zero and
									// sends the first refresh message to the progress poller; a
									// second press stops.
									if (!playing) {
										plays.setImageResource(R.drawable.play_start);
										VoiceManager.getInstance()
												.startPlaying(content);
										playProgressText.setText(PhoneUtils
												.formatDuration(0));
										playProgressBar.setProgress(0);
										getProgressHandler().sendEmptyMessage(
												retryDelay);
										playing = true;
										
									}								
									else {
										stopPlayback();
										playing = false;

									}
								}
							});
						}
						// Content and timestamp are set in both branches; in audio mode the
						// content view is hidden.
						smsContentText.setText(obj.getString("content"));
						timestampText.setText(obj.getString("add_time"));
					}
					break;
				// A positive record id in arg1 loads that record's details; zero or negative ids
				// are ignored.
				case 11:
					if (msg.arg1 > 0) {
						loadDetail(String.valueOf( msg.arg1));
					}
					break;
				default:
					break;
			}
		}
	};
	private TextView smsContentText;
	/**
	 * True between a start press and a stop press on the play button.
	 */
	private boolean playing = false;
	/**
	 * Created on first use and dropped by stopPlayback, so each playback starts with a handler
	 * that has no leftover refresh messages.
	 */
	private Handler getProgressHandler() {
		if (progressHandler == null) {
			progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// retryDelay: 刷新播放进度, retryDelay+1: 播放结束
					if (msg.what == retryDelay + 1) {
						stopPlayback();
						return;
					}
					// Polls the player position and redraws text and bar; e.g. position 17500 of
					// duration 20000 shows 87 percent.
					int currentPosition = VoiceManager.getInstance().getCurrentPosition();
					currentSound.setPlayingProgress(currentPosition);
					playProgressText.setText(PhoneUtils.formatDuration(currentSound
							.getPlayingProgress()));
					long progress = (currentPosition * 100 / currentSound
							.getDuration());
					playProgressBar.setProgress((int) progress);

					// Within 3000 of the end the display jumps to the full length and 100 percent,
					// and playback stops 500 later instead of polling again; with duration 20000
					// this triggers from position 17000.
					if (currentPosition >= currentSound.getDuration() - 3000) {
						playProgressText.setText(PhoneUtils
								.formatDuration(currentSound.getDuration()));
						playProgressBar.setProgress(100);
						sendEmptyMessageDelayed(retryDelay+1, 500);

					} else {
						// Otherwise polls again in 500, so refreshing continues until stopPlayback
						// removes the pending message.
						sendEmptyMessageDelayed(retryDelay, 500);
					}
				}
			};
		}
		return progressHandler;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicelist);
		
		// initViews must run before loadList, which reads the filter fields, state and timezonestr
		// it sets.
		initViews();
		bindListeners();
		loadList();
	}
	//显示
	private void loadDetail(String id) {
		// Credentials come from PreferenceUtils; here only the username is passed through
		// StringUtils.encode.
		loadingDialog = ExpressApi.createLoadingDialog(this, "连接网络,请稍后");
		loadingDialog.show();
		
		String user = PreferenceUtils.getString("username", "");
		String sk = PreferenceUtils.getString("token", "");
		user =  StringUtils.encode(user);
		ExpressApi.getInstance().queryVoiceMore(user,sk,id,new HttpHelper.Callback() {
			
			@Override
			public void execute(int statusCode, final String response, List<Cookie> cookies) {
				
				
				// In these callbacks -1 marks a received reply; any other status code, e.g. -2 or
				// -3, goes to listhandler as the message code for the failure or timeout toast.
				if (statusCode == -1) {
					
					System.out.println(response);						
					JSONObject obj = JSON.parseObject(response);
					final int return_code =Integer.parseInt(obj.getString("return_code"));
					final String return_info = obj.getString("return_info");
					

					// A negative return_code carries an error text in return_info, shown on the
					// main thread through post.
					if(return_code<0)
					{
						listhandler.post(new Runnable() {

					        public void run() {
					        	loadingDialog.dismiss();
					            System.out.println(return_info);	
					       		ToastUtils.showMessage(VoicelistActivity.this, return_info);
					        }
					    });
					}
					else
					{
						Message msg = new Message();
						loadingDialog.dismiss();
						// return_code 0 forwards return_info as message 10 and 2 forces re-login;
						// other values send no message.
						if(return_code==0)
						{						
							msg.what = 10; 
				        	Bundle b = new Bundle();
				        	b.putString("result", return_info); 
				        	msg.setData(b);
				        	listhandler.sendMessage(msg);
						}					
						else if(return_code==2)
				        {
				        	msg.what = 2;
				        	listhandler.sendMessage(msg);
				        }
					}
				} else {
					listhandler.sendEmptyMessage(statusCode);
				}					
			}
		}, VoicelistActivity.this);
	}
	private void initViews() {
		// The launching intent must supply a "tag" extra, or equals below throws; "1" opens a
		// today-only view of unanswered calls.
		tag = this.getIntent().getStringExtra("tag");
		headButton = (Button) findViewById(R.id.headimg);
		headText = (TextView) findViewById(R.id.headtext);
		headText.setText("群呼记录");
		listView  = (ListView) findViewById(R.id.listView);

		searchdate = (TextView) findViewById(R.id.searchdate); 
		if (tag.equals("1")) {
			timezonestr = "1";
			searchdate.setText("当天");
			state = "未接通";
		} else {
			
			// Otherwise the range last chosen in the date popup is restored, defaulting to "7"; a
			// stored value outside the four listed leaves the label unchanged.
			timezonestr = PreferenceUtils.getString("timezone","7");
			if (timezonestr.equals("1")) searchdate.setText("当天"); 
			else if (timezonestr.equals("3")) searchdate.setText("三天内");
			else if (timezonestr.equals("7")) searchdate.setText("一周内"); 
			else if (timezonestr.equals("30")) searchdate.setText("一月内");
		}

		mobile = (ClearEditText) findViewById(R.id.mobile);
		orderid = (ClearEditText) findViewById(R.id.orderid);
		notetext = (TextView) findViewById(R.id.notetextview);

		notetext.setText("");
		
		spinners=(Spinner)findViewById(R.id.spinnergrid);

		//将可选内容与ArrayAdapter连接起来  
		adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,state_grid);  
		  
		//设置下拉列表的风格  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		  
		//将adapter 添加到spinner中  
		spinners.setAdapter(adapter);  
		// Index 2 is "未接通", matching the state set above.
		if (tag.equals("1")) {
			spinners.setSelection(2);
		} else spinners.setSelection(0); 
		//添加事件Spinner事件监听    
		spinners.setVisibility(View.VISIBLE);
		// Selection only updates state; the list is reloaded by search_reply, not here.
		spinners.setOnItemSelectedListener(new SpinnerStateSelectedListener());   	
	}
	private void bindListeners() {
		headButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
				
			}
		});
		// Picking a range saves it to preferences and updates timezonestr but does not reload; the
		// next search uses it.
		searchdate.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				//创建弹出式菜单对象
				TitlePopup titlePopup = new TitlePopup(VoicelistActivity.this, -2, -2,0);
				titlePopup.addItem(new PopupItem(VoicelistActivity.this, "当天"));
				titlePopup.addItem(new PopupItem(VoicelistActivity.this, "三天内"));
				titlePopup.addItem(new PopupItem(VoicelistActivity.this, "一周内"));
				titlePopup.addItem(new PopupItem(VoicelistActivity.this, "一月内"));
				titlePopup.setOnItemClickListener(new TitlePopup.ItemClickListener() {

					@Override
					public void onItemClick3(PopupItem item, int position) {
						switch (position) {
						case 0:
							searchdate.setText("当天");
							timezonestr = "1";
							PreferenceUtils.putString("timezone", timezonestr);
   
							break;
						case 1:
							searchdate.setText("三天内");
							timezonestr = "3";
							PreferenceUtils.putString("timezone", timezonestr);
							break;
						case 2:
							searchdate.setText("一周内");
							timezonestr = "7";
							PreferenceUtils.putString("timezone", timezonestr);
							break;
						case 3:
							searchdate.setText("一月内");
							timezonestr = "30";
							PreferenceUtils.putString("timezone", timezonestr);
							break;
						default:
							break;
						}
						
					}});
				
				titlePopup.showAtAnchor(v,4); 
				
	        }   
	    }); 
	}
	private void loadList() {
		// Stays up until listhandler or the error runnable dismisses it.
		loadingDialog = ExpressApi.createLoadingDialog(this, "连接网络,请稍后");
		loadingDialog.show();
		
		// Reads credentials straight from the "user_set" preferences and encodes both before
		// sending.
		SharedPreferences user1= VoicelistActivity.this.getSharedPreferences("user_set",Context.MODE_PRIVATE);

		String user = user1.getString("username", "");
		String sk = user1.getString("token", "");
		user =  StringUtils.encode(user);
		sk =  StringUtils.encode(sk);
		 
		String u_mobile = mobile.getText().toString();
		String u_order = orderid.getText().toString();
		String stateCode = gettagcode(state);
		ExpressApi.getInstance().getVoiceDetail(user,sk,stateCode,timezonestr,u_mobile,u_order,"0",new HttpHelper.Callback() {
			
			@Override
			public void execute(int statusCode, final String response, List<Cookie> cookies) {
				
				
				if (statusCode == -1) {
					
					System.out.println(response);						
					JSONObject obj = JSON.parseObject(response);
					final int return_code =Integer.parseInt(obj.getString("return_code"));
					final String return_info = obj.getString("return_info");
					

					if(return_code<0)
					{
						listhandler.post(new Runnable() {

					        public void run() {
					        	loadingDialog.dismiss();
					            System.out.println(return_info);	
					       		ToastUtils.showMessage(VoicelistActivity.this, return_info);
					        }
					    });
					}
					else
					{
						Message msg = new Message();
						// Only 0 and 2 produce a message; 0 carries the JSON array text in the
						// bundle under "result" for the NO_RESULT case.
						if(return_code==0)
						{						
							msg.what = 0; 
				        	Bundle b = new Bundle();
				        	b.putString("result", return_info); 
				        	msg.setData(b); 
				        	listhandler.sendMessage(msg);
						}					
						else if(return_code==2)
				        {
				        	msg.what = 2;
				        	listhandler.sendMessage(msg);
				        }
					}
				} else {
					listhandler.sendEmptyMessage(statusCode);
				}					
			}
		}, VoicelistActivity.this);
	}
	/**
	 * Takes a View, the shape a layout onClick attribute needs; reruns loadList with the current
	 * filters.
	 */
	public void search_reply(View v) {
		loadList();
	}
	/**
	 * Maps a status label to the server code, e.g. "短信成功" gives "3" and "全部状态" gives "2"; a label
	 * matching none gives an empty string.
	 */
	private String gettagcode(String name) {
		String code = "";
		if (name.contains("全部状态")) {
			code = "2";
		} else if (name.contains("未接通")) {
			code = "0";
		} else if (name.contains("已接通")) {
			code = "1";
		} else if (name.contains("短信成功")) {
			code = "3";
		} else if (name.contains("短信失败")) {
			code = "4";
		} else if (name.contains("拨打中")) {
			code = "9";
		} 
		
		return code;
	}
	/**
	 * Keeps state in step with the spinner by indexing state_grid with the chosen position.
	 */
	class SpinnerStateSelectedListener implements AdapterView.OnItemSelectedListener {    
	    public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {    
	    	state = state_grid[position];
	    } 
	  
	    public void onNothingSelected(AdapterView<?> parent) {     
	    }    
	}
	private TextView searchdate;
	private ClearEditText mobile,orderid;
	/**
	 * Points the shared view fields at the newly inflated board; the close button stops playback
	 * only when currentSound exists, since it stays null until an audio record is opened.
	 */
	private void bindBoardViews(View v) {
		usernameText = (TextView) v.findViewById(R.id.board_username);
		mobileText = (TextView) v.findViewById(R.id.board_mobile);
		statusText = (TextView) v.findViewById(R.id.board_status);
		smsContentText = (TextView) v.findViewById(R.id.board_content);
		timestampText = (TextView) v.findViewById(R.id.board_timestamp);
		View boardClose = v.findViewById(R.id.board_close);
		boardClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (currentSound != null) {
					stopPlayback();
				}
				PopupUtils.dismiss(boardView);
			}
		});
		soundLayout = (LinearLayout) v.findViewById(R.id.ll_sound);
		plays = (ImageButton) v.findViewById(R.id.play);
		plays.setImageResource(R.drawable.play_stop);
		playProgressText = (TextView) v.findViewById(R.id.playprogress);
		playDurationText = (TextView) v.findViewById(R.id.playduration);
		playProgressBar = (ProgressBar) v.findViewById(R.id.playprogressbar);
	}
	/**
	 * Resets the sound and display, stops the player and drops pending refresh messages; nulling
	 * progressHandler makes the next play create a fresh one. currentSound must be non-null when
	 * this runs.
	 */
	public void stopPlayback() {
		currentSound.setPlaying(false);
		currentSound.setPlayingProgress(0);
		playProgressText.setText(PhoneUtils
				.formatDuration(0));
		playProgressBar.setProgress(0);
		plays.setImageResource(R.drawable.play_stop);
		VoiceManager.getInstance().stopPlaying();
		getProgressHandler().removeMessages(retryDelay);
		progressHandler = null;
	}
}
