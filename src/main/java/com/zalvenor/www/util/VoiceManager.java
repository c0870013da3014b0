/*
 * Records and plays AMR voice files through one shared instance that owns a MediaRecorder and a
 * MediaPlayer and tracks whether each is active. Static helpers build the voice folder and file
 * paths, keep the Sound and Txt template lists as Gson JSON in the "templet" file, keep the chosen
 * template's id and type in the "app" file, and Base64-encode a file. getSelectedTemplet ties
 * these together by looking up the saved id in the list that its saved type names.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Base64;

import com.google.gson.Gson;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.bean.Txt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VoiceManager {
    private static VoiceManager instance;
    /**
     * One Gson shared by the static and instance methods.
     */
    private static Gson gson = new Gson();
    private MediaRecorder recorder;
    private MediaPlayer player;
    /**
     * Set only once a start succeeds and cleared by the stop methods; nothing here updates them
     * when playback ends by itself.
     */
    private boolean recording;
    private boolean playing;

    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    public static String getVoiceDirectory() {
        String recordingDirectory = "";
        // Uses external storage when it is mounted, otherwise the download cache directory, and
        // creates the Voice_zalvenor folder if it is missing.
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            recordingDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            recordingDirectory = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }
        recordingDirectory += "/Voice_zalvenor/";
        File fileWorkRoot = new File(recordingDirectory);
        if (!fileWorkRoot.exists()) {
            fileWorkRoot.mkdirs();
        }
        return recordingDirectory;
    }

    /**
     * Same directory rule as getVoiceDirectory, e.g. "abc" gives ".../Voice_zalvenor/abc.amr".
     */
    public static String getVoicePath(String file) {
        String recordingDirectory = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            recordingDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            recordingDirectory = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }
        recordingDirectory += "/Voice_zalvenor/";
        File fileWorkRoot = new File(recordingDirectory);
        if (!fileWorkRoot.exists()) {
            fileWorkRoot.mkdirs();
        }

        return recordingDirectory + file + ".amr";
    }

    public Gson getGson() {
        return gson;
    }

    private VoiceManager() {
    }

    public void stopRecording() {
        if (recorder != null) {
            // stop() throws a RuntimeException when nothing was captured; it is ignored so that
            // release still runs.
            try {
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            recorder = null;
        }
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecording(String fileName) {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        // Source, format, encoder and output file are set in the order MediaRecorder needs before
        // prepare().
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        File file = new File(fileName);
        // An old file at the path is deleted so the new recording replaces it.
        if (file.exists()) {
            file.delete();
        }
        recorder.setOutputFile(fileName);
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            return;
        }
        recording = true;
    }

    public void startPlaying(String fileName) {
        // Any earlier player is released first, so only one plays at a time.
        if (player != null) {
            player.release();
            playing = false;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(fileName);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
            player = null;
            return;
        }
        playing = true;
    }

    /**
     * Returns milliseconds, or 0 if the file cannot be read. It uses its own player and leaves
     * the playback player as it is.
     */
    public int getDuration(String fileName) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(fileName);
            mp.prepare();
            int duration = mp.getDuration();
            return duration;
        } catch (IOException e) {
            return 0;
        } finally {
            mp.release();
        }
    }

    public int getCurrentPosition() {
        if (player != null) {
            // Position in milliseconds of the playback player, or 0 when there is none.
            return player.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stopPlaying() {
        if (player != null) {
            // Stopped before release, and the player is then dropped so a new one is made next
            // time.
            player.stop();
            player.release();
            player = null;
        }
        playing = false;
    }

    // ---------------以下为语音模版的存储、读取---------------------

    public static <T extends Sound> void saveSounds(Context context, List<T> sounds) {
        // Stores the whole list as one JSON array under "sound", replacing the earlier list.
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        String json = gson.toJson(sounds);
        sp.edit().putString("sound", json).commit();
    }

    public static List<Sound> getSounds(Context context) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        // Defaults to "[]" so a missing key gives an empty list; malformed JSON throws in the
        // JSONArray constructor and also ends with an empty list.
        String str = sp.getString("sound", "[]");
        List<Sound> temps = new ArrayList<Sound>();
        try {
            JSONArray array = new JSONArray(str);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element is turned back into JSON text and parsed by Gson as a Sound.
                    Sound e = gson.fromJson(array.get(i).toString(), Sound.class);
                    temps.add(e);
                }
            }
        } catch (JSONException e) {
        }
        return temps;
    }

    public static void saveTxts(Context context, List<Txt> sounds) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        // Same as saveSounds, under "txt".
        String json = gson.toJson(sounds);
        sp.edit().putString("txt", json).commit();
    }

    public static List<Txt> getTxts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("templet", Context.MODE_PRIVATE);
        // Same parsing as getSounds, for Txt items.
        String str = sp.getString("txt", "[]");
        List<Txt> temps = new ArrayList<Txt>();
        try {
            JSONArray array = new JSONArray(str);
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    Txt e = gson.fromJson(array.get(i).toString(), Txt.class);
                    temps.add(e);
                }
            }
        } catch (JSONException e) {
        }
        return temps;
    }

    public static void saveTemplet(Context context, int id, int type) {
        SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Id and type are written together in one commit.
        sp.edit().putInt("templet_id", id).putInt("templet_type", type).commit();
    }

    public static Object getSelectedTemplet(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        // A stored -1 for either value means nothing is chosen; the type picks which list to
        // search by id.
        int id = sp.getInt("templet_id", -1);
        int type = sp.getInt("templet_type", -1);
        if (type == Sound.STYPE_SOUND) {
            List<Sound> sounds = getSounds(context);
            for (Sound sound : sounds) {
                if (sound.getId() == id) {
                    return sound;
                }
            }
        } else if (type == Sound.STYPE_TXT) {
            List<Txt> sounds = getTxts(context);
            for (Txt txt : sounds) {
                if (txt.getId() == id) {
                    return txt;
                }
            }

        }
        // When nothing matches, such as a deleted template or no choice, the selection is reset to
        // -1 and null is returned.
        saveTemplet(context, -1, -1);
        return null;
    }

    public static String encodeFileBase64(String path) {

        File file = new File(path);

        try {
            FileInputStream inputFile = new FileInputStream(file);
            // The buffer is sized by available() and filled by one read; any exception, such as a
            // missing file, returns null.
            byte[] buffer = new byte[inputFile.available()];

            inputFile.read(buffer);
            inputFile.close();

            // DEFAULT flags put line breaks in the output.
            return Base64.encodeToString(buffer, Base64.DEFAULT);

        } catch (Exception e) {

            return null;
        }
    }

    /** Local file of a recording, the same as getVoicePath. */
    public static String getLocalPath(String file) {
        return getVoicePath(file);
    }

}
