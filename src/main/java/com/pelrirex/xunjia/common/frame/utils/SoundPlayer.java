/*
 * A lazily made, process-wide instance keeps a context and plays the default notification ringtone
 * on request, but only when the ringer mode is normal, so silent and vibrate modes stay quiet.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

/** Plays the notification sound when the phone's ringer is on. */
public class SoundPlayer {

    private static SoundPlayer instance;
    private final Context context;

    private SoundPlayer(Context context) {
        // The application context outlives any activity, so the singleton keeps no screen alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    public void playNotifyIfNormal() {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null || am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        Ringtone r = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone may return null when no sound can be played.
        if (r != null) {
            r.play();
        }
    }
}
