/*
 * Lists call records with name, duration, number and date, and lets a row play its recording or
 * share it. Each RecordViewHolder handles its own clicks. Play flips the record's isplay flag,
 * reports the holder through onHolderReady, then starts PlayerManager on the record URL. Share
 * posts what 10 with url, addtime and mobile in a Bundle to the adapter's Handler. The adapter
 * keeps the last reporting holder in currentHolder. It stops that holder when another holder
 * reports or when stopPlayback is called, and redraws the list if the holder was playing.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.CallRecordActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.RecordBean;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PlayerManager;
import com.zalvenor.www.util.VoiceManager;

import java.util.List;

public class RecordAdapter extends BaseAdapter implements OrderHolderListener{
	private Context context;
    private List<RecordBean> records;
    private Handler handler;
    /**
     * Holder that last started playback; null before any play or after stopPlayback.
     */
    private RecordViewHolder currentHolder;
    private int position;
	private PlayerManager player;
    
    public RecordAdapter(CallRecordActivity c, List<RecordBean> records, Handler handler) {
        this.context = c;
        this.records = records;
        this.handler = handler;
    }
    
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		RecordViewHolder holder;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.record_list_item, null);
	        holder = new RecordViewHolder(view);
	        // The adapter is each new holder's listener, so play taps reach onHolderReady.
	        holder.setListener(this);
	        view.setTag(holder);
		} else {
			holder = (RecordViewHolder) view.getTag();
		}
		this.position = position;
		RecordBean record = records.get(position);
        holder.bind(record);
		return view;
	}
	
	public class RecordViewHolder implements View.OnClickListener {
		private TextView nameText;
		private TextView timeText;
		private TextView numText;
		private TextView dateText;
		private ImageButton playButton;
		private ImageView shareButton;
		private final LinearLayout soundLayout;
		private View view;
		private RecordBean record;
		private OrderHolderListener listener;
		
		public RecordViewHolder(View view) {
			this.view = view;
			nameText = (TextView)view.findViewById(R.id.tv_record_name);
			timeText = (TextView)view.findViewById(R.id.tv_record_time);
			numText = (TextView)view.findViewById(R.id.tv_record_num);
			dateText = (TextView)view.findViewById(R.id.tv_record_date);
			playButton = (ImageButton)view.findViewById(R.id.iv_record_play);
			shareButton = (ImageView)view.findViewById(R.id.iv_record_share);
			soundLayout = (LinearLayout)view.findViewById(R.id.ll_has_sond);
			
			playButton.setOnClickListener(this);
			shareButton.setOnClickListener(this);
		}
		protected RecordBean getRecord() {
			return record;
		}
		private Handler handler;
		/**
		 * Used as the message what code, not as a time; sendEmptyMessage posts it with no delay.
		 */
		private final int messageDelay = 24;
		private Handler getHolderHandler() {
			if (handler == null) {
				// Created on first use and bound to the looper of the thread that calls this. Code
				// 25 stops playback; any other code only reads VoiceManager's current position and
				// posts nothing further.
				handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						if (message.what == 25) {
							stop();
						} else {
							VoiceManager.getInstance().getCurrentPosition();
						}
					}
				};
			}
			return handler;
		}
		public void bind(RecordBean record) {
			this.record = record;
			nameText.setText(record.getRealname());
			// A duration of "0" is drawn red; the value must parse as an int or parseInt throws.
			if (record.getCallduration().equals("0")) {
				timeText.setTextColor(Color.parseColor("#FF0033"));
			} else {
				timeText.setTextColor(Color.parseColor("#6F6F6F"));
			}
			timeText.setText(DateUtils.formatDuration(Integer.parseInt(record.getCallduration())) + "秒");
			numText.setText(record.getMobile());
			dateText.setText(record.getAdd_time());
			if (TextUtils.isEmpty(record.getUrl())) {
				soundLayout.setVisibility(View.GONE);
			} else {
				soundLayout.setVisibility(View.VISIBLE);
				// The icon follows isplay, so a row redrawn after notifyDataSetChanged shows a
				// state that was stopped elsewhere.
				if(record.isplay()){
					playButton.setImageResource(R.drawable.play_start);
				}else{
					playButton.setImageResource(R.drawable.play_stop);
				}
			}
		}
		@Override
		public void onClick(View v) {
			 int i = v.getId();
			 if (i == R.id.iv_record_play) {
				 // The flag is flipped first, and the branch below reads the new value.
				 record.setIsplay(!record.isplay());
				 if(record.isplay()){
					 if(listener != null){
						 // Reported before play so that the earlier holder's stop call on the
						 // shared PlayerManager comes before this play call.
						 listener.onHolderReady(this);
					 }
					 playButton.setImageResource(R.drawable.play_start);
					 PlayerManager.getInstance().play(record.getUrl());
					 getHolderHandler().sendEmptyMessage(messageDelay);
				 }else{
					 stop();
				 }
			} if(i == R.id.iv_record_share){
				Message msg = RecordAdapter.this.handler.obtainMessage();
				msg.what = 10;
				Bundle bundle = new Bundle();
				bundle.putString("url", record.getShareurl());
				bundle.putString("addtime", record.getAdd_time());
				bundle.putString("mobile", record.getMobile());
				msg.setData(bundle);
				RecordAdapter.this.handler.sendMessage(msg);
			} 
			
		}
		public void stop() {
			record.setIsplay(false);
			playButton.setImageResource(R.drawable.play_stop);
			PlayerManager.getInstance().stop();
			getHolderHandler().removeMessages(messageDelay);
			// Dropped so that the next play creates a fresh Handler.
			handler = null;
		}
		protected void setListener(OrderHolderListener orderHolderListener) {
			listener = orderHolderListener;
		}
	}
	
	@Override
	public void onHolderReady(RecordViewHolder holder) {
		// A repeated play on the current holder changes nothing here. Otherwise a still-playing
		// holder is stopped and the list redrawn so its row shows the stopped icon.
		if (currentHolder == holder) return;
		if (null != currentHolder) {
			boolean onPlayState = currentHolder.getRecord().isplay();
			if (onPlayState) {
				currentHolder.stop();
				notifyDataSetChanged();
			}
		}
		currentHolder = holder;
	}

	public void stopPlayback() {
		if (null != currentHolder) {
			boolean onPlayState = currentHolder.getRecord().isplay();
			if (onPlayState) {
				currentHolder.stop();
				notifyDataSetChanged();
			}
			// Cleared even when nothing was playing, so the next play is treated as coming from a
			// new holder.
			currentHolder = null;
		}
	}
}
