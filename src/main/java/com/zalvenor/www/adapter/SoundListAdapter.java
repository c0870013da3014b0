/*
 * Lists ListItemSound recordings. Each row is driven by a SoundItemHolder, which binds the item,
 * starts playback through the VoiceManager singleton when play is tapped, and polls the playback
 * position with a Handler to update the progress text and bar. The adapter is each holder's
 * ReportHolderListener: a holder that starts playing reports through onHolderReady, and the
 * adapter first stops the previous holder if it is still playing, so one tracked holder plays at a
 * time. The edit and delete buttons share the click listener passed in, and each carries its row
 * position as a tag. stopPlaying lets the owner stop the tracked holder.
 */
package com.zalvenor.www.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.VoiceManager;

import java.util.ArrayList;
import java.util.List;

public class SoundListAdapter extends BaseAdapter implements ReportHolderListener {

	private List<ListItemSound> sounds;
	/**
	 * The holder that last reported starting playback, or null after stopPlaying or before any
	 * playback.
	 */
	private SoundItemHolder playingHolder;
	private View.OnClickListener clickListener;

	public SoundListAdapter(List<ListItemSound> sounds,
			View.OnClickListener clickListener) {
		this.sounds = sounds;
		this.clickListener = clickListener;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if (sounds == null) {
			this.sounds = new ArrayList<>();
		}
	}

	@Override
	public Object getItem(int position) {
		return getSound(position);
	}

	@Override
	public int getCount() {
		return sounds.size();
	}

	public ListItemSound getSound(int position) {
		return sounds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoundItemHolder holder = null;
		// A view with no holder tag is inflated again. The adapter listener and the shared click
		// listener are attached only once for each newly created view.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater
					.from(parent.getContext());
			convertView = inflater.inflate(R.layout.listitem_sound, null);
			holder = new SoundItemHolder(convertView);
			holder.setListener(this);
			holder.deleteButton.setOnClickListener(clickListener);
			holder.editButton.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (SoundItemHolder) convertView.getTag();
		}
		ListItemSound sound = sounds.get(position);
		// The position tags are refreshed on every bind because a recycled view moves between
		// positions.
		holder.deleteButton.setTag(position);
		holder.editButton.setTag(position);
		holder.bind(sound);
		return convertView;
	}

	@Override
	public void onHolderReady(SoundItemHolder holder) {
		// A holder reporting again does nothing. Otherwise a previous holder that is still playing
		// is stopped and the list is redrawn before the new holder is recorded.
		if (playingHolder == holder) {
			return;
		}
		if (playingHolder != null && playingHolder.getSound().isPlaying()) {
			playingHolder.stopPlayback();
			notifyDataSetChanged();
		}
		playingHolder = holder;
	}

	/**
	 * Stops the tracked holder only if its item is still playing. The reference is cleared either
	 * way.
	 */
	public void stopPlaying() {
		if (playingHolder != null) {
			if (playingHolder.getSound().isPlaying()) {
				playingHolder.stopPlayback();
				notifyDataSetChanged();
			}
			playingHolder = null;
		}
	}

	public static class SoundItemHolder implements View.OnClickListener {

		protected Button editButton, deleteButton;
		private TextView nameView;
		private TextView stateView;
		private TextView reasonView;
		private ImageView stateIndicator;
		private ImageButton playButton;
		private TextView progressText, durationText;
		private ProgressBar progressBar;
		private ListItemSound sound;
		private Handler progressHandler;
		private ReportHolderListener listener;
		private final int progressMessageId = 24;
		private View itemView;

		public SoundItemHolder(View itemView) {
			this.itemView = itemView;
			nameView = (TextView) itemView.findViewById(R.id.name);
			stateView = (TextView) itemView.findViewById(R.id.state);
			reasonView = (TextView) itemView.findViewById(R.id.reason);
			stateIndicator = (ImageView) itemView.findViewById(R.id.state_indicator);
			playButton = (ImageButton) itemView.findViewById(R.id.play);
			progressText = (TextView) itemView.findViewById(R.id.playprogress);
			durationText = (TextView) itemView.findViewById(R.id.playduration);
			progressBar = (ProgressBar) itemView.findViewById(R.id.playprogressbar);
			editButton = (Button) itemView.findViewById(R.id.editname);
			deleteButton = (Button) itemView.findViewById(R.id.delete);
			Resources resources = itemView.getResources();
			Drawable editDrawable = resources.getDrawable(R.drawable.icon_edit);
			editDrawable.setBounds(0, 0, 36, 36);
			editButton.setCompoundDrawables(editDrawable, null, null, null);
			Drawable delDrawable = resources.getDrawable(R.drawable.icon_del);
			delDrawable.setBounds(0, 0, 36, 36);
			deleteButton.setCompoundDrawables(delDrawable, null, null, null);
			playButton.setOnClickListener(SoundItemHolder.this);
		}

		protected ListItemSound getSound() {
			return sound;
		}

		// progressMessageId polls the playback position, progressMessageId + 1 ends playback
		private Handler getProgressHandler() {
			// The handler is created lazily. stopPlayback sets it back to null, so the next play
			// builds a fresh one.
			if (progressHandler == null) {
				progressHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						if (msg.what == progressMessageId + 1) {
							stopPlayback();
							return;
						}
						// Each poll stores the current position on the item and shows it as a
						// percent of the duration. For example, 3000 ms into a 12000 ms clip gives
						// 3000*100/12000 = 25.
						int progress = VoiceManager.getInstance().getCurrentPosition();
						sound.setPlayingProgress(progress);
						progressText.setText(PhoneUtils.formatDuration(sound.getPlayingProgress()));
						progressBar.setProgress((int) (progress * 100 / sound.getDuration()));
						// Within 250 ms of the end, the row jumps to the full duration and 100,
						// then posts the end message 500 ms later. For example, duration 12000 and
						// position 11800 is at least 11750, so playback ends. Otherwise another
						// poll is posted in 500 ms.
						if (progress >= sound.getDuration() - 250) {
							progressText.setText(PhoneUtils.formatDuration(sound.getDuration()));
							progressBar.setProgress(100);
							sendEmptyMessageDelayed(progressMessageId + 1, 500);
						} else {
							sendEmptyMessageDelayed(progressMessageId, 500);
						}
					}

				};
			}
			return progressHandler;
		}

		public void bind(ListItemSound sound) {
			// A recycled holder bound to a different item stops the old one first if it is
			// playing. The poll handler reads the sound field, which is replaced on the next line.
			if (this.sound != null && this.sound != sound && this.sound.isPlaying()) {
				stopPlayback();
			}
			this.sound = sound;
			nameView.setText(sound.getTitle());
			stateView.setText(sound.getState());
			int statusValue = sound.getStateValue();
			// State values 0 and 1 both show an orange state with a fixed hint in the reason view.
			// Value 2 hides the reason and uses blue. Value 3 shows the reason and uses red. Any
			// other value leaves whatever colors and visibility this view had before.
			if(statusValue==0){
				stateView.setTextColor(Color.parseColor("#FF7F00"));
				reasonView.setTextColor(Color.parseColor("#FF7F00"));
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText("需运营商审核时间较长，急用请添加文字转语音模板");
			}
			else if (statusValue==1) {
					stateView.setTextColor(Color.parseColor("#FF7F00"));
					reasonView.setTextColor(Color.parseColor("#FF7F00"));
					reasonView.setVisibility(View.VISIBLE);
					reasonView.setText("需运营商审核时间较长，急用请添加文字转语音模板");
				
			}
			else if (statusValue==2) {
				reasonView.setVisibility(View.GONE);
				stateView.setTextColor(0xff56c1f7);
			}
			else if (statusValue==3) {
				reasonView.setVisibility(View.VISIBLE);
				stateView.setTextColor(0xffff0033);
			}
			// A non-empty reason from the item replaces the text set above. An empty one keeps it.
			if (!sound.getReason().isEmpty()) {
				reasonView.setText(sound.getReason());
			}
			if (sound.isPlaying()) {
				playButton.setImageResource(R.drawable.play_start);
			} else {
				playButton.setImageResource(R.drawable.play_stop);
			}
			progressText.setText(PhoneUtils.formatDuration(sound.getPlayingProgress()));
			durationText.setText(sound.getDurationString());
			// The multiplication is done in long. For example, 6000 of 24000 ms gives 25.
			progressBar.setProgress((int) (sound.getPlayingProgress() * 100L / sound.getDuration()));
		}

		public void hideActions() {
			editButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View v) {
			// Only the play button has this holder as its listener. The playing flag is toggled
			// first. When it turns on, the listener is told before VoiceManager starts, because
			// stopping the other holder calls VoiceManager.stopPlaying, which would otherwise cut
			// off this file. The first poll is then sent.
			switch (v.getId()) {
			case R.id.play:
				sound.setPlaying(!sound.isPlaying());
				if (sound.isPlaying()) {
					if (listener != null) {
						listener.onHolderReady(this);
					}
					playButton.setImageResource(R.drawable.play_start);
					System.out.println(sound.getLocalPath()+"-----------------");
					VoiceManager.getInstance().startPlaying(sound.getLocalPath());
					getProgressHandler().sendEmptyMessage(progressMessageId);
				} else {
					stopPlayback();
				}
				break;
			}

		}

		/**
		 * Resets both the item and the row to zero, stops the shared VoiceManager, drops pending
		 * poll messages and discards the handler.
		 */
		public void stopPlayback() {
			sound.setPlaying(false);
			sound.setPlayingProgress(0);
			progressText.setText(PhoneUtils.formatDuration(0));
			progressBar.setProgress(0);
			playButton.setImageResource(R.drawable.play_stop);
			VoiceManager.getInstance().stopPlaying();
			getProgressHandler().removeMessages(progressMessageId);
			progressHandler = null;
		}

		/**
		 * Switches the row to a read-only look: the edit board, state and reason are hidden, and
		 * the state indicator becomes a full-height detail icon 30 px wide. The body is skipped
		 * when no item view was given.
		 */
		public void showDetailMode() {
			if (itemView != null) {
				itemView.findViewById(R.id.edit_board).setVisibility(View.GONE);
				stateView.setVisibility(View.GONE);
				stateIndicator.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) stateIndicator.getLayoutParams();
				layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.width = 30;
				stateIndicator.setLayoutParams(layoutParams);
				stateIndicator.setImageResource(R.drawable.icon_detail);
				stateIndicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
		}

		protected void setListener(ReportHolderListener listener) {
			this.listener = listener;
		}

	}

}
