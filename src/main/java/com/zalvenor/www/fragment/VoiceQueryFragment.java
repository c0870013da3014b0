/*
 * Searches voice call records by date range, mobile number and order id, then shows one record's
 * details in a popup with audio playback. search and queryDetail each show a loading dialog, call
 * the server, and turn the reply into a message for resultHandler: what 0 for the list, what 10
 * for a detail, 2 for a login redirect, and other states for network errors. What 0 replaces the
 * rows and gives the new QueryAdapter2 a reference to resultHandler. What 11 carries a Voicequery
 * in msg.obj and triggers queryDetail. What 10 inflates the board popup, binds its views, and
 * wires the play button to VoiceManager, whose progress is polled every 500 ms by a lazily built
 * progress handler.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.QueryAdapter2;
import com.zalvenor.www.adapter.SoundListAdapter;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.bean.Voicequery;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class VoiceQueryFragment extends Fragment implements View.OnClickListener {
	/**
	 * Shared by search and queryDetail. Each call replaces it with a new dialog, and resultHandler
	 * dismisses whichever is current.
	 */
	Dialog progressDialog;
	private ListView listView = null;
	private ClearEditText mobileEdit = null;
	private ClearEditText orderIdEdit = null;
	private Button fromDateButton = null;
	private Button toDateButton = null;
	private List<Voicequery> voiceQueries;
	private QueryAdapter2 adapter;
	private Context context;
	private static final int FLAG_FROM = 0;
	private static final int FLAG_TO = 1;
	/**
	 * Each message first dismisses the loading dialog. Nothing further happens once the fragment
	 * has no activity.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (getActivity() == null) return;
			switch (msg.what) {
			case -1:
				// State -1 reaching this handler ends the host activity with result code 1.
				getActivity().setResult(1);
				getActivity().finish();
				break;
			case 0:
				String result = msg.getData().getString("result");
				// An empty result shows a toast and removes the adapter, so the list shows
				// nothing.
				if (result.equals("")) {
					ToastUtils.show(context, "没有任何数据");
					listView.setAdapter(null);
				} else {
					List<Voicequery> list = new ArrayList<Voicequery>();
					JSONArray jsonArray = JSON.parseArray(result);
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Voicequery voicequery;
						try {
							voicequery = parseVoiceQuery(jsonObject);
							list.add(voicequery);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					// The rows are rebuilt into a fresh adapter on each search. The adapter
					// receives resultHandler, the handler that case 11 reads a Voicequery from.
					voiceQueries.clear();
					voiceQueries.addAll(list);
					adapter = new QueryAdapter2(context, voiceQueries, resultHandler);
					listView.setAdapter(adapter);
					progressDialog.dismiss();
				}
				break;
			case 2:
				ToastUtils.show(getActivity(), "请重新登录!");
				ToastUtils.startActivity(getActivity(), LoginActivity.class);
				getActivity().finish();
				break;
			case 10:
				String result2 = msg.getData().getString("result");
				if (result2.equals("")) {
					ToastUtils.show(context, "没有任何数据");
				} else {
					// Each detail result inflates a new board, and initBoardViews repoints every
					// board field at it. Those fields must therefore be set before any text is
					// written.
					boardView = LayoutInflater.from(context).inflate(R.layout.board_smsmore, null);
					PopupUtils.show((Activity) context, boardView);
					initBoardViews(boardView);
					System.out.println(result2);
					JSONObject jsonObject = JSON.parseObject(result2);
					usernameText.setText("用户名称:" + jsonObject.getString("admin_name"));
					mobileText.setText("客户号码:" + jsonObject.getString("mobile"));
					String status = jsonObject.getString("status");
					String user_key = jsonObject.getString("user_key");
					String callduration = jsonObject.getString("callduration");
					String total_num = jsonObject.getString("total_num");
					// Statuses "0", "3", "4" and "9" have fixed texts. Any other status counts as
					// a connected call. For example, status "1" with user_key "" and callduration
					// "12" shows the success text ending in "12s". A non-empty user_key adds the
					// pressed key.
					if (status.equals("0")) {
						statusText.setText("呼叫失败");
					} else if (status.equals("3")) {
						statusText.setText("呼叫失败，短信补发成功");
					} else if (status.equals("4")) {
						statusText.setText("呼叫失败，短信补发失败");
					} else if (status.equals("9")) {
						statusText.setText("拨打中");
					} else {
						if (user_key.equals("")) {
							statusText.setText("呼叫成功,通话:" + callduration + "s");
						} else {
							statusText.setText("按键:" + user_key + ",成功通话:" + callduration + "s");
						}
					}
					// total_num serves as the recording's duration. "0" means there is no audio,
					// so the content text is shown in place of the player.
					if (!total_num.equals("0")) {
						contentText.setVisibility(View.GONE);
						soundLayout.setVisibility(View.VISIBLE);
						final String content = jsonObject.getString("content");
						VoiceManager.getVoicePath(HashHelper.md5(content));
						sound = new ListItemSound();
						sound.setDuration(Long.parseLong(total_num));
						playProgressText.setText(PhoneUtils.formatTime(sound.getPlayingProgress()));
						durationText.setText(sound.getDurationString());
						// Progress is a percentage of the duration, 0 at this point since nothing
						// has played yet.
						progressBar.setProgress((int) (sound.getPlayingProgress() * 100 / sound.getDuration()));
						playButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// stopped is true while audio plays. A first tap starts playback
								// and the tick loop, and a second tap stops both.
								if (!stopped) {
									playButton.setImageResource(R.drawable.play_start);
									VoiceManager.getInstance().startPlaying(content);
									playProgressText.setText(PhoneUtils.formatTime(0));
									progressBar.setProgress(0);
									getProgressHandler().sendEmptyMessage(PROGRESS_WHAT);
									stopped = true;
								} else {
									stopPlayback();
									stopped = false;
								}
							}
						});
					} else {
						contentText.setVisibility(View.VISIBLE);
						soundLayout.setVisibility(View.GONE);
					}
					contentText.setText(jsonObject.getString("content"));
					timeText.setText(jsonObject.getString("add_time"));
				}
				break;
			case 11:
				Voicequery voicequery = (Voicequery) msg.obj;
				if (!voicequery.getId().equals("")) {
					// An empty id fetches no detail.
					queryDetail(voicequery.getId());
				}
				break;
			case -3:
				ToastUtils.showRes(getActivity(),R.string.net_timeout);
				break;
			case -2:
				ToastUtils.showRes(getActivity(),R.string.net_failed);
				break;
			default:
				break;

			}
		}
	};
	private View boardView;
	private TextView usernameText;
	private TextView mobileText;
	private TextView statusText;
	private TextView contentText;
	private TextView timeText;
	private LinearLayout soundLayout;
	private ImageButton playButton;
	private SoundListAdapter.SoundItemHolder mHolder;
	private ListItemSound sound;
	private TextView playProgressText;
	private TextView durationText;
	private ProgressBar progressBar;
	private View mContentView;
	/**
	 * True while playback is running. It is reset by stopPlayback and by the play button's second
	 * tap.
	 */
	private boolean stopped = false;
	private Handler mProgressHandler;
	private final int PROGRESS_WHAT = 0X18;
	private TextView mEmptyText;

	/**
	 * Built lazily and dropped by stopPlayback, so each playback gets a fresh handler. Each tick
	 * reads VoiceManager's position, updates the text and bar, and reschedules itself 500 ms
	 * later. Within 3000 of the duration, it jumps to the end and queues stopId. For example, with
	 * duration 10000, position 5000 shows 50% and continues, while position 7000 shows 100% and
	 * stops half a second later.
	 */
	private Handler getProgressHandler() {
		if (mProgressHandler == null) {
			mProgressHandler = new Handler() {
				int stopId = 0X19;

				public void handleMessage(android.os.Message msg) {
					if (msg.what == stopId) {
						stopPlayback();
						return;
					}
					int currentPosition = VoiceManager.getInstance().getCurrentPosition();
					sound.setPlayingProgress(currentPosition);
					playProgressText.setText(PhoneUtils.formatTime(sound.getPlayingProgress()));
					progressBar.setProgress((int) (currentPosition * 100 / sound.getDuration()));
					if (currentPosition >= sound.getDuration() - 3000) {
						// stop
						playProgressText.setText(PhoneUtils.formatTime(sound.getDuration()));
						progressBar.setProgress(100);
						sendEmptyMessageDelayed(stopId, 500);
					} else {
						// update
						sendEmptyMessageDelayed(PROGRESS_WHAT, 500);
					}
				};
			};
		}
		return mProgressHandler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Resets the sound's state and the player views, and stops VoiceManager. It needs sound and
	 * the board views to exist, which is why board_close checks sound first.
	 */
	public void stopPlayback() {
		sound.setPlaying(false);
		sound.setPlayingProgress(0);
		playProgressText.setText(PhoneUtils.formatTime(0));
		progressBar.setProgress(0);
		playButton.setImageResource(R.drawable.play_stop);
		VoiceManager.getInstance().stopPlaying();
		getProgressHandler().removeMessages(PROGRESS_WHAT);
		mProgressHandler = null;
		stopped = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			search();
			break;
		// Stops playback only if a sound was set up for this board, then closes the popup.
		case R.id.board_close:
			if (sound != null) {
				stopPlayback();
			}
			PopupUtils.dismiss(boardView);
			break;
		case R.id.fromdate:
			showDatePicker(FLAG_FROM);
			break;
		case R.id.todate:
			showDatePicker(FLAG_TO);
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.smsquery, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Sets up the view fields and the default date range of two days ago through today. search
		// reads these buttons' texts.
		super.onCreate(savedInstanceState);
		PreferenceUtils.getInstance(getActivity());
		this.context = getActivity();
		this.voiceQueries = new ArrayList<Voicequery>();
		listView = (ListView) view.findViewById(R.id.listview);
		mobileEdit = (ClearEditText) view.findViewById(R.id.mobile);
		orderIdEdit = (ClearEditText) view.findViewById(R.id.orderid);

		fromDateButton = (Button) view.findViewById(R.id.fromdate);
		toDateButton = (Button) view.findViewById(R.id.todate);
		fromDateButton.setText(DateUtils.dateDaysAgo(2));
		toDateButton.setText(DateUtils.today());
		fromDateButton.setOnClickListener(this);
		toDateButton.setOnClickListener(this);
		view.findViewById(R.id.btn_search).setOnClickListener(this);
	}

	private void search() {
		String content = "连接网络,请稍后";
		progressDialog = ExpressApi.createLoadingDialog(getActivity(), content);
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeUsername(username);
		String start_date = fromDateButton.getText().toString();
		String end_date = toDateButton.getText().toString();
		// An empty date button falls back to today.
		if (start_date.equals("")) {
			start_date = DateUtils.today();
		}
		if (end_date.equals("")) {
			end_date = DateUtils.today();
		}
		String mobile = mobileEdit.getText().toString();
		String order_id = orderIdEdit.getText().toString();
		ExpressApi.getInstance().queryVoiceDetail(username, token, start_date, end_date, mobile, order_id,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int state, String content, List<okhttp3.Cookie> respHeaders) {
						if (state == -1) {
							System.out.println(content);
							JSONObject object = JSON.parseObject(content);
							// This server reply uses "return_code" and "return_info", not the
							// "code" and "info" keys of the upload list.
							final int code = Integer.parseInt(object.getString("return_code"));
							final String info = object.getString("return_info");
							if (code < 0) {
								resultHandler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										System.out.println(info);
										ToastUtils.show(getActivity(), info);
									}
								});
							} else {
								Message msg = new Message();
								// Dismissed here on the callback's thread, and again by
								// resultHandler when the message arrives.
								progressDialog.dismiss();
								if (code == 0) {
									msg.what = 0;
									Bundle b = new Bundle();
									b.putString("result", info);
									msg.setData(b);
									resultHandler.sendMessage(msg);
								} else if (code == 2) {
									msg.what = 2;
									resultHandler.sendMessage(msg);
								}
							}
						} else {
							resultHandler.sendEmptyMessage(state);
						}
					}
				}, context);
	}

	private void queryDetail(String id) {
		String content = "连接网络,请稍后";
		progressDialog = ExpressApi.createLoadingDialog(getActivity(), content);
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encodeUsername(username);
		ExpressApi.getInstance().queryVoiceMore(username, token, id, new OkHttpDns.Callback() {

			@Override
			public void execute(int state, String content, List<okhttp3.Cookie> respHeaders) {
				if (state == -1) {
					System.out.println(content);
					JSONObject object = JSON.parseObject(content);
					final int code = Integer.parseInt(object.getString("return_code"));
					final String info = object.getString("return_info");
					if (code < 0) {
						resultHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(info);
								ToastUtils.show(getActivity(), info);
							}
						});
					} else {
						Message msg = new Message();
						progressDialog.dismiss();
						if (code == 0) {
							// What 10 separates a detail reply from a list reply (0), since both
							// share resultHandler.
							msg.what = 10;
							Bundle b = new Bundle();
							b.putString("result", info);
							msg.setData(b);
							resultHandler.sendMessage(msg);
						} else if (code == 2) {
							msg.what = 2;
							resultHandler.sendMessage(msg);
						}
					}
				} else {
					resultHandler.sendEmptyMessage(state);
				}
			}
		}, context);

	}

	/**
	 * Both pickers open at today's date, whatever the button shows. The month gets +1 because
	 * Calendar months start at 0, and nothing is zero-padded: month 2 and day 5 become "-3-5".
	 */
	public void showDatePicker(int flag) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		switch (flag) {
		case FLAG_FROM:
			new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					fromDateButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}
			}, year, month, day).show();
			break;
		case FLAG_TO:
			new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					toDateButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
				}

			}, year, month, day).show();
			break;
		}
	}

	/**
	 * Reads the list row's fields. A JSONException is caught per row by the handler, which skips
	 * that row and keeps the rest.
	 */
	private Voicequery parseVoiceQuery(JSONObject object) throws JSONException {
		Voicequery query = new Voicequery();
		query.setMobile(object.getString("mobile"));
		query.setVoice_num(object.getString("voice_num"));
		query.setStatus(object.getString("status"));
		query.setAdd_time(object.getString("add_time"));
		query.setId(object.getString("id"));
		query.setUser_key(object.getString("user_key"));
		query.setCallduration(object.getString("callduration"));
		return query;
	}

	/**
	 * Binds the board fields to the newly inflated popup and sets the close button's listener. The
	 * play button starts with the play_stop image, the same image stopPlayback restores.
	 */
	private void initBoardViews(View root) {
		usernameText = (TextView) root.findViewById(R.id.board_username);
		mobileText = (TextView) root.findViewById(R.id.board_mobile);
		statusText = (TextView) root.findViewById(R.id.board_status);
		contentText = (TextView) root.findViewById(R.id.board_content);
		timeText = (TextView) root.findViewById(R.id.board_timestamp);
		root.findViewById(R.id.board_close).setOnClickListener(this);
		soundLayout = (LinearLayout) root.findViewById(R.id.ll_sound);
		playButton = (ImageButton) root.findViewById(R.id.play);
		playButton.setImageResource(R.drawable.play_stop);
		playProgressText = (TextView) root.findViewById(R.id.playprogress);
		durationText = (TextView) root.findViewById(R.id.playduration);
		progressBar = (ProgressBar) root.findViewById(R.id.playprogressbar);

	}

	/**
	 * Has an empty body here; being protected, a subclass can override it.
	 */
	protected void onPlaybackTick(int currentPosition) {
	}

}
