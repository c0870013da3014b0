/*
 * Plays a sound for a courier name, or speaks the name aloud through the Baidu TTS client when no
 * sound matches. play2 turns a matched name into an android.resource URI and stores it in the
 * static RingtoneUri field. It then chooses between ringtone playback and speech depending on
 * whether that field is still null.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.zalvenor.www.R;

public class CourierSound {
    /**
     * Static, so all callers share one value; play2 writes it in the switch and reads it right
     * after, within the same call.
     */
    private static Uri RingtoneUri;
    // Known couriers play a bundled sound; any other name is spoken via TTS
    public static void play2(Context context,String s_type){
        // Each suffix is a sound's resource id in this package.
        String prefix = "android.resource://"+context.getPackageName()+"/";
        // Clearing first lets an unmatched name fall through to speech; without it the previous
        // call's sound would play again.
        RingtoneUri = null;
        // A String switch compares with equals, so matching is exact and case-sensitive; a null
        // s_type throws NullPointerException here.
        switch (s_type){
            case "EMS":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_09);
                break;
            case "如风达":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_19);
                break;
            case "宅急送":
                // This case appends a fixed digit string rather than an R.raw constant; the URI
                // still has the form prefix followed by digits.
                RingtoneUri = Uri.parse(prefix+ "2131492909");
                break;
            case "户户达":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_0c);
                break;
            case "黄马甲":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_0b);
                break;
            case "京东快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_0d);
                break;
            case "中通快递":
                RingtoneUri = Uri.parse(prefix+ "2131492910");
                break;
            case "丹鸟快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_07);
                break;
            case "优速快递":
                RingtoneUri = Uri.parse(prefix+ "2131492904");
                break;
            case "品俊快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_18);
                break;
            case "圆通快递":
                RingtoneUri = Uri.parse(prefix+ "2131492907");
                break;
            case "天天快递":
                RingtoneUri = Uri.parse(prefix+ "2131492902");
                break;
            case "天猫超市":
                RingtoneUri = Uri.parse(prefix+ "2131492901");
                break;
            case "安能快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_00);
                break;
            case "德邦快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_08);
                break;
            case "极兔速递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_0e);
                break;
            case "百世快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_01);
                break;
            case "申通快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_1f);
                break;
            case "苏宁快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_22);
                break;
            case "跨越速运":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_0f);
                break;
            case "远成物流":
                RingtoneUri = Uri.parse(prefix+ "2131492906");
                break;
            case "速尔快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_21);
                break;
            case "邮政快递":
                RingtoneUri = Uri.parse(prefix+ "2131492905");
                break;
            case "速腾快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_23);
                break;
            case "顺丰快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_20);
                break;
            case "韵达快递":
                RingtoneUri = Uri.parse(prefix+ "2131492908");
                break;
            case "飞远快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_0a);
                break;
            case "龙邦快递":
                RingtoneUri = Uri.parse(prefix+ R.raw.sound_11);
                break;
            // Any name not listed above leaves RingtoneUri null and is spoken instead.
            default:
                break;
        }
        if(RingtoneUri!=null){
            // Ringtone.play starts playback and returns without waiting for it to finish, so play2
            // returns at once.
            Ringtone ringtone = RingtoneManager.getRingtone(context,RingtoneUri);
            ringtone.play();
        }else {
            // The synthesizer is a shared instance, yet every unmatched call sets the context and
            // credentials and calls initTts again before speaking.
            SpeechSynthesizer speechSynthesizer = SpeechSynthesizer.getInstance();
            speechSynthesizer.setContext(context);
            speechSynthesizer.setAppId("YOUR_APP_ID");
            speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
            speechSynthesizer.initTts(TtsMode.ONLINE);
            // The courier name is spoken exactly as it was passed in.
            speechSynthesizer.speak(s_type);
        }
    }
}
