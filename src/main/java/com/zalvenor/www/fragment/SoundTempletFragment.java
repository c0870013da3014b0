/*
 * Keeps a list of recorded voice templates and runs a popup flow for recording new ones. onCreate
 * loads the saved sounds into soundList. SoundListAdapter shows that list, and the list is saved
 * back through VoiceRecord after each add, rename or delete. A recording board drives stop, redo
 * and listen, while timeHandler ticks either a countdown from 48 seconds or the playback position;
 * a kept recording becomes the pending item, is named on a second board and is uploaded. Server
 * replies reach resultHandler, which inserts the new item, finishes the activity or opens login,
 * and tapping an approved item returns its id as the activity result.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.SoundNoteActivity;
import com.zalvenor.www.adapter.SoundListAdapter;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceRecord;
import com.zalvenor.www.view.DeleteTemplateView;
import com.zalvenor.www.view.EditNameView;
import com.zalvenor.www.view.EditNameView.EditNameListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is the click listener for its own views, for both popup boards and for views handed
 * to SoundListAdapter, so onClick routes every button by view id.
 */
public class SoundTempletFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Used as the log tag for the server replies in deleteSound and uploadSound.
     */
    final String        TAG              = "SoundTempletFragment";
    /**
     * The one list behind the adapter and behind VoiceRecord.saveSounds; adds, renames and
     * removals change it in place and then notify the adapter.
     */
    private List<ListItemSound> soundList;
    private ListView            listView;
    private TextView duration;
    private TextView record_status;
    private ImageButton record_stop;
    private Button    record_redo;
    private Button    record_listen;
    //
    private SoundListAdapter adapter;
    //
    private ImageButton          recordSoundBtn;
    /**
     * Non-null only while the recording popup is shown; handleBackKey and the cancel case test it
     * to tell whether that popup is open.
     */
    private View                 recordingBoard;
    /**
     * Path of the file being recorded or played back, and the source that createPending reads. A
     * new path is made for each recording start, and the pending item is the recording waiting to
     * be named and uploaded.
     */
    private String               recordPath;
    //
    private ListItemSound    pending;

    private View       nameBoard;
    private EditText   templetName;
    private Handler    timeHandler;
    private EditNameView   editNameDialog;
    private DeleteTemplateView deleteDialog;
    //
    private final               int PLAY_TICK_WHAT      = 34;
    /**
     * PLAY_TICK_WHAT and RECORD_TICK_WHAT are the two message codes on timeHandler: one polls the
     * playback position and one counts down the recording time.
     */
    private final               int RECORD_TICK_WHAT    = 35;
    /**
     * Recording cap in milliseconds. The record tick adds 1000 each second until recordedMS equals
     * this value, so it must stay a whole multiple of 1000 or the countdown never stops.
     */
    private final               int MAX_RECORD_MS       = 48000;
    /**
     * Duration of the file as measured when stop is pressed during recording, checked against the
     * 5000 ms minimum.
     */
    private int                     recordMS;
    /**
     * Milliseconds counted so far by the record tick. It is reset to 0 each time a recording
     * starts.
     */
    private int                     recordedMS           = 0;
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds soundList from the sounds VoiceRecord has stored for this activity, before any
        // view exists, so onResume can attach it straight away.
        super.onCreate(savedInstanceState);
        soundList = new ArrayList<ListItemSound>();
        //
        List<Sound> sounds = VoiceRecord.getSounds(getActivity());
        // Converts each stored Sound to a list row while keeping the stored order.
        for (Sound Sound : sounds) {
            ListItemSound listItemSound = Sound.convertToListItem(Sound);
            soundList.add(listItemSound);
        }
        //
        timeHandler = new Handler(){
            // Both tick loops reschedule themselves by sending the same code again, and
            // removeMessages elsewhere is how they are stopped.
            public void handleMessage(Message msg) {
                // Playback tick, repeated every 500 ms while playing.
                if (msg.what == PLAY_TICK_WHAT) {
                    // Stops once the position is within 250 ms of the pending item's duration. For
                    // example, with a duration of 6000 and a position of 5800, 5800 + 250 = 6050 ≥
                    // 6000, so the display resets to 00:00 and playback stops. This relies on
                    // pending having been set by createPending.
                    int MS = VoiceRecord.getInstance().getCurrentPosition();
                    //当播放时间快到了时间总计时候停止播放指示运行
                    if (pending.getDuration() <= MS + 250) {
                        // 停止播放
                        duration.setText("00:00");
                        // Stops playback only if it is still running, since the player may already
                        // have reached the end.
                        if (VoiceRecord.getInstance().isPlaying()) {
                            VoiceRecord.getInstance().stopPlaying();
                        }
                        return;
                    }
                    // Shows the elapsed position and then polls again in half a second.
                    duration.setText(PhoneUtils.formatTime(MS));
                    sendEmptyMessageDelayed(PLAY_TICK_WHAT, 500);
                }else if(msg.what == RECORD_TICK_WHAT ){
                    // Shows the remaining time. At recordedMS 0 this is 48000, and after 12 ticks
                    // it is 48000 − 12000 = 36000.
                    int MS = MAX_RECORD_MS- recordedMS;
                    duration.setText(PhoneUtils.formatTime(MS));
                    // When the cap is reached, this stops recording without the user pressing stop
                    // and switches the board to its finished state.
                    if(MAX_RECORD_MS == recordedMS){
                        // 停止录音
                        VoiceRecord.getInstance().stopRecording();
                        // Hides the stop button and sets the redo and listen buttons to their
                        // active icons and colour so the finished recording can be replayed or
                        // redone.
                        record_stop.setVisibility(View.INVISIBLE);
                        Resources res = getResources();
                        Drawable drawable = res.getDrawable(R.drawable.play_record);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        record_redo.setCompoundDrawables(null, null, drawable, null);
                        record_redo.setTextColor(getResources().getColor(R.color.text_active));
                        record_listen.setTextColor(getResources().getColor(R.color.text_active));
                        //
                        Drawable _drawable = res.getDrawable(R.drawable.play_stop);
                        _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
                        record_listen.setCompoundDrawables(null, null, _drawable, null);
                        record_status.setText(R.string._record_finish);
                        //
                        createPending();
                        // createPending measures the saved file, so the display shows the real
                        // length instead of the 48-second cap.
                        duration.setText(PhoneUtils.formatTime(pending.getDuration()));
                    }else {
                        // Counts one more second and ticks again a second later. With the first
                        // tick sent at once, the cap is reached on the 49th tick, about 48 seconds
                        // in.
                        recordedMS += 1000;
                        sendEmptyMessageDelayed(RECORD_TICK_WHAT, 1000);
                    }
                }
            };
        };
    }
    //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, as onCreateView expects.
        View v = inflater.inflate(R.layout.fragment_templet_sound, container, false);
        return v;
    }

    /**
     * Finds the list and the two top-level buttons. The popup views are bound later in
     * bindRecordingViews, because those boards do not exist yet.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Item taps go to onItemClick, which returns an approved template to the caller.
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        //
        View HBovwerBar = view.findViewById(R.id.help);
        // The help view opens SoundNoteActivity through the help case in onClick.
        HBovwerBar.setOnClickListener(this);
        recordSoundBtn = (ImageButton) view.findViewById(R.id.record_sound);
        recordSoundBtn.setOnClickListener(this);
    }
    //
    @Override
    public void onResume() {
        // A new adapter is built on each resume around the same soundList, so changes made while
        // paused still show.
        super.onResume();
        // The adapter is given this fragment, whose onClick handles the editname and delete clicks
        // and reads the row index from the clicked view's tag.
        adapter = new SoundListAdapter(soundList, this);
        listView.setAdapter(adapter);
    }
    //
    @Override
    public void onClick(View v) {
        // All buttons share this switch, so a view id added to any board needs a case here, or the
        // click falls to default and does nothing.
        switch (v.getId()) {
        // Starts a new recording and opens the recording board.
        case R.id.record_sound: {
            // Stops any playback in the list before the recorder starts.
            adapter.stopPlaying();
            // The current time in milliseconds becomes the file name, so each start writes to a
            // new file.
            String voiceName = ""+ (System.currentTimeMillis());
            recordPath = VoiceRecord.getVoicePath(voiceName);
            // If the recorder fails to start, the method returns before any popup or tick is set
            // up, so the screen stays as it was.
            try {
                VoiceRecord.getInstance().startRecording(recordPath);
            } catch (Exception e) {
                // The exception is dropped without any message to the user.
                return;
            }
            //创建录音窗口
            recordSoundBtn.setImageResource(R.drawable.record_voice_stop_icon);
            // The board is inflated with no parent because PopupUtils shows it as a popup.
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            recordingBoard = inflater.inflate(R.layout.board_recording, null);
            PopupUtils.showPopup(getActivity(), recordingBoard);
            // This must run after the board is inflated and before the first tick, because the
            // tick writes to the duration view that it binds.
            bindRecordingViews();
            // Resets the countdown so a new recording starts at the full 48 seconds.
            recordedMS = 0;
            // The first tick runs at once and shows the full remaining time.
            timeHandler.sendEmptyMessage(RECORD_TICK_WHAT);
            break;
        }
        case R.id.help: {
            startActivity(new Intent(getActivity(), SoundNoteActivity.class));
            break;
        }
        // The OK button on the recording board keeps the recording if it is long enough.
        case R.id.ok: {
            // Stops the countdown before stopping the recorder, so no tick can run against a
            // stopped recorder.
            timeHandler.removeMessages(RECORD_TICK_WHAT);
            //
            VoiceRecord.getInstance().stopRecording();
            //
            if (recordingBoard != null) {
                PopupUtils.dismissPopup(recordingBoard);
                recordingBoard = null;
            }
            //
            int duration  = VoiceRecord.getInstance().getDuration(recordPath);
            // Recordings shorter than 5 seconds are discarded. For example, a 4200 ms file is
            // deleted, the record icon is reset and no name board appears.
            if (duration < 5000) {
                // Deletes the file only if it exists.
                File file = new File(recordPath);
                if (file.exists())
                    file.delete();
                recordSoundBtn.setImageResource(R.drawable.record_voice_icon);
                return;
            }
            // Builds the pending item from the saved file, then asks for a name. The upload waits
            // for the sure button.
            createPending();
            showNameBoard();
            recordSoundBtn.setImageResource(R.drawable.record_voice_icon);
            break;
        }
        // Cancel stops whichever of recording or playback is active, together with its tick, and
        // discards the file and the pending item.
        case R.id.cancel: {
            // Each check guards its stop call, so cancel also works when nothing is running.
            if (VoiceRecord.getInstance().isRecording()) {
                VoiceRecord.getInstance().stopRecording();
                timeHandler.removeMessages(RECORD_TICK_WHAT);
            }

            if (VoiceRecord.getInstance().isPlaying()) {
                VoiceRecord.getInstance().stopPlaying();
                timeHandler.removeMessages(PLAY_TICK_WHAT);
            }
            recordSoundBtn.setImageResource(R.drawable.record_voice_icon);
            if (recordingBoard != null) {
                PopupUtils.dismissPopup(recordingBoard);
                recordingBoard = null;
                File file = new File(recordPath);
                if (file.exists())
                    file.delete();
            }
            //
            File file = new File(recordPath);
            // The current recording file is deleted whether or not the board was still open.
            if (file.exists())
                file.delete();
            // Clearing pending means a later sure click has no item until a new recording sets
            // one.
            if (pending != null)
                pending = null;
            break;
        }

        // The stop button acts as stop-recording while recording and as a play/stop toggle
        // otherwise.
        case R.id.record_stop: {

            // While recording: stop the countdown, hide the button and measure the saved file.
            if (VoiceRecord.getInstance().isRecording()) {
                //停止计时
                timeHandler.removeMessages(RECORD_TICK_WHAT);
                //
                record_stop.setVisibility(View.INVISIBLE);
                // The recorder is stopped before getDuration, so the length is read from the
                // finished file.
                VoiceRecord.getInstance().stopRecording();
                // Kept in recordMS and compared with the same 5000 ms minimum used by the OK
                // button.
                recordMS = VoiceRecord.getInstance().getDuration(recordPath);
                // A short recording is deleted and the board offers redo only. Listen stays grey
                // and no pending item is made.
                if (recordMS < 5000) {
                    //录音时长太短
                    File file = new File(recordPath);
                    if (file.exists())
                        file.delete();
                    ToastUtils.showToast(getContext(), "录音时长太短，最少5秒钟");
                    //
                    Resources res = getResources();
                    Drawable drawable = res.getDrawable(R.drawable.play_record);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    record_redo.setCompoundDrawables(null, null, drawable, null);
                    record_status.setText(R.string._again);
                    record_redo.setTextColor(getResources().getColor(R.color.text_active));
                } else {
                    //开始听录音记录
                    record_status.setText(R.string._record_finish);
                    //
                    Resources res = getResources();
                    // For a long enough recording, redo and listen become active and pending is
                    // built from the file.
                    Drawable drawable = res.getDrawable(R.drawable.play_record);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    record_redo.setCompoundDrawables(null, null, drawable, null);
                    record_redo.setTextColor(getResources().getColor(R.color.text_active));
                    //
                    record_listen.setTextColor(getResources().getColor(R.color.text_active));
                    Drawable _drawable = res.getDrawable(R.drawable.play_stop);
                    _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
                    record_listen.setCompoundDrawables(null, null, _drawable, null);
                    //
                    createPending();
                    // Shows the measured length instead of the remaining countdown.
                    duration.setText(PhoneUtils.formatTime(recordMS));
                }
            } else {
                // When not recording, this toggles playback of recordPath and starts or stops the
                // position tick to match.
                if (VoiceRecord.getInstance().isPlaying()) {
                    VoiceRecord.getInstance().stopPlaying();
                    record_stop.setImageResource(R.drawable.record_voice_start_icon);
                    record_status.setText(R.string._play_stoped);
                    //停止计时器
                    timeHandler.removeMessages(PLAY_TICK_WHAT);
                } else {
                    // Playback starts and the position tick begins right away.
                    VoiceRecord.getInstance().startPlaying(recordPath);
                    record_stop.setVisibility(View.INVISIBLE);
                    record_status.setText(R.string._playing);
                    timeHandler.sendEmptyMessage(PLAY_TICK_WHAT);
                }
            }
            break;
        }
        // Redo records again to a new file and restarts the countdown.
        case R.id.record_redo: {
            // Ignored while recording, so an active recording is never restarted halfway.
            if (VoiceRecord.getInstance().isRecording()) {
                // 如果在录音，什么都不做
                return;
            }

            // Playback is stopped first so the player and recorder are not both active.
            if (VoiceRecord.getInstance().isPlaying()) {
                VoiceRecord.getInstance().stopPlaying();
                timeHandler.removeMessages(PLAY_TICK_WHAT);
            }

            // 开始录音
            duration.setText(PhoneUtils.formatTime(MAX_RECORD_MS));
            // The stop button is shown again, since a finished recording hid it.
            record_stop.setVisibility(View.VISIBLE);
            // A new timestamp name gives a new path, so recordPath and later createPending point
            // at the new take.
            String voiceName = ""+ (System.currentTimeMillis());
            recordPath = VoiceRecord.getVoicePath(voiceName);
            try {
                VoiceRecord.getInstance().startRecording(recordPath);
            } catch (Exception e1) {
                return;
            }
            //
            recordSoundBtn.setImageResource(R.drawable.record_voice_stop_icon);
            //
            Resources res = getResources();
            // Redo and listen are greyed out while recording. The record tick or the stop button
            // turns them back on when recording ends.
            Drawable _drawable = res.getDrawable(R.drawable.play_record_gray);
            _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
            record_redo.setCompoundDrawables(null, null, _drawable, null);
            record_redo.setTextColor(getResources().getColor(R.color.text_gray));
            //
            record_listen.setTextColor(getResources().getColor(R.color.text_gray));

            Drawable __drawable = res.getDrawable(R.drawable.play_stop_gray);
            __drawable.setBounds(0, 0, __drawable.getMinimumWidth(), __drawable.getMinimumHeight());
            record_listen.setCompoundDrawables(null, null, __drawable, null);

            // Resets the countdown to the full 48 seconds and starts ticking.
            recordedMS = 0;
            timeHandler.sendEmptyMessage(RECORD_TICK_WHAT);

            break;
        }
        // Listen toggles playback of the current recording from the board.
        case R.id.record_listen: {
            // Does nothing while recording.
            if (VoiceRecord.getInstance().isRecording()) {
                // 如果在录音，什么都不做
                return;
            }
            //
            Resources res = getResources();
            // Stops playback and its tick, and resets the listen icon to the stopped state.
            if  (VoiceRecord.getInstance().isPlaying()) {
                VoiceRecord.getInstance().stopPlaying();
                //
                timeHandler.removeMessages(PLAY_TICK_WHAT);
                //
                record_stop.setVisibility(View.INVISIBLE);
                //
                record_status.setText(R.string._play_stoped);
                //
                Resources _res = getResources();
                Drawable _drawable = _res.getDrawable(R.drawable.play_stop);
                _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
                record_listen.setCompoundDrawables(null, null, _drawable, null);
                record_listen.setTextColor(getResources().getColor(R.color.text_active));
            } else {
                // Plays only if the recording file still exists, so a take deleted for being too
                // short cannot be played.
                File file = new File(recordPath);
                if (file.exists()) {
                    // Playback starts before the first tick so getCurrentPosition has a player to
                    // read.
                    VoiceRecord.getInstance().startPlaying(recordPath);
                    record_stop.setVisibility(View.INVISIBLE);
                    record_status.setText(R.string._playing);
                    timeHandler.sendEmptyMessage(PLAY_TICK_WHAT);
                    //
                    Drawable _drawable = res.getDrawable(R.drawable.play_start);
                    _drawable.setBounds(0, 0, _drawable.getMinimumWidth(), _drawable.getMinimumHeight());
                    record_listen.setCompoundDrawables(null, null, _drawable, null);
                }
            }
            break;
        }
        // The sure button on the name board names the pending recording and uploads it.
        case R.id.sure: {
            // The name comes from the EditText bound in showNameBoard.
            String name = templetName.getText().toString();
            // An empty name keeps the board open and shows a toast asking for a valid name.
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(getActivity(), R.string._input_validname, Toast.LENGTH_SHORT).show();
                return;
            }

            // Resets the record icon and closes the board before the upload. The list only changes
            // when resultHandler gets a success.
            recordSoundBtn.setImageResource(R.drawable.record_voice_icon);
            //
            PopupUtils.dismissPopup(nameBoard);
            nameBoard = null;
            //
            pending.setTitle(name);
            //
            uploadSound(pending);
            // uploadSound runs asynchronously, so the click returns before any server reply.
            break;
        }
        // Opens a rename dialog for the list row whose index is in the clicked view's tag.
        case R.id.editname: {
            //编辑模板名
            int index = PhoneUtils.parseIndex(v.getTag());
            // If parseIndex returns -1, no dialog opens.
            if(-1 == index ) break;
            // The callbacks capture index, so they act on the row that was tapped when the dialog
            // opened.
            editNameDialog = new EditNameView(getActivity(), new EditNameListener() {
                @Override
                public void onConfirm(String value)  {
                    PopupUtils.dismissPopup(editNameDialog.getView());
                    editNameDialog = null;
                    // The title is changed locally first. The server call below does not affect
                    // the local title.
                    soundList.get(index).setTitle(value);
                    System.out.println(soundList.get(index).getId()+"*********"+value+"**********************************************************************");
                    // The server is given the item's id as a string along with the new title.
                    updateSoundTitle(String.valueOf(soundList.get(index).getId()), value);
                    adapter.notifyDataSetChanged();
                    // Saves the whole list, so the new title is kept across restarts.
                    VoiceRecord.saveSounds(getActivity(), soundList);
                }

                @Override
                public void onCancel() {
                    PopupUtils.dismissPopup(editNameDialog.getView());
                    editNameDialog = null;
                }
            });
            //
            PopupUtils.showPopup(getActivity(), editNameDialog.getView());
            break;
        }
        // Opens a confirm dialog that removes a list row, its file and its server copy.
        case R.id.delete: {
            //删除模板
            int index = PhoneUtils.parseIndex(v.getTag());
            // Skips the dialog for an unknown index or one beyond the list, so remove(index) later
            // stays in range.
            if(-1 == index || index >= soundList.size()) break;
            // DeleteTemplateView reuses EditNameListener. Only onConfirm and onCancel matter here,
            // and the value passed to onConfirm is not used.
            deleteDialog = new DeleteTemplateView(getActivity(), new EditNameListener() {
                @Override
                public void onConfirm(String value)  {
                    PopupUtils.dismissPopup(deleteDialog.getView());
                    deleteDialog = null;
                    // Removes the row first, keeping the returned item for the file and server
                    // steps.
                    ListItemSound sound = soundList.remove(index);
                    File file = new File(sound.getLocalPath());
                    // deleteOnExit only schedules the file to be deleted when the virtual machine
                    // exits, not now.
                    file.deleteOnExit();
                    adapter.notifyDataSetChanged();
                    VoiceRecord.saveSounds(getActivity(), soundList);
                    // The server request is sent after the local removal and save. deleteSound
                    // only logs the reply, so a server failure leaves the row removed locally.
                    deleteSound(sound);
                }

                @Override
                public void onCancel() {
                    PopupUtils.dismissPopup(deleteDialog.getView());
                    deleteDialog = null;
                }
            });
            //
            PopupUtils.showPopup(getActivity(), deleteDialog.getView());
            break;
        }
        default:
            break;
        }
    }
    //
    private void deleteSound( final ListItemSound sound){
        // The login name and token come from the "user_set" preferences, defaulting to empty
        // strings, and are encoded before the request. uploadSound and updateSoundTitle read them
        // the same way.
        SharedPreferences sp = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = sp.getString("username","");
        String token=sp.getString("token","");
        username = StringUtils.encode(username);
        token = StringUtils.encode(token);
        // The reply is only logged, with the template id in front of the body.
        ExpressApi.getInstance().deleteVoiceTpl(username, token, "" + sound.getId(), new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, String body, List<okhttp3.Cookie> headers) {
                Log.e(TAG, sound.getId() + body);
            }
        }, getContext());

    }

    /**
     * Sends the recording to the server as Base64 together with its title and duration, then turns
     * the reply into a resultHandler message.
     */
    private void uploadSound(final ListItemSound sound){
        // The whole file is read and encoded in memory before the request.
        String base64 = VoiceRecord.encodeFileBase64(sound.getLocalPath());
        //通过sp得到用户名密码
        SharedPreferences sp = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = sp.getString("username","");
        String token=sp.getString("token","");
        username = StringUtils.encode(username);
        token = StringUtils.encode(token);
        // The local duration is captured for the callback, where it can replace the server's
        // value.
        final long duration = sound.getDuration();
        Log.e(TAG, "duration="+duration);
        // The duration is sent as a decimal string of milliseconds.
        ExpressApi.getInstance().uploadTplFile( username, token, "1", sound.getTitle(), base64, ""+sound.getDuration(), new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, String body, List<okhttp3.Cookie> headers) {
                // The body is parsed only when httpCode is -1. Any other code goes to
                // resultHandler as a message code, for example -2 or -3 for the network toasts.
                if (httpCode == -1) {
                    System.out.println(body);
                    // The body must be JSON with return_code and return_info. A missing
                    // return_code makes parseInt throw inside the callback.
                    JSONObject json = JSON.parseObject(body);
                    int state = Integer.parseInt(json.getString("return_code"));
                    final String info=json.getString("return_info");
                    // A negative return_code shows return_info as a toast, posted to resultHandler
                    // so it runs on that handler's looper thread.
                    if (state < 0) {
                        // Nothing is added to the list on this path.
                        resultHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 提示信息
                                System.out.println(info);
                                ToastUtils.showToast(getActivity(), info);
                            }
                        });
                    }else {
                        // Codes 0, 1 and 2 each send a message. A return_code above 2 sends
                        // nothing.
                        Message msg = resultHandler.obtainMessage();
                        // On success, return_info is itself JSON describing the saved template,
                        // and Gson maps it into a new list item.
                        if(state == 0){
                            //成功
                            msg.what = 0;
                            Gson gson = new Gson();
                            ListItemSound ListItemSound = gson.fromJson(info , ListItemSound.class);
                            // A server duration of exactly 10000 is replaced by the duration
                            // measured on the device. For example, a 23000 ms local take reported
                            // as 10000 is stored as 23000.
                            if(ListItemSound.getDuration() == 10000){//if duration is 10s,we refresh it.
                                ListItemSound.setDuration(duration);
                            }
                            //
                            String voiceKey = HashHelper.md5(sound.getLocalPath());
                            // Copies the recording to a file named by the MD5 of its current path,
                            // and the new item points at that copy.
                            copyFile(sound.getLocalPath(),voiceKey);
                            // VoiceRecord.getVoicePath builds the same path that copyFile wrote
                            // to, so localPath names the copy.
                            String localPath = VoiceRecord.getVoicePath(voiceKey);
                            ListItemSound.setLocalPath(localPath);
                            //
                            pending =  ListItemSound ;
                            // pending is replaced with the server's item before the message is
                            // sent, and the handler's case 0 inserts this pending.
                            resultHandler.sendMessage(msg);
                        }else if (state == 1) {
                            // Code 1 makes resultHandler set result 1 and finish the activity.
                            msg.what = 1;
                            resultHandler.sendMessage(msg);
                        }else if (state == 2) {
                            // Code 2 makes resultHandler send the user to LoginActivity.
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                }else {
                    // Non-JSON outcomes pass the HTTP callback code through as the message code.
                    resultHandler.sendEmptyMessage(httpCode);
                }
            }
        }, getContext());
    }

    /**
     * Receives codes from uploadSound and updateSoundTitle on the looper of the thread that
     * created it. Any code not matched here, such as 10 from a rename, is ignored.
     */
    private Handler resultHandler = new Handler(){
        // msg.what holds either a return_code or a network code passed through from the callback.
        public void handleMessage(Message msg) {
            int state = msg.what;
            switch (state) {
            // -2 and -3 show the net_failed and net_timeout strings.
            case -2:
                //联网失败
                ToastUtils.showToast(getActivity(), R.string.net_failed);
                break;
            case -3:
                //联网超时
                ToastUtils.showToast(getActivity(), R.string.net_timeout);
                break;
            // Inserts the uploaded item at the top, refreshes the list and saves it. This relies
            // on uploadSound having set pending just before sending.
            case 0:
                soundList.add(0,pending);
                adapter.notifyDataSetChanged();
                VoiceRecord.saveSounds(getActivity(), soundList);
                break;
            // Closes the host activity with result code 1.
            case 1:
                getActivity().setResult(1);
                getActivity().finish();
                break;
            // Shows a toast asking the user to log in again, opens LoginActivity and closes the
            // host activity.
            case 2:
                ToastUtils.showToast(getActivity(), "请重新登录!");
                ToastUtils.startActivity(getActivity(), LoginActivity.class);
                getActivity().finish();
                break;
            // Every other code does nothing.
            default:
                break;
            }
        };
    };

    /**
     * Shows the popup that asks for a template name. Its sure button leads to uploadSound.
     */
    private void showNameBoard() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        nameBoard = inflater.inflate(R.layout.board_inputname, null);
        //
        templetName = (EditText) nameBoard.findViewById(R.id.templet_name);
        nameBoard.findViewById(R.id.sure).setOnClickListener(this);
        //
        PopupUtils.showPopup(getActivity(), nameBoard);
    }

    /**
     * Rebuilds pending from the file at recordPath, reading its length again each time, so it must
     * be called after the recorder has stopped.
     */
    private void createPending() {
        int duration  = VoiceRecord.getInstance().getDuration(recordPath);

        // The id is -1 and the path and duration come from the local file, with fixed values for
        // the other fields. The uploaded item later replaces this one.
        pending = new ListItemSound(-1, Sound.STYPE_SOUND,
                "",
                "",
                "",
                "",
                recordPath,
                duration,
                1,
                "",
                ""
                );
    }

    /**
     * Only an item whose isPass is 2 is returned to the caller. Values 0 and 3 show the same
     * rejection toast, 1 shows the under-review toast, and any other value does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {
        // position indexes soundList directly, which matches because the adapter shows that same
        // list.
        ListItemSound item = soundList.get(position);
        // isPass() returns an int code, not a boolean.
        int isPass = item.isPass();
        if(isPass == 0){
            //未通过审核
            ToastUtils.showToast(getActivity(), "没有通过审核不能选择!");
        }else if(isPass == 1){
            //待审核
            ToastUtils.showToast(getActivity(), "模板审核中不能选择!");
        }else if(isPass == 2){
            //通过审核
            Intent intent = new Intent();
            // RESULT_OK is set and the activity is finished right after, so the caller gets these
            // extras in its result.
            intent.putExtra("data", item.getId());
            intent.putExtra("stype", Sound.STYPE_SOUND);
            intent.putExtra("voicekey", item.getVoicekey());
            // The extras carry the template id, type and voicekey.
            getActivity().setResult(Activity.RESULT_OK,intent);
            getActivity().finish();
        }else if(isPass == 3){
            //未通过审核
            ToastUtils.showToast(getActivity(), "没有通过审核不能选择!");
        }
    }

    /**
     * Binds the buttons and text views of the newly inflated recording board to this fragment. The
     * tick handler and onClick use these fields, so they point at the latest board.
     */
    private void bindRecordingViews() {
        recordingBoard.findViewById(R.id.ok).setOnClickListener(this);
        recordingBoard.findViewById(R.id.cancel).setOnClickListener(this);

        record_stop = (ImageButton) recordingBoard.findViewById(R.id.record_stop);
        record_stop.setOnClickListener(this);
        record_redo = (Button) recordingBoard.findViewById(R.id.record_redo);
        record_redo.setOnClickListener(this);
        record_listen = (Button) recordingBoard.findViewById(R.id.record_listen);
        record_listen.setOnClickListener(this);
        //
        duration = (TextView) recordingBoard.findViewById(R.id.duration);
        record_status = (TextView) recordingBoard.findViewById(R.id.record_status);
    }

    /**
     * Returns true when a popup consumed the back press, and false to let the caller handle it
     * normally.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is handled, so the matching ACTION_UP does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // An open recording board is handled the same way as cancel: stop recording, playback
            // and ticks, delete the file and close the board.
            if (recordingBoard != null) {
                if (VoiceRecord.getInstance().isRecording()) {
                    VoiceRecord.getInstance().stopRecording();
                }
                timeHandler.removeMessages(RECORD_TICK_WHAT);

                if (VoiceRecord.getInstance().isPlaying()) {
                    VoiceRecord.getInstance().stopPlaying();
                }
                // The take is discarded, so pressing back never leaves a half-finished file
                // behind.
                File file = new File(recordPath);
                if (file.exists())
                    file.delete();
                PopupUtils.dismissPopup(recordingBoard);
                recordSoundBtn.setImageResource(R.drawable.record_voice_icon);
                recordingBoard = null;
                return true;
            }
            // While the name board is open, back is consumed but the board stays up, so the only
            // way forward is to enter a name.
            if (nameBoard != null) {
                return true;
            }
            // Closes the rename dialog without saving, like its onCancel.
            if (editNameDialog != null) {
                PopupUtils.dismissPopup(editNameDialog.getView());
                editNameDialog = null;
                return true;
            }
            // Closes the delete dialog without deleting anything.
            if (deleteDialog != null) {
                PopupUtils.dismissPopup(deleteDialog.getView());
                deleteDialog = null;
                return true;
            }
        }
        // No popup was open, or the event was not a back press.
        return false;
    }

    /**
     * Copies sourceFile byte for byte to the voice path for targetFileName, then schedules the
     * source for deletion when the virtual machine exits.
     */
    private void copyFile(String sourceFile,String targetFileName) {
        File root = new File(sourceFile);
        // The target path comes from VoiceRecord.getVoicePath, the same call uploadSound uses for
        // localPath.
        File targetRoot = new File(VoiceRecord.getVoicePath(targetFileName));

        // Any error is only logged, so the caller carries on with a localPath that may not exist.
        try {
            FileInputStream is = new FileInputStream(root);
            FileOutputStream fo = new FileOutputStream(targetRoot);

            // Copies in chunks of up to 1 MiB until read returns -1.
            byte[] b = new byte[1024*1024];
            int i = 0;

            // Only the i bytes read in each pass are written, so the last partial chunk is copied
            // exactly.
            while ((i = is.read(b)) != -1) {
                fo.write(b, 0, i);
            }
            is.close();
            fo.flush();
            fo.close();


            // The source stays on disk for now. deleteOnExit only marks it for removal at exit.
            root.deleteOnExit();
            return;
        } catch (Exception e) {
            // The source path is the log tag and the target name is the message.
            Log.e(sourceFile,targetFileName);
            return;
        }
    }
    //
    public void setSounds(List<Sound> sounds) {
        // A null or empty list is ignored, so the current list and the saved data stay as they
        // are.
        if (sounds == null || sounds.size() == 0)
            return;
        // Clears the list in place, so the existing adapter keeps pointing at it.
        soundList.clear();
        for (Sound Sound : sounds) {
            ListItemSound listItemSound = ListItemSound.convertToListItem(Sound);
            soundList.add(listItemSound);
        }
        // Before onViewCreated, listView is null, and onResume will attach the adapter later.
        if (listView != null) {
            adapter = new SoundListAdapter(soundList, this);
            listView.setAdapter(adapter);
        }
        // Saves the new list. It is never empty here, because empty input returned above.
        if (soundList.size() > 0) {
            VoiceRecord.saveSounds(getActivity(), soundList);
        }
    }

    /**
     * Sends a new title for a template id and sends the reply to resultHandler.
     */
    private void updateSoundTitle(String id,String title){
        SharedPreferences sp = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = sp.getString("username","");
        String token=sp.getString("token","");
        username = StringUtils.encode(username);
        token = StringUtils.encode(token);
        // Uses the same encoded name and token as the other requests.
        ExpressApi.getInstance().changeVoiceTitle( username, token, id,title, new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, String body, List<okhttp3.Cookie> headers) {
                // As with uploads, only an httpCode of -1 leads to parsing the body as JSON.
                if (httpCode == -1) {
                    System.out.println(body);
                    JSONObject json = JSON.parseObject(body);
                    int state = Integer.parseInt(json.getString("return_code"));
                    final String info=json.getString("return_info");
                    // A negative code shows return_info as a toast and returns before any message
                    // is sent.
                    if (state < 0) {
                        resultHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // 提示信息
                                ToastUtils.showToast(getActivity(), info);
                            }
                        });
                        return;
                    }
                    // return_code 0 sends message 10, which resultHandler ignores, because the
                    // title was already changed locally.
                    Message msg = new Message();
                    if(state == 0){
                        //成功
                        msg.what = 10;
                        resultHandler.sendMessage(msg);
                        return;
                    }
                }
                // Reached for any other httpCode, or for code -1 with a positive return_code, in
                // which case -1 is sent and resultHandler ignores it.
                resultHandler.sendEmptyMessage(httpCode);
            }
        } , getContext() );
    }
}
