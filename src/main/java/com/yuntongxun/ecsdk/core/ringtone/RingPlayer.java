/*
 * Plays call tones through one MediaPlayer field that it shares with the completion and error
 * listeners of this package. playRing checks the enable flag for the mode in RingSettings and
 * picks a path, which on one device brand is a fixed bundled asset. It classifies the path with
 * UriScheme and dispatches to playTone, playWithVibration or playVibrateOnce, each of which builds
 * a fresh player and attaches its own listener. Repeats come from CustomRingCompletionListener
 * posting RetryPlayTask on the main-looper handler while isStarted is true. stop releases the
 * player and the vibrator, removes the pending replay and restores the audio state. setRingConfig
 * edits the settings in memory, and syncRingConfig either saves those edits to the account profile
 * or loads them back.
 */
package com.yuntongxun.ecsdk.core.ringtone;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;

import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.contact.ConfigValues;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.storage.AccountStorage;
import com.yuntongxun.ecsdk.core.storage.StorageManager;
import com.yuntongxun.ecsdk.core.util.MainLooperHandler;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import java.io.File;
import java.util.Locale;

/**
 * 铃声播放控制类
 */
public class RingPlayer {

    public static final String TAG = ECLogger.tagFor(RingPlayer.class);

    /**
     * The listeners stop, release and null this field when a pass ends, and isPlaying treats null
     * as not playing. Each play method replaces it with a new instance.
     */
    MediaPlayer mMediaPlayer;
    private AudioManager mAudioManager;
    private Vibrator mVibrator;
    /**
     * Set to 3 by the play methods when setup and start take over 2 s. Set to 4 by the listeners
     * when a pass ends more than 70 s after mStartTimeMs.
     */
    int mRingState;//响铃状态
    /**
     * Guards both the snapshot in setSpeakerStatus and the restore in stop. stop resets it to
     * false.
     */
    private boolean mIsSpkStatusChanged = false;
    /**
     * The audio mode and speakerphone state captured by setSpeakerStatus, which stop puts back
     * when mIsSpkStatusChanged is set.
     */
    private int mSaveAudioMode = AudioManager.MODE_NORMAL;
    private boolean mSaveSpeakerOn = false;

    /**
     * The stream type from the most recent play call. It is passed to setAudioStreamType and
     * returned by getStreamType.
     */
    private int streamType;
    /**
     * Read by CustomRingCompletionListener to decide whether to replay. playTone sets it after a
     * successful start, playRing sets it for outgoing asset tones, and stop clears it.
     */
    public boolean isStarted = false;
    /**
     * Reset at the top of each play method. It is compared against the current time for the 2 s
     * check there and for the 70 s check in the listeners.
     */
    long mStartTimeMs;//播放开始时间
    /**
     * Starts with the defaults, so isRingEnabled and playRing work before syncRingConfig has run.
     */
    private RingSettings mRingSettings = new RingSettings();

    public interface PlayCallback {
        /**
         * 播放完一次铃音的回调方法
         */
        void onPlayFinished();
    }

    /**
     * A one-shot hang-up callback. Every path that invokes it nulls it straight afterwards.
     */
    PlayCallback mPlayCallback;
    /**
     * The most recently posted replay, kept so that stop can remove it from mHandler.
     */
    RetryPlayTask mRetryTask;
    public final Context mContext;
    /**
     * Runs the replay tasks on the main thread.
     */
    MainLooperHandler mHandler = new MainLooperHandler(Looper.getMainLooper());

    public interface RingFinishedCallback {

        /**
         * 播放完一次铃音的回调方法
         */
        void onRingFinished();
    }

    /**
     * Told once, by RingBackCompletionListener or by the failure path of playTone, and then
     * nulled.
     */
    RingFinishedCallback mRingFinishedCallback;

    /**
     * Posted by CustomRingCompletionListener after the delay. It restarts the same source through
     * playWithVibration, which attaches a new listener and so continues the chain.
     */
    final class RetryPlayTask implements Runnable {
        private AssetFileDescriptor asset;
        private Uri uri;
        private boolean isLoop;
        private long time;
        private int mMsgWhat;

        public RetryPlayTask(AssetFileDescriptor asset, Uri uri, long playTime, boolean isLoop, int what) {
            this.asset = asset;
            this.uri = uri;
            this.time = playTime;
            this.isLoop = isLoop;
            this.mMsgWhat = what;
        }

        @Override
        public final void run() {
            playWithVibration(asset, uri, time, isLoop, mMsgWhat);
        }
    }

    /**
     * Prefers the AudioManager held by SdkContext and falls back to the system service. With a
     * null context both the audio manager and the vibrator stay null, and playRing reads
     * mAudioManager without a check, so a non-null context is a precondition for playing.
     */
    public RingPlayer(Context context) {
        mContext = context;
        if (mContext != null) {
            mAudioManager = SdkContext.getInstance().audioManager;
            if (null == mAudioManager)
                mAudioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
            mVibrator = (Vibrator) context
                    .getSystemService(Context.VIBRATOR_SERVICE);
        } else {
            ECLogger.debug(TAG, "[RingPlayer] mContext is null");
        }
    }

    /**
     * 播放铃音
     */
    private boolean playTone(AssetFileDescriptor asset, Uri uri, int mMsgWhat, boolean isLoop) {
        mStartTimeMs = StringUtils2.nowMillis();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        try {
            streamType = mMsgWhat;
            // An asset descriptor takes priority over uri, which is read only when asset is null.
            if (asset != null) {
                mMediaPlayer.setDataSource(asset.getFileDescriptor(),
                        asset.getStartOffset(), asset.getLength());
            } else {
                mMediaPlayer.setDataSource(mContext, uri);
            }

            // When a pass ends without looping, this listener releases the player and fires
            // mRingFinishedCallback.
            mMediaPlayer.setOnCompletionListener(new RingBackCompletionListener(this));
            mMediaPlayer.setOnErrorListener(new RingBackErrorListener(this));

            // This call only snapshots the mode and speaker state for stop to restore; it does not
            // switch the speakerphone itself.
            setSpeakerStatus(true);
            mMediaPlayer.setAudioStreamType(streamType);
            mMediaPlayer.setVolume(0.6f, 0.6f);
            mMediaPlayer.setLooping(isLoop);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            // Example: a call entered at t=0 whose start returns at t=2500 ms exceeds 2000 ms, so
            // it sets state 3.
            if (StringUtils2.nowMillis() - mStartTimeMs > 2000) {
                mRingState = 3;
            }
            isStarted = true;
            return true;
        } catch (Throwable e) {
            ECLogger.errorWithThrowable(TAG, e, "new MediaPlayer failed, ");
            if (mRingFinishedCallback != null) {
                mRingFinishedCallback.onRingFinished();
                mRingFinishedCallback = null;
            }
        }
        return false;
    }

    /**
     * Plays the source once and, when the ringer is in vibrate mode or in normal mode with ringer
     * vibration on, starts a repeating vibration. Replays come only from the completion listener
     * after time ms. isLoop here only decides whether the volume drops to 0.6; playRing passes it
     * as "not silent".
     */
    private boolean playWithVibration(AssetFileDescriptor asset, Uri uri, long time,
                                      boolean isLoop, int mMsgWhat) {
        mStartTimeMs = StringUtils2.nowMillis();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        try {
            streamType = mMsgWhat;
            if (asset != null) {
                mMediaPlayer.setDataSource(asset.getFileDescriptor(),
                        asset.getStartOffset(), asset.getLength());
            } else {
                mMediaPlayer.setDataSource(mContext, uri);
            }
            mMediaPlayer.setOnCompletionListener(new CustomRingCompletionListener(this, asset, uri, time, isLoop, mMsgWhat));
            mMediaPlayer.setOnErrorListener(new CustomRingErrorListener(this));

            mMediaPlayer.setAudioStreamType(streamType);
            if (isLoop) {
                mMediaPlayer.setVolume(0.6f, 0.6f);
            }

            // Looping stays off so that every pass reaches onCompletion, which is what schedules
            // the delayed replay.
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            int mode = mAudioManager.getRingerMode();
            int vibrateSetting = mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
            if (mode == AudioManager.RINGER_MODE_VIBRATE || (mode == AudioManager.RINGER_MODE_NORMAL && vibrateSetting == AudioManager.VIBRATE_SETTING_ON)) {
                // for mobile and vibrate.
                if (null == mContext) {
                    ECLogger.debug(TAG, "[startVibrate] mContext is null");
                } else {
                    // The vibrator is fetched again here because stop nulls the field.
                    mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (mVibrator != null) {
                        // The pattern alternates 1 s waits and 1 s buzzes and repeats from index
                        // 0. It runs until stop calls cancel, and each replay starts it again.
                        mVibrator.vibrate(new long[]{1000, 1000, 1000, 1000}, 0);
                    }
                }

            }
            if (StringUtils2.nowMillis() - mStartTimeMs > 2000) {
                mRingState = 3;
            }
            return true;
        } catch (Throwable e) {

            ECLogger.errorWithThrowable(TAG, e, "new MediaPlayer failed, ");
        }
        return false;
    }

    /**
     * play once tone with vibration
     */
    private boolean playVibrateOnce(AssetFileDescriptor asset, Uri uri, boolean playOnce, int mMsgWhat) {
        mStartTimeMs = StringUtils2.nowMillis();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        try {
            streamType = mMsgWhat;
            if (asset != null) {
                mMediaPlayer.setDataSource(asset.getFileDescriptor(),
                        asset.getStartOffset(), asset.getLength());
            } else {
                mMediaPlayer.setDataSource(mContext, uri);
            }

            mMediaPlayer.setOnCompletionListener(new HangUpRingCompletionListener(this));
            mMediaPlayer.setOnErrorListener(new HangUpRingErrorListener(this));
            mMediaPlayer.setAudioStreamType(streamType);

            // When playOnce is false (ringer silent or vibrate), the player is set up but never
            // prepared or started, so no completion fires. The PlayCallback is therefore delivered
            // here instead.
            if (playOnce) {
                mMediaPlayer.setVolume(0.6f, 0.6f);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } else {
                if (mPlayCallback != null) {
                    mPlayCallback.onPlayFinished();
                    mPlayCallback = null;
                }
            }
            int mode = mAudioManager.getRingerMode();
            int vibrateSetting = mAudioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
            if (mode == AudioManager.RINGER_MODE_VIBRATE
                    || (mode == AudioManager.RINGER_MODE_NORMAL
                    && vibrateSetting == AudioManager.VIBRATE_SETTING_ON)) {
                // for mobile and vibrate.
                if (null == mContext) {
                    ECLogger.debug(TAG, "[startVibrateOnce] mContext is null");
                } else {
                    mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    if (mVibrator != null) {
                        // A single 300 ms pulse, unlike the repeating pattern in
                        // playWithVibration.
                        mVibrator.vibrate(300);
                    }
                }
            }
            if (StringUtils2.nowMillis() - mStartTimeMs > 2000) {
                mRingState = 3;
            }
            return true;
        } catch (Throwable e) {

            ECLogger.errorWithThrowable(TAG, e, "new MediaPlayer failed, ");
            // A failure still delivers the PlayCallback once and then nulls it.
            if (mPlayCallback != null) {
                mPlayCallback.onPlayFinished();
                mPlayCallback = null;
            }
        }
        return false;
    }

    /**
     * Cancels and drops the vibrator, stops and releases the player, and removes any pending
     * replay. It then clears isStarted and restores the saved audio state. Each step is guarded,
     * so calling it while idle only resets fields.
     */
    public final void stop() {
        ECLogger.debug(TAG, "stop isStarted: %b", isStarted);
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }


        if (mMediaPlayer != null) {
            try {
                ECLogger.debug(TAG, "RingPlayer stop ");
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                //stopRetryTask
                if (mRetryTask != null) {
                    mHandler.removeRunnable(mRetryTask);
                }
            } catch (Exception e) {
                // If stop threw, the field is still set, so release is tried on its own here. The
                // finally block nulls the field either way.
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.release();
                    } catch (Exception ee) {
                        ECLogger.errorWithThrowable(TAG, e, "get Exception MediaPlayer stop mMediaPlayer.release()");
                    }
                }
                ECLogger.debug(TAG, "RingPlayer stop Exception");
                ECLogger.errorWithThrowable(TAG, e, "get Exception MediaPlayer stop");
            } finally {
                mMediaPlayer = null;
            }
        }
        try {

            // Once this is false, CustomRingCompletionListener schedules no more replays.
            isStarted = false;
            if (mIsSpkStatusChanged) {
                mAudioManager.setSpeakerphoneOn(mSaveSpeakerOn);
                mAudioManager.setMode(mSaveAudioMode);
            }

            // On one device brand, except the two listed models, the audio mode is also reset to
            // MODE_CURRENT.
            if (Build.BRAND.equalsIgnoreCase("Freescale") && !Build.MODEL.equalsIgnoreCase("XE1109S") && !Build.MODEL.equalsIgnoreCase("XE1103H")) {
                mAudioManager.setMode(AudioManager.MODE_CURRENT);
            }
            mIsSpkStatusChanged = false;
        } catch (Exception e) {
            ECLogger.debug(TAG, "RingPlayer stop Exception2");
        }

        mMediaPlayer = null;
    }

    public final void setPlayCallback(PlayCallback cb) {
        mPlayCallback = cb;
    }

    /**
     * 设置回调
     */
    public final void setRingFinishedCallback(RingFinishedCallback cb) {
        mRingFinishedCallback = cb;
    }

    /**
     * Captures the current audio mode and speakerphone state for stop to restore, but only while
     * mIsSpkStatusChanged is false.
     */
    public final void setSpeakerStatus(boolean isSpeakerOn) {
        ECLogger.info(TAG,
                "setSpeakerStatus, isSpeakerOn: %b, mIsSpkStatusChanged: %b",
                isSpeakerOn, mIsSpkStatusChanged);
        if (!mIsSpkStatusChanged) {
            mSaveAudioMode = mAudioManager.getMode();
            mSaveSpeakerOn = mAudioManager.isSpeakerphoneOn();

        }
        ECLogger.error(TAG, "setSpeakerStatus mode is" + mAudioManager.getMode());
    }

    /**
     * Maps a case-sensitive state name to one RingSettings slot and stores the enable flag and
     * path there. Disconnect writes the busy path. Setting changed makes the next syncRingConfig
     * save the values. Ring_silent stops playback instead, and unknown names do nothing.
     */
    public final void setRingConfig(boolean isPlayRing, String state, String uri) {
        if (mRingSettings == null) {
            mRingSettings = new RingSettings();
        }
        if ("InComing".equals(state)) {
            mRingSettings.incomingEnabled = isPlayRing;
            mRingSettings.incomingRingPath = uri;
            mRingSettings.changed = true;
        }
        if ("OutGoing".equals(state)) {
            mRingSettings.outgoingEnabled = isPlayRing;
            mRingSettings.outgoingRingPath = uri;
            mRingSettings.changed = true;
        }
        if ("Disconnect".equals(state)) {
            mRingSettings.disconnectEnabled = isPlayRing;
            mRingSettings.busyRingPath = uri;
            mRingSettings.changed = true;
        }
        if ("Ring_silent".equals(state)) {
            stop();
        }
        if ("HangUp".equals(state)) {
            mRingSettings.hangUpEnabled = isPlayRing;
            mRingSettings.hangUpRingPath = uri;
            mRingSettings.changed = true;
        }
    }

    /**
     * Null settings count as enabled. Unknown modes return false, so playRing refuses them.
     */
    public final boolean isRingEnabled(int state) {
        if (mRingSettings == null) {
            return true;
        }
        switch (state) {
            case RingMode.MODE_PLAY_ONCE:
                return mRingSettings.incomingEnabled;
            case RingMode.MODE_PLAY_LOOP:
                return mRingSettings.outgoingEnabled;
            case RingMode.MODE_PLAY_LONG:
                return mRingSettings.disconnectEnabled;
            case RingMode.MODE_PLAY_VIBRATE:
                return mRingSettings.hangUpEnabled;
            default:
                return false;
        }
    }

    /**
     * play RingTone.
     *
     * @param state ring type.
     */
    public final boolean playRing(int state, long time, int mMsgWhat) {
        if (!isRingEnabled(state)) {
            ECLogger.debug(TAG, "not enable play ringTone .");
            return false;
        }

        // A null path, which happens for an unknown mode or a stored null, falls through to
        // UNKNOWN below and returns false. On the special brand the incoming asset is forced only
        // for the two listed models.
        String ring = null;
        switch (state) {
            case RingMode.MODE_PLAY_ONCE:
                if (Build.BRAND.equalsIgnoreCase("Freescale") && (Build.MODEL
                        .equalsIgnoreCase("XE1109S") || Build.MODEL.equalsIgnoreCase("XE1103H"))) {
                    ring = "assets://incoming.ogg";
                } else {
                    ring = mRingSettings.incomingRingPath;
                }

                break;
            case RingMode.MODE_PLAY_LOOP:
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    ring = "assets://outgoing.ogg";
                } else {
                    ring = mRingSettings.outgoingRingPath;
                }

                break;
            case RingMode.MODE_PLAY_LONG:
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    ring = "assets://busy.ogg";
                } else {
                    ring = mRingSettings.busyRingPath;
                }

                break;
            case RingMode.MODE_PLAY_VIBRATE:
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    ring = "assets://playend.mp3";
                } else {
                    ring = mRingSettings.hangUpRingPath;
                }
                break;
        }
        // isSilence reaches the play methods inverted. It lowers the volume in playWithVibration
        // and suppresses audio entirely in playVibrateOnce.
        boolean isSilence = false;
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                || mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
            isSilence = true;

        // In each branch incoming goes to playWithVibration, which replays only while isStarted is
        // true, hang-up goes to playVibrateOnce, and the rest go to playTone, looping only for
        // outgoing. In the ASSETS branch outgoing also goes to playWithVibration after isStarted
        // is set. Example: ringback with time 3000 plays once, waits 3 s, then plays again.
        switch (UriScheme.fromUri(ring)) {
            case FILE: {
                String path = UriScheme.FILE.stripScheme(ring);
                if (state == RingMode.MODE_PLAY_ONCE
                        || state == RingMode.MODE_PLAY_VIBRATE) {
                    if (state == RingMode.MODE_PLAY_VIBRATE) {
                        return playVibrateOnce(null, Uri.fromFile(new File(path)), !isSilence, mMsgWhat);
                    }
                    return playWithVibration(null, Uri.fromFile(new File(path)), time, !isSilence, mMsgWhat);
                }
                return playTone(null, Uri.fromFile(new File(path)), mMsgWhat, state == RingMode.MODE_PLAY_LOOP);
            }

            case ASSETS: {
                String schemeAssetpath = UriScheme.ASSETS.stripScheme(ring);
                try {
                    // The descriptor is opened from the SdkContext assets rather than from
                    // mContext. It is handed on, so every replay reuses this same descriptor.
                    AssetFileDescriptor descriptor = SdkContext.getContext().getAssets()
                            .openFd(schemeAssetpath);
                    if (state == RingMode.MODE_PLAY_ONCE || state == RingMode.MODE_PLAY_VIBRATE) {
                        if (state == RingMode.MODE_PLAY_VIBRATE) {
                            return playVibrateOnce(descriptor, null, !isSilence, mMsgWhat);
                        }
                        return playWithVibration(descriptor, null, time, !isSilence, mMsgWhat);
                    } else if (state == RingMode.MODE_PLAY_LOOP) {
                        //外拨电话，播放回铃音
                        isStarted = true;
                        return playWithVibration(descriptor, null, time, !isSilence, mMsgWhat);
                    } else {
                        return playTone(descriptor, null, mMsgWhat, state == RingMode.MODE_PLAY_LOOP);
                    }
                } catch (Exception e) {
                    ECLogger.errorWithThrowable(TAG,
                            e,
                            "get Exception on startPlayCustomRing");
                    return false;
                }
            }

            case CONTENT:
                try {
                    Uri uri = Uri.parse(ring);
                    if (state == RingMode.MODE_PLAY_ONCE || state == RingMode.MODE_PLAY_VIBRATE) {
                        if (state == RingMode.MODE_PLAY_VIBRATE)
                            return playVibrateOnce(null, uri, !isSilence, mMsgWhat);
                        return playWithVibration(null, uri, time, !isSilence, mMsgWhat);
                    } else {
                        return playTone(null, uri, mMsgWhat, state == RingMode.MODE_PLAY_LOOP);
                    }
                } catch (Exception e) {
                    ECLogger.errorWithThrowable(TAG,
                            e,
                            "get Exception on startPlayCustomRing");
                    return false;
                }
            case RAW: {
                int rawId = StringUtils2.parseInt(UriScheme.RAW
                        .stripScheme(ring), 0);

                if (state == RingMode.MODE_PLAY_ONCE || state == RingMode.MODE_PLAY_VIBRATE) {
                    if (state == RingMode.MODE_PLAY_VIBRATE) {
                        return playVibrateOnce(null, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + rawId), !isSilence, mMsgWhat);
                    }
                    return playWithVibration(null, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + rawId), time, !isSilence, mMsgWhat);
                }
                return playTone(null, Uri.parse("android.resource://" + mContext.getPackageName() + "/" + rawId), mMsgWhat, state == RingMode.MODE_PLAY_LOOP);
            }

            // Unrecognised or null paths end here and the method returns false.
            case UNKNOWN:
            default:
                ECLogger.error(
                        TAG,
                        "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))",
                        ring);
        }
        return false;
    }

    /**
     * The integer mode ids used by playRing and isRingEnabled. valuesCopy hands out a clone, so
     * callers cannot alter the table.
     */
    public static final class RingMode {

        /**
         * 呼入铃音
         */
        public static final int MODE_PLAY_ONCE = 1;

        /**
         * 外拨回铃音
         */
        public static final int MODE_PLAY_LOOP = 2;
        /**
         * 断开时的忙音
         */
        public static final int MODE_PLAY_LONG = 3;

        /**
         * 挂断音
         */
        public static final int MODE_PLAY_VIBRATE = 4;

        private static final int[] typeValues = {1, 2, 3, 4};

        public static int[] valuesCopy() {
            return typeValues.clone();
        }

        protected RingMode() {
        }
    }

    /**
     * Forces MODE_NORMAL on the two listed models. On other devices it sets MODE_CURRENT, but only
     * when an AudioManager exists.
     */
    public final void resetAudioMode() {
        if (Build.MODEL.equalsIgnoreCase("XE1109S") || Build.MODEL.equalsIgnoreCase("XE1103H")) {
            ECLogger.error(TAG, "set mode 0 for car device");
            ECLogger.error(TAG, "oncallrelease");
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            if (mAudioManager != null)
                mAudioManager.setMode(AudioManager.MODE_CURRENT);
        }
    }

    /**
     * Sync RingPlayer config on preferences.
     */
    public final void syncRingConfig() {

        if (mRingSettings == null) {
            mRingSettings = new RingSettings();
        }

        // config keys: 24 changed, 19/18 incoming, 21/20 outgoing, 23/22 disconnect, 26/25 hang up
        if (mRingSettings.changed) {
            ECLogger.debug(TAG, "update RingPlayer builder.");
            try {
                AccountStorage storage = StorageManager.getAccountStorage();
                // Without account storage nothing is saved and changed stays true, so the next
                // call tries to save again.
                if (storage == null)
                    return;
                ConfigValues c = storage.getProfileStorage();
                // The changed flag is saved too, and it is what the load branch checks. Clearing
                // it in memory afterwards sends the next call down the load branch.
                c.set(24, mRingSettings.changed);
                c.set(19, mRingSettings.incomingEnabled);
                c.set(18, mRingSettings.incomingRingPath);
                c.set(21, mRingSettings.outgoingEnabled);
                c.set(20, mRingSettings.outgoingRingPath);
                c.set(23, mRingSettings.disconnectEnabled);
                c.set(22, mRingSettings.busyRingPath);
                c.set(26, mRingSettings.hangUpEnabled);
                c.set(25, mRingSettings.hangUpRingPath);
                mRingSettings.changed = false;
            } catch (Exception e) {
                ECLogger.debug(TAG, "[update] Exception");
                ECLogger.errorWithThrowable(TAG, e, "get Exception update");
            }
        } else {
            try {
                AccountStorage storage = StorageManager.getAccountStorage();
                if (storage == null)
                    return;
                ConfigValues c = storage.getProfileStorage();
                // Loads only after a save has happened (key 24 true). Missing booleans read as
                // false. A path is read only for an enabled tone, so a disabled tone keeps its
                // in-memory path.
                if (StringUtils2.nullAsFalse((Boolean) c.get(24))) {
                    mRingSettings.incomingEnabled = StringUtils2.nullAsFalse((Boolean) c.get(19));
                    if (mRingSettings.incomingEnabled) {
                        mRingSettings.incomingRingPath = StringUtils2.nullAsEmpty((String) c.get(18));
                    }

                    mRingSettings.outgoingEnabled = StringUtils2.nullAsFalse((Boolean) c.get(21));
                    if (mRingSettings.outgoingEnabled) {
                        mRingSettings.outgoingRingPath = StringUtils2.nullAsEmpty((String) c.get(20));
                    }

                    mRingSettings.disconnectEnabled = StringUtils2.nullAsFalse((Boolean) c.get(23));
                    if (mRingSettings.disconnectEnabled) {
                        mRingSettings.busyRingPath = StringUtils2.nullAsEmpty((String) c.get(22));
                    }

                    mRingSettings.hangUpEnabled = StringUtils2.nullAsFalse((Boolean) c.get(26));
                    if (mRingSettings.hangUpEnabled) {
                        mRingSettings.hangUpRingPath = StringUtils2.nullAsEmpty((String) c.get(25));
                    }
                }
            } catch (Exception e) {
                ECLogger.debug(TAG, "[initDefault] Exception");
                ECLogger.errorWithThrowable(TAG, e, "get Exception initDefault");
            }
        }

    }

    /**
     * By default the incoming, outgoing and disconnect tones are on and the hang-up tone is off,
     * and each path points at a bundled asset.
     */
    public static final class RingSettings {

        boolean changed = false;

        boolean incomingEnabled = true;

        boolean outgoingEnabled = true;

        boolean disconnectEnabled = true;

        boolean hangUpEnabled = false;

        String incomingRingPath = "assets://incoming.ogg";

        String outgoingRingPath = "assets://outgoing.ogg";

        String busyRingPath = "assets://busy.ogg";

        String hangUpRingPath = "assets://playend.mp3";

    }

    public enum UriScheme {

        FILE("file"), CONTENT("content"), ASSETS("assets"), RAW("raw"), UNKNOWN("");

        private String scheme;

        private String schemePrefix;

        UriScheme(String scheme) {
            this.scheme = scheme;
            schemePrefix = scheme + "://";
        }

        /**
         * Defines scheme of incoming URI
         */
        public static UriScheme fromUri(String imageUri) {
            // Checks the schemes in declaration order and returns the first whose prefix matches.
            // A null path, or one matching no real scheme, yields UNKNOWN.
            if (imageUri != null) {
                for (UriScheme s : values()) {
                    if (s.matchesScheme(imageUri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean matchesScheme(String imageUri) {
            return imageUri.toLowerCase(Locale.US).startsWith(schemePrefix);
        }

        public final String stripScheme(String imageUri) {
            if (matchesScheme(imageUri) == false) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", imageUri, scheme));
            }
            return imageUri.substring(schemePrefix.length());
        }

    }

    /**
     * @return Is ringtone playing
     */
    public final boolean isPlaying() {
        // Between a completion and its scheduled replay the player field is null, so this reports
        // false during that delay.
        return mMediaPlayer != null && isStarted;
    }

    public final int getStreamType() {
        return streamType;
    }

}
