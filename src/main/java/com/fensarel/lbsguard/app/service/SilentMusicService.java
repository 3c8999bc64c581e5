/*
 * Keeps one looping MediaPlayer from its first start command until destroy.
 */
package com.fensarel.lbsguard.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.location.aichacha.R;

/** Plays silence on a loop while it runs, so the system keeps the app alive in the background. */
public class SilentMusicService extends Service {

    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the existing player; if MediaPlayer.create returns null
        // nothing plays, and the next start tries again.
        if (null == player) {
            player = MediaPlayer.create(this, R.raw.silence);
            if (null != player) {
                player.setLooping(true);
                player.start();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (null != player) {
            // Release frees the player; clearing the field lets a later start build a fresh one.
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
