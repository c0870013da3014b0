/*
 * Lets the user pick a voice template from two swipeable tabs: text templates on page 0 and
 * recorded-sound templates on page 1. The radio buttons and the ViewPager keep each other in step,
 * and a half-screen-wide indicator slides under the selected tab. Every resume, and each tap on
 * the head button, calls refreshData. It fetches the user's templates, and the handler splits them
 * into the sound and text lists, saves the sounds, starts background downloads of audio files
 * missing from disk and pushes both lists to the fragments. While any template still has
 * stateValue 0, a timer repeats the fetch every 30 seconds. The search screen returns a chosen
 * text template, which is passed back to this activity's caller.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.FragmentTabAdapter;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.fragment.SoundTempletFragment;
import com.zalvenor.www.fragment.TxtTempletFragment;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Cookie;

/**
 * Handles the clicks of the header and toolbar icons, and radio-group changes to switch pages.
 */
public class VoicetplActivity extends FragmentActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	protected TranslateAnimation slideAnimation;
	/**
	 * Index of the page the indicator currently sits under; the next slide animation starts from
	 * it.
	 */
	private int currentPage = 0;
	private int pageWidth = 0;
	private Button backButton;//返回按钮
	private ImageView headButton,searchButton,sortButton;
	private TextView titleView;
	Dialog progressDialog;//加载进度
	private final int searchRequestCode = 26;
	private RadioButton firstTabButton,secondTabButton;//下方的两个选项卡按钮

	private FragmentTabAdapter pagerAdapter;
	private ViewPager viewPager;//下方的滑动页面
	private View indicatorView;
	private SoundTempletFragment soundFragment ;//语音模板的Fragment
	private TxtTempletFragment txtFragment ;//文字模板的Fragment


	private Context context;

	/**
	 * CopyOnWriteArrayList lets refreshData clear these lists, even from the timer thread, while
	 * the handler iterates them, without ConcurrentModificationException.
	 */
	private List<Sound> soundList = new CopyOnWriteArrayList<Sound>();
	private List<Txt> txtList = new CopyOnWriteArrayList<Txt>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_templet);
		context = this;

		PreferenceUtils.getInstance(this);//初始化PreferenceUtils

		//顶部返回按钮
		backButton = (Button) findViewById(R.id.headimg);
		titleView = (TextView) findViewById(R.id.headtext);
		headButton= (ImageView) findViewById(R.id.headbutton);
		backButton.setOnClickListener(this);
		searchButton= (ImageView) findViewById(R.id.imageView16);
		sortButton= (ImageView) findViewById(R.id.imageView15);
		sortButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		headButton.setOnClickListener(this);

		titleView.setText("请选择语音模板");
		indicatorView = findViewById(R.id.indicatorView);//小游标
		DisplayMetrics dm = new DisplayMetrics();//显示相关信息对象
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);//窗口对象
		manager.getDefaultDisplay().getMetrics(dm);//获取窗口分辨率,并得到windowsManager对象赋值给DisplayMetrics
		// Each tab is half the screen wide, so the indicator moves between x = 0 and x =
		// pageWidth. On a 1080-pixel-wide screen, going from page 0 to 1 animates 0 → 540.
		pageWidth = dm.widthPixels / 2;

		soundFragment = new SoundTempletFragment();//语音模板的Fragment
		txtFragment = new TxtTempletFragment();//文字模板的Fragment

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int itemPosition) {
				super.onPageSelected(itemPosition);
				switch (itemPosition) {
				case 0:
					// Checking the radio button triggers onCheckedChanged, whose own current-item
					// check stops the page and the tab from looping.
					if (!firstTabButton.isChecked()) {
						firstTabButton.setChecked(true);
					}
					firstTabButton.setTextColor(getResources().getColor(R.color.main_color));
					secondTabButton.setTextColor(getResources().getColor(R.color.textcolor));
					// Starts from pageWidth * currentPage so that the slide begins where the
					// indicator was left; setFillAfter below keeps it at the end position.
					slideAnimation = new TranslateAnimation(pageWidth * currentPage, 0, 0, 0);
					currentPage = 0;
					break;
				case 1:
					if (!secondTabButton.isChecked()) {
						secondTabButton.setChecked(true);
					}
					firstTabButton.setTextColor(getResources().getColor(R.color.textcolor));
					secondTabButton.setTextColor(getResources().getColor(R.color.main_color));
					slideAnimation = new TranslateAnimation(pageWidth * currentPage, pageWidth, 0, 0);
					currentPage = 1;
					break;
				default:
					break;
				}
				if (slideAnimation !=null) {
				slideAnimation.setDuration(300);
				slideAnimation.setFillAfter(true);
				indicatorView.startAnimation(slideAnimation);}
			}
		});

		List<Fragment> pagerList = new ArrayList<Fragment>();
		// Order sets page indices: text fragment is page 0 (radiobutton1), sound fragment is page
		// 1 (radiobutton2).
		pagerList.add(txtFragment);
		pagerList.add(soundFragment);
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), pagerList);
		viewPager.setAdapter(pagerAdapter);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(this);//设置了radiogroup监听改变监听

		 // Assigned after the listeners are set; they are only used once a page or tab changes.
		 firstTabButton = (RadioButton) findViewById(R.id.radiobutton1);
		 secondTabButton = (RadioButton) findViewById(R.id.radiobutton2);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Templates are reloaded on each return to this screen, so changes made in other screens
		// show up.
		refreshData();
	}

	/**
	 * Key Handling
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment on screen gets the key first; only if it does not consume it does the
		// default handling, such as closing the activity, run.
		if (viewPager.getCurrentItem() == 0 && txtFragment.handleBackKey(keyCode, event)) {
			return true;
		}
		if (viewPager.getCurrentItem() == 1 && soundFragment.handleBackKey(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId== R.id.radiobutton1) {
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			// Search and sort act on txtList only, so they are shown just on the text tab.
			searchButton.setVisibility(View.VISIBLE);
			sortButton.setVisibility(View.VISIBLE);
		} else if (checkedId== R.id.radiobutton2) {
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			searchButton.setVisibility(View.GONE);
			sortButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化数据,获取录音模版列表
	 */
	private void refreshData() {
		// Both lists are emptied before the request; the handler refills them from the reply and
		// sends them to the fragments.
		soundList.clear();
		txtList.clear();
		String usernameUtf = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String un = StringUtils.encode(usernameUtf);

		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int success, final String charset, final List<Cookie> cookie) {
				// 如果操作成功
				if (success == -1) {

					Log.d("tag",""+charset);

					JSONObject detailObject = JSON.parseObject(charset);
					int return_code = Integer.parseInt(detailObject.getString("return_code"));
					final String return_info = detailObject.getString("return_info");
					// 如果返回码小于0，则说明有错误
					if (return_code < 0) {
						handler.post(new Runnable() {
							public void run() {
								ToastUtils.showToast(VoicetplActivity.this, return_info);
								if (progressDialog != null) {
									progressDialog.dismiss();//取消加载框框
								}
							}
						});
						return;
					} else {
						Message message = handler.obtainMessage();
						// Code 0 with a non-empty return_info carries the template JSON array;
						// code 1 means no templates and code 2 means the login has expired.
						if (return_code == 0 && return_info.length() > 0) {
							// 如果有录音过来
							message.what = 0;
							Bundle b = new Bundle();
							b.putString("result", return_info);
							message.setData(b);
							handler.sendMessage(message);
						} else if (return_code == 1) {
							// 如果没返回录音
							message.what = 1;
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							handler.sendMessage(message);
						} else if (return_code == 2) {
							// 如果身份验证码有问题，需要重新登录
							message.what = 2;
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
							handler.sendMessage(message);
						}

						return;
					}
				} else {
					// Non-success values become message codes: -2 network failure, -3 timeout.
					handler.sendEmptyMessage(success);
				}
			}
		};
		ExpressApi.getInstance().getUserVoiceTpl(un, token, callback, context);
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			// progressDialog exists only after a head-button tap, so every dismissal is
			// null-checked.
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			switch (message.what) {
			case -1:
				setResult(1);
				finish();
				break;
			case -2:
				// 网络错误
				ToastUtils.showToastById(VoicetplActivity.this, R.string.net_failed);
				break;
			case -3:
				// 超时错误
				ToastUtils.showToastById(VoicetplActivity.this, R.string.net_timeout);
				break;
			case 0:
				String result = message.getData().getString("result");
				JSONArray array = JSON.parseArray(result);//将获取到的所有录音装在array中

				if (array != null && array.size() > 0) {
					Gson gson = new Gson();
					boolean hasNonstandardNumber = false;
					for (int i = 0; i < array.size(); i++) {
						JSONObject object = array.getJSONObject(i);
						Sound sound = gson.fromJson(object.toString(), Sound.class);
						// A template with stateValue 0 is still pending, which keeps the periodic
						// refresh running until none are left.
						if (sound.getStateValue() == 0) {
							// stateValue为0时需要定时刷新
							hasNonstandardNumber = true;
						}
						if (sound.getStype() == Sound.STYPE_SOUND) {
							// 录音模版
							sound.setLocalPath(VoiceManager.getLocalPath(HashHelper.hash(sound.getContents())));
							int duration = object.getIntValue("total_num");//获取录音时间
							sound.setDuration(duration);
							soundList.add(sound);
						} else {
							// 文字模版
							Txt t = Txt.fromSound(sound);
							txtList.add(t);
						}
					}

					// The timer is only switched on or off when the reply holds at least one
					// template; an empty array leaves its state unchanged.
					if (hasNonstandardNumber) {
						startTimer();//每30秒刷新一次
					} else {
						stopTimer();
					}
				}

				/** 收集本地不存在的录音 */
				List<Sound> downloadList = new CopyOnWriteArrayList<Sound>();
				// Any sound whose local file is missing, including one deleted after a failed
				// download, is queued again on this refresh.
				for (Sound s : soundList) {
					File file = new File(s.getLocalPath());
					if (!file.exists()) {
						downloadList.add(s);//把不存在的文件添加在集合中
					}
				}

				downloadSounds(downloadList);//开线程下载本地缺失的录音
				/** 更新模板列表 */
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// The sounds are saved and the fragments updated even when the array was empty, in
				// which case they receive the cleared lists.
				VoiceManager.saveSounds(VoicetplActivity.this, soundList);
				soundFragment.setSounds(soundList);
				txtFragment.refreshList(txtList);
				break;
			case 2:
				ToastUtils.showToast(VoicetplActivity.this, "请重新登录!");
				ToastUtils.openActivity(VoicetplActivity.this, LoginActivity.class);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** 批量下载录音文件 */
	private void downloadSounds(final List<Sound> downloadList) {
		// Returns without starting a thread when nothing is missing.
		if (downloadList == null || downloadList.size()==0) {
			return;
		}
		// Downloads run one after another on a single background thread, so the main thread is not
		// blocked by network I/O.
		new Thread() {
			@Override
			public void run() {
				for (Sound s : downloadList) {
					downloadFile(s.getLocalPath(), s.getContents());//下载数据
				}
			}
		}.start();
	}

	/** 下载录音文件 */
	private void downloadFile(String localPath, String remotePath) {
		try {
			URL url = new URL(remotePath);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setRequestMethod("GET");
			urlConn.setDoInput(true);
			urlConn.connect();
			InputStream is = urlConn.getInputStream();
			File file = new File(localPath);
			FileOutputStream os = new FileOutputStream(file);
			// Copies the response in chunks of up to 1 MB until read returns -1 at end of stream.
			byte[] buffer = new byte[1024 * 1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			is.close();
			os.flush();
			os.close();
		} catch (IOException e) {
			// A partial file is deleted on failure, so the exists() check in the handler sees it
			// as missing and downloads it again on a later refresh.
			new File(localPath).delete();
			Log.e("downLoadSound", e + "");
		}
	}

	private Timer timer;
	private TimerTask refreshTask;

	/**
	 * 开始定时刷新
	 */
	private void startTimer() {
		// The null check keeps a second timer from starting while one is running. A delay of 0
		// means the first refresh runs at once, then every 30,000 ms on the timer's thread.
		if (timer == null) {
			timer = new Timer();
			refreshTask = new TimerTask() {
				@Override
				public void run() {
					refreshData();
				}
			};
			timer.schedule(refreshTask, 0, 30 * 1000);
			Log.e("-----", "启动定时器");
		}
	}

	/**
	 * 关闭定时
	 */
	private void stopTimer() {
		Log.e("-----", "关闭定时器");
		if (timer != null) {
			// Clearing the field lets startTimer create a new timer the next time a pending
			// template appears.
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer here ends the periodic refreshes once the activity is gone.
		stopTimer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView16:
			// Both the search and sort screens get the current text templates under "list", with
			// tag "voiceTotxt".
			Intent intent = new Intent(context, SmstplSearchActivity.class);
			intent.putExtra("tag", "voiceTotxt");
			intent.putExtra("list", (Serializable) txtList);
			startActivityForResult(intent, searchRequestCode);
			break;
		case R.id.imageView15:
			Intent sortIntent = new Intent(context, SmstplSortActivity.class);
			sortIntent.putExtra("tag", "voiceTotxt");
			sortIntent.putExtra("list", (Serializable) txtList);
			startActivity(sortIntent);
			break;

		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			// The only place a loading dialog is created here; the handler or the error paths
			// dismiss it.
			progressDialog = ExpressApi.createLoadingDialog(this, "连接网络,请稍后");
			progressDialog.show();
			refreshData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search returns at once, so data is only read when a result was set.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case searchRequestCode:
			// The chosen Txt comes back under "data"; its fields are forwarded with stype
			// STYPE_TXT, and this activity closes with RESULT_OK.
			Txt selectedTxt = (Txt) data.getSerializableExtra("data");
			Intent intent = new Intent();
			intent.putExtra("data", selectedTxt.getId());
			intent.putExtra("title", selectedTxt.getTitle());
			intent.putExtra("con", selectedTxt.getContents());
			intent.putExtra("stype", Sound.STYPE_TXT);
			intent.putExtra("voicekey", selectedTxt.getVoicekey());
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
